/*
 * Runs a paged search of the app center and lists the results, each with an install status. An
 * optional category name from the intent limits the search. A search typed into the
 * SearchEditTextView, the load posted at startup and each scroll to the list's end all run the one
 * shared LoadSearchListTask. Its doTask posts a request, and its success parses the returned JSON
 * into appsData, which AppsListAdapter displays. The pageNumber field advances after each parsed
 * page. The taskRun flag keeps a scroll from queuing a load while one is in flight.
 */
package com.jh.common.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.AppsListAdapter;
import com.jh.common.app.adapter.AppsListAdapter.SystemApplicationStatus;
import com.jh.common.app.adapter.AppsListAdapter.ViewHolder;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appcenter.R;
import com.jh.common.bean.AppsBean;
import com.jh.common.bean.AppsBean.DownLoadStatus;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.bean.SearchApplicatioDTO;
import com.jh.common.constans.Constants;
import com.jh.news.more.activity.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.search.view.SearchEditTextView.treatResultCallBack;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ApplicationSearchListActivity extends SearchEditTextActivity implements
OnItemClickListener,OnClickListener {
	private Context mContext;
	private ProgressBar pb;
	private ListView appCenterListView;
	private AppsListAdapter appsListAdapter;
	private SearchEditTextView commonEditTextView;
	private List<AppsBean> appsData = new ArrayList<AppsBean>();
	/**
	 * Static, so this list outlives the activity and is shared by every instance of it.
	 */
	public static List<AppsBean> downloadingApps = new ArrayList<AppsBean>();
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Reused for every request. Its isFirst flag and search text decide whether a run replaces the
	 * result list or appends the next page.
	 */
	private LoadSearchListTask searchTask=new LoadSearchListTask(this, null);

	private List<PackageInfo> installedPackages;
	private SystemApplicationStatus installedReceiver;
	private SettingConfigDao configDao;
	private String category;
	/**
	 * Set to true when a scroll-driven or startup load begins and cleared in success or fail. The
	 * scroll listener checks it before queuing another page.
	 */
	private volatile boolean taskRun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_applist_search);
		findViewById(R.id.common_app_topbar2_right_search).setVisibility(View.GONE);
		//标题部分
		pb=(ProgressBar)findViewById(R.id.pb);
		Button mleftButton = (Button) findViewById(R.id.common_app_topbar2_left_back);
		mleftButton.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) findViewById(R.id.common_app_topbar2_left_back_imagebutton);
		imageButton.setOnClickListener(this);
		// Only one back control stays visible: the text button when it has a label, otherwise the
		// image button. This choice runs only when the text button starts out visible.
		if(mleftButton.getVisibility() ==View.VISIBLE){
			if (mleftButton.getText().length() > 0) {
				mleftButton.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.GONE);
			} else {
				imageButton.setVisibility(View.VISIBLE);
				mleftButton.setVisibility(View.GONE);
			}
		}
		TextView title = (TextView) findViewById(R.id.common_app_topbar2_title);
		category = getIntent().getStringExtra("category_name");
		if(!TextUtils.isEmpty(category)){
			title.setText(category);
		}else{
			title.setText("应用搜索");
		}
		
		mContext = this;
		configDao = new SettingConfigDao(mContext);
		// Keeps the soft keyboard hidden when the screen opens, even though it has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initSearchView();
	}
	private void initSearchView(){
		commonEditTextView = (SearchEditTextView) findViewById(R.id.common_app_search_text);
		appsListAdapter = new AppsListAdapter(mContext, appsData);
		appCenterListView = (ListView) findViewById(R.id.common_app_apps_list);
		appsListAdapter.setListView(appCenterListView);
		appCenterListView.setAdapter(appsListAdapter);
		appCenterListView.setOnItemClickListener(this);
		appCenterListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					appsListAdapter.setIsLoading(true);
					/* 获取该listView 中存在的Item的数量 */
					int begin = view.getFirstVisiblePosition();                   
					int end = view.getChildCount();
					for(int i = 0;i<end;i++){
						View v = view.getChildAt(i);
						if(v.getTag() != null){
							ViewHolder holder = (ViewHolder)v.getTag();
							appsListAdapter.getIconToView(holder.appIcon, appsData.get(begin+i).getIcon());
						}
						
					}
					// The next page loads only when the last row is visible, no load is running
					// and the list has scrolled past its first row. A short list that fits on
					// screen therefore never triggers it.
					if (appsData.size() >0 && view.getLastVisiblePosition() >= view.getCount()-1
							&& !taskRun && view.getFirstVisiblePosition() > 0) {
						// Removing before posting leaves at most one pending getApps.
						handler.removeCallbacks(getApps);
						handler.post(getApps);
					}
				} else {
					// Any scroll movement cancels a page load that is queued but not yet run.
					handler.removeCallbacks(getApps);
					appsListAdapter.setIsLoading(false);
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});
		commonEditTextView.setSearchEditActivity(this, null, new treatResultCallBack() {
			@Override
			public void treatResult(String textContent) {
				// Syncs downloadingApps with the download state of the rows that the new search is
				// about to replace.
				initSearchListView();
				synchronized (this){
					if(searchTask == null){
						searchTask = new LoadSearchListTask(ApplicationSearchListActivity.this, null);
					}
					searchTask.setSearchContent(textContent);
					// With isFirst set, the task requests page 1 and clears appsData on success,
					// so a new search replaces the old results instead of appending to them.
					searchTask.setFirst(true);
					toggleInputMethod();
					excuteTask(searchTask);
				}
			}
		});
		// The startup load runs with isFirst true and no search text set, so it requests page 1
		// with a null package name.
		handler.post(getApps);
	}

	private Runnable getApps = new Runnable() {
		public void run() {
			taskRun = true;
			excuteTask(searchTask);
		}
	};

	private Handler handler = new Handler(Looper.getMainLooper());
	public class LoadSearchListTask extends BaseActivityTask{

		private String result;
		private String searchContent;
		private boolean isFirst=true;
		public LoadSearchListTask(BaseActivity context, String loadTitle) {
			super(context, loadTitle);
		}

		public boolean isFirst() {
			return isFirst;
		}

		public void setFirst(boolean isFirst) {
			this.isFirst = isFirst;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}
		@Override
		public void doTask() throws JHException{
			SearchApplicatioDTO searchApplicatioDTO=new SearchApplicatioDTO();
			searchApplicatioDTO.setHostType(1);
			// A first run always asks for page 1. Later runs use pageNumber, which analyzeData has
			// already moved past the last page received.
			if(isFirst){
				searchApplicatioDTO.setPageNumber(1);
			}else{
				searchApplicatioDTO.setPageNumber(pageNumber);
			}
			if(!TextUtils.isEmpty(category)){
				searchApplicatioDTO.setCategoryName(category);
			}
			searchApplicatioDTO.setPageSize(pageSize);
			searchApplicatioDTO.setAppPackageName(searchContent);
			// If the shared web client is not initialised, the task fails at once and sends no
			// request.
			JHHttpClient client=null;
			try {
				client=ContextDTO.getWebClient();
			} catch (UnInitiateException e) {
				//错误处理
				fail(e.toString());
				e.printStackTrace();
				return;
			}
			client.setConnectTimeout(30*1000);
			client.setReadTimeout(90*1000);
			// Without a category the general search endpoint is used; with one, the category
			// search endpoint.
			if(TextUtils.isEmpty(category)){
				result=client.request(Constants.APP_CENTER_SEARCH, GsonUtil.format(searchApplicatioDTO));
			}else{
				result=client.request(Constants.APP_CATEGORY_SEARCH, GsonUtil.format(searchApplicatioDTO));
			}    
		}

		public void prepareTask(Void... params){
			super.prepareTask(params);
			// The progress bar appears only for a first page, not for appended pages.
			if(pageNumber == 1 || isFirst)
				pb.setVisibility(View.VISIBLE);
		}
		public void fail(String errorMessage) { 
			taskRun = false;
			super.fail(errorMessage);
			BaseToast.getInstance(mContext, "加载失败").show();
			pb.setVisibility(View.GONE);
			// Clearing isFirst means the next load requests pageNumber rather than restarting at
			// page 1.
			isFirst=false;
		}
		public void success(){
			super.success();
			taskRun = false;
			// An empty JSON array means no rows. On a first run the list is cleared and a
			// not-found toast is shown; on a later page only a no-more-apps toast is shown.
			if(result.equals("[]")){
				if(isFirst){
					BaseToast.getInstance(mContext, "没有找到合适的应用").show();
					if (appsListAdapter != null) {
						appsData.clear();
						appsListAdapter.setListDataItems(appsData);
						appsListAdapter.notifyDataSetChanged();
					}
					pb.setVisibility(View.GONE);
				}
				else{
					BaseToast.getInstance(mContext, "没有更多应用").show();
					pb.setVisibility(View.GONE);
				}
			}
			else{
				//解析数据并显示
				try {
					if(isFirst){
						// For example, a new search resets pageNumber to 1, then analyzeData
						// raises it to 2, so the next scroll to the end requests page 2.
						pageNumber =1;
						appsData.clear();
					}
					analyzeData(result);
					pb.setVisibility(View.GONE);
				} catch (Exception e) {
					// A new search has already dropped the old rows; the adapter drops them too.
					appsListAdapter.setListDataItems(appsData);
					appsListAdapter.notifyDataSetChanged();
					// Any exception from parsing or from the status lookup ends in fail, which
					// clears taskRun, hides the progress bar and shows a toast.
					fail(e.toString());
					e.printStackTrace();
				}
				isFirst=false;
				// The package receiver is registered once, after the first non-empty result, and
				// is unregistered in onDestroy.
				if (installedReceiver == null) {
					registerReceiverForApp();
				}
			}
		}
	}

	private void initSearchListView(){
		// started gathers rows that are downloading under a package code not yet in downloadingApps;
		// finished gathers rows whose code is listed but that are no longer downloading.
		List<AppsBean> started = new ArrayList<AppsBean>();
		List<AppsBean> finished = new ArrayList<AppsBean>();
		for(AppsBean appBean : appsData){
			for(AppsBean downloadingApp : downloadingApps){
				// This test runs against every entry in downloadingApps, so one row can be added
				// to started more than once.
				if(!appBean.getAppPackageCode().equals(downloadingApp.getAppPackageCode())){
					if(appBean.getStatus() == DownLoadStatus.DOWNLOADING){
						started.add(appBean);
					}
				}else{
					if(appBean.getStatus() == DownLoadStatus.DOWNLOADING)continue;
					finished.add(appBean);
				}
			}

		}
		// The additions and removals are collected first and applied after the loops, so
		// downloadingApps is not changed while it is being iterated.
		if(started.size() > 0)
			downloadingApps.addAll(started);
		if(finished.size() > 0 )
			downloadingApps.removeAll(finished);
	}

	private void toggleInputMethod() {
		//隐藏输入
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commonEditTextView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void analyzeData(String result) throws JSONException {
		// Incremented before parsing, so the page counter advances even if parsing then throws.
		pageNumber = pageNumber + 1;
		Gson gson = new Gson();
		Type type= new TypeToken<List<AppsBean>>() {}.getType();
		List<AppsBean> appsBeans=gson.fromJson(result, type);

		for(int i = 0;i<appsBeans.size();i++){
			AppsBean appsBean = appsBeans.get(i);
			// Rows without a package code are dropped. The i-- makes the loop re-check the element
			// that shifted into slot i.
			if(appsBean.getAppPackageCode() == null){
				appsBeans.remove(appsBean);
				i--;
			}else{
				// Each row's status and saved install path are set before the row joins appsData.
				appsBean.setStatus(forEarchPackageInfo(this, appsBean));
				appsBean.setSavePath(configDao.getAppInstallPath(appsBean.getAppPackageCode()));
			}

		}

		appsData.addAll(appsBeans);
		appsListAdapter.setListDataItems(appsData);
		appsListAdapter.notifyDataSetChanged();
	}

	//注册应用接收广播
	private void registerReceiverForApp(){
		installedReceiver = appsListAdapter
				.getSystemApplicationStatusInstance();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		registerReceiver(installedReceiver, intentFilter);

	}

	/*
	 * 循环遍历手机上所有apk的包名，是否与新应用是相同
	 */
	public DownLoadStatus forEarchPackageInfo(Context context,
			AppsBean appsBean) {
		// installedPackages is loaded in onResume. While it is null, only the saved install path
		// decides the status.
		if (installedPackages != null) {
			for (PackageInfo packageInfo : installedPackages) {
				// FLAG_SYSTEM is bit 0, so comparing the masked value with 1 tests that bit.
				// System apps are skipped.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					continue;
				}else {
					String packageName = packageInfo.packageName;
					if (!TextUtils.isEmpty(appsBean.getAppPackageCode()) && 
							appsBean.getAppPackageCode().equals(packageName)) {
						int currentVersionCode = packageInfo.versionCode;
						// Any difference in version code, higher or lower, gives UPDATE; an equal
						// version code gives OPEN. A version string that does not parse throws,
						// which reaches the catch in success.
						if (Integer.valueOf(appsBean.getVersionCode()) != currentVersionCode) {
							return DownLoadStatus.UPDATE;
						} else
							return DownLoadStatus.OPEN;
					}
				}
			}
		}
		// For a package that is not installed, a recorded install path gives INSTALL, otherwise
		// DOWNLOAD.
		if (configDao.getAppInstallPath(appsBean.getAppPackageCode()) != null) {
			return DownLoadStatus.INSTALL;
		} else
			return DownLoadStatus.DOWNLOAD;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_app_topbar2_left_back
				|| id == R.id.common_app_topbar2_left_back_imagebutton) {
			finish();
		} 
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (NetStatus.hasNet(this)) {
			Intent applicationDetailsIntent = new Intent(mContext, ApplicationDetailsActivity.class);
			// The details screen receives the clicked row's package id, download count, app id,
			// URL, name and package code.
			applicationDetailsIntent.putExtra("packageId", appsData.get(position).getAppPackageId());
			applicationDetailsIntent.putExtra("downLoadCount", appsData.get(position).getDownLoadCount());
			applicationDetailsIntent.putExtra("appId", appsData.get(position).getApplicationId());
			applicationDetailsIntent.putExtra("appUrl", appsData.get(position).getAppUrl());
			applicationDetailsIntent.putExtra("appName", appsData.get(position).getAppName());
			applicationDetailsIntent.putExtra("appPackageName", appsData.get(position).getAppPackageCode());
			// FLAG_ACTIVITY_NEW_TASK is added because the launch goes through mContext.
			applicationDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(applicationDetailsIntent);
		} else {
			BaseToast.getInstance(this, "无网络，无法获取应用详情").show();
		}
	}

	@Override
	protected void onResume() {
		// The installed list is refreshed on each resume, so pages parsed later see apps installed
		// or removed while the screen was away. Existing rows are redrawn but keep the statuses
		// they already have.
		installedPackages = getPackageManager().getInstalledPackages(0);//获取应用列表
		if(appsListAdapter!=null){
			appsListAdapter.setListDataItems(appsData);
			appsListAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Before the views are released and the rows cleared, the stored download counts are
		// cleared. The receiver is unregistered only if it was ever registered.
		configDao.clearDownloadCount();
		CommonUtils.releaseResources(appCenterListView);
		CommonUtils.releaseResources(commonEditTextView);
		appsData.clear();
		if (installedReceiver != null) {
			unregisterReceiver(installedReceiver);
			installedReceiver = null;
		}
		super.onDestroy();
	}
}
