/*
 * Screen where the user writes a comment on a news item or a reply to a comment, then posts it.
 * The static launchers pass a PostCommentDTO under the "dto" extra, plus an optional draft, list
 * position and comment flag, and onCreate reads these before building the views. A four-page emoji
 * panel, a location line and voice search feed the text box. A keyboard-state listener, a Timer
 * and a Handler keep the emoji popup and the soft keyboard from showing at the same time. Sending
 * posts through PostCommentDTO.queryPostComment and finishes with result 100 on success, while
 * leaving returns result 200 with the unsent draft.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.common.search.view.SearchEditText;
import com.jh.net.JHIOException;
import com.jh.news.R;
import com.jh.news.com.model.ExpressionStorage;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.more.activity.SearchEditTextActivity;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.view.KeyboardLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * @Title: NewsCommentActivity.java
 * @Package: com.jh.news.news.activity
 * @Description: 新闻评论
 */
public class NewsCommentActivity extends SearchEditTextActivity implements OnClickListener {

	/** 评论返回页面判断用的 */
	private final static int FROMCOMMENT = 0;

	/** 回复返回页面判断用的 */
	private final static int FROMREPLY = 1;

	/** 正文返回页面判断用的 */
	private final static int FROMCONTENT = 2;

	/** 判断编辑框中是是否有表情用 */
	private final static String KUOHAO_LEFT = "[";
	/**
	 * Marks the end of an emoji code such as "[ab]". Both the overflow trimming and
	 * deleteExpression test the text before the cursor against it.
	 */
	private final static String KUOHAO_RIGHT = "]";
	/**
	 * Length of one emoji code. deleteExpression removes this many characters as one unit, and an
	 * emoji is only inserted while at least this much room remains.
	 */
	private final static int LENGTH4 = 4;
	/**
	 * Character cap for a comment. The counter shows TEXT_LENGTH minus the current length, and
	 * afterTextChanged trims any text past it.
	 */
	private final static int TEXT_LENGTH = 400;

	/**
	 * 屏幕维度
	 */
	private final static int RESOLUTION1080 = 1080;
	private final static int RESOLUTION1280 = 1280;
	private final static int RESOLUTION1776 = 1776;
	private final static int RESOLUTION720 = 720;
	private final static int RESOLUTION854 = 854;
	private final static int RESOLUTION480 = 480;
	private final static int RESOLUTION320 = 320;

	// 新闻位置图标
	private RelativeLayout ivLocation;
	// 新闻表情
	private RelativeLayout ivExpression;
	// 新闻语音
	private RelativeLayout ivVoice;
	// 关闭按钮
	private Button btReturn;
	// 评论发送按钮
	private RelativeLayout btSend;
	// 评论框外的关闭区域
	private View activity_news_comment_closelayout;
	// 打开时带来的草稿
	private String oldContent;
	// 打开时带来的评论id，返回时交还
	private String oldCommentId;
	// id
	private String commentId;
	/**
	 * Built fresh by sendComment and read again in the send callbacks, which take the post result
	 * and the deleted flag from it.
	 */
	private PostCommentDTO post;
	// dto带来的新闻id、ToUserId、ParentId
	private String newId, toUserId, parentId;
	// 发送中
	private ProgressDialog sendDialog;
	// 城市
	private String cityInfo;
	// 省
	private String provinceInfo;
	// 表情部分
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private List<View> listViews, dots;
	private PopupWindow locationPopupwindow, expressionPopupwindow;

	/*** 评论编辑框容器 */
	private KeyboardLayout keyboardLayout;
	private View parent;
	private int height;
	private int width;
	private TextView tvNumber;
	/**
	 * Text length recorded by onTextChanged. afterTextChanged and the emoji grid's click handler
	 * read it, so it must be current before either runs.
	 */
	private int length;
	private InputMethodManager imm;
	// 位置、表情layout
	private LinearLayout newslocationlayout, activity_new_comment_bg, expressionlayout;
	/**
	 * Cursor position saved when the text overflows. The trimming deletes backwards from here.
	 */
	private int selectionStart;
	private EditText etContent;
	/**
	 * Holds the current toast so showToastShort can cancel it before showing the next one.
	 */
	private Toast toast;
	private String sharedPreferenceskey = "pinglunyu";
	private android.content.SharedPreferences sharedPreferences;
	/**
	 * Address strings from the stored location. Only entry 0 is used, both for the location line
	 * and as the geographic info sent with a post.
	 */
	private List<String> address;
	/**
	 * Set to true when the emoji button asks for the panel. A later keyboard-hide event then opens
	 * the panel, and BIAOQING clears the flag once the popup is shown.
	 */
	private boolean expressionboolean = false;
	/**
	 * Delays messages by 1 ms and sends them to the handler, so views are only changed on the
	 * handler's thread. onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	// 回复的评论在列表中的位置，-1为评论新闻
	private int groupPosition = -1;

	/** 判断是否是评论 true为是 */
	private boolean iscomment;

