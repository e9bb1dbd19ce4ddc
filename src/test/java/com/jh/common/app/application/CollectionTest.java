package com.jh.common.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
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

	private int deviceRecords() {
		return (int) server.loginSessions.stream().filter(s -> s.has("EquipmentInfo")).count();
	}

	private static int rows(int type) {
		Cursor c = DBCollectOperation.getInstance(app()).getReadableDatabase()
				.rawQuery("SELECT COUNT(*) FROM collect_info WHERE type = ?", new String[] { String.valueOf(type) });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	@Test
	public void deviceRecordIsSentOncePerInstallAndKeptWhenTheUploadFails() throws Exception {
		waitFor(CollectConfig::hasUploadDevice);
		DataCleanManager.cleanAllInternal(app());
		server.unavailable.add("UploadDataForLogin");
		app().onCreate();
		waitFor(() -> CollectConfig.getDeviceInfo() != null);
		assertFalse(CollectConfig.hasUploadDevice());

		server.unavailable.clear();
		int before = deviceRecords();
		app().onCreate();
		waitFor(CollectConfig::hasUploadDevice);
		assertEquals(before + 1, deviceRecords());
		assertNull(CollectConfig.getDeviceInfo());

		int requests = server.frequencyRequests;
		app().onCreate();
		waitFor(() -> server.frequencyRequests > requests);
		Thread.sleep(200);
		assertEquals(before + 1, deviceRecords());
	}

	@Test
	public void lastUserAndSavedErrorsAreUploadedAtStart() throws Exception {
		ILoginService.getIntance().login(app(), "reader", "secret");
		String userId = ContextDTO.getUserId();
		DBCollectOperation.getInstance(app()).saveLoginInfo("trace of a crash");
		app().onCreate();
		waitFor(() -> server.errors.contains("trace of a crash"));
		waitFor(() -> server.loginSessions.stream().anyMatch(s -> s.has("UserInfo")
				&& userId.equals(s.getAsJsonObject("UserInfo").get("UserId").getAsString())));
		JsonObject user = server.loginSessions.stream().filter(s -> s.has("UserInfo")).reduce((a, b) -> b).get()
				.getAsJsonObject("UserInfo");
		assertEquals("2", user.get("UserType").getAsString());
		assertEquals("reader", user.get("IUAccount").getAsString());
		waitFor(() -> rows(DBCollectOperation.TYPE_ERROR) == 0);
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
		int before = rows(DBCollectOperation.TYPE_LOCATION);

		server.frequency.addProperty("LocationRecordTime", 0);
		app().onCreate();
		waitFor(() -> !CollectConfig.isUserDataCollectionEnabled());

		server.frequency.addProperty("LocationRecordTime", 30);
		app().onCreate();
		waitFor(() -> rows(DBCollectOperation.TYPE_LOCATION) > before);
		Thread.sleep(200);
		assertEquals(before + 1, rows(DBCollectOperation.TYPE_LOCATION));
	}
}
