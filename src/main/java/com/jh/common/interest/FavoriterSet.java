package com.jh.common.interest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.common.login.ILoginService;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 兴趣设置：在本地保存的一级栏目中勾选感兴趣的栏目，按当前用户保存
 */
public class FavoriterSet extends Activity {
	private static final String PREFERENCES = "favoriter_set";
	/**
	 * boxes and partIds are parallel lists; save() pairs them by index.
	 */
	private final List<CheckBox> boxes = new ArrayList<CheckBox>();
	private final List<String> partIds = new ArrayList<String>();
	private SharedPreferences preferences;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// Choices are stored per user, keyed by the last user id.
		userId = ILoginService.getIntance().getLastUserId();
		// Saved value is part ids joined by commas, matched exactly, so an id containing a comma
		// would not round-trip.
		List<String> chosen = Arrays.asList(preferences.getString(userId, "").split(","));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// 12dp converted to pixels for the current screen density.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText("兴趣设置");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		List<SideiItemDto> parts = OneLevelColumnHelper.getInstance().select();
		if (parts != null) {
			for (SideiItemDto part : parts) {
				CheckBox box = new CheckBox(this);
				box.setText(part.getPartName());
				box.setChecked(chosen.contains(part.getPartId()));
				list.addView(box);
				boxes.add(box);
				partIds.add(part.getPartId());
			}
		}
		if (boxes.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("暂无可选的兴趣");
			list.addView(empty);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		// Height 0 with weight 1 lets the list fill the space between the title and the save
		// button.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		root.addView(save);
		setContentView(root);
	}

	private void save() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < boxes.size(); i++) {
			if (boxes.get(i).isChecked()) {
				selected.add(partIds.get(i));
			}
		}
		// commit() writes synchronously, so the choice is on disk before finish().
		preferences.edit().putString(userId, TextUtils.join(",", selected)).commit();
		BaseToast.getInstance(this, "保存成功").show();
		finish();
	}
}