	/** 位置高度 */
	private static final int LOCATION_HEIGHT1 = -30;
	private static final int LOCATION_HEIGHT2 = -50;
	private static final int LOCATION_HEIGHT3 = -60;
	private static final int LOCATION_HEIGHT4 = -85;
	private static final int LOCATION_HEIGHT5 = 10;

	private static final int EXPRESSION_TIME = 3;
	/**
	 * Handler message codes. HIDEEXPRESSION makes the emoji area visible and leads to BIAOQING,
	 * which shows the popup. SHOWEXPRESSION hides the area and dismisses the popup.
	 */
	private static final int BIAOQING = 16;
	private static final int SHOWEXPRESSION = 6;
	private static final int HIDEEXPRESSION = 8;

	/**
	 * Intent extra key under which every launcher stores the PostCommentDTO. onCreate reads it
	 * with no null check.
	 */
	private static final String DTO = "dto";

	/**
	 * 窗口是否已获得焦点 true为是
	 */
	private boolean isTop = false;

	/**
	 * TimerTask code runs on the Timer's thread and can't touch views, so it only posts codes
	 * here. Each code is handled on the thread that created this Handler.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The emoji area is revealed now, but the popup is shown by a separate BIAOQING
			// message about 1 ms later.
			if (msg.what == HIDEEXPRESSION) {
				expressionlayout.setVisibility(View.VISIBLE);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(BIAOQING);
					}
				}, 1);

			}

			// The keyboard has appeared, so the emoji area is collapsed and the popup closed, and
			// the two never overlap.
			if (msg.what == SHOWEXPRESSION) {
				expressionlayout.setVisibility(View.GONE);
				if (null != expressionPopupwindow) {
					expressionPopupwindow.dismiss();
				}
			}
			if (msg.what == BIAOQING) {
				// The isShowing check means a repeated BIAOQING does not open a second popup.
				// Clearing the flag stops later keyboard hides from reopening the panel.
				if (null != expressionPopupwindow && !expressionPopupwindow.isShowing()) {
					expressionPopupwindow.showAsDropDown(activity_new_comment_bg);
					expressionboolean = false;
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, as the Callback
			// contract specifies.
			return false;
		}
	});

	KeyboardLayout.onKybdsChangeListener kybdsChangeListener = new KeyboardLayout.onKybdsChangeListener() {
		@Override
		public void onKeyBoardStateChange(int state) {
			// Builds the emoji popup first if the emoji area has not been found yet.
			if (null == expressionlayout) {
				createExpressionPopupwindow();
			}
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_SHOW:
				// Keyboard shown: SHOWEXPRESSION goes through the timer rather than straight to
				// the handler.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(SHOWEXPRESSION);
					}
				}, 1);

				break;
			case KeyboardLayout.KEYBOARD_STATE_HIDE:
				// The emoji panel is opened only when the keyboard was hidden because of the emoji
				// button. Any other keyboard hide leaves the panel closed.
				if (expressionboolean) {
					handler.sendEmptyMessage(HIDEEXPRESSION);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 强制显示软键盘
	 */
	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requests the keyboard for the text box, then toggles the input method with the
		// forced-show flag.
		imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 强制隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	/**
	 * 经纬度回调
	 */

	private NewsJHLocationListener mJhLocationListener;

