/*
 * Shows a web page in a WebView and gives page script native bridges to start gold, Alipay and
 * cash payments, read the logged-in user id, open recharge and start app downloads. The two static
 * start methods write the URL, name and store app id into HomeSharedPrefreshUtil before launching,
 * and initWebView loads the URL from there, while the title comes from the serialized "custom"
 * extra. Each payment bridge sets a busy flag that blocks repeat calls until its flow fails or
 * calls back, and the download flags are cleared by a download-complete broadcast. Alipay runs on
 * a worker thread and returns through a Handler to aliToLoadStoreApp, which opens
 * LoadStoreAppActivity with paycode, outTradeId and payType extras. After the first page finishes,
 * a one-shot timer pings the advertisement manager five seconds later.
 */
package com.jh.news.v4.table;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.news.v4.alipay.AlipayDTO;
import com.jh.news.v4.alipay.AlipaySDTO;
import com.jh.news.v4.alipay.GetAlipayInfoTask;
import com.jh.news.v4.alipay.GetStoreInfoTask;
import com.jh.news.v4.alipay.NotifyOrderStatusTask;
import com.jh.news.v4.alipay.Rsa;
import com.jh.news.v4.alipay.StoreOwnerInfo;
import com.jh.news.v4.alipay.UrlResolution;
import com.jh.paymentcomponent.PaymentInfoActivity;
import com.jh.paymentcomponent.SetPayPwdActivity;
import com.jh.paymentcomponent.manager.IHasPwdCallBack;
import com.jh.paymentcomponent.model.PayeeData;
import com.jh.paymentcomponent.task.HasPwdTask;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.RechargeActivityNew;
import com.pelmedor.gold.util.ViewUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("JavascriptInterface")
public class CustomHtmlUrlActivity extends BaseCollectActivity {
	private LinearLayout loadingLL, loadFail;
	private Animation loadAnimation;
	private Button returnBtn;
	private WebView mWebView;
	private TextView title;
	private Context context;

	/**
	 * Merchant values filled by the GetAlipayInfoTask callback in pay; parner and seller go into
	 * the order string and rsaPrivate signs it.
	 */
	public String parner = "";
	public String seller = "";
	public String rsaPrivate = "";
	public String reaPublic = "";
	/**
	 * Set true when a download task starts from the page, and reset only by the download-complete
	 * broadcast.
	 */
	private boolean isLoading = false, isUpdate = false;
	/**
	 * Busy flags, one per payment bridge, so a second tap during a running flow does nothing.
	 */
	private boolean goldPay = false, aliPay = false ,cashPay = false;
	/**
	 * Map keys read by the handler; they must match the literal keys the pay thread puts into the
	 * message map.
	 */
	private static final String resultType = "alipayResult";
	private static final String aliData = "alipayData";
	private static final int PAY_ALI_SUCCESS = 1001;
	/**
	 * Alipay resultStatus code (as text) to the message shown on failure, filled by
	 * initAlipayStatus.
	 */
	private Map<String, String> sResultStatus;
	/**
	 * Guards the schedule call, because a TimerTask may be scheduled only once and onPageFinished
	 * runs for every page.
	 */
	private boolean hasSend = false;
	Timer timer = new Timer();
	
	/**
	 * Stored by the recharge bridge; only its emptiness is checked before reloading the page.
	 */
	private String notifyUrl;
	
