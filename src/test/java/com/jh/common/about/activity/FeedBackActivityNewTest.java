package com.jh.common.about.activity;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.AppTestCase;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.test.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedBackActivityNewTest extends AppTestCase {

	@Test
	public void feedbackReachesTheServerWithUserAppAndPhone() throws Exception {
		// Logged in first so the feedback carries the user's id and name.
		ILoginService.getIntance().login(app(), "reader", "secret");
		FeedBackActivityNew activity = Robolectric.buildActivity(FeedBackActivityNew.class).setup().get();
		((EditText) activity.findViewById(R.id.feedback_content)).setText("字体太小了");
		activity.findViewById(R.id.feedback_send).performClick();
		// Finishing marks the send as done; the toast then shows whether it succeeded.
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());

		// The first feedback the server received since its last reset.
		JsonObject feedback = server.feedbacks.get(0);
		assertEquals("字体太小了", feedback.get("Description").getAsString());
		assertEquals(ContextDTO.getUserId(), feedback.get("UserId").getAsString());
		assertEquals("reader", feedback.get("UserName").getAsString());
		// The login name is also sent as the phone number.
		assertEquals("reader", feedback.get("Phone").getAsString());
		assertEquals(AppSystem.getInstance().getAppId(), feedback.get("AppId").getAsString());
		assertEquals(AppSystem.getInstance().getAppPackageId(), feedback.get("AppPackageId").getAsString());
		assertEquals(Build.MODEL, feedback.get("PhoneModel").getAsString());
		assertEquals("android", feedback.get("PhoneOS").getAsString());
		assertEquals("1.0", feedback.get("ClientVersion").getAsString());
	}
}
