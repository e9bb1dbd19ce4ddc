package com.jh.common.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.jh.AppTestCase;
import com.jh.common.application.DataCleanManager;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;

import org.junit.Test;

public class CollectionTest extends AppTestCase {

	/**
	 * Login sessions that carry EquipmentInfo are the device records the server received.
	 */
	private int deviceRecords() {
		return (int) server.loginSessions.stream().filter(s -> s.has("EquipmentInfo")).count();
	}

	@Test
	public void deviceRecordIsSentOncePerInstallAndKeptWhenTheUploadFails() throws Exception {
		// The first start's upload must finish before the wipe, or it could land after it and be
		// counted.
		waitFor(CollectConfig::hasUploadDevice);
		// Clearing internal data makes the next start behave as a fresh install.
		DataCleanManager.cleanAllInternal(app());
		server.unavailable.add("UploadDataForLogin");
		restart();
		// With the upload failing, the device info stays stored and unmarked for the next start.
		waitFor(() -> CollectConfig.getDeviceInfo() != null);
		assertFalse(CollectConfig.hasUploadDevice());

		server.unavailable.clear();
		int before = deviceRecords();
		restart();
		waitFor(CollectConfig::hasUploadDevice);
		assertEquals(before + 1, deviceRecords());
		// A successful upload clears the stored info.
		assertNull(CollectConfig.getDeviceInfo());

		// The frequency request shows that this start's tasks ran; after settling, no second
		// device record may have been sent.
		int requests = server.frequencyRequests;
		restart();
		waitFor(() -> server.frequencyRequests > requests);
		settle();
		assertEquals(before + 1, deviceRecords());
	}

	@Test
	public void lastUserAndSavedErrorsAreUploadedAtStart() throws Exception {
		ILoginService.getIntance().login(app(), "reader", "secret");
		String userId = ContextDTO.getUserId();
		// A saved error row must be uploaded at start and then removed from the database.
		DBCollectOperation.getInstance(app()).saveLoginInfo("trace of a crash");
		restart();
		waitFor(() -> server.errors.contains("trace of a crash"));
		waitFor(() -> server.loginSessions.stream().anyMatch(s -> s.has("UserInfo")
				&& userId.equals(s.getAsJsonObject("UserInfo").get("UserId").getAsString())));
		JsonObject user = server.loginSessions.stream().filter(s -> s.has("UserInfo")).reduce((a, b) -> b).get()
				.getAsJsonObject("UserInfo");
		assertEquals("2", user.get("UserType").getAsString());
		assertEquals("reader", user.get("IUAccount").getAsString());
		waitFor(() -> collectRows(DBCollectOperation.TYPE_ERROR) == 0);
	}

	@Test
	public void locationFixIsStoredOnlyWhileCollectionIsEnabled() throws Exception {
		waitFor(CollectConfig::isUserDataCollectionEnabled);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		shadowOf(lm).simulateLocation(fix);
		// Lets any pending fix be stored first, so it is counted in the base.
		settle();
		int before = collectRows(DBCollectOperation.TYPE_LOCATION);

		// A LocationRecordTime of 0 turns collection off; 30 turns it on again, and the fix is
		// then stored exactly once.
		server.frequency.addProperty("LocationRecordTime", 0);
		restart();
		waitFor(() -> !CollectConfig.isUserDataCollectionEnabled());

		server.frequency.addProperty("LocationRecordTime", 30);
		restart();
		waitFor(() -> collectRows(DBCollectOperation.TYPE_LOCATION) > before);
		settle();
		assertEquals(before + 1, collectRows(DBCollectOperation.TYPE_LOCATION));
	}
}
