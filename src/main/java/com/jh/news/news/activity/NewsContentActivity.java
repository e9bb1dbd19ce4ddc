package com.jh.news.news.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.ListAdapter;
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
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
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
import com.jh.news.com.utils.Utils;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.favor.controller.AddFavoriteTask;
import com.jh.news.favor.controller.GetCollectTask;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.InitFavoriteTask;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.more.activity.NewsSearchActivity;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.praise.controller.AddPraiseTask;
import com.jh.news.praise.controller.GetAuthorInfosTask;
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
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.pelmedor.gold.hey.HeyDialog;
import com.pelmedor.gold.hey.IClickHeyDialogCallBack;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements OnClickListener so that a single onClick serves the header, bottom bar, settings
 * popup and the per-page buttons, telling fixed widgets apart by field identity and per-page
 * buttons by a self-reference stored under their own id.
 */
public class NewsContentActivity extends BaseActivity implements View.OnClickListener,ContentViewPagerAdapter.IShowContent{

	/**
	 * Settings popup (font size, favourite, copy, author). Null until initFontSetting first runs;
	 * page scrolls, the back key, onRestart, onStop and the share panel all dismiss it.
	 */
	private PopupWindow popSetting;
	public static final int HTTP_RESULT_OK = 200;
	private List<ReturnNewsDTO> sourceNewsList;
	/**
	 * Created on the first praise tap and reused; the praise add/remove callbacks dismiss it when
	 * their request returns.
	 */
	private ProgressDialog loaddialog ;
	/**
	 * Static, so it outlives this screen; onActivityResult sets it to 1 for request code 1005 with
	 * result 2000 before refreshing the article state.
	 */
	public static int  loginFromNewsContent=0;
	/**
	 * 后退按钮
	 */
	private Button backButton;
	/**
	 * 点赞或取消点赞
	 */
	private ImageButton goodBtn;
	private ImageButton shareButton;
	private ImageButton menuSetting;
	/**
	 * 大中小号的按钮
	 */
	private Button sizeBigButton;
	private Button sizeNormalButton;
	private Button sizeSmallButton;

	/**
	 * 栏目名称
	 */
	private TextView titleView;
	/**
	 * Static and shared by every instance: startNewsContentActivity and onPageSelected set it, and
	 * a successful content fetch clears it.
	 */
	private static boolean isLoaded = false;
	/**
	 * 评论名称
	 */
	private TextView commentName;
	/**
	 * 评论时间
	 */
	private TextView commentTime;
	/**
	 * 评论居住地
	 */
	private TextView commentLocation;
	/**
	 * 评论内容
	 */
	private TextView commentContent;
	/**
	 * 评论图片
	 */
	private ImageView commentPhoto;
	/**
	 * 评论数量
	 */
	private TextView commentCount;
	private String columnName;
	/**
	 * Pattern "yyyy-MM-dd HH:mm", used to print the time of the first comment shown under an
	 * article.
	 */
	private SimpleDateFormat format;
	private Animation loadAnimation;
	public static final String MENU = "menu";
	/**
	 * Request code that onActivityResult matches for returns from the comment flow: result 100
	 * carries a posted comment, result 200 carries unsent text.
	 */
	private static final int FROMCONTENT = 2;
	private String curAudioUrl;
	private ShareView shareView;
	private ClipboardManager mClipboardManager;
	private ContentViewPagerAdapter viewpagerAdapter;
	/**
	 * The four extra keys below must stay equal to the literal strings used by the static
	 * getIntent(...), which writes the same extras without these constants.
	 */
	private static final String COLUMNNAME = "columnName";
    private static final String POSTION = "position";
	private static final String FROMWHERE = "fromWhere";
	private static final String ALLNEWS = "allnews";
	
	/** 保存收藏提示 */
	public  final static String STATE_COLLECT = "collectState";
	/** 返回结果中标记文章已被删除 */
	public static final String STATE_DELETED = "deletedState";
	/** 赞状态 */
	public static final String STATE_GOOD = "goodState";

	/**
	 * True when the launching intent's "requestCode" extra is 0; cancelWindows then only finishes
	 * instead of possibly starting the init activity.
	 */
	private boolean justFinish=false;
	private ReturnNewsDTO newsContentObj;
	private String content = "";

	private Document doc=null;
	
	/**
	 * HTML of the most recent successful content fetch, whichever page it belongs to; onDestroy
	 * drops it.
	 */
	private String htmlContent;
	private SharedPreferences sp;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Filled by setShareContentImgUrl from the first img src of the current page; only overwritten
	 * when a page has an image, so an earlier value stays otherwise.
	 */
	private String shareImageUrl;
	/**
	 * Text of the page's "content" class elements; like shareImageUrl it is only replaced when the
	 * new text is non-empty.
	 */
	private String shareMessage;
	
	private ChildViewPager newsContentViewPager;
	/**
	 * One of the FROM_* values: FROM_NOTE makes initData rebuild the list from one id, FROM_FAV
	 * turns on deleted-article handling in loadResultDeal, and the value is also passed to
	 * GetWebviewContentTask.
	 */
	public String fromWhere;
	private LinearLayout sendcommentView;
	private EditText menuComment;
	public static final int SLEEP_TIME = 500;
	public static final int SLEEP_TIME_SHORT = 50;
	private boolean voiceEnable=false;
	private boolean deviceVoiceEnable=true;
	
	/**
	 * Gate for favourite requests: onClick flips it to false when it sends one and each favourite
	 * callback flips it back, so taps while a request is in flight are ignored.
	 */
	private boolean isClick =true;
	/**
	 * Index into sourceNewsList of the page on screen; -1 until initData reads the "position"
	 * extra.
	 */
	private int currentIndex = -1;
	
	int downY = 0;
	int downX = 0;
	
	public static final String NEWS = "news";
	public static final String FROM_HOME_LIST="from_home_list";
	public static final String FROM_HOME_HOT="from_home_hot";
	public static final String FROM_FAV="from_fav";
	public static final String FROM_NOTE="fromNote";
	public static final String FROM_NEWSWRITER="from_newswriter";
	private Context mContext;     //上下文对象
	/* 图片下载状态 0 :未下载完成 1 :下载完成 */
	private int loadImgStatus = 0;
	/**获取短连接	状态  0:未返回  1：已返回*/
	private int loadShortUrlStatus = 0;
	/**
	 * Callback for AddFavoriteTask. Both paths read isResult() from the returned DTO, so a "fail"
	 * that still reports a positive result shows the article as favourited; every path restores
	 * isClick.
	 */
	private IAddResult addFavorResult = new IAddResult() {
		
		@Override
		public void success(Object obj) {
			ReturnNewsDTO mReturnNewsDTO = (ReturnNewsDTO) obj ;
			boolean isAddSuccess = mReturnNewsDTO.isResult();
			saveBtn.setSelected(isAddSuccess);
			// Re-opens the isClick gate that onClick closed before sending the request.
			isClick = ! isClick;
			if(isAddSuccess){//添加收藏成功显示已收藏按钮
				saveBtn.setSelected(true);
				tvCollect.setText("取消收藏");
				showToastShort("收藏成功");
			}else{//添加收藏失败,显示收藏按钮
				saveBtn.setSelected(false);
				tvCollect.setText("收藏文章");
				showToastShort("取消收藏");
			}
				
		}
		@Override
		public void fail(Object obj) {
			isClick = ! isClick;
			ReturnNewsDTO  mReturnNewsDTO = (ReturnNewsDTO) obj ;
			boolean isAddSuccess = mReturnNewsDTO.isResult();
			saveBtn.setSelected(isAddSuccess);
			if(isAddSuccess){
				 tvCollect.setText("取消收藏");
				showToastShort("收藏成功");
			}else{
				saveBtn.setSelected(false);
				tvCollect.setText("收藏文章");
				showToastShort(mReturnNewsDTO.getError());
			}
		}
		
	};
	/**
	 * Callback for RemoveFavoriteTask; a success carrying the message "文章已删除" keeps the favourite
	 * shown, any other success also deletes the local favourite row.
	 */
	private IAddResult removeFavorResult = new IAddResult() {
		
		@Override
		public void success(Object obj) {
			isClick = ! isClick;
			String message = ((ReturnNewsDTO) obj).getError();
			// getError() must be non-null here, otherwise equals throws on this line.
			if(message.equals("文章已删除")){
				saveBtn.setSelected(true);
				tvCollect.setText("取消收藏");
				showToastShort(message+"");
			}else{
				saveBtn.setSelected(false);
				tvCollect.setText("收藏文章");
				// Keeps the local favourite table in step with the server by deleting this
				// article's row for the current user id.
				NewsFavouriteDBHelper.getInstance().delete(((ReturnNewsDTO) obj).getNewsId(),ContextDTO.getUserId() , null);
				showToastShort("取消收藏");
			}
		}
		
		@Override
		public void fail(Object obj) {
			saveBtn.setSelected(true);
			tvCollect.setText("取消收藏");
			showToastShort("取消失败");
			isClick = ! isClick;
		}
	};
	/**
	 * Praise-query callback; it ignores pos and relies on initPraiseState cancelling the previous
	 * QueryPraiseTask, so only the latest query should update goodBtn.
	 */
	private IQueryCallback queryResult = new IQueryCallback() {
		
		@Override
		public void success(int pos, boolean hasPraise) {
			if (hasPraise) {
					goodBtn.setSelected(true);
				
			} else {
					goodBtn.setSelected(false);
				
			}
		}
	};

	/**
	 * Kept so that a new praise query can cancel the one still running for the previous page.
	 */
	private QueryPraiseTask queryTask;
	/** 赞成功回调 */
	private IAddResult addResult = new IAddResult() {

		@Override
		public void success(Object obj) {
			if (loaddialog!=null) {
				loaddialog.dismiss();
			}
			goodBtn.setSelected(true);
			showToastShort("赞成功");
		}

		@Override
		public void fail(Object obj) {
			if (loaddialog!=null) {
				loaddialog.dismiss();
			}
			goodBtn.setSelected(false);
			showToastShort(obj + "");
		}
	};
	/** 取消赞回调 */
	private IAddResult removeResult = new IAddResult() {
		
		@Override
		public void success(Object obj) {
			if (loaddialog!=null) {
				loaddialog.dismiss();
			}
			goodBtn.setSelected(false);
			showToastShort("取消赞");
		}
		
		@Override
		public void fail(Object obj) {
			if (loaddialog!=null) {
				loaddialog.dismiss();
			}
			goodBtn.setSelected(true);
			showToastShort(obj + "");
		}
	};
	private ViewpagerListener viewpagerListener;
	/**
	 * Map from page position to that page's view, copied from the adapter in onPageSelected and
	 * the copy action; a position with no built page maps to null.
	 */
	private HashMap<Integer, View> tmpViews;
	private View layoutSetting;
	private ImageView saveBtn;
	private LinearLayout layoutBtnSave;
	private LinearLayout layoutBtnCopy;
	private LinearLayout layoutBtnAuthor;
	private String orgId;
	private String userId;
	private TextView tvCollect;
	
	/**
	 * The layout ids below are reused as setTag keys. On the page view each key holds the child
	 * view with that id; on the WebView, webviewTag holds its page position, webviewLoadFailTag
	 * holds 1 after a successful fetch, and advertismentTag holds the pending
	 * GetWebviewContentTask.
	 */
	private int webviewTag=R.id.activity_news_content_webview;
	private int webviewLoadTag=R.id.news_content_loading;
	private int newsContent_contentTag=R.id.news_content_content;
	private int webviewLoadFailTag=R.id.news_content_loading_faild;
	private int refreshCommentTag=R.id.refreshallcomment_ll;
	private int toAllCommentTag=R.id.next_to_comment;
	private int advertismentTag=R.id.adsview;
	
