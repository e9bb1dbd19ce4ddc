/*
 * Shows the logged-in user's recent conversations in a list, keeping one in-memory sessions list
 * that every other method reads or edits. The list is loaded through the hosting ContactActivity's
 * task runner and stays null until that load succeeds, so onMessage, onViewForResult and
 * parentRefreshUi do nothing before then. A tap marks a row read and opens a chat. A long press
 * opens a confirm dialog whose delete button removes the row from the list and from storage, and
 * also clears stored advert data when the row is the advert. The context is always cast to
 * ContactActivity, so it must be one.
 */
package com.jh.contact.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话视图，用于联系人列表视图
 */
public class SessionsView extends LinearLayout implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private Context context;
	private ListView lv_contacts;
	private SessionAdapter sessionAdapter;
	/**
	 * Null until loadSessions first succeeds; loadSessions replaces it with a new list rather than
	 * filling it.
	 */
	private List<NewlyContactsDto> sessions;
	private ContactComponentService service;
	private View contactsView;
	private View loadingView;
	/**
	 * Set by loadSessions and updateDBCache; updateDataBase passes it as the owner of the contact
	 * being deleted.
	 */
	private String userid;
	private Dialog deleteDialog = null;
	private TextView deletebut;
	private TextView deletecancel;
	private View noData;

	public SessionsView(Context context) {
		super(context);
		initView(context);
	}

	public SessionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		service = ContactComponentService.getInstance();
		sessionAdapter = new SessionAdapter(context);
		deleteDialog = new Dialog(getContext(), R.style.process_dialog);
		View alertview = View.inflate(context, R.layout.listlongselectdel, null);

		deletebut = (TextView) alertview.findViewById(R.id.listselect_deletebut);
		deletecancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
		// listener is a field initialiser, which runs after super() and before the constructor
		// body, so it is already non-null here.
		deletebut.setOnClickListener(listener);
		deletecancel.setOnClickListener(listener);
		deleteDialog.setContentView(alertview);
		contactsView = View.inflate(context, R.layout.session_listview, null);
		addView(contactsView);
		loadingView = contactsView.findViewById(R.id.loading_layout);
		lv_contacts = (ListView) contactsView.findViewById(R.id.lv_contacts);

		noData = contactsView.findViewById(R.id.rl_reload);
		// The reload layout serves only as the empty-list hint, so taps on it are switched off.
		noData.setClickable(false);
		TextView tvHint = (TextView) contactsView.findViewById(R.id.tv_hint);

		tvHint.setText(context.getString(R.string.str_contact_nodata));
		lv_contacts.setAdapter(sessionAdapter);
		lv_contacts.setOnItemClickListener(this);
		lv_contacts.setOnItemLongClickListener(this);
		// Runs last so the adapter and views that notifyListView touches already exist.
		refreshSessionView();

	}

	public void refreshSessionView() {
		((ContactActivity) context).excuteTask(new RefreshContactTask());

	}

	/**
	 * 异步刷新联系人
	 */
	@SuppressLint("HandlerLeak")
	class RefreshContactTask extends BaseTask {
		@Override
		public void doTask() throws JHException {
			// Any failure is wrapped in JHException, so the task reports it through fail.
			try {
				loadSessions();
			} catch (Exception e) {
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String error) {
			// Hides the spinner on failure too; if the first load failed, sessions is still null
			// and neither the list nor the hint is refreshed.
			notifyListView();
		}

		@Override
		public void success() {
			notifyListView();
		}

		private void notifyListView() {
			loadingView.setVisibility(View.GONE);
			if (sessions != null) {
				if (sessions.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				sessionAdapter.notifyData(sessions);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into sessions, the same list last handed to the adapter.
		sessions.get(position).setRead(true);
		{
			NewlyContactsDto contact = sessions.get(position);
			// Persists the read flag so it survives the next loadSessions.
			NewlyContactsHelper.getInstance(context).updateRead(contact);
		}
		ContactDTO contactDTO = new ContactDTO();
		NewlyContactsDto contact = sessions.get(position);
		contactDTO.setName(contact.getName());
		contactDTO.setUrl(contact.getHeadsculpture());
		contactDTO.setUserid(contact.getOthersideuserid());
		contactDTO.setTalked(true);
		((ContactActivity) context).startSessionView(contactDTO);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The row index rides on the delete button's tag until the dialog's click handler reads it
		// back.
		deletebut.setTag(position);
		deleteDialog.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (deletebut == v) {
				// For example, a long press on row 3 stores 3 here, and remove(3) shifts the later
				// rows up by one.
				int position = (Integer) deletebut.getTag();
				NewlyContactsDto contact = sessions.remove(position);
				if (sessions.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				sessionAdapter.notifyData(sessions);
				deleteDialog.dismiss();
				
				// Type 2, or the advert id that a row handed back from the ad list keeps after its
				// type is reset, marks the advert session; deleting it also clears all stored advert
				// data and switches off the advert menu item for the current user.
				if (contact.getType() == NewlyContactsTable.TYPE_AD || NewlyContactsTable.AD_GUID.equals(contact.getOthersideuserid())) {
					// 通讯录 广告的处理，当删除广告的时候 广告
					// 的所有数据也应该被删除 并且 应该 让广告 所在的
					// 菜单的 小红 标记 关闭 并且 显示关闭
					String userId = ContextDTO.getCurrentUserId();
					try {
						NewlyContactsHelper.getInstance(context).deleteAllAdData(userId);
						ContactDetailHelper.getInstance(context).deleteAllAdData(userId);

					} catch (Exception e) {
						// Advert clean-up failures are only logged; the menu flags and the contact
						// delete below still run.
						e.printStackTrace();
					}
					AdvertiseSetting.getInstance(context).readMessage(ContextDTO.getCurrentUserId());
					AdvertiseSetting.getInstance(context).setDisplayAdviewsItem(ContextDTO.getCurrentUserId(),
							false);

				}
				
				// Runs for every deleted row, the advert row included.
				updateDataBase(contact);

			}

			if (deletecancel == v) {
				deleteDialog.dismiss();
			}
		}
	};

	/**
	 * Deletes the contact and its messages for userid; failures are only logged, and the row stays
	 * off the screen either way.
	 */
	protected void updateDataBase(NewlyContactsDto contact) {
		String fromid = contact.getOthersideuserid();
		// 清除数据库中用户的联系人 删除消息
		try {
			service.deleteContact(userid, fromid);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same removal, refresh and delete as the delete button, without advert clean-up;
	 * setPosition must be called before onClick.
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			NewlyContactsDto contact = sessions.remove(position);
			if (sessions.size() == 0) {
				noData.setVisibility(View.VISIBLE);
			} else {
				noData.setVisibility(View.GONE);
			}
			sessionAdapter.notifyData(sessions);
			updateDataBase(contact);
		}

	}

	/**
	 * Merges a session passed back in the "session" extra into the list, matching rows through
	 * NewlyContactsDto.equals.
	 */
	public void onViewForResult(Intent data) {
		if (data != null && sessions != null) {
			NewlyContactsDto session = (NewlyContactsDto) data.getSerializableExtra("session");
			if (session != null) {
				session.setLoginUserId(ContextDTO.getCurrentUserId());
				// An advert row coming back is retyped as a contact, which is why the delete
				// handler also checks AD_GUID.
				if(session.getOthersideuserid().equals(NewlyContactsTable.AD_GUID)){
					session.setType(NewlyContactsTable.TYPE_CONTACT);
				}
				int index = sessions.indexOf(session);
				if (index == -1) {
					// A new row without a date gets the current time, so it has a value to
					// display.
					if (session.getDate() == null) {
						session.setDate(new Date());
					}
					sessions.add(session);
				} else {
					// An existing row keeps its earlier date when the returned copy has none, e.g.
					// a row dated yesterday stays dated yesterday.
					if (session.getDate() == null) {
						Date date = sessions.get(index).getDate();
						session.setDate(date);
					}
					sessions.set(index, session);
				}
				if (sessions.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				sessionAdapter.notifyData(sessions);
			}
		}
	}

	/**
	 * Builds one session per message; later messages from the same sender replace earlier ones
	 * through indexOf. Ignored until the first load has made sessions non-null; the messages are
	 * already stored when this is called, so a later load shows them.
	 */
	public void onMessage(List<MessageBody> messages) {
		if (messages != null && sessions != null) {
			String sessionId = MessageControler.getInstance().getSessionId();
			// An empty session id means no chat is open right now.
			boolean notsession = TextUtils.isEmpty(sessionId);
			for (MessageBody message : messages) {
				NewlyContactsDto contact = new NewlyContactsDto();
				String fromid = message.getFromid();
				// Messages from the sender whose chat is currently open are marked read at once.
				if (!notsession && sessionId.equals(fromid)) {
					contact.setRead(true);
				}
				contact.setOthersideuserid(message.getFromid());
				contact.setHeadsculpture(message.getIconPath());
				contact.setName(message.getUserName());
				contact.setDate(new Date());
				int contentType = message.getType();
				String content = message.getMessage();
				// Type 1 fills the text, 2 the sound and 3 the image; any other type sets only
				// msgType.
				if (contentType == 1) {
					contact.setMsgContent(content);
				} else if (contentType == 2) {
					contact.setSound(content);
				} else if (contentType == 3) {
					contact.setImg(content);
				}
				contact.setMsgType(contentType);
				contact.setLoginUserId(ContextDTO.getCurrentUserId());
				int index = sessions.indexOf(contact);
				if (index == -1) {
					sessions.add(contact);
				} else {
					sessions.set(index, contact);
				}

			}
			// The adapter is refreshed only when no chat is open; otherwise the list changes
			// silently until a later refresh.
			if (notsession) {
				((ContactActivity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (sessions.size() == 0) {
							noData.setVisibility(View.VISIBLE);
						} else {
							noData.setVisibility(View.GONE);
						}
						sessionAdapter.notifyData(sessions);
					}
				});
			}
		}
	}

	public void updateDBCache() {

		// Refreshes userid before the rows are written back.
		userid = ContextDTO.getUserId();
		// The sub id read from the bundled appId.xml identifies the app owner's conversation.
		String appMaster = AppSystem.getInstance().readXMLFromAssets("appId.xml", "subId");

		if (sessions != null) {
			List<NewlyContactsDto> dtos = new ArrayList<NewlyContactsDto>();
			for (NewlyContactsDto session : sessions) {
				// AD_GUID gives TYPE_AD, the app owner gives TYPE_APP_OWNER, and every other row
				// gives TYPE_CONTACT; the session objects are retyped in place.
				if (NewlyContactsTable.AD_GUID.equals(session.getOthersideuserid())) {
					session.setType(NewlyContactsTable.TYPE_AD);
				} else {
					if(appMaster.equals(session.getOthersideuserid())){
						session.setType(NewlyContactsTable.TYPE_APP_OWNER);
					}else{
						session.setType(NewlyContactsTable.TYPE_CONTACT);
					}
						
				}
				dtos.add(session);
			}
			// Writes the whole list in one call; nothing is written while sessions is null.
			NewlyContactsHelper.getInstance(context).insert(dtos);
		}
	}

	public void loadSessions() throws Exception {
		userid = ContextDTO.getUserId();
		// Swaps in a fresh list, which the adapter only sees when notifyListView passes it on.
		sessions = service.queryNewlyContacts(userid);
	}

	/**
	 * Inserts or replaces a row like onViewForResult, but leaves its date untouched.
	 */
	public void parentRefreshUi(NewlyContactsDto dto) {
		if (dto != null && sessions != null) {
			int index = sessions.indexOf(dto);
			dto.setLoginUserId(ContextDTO.getCurrentUserId());
			if(index == -1){
				sessions.add(dto);
			}else{
				sessions.set(index, dto);
			}
			if (sessions.size() == 0) {
				noData.setVisibility(View.VISIBLE);
			} else {
				noData.setVisibility(View.GONE);
			}
			sessionAdapter.notifyData(sessions);
		}
	}

	/**
	 * Lets the host reach the list, e.g. for scrolling or header changes.
	 */
	public ListView getListView() {
		return lv_contacts;
	}
}
