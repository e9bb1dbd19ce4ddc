package com.jh.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.jh.AppTestCase;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.test.R;
import com.jh.exception.JHException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends AppTestCase {

	/**
	 * Expires the current session at the server and makes a request with it, once the start's own
	 * requests are done.
	 */
	private void requestWithExpiredSession() throws Exception {
		// Settles first so the start's own requests cannot replace the session after it is marked
		// expired.
		settle();
		server.expiredSessions.add(ContextDTO.getSessionId());
		try {
			ContextDTO.getWebClient().request(AddressConfig.getInstance().getBRCAddress()
					+ "Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc/GetBehaviourFrequencyNew", "");
			// A request with an expired session must throw JHException.
			fail("an expired session must not get an answer");
		} catch (JHException expected) {
		}
	}

	@Test
	public void signedInUserIsLoggedInAgain() throws Exception {
		ILoginService.getIntance().login(app(), "reader", "secret");
		String userId = ContextDTO.getUserId();
		String session = ContextDTO.getSessionId();
		requestWithExpiredSession();
		// A signed-in user gets a new session for the same user id and stays marked as logged in.
		waitFor(() -> !session.equals(ContextDTO.getSessionId()));
		waitFor(() -> SharedPreferencesUtil.getInstance().isLogin());
		assertEquals(userId, ContextDTO.getUserId());
	}

	@Test
	public void failedLoginTellsTheUserAndLeavesTheTagOff() throws Exception {
		ILoginService.getIntance().reAnonymousLogin(app());
		// The login tag is set by hand for an anonymous user, so the re-login fails, must toast
		// and must clear the tag.
		SharedPreferencesUtil.getInstance().saveLoginTag(true);
		requestWithExpiredSession();
		String text = app().getString(R.string.your_account_login_somewhere_else);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
	}

	@Test
	public void guestIsLoggedInAnonymously() throws Exception {
		ILoginService.getIntance().reAnonymousLogin(app());
		String guest = SharedPreferencesUtil.getInstance().getAnonymousUserId();
		requestWithExpiredSession();
		// There is no wait here: the new anonymous id must already be in place when the failed
		// request returns, and it becomes the context user id.
		assertNotEquals(guest, SharedPreferencesUtil.getInstance().getAnonymousUserId());
		assertEquals(SharedPreferencesUtil.getInstance().getAnonymousUserId(), ContextDTO.getUserId());
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
	}
}