	/**
	 * The listener uses the network provider with a 0 ms and 0 m interval, which asks for the
	 * first fix as soon as one is available. A listener still waiting is replaced, so onStop has
	 * only one to unregister. Registration failures are only logged.
	 */
	private void registerLocationListener() {
		if (mJhLocationListener != null) {
			LocationService.getInstance().unregisterListener(mJhLocationListener);
		}
		mJhLocationListener = new NewsJHLocationListener();
		if (mJhLocationListener != null) {
			try {
				LocationService.getInstance().registerListener(this, ProviderEnum.NETWROK, 0, 0, mJhLocationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class NewsJHLocationListener implements JHLocationListener {

		@Override
		public void onLocationChanged(LocationInfo location) {
			// The first fix is stored on the shared user object. The listener is then removed, so
			// only one fix is taken per registration, and the user preferences are saved.
			NewsApplication.getUser_2().setLocationInfo(location);
			LocationService.getInstance().unregisterListener(mJhLocationListener);
			mJhLocationListener = null;
			NewsApplication.getUser_2().setUserPreferences(NewsCommentActivity.this);
		}
	}

	/**
	 * 取到黑词数据
	 */
	private List<String> getBlackword() {
		List<String> words = null;
		try {
			// Reads at most 1048576 bytes from a single read call, splits them on commas and
			// caches the list in NewsApplication. Any exception, including an empty file where
			// read returns -1, leaves null as the return value.
			InputStream is = this.getAssets().open("blackword.txt");
			byte[] b = new byte[1048576];
			int length = is.read(b);
			String[] arr = new String(b, 0, length).split(",");
			words = Arrays.asList(arr);
			is.close();
			NewsApplication.getInstance().setWords(words);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return words;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent theme and the no-title feature are set before setContentView. The window
		// feature request has to come before the content is set.
		setTheme(android.R.style.Theme_Translucent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_comment);
		// 注册地理位置
		registerLocationListener();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Falls back to an empty list when there is no stored location, or when the lookup throws
		// NullPointerException.
		try {
			if (null != NewsApplication.getUser_2().getLocationInfo()) {
				address = NewsApplication.getUser_2().getLocationInfo().getAddresses();
			} else {
				address = new ArrayList<String>();
			}
		} catch (NullPointerException e) {
			address = new ArrayList<String>();
		}
		PostCommentDTO dto = (PostCommentDTO) this.getIntent()
				.getSerializableExtra(DTO);
		oldContent = this.getIntent().getStringExtra("oldContent");
		oldCommentId = this.getIntent().getStringExtra("oldCommentId");
		// -1, the default, means a comment on the news item. Any other value is the list position
		// of the comment being replied to, and findView hides the location button for it.
		groupPosition = this.getIntent().getIntExtra("groupPosition", -1);
		iscomment = this.getIntent().getBooleanExtra("iscomment", false);
		sharedPreferences = this.getPreferences(MODE_PRIVATE);
		newId = dto.getNewId();
		commentId = dto.getCommentId();
		toUserId = dto.getToUserId();
		parentId = dto.getParentId();
		inflater = LayoutInflater.from(this);
		parent = inflater.inflate(R.layout.activity_news_comment, null);
		listViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		// findView reads groupPosition, oldContent, address, inflater, listViews and dots, so all
		// of them must be set before this call.
		findView();
		setOnClickListener();
		setEditText(etContent);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	/**
	 * 查找并初始化控件
	 */
	private void findView() {
		keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		ivExpression = (RelativeLayout) this
				.findViewById(R.id.activity_news_comment_expression);
		ivLocation = (RelativeLayout) this
				.findViewById(R.id.activity_news_comment_location);
		// 回复时隐藏位置
		if (groupPosition != -1) {
			ivLocation.setVisibility(View.GONE);
		}
		ivVoice = (RelativeLayout) this
				.findViewById(R.id.activity_news_comment_voice);
		btReturn = (Button) this.findViewById(R.id.include_nav_comment_return);
		btSend = (RelativeLayout) this
				.findViewById(R.id.include_nav_comment_send_rl);
		etContent = (EditText) this
				.findViewById(R.id.activity_news_comment_edittext);
		tvNumber = (TextView) findViewById(R.id.activity_news_comment_number);
		activity_new_comment_bg = (LinearLayout) findViewById(R.id.activity_new_comment_bg);
		activity_news_comment_closelayout = findViewById(R.id.activity_news_comment_closelayout);
		/**
		 * 判断是否有内容
		 */
		if (!TextUtils.isEmpty(oldContent)) {
			// The draft is stored as plain text with emoji codes. SmileyParser turns the codes
			// back into images, and the cursor is placed at the end.
			etContent.setText(SmileyParser.getInstance().replace(oldContent));
			etContent.setSelection((oldContent).length());
		}

		/**
		 * 表情
		 */
		createExpressionPopupwindow();
		/**
		 * 位置
		 */
		createLocationPopupwindow();
	}

	/**
	 * 设置控件监听器
	 */
	private void setOnClickListener() {
		// The area outside the comment box closes the screen. onClick ignores it until the window
		// has had focus.
		activity_news_comment_closelayout.setOnClickListener(this);
		ivExpression.setOnClickListener(this);
		ivLocation.setOnClickListener(this);
		ivVoice.setOnClickListener(this);
		btReturn.setOnClickListener(this);
		btSend.setOnClickListener(this);
		setEdittextContentTextChanged();
		keyboardLayout.setOnkbdStateListener(kybdsChangeListener);
	}

	/**
	 * 监听文本变化
	 */
	private void setEdittextContentTextChanged() {
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter only changes while the text is within the cap. For example, 390
				// characters show 10 followed by the R.string.word text.
				String str = s.toString();
				length = str.length();
				if (length <= TEXT_LENGTH) {
					tvNumber.setText((TEXT_LENGTH - length)
							+ getString(R.string.word));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Overflow is trimmed just before the cursor. With 403 characters and the
					// cursor at 403, three characters are removed (400 to 403). If the text before
					// the cursor ends in "]", 403+3-400 = 6 characters are removed (397 to 403).
					// The delete fires the watcher again with the new length.
					if (length > TEXT_LENGTH) {
						selectionStart = etContent.getSelectionStart();
						showToastShort(getString(R.string.wordoutnumber200));
						// 判断光标前的内容是否以]字符结尾
						if (s.toString().substring(0, selectionStart)
								.endsWith(KUOHAO_RIGHT)) {
							// 计算删除后的位置
							s.delete(
									selectionStart
											- ((length + 3) - TEXT_LENGTH),
									selectionStart);// 更新内容
						} else {
							s.delete(selectionStart - (length - TEXT_LENGTH),
									selectionStart);// 更新内容
						}
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 监听输入焦点
	 */
	private void setEdittextContentOnTouch() {
		// Returning false lets the EditText handle every touch as usual.
		etContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Counts '[' characters in the string. For example, "[a]x[b]" gives 2.
	 */
	public int getNewStr(String str) {
		int num = 0;
		char[] arr = str.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			char x = arr[i];
			if ('[' == x) {
				num++;
			}
		}
		return num;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isPaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isTop becomes true on the first focus gain. The close area only works after that, and
		// voiceMethod sets it back to false.
		if (hasFocus) {
			isTop = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (null != toast) {
		}
	}

	@Override
	public void showToastShort(String msg) {
		if (null != toast) {
			toast.cancel();
		}
		toast = Toast.makeText(NewsCommentActivity.this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onStop() {
		// Removes any location listener still waiting and closes both popups before the activity
		// stops, so no popup stays attached to its window.
		try {
			if (mJhLocationListener != null)
				LocationService.getInstance().unregisterListener(mJhLocationListener);
			if (null != locationPopupwindow && locationPopupwindow.isShowing()) {
				locationPopupwindow.dismiss();
			}
			if (null != expressionPopupwindow && expressionPopupwindow.isShowing()) {
				expressionPopupwindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	private void locationMethod() {
		// Toggles the location line. If the line was never built because there was no address, it
		// shows a hint, registers the listener again, and builds the line if a location is already
		// stored. A fix that arrives later is only picked up on a later tap.
		if (null != newslocationlayout && newslocationlayout.getVisibility() == View.VISIBLE) {
			newslocationlayout.setVisibility(View.GONE);
		} else {
			if (null != newslocationlayout) {
				newslocationlayout.setVisibility(View.VISIBLE);
			} else {
				showToastShort(getString(R.string.location));
				registerLocationListener();
				if (null != NewsApplication.getUser_2().getLocationInfo()) {
					address = NewsApplication.getUser_2().getLocationInfo().getAddresses();
					createLocationPopupwindow();
				}
			}
		}
	}

	/**
	 * 位置部分
	 */
	private void createLocationPopupwindow() {
		try {
			// newslocationlayout is only looked up here. With no address it stays null, and
			// locationMethod and sendComment read that as "no location line".
			if (null != address && address.size() > 0) {
				String location = address.get(0);
				View view = inflater.inflate(R.layout.location, null);
				TextView tv_location = (TextView) view.findViewById(R.id.location_content);
				tv_location.setText(location);
				newslocationlayout = (LinearLayout) findViewById(R.id.news_location_layout);
				newslocationlayout.addView(view);
			}
		} catch (NullPointerException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} catch (com.jh.net.JHIOException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} 
	}

	/**
	 * 表情部分
	 */

	private void expressionMethod() {
		try {
			// With the popup open, a tap brings the keyboard back, and the keyboard-show event
			// then hides the panel. Otherwise the flag is set: if the keyboard is up it is hidden
			// and the hide event opens the panel, and if not the panel is opened at once.
			if (null != expressionPopupwindow && expressionPopupwindow.isShowing()) {
				showSoftKeyboard();
			} else {
				expressionboolean = true;
				if (expressionlayout.getVisibility()!=View.VISIBLE) {
					if (keyboardLayout.ismHasKeybord()) {
						hideSoftKeyboard();
					}else{
						handler.sendEmptyMessage(HIDEEXPRESSION);
					}
					
				}
			}
		} catch (NullPointerException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} catch (com.jh.net.JHIOException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} 
	}

	private void createExpressionPopupwindow() {
		View view = inflater
				.inflate(
						R.layout.activity_news_comment_expression_popupwindow,
						null);
		// Four dots for the four grid pages. The page listener indexes dots by page position, so
		// the two counts must match.
		dots.add(view.findViewById(R.id.dot_0));
		dots.add(view.findViewById(R.id.dot_1));
		dots.add(view.findViewById(R.id.dot_2));
		dots.add(view.findViewById(R.id.dot_3));
		viewPager = (ViewPager) view
				.findViewById(R.id.activity_news_comment_expression_popupwindow_viewpager);
		// Found in the activity's own layout, not in the popup. It is the space that shows while
		// the emoji popup is open.
		expressionlayout = (LinearLayout) findViewById(R.id.expressionlayout);
		View gridView1 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		View gridView2 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		View gridView3 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		View gridView4 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		GridView gv_expression1 = (GridView) gridView1
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		GridView gv_expression2 = (GridView) gridView2
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		GridView gv_expression3 = (GridView) gridView3
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		GridView gv_expression4 = (GridView) gridView4
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		ExpressionStorage storage = ExpressionStorage.getInstance();
		// Each page shows one map from ExpressionStorage, in that map's key order.
		GridViewExpressionAdapter adapter1 = new GridViewExpressionAdapter(
				storage.getMap1());
		GridViewExpressionAdapter adapter2 = new GridViewExpressionAdapter(
				storage.getMap2());
		GridViewExpressionAdapter adapter3 = new GridViewExpressionAdapter(
				storage.getMap3());
		GridViewExpressionAdapter adapter4 = new GridViewExpressionAdapter(
				storage.getMap4());
		gv_expression1.setAdapter(adapter1);
		gv_expression2.setAdapter(adapter2);
		gv_expression3.setAdapter(adapter3);
		gv_expression4.setAdapter(adapter4);
		listViews.add(gridView1);
		listViews.add(gridView2);
		listViews.add(gridView3);
		listViews.add(gridView4);
		// Called after listViews holds all four pages, because the pager adapter reads listViews
		// directly.
		setViewPager();
		expressionPopupwindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		expressionPopupwindow.setBackgroundDrawable(new ColorDrawable(0xFF888888));
		viewPager.setCurrentItem(0);
	}

	/**
	 * 表情下方的小圆点
	 */
	private void setViewPager() {
		// Each page object is the prebuilt grid view itself, so isViewFromObject compares them by
		// identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(listViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listViews.get(position));
				return listViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			// Starts at 0 to match setCurrentItem(0). Each page change marks the new dot as
			// focused and the previous dot as normal.
			private int oldPosition = 0;

			@Override
			public void onPageSelected(int position) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused_pic);
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal_pic);
				oldPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press closes the emoji panel, and the next one hides the keyboard and
		// returns the draft. The method returns true for every key code, so the default Back
		// handling never runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (null != expressionPopupwindow && expressionPopupwindow.isShowing()) {
				dismissPopupwindow();
			} else {
				hideSoftKeyboard();
				goBack();
			}
		}
		return true;
	}

	/**
	 * 关闭表情图层
	 */
	private void dismissPopupwindow() {
		// Acts only while the emoji area is visible, and closes the popup along with it.
		if (null != expressionlayout && expressionlayout.getVisibility() == View.VISIBLE) {
			expressionlayout.setVisibility(View.GONE);
			if (null!=expressionPopupwindow) {
				expressionPopupwindow.dismiss();
			}
			
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_news_comment_expression) {
			expressionMethod();
		} else if (v.getId() == R.id.activity_news_comment_location) {
			locationMethod();
		} else if (v.getId() == R.id.activity_news_comment_voice) {
			voiceMethod();
		} else if (v.getId() == R.id.include_nav_comment_return) {
			goBack();
		} else if (v.getId() == R.id.include_nav_comment_send_rl) {
			// The send button stays disabled until the post callback runs, the text turns out
			// empty, or an exception is caught. This stops double posts.
			btSend.setEnabled(false);
			sendComment();
		} else if (v.getId() == R.id.activity_news_comment_closelayout && isTop) {
			hideSoftKeyboard();
			goBack();
		}
	}

	/**
	 * 发送
	 */
	private void sendComment() {
		try {
			// The text is trimmed first, so text made only of whitespace counts as empty and is
			// not sent.
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToastShort(getString(R.string.comment_content_enpty));
				btSend.setEnabled(true);
				return;
			}
			sendDialog = new ProgressDialog(NewsCommentActivity.this,
					getString(R.string.is_sending), true);
			if (sendDialog != null)
				sendDialog.show();
			post = new PostCommentDTO();
			post.setContent(content);
			post.setNewId(newId);
			post.setToUserId(toUserId);
			post.setParentId(parentId);
			// The comment id is only copied when it is non-empty.
			if (commentId != null && !"".equals(commentId)) {
				post.setCommentId(commentId);
			}
			if (null != NewsApplication.getUser_2().getLocationInfo()) {
				cityInfo = NewsApplication.getUser_2().getLocationInfo().getCity();
				provinceInfo = NewsApplication.getUser_2().getLocationInfo().getProvince();
			}
			// Null parts are replaced with "" so that the string join below never contains the
			// text "null".
			if (null == cityInfo) {
				cityInfo = "";
			}
			if (null == provinceInfo) {
				provinceInfo = "";
			}
			/** 设置发送位置信息 */
			if (null != cityInfo
					&& (cityInfo.contains(getString(R.string.beijing))
							|| cityInfo.contains(getString(R.string.tianjin))
							|| cityInfo.contains(getString(R.string.chongqing)) || cityInfo.contains(getString(R.string.shanghai)))) {
				post.setLocation(cityInfo);
			} else {
				post.setLocation(provinceInfo + cityInfo);
			}
			// 判断位置是否显示
			if (null != newslocationlayout
					&& newslocationlayout.getVisibility() == View.VISIBLE) {
				if (null != address && address.size() > 0) {
					post.setGeographicInfo(address.get(0));
				}
				// The callback reads the outcome from post, reports it, and turns the send button
				// back on.
				post.queryPostComment(this, new Runnable() {
					public void run() {
						ReturnCommentDTO currentReturnCommentDTO = post.getCurrentReturnCommentDTO();
						sendLocationComment(currentReturnCommentDTO);
						btSend.setEnabled(true);
					}
				});
			} else {
				post.queryPostComment(this, new Runnable() {
					public void run() {
						ReturnCommentDTO currentReturnCommentDTO = post.getCurrentReturnCommentDTO();
						sendNoLocationComment(currentReturnCommentDTO);
						btSend.setEnabled(true);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			btSend.setEnabled(true);
		}
	}

	/**
	 * 开启声音搜索
	 */
	private void voiceMethod() {
		// Taps on the close area are ignored until the window regains focus after voice search.
		isTop = false;
		hideSoftKeyboard();
		SearchEditText.getInstance(this).startSoundSearch();
	}

	/**
	 * On success the text is cleared and the activity finishes with result 100. The returned DTO
	 * and the group position go under the extra key "groupPositioin", spelled that way, which
	 * callers must match. On failure the screen stays open: the message says the news or the
	 * comment was deleted, depending on iscomment, or shows a general send failure.
	 */
	private void sendLocationComment(ReturnCommentDTO currentReturnCommentDTO) {
		if (null != sendDialog && sendDialog.isShowing()) {
			sendDialog.dismiss();
		}
		boolean result = post.isResult();
		if (result) {
			showToastShort(getString(R.string.send_success));
			etContent.setText("");
			Intent intent = new Intent();
			intent.putExtra("currentReturnCommentDTO", currentReturnCommentDTO);
			intent.putExtra("groupPositioin", groupPosition);
			this.setResult(100, intent);
			finish();
		} else {
			boolean hasDeleted = post.hasDeleted();
			if (hasDeleted) {
				if (!iscomment) {
					showToastShort(getString(R.string.news_has_deleted));
				} else {
					showToastShort(getString(R.string.comment_has_deleted));
				}
			} else {
				showToastShort(getString(R.string.send_falied));
			}

		}
	}

	/**
	 * Gives the same result and messages as sendLocationComment. It is used when the location line
	 * is not visible.
	 */
	private void sendNoLocationComment(ReturnCommentDTO currentReturnCommentDTO) {
		if (null != sendDialog && sendDialog.isShowing()) {
			sendDialog.dismiss();
		}
		boolean result = post.isResult();
		if (result) {
			showToastShort(getString(R.string.send_success));
			etContent.setText("");
			Intent intent = new Intent();
			intent.putExtra("currentReturnCommentDTO", currentReturnCommentDTO);
			intent.putExtra("groupPositioin", groupPosition);
			this.setResult(100, intent);
			finish();
		} else {
			boolean hasDeleted = post.hasDeleted();
			if (hasDeleted) {
				if (!iscomment) {
					showToastShort(getString(R.string.news_has_deleted));
				} else {
					showToastShort(getString(R.string.comment_has_deleted));
				}
			} else {
				showToastShort(getString(R.string.send_falied));
			}

		}
	}

	/**
	 * 删除表情
	 */
	private void deleteExpression() {
		Editable e = etContent.getText();
		// The method removes one emoji code or one character before the cursor. When the text
		// before the cursor ends in "]" and is at least LENGTH4 long, the last LENGTH4 characters,
		// a four-character code such as "[ab]", are removed together. At position 0, nothing happens.
		int selectionStart = etContent.getSelectionStart();
		if (null != e && e.length() > 0 && selectionStart > 0) {
			if (selectionStart >= LENGTH4 && e.toString().substring(0, selectionStart).endsWith(KUOHAO_RIGHT)) {
				e.delete(selectionStart - LENGTH4, selectionStart);
			} else {
				e.delete(selectionStart - 1, selectionStart);
			}
		}
	}

	/**
	 * 返回
	 */
	private void goBack() {
		// Returns result 200 with the current text, or "" if there is none, plus the comment id
		// passed in at start. The text keeps emoji as their codes, which SmileyParser turns back
		// into images on the next open.
		Intent intent = new Intent();// 创建Intent对象

		if (!TextUtils.isEmpty(etContent.getText())) {
			intent.putExtra("commentContent", etContent.getText().toString());// 将计算的值回传回去
		} else {
			intent.putExtra("commentContent", "");// 将计算的值回传回去
		}
		intent.putExtra("oldCommentId", oldCommentId);// 将计算的值回传回去
		setResult(200, intent);
		finish();
	}

	/**
	 * Shows one map's emoji in TreeMap key order, followed by one extra cell that works as the
	 * delete button.
	 */
	private class GridViewExpressionAdapter extends BaseAdapter {
		private List<String> expressionStr;
		private List<Integer> expressionId;
		private TreeMap<String, Integer> map;

		public GridViewExpressionAdapter(TreeMap<String, Integer> map) {
			this.map = map;
			expressionId = new ArrayList<Integer>();
			expressionStr = new ArrayList<String>();
			Set<Entry<String, Integer>> set = map.entrySet();
			Iterator<Entry<String, Integer>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<String, Integer> entry = iterator.next();
				expressionId.add(entry.getValue());
				expressionStr.add(entry.getKey());
			}
		}

		@Override
		public int getCount() {
			// One more than the map size, to hold the delete cell at position map.size().
			return map.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return expressionId.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View expressionView = inflater.inflate(R.layout.expression_item, null);
			ImageView expressionImage = (ImageView) expressionView
					.findViewById(R.id.expression_item_imageview);
			// The last position is the delete cell. It removes one emoji code or one character
			// before the cursor.
			if (position == map.size()) {
				expressionImage.setBackgroundResource(R.drawable.expression_delete);
				expressionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteExpression();
					}
				});
			} else {
				expressionImage.setBackgroundResource(expressionId.get(position));
				expressionView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// An emoji is only inserted with at least LENGTH4 characters of room. For
						// example, at 397 characters only 3 remain, so a toast is shown instead.
						if ((TEXT_LENGTH - length) < LENGTH4) {
							showToastShort(getString(R.string.wordoutnumber200));
						} else {
							SpannableString ss = new SpannableString(
									expressionStr.get(position));
							Drawable drawable = getResources().getDrawable(
									expressionId.get(position));
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							// The image span covers the whole code string, so the Editable holds
							// the code text while the box shows the picture.
							ImageSpan span = new ImageSpan(drawable,
									ImageSpan.ALIGN_BOTTOM);
							ss.setSpan(span, 0, expressionStr.get(position).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							etContent.getText().insert(
									etContent.getSelectionStart(), ss);
						}
					}
				});
			}
			return expressionView;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any open progress dialog and cancels the timer so no delayed message is scheduled
		// after destruction.
		if (null != sendDialog) {
			sendDialog.dismiss();
			sendDialog = null;
		}
		timer.cancel();

		super.onDestroy();
	}

	/**
	 * 启动此activity
	 * 
	 * @param context
	 * @param dto
	 */
	public static void startActivityWithName(Context context, PostCommentDTO dto) {
		// Opens the screen with startActivity, so the caller gets no result back.
		Intent intent = new Intent();
		intent.putExtra(DTO, dto);
		intent.setClass(context, NewsCommentActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 启动此activity
	 * 
	 * @param context
	 * @param dto
	 * @param oldContent
	 */
	public static void startActivityWithNameFromContent(Activity context, PostCommentDTO dto,
			String oldContent) {
		Intent intent = new Intent();
		intent.putExtra(DTO, dto);
		intent.putExtra("oldContent", oldContent);
		intent.setClass(context, NewsCommentActivity.class);
		// Request codes FROMCONTENT, FROMCOMMENT and FROMREPLY let the caller tell in
		// onActivityResult which screen started the editor.
		context.startActivityForResult(intent, FROMCONTENT);
	}

	/**
	 * 启动此activity
	 * 
	 * @param context
	 * @param dto
	 * @param oldContent
	 */
	public static void startActivityWithNameFromComment(Activity context, PostCommentDTO dto,
			String oldContent) {
		Intent intent = new Intent();
		intent.putExtra(DTO, dto);
		intent.putExtra("oldContent", oldContent);
		intent.setClass(context, NewsCommentActivity.class);
		context.startActivityForResult(intent, FROMCOMMENT);
	}
	
	/**
	 * 启动此activity
	 * 
	 * @param context
	 * @param dto
	 * @param position
	 * @param oldContent
	 * @param iscomment
	 */
	public static void startActivityWithNameFromReply(Activity context, PostCommentDTO dto,
			int position, String oldContent,boolean iscomment) {
		Intent intent = new Intent();
		intent.putExtra(DTO, dto);
		intent.putExtra("groupPosition", position);
		intent.putExtra("oldContent", oldContent);
		// The DTO's comment id is also sent as oldCommentId, which goBack hands back with the
		// draft so the caller can match the draft to the reply.
		intent.putExtra("oldCommentId", dto.getCommentId());
		intent.putExtra("iscomment", iscomment);
		intent.setClass(context, NewsCommentActivity.class);
		context.startActivityForResult(intent, FROMREPLY);
	}
}
