/*
 * A LinearLayout that shows a paged list of contacts, ten per page. When the hosting Activity
 * passes user ids in the "ids" extra, it fetches those users' details from
 * ContactComponentService. Otherwise it shows the first cached page from ContactDao, or it asks
 * SocketApi for the online users, whose reply rebuilds userIds and loads page 0. Scrolling onto
 * the list footer runs AddMoreContactTask, and pulling down the header repeats the online request.
 * Pool threads, socket callbacks and tasks all share contacts, pageIndex, userIds and the status
 * flags, and the host context must be a ContactActivity.
 */
package com.jh.contact.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.common.messagecenter.IOnLineCallback;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.ContactActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ContactAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDao;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class ContactsView extends LinearLayout implements PullToRefreshView.OnHeaderRefreshListener, View.OnTouchListener,View.OnClickListener {
	/**
	 * Set by a pull refresh and cleared when LoadUserInfosTask ends or the socket request throws;
	 * while true, the scroll listener skips its bottom-of-list check.
	 */
	private boolean headerIsRefreshing = false; // 为true表示正在刷新
	private PullToRefreshView refreshView; // 刷新
	private ListView lv_contacts; // listview
	private ContactAdapter contactAdapter; // 适配器

	private View contactsView;
	private View addmoreView;
	private Context con;

	private TextView completeView; // 滚动完毕提示View
	private View loadLayout; // 滚动加载进度
	private ExecutorService executorService;

	/**
	 * True while AddMoreContactTask runs; it blocks a second page load and makes the footer
	 * consume touches.
	 */
	private boolean isLoading;
	/**
	 * Only a pull refresh sets this, so once the header has been pulled, later failures just end
	 * the header animation instead of showing the reload panel.
	 */
	private boolean isRefresh;
	private View loadingView;

	private View reloadView;
	/**
	 * Contacts shown by the adapter: replaced by each cache or first-page load, extended by each
	 * extra page.
	 */
	private List<ContactDTO> contacts;
	private String userid;

	private ContactDao contactDao;
	private ContactComponentService service;
	/**
	 * Zero-based index of the last loaded page of ten; a pull refresh and each online report reset
	 * it to 0.
	 */
	private int pageIndex;
	private boolean isLocalCache = true;// 是否是本地缓存数据
	/**
	 * Ids to fetch, in display order: taken from the intent extra or rebuilt from each online
	 * report.
	 */
	private List<String> userIds = new ArrayList<String>(); // 用户id集合
	private boolean isLoadOnLine;
	private int MAKE = 100; // 重新获取在线用户
	private int RefreshMAKE = 200; // 获取在线用户失败
	private String appId;
	// 消息
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that built the view; RefreshMAKE moves socket failures
		// from the pool thread onto it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MAKE) {
				getOnlineUserNum();
			}
			if (RefreshMAKE == msg.what) { // 获取在线用户失败，提示网络信号不佳
				refreshFailedTreatment("网络信号不稳定,请稍后再试");
			}
		}
	};

	public ContactsView(Context context) {
		super(context);
		initView(context);
	}

	public ContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		userid = ContextDTO.getCurrentUserId();
		con = context;
		// Requires the context to be an Activity; the extra is expected to be a serializable list
		// of id strings.
		userIds = (List<String>) ((Activity) con).getIntent()
				.getSerializableExtra("ids");
		executorService = Executors.newFixedThreadPool(2);
		contactsView = View.inflate(context, R.layout.contacts_listview, null);
		addView(contactsView);
		refreshView = (PullToRefreshView) contactsView
				.findViewById(R.id.refresh_view);
		loadingView = contactsView.findViewById(R.id.loading_layout);
		reloadView = contactsView.findViewById(R.id.rl_reload);
		reloadView.setOnClickListener(this);
		TextView tv_hint = (TextView) contactsView.findViewById(R.id.tv_hint);
		tv_hint.setText(con.getString(R.string.str_contact_nodata_reload));
		refreshView.setNoAddMore(true);
		// With no ids passed in, the list follows online users and allows pull refresh; with ids,
		// pull refresh is turned off and only those users load.
		if (userIds == null || userIds.size() == 0) {
			this.userIds = new ArrayList<String>();
			isLoadOnLine = true;
			refreshView.setOnHeaderRefreshListener(this);
		} else {
			refreshView.setNoRefresh(true);
		}
		contactDao = new ContactDao(context);
		contactAdapter = new ContactAdapter(context);
		service = ContactComponentService.getInstance();
		contactAdapter.setOnTochClickListener(this);

		addmoreView = View.inflate(context, R.layout.addmore_view, null);
		loadLayout = addmoreView.findViewById(R.id.loading_layout);
		completeView = (TextView) addmoreView.findViewById(R.id.load_complete);
		addmoreView.setOnTouchListener(this);

		loadLayout.setVisibility(View.GONE);

		lv_contacts = (ListView) contactsView.findViewById(R.id.lv_contacts);

		// The footer is added before setAdapter; its position is always contacts.size(), which the
		// item click handler relies on.
		lv_contacts.addFooterView(addmoreView);
		lv_contacts.setAdapter(contactAdapter);
		lv_contacts.setOnScrollListener(new NewScrollListener());
		lv_contacts.setOnItemClickListener(new NewOnItemClickListener());

		// The socket callback is registered before the first load, so the reply to
		// getOnlineUserNum reaches hasAdvertisement.
		initSocketInfos();
		if (NetUtils.isNetworkConnected(context)) {
			this.refreshListView();
		} else { // 此处网络信号不通
			refreshFailedTreatment("当前网络不可用");
		}
	}

	/**
	 * 
	 * 初始化Socket 更新某人在线、离线
	 */
	private void initSocketInfos() {
		SocketApi.getInstance(con)
				.setIOnLineCallbackAndTimeOutCallBack(
						new IOnLineCallback() {

							// Example: admin id "a", current user "u", online [u, a, b, b, c]
							// gives userIds [a, b, c]. The admin goes first unless they are the
							// current user, and the current user and duplicates are skipped.
							@Override
							public void hasAdvertisement(Context context,
									OnLineDTO onLineDTO) {
								// Rebuilds the id list on every online report; both paging paths
								// read it, so the load starts again from page 0.
								userIds.clear();
								pageIndex = 0;

								String appMaster = AppSystem.getInstance()
										.readXMLFromAssets("appId.xml", "subId");
								if (!TextUtils.isEmpty(appMaster)
										&& (TextUtils.isEmpty(ContextDTO
												.getCurrentUserId()) || !userid
												.equals(appMaster))) {
									userIds.add(appMaster);
								}// 管理员

								List<OnLineUserDTO> users = onLineDTO
										.getUserids();

								for (OnLineUserDTO userDTO : users) {
									String fromid = userDTO.getUserid();
									if (!TextUtils.isEmpty(appMaster)) {
										if (!fromid.equals(userid)
												&& !fromid.equals(appMaster)
												&& !userIds.contains(fromid)) {
											userIds.add(fromid);
										}
									} else {
										if (!fromid.equals(userid)
												&& !userIds.contains(fromid)) {
											userIds.add(fromid);
										}
									}
								}

								excuteTask(new LoadUserInfosTask());
							}

						}, null);
	}

	/**
	 * 刷新失败处理逻辑
	 * 
	 * @param tip
	 *            失败提示
	 */
	private void refreshFailedTreatment(String tip) {
		((ContactActivity) con).showToast(tip);
		// Before any pull refresh, the list and spinner are swapped for the reload panel, whose
		// click retries the load.
		if (!isRefresh) { // 缓存失败，显示刷新按钮
			loadingView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		} else { // 刷新失败，进度条消除
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 刷新联系人列表：有指定用户时直接网络获取联系人；否则先取缓存，缓存为空时获取在线用户
	 */
	private void refreshListView() {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				if (!isLoadOnLine)
					excuteTask(new LoadUserInfosTask());
				else {
					// Runs on a pool thread, so the view and adapter calls below are posted to the
					// UI thread.
					contacts = contactDao.getListInfo(userid, pageIndex);
					// A non-empty cached page is shown at once; an empty cache falls back to the
					// online-user request.
					if (contacts.size() > 0) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								contactAdapter.notifyData(contacts);
								// More than nine rows means a full page, so more may follow and
								// the footer progress is shown.
								if (contacts.size() > 9) {
									loadLayout.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						getOnlineUserNum();
					}
				}
			}
		});
	}

	/**
	 * 
	 * 获取在线人数列表信息
	 */
	public void getOnlineUserNum() {
		// The request returns nothing here; the user list arrives later through the
		// hasAdvertisement callback.
		executorService.submit(new Runnable() {

			int count = 0;

			@Override
			public void run() {
				excuteSocket(count);
			}

			private void excuteSocket(int count) {
				try {
					// Overwrites the userid field that the filtering, cache and paging code read.
					userid = ContextDTO.getUserId();
					appId = AppSystem.getInstance().getAppId();
					SocketApi.getInstance(con).GetOnLineNumberOfPeople(userid,
							appId);
				} catch (Exception e) {
					headerIsRefreshing = false;
					handler.sendEmptyMessage(RefreshMAKE);
				}

			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		headerIsRefreshing = true;
		isRefresh = true;
		isLoading = false;
		pageIndex = 0;
		getOnlineUserNum();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Attached to the footer: while a page loads, touches on it are consumed.
		if (isLoading) {
			return true;
		}
		return false;
	}

	class NewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 点击底部加载更多视图时没有对应的联系人
			if (contacts == null || position >= contacts.size()) {
				return;
			}
			ContactDTO contactDTO = contacts.get(position);
			contactDTO.setTalked(false);
			((ContactActivity) con).startSessionView(contactDTO);

		}

	}

	class NewScrollListener implements AbsListView.OnScrollListener {

		private int lastPosition;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (headerIsRefreshing)
				// 当下拉刷新时，这时lv的第一个item为则判断为滚动以到底。所以要判断不能是下拉刷新时才工作。
				return;
			int position = view.getLastVisiblePosition();
			// Loads only when idle, scrolled off the top, moving down and with the footer as the
			// last visible row. Example: 10 contacts plus the footer give totalItemCount 11, so it
			// fires when position reaches 10.
			if (isLoading == false && firstVisibleItem != 0
					&& position > lastPosition
					&& position == totalItemCount - 1) {
				// Pull refresh is off during a page load; success and fail both turn it back on.
				refreshView.setNoRefresh(true);
				isLoading = true;
				completeView.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				excuteTask(new AddMoreContactTask());

			}
			// Kept on every callback so a load fires only on a downward move onto the footer.
			lastPosition = position;
		}
	}

	/**
	 * 更新缓存数据
	 */
	public void updateDBCache() {
		// Replaces all of this user's cached rows with the list now shown; it does nothing before
		// the first load.
		if (contacts != null) {
			contactDao.cleardb(userid);
			contactDao.add4Batch(userid, contacts);
		}

	}

	/**
	 * Delegates to ContactActivity.excuteTask, so con must be that Activity type.
	 */
	private void excuteTask(BaseTask task) {
		((ContactActivity) con).excuteTask(task);
	}

	/**
	 * 加载更多数据
	 */
	class AddMoreContactTask extends BaseTask {
		private List<ContactDTO> contactDTOs;

		@Override
		public void doTask() throws JHException {
			try {
				// Each page load is delayed by three seconds.
				Thread.sleep(3000);
				// Pages come from the database until a network load succeeds, then from the online
				// id list. The page counter only advances once its page has loaded.
				if (isLocalCache)
					contactDTOs = contactDao.getListInfo(userid, pageIndex + 1);
				else
					contactDTOs = loadContacts4Page(pageIndex + 1);
				// pageIndex advances even when the page is empty.
				contacts.addAll(contactDTOs);
				pageIndex = pageIndex + 1;
			} catch (Exception e) {
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			refreshView.setNoRefresh(false);
			isLoading = false;
			completeView.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			completeView.setText("加载失败");
			completeView.setVisibility(View.GONE);
		}

		@Override
		public void success() {
			refreshView.setNoRefresh(false);
			completeView.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			// An empty page means no more contacts; isLoading is cleared on both branches, so
			// scrolling can try again.
			if (contactDTOs.size() > 0) {
				isLoading = false;
				contactAdapter.notifyData(contacts);
				completeView.setText("加载完成");
				completeView.setVisibility(View.GONE);
			} else {
				isLoading = false;
				completeView.setText("已经是全部内容");
				completeView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Loads page pageIndex of userIds from the network, replacing contacts, and masks each account
	 * before it is shown.
	 */
	class LoadUserInfosTask extends BaseTask {

		@Override
		public void doTask() throws JHException {
			try {
				contacts = loadContacts4Page(pageIndex);
				for (ContactDTO contact : contacts) {
					String userAccount = contact.getUserAccount();
					if (!TextUtils.isEmpty(userAccount)) {
						// Keeps at most four characters: "abcdefg" becomes "abcd***", "ab" becomes
						// "ab***"; an empty account is left as is.
						userAccount = userAccount.substring(0, Math.min(4, userAccount.length())) + "***";
					}
					contact.setUserAccount(userAccount);
				}
			} catch (Exception e) {
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			headerIsRefreshing = false;
			refreshFailedTreatment("网络请求错误");
		}

		@Override
		public void success() {
			headerIsRefreshing = false;
			// After the first network success, later pages come from userIds rather than the
			// database.
			isLocalCache = false;
			loadingView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			contactAdapter.notifyData(contacts);
			loadLayout.setVisibility(contacts.size() > 9 ? View.VISIBLE
					: View.GONE);
		}

	}

	/**
	 * 分页加载用户信息
	 * 
	 * @param pageNo
	 *            页号
	 */
	private List<ContactDTO> loadContacts4Page(int pageNo) throws Exception {
		// Example: with 23 ids, page 2 has start 20 and fetches subList(20, 23), three ids; page 3
		// has start 30 > 22, so it returns an empty list without calling the service. Empty
		// userIds always yields an empty list.
		int usersize = userIds.size();
		int start = 10 * pageNo;
		List<ContactDTO> list;
		List<String> prams;
		if (start > usersize - 1)
			list = new ArrayList<ContactDTO>();
		else {
			prams = userIds.subList(start, (start + 10) <= usersize ? (start + 10)
					: usersize); // 要获取用户索引集合
			list = service.getAppUserInfos(prams);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		// The reload panel's click handler: it retries the path first chosen, the online request
		// or a direct fetch of the given ids.
		if (NetUtils.isNetworkConnected(getContext())) {
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.VISIBLE);
			if (isLoadOnLine) {
				getOnlineUserNum();
			} else {
				excuteTask(new LoadUserInfosTask());
			}

		} else {
			BaseToastV.getInstance(getContext()).showToastShort("当前网络不可用");
		}
	}

}
