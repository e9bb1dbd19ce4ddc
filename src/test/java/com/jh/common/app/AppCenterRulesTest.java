package com.jh.common.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jh.common.app.activity.ApplicationDetailsActivity;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appcenter.R;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppCenterRulesTest extends AppCenterTestCase {

	@Test
	public void serverDatesSizesAndCountsAreShownReadably() {
		// The date is formatted in the device's zone, so the expected value uses the same
		// formatter instead of a literal.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L)),
				ApplicationDetailsActivity.transformServerDateToStandardDate("/Date(1700000000000+0800)/"));
		assertEquals("0B", CommonUtils.getFileSize(null));
		assertEquals("512B", CommonUtils.getFileSize(512L));
		// 1536 bytes = 1.5 × 1024, shown as 1.5K.
		assertEquals("1.5K", CommonUtils.getFileSize(1536L));
		// 5 × 512 × 1024 = 2621440 bytes, i.e. 2.5 × 1024 × 1024.
		assertEquals("2.5M", CommonUtils.getFileSize(5L * 512 * 1024));
		assertEquals("9999次下载", CommonUtils.getDownlaodSize(9999));
		// 12050 / 10000 = 1.205, shown with one decimal as 1.2万.
		assertEquals("1.2万次下载", CommonUtils.getDownlaodSize(12050));
	}

	@Test
	public void atMostFiveAppDownloadsRunAtOnce() throws Exception {
		ApplicationListActivity screen = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.common_app_apps_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Bound but never accepting, so the five downloads hang and count as running.
		try (ServerSocket silent = new ServerSocket(0)) {
			DownloadListener none = new DownloadListener() {
				public void success(String src, String saveLocation) {
				}

				public void failed(String src, Exception e) {
				}

				public void setDownloadedSize(float size) {
				}

				public void setDownAllSize(float size) {
				}
			};
			for (int i = 0; i < 5; i++) {
				DownloadService.getInstance().executeAdvanceDownloadTask("http://127.0.0.1:" + silent.getLocalPort() + "/" + i
						+ ".apk", new File(app().getCacheDir(), i + ".apk").getPath(), none);
			}
			// A sixth download is refused with a toast, and the row's button keeps its label.
			row(list, 0).findViewById(R.id.common_app_center_download).performClick();
			assertEquals("系统最多支持5个下载任务，请稍后再试...", ShadowToast.getTextOfLatestToast());
			assertEquals("下载", text(row(list, 0), R.id.common_app_center_download));
			// Stopped before the socket closes so no download runs into the next test.
			for (int i = 0; i < 5; i++) {
				DownloadService.getInstance().stopDownload("http://127.0.0.1:" + silent.getLocalPort() + "/" + i + ".apk");
			}
		}
	}
}
