package com.jh.news.usercenter.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.location.LocationInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.jh.news.usercenter.activity.AccountManageActivity;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前用户：用户信息与最近位置保存在SharedPreferences；登录状态来自登录服务，
 * 登录的用户变了时用户信息换成新用户的
 */
public class User {
	/** 打开登录界面的请求码，登录成功的结果码为2000 */
	private static final int REQUEST_LOGIN = 1005;
	/**
	 * getUserPreferences reads these same keys. Renaming one makes the value saved under the old
	 * key unreadable.
	 */
	private static final String PREFS = "news_user";
	private static final String KEY_USER = "user";
	private static final String KEY_PROVIDER = "location_provider";
	private static final String KEY_LATITUDE = "location_latitude";
	private static final String KEY_LONGITUDE = "location_longitude";
	private static final String KEY_TIME = "location_time";

	private ReturnUserDTO returnUserDTO = new ReturnUserDTO();
	private LocationInfo locationInfo;

	public static boolean isLogined() {
		return ILoginService.getIntance().isUserLogin();
	}

	/**
	 * 打开登录界面
	 */
	public static void login(Activity activity) {
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
	}

	/**
	 * 账户管理：打开账户管理界面（个性签名、切换账户）
	 */
	public static void accountManage(Activity activity) {
		activity.startActivity(new Intent(activity, AccountManageActivity.class));
	}

	/**
	 * 当前用户的信息，从不为null；登录的用户变了时换成新用户，并在后台从服务器取其资料
	 */
	public ReturnUserDTO getReturnUserDTO() {
		String loginId = ContextDTO.getUserId();
		// Switches only when the login service has a non-empty id that differs from the held one.
		// An empty id keeps the last user.
		if (!TextUtils.isEmpty(loginId) && !loginId.equals(returnUserDTO.getUserId())) {
			ReturnUserDTO dto = new ReturnUserDTO();
			dto.setUserId(loginId);
			dto.setUserName(ContextDTO.getUserName());
			// A new object, so the previous user's photo, sex and signature are not carried over.
			returnUserDTO = dto;
			Context context = AppSystem.getInstance().getContext();
			// Without an application context nothing is fetched, and the user keeps only an id and
			// a name.
			if (context != null) {
				queryData(context, null);
			}
		}
		return returnUserDTO;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	/**
	 * 从服务器取当前用户的信息更新本对象并保存，然后在主线程执行onDone（失败也执行）
	 */
	public void queryData(final Context context, final Runnable onDone) {
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// Read again on the worker thread. After a switch the ids already match, so this
				// does not queue another query.
				ReturnUserDTO current = getReturnUserDTO();
				Map<String, Object> body = new HashMap<String, Object>();
				body.put("UserId", current.getUserId());
				String answer = new JHHttpClient().request(HttpUtil.URL_QUERY_USER_INFO_BY_ID, GsonUtil.format(body));
				ReturnUserDTO dto = GsonUtil.parseMessage(answer, ReturnUserDTO.class);
				// An empty id or name in the answer keeps the local value. Photo, sex and
				// signature are always overwritten, even with null.
				if (dto != null) {
					if (!TextUtils.isEmpty(dto.getUserId())) {
						current.setUserId(dto.getUserId());
					}
					if (!TextUtils.isEmpty(dto.getUserName())) {
						current.setUserName(dto.getUserName());
					}
					current.setPhoto(dto.getPhoto());
					current.setSex(dto.getSex());
					current.setPersonalized(dto.getPersonalized());
				}
				// Saved even when the answer parsed to null. If the request throws, nothing is
				// saved and fail runs instead.
				setUserPreferences(context);
			}

			@Override
			public void success() {
				if (onDone != null) {
					onDone.run();
				}
			}

			@Override
			public void fail(String errorMessage) {
				// onDone still runs on failure, so callers waiting on it are released either way.
				super.fail(errorMessage);
				if (onDone != null) {
					onDone.run();
				}
			}
		});
	}

	/**
	 * 修改个性签名：结果记在getReturnUserDTO().isResult()，成功时签名改为新的；然后在主线程执行done
	 */
	public void querySetPersonalized(Activity activity, final String signature, final Runnable done) {
		// Captured on the calling thread. If the login changes before the task runs, the result
		// lands on the previous user's object.
		final ReturnUserDTO current = getReturnUserDTO();
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				boolean success = false;
				try {
					Map<String, Object> body = new HashMap<String, Object>();
					body.put("UserId", current.getUserId());
					body.put("Personalized", signature);
					String answer = new JHHttpClient().request(HttpUtil.URL_UPDATE_USER_INFO, GsonUtil.format(body));
					// A missing IsSuccess counts as failure, and so does any exception, including
					// a non-JSON answer.
					success = new JSONObject(answer).optBoolean("IsSuccess");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set before success() runs done, so done can read isResult(). No exception leaves
				// this block, so done always runs.
				current.setResult(success);
				if (success) {
					current.setPersonalized(signature);
				}
			}

			@Override
			public void success() {
				if (done != null) {
					done.run();
				}
			}
		});
	}

	/**
	 * 保存到SharedPreferences
	 */
	public void setUserPreferences(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_USER, GsonUtil.format(returnUserDTO));
		if (locationInfo != null) {
			editor.putString(KEY_PROVIDER, locationInfo.getProvider());
			editor.putString(KEY_LATITUDE, String.valueOf(locationInfo.getLatitude()));
			editor.putString(KEY_LONGITUDE, String.valueOf(locationInfo.getLongitude()));
			editor.putString(KEY_TIME, locationInfo.getTime());
		} else {
			// With no location the old keys are removed, so a later getUserPreferences finds no
			// location.
			editor.remove(KEY_PROVIDER).remove(KEY_LATITUDE).remove(KEY_LONGITUDE).remove(KEY_TIME);
		}
		// commit writes synchronously. queryData calls this on its worker thread.
		editor.commit();
	}

	/**
	 * 读出保存的用户，没有保存过时是一个空用户
	 */
	public static User getUserPreferences(Context context) {
		User user = new User();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			String json = prefs.getString(KEY_USER, null);
			if (!TextUtils.isEmpty(json)) {
				ReturnUserDTO dto = GsonUtil.parseMessage(json, ReturnUserDTO.class);
				if (dto != null) {
					user.returnUserDTO = dto;
				}
			}
			// Only the latitude key decides whether a location exists. The other keys fall back to
			// an empty provider and 0.
			if (prefs.contains(KEY_LATITUDE)) {
				Location location = new Location(prefs.getString(KEY_PROVIDER, ""));
				location.setLatitude(Double.parseDouble(prefs.getString(KEY_LATITUDE, "0")));
				location.setLongitude(Double.parseDouble(prefs.getString(KEY_LONGITUDE, "0")));
				location.setTime(Long.parseLong(prefs.getString(KEY_TIME, "0")));
				user.locationInfo = new LocationInfo(location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}
