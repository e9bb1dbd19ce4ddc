package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.alipay.Rsa;
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.LoadStoreAppActivity;
import com.jh.paymentcomponent.SetPayPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * Covers the web page screen opened from the home bar and from ads, and the script bridges the
 * page reaches through interfaces registered on its WebView.
 */
public class CustomHtmlUrlActivityTest extends NewsTestCase {
	private HomePaperActivity home;

	/** The home screen's custom button opens the page. */
	private CustomHtmlUrlActivity custom() throws Exception {
		// Kept in the field because later steps start more pages from the same home screen.
		home = launch();
		home.findViewById(R.id.custom_iv).performClick();
		return open(shadowOf(home).getNextStartedActivity());
	}

	private static CustomHtmlUrlActivity open(Intent intent) {
		return Robolectric.buildActivity(CustomHtmlUrlActivity.class, intent).setup().get();
	}

	private static WebView web(CustomHtmlUrlActivity page) {
		return (WebView) page.findViewById(R.id.custom_webview);
	}

	private static String title(CustomHtmlUrlActivity page) {
		return ((TextView) page.findViewById(R.id.custom_title)).getText().toString();
	}

	/** The page's script calls the method of the interface it finds under the name. */
	private static Object js(CustomHtmlUrlActivity page, String name, String method, Object... args) throws Exception {
		// A name that was never registered gives a null bridge, so the lookup below fails with
		// NullPointerException rather than the AssertionError.
		Object bridge = shadowOf(web(page)).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			// Matches by name only and takes the first match, so an overloaded bridge method would
			// be picked by whichever getMethods lists first.
			if (m.getName().equals(method)) {
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError(method);
	}

	@Test
	public void customAndAdPagesOpenWithTheirTitlesAndAFailedLoadRetries() throws Exception {
		CustomHtmlUrlActivity page = custom();
		assertEquals("服务", title(page));
		String url = shadowOf(web(page)).getLastLoadedUrl();
		assertEquals(AddressConfig.getInstance().getAddress("NewsAddress") + "custom/service.html", url);
		assertTrue(shadowOf(web(page)).getLastAdditionalHttpHeaders().containsKey("ApplicationContext"));
		// Simulates a failed load; the failure view must appear and tapping it must show the
		// loading view and call reload() once.
		shadowOf(web(page)).getWebViewClient().onReceivedError(web(page), -2, "offline", url);
		View failed = page.findViewById(R.id.custom_content_loading_faild);
		assertEquals(View.VISIBLE, failed.getVisibility());
		failed.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.custom_content_loading).getVisibility());
		assertEquals(1, shadowOf(web(page)).getReloadInvocations());

		String store = AddressConfig.getInstance().getAddress("BTPAddress") + "Jhb/Store?appId=s1";
		// Signed in first so the store page gets the user id; the store address already has a
		// query, so the id is joined with "&".
		ILoginService.getIntance().login(app(), "reader", "secret");
		CusTomTable table = new CusTomTable();
		table.setName("商城");
		table.setHrefUrl(store);
		CustomHtmlUrlActivity.startHtmlActivity(home, table);
		CustomHtmlUrlActivity shop = open(shadowOf(home).getNextStartedActivity());
		assertEquals(store + "&userId=" + ILoginService.getIntance().getLoginUserId(), shadowOf(web(shop)).getLastLoadedUrl());

