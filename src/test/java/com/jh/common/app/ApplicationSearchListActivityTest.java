package com.jh.common.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.activity.ApplicationSearchListActivity;
import com.jh.common.appcenter.R;
import com.jh.common.search.view.SearchEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ApplicationSearchListActivityTest extends AppCenterTestCase {

	/**
	 * The casts require the box's first child to be the text field and the second the search
	 * button.
	 */
	private static void search(ApplicationSearchListActivity screen, String text) {
		SearchEditTextView box = (SearchEditTextView) screen.findViewById(R.id.common_app_search_text);
		((EditText) box.getChildAt(0)).setText(text);
		box.getChildAt(1).performClick();
	}

	@Test
	public void searchListsAllAppsThenTheMatchesOrNone() throws Exception {
		ApplicationListActivity apps = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		apps.findViewById(R.id.common_app_topbar2_right_search).performClick();
		Intent open = shadowOf(apps).getNextStartedActivity();
		ApplicationSearchListActivity screen = Robolectric.buildActivity(ApplicationSearchListActivity.class, open)
				.setup().get();
		assertEquals("应用搜索", text(screen.findViewById(R.id.common_app_topbar2_title), R.id.common_app_topbar2_title));
		ListView list = (ListView) screen.findViewById(R.id.common_app_apps_list);
		waitFor(() -> list.getAdapter().getCount() == 10);

		search(screen, "天气");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("天气预报", text(row(list, 0), R.id.common_app_app_name));

		// No match empties the list and toasts.
		search(screen, "无此应用");
		waitFor(() -> "没有找到合适的应用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());

		// An empty query lists all apps again, and paging still works on that list: 10 rows, then
		// 12.
		search(screen, "");
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 12);
	}
}
