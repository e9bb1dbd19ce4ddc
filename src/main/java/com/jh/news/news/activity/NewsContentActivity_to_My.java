/*
 * Shows news articles as a swipeable reader. The static fields set by startNewsContentActivity or
 * getIntent hold the list, the index, the column name, the source and the current article;
 * onCreate reads them to build a ContentViewPagerAdapter over that list. The adapter calls
 * showContent for each page it builds. That call wires the page's views, configures its WebView
 * and starts a GetWebviewContentTask, whose result loadResultDeal puts into the page together with
 * a comment preview and recommended reading. ViewpagerListener keeps currentIndex and
 * newsContentObj in step with the selected page and re-queries favourite and praise state through
 * background tasks. A bottom bar offers comment, share and font size, and once a page finishes
 * loading, injected JavaScript reports its images to a bridge and an advert is set up after a
 * delay.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsContentPageCallBackManager;
import com.jh.advertisement.manager.IAdsContentPageCallBack;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.application.PublicApplication;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.Control.ShareAppContentController;
import com.jh.common.share.ShareView;
import com.jh.net.NetStatus;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.author.controller.GetWriterInfoTask;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.favor.controller.AddFavoriteTask;
import com.jh.news.favor.controller.GetCollectTask;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.InitFavoriteTask;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.praise.controller.AddPraiseTask;
import com.jh.news.praise.controller.GetWebviewContentTask;
import com.jh.news.praise.controller.IQueryCallback;
import com.jh.news.praise.controller.QueryPraiseTask;
import com.jh.news.praise.controller.RemovePraiseTask;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.AtlasContentDto;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.RecommendReadAdapter;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@SuppressWarnings("deprecation")
public class NewsContentActivity_to_My extends BaseActivity implements View.OnClickListener, ContentViewPagerAdapter.IShowContent {
    public static final int HTTP_RESULT_OK = 200;
    public static final int SLEEP_TIME = 500;
    public static final int SLEEP_TIME_SHORT = 50;
    /**
     * Result keys. showDeletedDialog puts STATE_DELETED with the value 1 into the result bundle
     * when a favourite article turns out to be deleted.
     */
    public static final String STATE_COLLECT = "collectState";
    public static final String STATE_DELETED = "deletedState";
    public static final String STATE_GOOD = "goodState";
    public static final String FROM_HOME_LIST = "from_home_list"; // 首页列表推过来过来
    public static final String FROM_HOME_HOT = "from_home_hot";  // 首页热点推过来过来
    /**
     * loadResultDeal looks for the deleted-article page only when fromWhere equals this value,
     * ignoring case, so other sources render that page like any other article.
     */
    public static final String FROM_FAV = "from_fav";
    public static final String MENU = "menu";
    /**
     * With this source, initData does not use the launcher's list. It builds a one-item list from
     * newsContentObj's id through getNewsById.
     */
    public static final String FROM_NOTE = "fromNote";
    public static final String FROM_NEWSWRITER = "from_newswriter";
    public static final String NEWS = "news";
    private static final int FROMCONTENT = 2;//从内容页进入评论页的标示

    private LinearLayout sendcommentView;
    private Button backButton;
    private TextView commentLocation;
    // 字体大小修改
    private PopupWindow popSetting;
    // 赞按钮
    private ImageButton goodBtn;
    // 收藏按钮
    private ImageButton saveBtn;
    // 分享按钮
    private ImageButton shareButton;
    private Button sizeBigButton;
    private Button sizeNormalButton;
    private Button sizeSmallButton;
    // 显示文章标题
    private TextView titleView, commentCount, commentName, commentTime, commentContent, news_comment_tv_location;
    protected ProgressDialog shareDialog;
    private Context mContext;
    private EditText menuComment;
    private LinearLayout news_comment_ll;
    private ImageButton menuSetting;
    private String content = "";
    private Document doc = null;
    private boolean voiceEnable = false;
    private boolean deviceVoiceEnable = true;
    /**
     * Gate for favourite add and remove. onClick sets it to false before starting a favourite
     * task, and every favourite callback flips it back. While a task runs, further taps only
     * change the button's selected look and start no task.
     */
    private boolean isClick = true;
    int downY = 0;
    int downX = 0;
    private ShareView shareView;
    private ImageView commentPhoto;
    private String shareImageUrl;
    protected String shareUrl;
    private String shareMessage;
    private View layoutSetting;
    private ChildViewPager newsContentViewPager;
    /**
     * Shared by every instance. Launchers replace it or refill it before starting the activity.
     * The pager, comment code and click handlers all index into it with page positions, so its
     * order has to match the adapter's pages.
     */
    private static List<ReturnNewsDTO> sourceNewsList;
    private static String columnName;
    private ContentViewPagerAdapter viewpagerAdapter;
    private ViewpagerListener viewpagerListener;
    /**
     * Page position of the article being read, -1 until a launcher sets it. Callbacks compare
     * their own position against it to drop results for pages that are no longer on screen.
     */
    private static int currentIndex = -1;
    /**
     * Article of the current page. The favourite, praise, share and deleted-article handling act
     * on this object, not on the item of the page that produced a callback.
     */
    public static ReturnNewsDTO newsContentObj;
    public static String fromWhere;
    /**
     * Set to 1 when login returns result 2000 for request 1005, marking that a login started from
     * this screen completed.
     */
    public static int loginFromNewsContent = 0;
    private boolean commnetback;
    private SimpleDateFormat format;
    private Handler handler;
    private Animation loadAnimation;
    private String htmlContent;
    private String curAudioUrl;
    /**
     * Set to true by each launch and by each page selection. The next successful content load adds
     * one to newsContentObj's view count and clears it, so each visit counts once even though
     * neighbouring pages also load.
     */
    private static boolean isLoaded = false;
    // This reader's own list and source; a reader started from it sets the static ones anew.
    private List<ReturnNewsDTO> ownNewsList;
    private String ownFromWhere;
    private ProgressDialog progressDialog;
    private ProgressDialog loaddialog;


    private int taskNum;

    private ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Most recent praise query. initPraiseState cancels it before starting a new one, so swiping
     * quickly does not leave several queries feeding goodBtn.
     */
    private QueryPraiseTask queryTask;

    @SuppressWarnings("static-access")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_content);
        setMaxThread(3);
        mContext = this;
        // initTitle must run before initData, because initData writes titleView and may already
        // build the pager.
        initTitle();
        initData();
        // The handler is created after the pager is built. It is used only by showAdvertise, which
        // runs from a page's onPageFinished after the content task has delivered HTML.
        handler = new Handler();
    }

    private void initTitle() {
        titleView = (TextView) findViewById(R.id.activity_news_content_title);
        goodBtn = (ImageButton) findViewById(R.id.activity_news_content_good);
        saveBtn = (ImageButton) findViewById(R.id.activity_news_content_save);
        backButton = (Button) findViewById(R.id.activity_news_content_return);

        backButton.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // Formats comment times to minute precision for the comment preview in initCommentData and
        // initCommentDataElse.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // One loading animation instance is shared: initWebview starts it on the loading image of
        // every page it sets up.
        loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
    }

    /**
     * Chooses one of three start paths: a FROM_NOTE launch fetches a single article by id; any
     * other launch with an article builds the pager over the shared list; a launch with no article
     * ends the screen at once with RESULT_OK.
     */
    private void initData() {
        if (fromWhere != null && fromWhere.equals(FROM_NOTE)) {//从中继站跳转过来
            if (newsContentObj != null) {
                getNewsById(newsContentObj.getNewsId());
            }
        } else {//从index页入口进来
            if (newsContentObj != null) {
                if (!TextUtils.isEmpty(columnName)) {
                    titleView.setText(columnName);
                }
                initViewPagerAdapter();
            } else {
                setResult(Activity.RESULT_OK);
                cancelWindows();
            }
        }
    }

    /**
     * @param newId
     * @Description 从中继站跳转到内容页
     */
    private void getNewsById(String newId) {
        // Builds a stub article carrying only the id, plus the column name as paper name when
        // there is one. The adapter then loads the full content for it like any other page.
        ReturnNewsDTO retuenNews = new ReturnNewsDTO();
        retuenNews.setNewsId(newId);
        if (columnName != null) {
            titleView.setText(columnName);
            retuenNews.setPaperName(columnName);
        }
        if (sourceNewsList != null) {
            // The shared list is cleared in place rather than replaced, so every holder of this
            // list object, including an earlier instance's ownNewsList, now sees just the stub.
            sourceNewsList.clear();
            sourceNewsList.add(retuenNews);
        } else {
            sourceNewsList = new ArrayList<>();
            sourceNewsList.add(retuenNews);
        }
        // With a one-item list the only valid page is 0, so the index is forced to it whatever an
        // earlier launch left behind.
        currentIndex = 0;
        initViewPagerAdapter();
    }

    /**
     * @Description 初始化viewpageradapter 显示新闻内容
     */
    private void initViewPagerAdapter() {
        // The adapter and the listener both receive the static list object, so later in-place
        // changes to sourceNewsList (removal in showDeletedDialog, refills in getIntent) show up
        // in this pager.
        viewpagerAdapter = new ContentViewPagerAdapter(NewsContentActivity_to_My.this, sourceNewsList);
        viewpagerAdapter.setShowContent(this);
        newsContentViewPager = (ChildViewPager) findViewById(R.id.newsContentViewPager);
        newsContentViewPager.setAdapter(viewpagerAdapter);
        viewpagerListener = new ViewpagerListener(this, sourceNewsList);
        newsContentViewPager.setOnPageChangeListener(viewpagerListener);
        // Remembers the list and source this pager shows, so onRestart can put them back into the
        // static fields after a reader started from a recommendation has replaced them.
        ownNewsList = sourceNewsList;
        ownFromWhere = fromWhere;
        // Runs after the listener is attached, so a jump to a non-zero position is reported to
        // ViewpagerListener.onPageSelected, which updates the static state for that page.
        newsContentViewPager.setCurrentItem(currentIndex);
    }


    /**
     * @Description 刷新收藏状态
     */
    private void refreshIntentCollectState(boolean add) {
        // Both branches act on newsContentObj, the current page's article. Adding reports to
        // addFavorResult and removing to removeFavorResult, and both of those reopen the isClick
        // gate.
        if (add) {
            excuteTask(new AddFavoriteTask(this, newsContentObj, addFavorResult));
        } else {
            excuteTask(new RemoveFavoriteTask(newsContentObj, removeFavorResult));
        }

    }

    /**
     * When the popup exists, it is shown at the bottom with the bar's height as the y offset, so
     * it sits just above the comment bar. If it has not been created yet, this call only creates
     * it, and the next tap shows it.
     */
    public void showFontSetting() {
        if (popSetting != null) {
            int locationX = 0;
            int locationY = sendcommentView.getHeight();
            popSetting.showAtLocation(layoutSetting, Gravity.BOTTOM, locationX, locationY);
            popSetting.showAsDropDown(layoutSetting);
        } else {
            initFontSetting();
        }
    }

    /**
     * Creates the font popup once. Later calls do nothing because popSetting is then non-null, so
     * the highlight set here reflects the stored level only at creation; the changeTo methods keep
     * it current afterwards.
     */
    private void initFontSetting() {
        if (popSetting == null) {
            LayoutInflater factory = LayoutInflater.from(this);
            layoutSetting = factory.inflate(R.layout.activity_news_content_menu_setting, null);
            sizeBigButton = (Button) layoutSetting.findViewById(R.id.activity_news_content_menu_setting_size_big);
            sizeNormalButton = (Button) layoutSetting.findViewById(R.id.activity_news_content_menu_setting_size_normal);
            sizeSmallButton = (Button) layoutSetting.findViewById(R.id.activity_news_content_menu_setting_size_small);
            // Stored levels are 1 small, 2 normal and 3 large. Any other value, for example before
            // the user has chosen one, leaves all three buttons on their layout defaults.
            if (UserSettingHelper.getFont(this) == 2) {
                sizeBigButton.setBackgroundResource(R.drawable.text_default);
                sizeNormalButton.setBackgroundResource(R.drawable.text_click);
                sizeSmallButton.setBackgroundResource(R.drawable.text_default);
                sizeBigButton.setTextColor(getResources().getColor(R.color.black));
                sizeNormalButton.setTextColor(getResources().getColor(R.color.white));
                sizeSmallButton.setTextColor(getResources().getColor(R.color.black));
            } else if (UserSettingHelper.getFont(this) == 3) {// 大字体
                sizeBigButton.setBackgroundResource(R.drawable.text_click);
                sizeNormalButton.setBackgroundResource(R.drawable.text_default);
                sizeSmallButton.setBackgroundResource(R.drawable.text_default);
                sizeNormalButton.setTextColor(getResources().getColor(R.color.black));
                sizeBigButton.setTextColor(getResources().getColor(R.color.white));
                sizeSmallButton.setTextColor(getResources().getColor(R.color.black));
            } else if (UserSettingHelper.getFont(this) == 1) {// 小字体
                sizeBigButton.setBackgroundResource(R.drawable.text_default);
                sizeNormalButton.setBackgroundResource(R.drawable.text_default);
                sizeSmallButton.setBackgroundResource(R.drawable.text_click);
                sizeBigButton.setTextColor(getResources().getColor(R.color.black));
                sizeSmallButton.setTextColor(getResources().getColor(R.color.white));
                sizeNormalButton.setTextColor(getResources().getColor(R.color.black));
            }
            // Full width and as tall as its content, so the three size buttons span the bottom of
            // the screen.
            popSetting = new PopupWindow(layoutSetting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so the back and menu keys still reach the activity; onBackPressed and
            // dispatchKeyEvent then dismiss the popup themselves.
            popSetting.setFocusable(false);
            sizeBigButton.setOnClickListener(this);
            sizeNormalButton.setOnClickListener(this);
            sizeSmallButton.setOnClickListener(this);
        }
    }

    /**
     * Stores level 3, moves the highlight to the big button and white-on-highlight text to it,
     * then resizes the text of the current page.
     */
    private void changeToBig(Button big, Button normal, Button samll) {
        UserSettingHelper.setFont(this, 3);
        big.setBackgroundResource(R.drawable.text_click);
        normal.setBackgroundResource(R.drawable.text_default);
        samll.setBackgroundResource(R.drawable.text_default);
        normal.setTextColor(getResources().getColor(R.color.black));
        big.setTextColor(getResources().getColor(R.color.white));
        samll.setTextColor(getResources().getColor(R.color.black));
        // Only the current page's WebView is resized here. Other pages get the stored level when
        // initWebview sets them up.
        setWebViewTextSize();
    }

    private void changeToNormal(Button big, Button normal, Button samll) {
        UserSettingHelper.setFont(this, 2);
        big.setBackgroundResource(R.drawable.text_default);
        normal.setBackgroundResource(R.drawable.text_click);
        samll.setBackgroundResource(R.drawable.text_default);
        big.setTextColor(getResources().getColor(R.color.black));
        normal.setTextColor(getResources().getColor(R.color.white));
        samll.setTextColor(getResources().getColor(R.color.black));
        setWebViewTextSize();
    }

    private void changeToSmall(Button big, Button normal, Button samll) {
        UserSettingHelper.setFont(this, 1);
        big.setBackgroundResource(R.drawable.text_default);
        normal.setBackgroundResource(R.drawable.text_default);
        samll.setBackgroundResource(R.drawable.text_click);
        big.setTextColor(getResources().getColor(R.color.black));
        samll.setTextColor(getResources().getColor(R.color.white));
        normal.setTextColor(getResources().getColor(R.color.black));
        setWebViewTextSize();
    }


    /**
     * Handles three returns: from login, a posted comment from the comment page, and an unsent
     * draft from the comment page. Other request and result pairs are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login finished: the flag is set, and favourite and praise state for the current page are
        // queried again now that a user is signed in.
        if (requestCode == 1005 && resultCode == 2000) {
            loginFromNewsContent = 1;
            initState(currentIndex);
        } else if (requestCode == FROMCONTENT && resultCode == 100) {
            //这段代码修改自己的评论列表
            try {
                // Result 100 carries the comment just posted. It becomes the first entry of the
                // current article's comment list and the preview shows it. Any failure here, such
                // as a null intent, is only logged.
                ReturnCommentDTO cdto = (ReturnCommentDTO) data.getSerializableExtra("currentReturnCommentDTO");
                if (cdto != null)
                    initCurrentReturnCommentData(currentIndex, cdto);
                sendcommentView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == FROMCONTENT && resultCode == 200) {
            //从评论页返回，带回没发出的评论
            commnetback = true;
            // Result 200 returns an unsent draft. It is put back into the input with smileys
            // replaced, an empty draft clears the input, and the bar is shown again.
            String draft = data.getStringExtra("commentContent");
            if (menuComment != null) {
                if (!TextUtils.isEmpty(draft)) {
                    menuComment.setText(SmileyParser.getInstance().replace(draft));
                } else {
                    menuComment.setText("");
                }
                sendcommentView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 初始化收藏和赞的选中状态
     *
     * @param position 当前页的位置
     */

    private void initState(int position) {
        // The favourite and praise queries need the current index to be inside the list. The
        // collect query below runs for logged-in users even when this check fails.
        if (sourceNewsList != null && sourceNewsList.size() > currentIndex) {

            //===============================收藏
            initFavState();

            //===============================赞

            initPraiseState(position);

        }
        //======================收藏
        if (ILoginService.getIntance().isUserLogin()) {
            // Asks the server whether the current article is in the user's collection. Both
            // answers set saveBtn, so a logged-out user's button keeps whatever state it had.
            excuteTask(new GetCollectTask(this, newsContentObj, new IAddResult() {
                @Override
                public void success(Object obj) {
                    // The answer changes the button only if the user is still on the page it was
                    // asked for; a swipe in between drops it.
                    if (NewsContentActivity_to_My.currentIndex == position) {
                        saveBtn.setSelected(true);
                    }
                }

                @Override
                public void fail(Object obj) {
                    if (NewsContentActivity_to_My.currentIndex == position) {
                        NewsContentActivity_to_My.this.saveBtn.setSelected(false);
                    }
                }
            }));
        }

    }

    /**
     * 初始化赞的状态
     */
    private void initPraiseState(int position) {
        // The query is built for newsContentObj's id. The page position goes into goodBtn's tag,
        // which onClick reads to pick the article to praise or unpraise.
        if (queryTask != null)
            queryTask.cancelTask();
        queryTask = new QueryPraiseTask(currentIndex,
                queryResult, newsContentObj.getNewsId());
        excuteTask(queryTask);
        // goodBtn is shared by all pages, so this tag is overwritten each time a current page is
        // set up.
        goodBtn.setTag(position);
        goodBtn.setOnClickListener(this);
    }

    /**
     * 初始化收藏的状态
     */
    private void initFavState() {
        // Only a success changes the button, to selected. A failure leaves the state that
        // GetCollectTask or an earlier page set.
        excuteTask(new InitFavoriteTask(this, newsContentObj, new IAddResult() {
            @Override
            public void success(Object object) {
                NewsContentActivity_to_My.this.saveBtn.setSelected(true);
            }

            @Override
            public void fail(Object object) {
            }
        }));
    }


    /**
     * Closes the share progress dialog once the share data is ready. For an http image URL, both
     * the image download flag and the short-URL flag must be 1; otherwise only the short-URL flag
     * counts.
     */
    public void dissmissShareDialog(ProgressDialog shareDialog) {
        if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")) {
            // Example: the image download finishes first and sets loadImgStatus to 1 while
            // loadShortUrlStatus is still 0, so nothing happens. Then queryNewsRunnable sets the
            // short-URL flag to 1 and calls back in; the dialog closes and both flags return to 0.
            // The flags are reset only when a showing dialog is dismissed.
            if (loadImgStatus == 1 && loadShortUrlStatus == 1) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    loadImgStatus = 0;
                    loadShortUrlStatus = 0;
                }
            }
        } else {
            if (loadShortUrlStatus == 1) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    loadImgStatus = 0;
                    loadShortUrlStatus = 0;
                }
            }
        }

    }

    /**
     * @Description: 初始化底部菜单：评论、分享、字体设置
     */
    public void initMenu() {
        // Called from showNewsContent for every page set up, so these listeners are bound again
        // each time. initFontSetting does nothing after the first call.
        sendcommentView = (LinearLayout) findViewById(R.id.sendcommentView);
        sendcommentView.setVisibility(View.VISIBLE);
        menuComment = (EditText) findViewById(R.id.activity_news_content_menu_comment);
        shareButton = (ImageButton) findViewById(R.id.activity_news_content_menu_publish);
        menuSetting = (ImageButton) findViewById(R.id.activity_news_content_menu_setting);
        menuComment.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        // The bar stays non-clickable until loadResultDeal has put real content into a page.
        sendcommentView.setClickable(false);

        //创建字体管理pop窗体
        initFontSetting();
    }

    /**
     * 显示底部导航
     */
    private void showMenu() {

        // Brings back the comment bar and closes the share panel and the font popup, whichever are
        // open.
        if (null != sendcommentView) {
            sendcommentView.setVisibility(View.VISIBLE);
        }

        if (null != shareView && shareView.getVisibility() == View.VISIBLE) {
            hideShareLayout();
        }
        if (null != popSetting && popSetting.isShowing()) {
            popSetting.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: the font popup, then the share panel, and
        // only then leaves with RESULT_OK.
        if (popSetting != null && popSetting.isShowing()) {
            popSetting.dismiss();
            menuSetting.setSelected(false);
        } else if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            hideShareLayout();
        } else {
            // The result intent carries no extras. The caller only learns that the reader was left
            // by back.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            cancelWindows();
            super.onBackPressed();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_MENU:
                break;

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;

            default:
                break;
        }
        // Every key release is reported as handled. Back goes through onBackPressed.
        return true;
    }

    /**
     * Tells PublicApplication that this screen is going away before finishing it. Both the
     * no-article start and the back path end here.
     */
    public void cancelWindows() {
        ((PublicApplication) this.getApplication()).notifyActivityCancel();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the menu key and the volume keys are intercepted. The volume keys are neither
        // handled nor passed to super, and every other key goes through the normal dispatch.
        int keyCode = event.getKeyCode();
        boolean ishandle = false;
        switch (keyCode) {
            // 处理音量键
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            // 处理菜单键
            case KeyEvent.KEYCODE_MENU:
                // Only the key release acts, so one press toggles once. A hidden bar is shown; a
                // shown bar is hidden together with the font popup and the share panel.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (null != sendcommentView && !sendcommentView.isShown()) {
                        showMenu();
                    } else {
                        if (null != popSetting && popSetting.isShowing()) {
                            popSetting.dismiss();
                        }
                        if (null != shareView && shareView.getVisibility() == View.VISIBLE) {
                            hideShareLayout();
                        }
                        if (null != sendcommentView) {
                            sendcommentView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                // Returning super's answer keeps back and other keys flowing to onKeyUp and
                // onBackPressed.
                ishandle = super.dispatchKeyEvent(event);
                break;
        }

        return ishandle;
    }

    /**
     * @param object          启动activity对象（可为activity或是fragment);
     * @param list            传过来的新闻列表;
     * @param position        新闻在列表中的位置;
     * @param columnName      栏目名称，显示在标题中，可为Null;
     * @param fromWhere       启动新闻内容页的来源;
     * @param requestCode     startActivityForResult 状态码，为null时用startActivity;
     * @Description:实现启动新闻阅读器
     */
    public static void startNewsContentActivity(Object object, List<ReturnNewsDTO> list, int position, String columnName, String fromWhere, Integer requestCode) {
        // Makes the first successful content load after this launch count as a view.
        isLoaded = true;
        Intent it = new Intent();
        // Throws for a position outside the list, leaving every static field except isLoaded
        // unchanged.
        newsContentObj = list.get(position);
        currentIndex = position;
        // A new list each launch, so a reader still open keeps the list its pager shows.
        sourceNewsList = new ArrayList<ReturnNewsDTO>(list);
        NewsContentActivity_to_My.columnName = columnName;
        NewsContentActivity_to_My.fromWhere = fromWhere;
        // Any Context is treated as an Activity launcher. An object that is neither a Context nor
        // a BaseFragment starts nothing, although the static fields are already set.
        if (object instanceof Context) {

            it.setClass((Activity) object, NewsContentActivity_to_My.class);
            if (requestCode == null) {
                ((Activity) object).startActivity(it);
            } else
                ((Activity) object).startActivityForResult(it, requestCode );

        } else if (object instanceof BaseFragment) {

            it.setClass(((BaseFragment) object).getActivity(), NewsContentActivity_to_My.class);
            if (requestCode == null)
                ((BaseFragment) object).startActivity(it);
            else
                ((BaseFragment) object).startActivityForResult(it, requestCode );
        }

    }


    @Override
    protected void onRestart() {
        // Closes the font popup before the screen comes back, so it does not reappear over a page
        // that may have changed.
        if (popSetting.isShowing())
            popSetting.dismiss();
        // Back from a reader it started (a recommended article), this reader's list, page and
        // source become the static state again.
        if (ownNewsList != null) {
            sourceNewsList = ownNewsList;
            // The page is read from the pager rather than from the static index, because the
            // nested reader overwrote currentIndex with its own position.
            currentIndex = newsContentViewPager.getCurrentItem();
            newsContentObj = sourceNewsList.get(currentIndex);
            fromWhere = ownFromWhere;
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // popSetting is null until a page has been set up through initMenu, so the dismiss can
        // throw; the catch only logs that.
        try {
            popSetting.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * @Description: 显示或是隐藏 分享布局
     */
    private void showShareLayout() {
        // The panel is looked up and configured on every share tap. Tapping share while it is open
        // hides it without animation, because the else branch only sets it to GONE.
        shareView = (ShareView) findViewById(R.id.news_content_share);
        shareView.setGridView(3, 10);
        shareView.setCancleButton(new ShareView.cancleButton() {
            @Override
            public void click() {
                hideShareLayout();
            }
        });
        // Opening the panel hides the comment bar and the font popup first, so only one bottom
        // layer is visible. The panel then slides up from its own height to its place.
        if (shareView.getVisibility() == View.INVISIBLE || shareView.getVisibility() == View.GONE) {
            if (sendcommentView.isShown()) {
                sendcommentView.setVisibility(View.GONE);
            }
            if (null != popSetting && popSetting.isShowing()) {
                popSetting.dismiss();
            }
            shareView.setVisibility(View.VISIBLE);
            // The panel is already VISIBLE here, so the animation starts with the panel drawn at
            // its height's offset below its final spot.
            TranslateAnimation move = new TranslateAnimation(0, 0, shareView.getHeight(), 0);
            move.setDuration(500);
            shareView.startAnimation(move);
        } else {
            shareView.setVisibility(View.GONE);
        }
    }

    /**
     * @Description: 隐藏分享布局
     */
    private void hideShareLayout() {
        // Does nothing unless the panel is visible, so callers may call it without checking.
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
            TranslateAnimation move = new TranslateAnimation(0, 0, 0, shareView.getHeight());
            move.setDuration(500);
            shareView.startAnimation(move);
            // The panel is set to GONE before showMenu runs, so showMenu's own check for a visible
            // share panel does not call back in here.
            showMenu();
        }
    }

    /**
     * View ids double as tag keys. Each page view caches its child views under their own ids, and
     * the WebView itself stores its position under webviewTag, a success flag under
     * webviewLoadFailTag, its pending content task under advertismentTag and its raw HTML as its
     * plain tag.
     */
    private int webviewTag = R.id.activity_news_content_webview;
    private int webviewLoadTag = R.id.news_content_loading;
    private int newsContent_contentTag = R.id.news_content_content;
    private int webviewLoadFailTag = R.id.news_content_loading_faild;
    private int refreshCommentTag = R.id.refreshallcomment_ll;
    private int toAllCommentTag = R.id.next_to_comment;
    /**
     * On a page view this key holds the advert view; on that page's WebView it holds the pending
     * GetWebviewContentTask.
     */
    private int advertismentTag = R.id.adsview;

    /**
     * 显示新闻内容页
     *
     * @param isFromNet 是否显示加载中视图
     */

    private void showNewsContent(View currentPageView, ReturnNewsDTO newsItem, int pos, boolean isFromNet) {
        if (currentPageView != null) {
            // Each child view is looked up once per page view and then cached as a tag, so pages
            // that the adapter keeps skip findViewById on later calls.
            WebView mWebView = (WebView) currentPageView.getTag(webviewTag);
            if (mWebView == null) {
                mWebView = (WebView) currentPageView.findViewById(webviewTag);
                currentPageView.setTag(webviewTag, mWebView);
            }
            RelativeLayout news_content_content = (RelativeLayout) currentPageView.getTag(newsContent_contentTag);
            if (news_content_content == null) {
                news_content_content = (RelativeLayout) currentPageView.findViewById(newsContent_contentTag);
                currentPageView.setTag(newsContent_contentTag, news_content_content);
            }
            LinearLayout loadingLyaout = (LinearLayout) currentPageView.getTag(webviewLoadTag);
            if (loadingLyaout == null) {
                loadingLyaout = (LinearLayout) currentPageView.findViewById(webviewLoadTag);
                currentPageView.setTag(webviewLoadTag, loadingLyaout);
            }
            LinearLayout loadFaildLayout = (LinearLayout) currentPageView.getTag(webviewLoadFailTag);
            if (loadFaildLayout == null) {
                loadFaildLayout = (LinearLayout) currentPageView.findViewById(webviewLoadFailTag);
                currentPageView.setTag(webviewLoadFailTag, loadFaildLayout);
            }
            View allCommentLayout = (View) currentPageView.getTag(toAllCommentTag);
            if (allCommentLayout == null) {
                allCommentLayout = currentPageView.findViewById(toAllCommentTag);
                currentPageView.setTag(toAllCommentTag, allCommentLayout);
            }
            LinearLayout refreshcommentll = (LinearLayout) currentPageView.getTag(refreshCommentTag);
            if (refreshcommentll == null) {
                refreshcommentll = (LinearLayout) currentPageView.findViewById(refreshCommentTag);
                currentPageView.setTag(refreshCommentTag, refreshcommentll);
            }

            AdsViewForIndieApp advertiseView = (AdsViewForIndieApp) currentPageView.getTag(advertismentTag);
            if (advertiseView == null) {
                advertiseView = (AdsViewForIndieApp) currentPageView.findViewById(advertismentTag);
                currentPageView.setTag(advertismentTag, advertiseView);
            }

            // Before a new load, the failure layout, the comment preview and the comment refresh
            // row are hidden; the load results show whichever of them applies.
            loadFaildLayout.setVisibility(View.GONE);
            allCommentLayout.setVisibility(View.GONE);
            refreshcommentll.setVisibility(View.GONE);

            TextView read_original_paper = (TextView) currentPageView.findViewById(R.id.read_original_paper);
            read_original_paper.setVisibility(View.GONE);

            TextView report = (TextView) currentPageView.findViewById(R.id.report);
            report.setOnClickListener(this);

            Button lookAllBtn = (Button) currentPageView.findViewById(R.id.lookallcomment);
            // The button stores itself under its own id and the article as its plain tag. onClick
            // identifies it by the first and opens the comment list with the second; report and
            // read_original_paper follow the same pattern.
            lookAllBtn.setTag(R.id.lookallcomment, lookAllBtn);
            lookAllBtn.setTag(newsItem);
            lookAllBtn.setOnClickListener(this);


            String orignalUrl = newsItem.getNewsUrlNew();
            // report's plain tag is the page position. onClick uses it to find the article in
            // sourceNewsList when the report link is tapped.
            report.setTag( pos );
            report.setTag( R.id.report, report  );
            // The link to the original article is shown only for a non-empty URL that is not the
            // literal text "null" in any case.
            if (!TextUtils.isEmpty(orignalUrl) && !orignalUrl.toLowerCase().equals("null") && read_original_paper != null) {
                read_original_paper.setVisibility(View.VISIBLE);
            } else {
                read_original_paper.setVisibility(View.GONE);
            }
            read_original_paper.setOnClickListener(this);
            read_original_paper.setTag(R.id.read_original_paper, read_original_paper);
            read_original_paper.setTag(newsItem);
            // The WebView is set up and its content requested before the bottom menu is bound, so
            // the menu exists by the time loadResultDeal touches sendcommentView.
            initWebview(currentPageView, pos, newsItem, isFromNet);
            initMenu();
        }
    }

    /**
     * 初始化webview，显示新闻内容
     *
     * @param currentPageView
     * @param pos
     * @param newsDTO
     * @param isFromNet
     */
    private void initWebview(View currentPageView, int pos, ReturnNewsDTO newsDTO, boolean isFromNet) {

        ((View) currentPageView.getTag(webviewLoadFailTag)).setTag(pos);
        ((View) currentPageView.getTag(webviewLoadFailTag)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path: tapping the failure layout runs showNewsContent again for the same
                // article and page, with the loading view shown.
                int pos = (Integer) v.getTag();
                showNewsContent(currentPageView, newsDTO, pos, true);
            }
        });

        // Sets up one page's WebView and starts its content load. The failure layout gets a retry
        // listener, the loading animation runs, and the WebView gets settings, clients and the
        // image bridge.
        ImageView loadImage = (ImageView) currentPageView.findViewById(R.id.news_content_loading_image);
        loadImage.startAnimation(loadAnimation);
        // showContent always passes true, so every page set up through the adapter shows its
        // loading view until onPageFinished or a failure hides it.
        if (isFromNet) {
            View loadview = (View) currentPageView.getTag(webviewLoadTag);
            loadview.setVisibility(View.VISIBLE);
        }
        WebView mWebView = (WebView) currentPageView.getTag(webviewTag);
        //隐藏白条(水平滚动条)
        mWebView.setHorizontalScrollBarEnabled(false);
        // A transparent background lets the page's layout show through behind the article HTML.
        mWebView.setBackgroundColor(0);

        // The WebView's position tag is read back in onPageFinished to find which page finished,
        // since the same client code serves every page.
        mWebView.setTag(webviewTag, Integer.valueOf(pos));
        WebSettings webSettings = mWebView.getSettings();
        setWebViewTextSize();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // The article HTML cannot read local files through file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);

        // Status 1 loads with the default cache policy; status 4 and any other value use the cache
        // first and fall back to the network. Example: an article marked read (status 4) by
        // loadResultDeal or onPageSelected is served from cache when it is reopened.
        int status = newsDTO.getStatus();
        if (status == 4) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else if (status == 1) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // JavaScript is required for the image script injected in onPageFinished and for the
        // imagelistener bridge.
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page tries to open leaves the WebView and goes to an external
                // ACTION_VIEW handler, if one is installed. The article view itself never
                // navigates away.
                view.getSettings().setJavaScriptEnabled(true);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs when the WebView finishes rendering the HTML loaded by loadResultDeal. It
                // reads the page position from the WebView's tag to find the matching page.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                Integer position = (Integer) view.getTag(webviewTag);
                // The page's collected image list is cleared before the script below fills it
                // again through collImageSrc, so reloading a page does not duplicate its images.
                viewpagerAdapter.clearList(position);
                // The injected script reports each image's src and alt with the page position and
                // makes each image open the gallery when tapped. Example: on page 2 with three
                // images, collImageSrc(2, src, alt) runs three times, and tapping the second calls
                // openImage(2, its src, its alt).
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " + "{" +
                        "    window.imagelistener.collImageSrc(" + position + ",objs[i].src,objs[i].alt);" +
                        "    objs[i].onclick=function()    " + "  {        " +
                        "  window.imagelistener.openImage(" + position + ",this.src,this.alt);  " +
                        "    }  " +
                        "}" +
                        "})()");

                // The loading view of the page that finished is hidden if the adapter still holds
                // that page.
                View currentview = viewpagerAdapter.getView(position);
                if (currentview != null) {
                    View loadview = (View) currentview.getTag(webviewLoadTag);
                    loadview.setVisibility(View.GONE);
                    WebView wv = (WebView) currentview.getTag(webviewTag);
                    // This is the raw HTML loadResultDeal stored as the WebView's plain tag. An
                    // advert is set up only when it is non-empty and is not the deleted-article
                    // page.
                    String content = (String) wv.getTag();
                    // 文章未被删除时才显示广告
                    if (content != null && !content.equals("") && !content.equalsIgnoreCase("<html>\n <head></head>\n <body>\n  文章已删除 \n </body>\n</html>")) {
                        showAdvertise(currentview, position);
                    }
                }
                // Long presses are consumed, so the article text shows no selection or context
                // menu.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }

            // A load error hides the loading view and shows the failure layout, whose listener
            // retries through showNewsContent.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ((View) currentPageView.getTag(webviewLoadTag)).setVisibility(View.GONE);
                ((View) currentPageView.getTag(webviewLoadFailTag)).setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        //设置为自己js桥接
        mWebView.addJavascriptInterface(new JavascriptInterface(mContext), "imagelistener");
        // The bridge registered just above is named "imagelistener", which is the
        // window.imagelistener object the injected script calls.
        mWebView.setWebViewClient(webViewClient);
        // The WebView gets no URL of its own. Its content arrives only through this task and
        // loadResultDeal.
        getWebviewContent(pos, newsDTO, mWebView);

    }

    /**
     * 加载新闻的网页内容
     *
     * @param pos     页面位置
     * @param item    新闻
     * @param webView 显示内容的webview
     */

    private void getWebviewContent(final int pos, ReturnNewsDTO item, final WebView webView) {
        // Success counts a view if a launch or swipe asked for one, keeps the HTML, renders it,
        // and marks the WebView with flag 1, which onPageSelected uses to decide on a reload.
        // Failure renders the failure layout.
        GetWebviewContentTask webviewContentTask = new GetWebviewContentTask(NewsContentActivity_to_My.this, item, fromWhere,
                new IAddResult() {
                    @Override
                    public void success(Object obj) {
                        // The view count is added to newsContentObj, the current page's article,
                        // even when the page that loaded is a neighbour.
                        if (isLoaded) {
                            newsContentObj.setViewCount(newsContentObj.getViewCount() + 1);
                            isLoaded = false;
                        }
                        htmlContent = (String) obj;
                        loadResultDeal(pos, item, htmlContent);
                        // The flag is set only after loadResultDeal has run, so a WebView with
                        // flag 1 has already been given its HTML tag.
                        webView.setTag(webviewLoadFailTag, 1);
                    }

                    @Override
                    public void fail(Object obj) {
                        loadResultDeal(pos, item, null);
                    }
                });
        // A WebView has at most one content task queued. The earlier one is removed from the
        // executor before the new one is stored and started.
        GetWebviewContentTask lastWebviewContentTask = (GetWebviewContentTask) webView.getTag(advertismentTag);
        if (lastWebviewContentTask != null) {
            excutor.removeTask(lastWebviewContentTask);
        }
        webView.setTag(advertismentTag, webviewContentTask);
        excutor.executeTaskIfNotExist(webviewContentTask);
    }

    /**
     * Renders a content result into the page at position. The adapter returns null for a page it
     * no longer holds, and then the result is dropped.
     */
    private void loadResultDeal(int position, ReturnNewsDTO mCurReturnNewsDTO, final String htmlContent) {
        View view = viewpagerAdapter.getView(position);
        if (view != null) {
            WebView mWebView = (WebView) view.getTag(webviewTag);
            View contentView = (View) view.getTag(newsContent_contentTag);
            View loadFaildView = (View) view.getTag(webviewLoadFailTag);
            View loadView = (View) view.getTag(webviewLoadTag);
            // A null or empty result is treated as a failed load and shows the failure layout.
            if (htmlContent != null && !"".equals(htmlContent)) {
                Document doc = Jsoup.parse(htmlContent);
                String allcontent = doc.toString();
                String url = mCurReturnNewsDTO.getNewsUrlWithAdd();
                // Jsoup's toString re-serialises the HTML, so the check compares against the exact
                // serialised form of the deleted-article page. The check applies only to readers
                // opened from favourites.
                if (fromWhere.equalsIgnoreCase(FROM_FAV) && allcontent != null && allcontent.equalsIgnoreCase("<html>\n <head></head>\n <body>\n  文章已删除 \n </body>\n</html>")) {
                    // On the current page the deleted notice ends the screen through
                    // showDeletedDialog. On a neighbour page it only shows the word for deleted
                    // and stays.
                    if (currentIndex == position) {
                        showDeletedDialog(mCurReturnNewsDTO, position);
                    } else {
                        try {
                            // The text is URL-encoded before loadData, which decodes percent
                            // escapes in its data.
                            mWebView.loadData(URLEncoder.encode("文章已删除", "utf-8"), "text/html; charset=UTF-8", "utf-8");
                            contentView.setVisibility(View.VISIBLE);
                            loadView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    // URL_BASE is the base for relative links in the HTML, and the article's own
                    // URL becomes the history URL.
                    mWebView.loadDataWithBaseURL(HttpUtil.URL_BASE, htmlContent, "text/html", "utf-8", url);
                    getComments(mCurReturnNewsDTO, position);
                    sendcommentView.setVisibility(View.VISIBLE);
                    sendcommentView.setClickable(true);
                    showRecommendRead(mCurReturnNewsDTO, view);
                    // Only the current page is marked read, both in memory (status 4) and in the
                    // local list database.
                    if (position == currentIndex) {
                        mCurReturnNewsDTO.setStatus(4);
                        PartListDBHelper.getInstance().updateNewsStatusType(mCurReturnNewsDTO.getNewsId());

                    }
                }
            } else { // 加载失败显示失败页面
                // The failure view replaces the content, and the comment bar is hidden because
                // there is nothing to comment on.
                contentView.setVisibility(View.GONE);
                loadFaildView.setVisibility(View.VISIBLE);
                sendcommentView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
            }
            // The raw HTML, or null on failure, is kept as the WebView's plain tag.
            // onPageFinished, the share button and onPageSelected read it from there.
            mWebView.setTag(htmlContent);
        }
    }

    public void reportNews(ReturnNewsDTO item) {
        // Reporting needs a network check to pass and a signed-in user. Without a user, the login
        // screen opens and the report screen is not reopened afterwards.
        if (checkNewWork(true)) {
            if (ILoginService.getIntance().isUserLogin()) {
                Intent it = new Intent(this, NewsReportActivity.class);
                it.putExtra("NewsID", item.getNewsId());
                it.putExtra("NewsTitle", item.getTitle());
                startActivity(it);
            } else {
                Intent it = new Intent();
                it.setClass(this, LoginActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * 查询赞状态回调
     */
    private IQueryCallback queryResult = new IQueryCallback() {
        @Override
        public void success(int position, boolean hasPraise) {
            // The position argument is ignored; every answer sets goodBtn, which initPraiseState
            // bound to the current page.
            if (hasPraise) {
                goodBtn.setSelected(true);
            } else {
                goodBtn.setSelected(false);
            }
        }
    };

    /**
     * Both answers set saveBtn from the returned article's isResult and reopen the isClick gate,
     * so the button shows the server's answer after an add either way.
     */
    private IAddResult addFavorResult = new IAddResult() {
        @Override
        public void success(Object obj) {
            NewsContentActivity_to_My.this.saveBtn.setSelected(((ReturnNewsDTO) obj).isResult());
            isClick = !isClick;
        }

        @Override
        public void fail(Object obj) {
            isClick = !isClick;
            NewsContentActivity_to_My.this.saveBtn.setSelected(((ReturnNewsDTO) obj).isResult());
        }
    };
    /**
     * onClick already cleared the button before starting removal, so a success leaves it cleared
     * and only reopens the gate.
     */
    private IAddResult removeFavorResult = new IAddResult() {
        @Override
        public void success(Object obj) {
            isClick = !isClick;
        }

        @Override
        public void fail(Object obj) {
            // A failed removal puts the button back to selected, undoing the change onClick made
            // before the task ran.
            NewsContentActivity_to_My.this.saveBtn.setSelected(true);
            isClick = !isClick;
        }
    };

    /**
     * Praise results close the "操作中" dialog opened in onClick. A successful add selects goodBtn
     * and a failed add clears it.
     */
    private IAddResult addResult = new IAddResult() {
        @Override
        public void success(Object obj) {
            if (loaddialog != null)
                loaddialog.dismiss();
            NewsContentActivity_to_My.this.goodBtn.setSelected(true);
        }

        @Override
        public void fail(Object obj) {
            if (loaddialog != null)
                loaddialog.dismiss();
            NewsContentActivity_to_My.this.goodBtn.setSelected(false);
        }
    };

    /**
     * A successful removal clears goodBtn; a failed removal keeps it selected.
     */
    private IAddResult removeResult = new IAddResult() {
        @Override
        public void success(Object obj) {
            if (loaddialog != null)
                loaddialog.dismiss();
            NewsContentActivity_to_My.this.goodBtn.setSelected(false);
        }

        @Override
        public void fail(Object obj) {
            if (loaddialog != null)
                loaddialog.dismiss();
            NewsContentActivity_to_My.this.goodBtn.setSelected(true);
        }
    };

    /**
     * Applies the stored font level to the current page's WebView, found through findViewById
     * rather than the cached tag.
     */
    private void setWebViewTextSize() {
        View view = viewpagerAdapter.getView(currentIndex);
        WebView mWebView = (WebView) view.findViewById(R.id.activity_news_content_webview);
        // Level 2 maps to NORMAL and 1 to SMALLER. Level 3 and any unset or unknown value map to
        // LARGER.
        if (UserSettingHelper.getFont(mContext) == 2) {
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        } else if (UserSettingHelper.getFont(mContext) == 1) {
            mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        } else {
            mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        }
    }


    private void getComments(final ReturnNewsDTO returnNewsDTO, int pos) {
        // Queries the first page of comments for the article. The callback finds the page view by
        // pos again, because the view may have been dropped by the time the answer arrives.
        returnNewsDTO.queryRefreshNewsCommentList(this, 1, new Runnable() {
            @Override
            public void run() {
                if (viewpagerAdapter != null && sourceNewsList != null) {
                    final View view = viewpagerAdapter.getView(pos);
                    if (view != null) {
                        LinearLayout refreshcommentll = (LinearLayout) view.findViewById(R.id.refreshallcomment_ll);
                        refreshcommentll.setVisibility(View.GONE);
                        // The comment list fills the layout of the page it was queried for. When the
                        // query failed, a refresh button is offered that repeats the query once the
                        // network is up.
                        if (sourceNewsList != null && (returnNewsDTO.getReturnCommentsDTO().isResult())) {
                            refreshcommentll.setVisibility(View.GONE);
                            // initCommentData fills the page at pos, which may be a neighbour
                            // preloaded by the pager.
                            if (newsContentViewPager != null && (viewpagerAdapter != null) && (currentIndex < viewpagerAdapter.getCount()))
                                initCommentData(pos);
                        } else {
                            refreshcommentll.setVisibility(View.VISIBLE);
                            Button refresh_current_comment_btn = (Button) view.findViewById(R.id.refreshallcomment);
                            refresh_current_comment_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry runs only when the network is up; otherwise a
                                    // toast asks the user to check the connection.
                                    if (!NetworkUtils.isNetworkAvailable(NewsContentActivity_to_My.this)) {
                                        showToastShort("网络连接失败，请检查网络");
                                    } else {
                                        getComments(returnNewsDTO, pos);
                                    }
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    /**
     * Puts a comment the user just posted at the top of the article's list, so the preview shows
     * it.
     */
    public void initCurrentReturnCommentData(int position, ReturnCommentDTO cdto) {
        ReturnNewsDTO rdto = sourceNewsList.get(position);
        rdto.getReturnCommentsDTO().getNewsInfoDTOs().add(0, cdto);
        // The count is taken from the returned comment object rather than incremented locally.
        rdto.getReturnCommentsDTO().setCommentCount(cdto.getCommentCount());
        // initCommentDataElse fills the name and photo from the signed-in user, since the first
        // entry is now the user's own comment.
        initCommentDataElse(position);
    }

    public void initCommentData(final int pos) {
        // Fills the comment preview of page pos from the first comment in that article's list.
        final View view = viewpagerAdapter.getView(pos);
        if (view != null) {
            final View commentLayout = view.findViewById(R.id.next_to_comment);
            // This reads the item of the page at pos, not the current page's newsContentObj.
            final ReturnNewsDTO rdto = sourceNewsList.get(pos);
            // An empty comment list hides the preview instead of showing empty fields.
            if (rdto.getReturnCommentsDTO().getNewsInfoDTOs().size() != 0) {
                commentLayout.setVisibility(View.VISIBLE);
                // runOnUiThread keeps the view updates on the main thread whichever thread calls
                // this method.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SystemClock.sleep(SLEEP_TIME_SHORT);
                        commentCount = (TextView) view.findViewById(R.id.activity_news_content_item_number);
                        commentName = (TextView) view.findViewById(R.id.activity_news_content_comment_name);
                        commentTime = (TextView) view.findViewById(R.id.activity_news_content_comment_time);
                        commentContent = (TextView) view.findViewById(R.id.activity_news_content_comment_content);
                        commentPhoto = (ImageView) view.findViewById(R.id.activity_news_content_comment_photo_image);
                        news_comment_ll = (LinearLayout) commentLayout.findViewById(R.id.news_comment_ll);
                        news_comment_tv_location = (TextView) commentLayout.findViewById(R.id.news_comment_tv_location);
                        String userName = rdto.getReturnCommentsDTO()
                                .getNewsInfoDTOs().get(0).getUserName();
                        // An author with no name is shown as their location plus the anonymous
                        // label, through setCommentName.
                        if (TextUtils.isEmpty(userName)) {
                            setCommentName(pos);
                        } else {
                            commentName.setText(userName);
                        }

                        commentTime.setText(format.format(rdto
                                .getReturnCommentsDTO().getNewsInfoDTOs().get(0).getCommentTime()));
                        String newsLocationInfo = rdto.getReturnCommentsDTO()
                                .getNewsInfoDTOs().get(0).getGeographicInformation();
                        if (newsLocationInfo == null || "".equals(newsLocationInfo)) {
                            news_comment_ll.setVisibility(View.GONE);
                        } else {
                            news_comment_ll.setVisibility(View.VISIBLE);
                            news_comment_tv_location.setText(newsLocationInfo);
                        }
                        commentContent.setText(SmileyParser.getInstance().replace(
                                rdto.getReturnCommentsDTO().getNewsInfoDTOs()
                                        .get(0).getContent()));
                        // Example: with a count of 12, the text is the comment_total string, then
                        // 12, then the comment_amount string.
                        commentCount.setText(mContext.getString(R.string.comment_total)
                                + rdto.getReturnCommentsDTO().getCommentCount() + mContext.getString(R.string.comment_amount));
                        String photoimageurl = rdto.getReturnCommentsDTO()
                                .getNewsInfoDTOs().get(0).getUserPhoto();
                        // A null photo URL shows the default avatar directly. Any other value,
                        // even an empty one, goes to ImageLoader with the default as placeholder.
                        if (photoimageurl == null) {
                            commentPhoto.setImageResource(R.drawable.new_user_center);
                        } else {
                            ImageLoader.load(mContext, commentPhoto,
                                    rdto.getReturnCommentsDTO().getNewsInfoDTOs()
                                            .get(0).getUserPhoto(), R.drawable.new_user_center);
                        }
                    }
                });
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike initCommentData, this always shows the preview and expects at least one comment in
     * the list, the one just inserted.
     */
    public void initCommentDataElse(final int pos) {
        final View view = viewpagerAdapter.getView(pos);
        if (view != null) {
            final View commentLayout = view.findViewById(R.id.next_to_comment);
            commentLayout.setVisibility(View.VISIBLE);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SystemClock.sleep(SLEEP_TIME_SHORT);
                    commentCount = (TextView) view.findViewById(R.id.activity_news_content_item_number);
                    commentName = (TextView) view.findViewById(R.id.activity_news_content_comment_name);
                    commentTime = (TextView) view.findViewById(R.id.activity_news_content_comment_time);
                    commentContent = (TextView) view.findViewById(R.id.activity_news_content_comment_content);
                    commentPhoto = (ImageView) view.findViewById(R.id.activity_news_content_comment_photo_image);
                    news_comment_ll = (LinearLayout) commentLayout.findViewById(R.id.news_comment_ll);
                    news_comment_tv_location = (TextView) commentLayout.findViewById(R.id.news_comment_tv_location);

                    // A signed-in user with a non-empty name shows that name. Otherwise the first
                    // comment's location plus the anonymous label is used.
                    if (User.isLogined() && !TextUtils.isEmpty(NewsApplication.getUser_2().getReturnUserDTO().getUserName())) {
                        commentName.setText(NewsApplication.getUser_2().getReturnUserDTO().getUserName());
                    } else {
                        setCommentName(pos);
                    }

                    ReturnNewsDTO rdto = sourceNewsList.get(pos);
                    commentTime.setText(format.format(sourceNewsList
                            .get(pos).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getCommentTime()));
                    String geoInfo = rdto.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getGeographicInformation();
                    if (geoInfo != null && !"".equals(geoInfo)) {
                        news_comment_ll.setVisibility(View.VISIBLE);
                        news_comment_tv_location.setText(geoInfo);
                    } else {
                        news_comment_ll.setVisibility(View.GONE);
                    }
                    commentContent.setText(SmileyParser.getInstance().replace(rdto
                            .getReturnCommentsDTO().getNewsInfoDTOs().get(0).getContent()));
                    commentCount.setText(mContext.getString(R.string.comment_total) + rdto.getReturnCommentsDTO().getCommentCount()+ mContext.getString(R.string.comment_amount));
                    if (User.isLogined()) {
                        ImageLoader.load(mContext, commentPhoto, NewsApplication
                                .getUser_2().getReturnUserDTO().getPhoto(), R.drawable.new_user_center);
                    } else {
                        commentPhoto.setImageResource(R.drawable.new_user_center);
                    }
                }
            });
        }
    }

    /**
     * Example: a first comment with location "X" shows "X" followed by the none_name_person text.
     * A null location shows the label alone.
     */
    private void setCommentName(int pos) {
        String cityInfo = sourceNewsList.get(pos).getReturnCommentsDTO()
                .getNewsInfoDTOs().get(0).getLocation();
        if (cityInfo == null)
            cityInfo = "";
        commentName.setText(cityInfo + mContext.getString(R.string.none_name_person));
    }

    /**
     * @param shareStr 当前新闻的网页内容;
     * @Description: 从网页内容中取出分享信息和第一张图片地址;
     */
    protected void setShareContentImgUrl(String shareStr) {
        // A null input, as when the current page has not loaded yet, leaves the previous share
        // text and image unchanged.
        if (null != shareStr) {
            Document doc_html = Jsoup.parse(shareStr);
            // The share message becomes the text of all elements with class "content", and only
            // when that text is non-empty.
            String shareContent = doc_html.getElementsByClass("content").text();
            if (!TextUtils.isEmpty(shareContent)) {
                shareMessage = shareContent;
            }
            // Neither field is cleared first, so a page with no content text or no images keeps
            // the previous page's message or image.
            Elements imgs = doc_html.getElementsByTag("img");
            if (imgs == null || imgs.size() == 0)
                return;
            shareImageUrl = imgs.get(0).attr("src");
        }
    }

    /**
     * Created once per activity and registered with AdsContentPageCallBackManager. Loaded adverts
     * go to the advert view of the page whose index the manager reports.
     */
    private IAdsContentPageCallBack callBack = null;

    /**
     * Sets up the advert of one page five seconds after its content finished loading. The content
     * view is made visible first, then the show, click and load callbacks are attached, and then
     * the advert starts watching whether it is on screen.
     */
    private synchronized void showAdvertise(final View currentview, final int index) {
        if (currentview != null) {
            // The delay runs on the activity's handler, so the page may have been swiped away or
            // the activity finished by the time it fires.
            handler.postDelayed(new Runnable() {
                public void run() {
                    final AdsViewForIndieApp advertiseView = (AdsViewForIndieApp) currentview.getTag(advertismentTag);

                    final View contentView = (View) currentview.getTag(newsContent_contentTag);
                    contentView.setVisibility(View.VISIBLE);

                    advertiseView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {

                        @Override
                        public void advertiseShowing(AdvertisementView adview, int pose) {
                            try {
                                // Skips the layout change once the activity is finishing, since
                                // the pager views are going away.
                                if (!isFinishing()) {
                                    View currView = viewpagerAdapter.getView(pose);
                                    View contentView = (View) currView.getTag(newsContent_contentTag);
                                    contentView.setVisibility(View.VISIBLE);
                                    adview.setVisibility(View.VISIBLE);
                                    adview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    listenAdsInscreenForShowGold(adview, pose);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, index);

                    advertiseView.setAdvertiseClick(new AdvertisementView.AdvertiseClick() {
                        @Override
                        public void advertiseOnClick(AdvertiseResponseDTO data, int pos) {
                            // The author lookup uses newsContentObj, the current page's article,
                            // not the page that owns this advert.
                            getAuthorIdInfoToClick(newsContentObj.getNewsId(), advertiseView, data, pos);
                        }
                    });

                    // Only the first advert set up creates the callback; later pages reuse the
                    // same registered instance.
                    if (null == callBack) {
                        callBack = new IAdsContentPageCallBack() {

                            @Override
                            public void loadAdsSuccess(List<AdvertiseResponseDTO> results, int index) {
                                View currtview = viewpagerAdapter.getView(index);
                                if (currtview != null) {
                                    AdsViewForIndieApp advertiseView = (AdsViewForIndieApp) currtview.getTag(advertismentTag);
                                    advertiseView.FillDataByContentPage(results);
                                }
                            }

                            @Override
                            public void loadAdsFailed(String errMsg) {
                            }
                        };

                        AdsContentPageCallBackManager.getInstance().setCurrentActivity(callBack);
                    }
                    // The index tells the advert view, and through the manager loadAdsSuccess,
                    // which page it belongs to.
                    advertiseView.listenAdsInscreen(index);
                }
            }, 5000);
        }
    }

    /**
     * 广告进入屏幕后获取作者信息并记录浏览
     *
     * @param adView   广告的view
     * @param position 页面位置
     */
    public void listenAdsInscreenForShowGold(final View adView, final int position) {
        try {
            // The visible area ends above the comment input, so menuComment's height is passed as
            // the bottom margin.
            if (AdvertisementUtils.isViewInScreen(adView, menuComment.getHeight())) {
                getAuthorIdInfoToBrowse(position, (AdsViewForIndieApp) adView);
            } else {
                final ViewTreeObserver observer = adView.getViewTreeObserver();
                // Otherwise every pre-draw checks the advert's screen position until it first
                // comes into view. The listener then records the view and removes itself, so the
                // view is recorded once.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        int[] location = new int[2];
                        adView.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        int screenWidth = AdvertisementUtils.getScreenWidth(adView.getContext());
                        int screenHeight = AdvertisementUtils.getScreenHeight(adView.getContext());
                        // Example: on a 1920-pixel-high screen with a 120-pixel input, the advert
                        // counts as visible once its top y is at most 1800 and its x lies within
                        // the screen width.
                        if (x >= 0 && x <= screenWidth && y <= screenHeight - menuComment.getHeight()) {
                            getAuthorIdInfoToBrowse(position, (AdsViewForIndieApp) adView);
                            observer.removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAuthorIdInfoToClick(String newsId, final AdsViewForIndieApp advertiseView, final AdvertiseResponseDTO item, final int pos) {
        // Without a network the click goes through at once without an author. With a network, the
        // author is looked up first and attached to the advert.
        if (!NetStatus.hasNet(this)) {
            advertiseView.clickAdvertise(item, pos);
        } else {
            GetWriterInfoTask newstask = new GetWriterInfoTask(this, newsId, null) {
                @Override
                public void success() {
                    super.success();
                    // A successful lookup that yields no author id does not pass the click on.
                    if (super.getAuthorId() != null) {
                        advertiseView.setAuthorId(super.getAuthorId());
                        advertiseView.clickAdvertise(item, pos);
                    }
                }

                @Override
                public void fail(String strMsg) {
                    // A failed lookup still passes the click on, without an author id.
                    super.fail(strMsg);
                    advertiseView.clickAdvertise(item, pos);
                }
            };
            excuteTask(newstask);
        }
    }

    private void getAuthorIdInfoToBrowse(final int position, final AdsViewForIndieApp advertiseView) {
        // Offline, the view is recorded without an author. Online, a lookup for the page's own
        // article supplies it.
        if (!NetStatus.hasNet(this)) {
            Log.e("NewsContentActivity", getResources().getString(R.string.web_error));
            showAdvertiseDetails(position, advertiseView, null);
        } else {
            GetWriterInfoTask newstask = new GetWriterInfoTask(this, sourceNewsList.get(position).getNewsId(), null) {
                @Override
                public void success() {
                    super.success();
                    // A successful lookup without an author id records nothing.
                    if (null != super.getAuthorId())
                        showAdvertiseDetails(position, advertiseView, super.getAuthorId());
                }

                @Override
                public void fail(String strMsg) {
                    super.fail(strMsg);
                    showAdvertiseDetails(position, advertiseView, null);
                }
            };
            excuteTask(newstask);
        }
    }

    private void showAdvertiseDetails(int position, AdsViewForIndieApp advertiseView, String AuthorId) {
        // Views are recorded only for the current page, so an advert that scrolls into view on a
        // neighbour page is not counted.
        if (position == currentIndex) {
            if (null != AuthorId)
                advertiseView.setAuthorId(AuthorId);
            advertiseView.browseAdvertise(2);
        }
    }

    /**
     * Returns everything after the first underscore. Example: "a_b_c.jpg" gives "b_c.jpg"; a null
     * or empty URL, or one without an underscore, gives null.
     */
    private String getFileNameByFileUrl(String fileUrl) {
        String fileName = null;
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.indexOf("_") > -1) {//下载得到的文件不该是null或是“”
            fileName = fileUrl.substring(fileUrl.indexOf("_") + 1, fileUrl.length());
        }
        return fileName;
    }

    /**
     * Both outcomes mark the image step done, so a failed download still lets the share dialog
     * close once the short URL is ready.
     */
    DownloadListener webviewPicDownLoadListener = new DownloadListener() {

        @Override
        public void success(String url, String file) {
            loadImgStatus = 1;
            dissmissShareDialog(shareDialog);
        }

        @Override
        public void setDownloadedSize(float size) {

        }

        @Override
        public void setDownAllSize(float size) {

        }

        @Override
        public void failed(String url, Exception e) {
            loadImgStatus = 1;
            dissmissShareDialog(shareDialog);
        }
    };

    @Override
    public void onClick(View v) {
        // Page controls store themselves under their own id, so each lookup returns v for that
        // control and null otherwise. Comparing v with them tells which page's report,
        // comment-list or original-link control was tapped.
        TextView report = ( TextView ) v.getTag( R.id.report );
        Button toComment = ( Button ) v.getTag( R.id.lookallcomment );
        TextView readOrignal = ( TextView ) v.getTag( R.id.read_original_paper );

        if (v == backButton) {
            // Unlike the back key, this finishes without setting a result or notifying
            // PublicApplication.
            finish();
        } else if (v == saveBtn) {
            // Favourite toggling requires a network and a signed-in user. A signed-out user gets a
            // toast and the login screen instead.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToastShort("网络连接失败，请检查网络");
            } else {
                if (!saveBtn.isSelected()) {
                    if (!((NewsApplication.getUser_2().isLogined()))) {
                        showToastShort(getString(R.string.please_login_first));
                        User.login(this);
                    } else {

                        // The button flips before the task runs. If the gate is closed, only the
                        // button flips and no request is sent.
                        saveBtn.setSelected(true);//点击按钮刷新状态
                        if (isClick) {//防止频繁收藏，导致收藏状态紊乱情况
                            isClick = !isClick;
                            refreshIntentCollectState(true);

                        }

                    }
                } else {
                    if (!((NewsApplication.getUser_2().isLogined()))) {
                        showToastShort(getString(R.string.please_login_first));
                        User.login(this);
                    } else {

                        // Same optimistic flip for removal; removeFavorResult puts the button back
                        // to selected if the server call fails.
                        saveBtn.setSelected(false);//点击按钮刷新状态
                        if (isClick) {//防止频繁收藏，导致收藏状态紊乱情况
                            isClick = !isClick;
                            refreshIntentCollectState(false);
                        }

                    }
                }
            }
        } else if (v == goodBtn) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToastShort("网络连接失败，请检查网络");
            } else {

                // The progress dialog is created once and reused. The praise callbacks dismiss it.
                if (loaddialog == null) {
                    loaddialog = new ProgressDialog(this);
                    loaddialog.setMessage("操作中");
                }
                loaddialog.show();
                // The article comes from the position that initPraiseState stored on goodBtn. A
                // selected button means the article is praised, so it is removed; otherwise it is
                // added.
                int position = (Integer) v.getTag();
                if (goodBtn.isSelected()) {
                    excuteTask(new RemovePraiseTask(sourceNewsList.get(position), removeResult ));
                } else {
                    excuteTask(new AddPraiseTask(sourceNewsList.get(position), addResult));
                }
            }
        } else if (v == menuSetting) {
            if (popSetting != null && popSetting.isShowing()) {
                popSetting.dismiss();
                menuSetting.setSelected(false);
            } else {
                showFontSetting();
                menuSetting.setSelected(true);
            }
        } else if (v == shareButton) {
            // Opens or closes the share panel, then reads the current page's raw HTML from its
            // WebView tag to find the share text and image.
            showShareLayout();
            String shareStr = "";
            View view = viewpagerAdapter.getView(currentIndex);
            if (view != null) {
                WebView mWebView = (WebView) view.getTag(webviewTag);
                if (mWebView != null) {
                    shareStr = (String) mWebView.getTag();
                }

            }
            setShareContentImgUrl(shareStr);
            if (!shareView.checkSupportShare()) {
                showToastShort(getString(R.string.no_share_app));
            } else {
                try {
                    String url_base = HttpUtil.URL_BASE;
                    // The progress dialog is shown only on the first share of this activity. Later
                    // shares still run the queries, but no dialog appears while they finish.
                    if (firstLoadShare) {
                        shareDialog = new ProgressDialog(this, true);
                        shareDialog.show();
                        firstLoadShare = false;
                    }
                    // Only an http image needs a local copy. An existing non-empty cached file
                    // marks the image step done at once; otherwise it is downloaded to that cache
                    // path.
                    if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")) {
                        String fileurl = FileCache.getInstance(this).getLocalFileAbsoluteName(shareImageUrl, FileCache.FileEnum.IMAGE);
                        File file = new File(fileurl);
                        if (file != null && file.exists() && file.length() > 0) {
                            loadImgStatus = 1;
                            dissmissShareDialog(shareDialog);
                        } else {
                            DownloadService.getInstance().executeDownloadTask(shareImageUrl, fileurl, webviewPicDownLoadListener);
                        }
                    }
                    // The fallback share URL is the site page for the article id. queryShareURL
                    // asks for a short URL and then runs queryNewsRunnable.
                    shareUrl = url_base + "/view/Index?id=" + newsContentObj.getNewsId();
                    newsContentObj.queryShareURL(this, queryNewsRunnable, shareUrl);
                    if (null != popSetting && popSetting.isShowing()) {
                        popSetting.dismiss();
                        menuSetting.setSelected(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == menuComment) {
            // Writing a comment opens the comment screen with the typed text. The input is cleared
            // and the bar hidden here; onActivityResult restores them.
            if (checkNewWork(false)) {
                if (popSetting != null && popSetting.isShowing()) {
                    popSetting.dismiss();
                    menuSetting.setSelected(false);
                }

                // The comment targets the article at currentIndex in the shared list.
                PostCommentDTO postCommentDTO = new PostCommentDTO();
                postCommentDTO.setNewId(sourceNewsList.get(currentIndex).getNewsId());
                NewsCommentActivity.startActivityWithNameFromContent(this, postCommentDTO, menuComment.getText().toString());
                menuComment.setText("");
                sendcommentView.setVisibility(View.GONE);
            } else {
                showToast("网络连接失败，请检查网络");
            }

        } else if (v == sizeBigButton) {
            changeToBig(sizeBigButton, sizeNormalButton, sizeSmallButton);
        } else if (v == sizeNormalButton) {
            changeToNormal(sizeBigButton, sizeNormalButton, sizeSmallButton);
        } else if (v == sizeSmallButton) {
            changeToSmall(sizeBigButton, sizeNormalButton, sizeSmallButton);
        } else if (v == report) {
            // The report link's plain tag is its page position, set in showNewsContent.
            reportNews(sourceNewsList.get((Integer) report.getTag()));

        } else if (v == toComment) {

            // The comment-list button carries its article as its plain tag, so it opens that
            // page's comments even when it belongs to a neighbour page.
            NewsCommentListActivity.startActivityWithName(mContext, (ReturnNewsDTO) toComment.getTag());

        } else if (v == readOrignal) {
            ReturnNewsDTO mNewsConentReturnNewsDTO = (ReturnNewsDTO) readOrignal.getTag();
            // Only http and https links are opened; anything else, or no app able to view the
            // link, shows the invalid-address toast.
            if (!TextUtils.isEmpty(mNewsConentReturnNewsDTO.getNewsUrlNew()) && (mNewsConentReturnNewsDTO.getNewsUrlNew().startsWith("http://") || mNewsConentReturnNewsDTO.getNewsUrlNew().startsWith("https://"))) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri u = Uri.parse(mNewsConentReturnNewsDTO.getNewsUrlNew());
                intent.setData(u);
                if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    // A chooser lets the user pick the browser each time.
                    Intent intentChooser = Intent.createChooser(intent, "");
                    mContext.startActivity(intentChooser);
                } else {
                    showToastLong(getString(R.string.invalidate_address));
                }
            } else {
                showToastLong(getString(R.string.invalidate_address));
            }
        }

    }

    /**
     * 清空各页webview的内容
     */
    @Override
    protected void onDestroy() {
        // Each page view the adapter still holds gets a blank document, so its scripts and media
        // stop before the activity goes.
        if (viewpagerAdapter != null) {
            for (int i = 0; i < viewpagerAdapter.getCount(); i++) {
                View view = viewpagerAdapter.getView(i);
                if (view != null) {
                    WebView webview = (WebView) view.findViewById(R.id.activity_news_content_webview);
                    if (webview != null)
                        webview.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
                }
            }
        }
        super.onDestroy();
    }

    public static Intent getIntent(Context context, String id, String part, String fromWhere, String title, String partid) {
        // Builds an intent for a single article known only by id, part and title, for example from
        // a notification. The part id is handed to HomePaperActivity through its static field.
        HomePaperActivity.notificationPartID = partid;
        Intent it = new Intent();
        newsContentObj = new ReturnNewsDTO();
        newsContentObj.setNewsId(id);
        newsContentObj.setPartName(part);
        newsContentObj.setTitle(title);
        // The shared list is refilled in place with just this stub, so a reader already showing
        // that list object sees its pages change.
        if (sourceNewsList == null) {
            sourceNewsList = new ArrayList<ReturnNewsDTO>();
            sourceNewsList.add(newsContentObj);
        } else {
            sourceNewsList.clear();
            sourceNewsList.add(newsContentObj);
        }
        NewsContentActivity_to_My.fromWhere = fromWhere;
        columnName = part;
        // CLEAR_TOP means that an instance already in the task is brought forward with everything
        // above it closed, instead of a new one stacked on top.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setClass(context, NewsContentActivity_to_My.class);
        return it;
    }

    @Override
    public void showContent(int position, View currentPageView) {
        // The adapter calls this for every page it builds, neighbours included. Favourite and
        // praise state is set only for the current page, while content loads for all of them.
        if (currentIndex == position) {
            initState(position);
        }
        // The item comes from the shared list by position, so the list must still match the
        // adapter's pages.
        ReturnNewsDTO newsItem = sourceNewsList.get(position);
        showNewsContent(currentPageView, newsItem, position, true);
    }

    /**
     * Keeps the static current-page state in step with the pager and closes overlays while
     * swiping.
     */
    class ViewpagerListener implements ViewPager.OnPageChangeListener {

        /**
         * The arguments are not kept; the listener works on the outer activity's fields.
         */
        public ViewpagerListener(NewsContentActivity_to_My activity, List<ReturnNewsDTO> sourceNewsList) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Any scroll hides the share panel directly, without animation, and without bringing
            // back the comment bar.
            if (shareView != null && shareView.isShown()) {
                shareView.setVisibility(View.GONE);
            }
            if (popSetting != null && popSetting.isShowing()) {
                popSetting.dismiss();
            }

        }

        @Override
        public void onPageSelected(int position) {
            // A newly selected page counts as a new view on its next successful load.
            isLoaded = true;
            currentIndex = position;
            newsContentObj = sourceNewsList.get(currentIndex);
            if (menuComment != null) {
                menuComment.setText("");
            }
            // The adapter's map from position to page view lets the listener reach the selected
            // page and its two neighbours.
            HashMap<Integer, View> tmpViews = viewpagerAdapter.getTmpViews();
            if (tmpViews.get(currentIndex) != null) {
                WebView tempWebview = (WebView) tmpViews.get(currentIndex).getTag(webviewTag);

                Integer loadFinis = (Integer) tempWebview.getTag(webviewLoadFailTag);
                String content = (String) tempWebview.getTag();
                // A page whose task reported success (flag 1) but whose stored HTML is null or
                // empty is loaded again. Pages that have not finished yet have no flag and are
                // left alone.
                if (loadFinis != null && 1 == loadFinis && (content == null || content.equals(""))) {
                    showNewsContent(tmpViews.get(currentIndex), newsContentObj, currentIndex, true);
                }
                // State is refreshed and the article marked read only when the adapter already
                // holds the selected page's view.
                initState(currentIndex);
                newsContentObj.setStatus(4);
                PartListDBHelper.getInstance().updateNewsStatusType(newsContentObj.getNewsId());

            }
            // 暂停前后两页网页中的播放
            View vw = tmpViews.get(currentIndex - 1);
            // Pause is a function called inside the article page itself; both neighbours get it so
            // their media stops when the user swipes away.
            if (vw != null) {
                WebView webview = ((WebView) vw.getTag(webviewTag));
                if (null != webview) {
                    webview.loadUrl("javascript:Pause()");
                }
            }
            View vw1 = tmpViews.get(currentIndex + 1);
            if (vw1 != null) {
                WebView webview = ((WebView) vw1.getTag(webviewTag));
                if (null != webview) {
                    webview.loadUrl("javascript:Pause()");
                }

            }
        }
    }

    /**
     * Methods exposed to the article page as window.imagelistener. Only methods carrying the
     * JavascriptInterface annotation can be called from the page.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * img点击显示
         *
         * @param img
         */
        @android.webkit.JavascriptInterface
        public void openImage(int pos, String img, String itemClass) {
            // An alt of "Video" or "Audio" marks media rather than a picture, so those taps do not
            // open the gallery.
            if (TextUtils.isEmpty(itemClass) || (!itemClass.equals("Video") && !itemClass.equals("Audio"))) {
                Intent intent = new Intent();
                intent.putExtra("image", img);
                // The gallery gets the tapped image and all images collected for that page, so the
                // user can swipe through them.
                intent.putStringArrayListExtra("paths", viewpagerAdapter.getViewList(pos));
                intent.setClass(context, ImageShowActivity.class);
                context.startActivity(intent);
            }
        }

        @android.webkit.JavascriptInterface
        public void getWriterInfo(String authorId, String orgId) {
            // Opens the writer screen, passing only the non-empty author and organisation ids.
            if (checkNewWork(true)) {
                Intent intent = new Intent(context, NewsWriterActivity.class);
                if (!TextUtils.isEmpty(authorId))
                    intent.putExtra("NewsWriterID", authorId);
                if (!TextUtils.isEmpty(orgId))
                    intent.putExtra("NewsOrgID", orgId);
                startActivity(intent);
            }
        }

        @android.webkit.JavascriptInterface
        public void collImageSrc(int pos, String img, String itemClass) {
            // Collects only picture sources, skipping empty src values and media entries, into the
            // page's image list used by openImage.
            if (img != null && !"".equals(img) && (TextUtils.isEmpty(itemClass) || (!itemClass.equals("Video") && !itemClass.equals("Audio")))) {
                viewpagerAdapter.addItem(pos, img);
            }
        }

    }


    /**
     * True until the first share tap has shown the share progress dialog.
     */
    private boolean firstLoadShare = true;

    /**
     * Runs the content task of each page. getWebviewContent removes a page's earlier task before
     * adding its new one.
     */
    private ConcurrenceExcutor excutor = new ConcurrenceExcutor( 3 );

    /**
     * Share readiness flags: 0 means pending, 1 means done. dissmissShareDialog resets both after
     * it closes the dialog.
     */
    private int loadImgStatus = 0;
    private int loadShortUrlStatus = 0;

    /**
     * @Description: 短网址服务回调
     */
    Runnable queryNewsRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the short-URL step done before building the content, so the dismiss call at
            // the end can close the dialog.
            loadShortUrlStatus = 1;
            String message = newsContentObj.getTitle();
            // The article title is the share title, and the platform name stands in when the title
            // is empty.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.platform);
            }
            String title = message;
            // The page's content text, when present, replaces the title as the message body; the
            // title stays as the share title.
            if (!TextUtils.isEmpty(shareMessage)) {
                message = shareMessage;
            }
            String shareImgUrl = null;
            if (!TextUtils.isEmpty(shareImageUrl)) {
                shareImgUrl = shareImageUrl;
            }

            String site = getString(R.string.platform);
            String shareWebUrl;
            // The short URL is used when the query succeeded and returned one. Otherwise the site
            // page URL is used when a default news id exists, else the article's own URL.
            if (newsContentObj.isResult() && !TextUtils.isEmpty(newsContentObj.getShortUrl())) {
                shareWebUrl = newsContentObj.getShortUrl();
            } else {
                if (NewsApplication.existDefaultNewsId()) {
                    shareWebUrl = shareUrl;
                } else {
                    shareWebUrl = newsContentObj.getNewsUrlWithAdd();
                }
            }

            // The same title is passed twice, along with the message and site name, to build the
            // per-platform share texts.
            HashMap<Integer, String> shareContentMap = ShareAppContentController.getShareContentForNews(shareWebUrl, title, title, message, site);

            shareView.setShareContentMap(shareWebUrl, title, shareContentMap, shareImgUrl, message, site);

            // This may not close the dialog if an http image is still downloading; the download
            // listener then closes it.
            dissmissShareDialog(shareDialog);
        }
    };


    private void showDeletedDialog(final ReturnNewsDTO newObj, final int pos) {
        // A message-only dialog: the progress bar is hidden and the text says the article has been
        // deleted.
        progressDialog = new ProgressDialog(this, true);
        progressDialog.setProgressBarVisible(View.GONE);
        progressDialog.setProgressDialogLLPadding(40, 10, 55, 10);
        progressDialog.setMessage(getString( R.string.news_has_deleted ) );
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // The result tells the caller which article went away: STATE_DELETED is 1 and the
                // id and page position are included, so the caller can drop it from its list.
                Bundle b = new Bundle();
                b.putInt(STATE_DELETED, 1);
                Intent it = new Intent();
                it.putExtras(b);
                it.putExtra("newsID", newObj.getNewsId());
                it.putExtra("newsPosition", pos);
                // The local database record of newsContentObj is deleted, and the shared list
                // loses the entry at the current index.
                PartListDBHelper.getInstance().
                        deleteNewsById(newsContentObj.getNewsId());
                // The size check keeps the removal from throwing when the list has already shrunk.
                if (null != sourceNewsList && sourceNewsList.size() > currentIndex) {
                    sourceNewsList.remove(currentIndex);
                }

                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The first entry of the running tasks is the foreground task, whose top activity is
        // checked below.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(10);
        try {
            // The dialog is shown only when the top task activity has this exact class name. The
            // 1.5 s timer then dismisses it, and the dismiss listener sends the deleted result and
            // finishes. A dialog that was not shown is not dismissed, so the screen stays.
            if (runningTasks.get(0).topActivity.getClassName().equals(NewsContentActivity_to_My.class.getName())) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler();
        // Closes a shown dialog after 1.5 seconds, which fires the dismiss listener and ends the
        // screen.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 1500);
    }

    private void showRecommendRead( final ReturnNewsDTO returnNewsDTO, final View currentPageView){
        // Queries recommended articles for the page's article and fills that page's recommendation
        // list when the answer arrives.
        returnNewsDTO.queryRecommendRead(this, new Runnable() {
            public void run() {
                if (null != currentPageView) {
                    AtlasContentDto contentDto = returnNewsDTO.getContentDto();
                    LinearLayout recommendread = (LinearLayout) currentPageView.getTag(R.id.recommendread);
                    if (recommendread == null) {
                        recommendread = (LinearLayout) currentPageView.findViewById(R.id.recommendread);
                        currentPageView.setTag(R.id.recommendread, recommendread);
                    }
                    ListView recommendread_list = (ListView) currentPageView.getTag(R.id.recommendread_list);
                    if (recommendread_list == null) {
                        recommendread_list = (ListView) currentPageView.findViewById(R.id.recommendread_list);
                        currentPageView.setTag(R.id.recommendread_list, recommendread_list);
                    }

                    // Only the first group's news list is shown. A missing or empty group hides
                    // both the heading and the list.
                    if (contentDto == null || contentDto.getData() == null || contentDto.getData().isEmpty()
                            || contentDto.getData().get(0) == null
                            || contentDto.getData().get(0).getNewsList() == null
                            || contentDto.getData().get(0).getNewsList().isEmpty()) {
                        recommendread.setVisibility(View.GONE);
                        recommendread_list.setVisibility(View.GONE);
                    } else {
                        recommendread.setVisibility(View.VISIBLE);
                        recommendread_list.setVisibility(View.VISIBLE);
                        // The list gets its full height from setPullLvHeight so all of its rows
                        // show inside the scrolling page.
                        recommendread_list.setAdapter(new RecommendReadAdapter(mContext, contentDto.getData().get(0).getNewsList()));    //设置Pull列表的数据适配器
                        setPullLvHeight(recommendread_list);
                    }

                    // The click listener is attached whenever a content object exists, even when
                    // the list is hidden.
                    if(null != contentDto){
                        // 设置ListView子项点击事件
                        recommendread_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Tapping a recommendation starts this activity again through the
                                // static fields. That replaces the static list and index, which the
                                // current instance takes back in onRestart, and the request code 0
                                // makes it a for-result launch.
                                NewsContentActivity_to_My.startNewsContentActivity(NewsContentActivity_to_My.this, returnNewsDTO.getContentDto().getData().get(0).getNewsList(), position, "推荐阅读", "from_home_list", 0);

                            }
                        });
                    }



                }
            }
        });
    }


    /**
     * 设置ListView的高度
     *
     * @param pull
     */
    private void setPullLvHeight(ListView pull) {

        // 获取AdapterView上显示的条目数
        int len = pull.getAdapter().getCount();
        // Adds up each row's measured height. measure(0, 0) measures unconstrained, giving each
        // row its natural height.
        int totalHeight = 0;
        for (int i = 0; i < len; i++) {
            View listItem = pull.getAdapter().getView(i, null, pull);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Example: three rows of 100 pixels with a 2-pixel divider give 300 + 2 × 2 = 304. This is
        // called only with a non-empty list, so the divider count is at least zero.
        params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount() - 1));
        // params.height包含了所有ListView的条目总高度 和 所有条目间的间隔总高度
        // 给布局文件中的ListView设置高度
        pull.setLayoutParams(params);
    }
}