	private LinearLayout news_comment_ll;
	private TextView news_comment_tv_location;
	
	/**
	 * Runs up to 3 content fetches and is separate from the pool behind excuteTask, which onCreate
	 * also limits to 3 via setMaxThread.
	 */
	private ConcurrenceExcutor excutor=new ConcurrenceExcutor(3);
	/**
	 * Only the first share tap creates and shows shareDialog; later taps reuse the existing dialog
	 * object without showing it again.
	 */
	private boolean firstLoadShare=true;
	/**
	 * Ads page callback; created and registered with AdsContentPageCallBackManager once, on the
	 * first showAdvertise call.
	 */
	private IAdsContentPageCallBack callBack=null;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		setMaxThread(3);
		mContext = this;
		initTitle();
		initData();
		handler = new Handler();
	}


	
	

	/**
	 * 初始化控件
	 */
	private void initTitle() {
		/*获取栏目名称TextView*/
		titleView = (TextView)findViewById(R.id.activity_news_content_title);
		// Only looked up here; its click listener and page-position tag are set by
		// initPraiseState.
		goodBtn=(ImageButton)findViewById(R.id.activity_news_content_good);

		backButton = (Button)findViewById(R.id.activity_news_content_return);
		backButton.setOnClickListener(this);
		format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		/*加载动画*/
		loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
		
	}
	
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData(){
		// Preferences file whose "tag" boolean cancelWindows reads when leaving the screen.
		sp=getSharedPreferences("startinitactivity", MODE_PRIVATE);
		Intent intent=getIntent();
		
		/*此intent获取是否需要显示欢迎页面*/
		int code=intent.getIntExtra("requestCode", -1);
		// A request code of 0 comes from showRecommendRead, which opens a one-article instance
		// with request code 0; any other value, or none (-1), leaves justFinish false.
		if (code == 0) {
			justFinish = true;
		}else {
			justFinish = false;
		}
		if(sourceNewsList==null){
        	sourceNewsList=new ArrayList<ReturnNewsDTO>();
        }
		// Position of the article to show first; defaults to 0 when the extra is absent.
		currentIndex = intent.getIntExtra(POSTION, 0);
        
		if(sourceNewsList==null){
			sourceNewsList=new ArrayList<ReturnNewsDTO>();
		}
		/*
		 * 用intent传递的list通常需要用到强制类型转换
		 */
        sourceNewsList.clear();
        // The ALLNEWS extra must be present and hold ReturnNewsDTO items: the cast is unchecked
        // and addAll needs a non-null list.
        List<ReturnNewsDTO> tmpNews = (List<ReturnNewsDTO>) intent.getSerializableExtra(ALLNEWS);
        
        sourceNewsList.addAll(tmpNews);
        // An out-of-range position leaves newsContentObj null, which sends control to the branch
        // that finishes the screen.
        if(currentIndex < sourceNewsList.size()){
			newsContentObj = sourceNewsList.get(currentIndex);
		}
		columnName=intent.getStringExtra(COLUMNNAME);
		fromWhere=intent.getStringExtra(FROMWHERE);
		// Articles opened from a notification are rebuilt by getNewsById from their id alone,
		// dropping any other list entries.
		if(fromWhere != null && fromWhere.equals(FROM_NOTE)){//通知进来的文章
			if(newsContentObj!=null)
				getNewsById(newsContentObj.getNewsId());
		}else if(newsContentObj == null){
			// Nothing to show: return RESULT_OK to the caller and leave through cancelWindows.
			setResult(RESULT_OK);
			
			cancelWindows();
			
		}else{
			if(!TextUtils.isEmpty(columnName)){
				titleView.setText(columnName);
			}
			initViewPagerAdapter();
		}
	}
	//根据新闻id构造文章并显示
	private void getNewsById(String newId) {
		// Builds a stub DTO carrying only the id (and the column name as paper name); the content
		// fetch later fills the page from that id.
		ReturnNewsDTO returnNews = new ReturnNewsDTO();
		returnNews.setNewsId(newId);
		if(columnName!=null){
			titleView.setText(columnName);
			returnNews.setPaperName(columnName);
		}
		// The list is replaced by the single stub so the pager has exactly one page, at index 0.
		if(sourceNewsList!=null){
			sourceNewsList.clear();
			sourceNewsList.add(returnNews);
		}else{
			sourceNewsList=new ArrayList<ReturnNewsDTO>();
			sourceNewsList.add(returnNews);
		}
		currentIndex=0;
		initViewPagerAdapter();
	}

	private void initViewPagerAdapter() {
		// The adapter shares sourceNewsList itself, so removals such as the one in
		// showDeletedDialog affect the adapter's data too.
		viewpagerAdapter = new ContentViewPagerAdapter(NewsContentActivity.this, sourceNewsList);
		viewpagerAdapter.setShowContent(this);
		newsContentViewPager = (ChildViewPager)findViewById(R.id.newsContentViewPager);
		newsContentViewPager.setAdapter(viewpagerAdapter);
		viewpagerListener = new ViewpagerListener(this, sourceNewsList);
		// The listener is attached before setCurrentItem; state for the first page is set up in
		// showContent, which compares the page position with currentIndex.
		newsContentViewPager.setOnPageChangeListener(viewpagerListener);
		
		newsContentViewPager.setCurrentItem(currentIndex);
	}
	
	/**
	 * The constructor keeps neither argument; every callback works directly on the activity's
	 * fields.
	 */
	class ViewpagerListener implements ViewPager.OnPageChangeListener {

		public ViewpagerListener(NewsContentActivity newsContentActivity,
				List<ReturnNewsDTO> sourceNewsList) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Any scroll movement closes the share panel and the settings popup so they never stay
			// over a different article.
			if(shareView!=null && shareView.isShown()){
				shareView.setVisibility(View.GONE);
			}
			if (popSetting != null&&popSetting.isShowing()) {
				popSetting.dismiss();
			}
			} 
			

			@Override
			public void onPageSelected(int position) {
				orgId = "";
				userId = "";
				if(layoutBtnAuthor!=null){
					layoutBtnAuthor.setVisibility(View.GONE);
				}
				isLoaded = true;
				currentIndex = position;
				// newsContentObj must follow currentIndex because praise, favourite, share and
				// read-marking all use it.
				newsContentObj = sourceNewsList.get(currentIndex);
				if(menuComment != null)
					menuComment.setText("");
				tmpViews = viewpagerAdapter.getTmpViews();
				
				// A page not yet built by the adapter is skipped here; showContent sets it up when
				// the adapter creates it.
				if(tmpViews.get(currentIndex)!=null){
					WebView tempWebview = (WebView) tmpViews.get(currentIndex).getTag(webviewTag);
					Integer loadFinis = (Integer) tempWebview.getTag(webviewLoadFailTag);
					String content = (String) tempWebview.getTag();
					
					// Only a WebView whose fetch succeeded (flag 1) is handled: with HTML in its
					// tag the page only needs praise/favourite state and read-marking, otherwise
					// the whole page is rebuilt; a page with no flag is left alone.
					if(loadFinis!=null && loadFinis==1){
						/** 滑到下一篇文章 显示赞和收藏 */ 
						if(content!=null&&!content.equals("")){
							initState(currentIndex);
							/*设置已读*/
							newsContentObj.setStatus(4);
							PartListDBHelper.getInstance().updateNewsStatusType(newsContentObj.getNewsId());
						}else
							showNewsContent(tmpViews.get(currentIndex),newsContentObj,currentIndex,true);
					}
				}
				// Calls the page script's Pause() in the pages on either side; positions -1 or
				// past the end simply find no view in the map.
				View vw = tmpViews.get(currentIndex-1);
				if(vw!=null){
					WebView webview = (WebView) vw.getTag(webviewTag);
					if(webview!=null)
						webview.loadUrl("javascript:Pause()");
				}
				vw = tmpViews.get(currentIndex+1);
				if(vw!=null){
					WebView webview = (WebView) vw.getTag(webviewTag);
					if(webview!=null)
						webview.loadUrl("javascript:Pause()");
				}
				}
			}

	
	/**
	 * Adds or removes the current article as favourite; the matching callback reports back and
	 * re-opens the isClick gate.
	 */
	private void refreshIntentCollectState(boolean add){
		if(add){
			excuteTask(new AddFavoriteTask(NewsContentActivity.this, newsContentObj, addFavorResult));
		}else{
			excuteTask(new RemoveFavoriteTask(newsContentObj, removeFavorResult));
		}
	}
	
	/**
	 * If the popup has not been built yet, this call only builds it; it is shown from the next
	 * call on, above the bottom bar by the bar's height.
	 */
	public void showFontSetting() {
		if (popSetting != null) {
			int h = sendcommentView.getHeight();
			popSetting.showAtLocation(layoutSetting, Gravity.BOTTOM, 0, h);
			popSetting.showAsDropDown(layoutSetting);
		} else {
			initFontSetting();
		}
	}


	
	/**
	 * Builds the popup once (guarded by the null check, so repeated calls from initMenu do
	 * nothing) and highlights the button for the stored font level: 1 small, 2 normal, 3 big; any
	 * other value leaves all three unhighlighted.
	 */
	private void initFontSetting() {
		if (popSetting == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			layoutSetting = inflater.inflate(R.layout.activity_news_content_menu_setting, null);
			sizeBigButton = (Button) layoutSetting.findViewById(R.id.activity_news_content_menu_setting_size_big);
			sizeNormalButton = (Button) layoutSetting.findViewById(R.id.activity_news_content_menu_setting_size_normal);
			sizeSmallButton = (Button) layoutSetting.findViewById(R.id.activity_news_content_menu_setting_size_small);
			saveBtn = (ImageView)layoutSetting.findViewById(R.id.activity_news_content_save);
			layoutBtnSave = (LinearLayout)layoutSetting.findViewById(R.id.layoutBtnSave);
			layoutBtnCopy = (LinearLayout)layoutSetting.findViewById(R.id.layoutBtnCopy);
			layoutBtnAuthor = (LinearLayout)layoutSetting.findViewById(R.id.layoutBtnAuthor);
			tvCollect = (TextView)layoutSetting.findViewById(R.id.tvCollect);
			if (UserSettingHelper.getFont(NewsContentActivity.this) == 2) {
				sizeBigButton.setBackgroundResource(android.R.color.transparent);
				sizeNormalButton.setBackgroundResource(R.drawable.text_click);
				sizeSmallButton.setBackgroundResource(android.R.color.transparent);
				
				sizeBigButton.setTextColor(getResources().getColor(R.color.black));
				sizeNormalButton.setTextColor(getResources().getColor(R.color.white));
				sizeSmallButton.setTextColor(getResources().getColor(R.color.black));

			} else if (UserSettingHelper.getFont(NewsContentActivity.this) == 3) {
				sizeBigButton.setBackgroundResource(R.drawable.text_click);
				sizeNormalButton.setBackgroundResource(android.R.color.transparent);
				sizeSmallButton.setBackgroundResource(android.R.color.transparent);
				
				sizeNormalButton.setTextColor(getResources().getColor(R.color.black));
				sizeBigButton.setTextColor(getResources().getColor(R.color.white));
				sizeSmallButton.setTextColor(getResources().getColor(R.color.black));
			}else if(UserSettingHelper.getFont(NewsContentActivity.this) == 1){
				sizeBigButton.setBackgroundResource(android.R.color.transparent);
				sizeNormalButton.setBackgroundResource(android.R.color.transparent);
				sizeSmallButton.setBackgroundResource(R.drawable.text_click);
				
				sizeBigButton.setTextColor(getResources().getColor(R.color.black));
				sizeSmallButton.setTextColor(getResources().getColor(R.color.white));
				sizeNormalButton.setTextColor(getResources().getColor(R.color.black));
			}
			// Full width, content height; the popup is positioned by showFontSetting.
			popSetting = new PopupWindow(layoutSetting, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
			// Non-focusable, so the popup does not take key events and the back key still reaches
			// onKeyUp, which dismisses it.
			popSetting.setFocusable(false);
			sizeBigButton.setOnClickListener(this);
			sizeNormalButton.setOnClickListener(this);
			sizeSmallButton.setOnClickListener(this);
			layoutBtnSave.setOnClickListener(this);
			layoutBtnCopy.setOnClickListener(this);
			layoutBtnAuthor.setOnClickListener(this);
		}
	}
	

	/**
	 * Stores font level 3, highlights the big button, and reapplies the size; changeToNormal (2)
	 * and changeToSmall (1) do the same for their levels.
	 */
	private void changeToBig(Button bigTButton, Button normalTButton, Button smallTButton) {
		UserSettingHelper.setFont(NewsContentActivity.this, 3);
		bigTButton.setBackgroundResource(R.drawable.text_click);
		normalTButton.setBackgroundResource(android.R.color.transparent);
		smallTButton.setBackgroundResource(android.R.color.transparent);
		
		normalTButton.setTextColor(getResources().getColor(R.color.black));
		bigTButton.setTextColor(getResources().getColor(R.color.white));
		smallTButton.setTextColor(getResources().getColor(R.color.black));
		setWebViewTextSize();
	}
	
	/**
	 * Level 2 is what setWebViewTextSize maps to NORMAL.
	 */
	private void changeToNormal(Button bigTButton, Button normalTButton, Button smallTButton) {
		UserSettingHelper.setFont(NewsContentActivity.this, 2);
		bigTButton.setBackgroundResource(android.R.color.transparent);
		normalTButton.setBackgroundResource(R.drawable.text_click);
		smallTButton.setBackgroundResource(android.R.color.transparent);
		
		bigTButton.setTextColor(getResources().getColor(R.color.black));
		normalTButton.setTextColor(getResources().getColor(R.color.white));
		smallTButton.setTextColor(getResources().getColor(R.color.black));
		setWebViewTextSize();
	}
	
	/**
	 * Level 1 is what setWebViewTextSize maps to SMALLER.
	 */
	private void changeToSmall(Button bigTButton, Button normalTButton, Button smallTButton) {
		UserSettingHelper.setFont(NewsContentActivity.this, 1);
		bigTButton.setBackgroundResource(android.R.color.transparent);
		normalTButton.setBackgroundResource(android.R.color.transparent);
		smallTButton.setBackgroundResource(R.drawable.text_click);
		
		bigTButton.setTextColor(getResources().getColor(R.color.black));
		smallTButton.setTextColor(getResources().getColor(R.color.white));
		normalTButton.setTextColor(getResources().getColor(R.color.black));
		setWebViewTextSize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Return from login with the expected result: reload praise and favourite state for the
		// current page.
		if(requestCode == 1005 && resultCode == 2000){
			loginFromNewsContent = 1;
			initState(currentIndex);
		} else if (requestCode == FROMCONTENT && resultCode == 100) {
			// The catch also covers a null data intent; the bottom bar is shown again even when no
			// comment came back.
			try {
				ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) data.getSerializableExtra("currentReturnCommentDTO");
				if (currentReturnCommentDTO != null){
					initCurrentReturnCommentData(currentIndex,currentReturnCommentDTO);
				}
				sendcommentView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (requestCode == FROMCONTENT && resultCode == 200) {
			// Unsent comment text comes back here and is restored into the bar with smileys
			// rendered.
			String commentContent = data.getStringExtra("commentContent");
			if (menuComment != null) {
				if(!TextUtils.isEmpty(commentContent))
				{
					menuComment.setText(SmileyParser.getInstance().replace(commentContent));
				}else{
					menuComment.setText("");
				}
				sendcommentView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The GetCollectTask callback only updates the favourite button if the user is still on the
	 * page it was started for, so a late reply cannot mark a different article.
	 */
	private void initState(int position) {
		// The size check uses currentIndex rather than position, so callers pass the current page.
		if (sourceNewsList != null && sourceNewsList.size() > currentIndex) {
			initFavState();
			initPraiseState(position);
		}
		if (ILoginService.getIntance().isUserLogin()) {
			// Runs alongside initFavState when logged in; unlike that task it also resets the
			// button on failure.
			excuteTask(new GetCollectTask(NewsContentActivity.this, newsContentObj,
					new IAddResult() {
						@Override
						public void success(Object obj) {
							if (currentIndex == position) {
								saveBtn.setSelected(true);
								tvCollect.setText("取消收藏");
							}
						}

						@Override
						public void fail(Object obj) {
							if (currentIndex == position) {
								saveBtn.setSelected(false);
								tvCollect.setText("收藏文章");
							}
						}
					}));
		}
	}

	/**
	 * 初始化点赞状态
	 * 
	 * @param position
	 */
	private void initPraiseState(int position) {
		// 获得当前点赞状态
		if (queryTask != null) {
			queryTask.cancelTask();
		}
		// The task receives currentIndex, and queryResult ignores it; cancelling the previous task
		// is what keeps stale answers out.
		queryTask = new QueryPraiseTask(currentIndex, queryResult,
				newsContentObj.getNewsId());
		excuteTask(queryTask);
		// onClick reads this tag to pick the article to praise or unpraise.
		goodBtn.setTag(position);
		goodBtn.setOnClickListener(this);
	}

	/** 设置 收藏提示 */
	private void initFavState() {
		// Only the success path touches the button, so a negative answer leaves whatever state the
		// button already had.
		if (ILoginService.getIntance().isUserLogin()) {
			excuteTask(new InitFavoriteTask(NewsContentActivity.this, newsContentObj,
					new IAddResult() {
						
						@Override
						public void success(Object obj) {
								saveBtn.setSelected(true);
								tvCollect.setText("取消收藏");
						}
						
						@Override
						public void fail(Object obj) {
						}
					}));
		}
	}
	
	/**
	 * 隐藏 分享加载进度框
	 * @param shareDialog
	 */
	public void dissmissShareDialog(ProgressDialog shareDialog) {
		

		if (!TextUtils.isEmpty(shareImageUrl)
				&& (shareImageUrl.startsWith("http://"))) {//分享图片需要下载时，等图片和短链接都返回后再关闭
			if (loadImgStatus == 1 && loadShortUrlStatus == 1 && shareDialog != null) {
				if(shareDialog.isShowing()){
					shareDialog.dismiss();
					// Flags go back to 0 only when this call actually closes a showing dialog.
					loadImgStatus = 0;
					loadShortUrlStatus = 0;
				}
			}
		} else {//否则只需等短链接返回
			if (loadShortUrlStatus == 1 && shareDialog != null) {
				if(shareDialog.isShowing()){
					shareDialog.dismiss();
					loadImgStatus = 0;
					loadShortUrlStatus = 0;
				}
			}
		}
		
	}
	
	

	/**
	 * 初始化评论view
	 */
	public void initMenu() {
		// Called every time a page is shown, so views are looked up and listeners attached again
		// each time; initFontSetting at the end is a no-op after its first run.
		sendcommentView = (LinearLayout) findViewById(R.id.sendcommentView);
		sendcommentView.setVisibility(View.VISIBLE);
		menuComment = (EditText)findViewById(R.id.activity_news_content_menu_comment);
		shareButton = (ImageButton)findViewById(R.id.activity_news_content_menu_publish);
		menuSetting=(ImageButton)findViewById(R.id.activity_news_content_menu_setting);

		menuComment.setOnClickListener(this);
		menuComment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the comment field closes the settings popup; returning false lets the
				// click still reach onClick.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(NewsContentActivity.this.popSetting != null && NewsContentActivity.this.popSetting.isShowing()){
						NewsContentActivity.this.popSetting.dismiss();
						menuSetting.setSelected(false);
					}
				}
				return false;
			}
		});
		shareButton.setOnClickListener(this);
		menuSetting.setOnClickListener(this);
	
		// Made clickable again only after an article's content has loaded (loadResultDeal).
		sendcommentView.setClickable(false);
		
		initFontSetting();
	}
	/**
	 * Restores the bottom bar and closes any overlay; hideShareLayout calls this after hiding the
	 * panel, so that nested call finds the panel already gone and does not recurse.
	 */
	private void showMenu(){
		if(sendcommentView!=null){
			sendcommentView.setVisibility(View.VISIBLE);
		}
		if(shareView!=null&&shareView.getVisibility()==View.VISIBLE){
			hideShareLayout();
		}
		if (popSetting != null&&popSetting.isShowing()) {
			popSetting.dismiss();
		}
	}
	/**
	 * Back closes, in order, the settings popup, then the share panel, and only then leaves the
	 * screen with RESULT_OK through cancelWindows.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean result = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_MENU:
				
				break;
			case KeyEvent.KEYCODE_HOME:
				result =  super.onKeyUp(keyCode, msg);
				break;
			case KeyEvent.KEYCODE_BACK:
				if (this.popSetting != null && this.popSetting.isShowing()) {
					this.popSetting.dismiss();
					menuSetting.setSelected(false);
				} else if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
					hideShareLayout();
					
				} else {
					setResult(RESULT_OK);
					cancelWindows();
					result =  super.onKeyUp(keyCode, msg);
				}
				break;
			default:
				result =  super.onKeyUp(keyCode, msg);
		}

		return result;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume and menu keys are not passed to super, so neither views nor onKeyUp receive them,
		// and the method returns false for them. The menu key, on release, shows the bottom bar if
		// hidden, otherwise hides the popup, share panel and bar.
		boolean result = false;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				break;
			/*只有处理菜单事件*/
			case KeyEvent.KEYCODE_MENU:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if(sendcommentView!=null && !sendcommentView.isShown()){
						showMenu();
						break;
					}
					
					if(popSetting!=null&&popSetting.isShowing()){
						popSetting.dismiss();
					}
					if(shareView!=null && shareView.getVisibility()==View.VISIBLE){
						hideShareLayout();
					}
					if(sendcommentView!=null){
						sendcommentView.setVisibility(View.GONE);
					}
				}
				break;
			/*处理其他事件*/
			default:
				result = super.dispatchKeyEvent(event);
				break;
		}

		return result;
	}
	
	
	/**
	 * Entry point for callers. context must be an Activity (a plain Context passes the instanceof
	 * test but fails the cast) or a BaseFragment; any other object starts nothing. A null
	 * requestCode starts the screen without expecting a result; allNews must be Serializable.
	 */
	public static void startNewsContentActivity(Object context,
			List<ReturnNewsDTO> allNews, int postion, String columnName,
			String fromWhere, Integer requestCode) {
		// Set before launch so the new screen starts with the static flag raised.
		isLoaded = true;
		Intent intent = new Intent();
		
		intent.putExtra(ALLNEWS, (Serializable) allNews);
		intent.putExtra(POSTION, postion);
		intent.putExtra(COLUMNNAME, columnName);
		intent.putExtra(FROMWHERE, fromWhere);
		intent.putExtra("requestCode", requestCode);
		if(context instanceof Context){
			intent.setClass((Activity)context, NewsContentActivity.class);
			if(requestCode == null) {
				((Activity)context).startActivity(intent);
			} else {
				((Activity)context).startActivityForResult(intent,requestCode);
			}
		}else if(context instanceof BaseFragment){
			intent.setClass(((BaseFragment)context).getActivity(), NewsContentActivity.class);
			if(requestCode == null) {
				((BaseFragment)context).startActivity(intent);
			} else {
				((BaseFragment)context).startActivityForResult(intent,requestCode);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}
	
	@Override
	protected void onRestart() {
		// Closes the popup before the screen returns to the foreground.
		if (popSetting != null && popSetting.isShowing()) {
			popSetting.dismiss();
		}
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		// popSetting is null if no page was ever shown; the catch absorbs that case.
		try {
			popSetting.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 显示分享布局
	 */
	private void showShareLayout(){

		// Toggles the share panel: when hidden it hides the bottom bar and popup, shows the panel
		// and slides it up from its own height over 500 ms; when visible it just hides it.
		shareView= (ShareView) findViewById(R.id.news_content_share);
		// Configures the share grid; the meaning of 3 and 10 is defined inside ShareView.
		shareView.setGridView(3,10); 
		shareView.setCancleButton(new ShareView.cancleButton() {
			
			@Override
			public void click() {
				hideShareLayout();
			}
		});
		if(shareView.getVisibility()== View.INVISIBLE||shareView.getVisibility()== View.GONE){
			if(sendcommentView.isShown()){
				sendcommentView.setVisibility(View.GONE);
			}
			if(popSetting!=null&&popSetting.isShowing()){
				popSetting.dismiss();
			}
			shareView.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, shareView.getHeight(),
					0.0f);
			animation.setDuration(500);
			shareView.startAnimation(animation);
		}else{
			shareView.setVisibility(View.GONE);
			
		}
	}
	
	private void hideShareLayout(){
		// Acts only when the panel is visible: hides it, plays the slide-down animation and brings
		// the bottom bar back through showMenu.
		if(shareView.getVisibility()==View.VISIBLE){
			shareView.setVisibility(View.GONE);
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0, shareView.getHeight());
			animation.setDuration(500);
			shareView.startAnimation(animation);
			showMenu();
		}
	}
		
	
	protected String shareUrl;
	protected ProgressDialog shareDialog;
	/**
	 * Listener for the share-image download; success and failure both mark the image step finished
	 * so the share dialog never waits forever on a failed download.
	 */
	DownloadListener webviewPicDownLoadListener = new DownloadListener() {
		
		@Override
		public void setDownloadedSize(float size) {
		
		}
		
		@Override
		public void setDownAllSize(float size) {
			
		}
		
		@Override
		public void success(String url, String saveLocation) {
			/* 下载完成 */
			loadImgStatus = 1;
			dissmissShareDialog(shareDialog);
		}
		
		@Override
		public void failed(String url, Exception e) {
			
			loadImgStatus = 1;
			dissmissShareDialog(shareDialog);
		}
	};

	
	/**
	 * Prepares one page and starts its load. Child views are fetched once and cached as tags on
	 * the page view so repeated calls skip findViewById. Failure, comment, refresh and ad blocks
	 * are hidden until the load result decides what to show.
	 */
	private void showNewsContent(View currentPageView,final ReturnNewsDTO newsContentObject,final int position,boolean showDialog){
		if(currentPageView!=null){
			WebView mWebView = (WebView) currentPageView.getTag(webviewTag);
			if(mWebView==null){
				mWebView=(WebView)currentPageView.findViewById(webviewTag);
				currentPageView.setTag(webviewTag,mWebView);
			}
			RelativeLayout news_content_content=(RelativeLayout)currentPageView.getTag(newsContent_contentTag);
			if(news_content_content==null){
				news_content_content=(RelativeLayout)currentPageView.findViewById(newsContent_contentTag);
				currentPageView.setTag(newsContent_contentTag,news_content_content);
			}
			LinearLayout loadingLayout=(LinearLayout)currentPageView.getTag(webviewLoadTag);
			if(loadingLayout==null){
				loadingLayout=(LinearLayout)currentPageView.findViewById(webviewLoadTag);
				currentPageView.setTag(webviewLoadTag,loadingLayout);
			}
			LinearLayout loadFaild=(LinearLayout)currentPageView.getTag(webviewLoadFailTag);
			if(loadFaild==null){
				loadFaild=(LinearLayout)currentPageView.findViewById(webviewLoadFailTag);
				currentPageView.setTag(webviewLoadFailTag,loadFaild); 
			}
			View  nextToComment_ll=(View)currentPageView.getTag(toAllCommentTag);
			if(nextToComment_ll==null){
				nextToComment_ll=currentPageView.findViewById(toAllCommentTag);
				currentPageView.setTag(toAllCommentTag,nextToComment_ll);
			}
			LinearLayout refreshCommentLL=(LinearLayout)currentPageView.getTag(refreshCommentTag);
			if(refreshCommentLL==null){
				refreshCommentLL=(LinearLayout)currentPageView.findViewById(refreshCommentTag);
				currentPageView.setTag(refreshCommentTag,refreshCommentLL);
			}
			AdsViewForIndieApp advView=(AdsViewForIndieApp)currentPageView.getTag(advertismentTag);
			if(advView==null){
				advView=(AdsViewForIndieApp)currentPageView.findViewById(advertismentTag);
				currentPageView.setTag(advertismentTag, advView);
			}
			
			loadFaild.setVisibility(View.GONE);
			nextToComment_ll.setVisibility(View.GONE);
			refreshCommentLL.setVisibility(View.GONE);
			advView.setVisibility(View.GONE);
			
			TextView read_original_page=(TextView)currentPageView.findViewById(R.id.read_original_paper);
			read_original_page.setVisibility(View.GONE);
			TextView report = (TextView) currentPageView.findViewById(R.id.report);
			// report, lookallcomment and read_original_paper each store themselves under their own
			// id; onClick reads v.getTag(id) and compares it with v, which is how a tap is matched
			// to a per-page button.
			report.setOnClickListener(this);
			
			Button toNextBtn=(Button)currentPageView.findViewById(R.id.lookallcomment);
			toNextBtn.setTag(R.id.lookallcomment, toNextBtn);
			toNextBtn.setTag(newsContentObject);
			toNextBtn.setOnClickListener(this);
			
			final String newsUrlWithAdd = newsContentObject.getNewsUrlNew();
			// The plain tag carries the page position, which onClick uses to pick the article to
			// report.
			report.setTag(position);
			report.setTag(R.id.report,report);
			// The original-article link shows only when the URL is non-empty and not the literal
			// text "null".
			if(!TextUtils.isEmpty(newsUrlWithAdd) && !newsUrlWithAdd.toLowerCase().equals("null")&& read_original_page!=null){
				read_original_page.setVisibility(View.VISIBLE);
			}else{
				read_original_page.setVisibility(View.GONE);
			}
			read_original_page.setOnClickListener(this);
			read_original_page.setTag(R.id.read_original_paper, read_original_page);
			read_original_page.setTag(newsContentObject);
			 
				// Webview setup also starts the content fetch for this page.
				initWebview(currentPageView,position,newsContentObject,showDialog);

			// Rebuilds the bottom bar bindings each time a page is shown.
			initMenu();
			
		}
	}
	/**initWebview 内部方法
	 * @param currentPageView
	 * @param position
	 * @param newsContentObject
	 * @param showDialog
	 */
	private void initWebview(final View currentPageView,final int position, final ReturnNewsDTO newsContentObject, boolean showDialog) {
		final WebView mWebView = (WebView) currentPageView.getTag(webviewTag);
		//设置重新加载功能
		LinearLayout loadingFailed=(LinearLayout)currentPageView.getTag(webviewLoadFailTag);
		// The retry layout carries the position so a tap rebuilds this page through
		// showNewsContent.
		loadingFailed.setTag(position);
		loadingFailed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int postion=(Integer)v.getTag();
				showNewsContent(currentPageView,newsContentObject,postion,true);
			}
		});
		
		ImageView iv = (ImageView)currentPageView.findViewById(R.id.news_content_loading_image);
		iv.startAnimation(loadAnimation);
		// showDialog controls only whether the loading layout is made visible; the spinner
		// animation starts either way.
		if(showDialog){
			LinearLayout ll=(LinearLayout)currentPageView.findViewById(R.id.news_content_loading);
			ll.setVisibility(View.VISIBLE);
		}
		/* 是否有水平上的滚动条 */
		mWebView.setHorizontalScrollBarEnabled(false);
		
		// Transparent background (colour 0) so the page layout shows behind the article.
		mWebView.setBackgroundColor(0);
		// The position stored here is how the chrome and web clients find this page again through
		// viewpagerAdapter.getView.
		mWebView.setTag(webviewTag,position);
		WebSettings webviewSettings = mWebView.getSettings();
		/*设置字体大小*/
		setWebViewTextSize();
		/* 设置会自动适应窗口 */
		webviewSettings.setLoadWithOverviewMode(true);
		webviewSettings.setDomStorageEnabled(true);
		webviewSettings.setAllowFileAccess(true); 
		webviewSettings.setAppCacheEnabled(true);
		
		/* 缓存设置 */
		int status = newsContentObject.getStatus();
		// Status 4 (set once an article has been shown) and every status other than 1 load cache
		// first; status 1 uses the default cache policy.
		if(status == 4){
			webviewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else if(status == 1){
			webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webviewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		/* 设置支持JavaScript语言 */
		webviewSettings.setJavaScriptEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					// Any progress of 1% or more hides the loading layout of the page found
					// through the WebView's position tag; exceptions, such as a page no longer
					// held by the adapter, are only logged.
					if(newProgress>=1){
						Integer position=(Integer)view.getTag(webviewTag);
						View currentview=viewpagerAdapter.getView(position);
						if(currentview!=null){
							View ll=(View)currentview.getTag(webviewLoadTag);
							ll.setVisibility(View.GONE);
						}
					}
					super.onProgressChanged(view, newProgress);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			
			@Override
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}
		});
		
		/*
		 * 网页中的链接交给外部应用打开
		 */
		
		WebViewClient client=new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    NewsContentActivity.this.startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                Integer position=(Integer)view.getTag(webviewTag);
                // Clears this position's image list in the adapter before the injected script
                // reports the page's images again.
                viewpagerAdapter.clearList(position);
                // 收集页面中的图片地址，并给图片添加点击查看大图
                view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    window.imagelistener.collImageSrc("+position+",objs[i].src,objs[i].alt);    objs[i].onclick=function()      {          window.imagelistener.openImage("+position+",this.src,this.alt);      }  }})()");
                View currentview=viewpagerAdapter.getView(position);
                if(currentview !=null){
                	WebView webView=(WebView)currentview.getTag(webviewTag);
                	String pageContent=(String) webView.getTag();
                	// Ads start only for a page whose HTML is non-empty and is not the
                	// deleted-article document, compared against Jsoup's exact serialised form.
                	if (pageContent!=null&&!pageContent.equals("")&&!pageContent.equalsIgnoreCase("<html>\n <head></head>\n <body>\n  文章已删除 \n </body>\n</html>")) {
                		showAdvertise(currentview, position);
					}
                }
                
                // The listener returns true, consuming long presses so the WebView does nothing
                // further on them.
                view.setOnLongClickListener(new View.OnLongClickListener() {  
                    
                    @Override  
                    public boolean onLongClick(View arg0) {  
                        
                        return true;  
                    }  
                });  
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
            	// A load error swaps the loading layout for the retry layout of this page.
            	LinearLayout ll=(LinearLayout)currentPageView.getTag(webviewLoadTag);
            	ll.setVisibility(View.GONE);
            	LinearLayout failedLayout=(LinearLayout)currentPageView.getTag(webviewLoadFailTag);
            	failedLayout.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
        };
        
        // The interface names must match what the page uses: "imagelistener" is called by the
        // injected script above, "playVideo" and "tag" by the article HTML.
        mWebView.addJavascriptInterface(new JavascriptInterface(mContext), "imagelistener");
        /*添加点击视频 由android播放*/
        mWebView.addJavascriptInterface(new JavascriptInterfaceVideo(), "playVideo");
        /*新增标签接口*/
        mWebView.addJavascriptInterface(new JavascriptInterfaceTag(), "tag");
        mWebView.setWebViewClient(client);
        
        /*获取文章内容*/
        getWebviewContent(position,newsContentObject,mWebView);
	}
	
	/** 内部方法*/
	private void getWebviewContent(final int position,final ReturnNewsDTO newsContentObject,final WebView mWebView){
		// On success the HTML is stored, the page is loaded through loadResultDeal, and only
		// afterwards is the success flag (1) put on the WebView; on failure loadResultDeal gets
		// null and shows the retry layout.
		GetWebviewContentTask getContentTask=new GetWebviewContentTask(this, newsContentObject, fromWhere, new IAddResult() {
			
			@Override
			public void success(Object obj) {
				if(isLoaded){
					isLoaded = false;
				}
				htmlContent = (String)obj;
				loadResultDeal(position,newsContentObject,htmlContent);
				mWebView.setTag(webviewLoadFailTag,1);
			}
			
			@Override
			public void fail(Object obj) {
				loadResultDeal(position,newsContentObject,null);
			}
		});
		// A previous fetch for the same WebView is removed from the executor first, so a retry or
		// rebuild leaves one pending task per page.
		Object preTask=mWebView.getTag(advertismentTag);
		if(preTask!=null){
			excutor.removeTask((GetWebviewContentTask) preTask);
		}
		mWebView.setTag(advertismentTag, getContentTask);
		excutor.executeTaskIfNotExist(getContentTask);
	}
	
	/**内部方法
	 * @param position
	 * @param newsContentObject
	 * @param content
	 */
	private void loadResultDeal(int position,ReturnNewsDTO newsContentObject,String content){
		// Works on whatever view the adapter holds for the position when the result arrives; if
		// that page is no longer held, the result is dropped.
		View currentPageView= viewpagerAdapter.getView(position);
		if(currentPageView!=null){
			final WebView mWebView = (WebView) currentPageView.getTag(webviewTag);
			View news_content_content=(View)currentPageView.getTag(newsContent_contentTag);
			View loadFaild=(View)currentPageView.getTag(webviewLoadFailTag);
			View loaddingView=(View)currentPageView.getTag(webviewLoadTag);
			// Null or empty HTML: hide the article area and bottom bar and show the retry layout.
			if(content == null || "".equals(content)){
				news_content_content.setVisibility(View.GONE);
				loadFaild.setVisibility(View.VISIBLE);
        		sendcommentView.setVisibility(View.GONE);
        		loaddingView.setVisibility(View.GONE);
			} else {
				Document doc = Jsoup.parse(content);
				// Jsoup re-serialises the document, and the deleted-article check compares that
				// exact text, including its line breaks and indentation.
				String allcontent=doc.toString();
				String url = newsContentObject.getNewsUrlWithAdd();
				if(FROM_FAV.equalsIgnoreCase(fromWhere)&&allcontent!=null&&allcontent.equalsIgnoreCase("<html>\n <head></head>\n <body>\n  文章已删除 \n </body>\n</html>")){
					// Only the page on screen gets the deleted dialog (which finishes the screen);
					// an off-screen page just shows the deletion text.
					if(currentIndex == position){
						showDeletedDialog(newsContentObject,position);
					}else{
						/*将收藏文章显示已删除*/
						try {
							// The text is percent-encoded as UTF-8 before loadData.
							mWebView.loadData(URLEncoder.encode("文章已删除", "utf-8"), "text/html; charset=UTF-8","utf-8");
							news_content_content.setVisibility(View.VISIBLE);
							loaddingView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
		            news_content_content.setVisibility(View.VISIBLE);
					// HttpUtil.URL_BASE resolves relative links in the HTML, and the news URL
					// becomes the history URL.
					mWebView.loadDataWithBaseURL(HttpUtil.URL_BASE,content,"text/html","utf-8",url);
					// Comments and recommended reads are only requested when the network is
					// available.
					if(NetworkUtils.isNetworkAvailable(NewsContentActivity.this)){
						getComments(newsContentObject,position);
						showRecommendRead(newsContentObject,currentPageView);
						
					}
					/*点评view 显示*/
					sendcommentView.setVisibility(View.VISIBLE);
					sendcommentView.setClickable(true);
					// The read mark is stored only if the page is still the current one, and only
					// once per article.
					if(position==currentIndex){
						if(newsContentObject.getStatus()!=4){
							newsContentObject.setStatus(4);
							PartListDBHelper.getInstance().updateNewsStatusType(newsContentObject.getNewsId());
						}
					}
				}
			}
			// The WebView's plain tag gets the HTML, or null after a failure; onPageSelected,
			// onPageFinished and the share action read it back.
			mWebView.setTag(content);
		}
	}
	
	/**
	 * 举报新闻
	 */
	public void reportNews(  ReturnNewsDTO newsContentObject) {
		// checkNewWork(true) gates the action; logged-out users are sent to the login screen
		// instead of the report screen.
		if (checkNewWork(true)) {
			/*判断登录过滤 */
			if (ILoginService.getIntance().isUserLogin()) {
				Intent intent = new Intent(NewsContentActivity.this, NewsReportActivity.class);
				intent.putExtra("NewsID", newsContentObject.getNewsId());
				intent.putExtra("NewsTitle", newsContentObject.getTitle());
				startActivity(intent);
			} else {				
				Intent intent = new Intent();
				intent.setClass(NewsContentActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}


	/**
	 * Maps the stored font level to a WebView text size: 2 normal, 1 smaller, any other value
	 * larger. The page at currentIndex must already exist in the adapter, since its view is used
	 * directly.
	 */
	private void setWebViewTextSize() {
	
		View currentPageView = viewpagerAdapter.getView(currentIndex);
		WebView mWebView = (WebView) currentPageView.findViewById(R.id.activity_news_content_webview);
		if (UserSettingHelper.getFont(mContext) == 2) {
			mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else if (UserSettingHelper.getFont(mContext) == 1) {
			mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		} else {
			mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		}
	}

	/**
	 * Requests page 1 of the article's comments; the runnable runs when the request completes and
	 * updates the page view at position, if the adapter still holds it.
	 */
	private void getComments(final ReturnNewsDTO newsContentObject, final int position) {
		/* 获取评论等相信信息 */
		
		newsContentObject.queryRefreshNewsCommentList(NewsContentActivity.this, 1, new Runnable() {
			@Override
			public void run() {
				if(viewpagerAdapter!=null && sourceNewsList!=null){
					View view = viewpagerAdapter.getView(position);
					if(view!=null){
						 LinearLayout reflashComments_ll = (LinearLayout) view.findViewById(R.id.refreshallcomment_ll);
						 reflashComments_ll.setVisibility(View.GONE);
						 // On success the first comment is drawn; on failure a refresh strip is
						 // shown whose tap retries this same request when the network is up.
						 if(sourceNewsList != null && newsContentObject.getReturnCommentsDTO().isResult()){
							 reflashComments_ll.setVisibility(View.GONE);
							if(newsContentViewPager != null && 
									viewpagerAdapter != null && currentIndex < viewpagerAdapter.getCount()){
								initCommentData(position);
							}
						} else {
							reflashComments_ll.setVisibility(View.VISIBLE);
							reflashComments_ll.requestFocus();
							reflashComments_ll.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									System.out.println("刷新评论onclcik");
									if (!NetworkUtils.isNetworkAvailable(NewsContentActivity.this))
									{
										showToastShort("网络连接失败，请检查网络");
									}
									else
									getComments(newsContentObject, position);
								}
							});
						}
					}
				}
			}
		});
	}
	/**
	 * A comment just posted is inserted at index 0, so it becomes the one displayed, and the count
	 * from the returned DTO replaces the stored count.
	 */
	public void initCurrentReturnCommentData(int position, ReturnCommentDTO currentReturnCommentDTO) {
		ReturnNewsDTO currentReturnNewsDTO = this.sourceNewsList.get(position);
		currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().add(0, currentReturnCommentDTO);
		currentReturnNewsDTO.getReturnCommentsDTO().setCommentCount(currentReturnCommentDTO.getCommentCount());
		initCommentDataElse(position);
	}
	/**
	 * 初始化评论
	 */
	public void initCommentData(final int position) {
		final View currentPageView = viewpagerAdapter.getView(position);
		if(currentPageView!=null){
			View nextToComment_ll = currentPageView.findViewById(R.id.next_to_comment) ;
			ReturnNewsDTO currentReturnNewsDTO = sourceNewsList.get(position);
			if(currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().size()==0){
				nextToComment_ll.setVisibility(View.GONE);
				return;
			}else{
				nextToComment_ll.setVisibility(View.VISIBLE);
			}

			runOnUiThread(new Runnable() {  
				@Override
				public void run() {
					try {
						// Pauses the thread running this Runnable for 50 ms before the views are
						// read.
						SystemClock.sleep(SLEEP_TIME_SHORT);
						commentCount = (TextView) currentPageView.findViewById(R.id.activity_news_content_item_number);
						commentName = (TextView) currentPageView.findViewById(R.id.activity_news_content_comment_name);
						commentTime = (TextView) currentPageView.findViewById(R.id.activity_news_content_comment_time);
						commentContent = (TextView) currentPageView.findViewById(R.id.activity_news_content_comment_content);
						commentPhoto = (ImageView) currentPageView.findViewById(R.id.activity_news_content_comment_photo_image);
						
						news_comment_ll=(LinearLayout)nextToComment_ll.findViewById(R.id.news_comment_ll);
						news_comment_tv_location=(TextView) nextToComment_ll.findViewById(R.id.news_comment_tv_location);
						/** 添加评论名称 */
						String userName=currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getUserName();
						// Without a user name the preview shows the comment's location followed by
						// the anonymous-name string.
						if(TextUtils.isEmpty(userName)){
							setCommentName(position);
						}else{
							commentName.setText(userName);
						}
						
						
						commentTime.setText(format.format(sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getCommentTime()));
						String addressInfo=currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getGeographicInformation();
						if (addressInfo!=null&&!"".equals(addressInfo)) {
							news_comment_ll.setVisibility(View.VISIBLE);
							news_comment_tv_location.setText(addressInfo);
						}else{
							news_comment_ll.setVisibility(View.GONE);
						}
						commentContent.setText(SmileyParser.getInstance().replace(currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getContent()));
						// Count text is the "comment_total" string, the number, then the
						// "comment_amount" string.
						commentCount.setText(mContext.getString(R.string.comment_total)+currentReturnNewsDTO.getReturnCommentsDTO().getCommentCount()+mContext.getString(R.string.comment_amount));
						
						String photo=currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getUserPhoto();
						// A null photo URL uses the default avatar; an empty string is still
						// passed to ImageLoader.
						if(photo==null)
						{
							commentPhoto.setImageResource(R.drawable.new_user_center);
						}else
						{
							ImageLoader.load(mContext, commentPhoto,currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getUserPhoto(),R.drawable.new_user_center);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * 初始化评论
	 */
	public void initCommentDataElse(final int position) {
		final View currentPageView = viewpagerAdapter.getView(position);
		if(currentPageView!=null){
			final View nextToComment_ll = currentPageView.findViewById(R.id.next_to_comment);
			nextToComment_ll.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable() {  
				@Override  
				public void run() {  
					SystemClock.sleep(SLEEP_TIME_SHORT);
					commentCount = (TextView) currentPageView.findViewById(R.id.activity_news_content_item_number);
					commentName = (TextView) currentPageView.findViewById(R.id.activity_news_content_comment_name);
					commentTime = (TextView) currentPageView.findViewById(R.id.activity_news_content_comment_time);
					commentContent = (TextView) currentPageView.findViewById(R.id.activity_news_content_comment_content);
					commentPhoto = (ImageView) currentPageView.findViewById(R.id.activity_news_content_comment_photo_image);
					
					news_comment_ll=(LinearLayout)nextToComment_ll.findViewById(R.id.news_comment_ll);
					news_comment_tv_location=(TextView) nextToComment_ll.findViewById(R.id.news_comment_tv_location);
					/** 添加评论名称 */
					if(User.isLogined()&&!TextUtils.isEmpty(NewsApplication.getUser_2().getReturnUserDTO().getUserName())){
					commentName.setText(NewsApplication.getUser_2().getReturnUserDTO().getUserName());
					}else{
						setCommentName(position);
					}
					
					ReturnNewsDTO currentReturnNewsDTO = sourceNewsList.get(position);
					commentTime.setText(format.format(sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getCommentTime()));
					String addressInfo=currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getGeographicInformation();
					if (addressInfo!=null&&!"".equals(addressInfo)) {
						news_comment_ll.setVisibility(View.VISIBLE);
						news_comment_tv_location.setText(addressInfo);
					}else{
						news_comment_ll.setVisibility(View.GONE);
					}
					commentContent.setText(SmileyParser.getInstance().replace(currentReturnNewsDTO.getReturnCommentsDTO().getNewsInfoDTOs().get(0).getContent()));
					commentCount.setText(mContext.getString(R.string.comment_total)+currentReturnNewsDTO.getReturnCommentsDTO().getCommentCount()+mContext.getString(R.string.comment_amount));
					if(User.isLogined()){
						ImageLoader.load(mContext,
								commentPhoto, NewsApplication.getUser_2()
										.getReturnUserDTO().getPhoto(),
								R.drawable.new_user_center);
					}else{
						commentPhoto.setImageResource(R.drawable.new_user_center);
					}
				}
			});
		}
	
	}
	
	/**
	 * Reads the first comment's location; a null location becomes "", so the text is just the
	 * anonymous-name string.
	 */
	private void setCommentName(int position){
		
		String cityInfo= sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getLocation();
		if(cityInfo==null){
			cityInfo="";
			}
		commentName.setText(cityInfo+mContext.getString(R.string.none_name_person));
	}
	
	/**
	 * 设置分享的图片地址(内部使用)
	 */
	protected void setShareContentImgUrl(String shareStr) {
		if(shareStr != null){		
			
			Document doc_html = Jsoup.parse(shareStr);
			
			String shareContent =doc_html.getElementsByClass("content").text();
			if(!TextUtils.isEmpty(shareContent)){
				shareMessage = shareContent;
			}
			Elements imgs = doc_html.getElementsByTag("img");
			
			if(imgs == null || imgs.size() == 0){
				return;
			}
			
			shareImageUrl = imgs.get(0).attr("src");
		}
	}
	/**
	 * Bridge named "imagelistener"; the page script calls these methods, which the WebView runs
	 * off the UI thread.
	 */
	public class JavascriptInterface {
		
		private Context context;
		
		public JavascriptInterface(Context context) {
			this.context = context;		
		}
		
		@android.webkit.JavascriptInterface
		public void collImageSrc(int index,String imageUrl,String imageClass){
			/*记录文章中的图片地址，供大图浏览使用*/
			if(imageUrl!=null&&!"".equals(imageUrl)){/*判断图片地址有效*/
				if(!TextUtils.isEmpty(imageClass))
					/*此处可以判断是否不为jh语音图片或jh标识  在android平台进行拦截  这样高清图浏览时不会将语音图片传入造成错位*/
					if(imageClass.equals("Video")||imageClass.equals("Audio")||imageClass.equals("jh")){
						
					}else
						NewsContentActivity.this.viewpagerAdapter.addItem(index, imageUrl);
				else
					NewsContentActivity.this.viewpagerAdapter.addItem(index, imageUrl);
			}
		}
		
		@android.webkit.JavascriptInterface
		public void getWriterInfo(String writerID,String orgID){
			
			if(checkNewWork(true)){
				Intent intent = new Intent(context, NewsWriterActivity.class);
				if(!TextUtils.isEmpty(writerID)){
					intent.putExtra("NewsWriterID", writerID);
				}
				if(!TextUtils.isEmpty(orgID)){
					intent.putExtra("NewsOrgID", orgID);
				}
				startActivity(intent);
			}
		}
		
		@android.webkit.JavascriptInterface
		public void openImage(int index,String img,String imgClass){
			/*点击网页中的图片时打开大图浏览，视频和音频图标除外*/
			if(!TextUtils.isEmpty(imgClass))
				if(imgClass.equals("Video")||imgClass.equals("Audio")){
					
				}else{
					Intent intent = new Intent();
					intent.putExtra("image", img);
					intent.putStringArrayListExtra("paths", NewsContentActivity.this.viewpagerAdapter.getViewList(index));
					intent.setClass(context, ImageShowActivity.class);
					context.startActivity(intent);
				}
			else
				    {
						Intent intent = new Intent();
						intent.putExtra("image", img);
						intent.putStringArrayListExtra("paths", NewsContentActivity.this.viewpagerAdapter.getViewList(index));
						intent.setClass(context, ImageShowActivity.class);
						context.startActivity(intent);
						
					}
		}
		
	}
	
	
	/**
	 * Bridge named "tag": a tapped tag opens the search screen with that text.
	 */
	public class JavascriptInterfaceTag{
		
		
		@android.webkit.JavascriptInterface
		public void click(String tag){
			Intent i=new Intent(NewsContentActivity.this,NewsSearchActivity.class);
			i.putExtra("tag", tag);
			NewsContentActivity.this.startActivity(i);
		}
	}
	
	/**
	 * JavascriptInterfaceVideo 内部使用
	 */
	public class JavascriptInterfaceVideo {
		
		@android.webkit.JavascriptInterface
		public void clickOnAndroid(String videoUrl){
			if (!TextUtils.isEmpty(videoUrl)) {
				Intent intent = new Intent(NewsContentActivity.this, VideoPlayActivity.class);
				intent.putExtra("videopath", videoUrl);
				NewsContentActivity.this.startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// These three tags are non-null only on the per-page buttons that stored themselves under
		// their own id in showNewsContent.
		final TextView report=(TextView) v.getTag(R.id.report);
		Button tonextBtn=(Button)v.getTag(R.id.lookallcomment);
		TextView read_paper=(TextView)v.getTag(R.id.read_original_paper);
		if (v == backButton) {
            
			Intent intent=new Intent();
			setResult(RESULT_OK,intent);
			cancelWindows();
			
		} else if (v == layoutBtnSave) {
			// A selected save button means the article is already a favourite, so the tap removes
			// it; otherwise it adds it.
			if(!NetworkUtils.isNetworkAvailable(this)){
				showToastShort("网络连接失败，请检查网络");
			}else
				if (!saveBtn.isSelected()) {
					/* 收藏文章 */
					User user = NewsApplication.getUser_2();
					if (user.isLogined()) {
						// While a favourite request is in flight isClick is false and further taps
						// do nothing.
						if (isClick ){
							isClick = ! isClick ;
							refreshIntentCollectState(true);
						}
					} else {
						showToastShort(getString(R.string.please_login_first));
						/* 登录后收藏 */
						user.login(NewsContentActivity.this);
					}
				} else {
					/* 取消收藏 */
					User user = NewsApplication.getUser_2();
					if (user.isLogined()) {
						if (isClick){
							isClick = ! isClick ;
							refreshIntentCollectState(false);
						}
						
					} else {
						showToastShort(getString(R.string.please_login_first));
						user.login(NewsContentActivity.this);
					}
				}
		} else if (v == goodBtn) {
			/* 获得点赞 */
			if(!NetworkUtils.isNetworkAvailable(this)){
				showToastShort("网络连接失败，请检查网络");
			}else{
				// The progress dialog is shown before the request and dismissed by addResult or
				// removeResult.
				if (loaddialog==null) {
					loaddialog = new ProgressDialog(this);
					loaddialog.setMessage("操作中...");
				}
				loaddialog.show();
				// The position comes from the tag set by initPraiseState.
				int position= (Integer) v.getTag();
				// 点赞
				if (goodBtn.isSelected()) {
					excuteTask(new RemovePraiseTask(sourceNewsList
							.get(position), removeResult));
				} else {
					excuteTask(new AddPraiseTask(sourceNewsList
							.get(position), addResult));
				}
			}
			
		} else if (v == menuSetting) {
			// Toggles the popup; opening it also asks for the current article's author info, and
			// only an "IsSuccess" true reply with "Data.OrgId" and "Data.UserId" reveals the
			// author button and stores the ids it uses.
			if (popSetting != null && popSetting.isShowing()) {
				popSetting.dismiss();
				menuSetting.setSelected(false);
			} else {
				showFontSetting();
				menuSetting.setSelected(true);
				
				if(sourceNewsList!=null && sourceNewsList.size()>0){
					String newsId = sourceNewsList.get(currentIndex).getNewsId();
					if(!TextUtils.isEmpty(newsId)){
						executeTaskIfNotExist(new GetAuthorInfosTask(mContext, newsId, new IAddResult() {
							
							@Override
							public void success(Object obj) {
								try {
									JSONObject ob = new JSONObject(String.valueOf(obj));
									boolean b = ob.getBoolean("IsSuccess");
									if(b==false){
										layoutBtnAuthor.setVisibility(View.GONE);
									}else{
										layoutBtnAuthor.setVisibility(View.VISIBLE);
										JSONObject ob2 = ob.getJSONObject("Data");
										orgId = ob2.getString("OrgId");
										userId = ob2.getString("UserId");
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
							}
							
							@Override
							public void fail(Object obj) {
								layoutBtnAuthor.setVisibility(View.GONE);
							}
						}));
						
					}
				}
				
			}
		} else if (v == shareButton) {
			/* 分享操作 */
			/*开启文字与分享页面*/
			showShareLayout();
			String shareStr = "";
			View view = viewpagerAdapter.getView(currentIndex);
			if(view!=null){
				WebView webView = (WebView) view.getTag(webviewTag);
				if(webView!=null){
					shareStr=(String) webView.getTag();
				}
			}
			setShareContentImgUrl(shareStr);
			// Stops here when no app on the device can share.
			if(!shareView.checkSupportShare()){
				showToastShort(getString(R.string.no_share_app));
				return;
			}
			try {

				String url_base=HttpUtil.URL_BASE;
			
				if(firstLoadShare){
					shareDialog = new ProgressDialog(this,true);
					shareDialog.show();			
					firstLoadShare=false;
				}
				
				if((!TextUtils.isEmpty(shareImageUrl))&&(shareImageUrl.startsWith("http://"))){
					String saveLocation = FileCache.getInstance(this).getLocalFileAbsoluteName(shareImageUrl, FileCache.FileEnum.IMAGE);
					File imagefile = new File(saveLocation);
					if(imagefile != null && imagefile.exists() && imagefile.length() > 0){
						loadImgStatus = 1;
						dissmissShareDialog(shareDialog);
					} else {
						DownloadService.getInstance().executeDownloadTask(shareImageUrl, saveLocation, webviewPicDownLoadListener);
					}
				}
				// Example: news id "abc" gives URL_BASE + "/view/Index?id=abc", which
				// queryShareURL uses before calling queryNewsRunnable.
				shareUrl = url_base+ "/view/Index?id="+ newsContentObj.getNewsId();
				newsContentObj.queryShareURL(this,queryNewsRunnable,shareUrl);
				if(popSetting!=null&&popSetting.isShowing()){
					popSetting.dismiss();
					menuSetting.setSelected(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (v == menuComment) {
			if(checkNewWork(false)){
				if (popSetting != null && popSetting.isShowing()) {
					popSetting.dismiss();
					menuSetting.setSelected(false);
				}
				// Starts the comment screen with the typed text as draft, then clears and hides
				// the bar; onActivityResult brings the bar back when that flow returns with
				// request code 2.
				PostCommentDTO postCommentDTO = new PostCommentDTO();
				postCommentDTO.setNewId(sourceNewsList.get(currentIndex).getNewsId());	
				postCommentDTO.setToUserId(ContextDTO.getUserId());
				postCommentDTO.setParentId("00000000-0000-0000-0000-000000000000");
				NewsCommentActivity.startActivityWithNameFromContent(this,postCommentDTO,menuComment.getText().toString());
				menuComment.setText("");
				sendcommentView.setVisibility(View.GONE);
			}else{
				showToast("网络连接失败，请检查网络");
			}
		} else if (v == sizeBigButton) {
			changeToBig(sizeBigButton, sizeNormalButton, sizeSmallButton);
		} else if (v == sizeNormalButton) {
			changeToNormal(sizeBigButton, sizeNormalButton, sizeSmallButton);
		} else if (v == sizeSmallButton) {
			changeToSmall(sizeBigButton, sizeNormalButton, sizeSmallButton);
		}else if(v==report){
			// The position comes from the report view's plain tag, set in showNewsContent.
			ReturnNewsDTO currentReturnNewsDTO = this.sourceNewsList.get((Integer)report.getTag());
			reportNews(currentReturnNewsDTO);
		}else if(v==tonextBtn){
			NewsCommentListActivity.startActivityWithName(mContext,(ReturnNewsDTO)tonextBtn.getTag());
		}else if(v==read_paper){
			/*用浏览器打开原文链接*/
			ReturnNewsDTO currReturnNewsDTO =(ReturnNewsDTO) read_paper.getTag();
			// Only http and https links are offered, through a chooser; anything else, or a link
			// no app resolves, shows the invalid-address toast.
			if(!TextUtils.isEmpty(currReturnNewsDTO.getNewsUrlNew())&&(currReturnNewsDTO.getNewsUrlNew().startsWith("http://")||currReturnNewsDTO.getNewsUrlNew().startsWith("https://"))){
				Intent it= new Intent();
        		it.setAction("android.intent.action.VIEW");
        		Uri ur = Uri.parse(currReturnNewsDTO.getNewsUrlNew());
        		it.setData(ur);
        		if(this.mContext.getPackageManager().resolveActivity(it,PackageManager.MATCH_DEFAULT_ONLY)!=null){
        			Intent chooser= Intent.createChooser(it, "");
            		mContext.startActivity(chooser);
        		}else{
        			showToastLong(getString(R.string.invalidate_address));
        		}
			}else{
				showToastLong(getString(R.string.invalidate_address));
			}
		}else if(v==layoutBtnCopy){
			
			// Copies whatever URL the current page's WebView reports, if that page is built.
			if(mClipboardManager == null){
				mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			}
			tmpViews=viewpagerAdapter.getTmpViews();
			if(tmpViews.get(currentIndex)!=null){
				WebView tmpWebview = (WebView)tmpViews.get(currentIndex).getTag(webviewTag);
				mClipboardManager.setText(tmpWebview.getUrl());
				BaseToastV.getInstance(getApplicationContext()).showToastShort(
						"复制成功");
				}
		}else if(v==layoutBtnAuthor){
			// Uses the author ids stored by the settings menu's author query, leaving out an empty
			// id.
			if(checkNewWork(true)){
				Intent intent = new Intent(NewsContentActivity.this, NewsWriterActivity.class);
				if(!TextUtils.isEmpty(userId)){
					intent.putExtra("NewsWriterID", userId);
				}
				if(!TextUtils.isEmpty(orgId)){
					intent.putExtra("NewsOrgID", orgId);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		/*清空各页面webview的内容*/
		 if(viewpagerAdapter!=null){
			 // Each built page's WebView is loaded with an empty document before the list and
			 // pager views are dropped.
			 for(int idx=0; idx<viewpagerAdapter.getCount(); idx++) {
				 View v = viewpagerAdapter.getView(idx);
					if(v!=null){
						WebView m = (WebView) v.findViewById(R.id.activity_news_content_webview);
						if(m!=null)
							m.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
					}
					
				}
		}
		// Clears and drops the article list, which the adapter and pager listener were given.
		if(this.sourceNewsList != null && !this.sourceNewsList.isEmpty()){
			this.sourceNewsList.clear();
			this.sourceNewsList = null;
		}
		if(newsContentViewPager != null){
			this.newsContentViewPager.removeAllViews();
			this.newsContentViewPager = null;
		}
		if(!TextUtils.isEmpty(htmlContent)){
			htmlContent = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	public void cancelWindows(){
		Intent intent1 = new Intent();

		intent1.setClassName(
				"com.jh.news.v4", "HomePaperActivity");

		// With the stored "tag" flag true (the default) or justFinish set, the screen just
		// finishes; only when the flag is false and justFinish is off does it start the init
		// activity before finishing.
		if (this.sp.getBoolean("tag", true)&&!justFinish)
		{
			// 退出
		}else{
			if(!justFinish){
				Utils.startInitActivity(this);
				
			}
		}
		this.finish();
	}
	
	/**
	 * Builds a launch intent for a single article known only by id, name and title (as from a
	 * notification); the literal keys match the ALLNEWS, POSTION, COLUMNNAME and FROMWHERE
	 * constants. CLEAR_TOP reuses an existing instance below in the task, and the part id is
	 * stored in a static field of HomePaperActivity.
	 */
	public static Intent getIntent(Context context,String bizId,String partName,String fromWhere,String title,String partid){
		HomePaperActivity.notificationPartID = partid;
        Intent i = new Intent();
        ReturnNewsDTO newslist = new ReturnNewsDTO();
        newslist.setNewsId(bizId);
        newslist.setPartName(partName);
        newslist.setTitle(title);
        ArrayList<ReturnNewsDTO> al = new ArrayList<ReturnNewsDTO>();
        al.add(newslist);
        i.putExtra("allnews",al);
		i.putExtra("position", 0);
		i.putExtra("columnName", partName);
		i.putExtra("fromWhere", fromWhere);
		i.setClass(context, NewsContentActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
	}
	
	@Override
	public void showContent(int position, View view) {
		if(currentIndex == position){
			initState(position);
		}
		ReturnNewsDTO dto = sourceNewsList.get(position);
		showNewsContent(view, dto, position,true);
	}
	
	/**
	 * Shown only when this class is the top activity of the first running task, and auto-dismissed
	 * after 1500 ms; dismissing returns STATE_DELETED=1 with the id and position, removes the
	 * article from the local table and the list, and finishes.
	 */
	private void showDeletedDialog(final ReturnNewsDTO newsDTO, final int position){
		progressDialog = new ProgressDialog(NewsContentActivity.this, true);
		progressDialog.setProgressBarVisible(View.GONE);
		progressDialog.setProgressDialogLLPadding(40, 10, 55, 10);
		progressDialog.setMessage(getString(R.string.news_has_deleted));
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Bundle bundle = new Bundle();
				bundle.putInt(STATE_DELETED, 1);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.putExtra("newsID", newsDTO.getNewsId());
				intent.putExtra("newsPosition", position);
				PartListDBHelper.getInstance().deleteNewsById(newsContentObj.getNewsId());
				if (sourceNewsList != null && sourceNewsList.size() > currentIndex){
					sourceNewsList.remove(currentIndex);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ActivityManager activityManager=   
		            (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);   
		
		// Asks for up to 10 tasks but only the first one's top activity is checked.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
		
		try {
			String topName = runningTaskInfos.get(0).topActivity.getClassName();//此句有可能抛异常
			if(topName.equals("com.jh.news.news.activity.NewsContentActivity")){
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog!= null && 
						progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
			}
		}, 1500);
	}
	/**
	 * Runs when the short-URL query returns. Title falls back to the platform name, message
	 * prefers shareMessage, and the link is the short URL if the query succeeded, else shareUrl
	 * when a default news id exists, else the news URL with add.
	 */
	Runnable queryNewsRunnable = new Runnable() {
		
		@Override
		public void run() {
			loadShortUrlStatus = 1;
			String title = newsContentObj.getTitle();
			if(TextUtils.isEmpty(title)){
				title=NewsContentActivity.this.getString(R.string.platform);
			}
			String content=title;
			String message = title;
			if (!TextUtils.isEmpty(shareMessage)) {
				message = shareMessage;
			}
			String imgurl = null;
			if(!TextUtils.isEmpty(shareImageUrl)){
				imgurl = shareImageUrl;
			}
			String site=NewsContentActivity.this.getString(R.string.platform);
			String remoteAddress = null ;
			if (newsContentObj.isResult() && !TextUtils.isEmpty(newsContentObj.getShortUrl())) {
				remoteAddress = newsContentObj.getShortUrl();
			} else if (NewsApplication
					.existDefaultNewsId()) {
				remoteAddress = shareUrl;
			} else {
				remoteAddress = newsContentObj.getNewsUrlWithAdd();
			}
			
			HashMap<Integer, String> shareUrls = ShareAppContentController.getShareContentForNews(remoteAddress , title, content, message,site);
			shareView.setShareContentMap(remoteAddress , title, shareUrls, imgurl, message,site);
			dissmissShareDialog(shareDialog);
		}
	};
	
	private void showRecommendRead(final ReturnNewsDTO newsContentObject,final View view){
			
		
		// Fills the page's recommended-reading list when the query returns; the list and its
		// container are cached as tags like the other page views.
		newsContentObject.queryRecommendRead(NewsContentActivity.this,new Runnable() {
						
			@Override
			public void run() {
				if (view != null) {
					
					final AtlasContentDto  contentDto = newsContentObject.getContentDto();
					LinearLayout recommendread=(LinearLayout)view.getTag(R.id.recommendread);
					if(recommendread==null){
						recommendread=(LinearLayout)view.findViewById(R.id.recommendread);
						view.setTag(R.id.recommendread, recommendread);
					}
					ListView recommendread_list=(ListView)view.getTag(R.id.recommendread_list);
					if(recommendread_list==null){
						recommendread_list=(ListView)view.findViewById(R.id.recommendread_list);
						view.setTag(R.id.recommendread_list, recommendread_list);
					}
					// Shown only when the first data group exists and has at least one article;
					// otherwise both the block and the list are hidden.
					if (contentDto != null && contentDto.getData() != null&& !contentDto.getData().isEmpty() && contentDto.getData().get(0) != null
							&& contentDto.getData().get(0).getNewsList() != null
							&& !contentDto.getData().get(0).getNewsList().isEmpty()) {
						recommendread.setVisibility(View.VISIBLE);
						recommendread_list.setVisibility(View.VISIBLE);
						recommendread_list.setAdapter(new RecommendReadAdapter(mContext,contentDto.getData().get(0).getNewsList()));
						setPullLvHeight(recommendread_list);
					} else {
						recommendread.setVisibility(View.GONE);
						recommendread_list.setVisibility(View.GONE);
					}
					if(contentDto != null){
						recommendread_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								
								List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
								list.add(newsContentObject.getContentDto().getData().get(0).getNewsList().get(arg2));
								// The tapped item opens a new one-article instance with request
								// code 0, which makes justFinish true in that instance.
								NewsContentActivity.startNewsContentActivity(NewsContentActivity.this, list, 0, "推荐阅读",FROM_HOME_LIST, 0);
								
							}
						});
					}
					
				}

				
			}
		});
	}
	
	/**
	 * Sizes the list to show every row: each row is measured with unspecified specs (0,0) and the
	 * heights are summed plus dividers. Example: 3 rows of 120 px and a 2 px divider give 360 +
	 * 2*2 = 364. Called only with a non-empty list; an empty one would give -dividerHeight.
	 */
	private void setPullLvHeight(ListView pullLv) {
		        // 按所有子项高度累加设置listview的高度
				ListAdapter listAdapter = pullLv.getAdapter(); 

				int totalHeight = 0;
				int len = listAdapter.getCount();
				for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
					View listItem = listAdapter.getView(i, null, pullLv);
					listItem.measure(0, 0); //计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = pullLv.getLayoutParams();
				params.height = totalHeight + (pullLv.getDividerHeight() * (pullLv.getCount() - 1)); //listView.getDividerHeight()获取子项间分隔符占用的高度
				//params.height最后得到整个ListView完整显示需要的高度
				pullLv.setLayoutParams(params);
	}
	
	/**
	 * Recursively deletes files and directories whose lastModified() is below numDays, compared
	 * directly as a millisecond value, and returns how many deletions succeeded; a directory is
	 * only removed when its contents went first. A null listFiles() result ends the walk inside
	 * the catch with the partial count.
	 */
	private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
	
	/**
	 * Returns the text after the first underscore, e.g. "a_b_c.jpg" gives "b_c.jpg"; no underscore
	 * or an empty URL gives null.
	 */
	private String getFileNameByFileUrl(String url){
		if(!TextUtils.isEmpty(url) && url.indexOf("_")> -1)
			return url.substring(url.indexOf("_") + 1);
		return null;
	}
	
	/* heygold begin */
	private void showHeyDialog() {
		// The dialog's login callback opens the login screen.
		HeyDialog heyDialog=new HeyDialog(this);
		heyDialog.setCallBack(new IClickHeyDialogCallBack() {
			
			@Override
			public void gotoLoginTask() {
				Intent intent = new Intent(NewsContentActivity.this, LoginActivity.class);
				startActivity(intent);			}
		});
		heyDialog.showHeyDialog();
	}
	/* heygold end */
	private void showAdvertise(final View currentview,final int position){
		// Sets up ads for one page: the showing callback makes the ad full width and checks
		// whether it is on screen, clicks go through the author lookup, and load results are
		// routed by page position.
		if(currentview!=null){
			final AdsViewForIndieApp advView=(AdsViewForIndieApp)currentview.getTag(advertismentTag);
			((View)currentview.getTag(newsContent_contentTag)).setVisibility(View.VISIBLE);
			advView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {
				
				@Override
				public void advertiseShowing(AdvertisementView adview,int pose) {
					try {
						if(NewsContentActivity.this.isFinishing()){
							return;
						}
						// pose is the page position passed with setAdvertiseShow, so the view
						// comes from the page the ad belongs to.
						View currView_ad=viewpagerAdapter.getView(pose);
						((View)currView_ad.getTag(newsContent_contentTag)).setVisibility(View.VISIBLE);
						adview.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						adview.setLayoutParams(params);
						listenAdsInscreenForShowGold(adview, pose);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
			},position);
			advView.setAdvertiseClick(new AdvertisementView.AdvertiseClick() {
				
				@Override
				public void advertiseOnClick(AdvertiseResponseDTO responseDTO,int adstype) {
					getAuthorIdInfoToClick(newsContentObj.getNewsId(), advView, responseDTO, adstype);
				}
			});
				
			 /*接口初始化*/
			if(callBack==null){
				callBack=new IAdsContentPageCallBack() {

					@Override
					public void loadAdsFailed(String mes) {
					}

					@Override
					public void loadAdsSuccess(
							List<AdvertiseResponseDTO> advertisementInfos,int pos) {
						View currtview=viewpagerAdapter.getView(pos);
						if(currtview!=null){
							AdsViewForIndieApp advView=(AdsViewForIndieApp)currtview.getTag(advertismentTag);
							advView.FillDataByContentPage(advertisementInfos);
						}
					}
				};
				AdsContentPageCallBackManager.getInstance().setCurrentActivity(callBack);
			}
			// Starts the ads view's on-screen watch for this page position.
			advView.listenAdsInscreen(position);
		}
	}
	
	public void listenAdsInscreenForShowGold(final View adView,final int position){
		try {
			// An ad already visible above the bottom bar counts the view and may offer the dialog
			// at once; otherwise a pre-draw listener checks on every frame.
			if(AdvertisementUtils.isViewInScreen(adView,menuComment.getHeight())){
				getAuthorIdInfoToBrowse(position, (AdsViewForIndieApp)adView);
				showGoldDialog(position);
			}else{
				ViewTreeObserver observer=adView.getViewTreeObserver();
				//页面浏览统计记录
	            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
	                
	                @Override
	                public boolean onPreDraw() {  
	                	//获取视图在屏幕中的绝对位置
	                    int[] location = new int[2];  
	                    adView.getLocationOnScreen(location);  
	                    int x = location[0];  
	                    int y = location[1];  
	                    int screenWidth = AdvertisementUtils.getScreenWidth(adView.getContext());
	                    int screenHeight = AdvertisementUtils.getScreenHeight(adView.getContext());
	                    // Counts when the ad's left edge lies within the screen width and its top
	                    // is not below screenHeight minus the bar height. Example: screen 1920 px
	                    // and bar 100 px fire once y ≤ 1820, after which the listener removes
	                    // itself; returning true lets drawing continue.
	                    if(x >= 0 && x < screenWidth){
		                    if(y > screenHeight - menuComment.getHeight()){
						    }else{
						    	showGoldDialog(position);
						    	getAuthorIdInfoToBrowse(position, (AdsViewForIndieApp)adView);
						    	observer.removeOnPreDrawListener(this);  
							}
	                    }
                    return true;
	                } 
	            });
			}
	    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showGoldDialog(final int position){
		// Only for logged-out users on the current page, and only once per process, since the flag
		// is a static shared with SlidiTemType_ListFragment; the dialog appears 4000 ms later.
		if(!ILoginService.getIntance().isUserLogin() && position==currentIndex && 
				SlidiTemType_ListFragment.hasShowHeyDialog==false){
			SlidiTemType_ListFragment.hasShowHeyDialog = true;
			try {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							showHeyDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, 4000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**获取作者Id 点击方式
	 * @param newsId
	 * @param advView
	 * @param responseDTO
	 * @param adstype
	 */
	public void getAuthorIdInfoToClick(String newsId,final AdsViewForIndieApp advView,final AdvertiseResponseDTO  responseDTO,final int adstype){
		
		// Without a network the click is recorded and the ad opened with no author id; with one,
		// the writer lookup runs first and its failure falls back to the same path.
		if(!NetStatus.hasNet(this)){
			advView.clickAdvertise(responseDTO,adstype);
			gotoBrowser(NewsContentActivity.this, responseDTO, adstype,null);
		}else{
			excuteTask(new GetWriterInfoTask(this,newsId, null) {
				@Override
				public void fail(String str) {
					super.fail(str);
					advView.clickAdvertise(responseDTO,adstype);
					gotoBrowser(NewsContentActivity.this, responseDTO, adstype,null);
				}
				@Override
				public void success() {
					super.success();
					// The click is recorded and the ad opened only when the lookup returned an
					// author id.
					if (super.getAuthorId()!=null) {
						advView.setAuthorId(super.getAuthorId());
						advView.clickAdvertise(responseDTO,adstype);
						gotoBrowser(NewsContentActivity.this, responseDTO, adstype,super.getAuthorId());
					}
				}
				});
		}
	}
	
	private void gotoBrowser(Context context,AdvertiseResponseDTO advertiseBean,int type,String authorId){
		// Opens the ad's page in CustomHtmlUrlActivity, passing the author id (possibly null).
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(context, advertiseBean, type,authorId);
	}
	
	/**获取作者Id 浏览量方式
	 * @param position
	 * @param advertiseView
	 */
	private void getAuthorIdInfoToBrowse(final int position,final AdsViewForIndieApp advertiseView){
		// Without a network the view is counted without an author id; otherwise the writer lookup
		// for that page's article runs first.
		if(!NetStatus.hasNet(this)){
			Log.e("NewsContentActivity", getResources().getString(R.string.web_error));
			showAdvertiseDetails(position, advertiseView,null);
		}else{
				//浏览量统计记录
				excuteTask(new GetWriterInfoTask(
						this,sourceNewsList.get(position).getNewsId(),
						null) {
					@Override
					public void fail(String str) {
						super.fail(str);
						showAdvertiseDetails(position, advertiseView,null);
					}
					@Override
					public void success() {
						super.success();
						// A successful lookup without an author id counts nothing.
						if (super.getAuthorId()!=null) {
							showAdvertiseDetails(position, advertiseView,super.getAuthorId());
						}
					}
					});
		}
	}
	/**
	 * 有新闻作者id请求拿到页面显示广告的位置位于屏幕的时候把作者id传递
	 * @param position  页面滑到的位置
	 * @param advertiseView 容纳广告视图组件  
	 * @param AuthorId  作者Id
	 */
	private void showAdvertiseDetails(int position, final AdsViewForIndieApp advertiseView,String AuthorId) {
		// Counts the view only if the ad's page is still the current page, attaching the author id
		// when known; 2 is passed through to browseAdvertise unchanged.
		if(position == currentIndex){
			if(AuthorId!=null){
				advertiseView.setAuthorId(AuthorId);
			}
			advertiseView.browseAdvertise(2);
		}
	}
}
