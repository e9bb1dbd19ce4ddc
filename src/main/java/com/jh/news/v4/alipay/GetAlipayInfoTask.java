package com.jh.news.v4.alipay;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.util.GsonUtil;

/**
 * 取当前商城应用（自定义网页的appId）的商家支付宝信息；POST GetAlipayInfo {"appId":..}，应答AlipaySDTO。
 * 失败时回调null
 */
public class GetAlipayInfoTask extends BaseTask {
	/**
	 * Package-private so the store and order tasks here build their URLs on the same service path.
	 */
	static final String STORE_SERVICE = "Pelmedor.AMP.BTP.SV.StoreSV.svc/";

	private Context context;
	private IGetAlipayInfoCallback callback;
	private AlipaySDTO alipay;

	public GetAlipayInfoTask(Context context, IGetAlipayInfoCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		JsonObject request = new JsonObject();
		// appId is the one from the custom web page setting.
		request.addProperty("appId", HomeSharedPrefreshUtil.getInstance().getCustom_appId());
		String result = new JHHttpClient().request(
				AddressConfig.getInstance().getAddress("BTPAddress") + STORE_SERVICE + "GetAlipayInfo",
				request.toString());
		alipay = GsonUtil.parseMessage(result, AlipaySDTO.class);
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			// fail always reports null, so the callback must handle null.
			callback.initAlipayInfo(alipay);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			// Any request or parse failure reaches the caller as null.
			callback.initAlipayInfo(null);
		}
	}

	/**
	 * 商家支付宝信息的回调，取不到时为null
	 */
	public interface IGetAlipayInfoCallback {
		void initAlipayInfo(AlipaySDTO alipay);
	}
}
