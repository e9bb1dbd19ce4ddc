package com.jh.news.v4.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单的RSA签名：SHA1withRSA，私钥为Base64的PKCS8，结果Base64
 */
public class Rsa {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String CHARSET = "UTF-8";

	/**
	 * 签名失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Base64.DEFAULT accepts a key that contains line breaks.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			// Signs the UTF-8 bytes, so the verifier must use the same encoding.
			signature.update(content.getBytes(CHARSET));
			// NO_WRAP keeps the signature free of newlines.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
