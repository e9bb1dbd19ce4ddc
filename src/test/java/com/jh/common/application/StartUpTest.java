package com.jh.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jh.AppTestCase;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.CollectConfig;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.update.UpdateReceiver;

import org.junit.Test;

public class StartUpTest extends AppTestCase {

	@Test
	public void applicationChainStartsTheCore() throws Exception {
		assertTrue(app() instanceof PublicApplication);
		assertEquals(app(), AppSystem.getInstance().getContext());
		// The test server's local address, as set up for these tests.
		assertEquals("http://127.0.0.1:18089/", AddressConfig.getInstance().getBRCAddress());
		// The application must register the update receiver at start.
		assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(UpdateReceiver.ACTION)));

		// the device record and the frequency config come from the start tasks
		waitFor(() -> CollectConfig.hasUploadDevice() && CollectConfig.isUserDataCollectionEnabled());
		assertTrue(server.frequencyRequests > 0);
		assertTrue(server.loginSessions.stream().anyMatch(s -> s.has("EquipmentInfo")));

		// the feedback callback is registered with the push channel
		SocketApi.getInstance(app()).receiveFeedback("1", "0");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
