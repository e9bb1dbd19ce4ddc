/*
 * The "more" screen: it wires each row to its target screen, shows the logged-in user's profile,
 * toggles auto speech and decides whether the manager entry is visible. Each resume starts a loop
 * on mHandler in which USERINFOS refreshes the profile every two seconds until onPause removes the
 * pending messages. initNoticeReward, also called from onResume, runs a CheckFirst request through
 * a BaseActivityTask and shows a reward text when the reply is true, storing the outcome per user
 * in the "check_first_set" preferences. getOwnerInfos reads the publish mode from the
 * "publishcontent" preferences and, for "Enterprise", queries HasFeatureNew on a one-thread
 * executor, posting the reply back as an AUTHORITY message.
 */
package com.jh.news.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.view.ShareToOthersView;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.interest.FavoriterSet;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.pelmedor.gold.GoldMainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Message codes for mHandler; an AUTHORITY message carries the raw server reply string in obj.
	 */
	public static final int AUTHORITY = 546;
	public static final int USERINFOS = 273;
	public static final int GET_OWNER_INFOS = 819;
	private RelativeLayout myComment;
	private JHHttpClient client;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and can touch views posted from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USERINFOS:
				setUserInfosData();
				// Re-posts itself, so the profile refreshes every two seconds while the screen is
				// resumed.
				mHandler.sendEmptyMessageDelayed(USERINFOS, 2000);
				break;
			case GET_OWNER_INFOS:

				getOwnerInfos();

				break;
			case AUTHORITY:
				// Boolean.parseBoolean is true only for "true" ignoring case; any other reply text
				// hides the manager entry.
				if (Boolean.parseBoolean((String) msg.obj)) {
					setting_manager_info.setVisibility(View.VISIBLE);
				} else {
					setting_manager_info.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	private ShareToOthersView sharetoOtherView;
	private static final int TEXTSIZE = 16;
	private int selectColor = R.color.black_slight;
	private User user;
	private ReturnUserDTO returnUserDTO;
	private TextView userSignature;
	private TextView userName;
	private ImageView userHead;
	private ImageView userSex;
	/**
	 * A single thread runs the HasFeatureNew requests one at a time, in the order they were
	 * submitted.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Never changed from "-1", so the "Personal" comparison and the permission request both
	 * use this value.
	 */
	private String userId = "-1";

	private LinearLayout setting_manager_info;
	private SharedPreferences sp;

	/**
	 * Static launcher; `from` supplies both the context and the startActivity call.
	 */
	public static void show(Activity from) {
		Intent intent = new Intent();
		intent.setClass(from, SettingActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android rejects the feature
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		initview();

	}

	private void goldsystem() {
		LinearLayout goldsystem = (LinearLayout) findViewById(R.id.goldsystem);
		goldsystem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				GoldMainActivity.startGoldApp(SettingActivity.this);
			}
		});
	}

	/**
	 * initUserInfos must run first because it looks up setting_manager_info, which is dereferenced
	 * further down this method.
	 */
	private void initview() {

		initUserInfos();
		initPersonalInformation();
		initMycollect();
		initMycomment();
		initFeedback();
		share();
		Button menu = (Button) findViewById(R.id.include_nav_button_return);
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		findViewById(R.id.favorite_set).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Favorites need a logged-in user; anyone else is sent to LoginActivity
						// instead.
						if (ILoginService.getIntance().isUserLogin()) {
							show(FavoriterSet.class);
						} else {
							show(LoginActivity.class);
						}
					}
				});
		findViewById(R.id.search_rl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show(NewsSearchActivity.class);
					}
				});
		findViewById(R.id.jinhMarket_rl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

							JHMarketActivity.startJHMarket(SettingActivity.this);

					}
				});

		TextView textView = (TextView) findViewById(R.id.setting_message_center);
		updateMessagebadge();
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click only resets the stored unread count to 0 and redraws the badge.
				NewsMessageDBHelper.setUserPreferences(SettingActivity.this, 0);
				updateMessagebadge();

			}
		});
		findViewById(R.id.setting_application_list).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						show(ApplicationListActivity.class);
					}
				});

		findViewById(R.id.setting_common_about).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		findViewById(R.id.btnGoAppSetting).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						show(AppSettingActivity.class);
					}
				});
		findViewById(R.id.btnGoAppAbout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						show(AppAboutActivity.class);
					}
				});

		TextView titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(R.string.more);

		TextView textView2 = (TextView) findViewById(R.id.setting_common_news_apply);
		textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		final View read = findViewById(R.id.setting_voice_auto);
		final ImageView voiceIcon = (ImageView) findViewById(R.id.iv_setting_voice_auto);
		// The row's selected state mirrors the stored auto-speech flag. The click handler treats
		// isSelected as the current value and flips the view, the icon and the stored flag
		// together.
		if (UserSettingHelper.isAutoSpeech(this)) {
			read.setSelected(true);
			voiceIcon.setImageResource(R.drawable.auto_read_on);
		} else {
			read.setSelected(false);
			voiceIcon.setImageResource(R.drawable.auto_read_off);
		}
		read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (read.isSelected()) {
					read.setSelected(false);
					voiceIcon.setImageResource(R.drawable.auto_read_off);
					UserSettingHelper.setAutoSpeech(SettingActivity.this,
							false);
				} else {
					read.setSelected(true);
					voiceIcon.setImageResource(R.drawable.auto_read_on);
					UserSettingHelper.setAutoSpeech(SettingActivity.this,
							true);
				}
			}
		});
		// The manager entry is hidden when no default news id exists; onResume keeps it hidden
		// then and otherwise sets its visibility from login state.
		if (!NewsApplication.existDefaultNewsId()) {
			setting_manager_info.setVisibility(View.GONE);
		}
		setting_manager_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The target is the configured "NewsAddress" plus "/mapp/mlogin", opened through
				// ACTION_VIEW by whichever app handles the URL.
				Uri content_url = Uri.parse(AddressConfig.getInstance()
						.getAddress("NewsAddress") + "/mapp/mlogin");
				intent.setData(content_url);
				startActivity(intent);

			}
		});
		goldsystem();
	}

	private void initUserInfos() {
		userSignature = (TextView) findViewById(R.id.userSignature);
		userName = (TextView) findViewById(R.id.userName);
		userHead = (ImageView) findViewById(R.id.userHead);
		userSex = (ImageView) findViewById(R.id.userSex);
		setting_manager_info = (LinearLayout) findViewById(R.id.setting_manager_info);
		// The same private preferences file supplies the "publishcontent" and "ownerid" keys to
		// getOwnerInfos.
		sp = getSharedPreferences("publishcontent", MODE_PRIVATE);

	}

	/**
	 * Runs on the UI thread for each USERINFOS message. Empty profile strings clear the matching
	 * text. If getUser_2 returns null, returnUserDTO keeps its earlier value; because onResume
	 * nulls it, nothing is drawn after a resume until a user is available.
	 */
	private void setUserInfosData() {

		if (ILoginService.getIntance().isUserLogin()) {
			user = NewsApplication.getUser_2();
			if (user != null) {
				returnUserDTO = user.getReturnUserDTO();
			}
			if (returnUserDTO != null) {

				if (!TextUtils.isEmpty(returnUserDTO.getPersonalized())) {
					userSignature.setText(returnUserDTO.getPersonalized());

				} else {
					userSignature.setText("");

				}

				if (!TextUtils.isEmpty(returnUserDTO.getUserName())) {
					userName.setText(returnUserDTO.getUserName());

				} else {
					userName.setText("");
				}
				// An empty sex value leaves the icon's visibility as it was.
				if (!TextUtils.isEmpty(returnUserDTO.getSex())) {
					userSex.setVisibility(View.VISIBLE);
					// "1" shows the female icon and any other number the male one; a non-numeric
					// value makes parseInt throw NumberFormatException.
					int s = Integer.parseInt(returnUserDTO.getSex());
					if (1 == s) {
						userSex.setBackgroundResource(R.drawable.female);
					} else {
						userSex.setBackgroundResource(R.drawable.male);
					}
				}

				if (!TextUtils.isEmpty(returnUserDTO.getPhoto())) {

					ImageLoader.load(this, userHead, returnUserDTO.getPhoto(),
							R.drawable.userheaddefault, 100, 100);
				} else {
					userHead.setImageResource(R.drawable.userheaddefault);
				}
			}
		} else {
			// The logged-out state clears the signature, shows a not-logged-in label and restores
			// the default head image.
			userSignature.setText("");
			userName.setText("未登录");
			userHead.setImageResource(R.drawable.userheaddefault);
			userSex.setVisibility(View.GONE);
		}
	}

	private void initPersonalInformation() {
	}

	private void initMycomment() {
		myComment = (RelativeLayout) findViewById(R.id.mycomment_rl);
		myComment.setOnClickListener(this);
	}

	private void initMycollect() {
	}

	private void initFeedback() {



	}

	private void share() {
		sharetoOtherView = (ShareToOthersView) findViewById(R.id.common_about_sharetoOther_view);
		sharetoOtherView.setTitles(getString(R.string.share_to_friends));
		sharetoOtherView.setTextSize(TEXTSIZE);
		sharetoOtherView.setTextColor(selectColor);
		// Clicks on the wrapping layout are forwarded to the share view's own listener.
		findViewById(R.id.ll_common_about_sharetoOther_view).setOnClickListener(
				sharetoOtherView.onClickListenerComeFromSetting);
	}

	/**
	 * A stored count above 0 selects the drawable resolved by name through
	 * Common.getDrawableResId; 0 or less selects frame_bottom.
	 */
	private void updateMessagebadge() {
		TextView textView = (TextView) findViewById(R.id.setting_message_center);
		int pre = NewsMessageDBHelper.getUserPreferences(this);
		if (pre > 0) {
			textView.setBackgroundResource(Common.getDrawableResId(this,
					"selector_activity_about_havemsg"));
		} else {
			textView.setBackgroundResource(R.drawable.frame_bottom);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View view) {
		// Only the myComment row is routed here; every other row registers its own listener.
		if (view == myComment) {
			if (ILoginService.getIntance().isUserLogin()) {
				start_Activity(MyCommentAndFavouriteActivity.class);
			} else {
				start_Activity(LoginActivity.class);
			}
		}


	}

	private void start_Activity(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the cached DTO makes the next USERINFOS pass read from the current user, which
		// matters after a logout or a switch of account.
		returnUserDTO = null;
		// Sent with no delay, so the profile is drawn at once and then every two seconds.
		mHandler.sendEmptyMessage(USERINFOS);

		// The visibility is set from login state here (hidden without a default news id); an
		// AUTHORITY reply arriving later can still override it.
		if (ILoginService.getIntance().isUserLogin() && NewsApplication.existDefaultNewsId()) {
			setting_manager_info.setVisibility(View.VISIBLE);
		}  else {
			setting_manager_info.setVisibility(View.GONE);
		}
		initNoticeReward();
	}

	/**
	 * An empty mode hides the entry and retries in two seconds through GET_OWNER_INFOS, until a
	 * mode is stored or onPause removes the message. "Personal" shows the entry only when userId
	 * equals the subId read from appId.xml. "Enterprise" asks the server. Any other mode leaves
	 * visibility unchanged.
	 */
	private void getOwnerInfos() {

		String spStr = sp.getString("publishcontent", "");

		if (TextUtils.isEmpty(spStr)) {
			setting_manager_info.setVisibility(View.GONE);

			mHandler.sendEmptyMessageDelayed(GET_OWNER_INFOS, 2000);

		} else {
			if ("Personal".equals(spStr)) {
				String subId = AppSystem.getInstance().readXMLFromAssets(
						"appId.xml", "subId");
				if (userId.equals(subId)) {
					setting_manager_info.setVisibility(View.VISIBLE);
				} else {
					setting_manager_info.setVisibility(View.GONE);
				}

			} else if ("Enterprise".equals(spStr)) {

				final String ownerId = sp.getString("ownerid", "");

				try {

					// The client is fetched once, then reused by later calls.
					if (client == null) {
						client = ContextDTO.getWebClient();
					}
					// When offline, no request is made and nothing is rescheduled, so the entry
					// keeps its current visibility.
					if (NetUtils.isNetworkConnected(getApplicationContext())) {
						executorService.execute(new Runnable() {

							@Override
							public void run() {
								// The request body names the feature code PublishContent together
								// with the user id, the stored owner id as OrgId, and the app id.
								String resultString = client
										.request(
												AddressConfig
														.getInstance()
														.getAddress(
																"EBCAddress")
														+ "Pelmedor.AMP.EBC.BP.RoleFeatureBP.svc/HasFeatureNew",
												"{\"UserId\":\""
														+ userId
														+ "\",\"OrgId\":\""
														+ ownerId
														+ "\",\"AppId\":\""
														+ AppSystem
																.getInstance()
																.getAppId()
														+ "\",\"FeatureCode\":\"PublishContent\"}");
								// An empty reply posts nothing, so the entry keeps its current
								// visibility.
								if (!TextUtils.isEmpty(resultString)) {

									mHandler.sendMessage(mHandler
											.obtainMessage(AUTHORITY,
													resultString));
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only failures on this thread while setting up are caught here; an exception
					// thrown inside run() happens on the worker thread and is not handled by this
					// block.
					throw new JHException();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// AUTHORITY messages are not removed, so a reply that arrives while paused is still
		// applied.
		mHandler.removeMessages(USERINFOS);
		mHandler.removeMessages(GET_OWNER_INFOS);
	}

	/**
	 * Static, so the last result is shared by every instance and survives between openings of the
	 * screen; the task writes it and checkFirstHandler reads it.
	 */
	private static Boolean checkFirstResult =false;
	private Handler checkFirstHandler;

	private void initNoticeReward() {
		final TextView textView=(TextView) findViewById(R.id.noticereward);
		textView.setText("");
		final SharedPreferences goldRewrad = getSharedPreferences("check_first_set",
				MODE_PRIVATE);
		String userId = goldRewrad.getString("userId", "");
		Boolean isfirst = goldRewrad.getBoolean("isFirst", false);
		if ("".equals(userId) || !userId.equals(ILoginService.getIntance().getLastUserId()) ||
				isfirst) {
			// The task is started after checkFirstHandler is assigned, because doTask reads the
			// handler at its end.
			checkFirstHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Both branches store the current last user id; only a true result also shows
					// the reward text and sets isFirst, so the next resume checks again.
					SharedPreferences.Editor editor = goldRewrad.edit();
					if (checkFirstResult) {
						textView.setText("奖励500金币哦");
						editor.putString("userId", ILoginService.getIntance().getLastUserId());
						editor.putBoolean("isFirst", true);
						editor.commit();
					} else {
						editor.putString("userId", ILoginService.getIntance().getLastUserId());
						editor.putBoolean("isFirst", false);
						editor.commit();

					}

				}

			};
			excuteTask(checkFirst);
		}

	}

	/**
	 * One task object per activity instance; doTask performs the CheckFirst request and then
	 * signals checkFirstHandler.
	 */
	private BaseActivityTask checkFirst = new BaseActivityTask(this, null) {
		
		public void doTask() throws JHException {
			try {
				
				// getWebClient can throw UnInitiateException, which is caught below and resets the
				// flag to false; any other exception leaves doTask before the handler is
				// signalled.
				JHHttpClient client = ContextDTO.getWebClient();
				Log.i("TAG", "id=:"+ILoginService.getIntance().getLastUserId());
				String  result=client.request(AddressConfig.getInstance().getAddress(
						"PIPAddress")+ "Pelmedor.AMP.PIP.SV.UserInterestSV.svc/CheckFirst",
								"{\"UserId\":\""+ILoginService.getIntance().getLastUserId()+"\"}");
				Log.i("TAG", "request:"+AddressConfig.getInstance().getAddress(
						"PIPAddress")+ "Pelmedor.AMP.PIP.SV.UserInterestSV.svc/CheckFirst"
				+"arguement:{\"userId\":\""
				+ ILoginService.getIntance().getLastUserId()
				+ "\"}");
				Log.i("TAG", "Result=:"+result);

				if (result != null) {
					// Only a case-insensitive "true" counts; a null result leaves checkFirstResult at its
					// previous value.
					checkFirstResult=result.equalsIgnoreCase("true");
					Log.i("TAG","flag="+checkFirstResult);
				}

			} catch (ContextDTO.UnInitiateException e) {

				e.printStackTrace();
				checkFirstResult=false;
				Log.i("TAG","异常");
			}
			// Reached after a completed request or after an UnInitiateException, and this tells
			// checkFirstHandler to store the outcome.
			checkFirstHandler.sendEmptyMessage(0);
		}
		
		// Keeps the base failure handling and only adds a log line.
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			Log.i("TAG", "checkFirst fail");
		};
		
		public void success() {
			super.success();
			Log.i("TAG", "checkFirst success");
		};
	};
}
