package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.jh.common.application.IUserInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.google.gson.JsonParser;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HomePaperActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pushes go through the shared MessageClient singleton, as a real push would. The assertions right
 * after each push read its effects at once, without waiting.
 */
public class NewsApplicationTest extends NewsTestCase {

	private static void push(String json) {
		// Wraps one JSON message in a single-message packet.
		MessageClient.getInstance().dispatch(new MessagePacket(Collections.singletonList(new JHMessage(json))));
	}

	private static String news(int newsType, String title) {
		// BizId is built from the title, so each title gives a distinct item. NewsType 0 must open
		// NewsContentActivity and 1 AtlasContentActivity, as asserted below.
		return "{\"appType\":1,\"PartId\":\"P1\",\"PartName\":\"头条\",\"Title\":\"" + title + "\",\"BizId\":\"N-" + title
				+ "\",\"NewsType\":" + newsType + ",\"IsShow\":true}";
	}

	@Test
	public void pushedNewsRaisesANoticeThatOpensItAndIsStored() throws Exception {
		settle();
		// Puts another app's activity on top, so the push arrives while this app is not in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		push(news(0, "早间新闻"));
		// Index 0 is read after each push and must show the latest push's notice.
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("fromNote", open.getStringExtra("fromWhere"));
		// A stored news push sets has_new and counts one message.
		assertTrue(app().getSharedPreferences("news_preferences", 0).getBoolean("has_new", false));
		assertEquals(1, NewsMessageDBHelper.getUserPreferences(app()));

		push(news(1, "风景图集"));
		notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals(AtlasContentActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clears earlier notices, so an empty list afterwards is due to the switch alone.
		notices.cancelAll();
		// With push messages turned off, a news push must raise no notice.
		MesReceiveControlPre.getInstance(app()).setPushMessageEnable(false);
		push(news(0, "晚间新闻"));
		assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
	}

	@Test
	public void aPushWhileNoTaskRunsIsStillNotifiedAndStored() throws Exception {
		settle();
		// An empty task list means no task runs; the push must still be notified and stored.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		push(news(0, "夜间新闻"));
		assertEquals(1, NewsMessageDBHelper.getUserPreferences(app()));
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
		// An appType 3 push sets the new-disclose flag and adds a second notice, taking the count
		// from 1 to 2.
		push("{\"appType\":3,\"Title\":\"已转交\"}");
		assertTrue(UserSettingHelper.hasNewDiscloseMessage(app()));
		assertEquals(2, shadowOf(notices).getAllNotifications().size());
	}

	@Test
	public void aColumnPushReloadsTheHomeMenu() throws Exception {
		HomePaperActivity home = launch();
		ListView menu = find(home.findViewById(R.id.menu_frame), ListView.class, null);
		// The server starts with three columns. Dropping the third and renaming the second means a
		// reload shows 2 rows, the second named 风光.
		assertEquals(3, menu.getAdapter().getCount());
		server.columns.remove(2);
		server.columns.get(1).addProperty("PartName", "风光");

		// The column push carries no data, so the menu must fetch the columns again. That happens
		// asynchronously, hence the wait.
		push("{\"appType\":2}");
		waitFor(() -> menu.getAdapter().getCount() == 2);
		assertEquals("风光", ((SideiItemDto) menu.getAdapter().getItem(1)).getPartName());
	}

	@Test
	public void aDiscloseReplyIsFetchedAndCached() throws Exception {
		settle();
		// Signs in first so the revelation's UserId matches the user whose cached list is read
		// below.
		ILoginService.getIntance().login(app(), "reader", "secret");
		String me = ILoginService.getIntance().getLoginUserId();
		server.revelations.add(JsonParser.parseString("{\"Id\":\"R1\",\"UserId\":\"" + me
				+ "\",\"Content\":\"路灯坏了\",\"CreateDate\":\"/Date(" + System.currentTimeMillis()
				+ "+0800)/\",\"ReplyContent\":\"已转交\",\"ReplyDate\":\"/Date(" + System.currentTimeMillis()
				+ "+0800)/\"}").getAsJsonObject());
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		push("{\"appType\":3,\"Title\":\"已转交\"}");
		List<DisclosedInfoDTO> cached = new ArrayList<DisclosedInfoDTO>();
		// The query answers through a callback, so each poll queries again and sleeps 100 ms
		// before checking. The callback clears the list so repeated answers do not pile up.
		waitFor(() -> {
			RevelationDBHelper.getInstance().getDisclosedList(me, new QueryCallBack<List<DisclosedInfoDTO>>() {
				@Override
				public void finish(Object data) {
					cached.clear();
					cached.addAll(getData());
				}
			});
			Thread.sleep(100);
			return cached.size() == 1;
		});
		assertEquals("已转交", cached.get(0).getReplyContent());
		assertTrue(UserSettingHelper.hasNewDiscloseMessage(app()));
	}

	@Test
	public void userInfoAnswersASignedInUserAndSendsAGuestToSignIn() throws Exception {
		// An array lets the anonymous callback write results back out of its scope.
		String[] answer = new String[2];
		IUserInfo callback = new IUserInfo() {
			@Override
			public void userInfo(String userId, String userName, String photo) {
				answer[0] = userId;
				answer[1] = userName;
			}
		};
		// A guest gets no answer; LoginActivity is started instead.
		news().getUserInfo(callback);
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		ILoginService.getIntance().login(app(), "zhangwei", "secret");
		news().getUserInfo(callback);
		// The signed-in answer arrives asynchronously.
		waitFor(() -> answer[0] != null);
		assertEquals(ILoginService.getIntance().getLoginUserId(), answer[0]);
	}
}
