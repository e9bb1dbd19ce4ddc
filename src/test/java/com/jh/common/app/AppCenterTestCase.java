package com.jh.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.AppTestCase;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * App-centre tests run with the phone's storage mounted.
 */
public abstract class AppCenterTestCase extends AppTestCase {

	@Before
	public void mountStorage() {
		// Runs before every test, since Robolectric resets shadow state between tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** An app installed on the phone. */
	protected static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// Filled in so code reading the installed package's applicationInfo gets a non-null value
		// with the package name.
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	protected static View row(ListView list, int position) {
		// Builds a new row view from the adapter with no view to reuse, not the row shown on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