	/**
	 * The "custom" extra must be present, since its name is read for the title without a null
	 * check; the page URL itself comes from HomeSharedPrefreshUtil.
	 */
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_content);
		context = this;
		CusTomTable data = (CusTomTable) getIntent().getSerializableExtra(
				"custom");

		loadingLL = (LinearLayout) findViewById(R.id.custom_content_loading);
		loadingLL.setVisibility(View.VISIBLE);

		loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);

		TextView returnTv = (TextView) findViewById(R.id.custom_return_home);
		returnTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomHtmlUrlActivity.this.finish();
			}
		});
		returnBtn = (Button) findViewById(R.id.custom_return);
		returnBtn.setVisibility(View.VISIBLE);
		// Steps back through WebView history first and finishes the activity only when there is no
		// page to go back to.
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean result = mWebView.canGoBack();
				if (result) {
					mWebView.goBack();
				} else {
					CustomHtmlUrlActivity.this.finish();
				}
			}
		});

		title = (TextView) findViewById(R.id.custom_title);
		title.setText(data.getName());

		mWebView = (WebView) findViewById(R.id.custom_webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		// Retry undoes what onReceivedError did: shows the loading panel, shows the hidden WebView
		// again and reloads.
		loadFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLL.setVisibility(View.VISIBLE);
				loadFail.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.reload();
			}
		});

		// initWebView starts loading at once, but its callbacks arrive later on the UI thread, so
		// oclock is assigned before onPageFinished can schedule it.
		initWebView();
		initAlipayStatus();
		registerDownLoadReceiver();
		// Runs on the Timer thread and only posts an empty message 0 to the advertisement
		// manager's handler when that handler exists.
		oclock = new TimerTask() {
			
			@Override
			public void run() {
				if(AdvertiseOperateManager.getInstance().handler != null){
					AdvertiseOperateManager.getInstance().handler.sendEmptyMessage(0);
				}
			}
		};
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		// Any completed download clears both flags, whichever download finished.
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                isLoading = false;
                isUpdate = false;
            }
		}
	};

	/**
	 * Registered here and unregistered in onDestroy.
	 */
	private void registerDownLoadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, filter);
	}

	/**
	 * Codes not listed here fall back to a generic failure text in aliToLoadStoreApp.
	 */
	private void initAlipayStatus() {
		sResultStatus = new HashMap<String, String>();
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("7001", "网页支付失败");
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// Each load goes to the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Page script calls these by the given names, for example Alipay.storeAlipay(json);
		// methods marked @JavascriptInterface are called on a WebView background thread, not the
		// UI thread.
		mWebView.addJavascriptInterface(new GoldPayInterface(), "GoldPay");
		mWebView.addJavascriptInterface(new AliPayInterface(), "Alipay");
		mWebView.addJavascriptInterface(new GetUserIdInterface(), "userLogin");
		mWebView.addJavascriptInterface(new RechargeInterface(), "recharge");
		mWebView.addJavascriptInterface(new CashPayInterface(), "CashPay");
		mWebView.addJavascriptInterface(new LoadAppInterface(),"LoadApp");
		mWebView.addJavascriptInterface(new UpdateAppInterface(),"UpdateApp");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				System.err.println("加载的进度onProgressChanged:" + newProgress);
				// The loading panel is hidden at half progress rather than waiting for
				// onPageFinished.
				if (newProgress >= 50) {
					loadingLL.setVisibility(View.GONE);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.setVisibility(View.VISIBLE);

				view.getSettings().setJavaScriptEnabled(true);

				if (url.indexOf("tel:") < 0) {
					// 只有本应用服务器的网页留在挂着支付、用户、下载接口的WebView里，外部网页交给浏览器打开
					if (url.startsWith(AddressConfig.getInstance().getAddress("NewsAddress"))
							|| url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))) {
						// Loaded without the extra ApplicationContext header, which is only sent
						// on the first load.
						view.loadUrl(url);
					} else {
						try {
							// If no app can open the URL, only a stack trace is printed and the
							// page stays as it is.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}

				return true;

			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingLL.setVisibility(View.GONE);
				System.err.println("加载完成onPageFinished");
				try {
					
					if(!hasSend){
						timer.schedule(oclock, 5 * 1000);
						hasSend = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mWebView.setVisibility(View.GONE);
				loadingLL.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}
		});
		// The encoded app context rides as a request header on the initial load only.
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
		mWebView.loadUrl(HomeSharedPrefreshUtil.getInstance().getCustom_url(), extraHeaders);
	}

	/**
	 * The back key behaves like the return button and is always consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = mWebView.canGoBack();
			if (result) {
				mWebView.goBack();
			} else {
				CustomHtmlUrlActivity.this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Builds key="value" pairs joined by &, the string Rsa.sign later signs, so nothing may be
	 * appended before signing. The notify_url is URL-encoded so its own ? and = stay inside the
	 * quotes; for order id A1 it carries the BTP address plus
	 * PaymentNotify/Alipay?out_trade_no=A1.
	 */
	private String getNewOrderInfo(AlipayDTO dto) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(parner);
		sb.append("\"&out_trade_no=\"");
		sb.append(dto.getOrderId());
		sb.append("\"&subject=\"");
		sb.append(dto.getSubject());
		sb.append("\"&body=\"");
		sb.append(dto.getBody());
		sb.append("\"&total_fee=\"");
		sb.append(dto.getPrice());
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(AddressConfig.getInstance().getAddress(
				"BTPAddress")
				+ "PaymentNotify/Alipay?out_trade_no="
				+ dto.getOrderId()));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(seller);
		sb.append("\"&it_b_pay=\"1m");

		sb.append("\"");
		return new String(sb);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // 支付宝相关
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			if (result != null) {
				String resultInfo = "";

				// 取出支付同步结果
				resultInfo = (String) result.get(resultType);

				switch (msg.what) {
				case PAY_ALI_SUCCESS: {
					try {
						aliPay = false;
						aliToLoadStoreApp(result, resultInfo);
					} catch (Exception e) {

					}
				}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Checks network and parses the product JSON, then fetches merchant data; each early failure
	 * clears aliPay so the bridge can be called again.
	 */
	public void pay(String objectJson) {
		try {
			boolean result = NetworkUtils.isNetworkAvailable(context);
			if (!result) {
				BaseToastV.getInstance(context).showToastShort("请检查网络");
				aliPay = false;
				return;
			}
			
			final AlipayDTO dto = GsonUtil.parseMessage(objectJson, AlipayDTO.class);
			if (dto == null) {
				BaseToastV.getInstance(context).showToastShort("商品信息获取失败");
				aliPay = false;
				return;
			}

			((BaseCollectActivity)context).excuteTask(new GetAlipayInfoTask(context, new GetAlipayInfoTask.IGetAlipayInfoCallback() {

				@Override
				public void initAlipayInfo(AlipaySDTO alipay) {
					// All three merchant values must be non-empty; otherwise a toast is shown and
					// aliPay is cleared.
					if (alipay != null && !TextUtils.isEmpty(alipay.getAliPayPartnerId())
							&& !TextUtils.isEmpty(alipay.getAliPaySeller())
							&& !TextUtils.isEmpty(alipay.getAliPayPrivateKey())) {
						parner = alipay.getAliPayPartnerId();
						seller = alipay.getAliPaySeller();
						rsaPrivate = alipay.getAliPayPrivateKey();

						// 订单
						String orderInfo = getNewOrderInfo(dto);
						// 签名
						String sign = Rsa.sign(orderInfo, rsaPrivate);
						// The signature is URL-encoded, then payInfo becomes orderInfo plus
						// &sign="..."&sign_type="RSA".
						sign = URLEncoder.encode(sign);
						// 完整的符合支付宝参数规范的订单信息
						final String payInfo = orderInfo + "&sign=\"" + sign
								+ "\"&" + getSignType();

						Log.i("ExternalPartner", "start pay");
						// start the pay.
						Log.i("alipay", "info = " + payInfo);

						final String orderInfo1 = payInfo;
						// AliPay.pay blocks until the user finishes, so it runs off the UI thread
						// and hands the result string and the dto back to the handler in one map.
						Thread payThread = new Thread() {
							public void run() {
								AliPay alipay = new AliPay(CustomHtmlUrlActivity.this, handler);

								String result = alipay.pay(orderInfo1);
								Map<String, Object> map = new HashMap<String, Object>();

								Log.i("alipay", "result = " + result);

								Message msg = new Message();
								msg.what = PAY_ALI_SUCCESS;

								map.put("alipayResult", result);
								map.put("alipayData", dto);
								msg.obj = map;
								handler.sendMessage(msg);
							}
						};

						payThread.start();
					} else {
						BaseToastV.getInstance(context).showToastShort("商家支付宝信息获取失败");
						aliPay = false;
					}
				
				}
			}));

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Asks the server to mark the order; callback code 1 gives paycode 0 and code 2 gives paycode
	 * -1, both with payType 1, while other codes open LoadStoreAppActivity with no extras.
	 */
	private void cashToLoadStoreApp(final String orderId){
		boolean result = NetworkUtils.isNetworkAvailable(context);
		if (!result) {
			BaseToastV.getInstance(context).showToastShort("请检查网络");
			cashPay =  false;
			return;
		}
		
		// The progress view is dismissed only in the task callback.
		ViewUtil.showProgressView(context, R.string.loading);
		if(orderId != null){
			executeExclude(new NotifyOrderStatusTask(orderId, HomeSharedPrefreshUtil.getInstance().getCustom_appId(), "1",
					new NotifyOrderStatusTask.INotifyOrderStatusCallback() {
				
				@Override
				public void notifyCashPay(int code) {
					ViewUtil.dimissProgressView(context);
					cashPay = false;
					Intent intent = new Intent(CustomHtmlUrlActivity.this, LoadStoreAppActivity.class);
					if(code == 1){
						intent.putExtra("paycode", 0);
						intent.putExtra("outTradeId", orderId);
						intent.putExtra("payType", 1);
					}else if(code == 2){
						intent.putExtra("paycode", -1);
						intent.putExtra("outTradeId", orderId);
						intent.putExtra("payType", 1);
					}
					startActivity(intent);
					
				}
				
			}));
		}
	}
	
	/**
	 * Takes the first ;-separated segment, the part after =, and strips braces: a result beginning
	 * resultStatus={9000}; yields 9000. Text that does not parse throws, which the handler
	 * swallows.
	 */
	private void aliToLoadStoreApp(Map<String, Object> resultData, String result){
		int resultStatus = Integer.valueOf(result.split(";")[0].split("=")[1].replace("{", "").replace("}", ""));
		Intent intent = new Intent(this, LoadStoreAppActivity.class);
		// Success with the dto present sends paycode 0, the order id and payType 2; without the
		// dto only paycode -1 is sent.
		if (resultStatus == 9000) {
			BaseToastV.getInstance(context).showToastShort("支付成功");
			AlipayDTO dto = (AlipayDTO) resultData.get(aliData);
			if(dto != null){
				intent.putExtra("paycode", 0);
				intent.putExtra("outTradeId", dto.getOrderId());
				intent.putExtra("payType", 2);
			}else{
				intent.putExtra("paycode", -1);
			}
			
		}else {
			// Unknown codes get the generic failure text; every non-success path sends paycode -1
			// without an order id.
			String resultmsg =  sResultStatus.get(String.valueOf(resultStatus));
			if(resultmsg == null || "".equals(resultmsg)){
				resultmsg = "操作失败";
			}
			intent.putExtra("paycode", -1);
			BaseToastV.getInstance(context).showToastShort(
					resultmsg);
		}
		startActivity(intent);
	}
	
	/**
	 * Fetches the store owner, fills the payee, notify URL and end activity into the PayeeData
	 * parsed from the page JSON, then checks for a pay password; goldPay is cleared as soon as
	 * store info returns, whatever its result.
	 */
	private void startGoldPay(final String objectJson) {
		boolean result = NetworkUtils.isNetworkAvailable(context);
		if (!result) {
			BaseToastV.getInstance(context).showToastShort("请检查网络");
			goldPay =  false;
			return;
		}
		((BaseCollectActivity)context).excuteTask(new GetStoreInfoTask(new GetStoreInfoTask.IGetStoreInfoCallback() {

			@Override
			public void saveStoreInfo(StoreOwnerInfo dto) {
				goldPay = false;
				if (dto == null) {
					BaseToastV.getInstance(context).showToastShort("请稍后重试");
				} else {
					PayeeData dataVO = GsonUtil.parseMessage(objectJson, PayeeData.class);
					String payeeName = dto.getName();
					String payeeId = dto.getOwnerId();

					dataVO.setPayeeName(payeeName);
					dataVO.setPayeeId(payeeId);
					// The payment component receives the end activity as a class-name string, so
					// renaming LoadStoreAppActivity needs this text changed too.
					dataVO.setPayEndsActivity("com.jh.news.v4.table.LoadStoreAppActivity");
					dataVO.setNotifyUrl(AddressConfig.getInstance().getAddress(
							"BTPAddress")
							+ "PaymentNotify/Goldpay?out_trade_no=" + dataVO.getOutTradeId());
					// 判断是否存在支付密码
					checkGoldPayPassword(dataVO);
				}
			}
		}));
	}
	
	/**
	 * Code 0 opens PaymentInfoActivity with the PayeeData, code 1 opens SetPayPwdActivity without
	 * it, so the user must start the payment again afterwards, and any other code shows a retry
	 * toast.
	 */
	private void checkGoldPayPassword(final PayeeData data){
		final String hasPwdUrl = AddressConfig.getInstance().getGoldAddress()
				+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/HasPassword";
		HasPwdTask task = new HasPwdTask(hasPwdUrl, context);
		task.setCallBack(new IHasPwdCallBack() {
			
			@Override
			public void doTaskBasisPwdCode(int code) {
				if(code == 0){
					if (data != null) {
						Intent intent = new Intent(context, PaymentInfoActivity.class);
						intent.putExtra("payInfo", data);
						context.startActivity(intent);
					}
				}else if(code == 1){
					Intent intent = new Intent(context, SetPayPwdActivity.class);
					context.startActivity(intent);
				}else{
					BaseToastV.getInstance(context).showToastShort("请重试");
				}
				
			}
		});
		((BaseCollectActivity)context).excuteTask(task);
	}
	
	/**
	 * Each bridge below is guarded by its own flag, reset by the flow it starts.
	 */
	public class CashPayInterface{
		@JavascriptInterface
		public void cashPay(String orderId){
			if(!cashPay){
				cashPay = true;
				cashToLoadStoreApp(orderId);
			}
		}
	}

	public class AliPayInterface {
		@JavascriptInterface
		public void storeAlipay(String objectJson) {
			if(!aliPay){
				aliPay = true;
				pay(objectJson);
			}
		}
	}

	
	/**
	 * Downloads the app whose id the start methods stored as the custom app id; while isLoading is
	 * set, a centered toast is built by hand instead.
	 */
	public class LoadAppInterface{
		@JavascriptInterface
		public void loadApp(String appId){
			if(!isLoading){
				((BaseCollectActivity)context).excuteTask(new LoadAppTask(
				CustomHtmlUrlActivity.this.context,HomeSharedPrefreshUtil.getInstance().getCustom_appId()));
				isLoading=true;
			}else{
				Toast t = new Toast(context);
				t.setDuration(Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				TextView tv = new TextView(context);
				tv.setText("正在下载");
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.dialog_background);
				tv.setTextSize(20);
				t.setView(tv);
				t.show();
			}
		}
	}
	
	/**
	 * Downloads this app's own id, giving an update path separate from loadApp.
	 */
	public class UpdateAppInterface{
		@JavascriptInterface
		public void update(){
			if(!isUpdate){
				((BaseCollectActivity)context).excuteTask(new LoadAppTask(
				CustomHtmlUrlActivity.this.context,AppSystem.getInstance().getAppId()));
				isUpdate=true;
			}else{
				BaseToastV.getInstance(context).showToastShort("正在更新");
			}
		}
	}

	public class GoldPayInterface {
		@JavascriptInterface
		public void goldPay(String objectJson) {
			if(!goldPay){
				goldPay = true;
				startGoldPay(objectJson);
			}
		}
	}
	
	/**
	 * Requires login; RechargeActivityNew is started with request code 1 and a result code of 1
	 * reloads the page. When not logged in only the login screen opens, and the page must call
	 * again.
	 */
	public class RechargeInterface {
		@JavascriptInterface
		public void gotoRecharge(String notifyUrl) {
			CustomHtmlUrlActivity.this.notifyUrl = notifyUrl;
			boolean result = NetworkUtils.isNetworkAvailable(context);
			if (!result) {
				BaseToastV.getInstance(context).showToastShort("请检查网络");
			} else {
				if(ILoginService.getIntance().isUserLogin()){
					Intent intent = new Intent(context, RechargeActivityNew.class);
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Returns an empty string when nobody is logged in and opens the login screen, so the page has
	 * to ask again after login.
	 */
	public class GetUserIdInterface {
		@JavascriptInterface
		public String getUserId() {
			String userId = "";
			if(ILoginService.getIntance().isUserLogin()){
				userId = ILoginService.getIntance().getLoginUserId();
			}else{
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			return userId;
		}
	}

	/**
	 * Removes every cookie in the process-wide CookieManager, not only this page's; createInstance
	 * is called first as older platforms need it before CookieManager use.
	 */
	protected void onDestroy() {
		
		// 清空cookie
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		
		if (receiver != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// hence the try.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * For URLs on the BTP address whose query has an appId key (any case), a logged-in user's id
	 * is appended: ...?appId=5 becomes ...?appId=5&userId=u1. The shared values are cleared and
	 * rewritten before the launch because initWebView reads the URL from them.
	 */
	public static void startHtmlActivity(Context context, CusTomTable table) {
		String url = table.getHrefUrl();
		String customStoreId = table.getRelationId();
		if(!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))){
			Map<String, String> mapRequest = UrlResolution.URLRequest(url);
			if(mapRequest.keySet() != null){
				for (String s : mapRequest.keySet()) {
					if(s.equalsIgnoreCase("appId")){
						if(ILoginService.getIntance().isUserLogin()) {
							url += "&userId=" + ILoginService.getIntance().getLoginUserId();
						};
					}
				}
			}
		}
		HomeSharedPrefreshUtil.getInstance().clearCustom();
		HomeSharedPrefreshUtil.getInstance().setCustom_url(url);
		HomeSharedPrefreshUtil.getInstance().setCustom_name(table.getName());
		HomeSharedPrefreshUtil.getInstance().setCustom_appId(customStoreId);
		Intent intent = new Intent(context, CustomHtmlUrlActivity.class);
		intent.putExtra("custom", table);
		context.startActivity(intent);
	}

	/**
	 * The title comes from the URL: on the BTP address, one commodityIds value gives the detail
	 * title, several give the list title, none leave it empty; any other address gets the
	 * promotion title. The appId query value becomes the stored store app id.
	 */
	public static void startHtmlActivityOnClickAd(Context context,AdvertiseResponseDTO advertiseBean,int type,String authorId) {
		if(advertiseBean != null){
			//广告提交
			AdsSubmitRequestDTO adsSubmitBean = new AdsSubmitRequestDTO(getAdDeviceId(context),advertiseBean.getADId()
					, AppSystem.getInstance().getAppId(),type,ContextDTO.getUserId()
					,!ILoginService.getIntance().isUserLogin(), authorId,1);
			List<AdsSubmitRequestDTO> adsSubmitInfos = new ArrayList<AdsSubmitRequestDTO>();
			adsSubmitInfos.add(adsSubmitBean);

			CusTomTable table = new CusTomTable();
			
			String url = advertiseBean.getURL();
			String name = "";

			String storeAppId = "";
			if(!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))){
				Map<String, String> mapRequest = UrlResolution.URLRequest(url);
				for (String strRequestKey : mapRequest.keySet()) {
					if(strRequestKey.equalsIgnoreCase("commodityIds")){
						String[] ids = mapRequest.get(strRequestKey).split(",");
						
						if(ids.length == 1) {
							name = "商品详情";
						} else if (ids.length > 1) {
							name = "商品列表";
						}
					};
					if(strRequestKey.equalsIgnoreCase("appId")){
						 storeAppId = mapRequest.get(strRequestKey);
					}
				}
					
			} else {
				name = "推广";
			}
			table.setName(name);
			table.setHrefUrl(url);
			Intent intent = new Intent(context, CustomHtmlUrlActivity.class);
			intent.putExtra("custom", table);
			context.startActivity(intent);
			HomeSharedPrefreshUtil.getInstance().clearCustom();
			HomeSharedPrefreshUtil.getInstance().setCustom_url(table.getHrefUrl());
			HomeSharedPrefreshUtil.getInstance().setCustom_name(table.getName());
			HomeSharedPrefreshUtil.getInstance().setCustom_appId(storeAppId);
			
		}
		
	}
		
	/**
	 * Device id and MAC address joined by an underscore.
	 */
	private static String getAdDeviceId(Context context){
		HardwareInfo hardwareinfo = new HardwareInfo(context);
		String deviceID = hardwareinfo.getDeviceId();
		String mac = hardwareinfo.getMacAddress();
		return deviceID+"_"+mac;
	}
	
	/**
	 * Only resultCode 1 matters; the request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1){
			notifyWebView();
		}
	}
	
	/**
	 * Reloads the current page, not notifyUrl itself.
	 */
	private void notifyWebView(){
		if(!TextUtils.isEmpty(notifyUrl)){
			mWebView.reload();
		}
	}
	
	/**
	 * A cancelled Timer cannot be used again, so once paused no later schedule call succeeds and
	 * the ad ping fires only if it was due before this pause.
	 */
	@Override
	protected void onPause() {
		timer.cancel();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Assigned in onCreate and scheduled at most once from onPageFinished.
	 */
	TimerTask oclock;
}
