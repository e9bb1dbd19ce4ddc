/*
 * Shows an app-center screen with three tabs: recommended apps, ranked apps and app categories.
 * Each tab has its own ListView, data list, adapter, page counter and load task. A tab's task runs
 * the first time the tab is opened and keeps running on later opens until one load succeeds. The
 * tasks post a request DTO to a server endpoint and parse the JSON array with Gson. App results
 * are tagged with an install status from the installed-package snapshot, then appended to the
 * tab's list and pushed to its adapter. The first recommended page is cached in a file and read
 * back when there is no network, and only the ranking tab loads further pages as the user scrolls.
 */
package com.jh.common.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.AppsCategoryListAdapter;
import com.jh.common.app.adapter.AppsListAdapter;
import com.jh.common.app.adapter.AppsListAdapter.ViewHolder;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appcenter.R;
import com.jh.common.bean.AppsBean;
import com.jh.common.bean.AppsBean.DownLoadStatus;
import com.jh.common.bean.Category;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.bean.RecommendApplicationDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.constans.Constants;
import com.jh.news.more.activity.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the back buttons, the tab buttons and the search button, and item clicks on
 * all three lists, by switching on the view id or on the current tab.
 */
public class ApplicationListActivity extends SearchEditTextActivity implements
        OnItemClickListener, OnClickListener {

    private ListView appCenterListView;// 应用中心ListView
    private SettingConfigDao configDao;// 读取配置文件
    private ProgressBar pb;

    /**
     * These three values are the only cases switchTab, onResume and onItemClick handle, and any
     * other value leaves all three lists as they were.
     */
    private static final int TAB_RECOMMEND = 1;  // 应用中心：推荐标识值
    private static final int TAB_TOPLIST = 2;    // 应用中心：排行标识值
    private static final int TAB_CATEGORY = 3;   // 应用中心：分类标识值
    private int mCurrentTab = TAB_RECOMMEND;     // 应用中心：当前tab页

    /**
     * This list is static, so every instance of the activity shares it for as long as the process
     * lives.
     */
    public static List<AppsBean> downloadingApps = new ArrayList<AppsBean>();

    private List<AppsBean> appsData = new ArrayList<AppsBean>();// 放置推荐数据
    private List<AppsBean> toplistAppsData = new ArrayList<AppsBean>();// 放置排行数据
    private List<Category> categoryAppsData = new ArrayList<Category>();// 放置分类数据

    /**
     * Page numbers start at 1 and rise by one only inside a load task's success handler, so a
     * failed request asks for the same page again next time.
     */
    private int pageNumber = 1;
    private int toplistPageNumber = 1; // 排行加载的页数
	private int categoryPageNumber = 1; // 分类加载的页数
    /**
     * All three requests ask for pages of this size.
     */
    private int pageSize = 10;

    /**
     * Each flag stays true until that tab's first successful non-empty load. While it is true, a
     * tab click starts the tab's task, and prepareTask shows the progress bar and locks the tab
     * buttons.
     */
    private boolean isShowRecommend = true; // 是否显示推荐
    private boolean isShowToplist = true;   // 是否显示排行
	private boolean isShowCategory = true;	//是否显示分类

    private Context mContext;
    private AppsListAdapter appsListAdapter;// 适配器
    private AppsListAdapter toplistAppsListAdapter;
    private AppsCategoryListAdapter appsCategoryListAdapter;
    private List<PackageInfo> installedPackages;// 已安装应用list
    private AppsListAdapter.SystemApplicationStatus installedReceiver;

    /**
     * Path of the cached JSON for the first recommended page, worked out once when the activity
     * object is built.
     */
    private String saveLocation = new FileCache().getLocalFileAbsoluteName(
            Constants.GETRECOMMENDAPPSBYHOSTTYPE, FileCache.FileEnum.TEMP);

    private SearchEditTextView commonEditTextView;// 搜索栏

    private RadioButton recommendBt;
    private RadioButton toplistBt;
    private RadioButton categoryBt;
    private ListView topListListView;
    private ListView categoryListView;
    /**
     * Kept as one Runnable object so that handler.removeCallbacks can drop a queued ranking-page
     * load before another is posted.
     */
    private Runnable getToplistApps = new Runnable() {

        @Override
        public void run() {
            excuteTask(loadToplistAppListTask);
        }
    };
    /**
     * Bound to the main looper, so the posted Runnables run on the UI thread after the message
     * currently being handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void init() {
        Button mleftButton = (Button) findViewById(R.id.common_app_topbar2_left_back);
        mleftButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.common_app_topbar2_left_back_imagebutton);
        imageButton.setOnClickListener(this);
        recommendBt = (RadioButton) findViewById(R.id.app_recommend);
        toplistBt = (RadioButton) findViewById(R.id.app_toplist);
        categoryBt = (RadioButton) findViewById(R.id.app_category);
        // Only when the text back button starts out visible: a button with preset text stays and
        // the icon button is hidden, and an empty one is swapped for the icon button.
        if (mleftButton.getVisibility() == View.VISIBLE) {
            if (mleftButton.getText().length() > 0) {// 外部设置了返回button不显示图标
                mleftButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
                mleftButton.setVisibility(View.GONE);
            }
        }
        // 加载动画
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        // Tabs start clickable, and the load tasks turn them off and on around each request.
        setViewClickable(true);
        TextView textView = (TextView) findViewById(R.id.text_notuse);
        // Focus goes to this view when the screen opens.
        textView.requestFocus();
        appsListAdapter = new AppsListAdapter(mContext, appsData);
        appCenterListView = (ListView) findViewById(R.id.common_app_apps_list);
        appsListAdapter.setListView(appCenterListView);
        appCenterListView.setAdapter(appsListAdapter);
        appCenterListView.setOnItemClickListener(this);
        appCenterListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // On idle, the visible rows are handed their icon values. Child i of the
                        // list is data item first+i: with first=5 and four children, items 5 to 8
                        // are used.
                        appsListAdapter.setIsLoading(true);
                        int first = view.getFirstVisiblePosition();
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View item = view.getChildAt(i);
                            if (item.getTag() != null) {
                                ViewHolder tag = (ViewHolder) item.getTag();
                                // In this list, only rows whose icon view already has a tag are
                                // given an icon.
                                if (tag.appIcon.getTag() != null)
                                    appsListAdapter.getIconToView(tag.appIcon,
                                            appsData.get(first + i).getIcon());
                            }
                        }
                        break;
                    // Touch scrolling and flinging both end up here.
                    default:
                        appsListAdapter.setIsLoading(false);

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        /**
         * 设置排行ListView Apapter等参数
         */
        toplistAppsListAdapter = new AppsListAdapter(mContext, toplistAppsData);
        topListListView = (ListView) findViewById(R.id.common_app_apps_toplist);
        toplistAppsListAdapter.setListView(topListListView);
        topListListView.setAdapter(toplistAppsListAdapter);
        topListListView.setOnItemClickListener(this);
        topListListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    toplistAppsListAdapter.setIsLoading(true);
                    int first = view.getFirstVisiblePosition();
                    int count = view.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View item = view.getChildAt(i);
                        if (item.getTag() != null) {
                            ViewHolder tag = (ViewHolder) item.getTag();
                            // Unlike the recommended list, every tagged row is given its icon
                            // here, whatever its icon view's tag.
                            toplistAppsListAdapter.getIconToView(
                                    tag.appIcon,
                                    toplistAppsData.get(first + i)
                                            .getIcon());
                        }
                    }
                    // 判断是否到底部
                    if (toplistAppsData.size() > 0
                            && (view.getLastVisiblePosition() >= (view.getCount() - 1))
                            && !loadToplistAppListTask.isTaskRun()
                            && view.getFirstVisiblePosition() > 0) {
                        // Tabs are locked here because prepareTask locks them only while
                        // isShowToplist is still true, which is not so for later pages.
                        setViewClickable(false);// 中断点击事件，防止重复加载
                        // Removing before posting keeps at most one queued load, even if the idle
                        // state is reported twice.
                        handler.removeCallbacks(getToplistApps);
                        handler.post(getToplistApps);
                    }
                } else {
                    // Leaving the idle state cancels a page load that was queued but has not
                    // started.
                    handler.removeCallbacks(getToplistApps);
                    toplistAppsListAdapter.setIsLoading(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        /*
        * 分类ListView
        */
        categoryListView = (ListView) findViewById(R.id.common_app_apps_category_list);
        // Unlike the two app adapters, this one is not handed its ListView.
        appsCategoryListAdapter = new AppsCategoryListAdapter(this, categoryAppsData);
        categoryListView.setAdapter(appsCategoryListAdapter);
        categoryListView.setOnItemClickListener(this);
        // 添加监听事件
        recommendBt.setOnClickListener(this);
        toplistBt.setOnClickListener(this);
		categoryBt.setOnClickListener(this);
        // 搜索
        findViewById(R.id.common_app_topbar2_right_search).setOnClickListener(
                this);
        // Shows the default tab. onCreate may change the tab and call switchTab again.
        switchTab();
    }

    /**
     * 改变当前的tab
     */
    private void switchTab() {
        // Lists not chosen are made INVISIBLE rather than GONE, so they keep their layout space.
        // The chosen tab's button text turns red.
        switch (mCurrentTab) {
            case TAB_RECOMMEND:
                appCenterListView.setVisibility(View.VISIBLE);
                topListListView.setVisibility(View.INVISIBLE);
			    categoryListView.setVisibility(View.INVISIBLE);
                recommendBt.setTextColor(Color.RED);
                toplistBt.setTextColor(Color.BLACK);
				categoryBt.setTextColor(Color.BLACK);
                break;
            case TAB_TOPLIST:
                appCenterListView.setVisibility(View.INVISIBLE);
                topListListView.setVisibility(View.VISIBLE);
			    categoryListView.setVisibility(View.INVISIBLE);
                recommendBt.setTextColor(Color.BLACK);
                toplistBt.setTextColor(Color.RED);
				categoryBt.setTextColor(Color.BLACK);
                break;
            case TAB_CATEGORY:
                appCenterListView.setVisibility(View.INVISIBLE);
                topListListView.setVisibility(View.INVISIBLE);
			    categoryListView.setVisibility(View.VISIBLE);
                recommendBt.setTextColor(Color.BLACK);
                toplistBt.setTextColor(Color.BLACK);
				categoryBt.setTextColor(Color.RED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, and mContext and configDao before init and the load
        // tasks, because init calls findViewById and builds adapters with mContext.
        setContentView(R.layout.common_app_applist_main);
        mContext = this;
        configDao = new SettingConfigDao(mContext);
        init();
        if (savedInstanceState != null) {
            // The tab is restored after init(), which already called switchTab() with the default
            // tab, so the restored tab's list is shown here.
            mCurrentTab = savedInstanceState.getInt("mCurrentTab");
            switchTab();
        }
        // Posted with no delay, so the recommended load starts after onCreate returns. It runs
        // whichever tab was restored.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                excuteTask(loadAppListTask);
            }
        }, 0);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putInt("mCurrentTab", mCurrentTab);
    }

    @Override
    protected void onResume() {
        // Taken fresh on each resume so that forEarchPackageInfo judges apps installed or removed
        // while the screen was away from the front.
        installedPackages = getPackageManager().getInstalledPackages(0);
        // Only the adapter of the tab now showing is given its data again and refreshed.
        switch (mCurrentTab) {
            case TAB_RECOMMEND:
                if (appsListAdapter != null) {
                    appsListAdapter.setListDataItems(appsData);
                    appsListAdapter.notifyDataSetChanged();
                }
                break;
            case TAB_TOPLIST:
                if (toplistAppsListAdapter != null) {
                    toplistAppsListAdapter.setListDataItems(toplistAppsData);
                    toplistAppsListAdapter.notifyDataSetChanged();
                }
                break;
		    case TAB_CATEGORY:
                if (appsCategoryListAdapter != null) {
					appsCategoryListAdapter.setListDataItems(categoryAppsData);
					appsCategoryListAdapter.notifyDataSetChanged();
				}
				break;
            default:
                break;
        }
        super.onResume();
    }

    /**
     * 把字符串以utf-8格式写入file
     *
     * @param str
     * @param file
     * @throws IOException
     */
    public void writeString2File(String str, File file) throws IOException {
        // A missing file is created together with its parent directories, and an existing one is
        // opened with append false, so its old content is replaced.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file, false);
        out.write(str.getBytes("utf-8"));
        out.close();
    }

    /**
     * 读取文件为字符串，各行以空格连接
     *
     * @param file
     * @return
     * @throws IOException
     */
    public String readFile2String(File file) throws IOException {
        // Line breaks become single spaces, so the cached JSON comes back as one line with a
        // trailing space, which Gson treats as whitespace between tokens.
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line + " ");
        }
        br.close();
        return sb.toString();
    }

    /**
     * Returns OPEN or UPDATE for a non-system installed package whose name equals the bean's
     * package code. If no such package is found, it returns INSTALL when configDao has an install
     * path for the code and DOWNLOAD when it has none. A null snapshot skips straight to the
     * install-path check.
     */
    public DownLoadStatus forEarchPackageInfo(Context context, AppsBean appsBean) {
        if (installedPackages != null) {
            for (PackageInfo packageInfo : installedPackages) {
                // Packages with FLAG_SYSTEM set are skipped, so only user-installed apps can yield
                // OPEN or UPDATE.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    String packageName = packageInfo.packageName;
                    // A null or empty package code never matches, so such a bean falls through to
                    // the install-path check.
                    if (!TextUtils.isEmpty(appsBean.getAppPackageCode()) && appsBean.getAppPackageCode().equals(packageName)) {
                        int versionCode = packageInfo.versionCode;
                        // The server sends the version code as a string, and Integer.valueOf
                        // parses it. A different number in either direction counts as UPDATE, and
                        // an equal number counts as OPEN. A value that does not parse throws
                        // NumberFormatException.
                        if (Integer.valueOf(appsBean.getVersionCode()) != versionCode) {
                            return DownLoadStatus.UPDATE;
                        } else {
                            return DownLoadStatus.OPEN;
                        }
                    }
                }
            }
        }

        if (configDao.getAppInstallPath(appsBean.getAppPackageCode()) != null) {
            return DownLoadStatus.INSTALL;
        }
        return DownLoadStatus.DOWNLOAD;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The text back button and the icon back button both close the screen.
        if (id == R.id.common_app_topbar2_left_back
                || id == R.id.common_app_topbar2_left_back_imagebutton) {
            finish();
        } else if (id == R.id.app_recommend) {
            mCurrentTab = TAB_RECOMMEND;
            switchTab();
            // Once a tab has loaded, clicking it again only switches the visible list and sends no
            // new request.
            if (isShowRecommend) {
                if (NetStatus.hasNet(mContext)) {
                    excuteTask(loadAppListTask);
                } else {
                    BaseToast.getInstance(mContext, "没有网络").show();
                }
            }
        } else if (id == R.id.app_toplist) {
            mCurrentTab = TAB_TOPLIST;
            switchTab();
            if (isShowToplist) {
                if (NetStatus.hasNet(mContext)) {
                    excuteTask(loadToplistAppListTask);
                } else {
                    BaseToast.getInstance(mContext, "没有网络").show();
                }
            }
        } else if (id == R.id.app_category) {
			mCurrentTab = TAB_CATEGORY;
            switchTab();
		    if (isShowCategory) {
                if (NetStatus.hasNet(mContext)) {
                     // The category tab has one task object, so each load on it uses the same
                     // instance.
                     excuteTask(categoryListTast);
                } else {
                    BaseToast.getInstance(mContext, "没有网络").show();
                }
            }
        } else if (id == R.id.common_app_topbar2_right_search) {
            Intent intent = new Intent(mContext,
                    ApplicationSearchListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置tab按钮是否可点击
     *
     * @param clickable
     */
    private void setViewClickable(boolean clickable) {
        // Locks or unlocks all three tab buttons together.
        recommendBt.setClickable(clickable);
        toplistBt.setClickable(clickable);
		categoryBt.setClickable(clickable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // With no network, no row opens and a toast is shown, even for a category row.
        if (NetStatus.hasNet(this)) {
            if (mCurrentTab == TAB_RECOMMEND) {
                Intent applicationDetailsIntent = new Intent(mContext,
                        ApplicationDetailsActivity.class);
                // The position indexes the data list of the current tab, so the same row number
                // gives a different app on the recommended and ranking tabs.
                applicationDetailsIntent.putExtra("packageId",
                        appsData.get(position).getAppPackageId());
                applicationDetailsIntent.putExtra("downLoadCount",
                        appsData.get(position).getDownLoadCount());
                applicationDetailsIntent.putExtra("appId", appsData.get(position)
                        .getApplicationId());
                applicationDetailsIntent.putExtra("appUrl",
                        appsData.get(position).getAppUrl());
                applicationDetailsIntent.putExtra("appName",
                        appsData.get(position).getAppName());
                applicationDetailsIntent.putExtra("appPackageName", appsData
                        .get(position).getAppPackageCode());
                // The detail screen is started from mContext with FLAG_ACTIVITY_NEW_TASK, which
                // puts it in a new task or brings one forward.
                applicationDetailsIntent
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(applicationDetailsIntent);
            } else if (mCurrentTab == TAB_TOPLIST) {
                Intent applicationDetailsIntent = new Intent(mContext,
                        ApplicationDetailsActivity.class);
                applicationDetailsIntent.putExtra("packageId",
                        toplistAppsData.get(position).getAppPackageId());
                applicationDetailsIntent.putExtra("downLoadCount",
                        toplistAppsData.get(position).getDownLoadCount());
                applicationDetailsIntent.putExtra("appId",
                        toplistAppsData.get(position).getApplicationId());
                applicationDetailsIntent.putExtra("appUrl", toplistAppsData
                        .get(position).getAppUrl());
                applicationDetailsIntent.putExtra("appName", toplistAppsData
                        .get(position).getAppName());
                applicationDetailsIntent.putExtra("appPackageName",
                        toplistAppsData.get(position).getAppPackageCode());
                applicationDetailsIntent
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(applicationDetailsIntent);
            } else if (mCurrentTab == TAB_CATEGORY) {
                // A category row opens the search screen with the category's name, not a detail
                // screen.
                Intent intent = new Intent(mContext, ApplicationSearchListActivity.class);
                intent.putExtra("category_name", categoryAppsData.get(position).getName());
                startActivity(intent);
            }
        } else {
            BaseToast.getInstance(this, "无网络，无法获取应用详情").show();
        }
    }

    /**
     * 注册广播，监听应用卸载或者安装状态
     */
    private void registerReceiverForApp() {
        // The receiver comes from the recommended adapter even when the ranking or category task
        // registers it. Callers register it only while installedReceiver is null, so it is
        // registered at most once.
        installedReceiver = appsListAdapter.getSystemApplicationStatusInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: data URI, so the filter must name
        // that scheme to match them.
        filter.addDataScheme("package");
        registerReceiver(installedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The stored download counts are cleared before the views and lists are released.
        configDao.clearDownloadCount();// 清空应用下载信息
        CommonUtils.releaseResources(appCenterListView);
        CommonUtils.releaseResources(commonEditTextView);

        CommonUtils.releaseResources(topListListView);
        CommonUtils.releaseResources(categoryListView);

        appsData.clear();
        toplistAppsData.clear();
		categoryAppsData.clear();
        // The receiver is unregistered only if one was registered, and the null reset keeps a
        // second call from unregistering it again.
        if (installedReceiver != null) {
            unregisterReceiver(installedReceiver);
            installedReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Loads a page of recommended apps. With network, the server's response replaces the file
     * cache. Without network, page 1 is read back from the cache.
     */
    private class LoadAppListTask extends BaseActivityTask {

        /**
         * Holds the raw JSON between doTask and success, and success sets it to null after a
         * parse.
         */
        private String result;

        public LoadAppListTask(BaseActivity activity, String loadMes) {
            super(activity, loadMes);
        }

        @Override
        public void prepareTask(Void... params) {
            super.prepareTask(params);
            // Progress and tab locking appear only while the tab has never loaded.
            if (isShowRecommend) {
                pb.setVisibility(View.VISIBLE);
                setViewClickable(false);
            }
        }

        @Override
        public void doTask() throws JHException {
            RecommendApplicationDTO recommendApplicationDTO = new RecommendApplicationDTO();
            recommendApplicationDTO.setHostType(1);
            recommendApplicationDTO.setPageSize(pageSize);
            recommendApplicationDTO.setPageNumber(pageNumber);
            JHHttpClient client = null;
            try {
                client = ContextDTO.getWebClient();
            } catch (UnInitiateException e) {
                // With no web client, fail is called and the request is skipped.
                fail(e.toString());
                e.printStackTrace();
                return;
            }
            // The ranking and category tasks use the same two timeouts.
            client.setConnectTimeout(30000);
            client.setReadTimeout(90000);
            if (NetStatus.hasNet(mContext)) {
                result = client.request(Constants.GETRECOMMENDAPPSBYHOSTTYPE,
                        GsonUtil.format(recommendApplicationDTO));
                // 获取到新数据后删除旧的本地缓存
                if (!TextUtils.isEmpty(result) && (pageNumber == 1)) {
                    File file = new File(saveLocation);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } else if (pageNumber == 1) {// 只显示第一页的缓存数据
                File file = new File(saveLocation);
                if (file.exists() && (file.length() > 0)) {
                    try {
                        result = readFile2String(file);
                    } catch (IOException e) {
                        fail(e.toString());
                        e.printStackTrace();
                    }
                } else {
                    // The cache is missing or empty, so the failure toast shows.
                    fail("");
                }
            }
        }

        @Override
        public void fail(String errorMessage) {
            // Whatever message is passed, the toast always reads the same fixed text.
            super.fail(errorMessage);
            pb.setVisibility(View.GONE);
            setViewClickable(true);
            BaseToast.getInstance(mContext, "加载失败").show();
        }

        @Override
        public void success() {
            super.success();
            // A null or empty result skips all handling, including the progress bar and tab reset.
            if (!TextUtils.isEmpty(result)) {
                if (result.equals("[]")) {// 防止出现空数据
                    BaseToast.getInstance(mContext, "数据获取失败").show();
                    pb.setVisibility(View.GONE);
                    setViewClickable(true);
                } else {
                    try {
                        // Cleared before parsing, so the tab does not reload even if parsing then
                        // fails.
                        isShowRecommend = false;
                        // For page 1, old rows are dropped first. The cache is written only if
                        // doTask removed it, so a result that was itself read from the cache is
                        // not written back.
                        if (pageNumber == 1) {// 保存第一页数据
                            appsData.clear();
                            File file = new File(saveLocation);
                            if (!file.exists()) {
                                writeString2File(result, file);
                            }
                        }
                        // Incremented before parsing, so a parse failure still moves the counter
                        // to the next page.
                        pageNumber++;
                        Gson gson = new Gson();
                        List<AppsBean> appsBeans = gson.fromJson(result,
                                new TypeToken<List<AppsBean>>() {
                                }.getType());
                        // Beans with no package code are dropped. After a removal, i is stepped
                        // back so the element that shifted into slot i is checked: with [A(null),
                        // B], A is removed at i=0 and B is then checked at i=0.
                        for (int i = 0; i < appsBeans.size(); i++) {
                            AppsBean appsBean = appsBeans.get(i);
                            if (appsBean.getAppPackageCode() == null) {
                                appsBeans.remove(appsBean);
                                i--;
                            } else {
                                appsBean.setStatus(forEarchPackageInfo(
                                        mContext, appsBean));
                                appsBean.setSavePath(configDao
                                        .getAppInstallPath(appsBean
                                                .getAppPackageCode()));
                            }
                        }
                        // New beans are appended after the rows already held, and only page 1
                        // clears the list first.
                        appsData.addAll(appsBeans);
                        appsListAdapter.setListDataItems(appsData);
                        appsListAdapter.notifyDataSetChanged();
                        result = null;
                        pb.setVisibility(View.GONE);
                        setViewClickable(true);
                    } catch (Exception e) {
                        fail(e.toString());
                        e.printStackTrace();
                    }
                    // Reached whether or not parsing succeeded.
                    if (installedReceiver == null) {
                        registerReceiverForApp();
                    }
                }
            }
        }
    }

    /**
     * One task object reused for every recommended load.
     */
    BaseActivityTask loadAppListTask = new LoadAppListTask(this, null);

    /**
     * Loads ranked apps page by page. taskRun tells the scroll listener whether a request is
     * already in progress.
     */
    private class LoadToplistTask extends BaseActivityTask {

        private String result;
        /**
         * Set true when doTask starts and false in both success and fail.
         */
        private boolean taskRun = false;// 标志当前任务是否结束 ，true-表示未完成

        public LoadToplistTask(BaseActivity activity, String loadMes) {
            super(activity, loadMes);
        }

        public boolean isTaskRun() {
            return taskRun;
        }

        @Override
        public void prepareTask(Void... params) {
            super.prepareTask(params);
            if (isShowToplist) {
                pb.setVisibility(View.VISIBLE);
                setViewClickable(false);
            }
        }

        @Override
        public void doTask() throws JHException {
            taskRun = true;
            RecommendApplicationDTO recommendApplicationDTO = new RecommendApplicationDTO();
            recommendApplicationDTO.setHostType(1);
            recommendApplicationDTO.setPageSize(pageSize);
            recommendApplicationDTO.setPageNumber(toplistPageNumber);
            JHHttpClient client = null;
            try {
                client = ContextDTO.getWebClient();
            } catch (UnInitiateException e) {
                // An empty message makes this task's fail show no toast.
                fail("");
                e.printStackTrace();
                return;
            }
            client.setConnectTimeout(30000);
            client.setReadTimeout(90000);
            if (NetStatus.hasNet(mContext)) {
                result = client.request(Constants.GETAPPRANKBYHOSTTYPE,
                        GsonUtil.format(recommendApplicationDTO));
            } else {
                // The offline case fails inside doTask with a message, unlike the recommended
                // task, which falls back to its cache.
                fail("没有网络");
            }
        }

        @Override
        public void fail(String errorMessage) {
            // Unlike the other tasks' fail, this one does not call super.fail and toasts only a
            // non-empty message.
            taskRun = false;
            pb.setVisibility(View.GONE);
            setViewClickable(true);
            if (!TextUtils.isEmpty(errorMessage))
                BaseToast.getInstance(mContext, errorMessage).show();
        }

        @Override
        public void success() {
            super.success();
            taskRun = false;
            // Only null is checked here, so an empty string goes on to parsing.
            if (result != null) {
                // 防止出现空数据
                if (result.equals("[]")) {
                    // An empty first page ends handling here. An empty later page shows a toast
                    // and then falls through, parsing "[]" into an empty list, so nothing is added
                    // but toplistPageNumber still rises.
                    if (toplistPageNumber == 1) {
                        BaseToast.getInstance(mContext, "数据获取失败").show();
                        pb.setVisibility(View.GONE);
                        setViewClickable(true);
                        return;
                    } else {
                        BaseToast.getInstance(mContext, "没有更多应用").show();
                        pb.setVisibility(View.GONE);
                        setViewClickable(true);
                    }
                }
                // After any reply that gets this far, tab clicks no longer start a ranking load,
                // and new pages come only from scrolling to the bottom.
                isShowToplist = false;
                toplistPageNumber++;
                Gson gson = new Gson();
                List<AppsBean> appsBeans;
                try {
                    appsBeans = gson.fromJson(result,
                            new TypeToken<List<AppsBean>>() {
                            }.getType());
                } catch (Exception e) {
                    fail(e.toString());
                    return;
                }

                // Beans are removed and statuses set in the same way as in the recommended task.
                for (int i = 0; i < appsBeans.size(); i++) {
                    AppsBean appsBean = appsBeans.get(i);
                    if (appsBean.getAppPackageCode() == null) {
                        appsBeans.remove(appsBean);
                        i--;
                    } else {
                        // 设置应用下载过程状态：更新、打开、安装或下载
                        appsBean.setStatus(forEarchPackageInfo(mContext,
                                appsBean));
                        // 设置应用安装路径
                        appsBean.setSavePath(configDao
                                .getAppInstallPath(appsBean.getAppPackageCode()));
                    }
                }
                // Rows are always appended, because this task never clears toplistAppsData.
                toplistAppsData.addAll(appsBeans);
                toplistAppsListAdapter.setListDataItems(toplistAppsData);
                toplistAppsListAdapter.notifyDataSetChanged();
                result = null;
                pb.setVisibility(View.GONE);
                setViewClickable(true);
                if (installedReceiver == null) {
                    registerReceiverForApp();
                }
            }
        }

    }

    /**
     * This instance is shared with the scroll listener, which reads its isTaskRun.
     */
    LoadToplistTask loadToplistAppListTask = new LoadToplistTask(this, null);

	/**
	 * 获取应用分类Task
	 */
	private class LoadAppCategoryListTask extends BaseActivityTask {

		/**
		 * Starts empty, and success treats an empty or null value as a failure.
		 */
		private String result = "";
		/**
		 * Fixed when the task is built. The page number is put in the request only when it equals
		 * TAB_CATEGORY.
		 */
		private int tabCategory;

		public LoadAppCategoryListTask(BaseActivity activity, String loadMes, int tabCategory) {
			super(activity, loadMes);
			this.tabCategory = tabCategory;
		}

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			if (isShowCategory) {
				pb.setVisibility(View.VISIBLE);
				setViewClickable(false);
			}
		}

		@Override
		public void doTask() throws JHException {
			RecommendApplicationDTO recommendApplicationDTO = new RecommendApplicationDTO();
			recommendApplicationDTO.setHostType(1);
			if (tabCategory == TAB_CATEGORY) {
				recommendApplicationDTO.setPageNumber(categoryPageNumber);
			}
			recommendApplicationDTO.setPageSize(pageSize);
			JHHttpClient client = null;
			try {
				client = ContextDTO.getWebClient();
			} catch (UnInitiateException e) {
				fail(e.toString());
				e.printStackTrace();
				return;
			}
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			if (NetStatus.hasNet(mContext)) {
				// The category reply is parsed as a list of Category objects, not apps, and gets
				// no install status.
				result = client.request(Constants.GETAPPCATEGORYCOUNT,
						GsonUtil.format(recommendApplicationDTO));
			} else {
				fail("没有网络");
			}
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			pb.setVisibility(View.GONE);
			setViewClickable(true);
			// The toast text is fixed whatever errorMessage holds.
			BaseToast.getInstance(mContext, "加载失败").show();
		}

		@Override
		public void success() {
			super.success();
			if (!TextUtils.isEmpty(result)) {
				if (result.equals("[]")) {// 防止出现空数据
					BaseToast.getInstance(mContext, "数据获取失败").show();
					pb.setVisibility(View.GONE);
					setViewClickable(true);
				} else {
						// Set false before parsing, so a later category tab click does not reload
						// even if this parse throws.
						isShowCategory = false;
						categoryPageNumber++;
						Gson gson = new Gson();
						List<Category> categorys;
						try {
							categorys = gson.fromJson(result,
									new TypeToken<List<Category>>() {
									}.getType());
						} catch (Exception e) {
							fail(e.toString());
							return;
						}
						// Categories are appended and never cleared, as with the ranking list.
						categoryAppsData.addAll(categorys);
						appsCategoryListAdapter.setListDataItems(categoryAppsData);
						// The adapter is refreshed on a later main-looper message, not straight
						// away.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								appsCategoryListAdapter.notifyDataSetChanged();
							}
						}, 0);
						result = null;
						pb.setVisibility(View.GONE);
						setViewClickable(true);
					// The receiver is registered after a category load too, though categories
					// carry no install state.
					if (installedReceiver == null) {
						registerReceiverForApp();
					}
				}
			} else {
				// An empty or null reply goes through fail, which shows the fixed failure toast.
				fail("加载失败");
			}
		}
	}

	/**
	 * Built with TAB_CATEGORY, so its requests always carry categoryPageNumber.
	 */
	LoadAppCategoryListTask categoryListTast = new LoadAppCategoryListTask(this, null, TAB_CATEGORY);
}
