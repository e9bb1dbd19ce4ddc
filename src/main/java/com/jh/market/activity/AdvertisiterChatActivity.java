package com.jh.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.exception.JHException;
import com.jh.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告主发来的广告消息
 */
public class AdvertisiterChatActivity extends BaseCollectActivity implements View.OnClickListener {
	private final List<String> messages = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// The starting intent must carry a ContactDTO under "ContactDTO".
		final ContactDTO advertisiter = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		((TextView) findViewById(R.id.tv_title)).setText(advertisiter.getName());
		findViewById(R.id.iv_retu).setOnClickListener(this);
		final ListView listView = (ListView) findViewById(R.id.lv_contacts);
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					// Loads at most 100 of this advertiser's messages for the current user.
					for (ChatMsgEntity entity : ContactDetailHelper.getInstance(getApplicationContext())
							.queryAdviewsChatMsg(ContextDTO.getCurrentUserId(), advertisiter.getUserid(), null, 100)) {
						messages.add(entity.getMessage());
					}
				} catch (Exception e) {
					// Wrapped so that any query error takes the task's failure path and success()
					// does not run.
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				// The loading view is hidden only after a successful load.
				findViewById(R.id.loading_layout).setVisibility(View.GONE);
				listView.setAdapter(new ArrayAdapter<String>(AdvertisiterChatActivity.this,
						android.R.layout.simple_list_item_1, messages));
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
