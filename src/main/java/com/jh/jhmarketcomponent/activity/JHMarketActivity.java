/*
 * Shows a web page in a WebView, taking its address from the JHMarketAddress entry of ipfile.xml.
 * A loading panel animates until the page finishes. A failure panel appears on a load error, or
 * when loading finishes before the page has called backDealed, and tapping it reloads the address.
 * The page talks back through the backAndroid script object: backDealed sets loadFinish, which
 * hides the failure panel on later loads and sends the Back key to the page's backPage() function,
 * while clickOnAndroid closes the activity. Links not ending in .apk are handed to other apps, and
 * downloads with the APK MIME type are saved through NotifyDownLoadService.
 */
package com.jh.jhmarketcomponent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.NotifyDownLoadService;
import com.jh.jhmarketcomponent.R;

@SuppressLint("JavascriptInterface")
public class JHMarketActivity extends BaseCollectActivity {
	
	
	private WebView mWebView;
	private  static  String title ;
	/**
	 * Static, so it is read once when the class loads and every instance, and every retry, uses
	 * the same address.
	 */
	private static String url = AppSystem.getInstance().readXMLFromAssets(
			"ipfile.xml", "JHMarketAddress");
	private  LinearLayout loadingLL;
	private LinearLayout loadFail;
	/**
	 * Only the page's backDealed call sets this, and nothing shown resets it, so it stays true for
	 * the rest of the activity's life.
	 */
	private boolean loadFinish = false;
	private Animation loadAnimation;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_content_jh);
		System.out.println("jhmarketoncreate");
		
		loadingLL = (LinearLayout) findViewById(R.id.custom_content_loading);
		loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		mWebView = (WebView) findViewById(R.id.custom_webview);
		// 设置browser背景色透明。
		mWebView.setBackgroundColor(0);
		loadFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingLL.setVisibility(View.VISIBLE);
				// A failed load hid the WebView; it is shown again for the retry.
				mWebView.setVisibility(View.VISIBLE);
				loadFail.setVisibility(View.GONE);
				// Retries the fixed start address, not whatever page failed.
				mWebView.loadUrl(url);
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		// 页面适配手机屏幕
		webSettings.setUseWideViewPort(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Script must be on for the backAndroid bridge, the backPage() call on Back, and the alert
		// handling below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// 实现js中的alert方法的调用
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				// The alert is shown as a native dialog titled "提示：" with a single "确定" button.
				builder.setTitle("提示：").setMessage(message)
						.setPositiveButton("确定", null);

				// 屏蔽所有按键
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 禁用按键，根据返回值来判断是否继续传递按键。
						return true;
					}
				});

				// 禁用返回键，按返回键的时候将不做任何处理
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				System.out.println("dialog.show()");
				// The result is confirmed at once, so page script continues without waiting for
				// the user to tap OK; returning true tells the WebView the alert was handled here.
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});

		mWebView.loadUrl(url);
		System.out.println("loadurl:" + url);
		// Exposes IBackPage to script as window.backAndroid; only its @JavascriptInterface methods
		// can be called.
		mWebView.addJavascriptInterface(new IBackPage(), "backAndroid");
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled;
				// For .apk links the default returns false, so the WebView loads the URL itself
				// and an APK response can reach the DownloadListener below.
				if (url.endsWith(".apk")) {
					handled = super.shouldOverrideUrlLoading(view, url);
				} else {
					view.getSettings().setJavaScriptEnabled(true);
					// Every other link, including ordinary web pages, goes to an external app and
					// the WebView does not navigate. For example, tapping a link to another page
					// opens it outside this screen.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link.
					}
					// If no installed app opens the link, the exception is swallowed and the tap
					// does nothing.
					handled = true;
				}
				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingLL.setVisibility(View.GONE);
				// Example: a page that loads fine but never calls backDealed still ends with the
				// failure panel showing.
				if (!loadFinish) {
					loadFail.setVisibility(View.VISIBLE);

				} else {
					loadFail.setVisibility(View.GONE);
				}
				System.out.println("onpage finish");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The WebView itself is hidden here; the retry click makes it visible again.
				mWebView.setVisibility(View.GONE);
				loadingLL.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
				System.out.println("onpage onReceivedError");
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Log.v("url", url + "===" + mimetype);
				// Only the APK MIME type starts a download; other downloads are ignored.
				if (!TextUtils.isEmpty(mimetype)
						&& mimetype
								.equalsIgnoreCase("application/vnd.android.package-archive")) {
					// The file name is the MD5 of the URL plus .apk, so the same URL always maps
					// to the same file.
					String savePath = FileCache.getInstance(
							getApplicationContext()).createOtherFile(
							Md5Util.getMD5Str(url) + ".apk");
					NotifyDownLoadService downLoadService = new NotifyDownLoadService();
					downLoadService.downNotifyTask(getApplicationContext(), url,
							savePath,
							new com.jh.common.download.DownloadListener() {

								// Progress callbacks are left empty; success and failure only
								// print to the console.
								@Override
								public void setDownloadedSize(float downloadedSize) {

								}

								@Override
								public void success(String srcUrl,
										String saveLocation) {

									System.out.println("success====" + srcUrl
											+ "=====" + saveLocation);
								}

								@Override
								public void setDownAllSize(float downLoadAllSize) {

								}

								@Override
								public void failed(String srcUrl, Exception e) {

									System.out.println("failed");
								}
							}, getString(R.string.download_app));
				}
			}

		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// After backDealed, Back is passed to the page's backPage() script, which can close the
		// screen through clickOnAndroid. Before that, it steps back in WebView history or finishes
		// the activity when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadFinish) {
				mWebView.loadUrl("javascript:backPage()");
			} else {
				// 表示按返回键时的操作
				if (mWebView.canGoBack()) {
					System.out.println("yes");
					mWebView.goBack();
				} else {
					System.out.println("no");
					finish();
				}
			}

		}

		// Returns true for every key, so key-up events never reach the default handling.
		return true;
	}
	
	/**
	 * Starts this activity with an explicit intent from the given context.
	 */
	public static void startJHMarket(Context context){
		Intent intent = new Intent();
		intent.setClass(context, JHMarketActivity.class);
		context.startActivity(intent);
		System.out.println("startJHmarket");
	}
	/**
	 * Script bridge object; the page calls it as backAndroid.clickOnAndroid() and
	 * backAndroid.backDealed().
	 */
	public class IBackPage {

		/**
		 * 监听返回按钮的点击
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			JHMarketActivity.this.finish();

		}
		@JavascriptInterface
		public void backDealed()
		{
			// From now on, finished loads no longer show the failure panel, and Back goes to the
			// page's script.
			loadFinish = true;
			System.out.println("页面加载完成");
		}
	}
}
