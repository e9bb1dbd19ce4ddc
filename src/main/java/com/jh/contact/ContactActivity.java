package com.jh.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.app.util.BaseToastV;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.view.ContactsView;
import com.jh.contact.view.SessionsView;

import java.util.List;

/**
 * 联系人界面：第0页在线联系人，第1页最近会话
 */
public class ContactActivity extends BaseCollectActivity implements View.OnClickListener {
	protected ViewPager mPager;
	private ContactsView contactsView;
	private SessionsView sessionsView;
	/**
	 * Kept in a field so the same instance can be unregistered in onDestroy. Otherwise the
	 * singleton would keep calling this finished activity.
	 */
	private MessageObserver observer = new MessageObserver() {
		@Override
		public void onMessage(List<MessageBody> messages) {
			sessionsView.onMessage(messages);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		findViewById(R.id.iv_retu).setOnClickListener(this);
		findViewById(R.id.tv_tab_contacts).setOnClickListener(this);
		findViewById(R.id.tv_tab_sessions).setOnClickListener(this);
		contactsView = new ContactsView(this);
		sessionsView = new SessionsView(this);
		// The page order must match the indices used in onClick: 0 is contacts and 1 is sessions.
		final View[] pages = { contactsView, sessionsView };
		mPager = (ViewPager) findViewById(R.id.vp_contact);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// There is exactly one view per page. destroyItem must remove it before it can be
				// added again.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Registered only after sessionsView exists, because onMessage uses it.
		MessageControler.getInstance().registerObserver(observer);
	}

	public ListView getParentListview() {
		return sessionsView.getListView();
	}

	public void notifiParentRefreshUi(NewlyContactsDto dto) {
		sessionsView.parentRefreshUi(dto);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_tab_contacts) {
			mPager.setCurrentItem(0);
		} else if (id == R.id.tv_tab_sessions) {
			mPager.setCurrentItem(1);
		} else if (id == R.id.iv_retu) {
			finish();
		}
	}

	public void showToast(String text) {
		BaseToastV.getInstance(this).showToastShort(text);
	}

	public void startSessionView(ContactDTO contactDTO) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("ContactDTO", contactDTO);
		// onActivityResult checks neither the request code nor the result code. data is null when
		// the chat returned no session.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sessionsView.onViewForResult(data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent is treated like a chat result, so a "session" extra reaches the session
		// list by either route.
		sessionsView.onViewForResult(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开聊天期间收到的消息只改了会话列表的数据，回来时重排重画
		SessionAdapter adapter = (SessionAdapter) getParentListview().getAdapter();
		// notifyData sorts the list in place. Passing the adapter's own list re-sorts it by date.
		adapter.notifyData(adapter.getAdapterListData());
		AdvertiseSetting setting = AdvertiseSetting.getInstance(this);
		// The refresh flag is per user. It is cleared after refreshing, so the reload runs once
		// per request.
		if (setting.shouldListRefresh(ContextDTO.getCurrentUserId())) {
			sessionsView.refreshSessionView();
			setting.clearListRefresh(ContextDTO.getCurrentUserId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sessionsView.updateDBCache();
		contactsView.updateDBCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here drops the singleton's reference to this activity.
		MessageControler.getInstance().unregisterObserver(observer);
	}
}