		AdvertiseResponseDTO ad = new AdvertiseResponseDTO();
		ad.setURL(AddressConfig.getInstance().getAddress("BTPAddress") + "Jhb/Goods?appId=s1&commodityIds=7");
		// An ad to a Jhb/Goods address gets one fixed title and an outside address another.
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(home, ad, 1, "");
		assertEquals("商品详情", title(open(shadowOf(home).getNextStartedActivity())));
		ad.setURL("http://example.com/promo");
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(home, ad, 1, "");
		assertEquals("推广", title(open(shadowOf(home).getNextStartedActivity())));
	}

	@Test
	public void aLinkToAnOutsideSiteOpensInTheBrowserAndTheAppsOwnLinksStayInThePage() throws Exception {
		CustomHtmlUrlActivity page = custom();
		String store = AddressConfig.getInstance().getAddress("BTPAddress") + "Jhb/Store?appId=s1";
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), store);
		assertEquals(store, shadowOf(web(page)).getLastLoadedUrl());
		// An outside address leaves the last loaded URL unchanged and goes to an ACTION_VIEW
		// intent instead.
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "http://example.com/news");
		assertEquals(store, shadowOf(web(page)).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/news", browser.getDataString());
	}

	@Test
	public void alipayAnswersUnpaidWithASignedOrderAndTheResultScreenSaysSo() throws Exception {
		CustomHtmlUrlActivity page = custom();
		js(page, "Alipay", "storeAlipay", "{\"OrderId\":\"o-1\",\"Subject\":\"报纸\",\"Body\":\"全年\",\"Price\":\"0.01\"}");
		Intent[] result = new Intent[1];
		// The result screen is started off the main thread, so this polls; the one-slot array lets
		// the lambda hand the intent out.
		waitFor(() -> (result[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(LoadStoreAppActivity.class.getName(), result[0].getComponent().getClassName());
		// paycode -1 is the unpaid result, and the result screen shows its failure text for it.
		assertEquals(-1, result[0].getIntExtra("paycode", 0));
		LoadStoreAppActivity screen = Robolectric.buildActivity(LoadStoreAppActivity.class, result[0]).setup().get();
		assertTrue(ColumnFragmentTest.shows(screen.getWindow().getDecorView(), "支付失败"));

		// The logged text is "info = " followed by the order; the part before &sign=" is exactly
		// what is signed, so field order matters.
		String info = ShadowLog.getLogsForTag("alipay").get(0).msg.substring("info = ".length());
		String order = info.substring(0, info.indexOf("&sign=\""));
		assertEquals("partner=\"2088000000000001\"&out_trade_no=\"o-1\"&subject=\"报纸\"&body=\"全年\"&total_fee=\"0.01\"&notify_url=\""
				+ URLEncoder.encode(AddressConfig.getInstance().getAddress("BTPAddress") + "PaymentNotify/Alipay?out_trade_no=o-1")
				+ "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"UTF-8\"&return_url=\"" + URLEncoder.encode("http://m.alipay.com")
				+ "\"&payment_type=\"1\"&seller_id=\"store@example.com\"&it_b_pay=\"1m\"", order);
		assertTrue(info.endsWith("\"&sign_type=\"RSA\""));
		// 7 is the length of &sign=". The signature is URL-encoded inside the order and decoded
		// before comparing.
		String sign = java.net.URLDecoder.decode(info.substring(info.indexOf("&sign=\"") + 7, info.indexOf("\"&sign_type")), "UTF-8");
		// An equal signature is expected because SHA1withRSA with PKCS#1 v1.5 padding gives the
		// same bytes for the same key and input.
		assertEquals(Rsa.sign(order, server.alipay.get("AliPayPrivateKey").getAsString()), sign);
	}

	@Test
	public void theSignatureIsSha1WithRsaOverTheOrder() throws Exception {
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		String key = server.alipay.get("AliPayPrivateKey").getAsString();
		// The key is Base64 PKCS#8; its public half is rebuilt from the modulus and public
		// exponent, so no separate public key is needed.
		RSAPrivateCrtKey secret = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(rsa.generatePublic(new RSAPublicKeySpec(secret.getModulus(), secret.getPublicExponent())));
		check.update("partner=\"1\"&out_trade_no=\"o-1\"".getBytes("UTF-8"));
		assertTrue(check.verify(Base64.getDecoder().decode(Rsa.sign("partner=\"1\"&out_trade_no=\"o-1\"", key))));
	}

	@Test
	public void cashGoldRechargeUserIdAndDownloadsFromThePage() throws Exception {
		CustomHtmlUrlActivity page = custom();
		// Only order ids in paidOrders are reported as paid: "paid-1" yields paycode 0 and payType
		// 1, "open-2" paycode -1.
		server.paidOrders.add("paid-1");
		js(page, "CashPay", "cashPay", "paid-1");
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		// The defaults passed to getIntExtra differ from the expected values, so a missing extra
		// fails the check.
		assertEquals(0, next[0].getIntExtra("paycode", -1));
		assertEquals(1, next[0].getIntExtra("payType", 0));
		js(page, "CashPay", "cashPay", "open-2");
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(-1, next[0].getIntExtra("paycode", 0));

		js(page, "GoldPay", "goldPay", "{\"OutTradeId\":\"g-1\"}");
		waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertEquals(SetPayPwdActivity.class.getName(), next[0].getComponent().getClassName());

		// Signed out, getUserId returns an empty string and opens the login screen; gotoRecharge
		// also goes to login until signed in.
		assertEquals("", js(page, "userLogin", "getUserId"));
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		js(page, "recharge", "gotoRecharge", "");
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		ILoginService.getIntance().login(app(), "reader", "secret");
		assertEquals(ILoginService.getIntance().getLoginUserId(), js(page, "userLogin", "getUserId"));
		js(page, "recharge", "gotoRecharge", "");
		assertEquals(com.pelmedor.gold.RechargeActivityNew.class.getName(),
				shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

		js(page, "UpdateApp", "update");
		js(page, "UpdateApp", "update");
		assertEquals("正在更新", ShadowToast.getTextOfLatestToast());
		js(page, "LoadApp", "loadApp", "s1");
		js(page, "LoadApp", "loadApp", "s1");
		// This toast is read from its view rather than its text.
		assertEquals("正在下载", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void aStoreAppDownloadedFromItsPageIsThatApp() throws Exception {
		home = launch();
		// The second store app is used so the download must follow the appId, not the first listed
		// app.
		com.google.gson.JsonObject store = server.apps.get(1);
		AdvertiseResponseDTO ad = new AdvertiseResponseDTO();
		ad.setURL(AddressConfig.getInstance().getAddress("BTPAddress") + "Jhb/Store?appId="
				+ store.get("ApplicationId").getAsString());
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(home, ad, 1, "");
		CustomHtmlUrlActivity page = open(shadowOf(home).getNextStartedActivity());
		js(page, "LoadApp", "loadApp", store.get("ApplicationId").getAsString());
		android.app.DownloadManager downloads = (android.app.DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		// The download request is enqueued asynchronously.
		waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
		assertEquals(store.get("AppUrl").getAsString(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}
}
