/*
 * Shows the advertisement message rows for the logged-in user. It loads them from
 * AdvertisiterDBOperator on a worker thread and merges in rows from pushed messages, notification
 * entries and "session" extras. Every change to the shared list is followed by a sort with
 * SessionsComparator, a toggle of the empty-state view and an adapter refresh, all on the main
 * thread through mHandler. The activity registers with MessageManager in onCreate and unregisters
 * in onDestroy. Leaving by the back button or key hands the first row to MarketMainActivity,
 * relabelled as the aggregated advertisement entry.
 */
package com.jh.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SessionsComparator;
import com.jh.market.adapter.AdViewsListAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告列表消息页面
 */
public class AdvertisiterListActivity extends BaseCollectActivity implements AdvertiseMessageHandler, AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener {
    
    /**
     * Message codes for mHandler: REFRESH_UI re-sorts and redraws the current list,
     * GETADVIEWSRESULTOK finishes the first load, and ADDMOREFINISH hides the load-more footer.
     */
    public static final int REFRESH_UI = 546;
    public static final int GETADVIEWSRESULTOK = 273;
    public static final int ADDMOREFINISH = 819;
    private ListView mListView;
    private AdViewsListAdapter mAdapter;
    /**
     * Rows shown by the adapter. The background load replaces this reference once; after that it
     * is only changed in place on the main thread, so the adapter built from it sees each change.
     */
    private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
    private LayoutInflater mInflater;
    /**
     * Two-thread pool used for the first database read and for the per-row status writes.
     */
    private ExecutorService mExecutorService;
    private View noData;//无数据提示
    private View footView;//加载更多布局
    /**
     * Applied after every insert, replace or delete, so rows keep the comparator's order.
     */
    private SessionsComparator mComparator;
    private Dialog mDialog;//长按删除提示框
    private TextView btnDelete;//删除按钮
    private TextView btnCancel;//取消按钮
    /**
     * Captured in initData. The load, the delete and most unread-count resets are keyed on it.
     */
    private String lastUserId;//登陆者userID
    /**
     * When false, ADDMOREFINISH also detaches the footer from the list. While true, the footer is
     * only hidden.
     */
    private boolean isFinish = true;
    /**
     * Page index passed to the database read. The first load asks for page 0.
     */
    private int page = 0;//分页
    private AdvertiseSetting  mAdvertiseSetting;
    private ImageView btnBack;//返回按钮
    private TextView tvTitle;//页面title
    private LinearLayout loadingLayout;//加载动画所在LinearLayout;
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_UI:
                // A merge can arrive before the first load has built the adapter, so the refresh
                // is skipped while mAdapter is null.
                Collections.sort(list, mComparator);
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Finishes the first load: it hides the spinner and builds the adapter over the list
            // the worker thread just stored. If the activity was started with a "session" extra,
            // that row is then marked read, upserted, sorted and persisted.
            case GETADVIEWSRESULTOK:
                loadingLayout.setVisibility(View.GONE);
                if (list != null && !list.isEmpty()) {
                    Collections.sort(list, mComparator);
                }
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }
                // The adapter is built here rather than in initView because the worker thread
                // replaced the list reference; an earlier adapter would hold the old empty list.
                mAdapter = new AdViewsListAdapter(getApplicationContext(), list);
                mListView.setAdapter(mAdapter);
                NewlyContactsDto session = (NewlyContactsDto) getIntent().getSerializableExtra("session");
                if (session != null) {
                    session.setRead(true);
                    session.setLoginUserId(ContextDTO.getCurrentUserId());
                    // list是否存在该条目，若存在则替换，不存在则添加
                    int k = list.indexOf(session);
                    // indexOf matches by NewlyContactsDto.equals. For example, with [A, B] and a
                    // session equal to B, k is 1 and B is replaced; otherwise the row is appended
                    // and the sort then places it.
                    if (k == -1) {
                        list.add(session);
                    } else {
                        list.set(k, session);
                    }
                    Collections.sort(list, mComparator);
                    if (list.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        noData.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    // 更新条目状态至数据库
                    updateListItemStatus(session);
                }
                break;
            case ADDMOREFINISH:
                // The footer is hidden in every case and only removed from the list when isFinish
                // is false.
                footView.setVisibility(View.GONE);
                if (!isFinish) {
                    mListView.removeFooterView(footView);
                }
                Collections.sort(list, mComparator);
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        };
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it creates the views and the dialog that bindListeners
        // and initData use.
        setContentView(com.jh.market.R.layout.activity_index);
        initView();
        bindListeners();
        initData();
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        //无数据提示布局
        noData = findViewById(com.jh.market.R.id.rl_reload);
        noData.setClickable(false);
        //无数据提示内容
        TextView tvHint = (TextView)findViewById(com.jh.market.R.id.tv_hint);
        tvHint.setText(getString(com.jh.market.R.string.str_contact_nodata));
        btnBack = (ImageView)findViewById(com.jh.market.R.id.iv_retu);
        mListView = (ListView)findViewById(com.jh.market.R.id.lv_contacts);
        tvTitle = (TextView)findViewById(com.jh.market.R.id.tv_title);
        mExecutorService = Executors.newFixedThreadPool(2);
        mComparator = new SessionsComparator();
        // Delete-confirmation dialog; initData sets its content to the delete/cancel layout.
        mDialog = new Dialog(this, com.jh.market.R.style.process_dialog);
        mInflater = LayoutInflater.from(this);
        // Inflated with no parent; initView does not attach it to the list.
        footView = mInflater.inflate(com.jh.market.R.layout.addmore_view, null);
        loadingLayout = (LinearLayout) findViewById(com.jh.market.R.id.loading_layout);
        mAdvertiseSetting = AdvertiseSetting.getInstance(getApplicationContext());
    }
    
    /**
     * 绑定监听
     */
    private void bindListeners() {
        // Lets MessageManager deliver pushed messages to hasMessage for the whole life of the
        // activity.
        MessageManager.getInstance().addHandler(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        btnBack.setOnClickListener(this);
    }
    
    /**
     * 页面数据初始化
     */
    private void initData() {
        loadingLayout.setVisibility(View.GONE);
        tvTitle.setText("广告消息");
        lastUserId = ContextDTO.getCurrentUserId();
        // Clears the advertisement unread count for this user on entry.
        mAdvertiseSetting.readMessage(lastUserId);
        mExecutorService.execute(new Runnable() {
            
            @Override
            public void run() {
                // Runs on a pool thread. It replaces the list reference and then signals
                // GETADVIEWSRESULTOK, so sorting and adapter creation happen on the main thread.
                list = AdvertisiterDBOperator.getInstance().getAdvertisiters(lastUserId, page);
                mHandler.sendEmptyMessage(GETADVIEWSRESULTOK);
            }
        });
        // Both dialog buttons route to onClick, which tells them apart by view id.
        View alertV = View.inflate(this, com.jh.market.R.layout.listlongselectdel, null);
        btnDelete = (TextView)alertV.findViewById(com.jh.market.R.id.listselect_deletebut);
        btnCancel = (TextView)alertV.findViewById(com.jh.market.R.id.listselect_deletecancel);
        
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mDialog.setContentView(alertV);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.jh.market.R.id.iv_retu) {//返回
            exit();
        }else if(id == com.jh.market.R.id.listselect_deletebut){//删除选中条目的消息
            // The row was stored on btnDelete by onItemLongClick, so a re-sort while the dialog is
            // open does not change which row is removed.
            NewlyContactsDto session = (NewlyContactsDto)btnDelete.getTag();
            // The row is removed from memory by equals and from the database by the login user and
            // the row's counterpart id. The database delete runs on the main thread after the UI
            // update.
            list.remove(session);
            if (list.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
            AdvertisiterDBOperator.getInstance().deleteAdviewsListItemContent(lastUserId, session.getOthersideuserid());
            mDialog.dismiss();

        }else if(id == com.jh.market.R.id.listselect_deletecancel){//取消长按删除
            mDialog.dismiss();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up returns true, so none reaches the default handling; only Back triggers
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return true;
    }
    
    /**
     * 返回
     */
    private void exit() {
        // Resets the unread count, then passes the first row, which is the comparator's first
        // after the last sort, as the "session" extra. That row is relabelled in place as the
        // aggregated entry.
        mAdvertiseSetting.readMessage(lastUserId);
        Intent intent = new Intent();
        intent.setClass(this, MarketMainActivity.class);
        if (list != null && !list.isEmpty() ) {
            NewlyContactsDto newlyContactsDto = list.get(0);
            newlyContactsDto.setName("广告消息");
            newlyContactsDto.setHeadsculpture("广告消息头像");
            newlyContactsDto.setRead(true);
            // MarketMainActivity checks this id to send a tap back to this list.
            newlyContactsDto.setOthersideuserid(NewlyContactsTable.AD_GUID);
            intent.putExtra("session", newlyContactsDto);
        }
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewlyContactsDto newlyContactsDto;
        //单聊跳转
        newlyContactsDto = list.get(position);
        Intent intent = new Intent();
        intent.setClass(this, AdvertisiterChatActivity.class);
        ContactDTO contactDTO = new ContactDTO();
        contactDTO.setName(newlyContactsDto.getName());
        contactDTO.setUrl(newlyContactsDto.getHeadsculpture());
        contactDTO.setUserid(newlyContactsDto.getOthersideuserid());
        //msgid:推送的消息id
        contactDTO.setMsgId(newlyContactsDto.getMsgId());
        intent.putExtra("ContactDTO", contactDTO);
        startActivity(intent);
        
    }
    
    @Override
    public boolean hasMessage(AdvertiseMessageDto dto) {
        // This may be called off the main thread, so the list, which the adapter shares, is
        // changed on the main thread. A null dto only clears the unread count.
        if (dto != null) {
            //先转换Newly实体，再保存
            final NewlyContactsDto newlyDto = advertiseToNewlyContacts(dto);
            // The conversion runs on the calling thread; only the list change is posted to the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mergeMessage(newlyDto);
                }
            });
        }
        mAdvertiseSetting.readMessage(lastUserId);
        return false;
    }
    
    /**
     * 把一条消息并入列表，然后让列表重新排序刷新；在主线程调用
     */
    private void mergeMessage(NewlyContactsDto newlyDto) {
        //根据id判断是否已经存在对象，不创建新的，只更新原来的对象
        int i = list.indexOf(newlyDto);
        if (i == -1) {// 将消息添加到列表头部
            // New rows go to the head, though the REFRESH_UI sort decides where they finally sit.
            list.add(0, newlyDto);
        } else {
            list.set(i, newlyDto);
        }
        // The refresh is queued, not run inline, so a burst of merges queues one sort-and-redraw
        // each.
        mHandler.sendEmptyMessage(REFRESH_UI);
    }
    
    /**
     * 将广告消息转换为消息列表实体类
     * @param dto
     * @return
     */
    private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {
        NewlyContactsDto mContactsDto = new NewlyContactsDto();
        
        // Only the first entry of dto.getContent() is read, so that list must hold at least one
        // entry. The row starts unread.
        mContactsDto.setOthersideuserid(dto.getFromid());
        mContactsDto.setName(dto.getUserName());
        mContactsDto.setHeadsculpture(dto.getIconPath());
        mContactsDto.setRead(false);
        //消息列表中只显示内容中的第一条
        AdvertiseMessageDto.MessageDetal mDetal = dto.getContent().get(0);
        mContactsDto.setImg(mDetal.getImg());
        mContactsDto.setUrl(mDetal.getUrl());
        mContactsDto.setMsgContent(mDetal.getText());
        
        mContactsDto.setDate(dto.getDate());
        mContactsDto.setMsgId(dto.getMsgid());

        return mContactsDto;
    }
    
    /**
     * 在后台线程中更新该条目在数据库中的状态
     */
    private void updateListItemStatus(final NewlyContactsDto session) {
        // The database write runs on the pool so the main thread does not block on it.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisiterDBOperator.getInstance().updateAdviewsListStatus(session);
            }
        });

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // 识别来自于通知栏的触发
        if (NotificationUtilAdviews.getInstance().isNotificationChatMsg() && mAdapter != null) {
            List<AdvertiseMessageDto> tempList = NotificationUtilAdviews.getInstance().getNotificationChatMsgList();
            for (AdvertiseMessageDto dto : tempList) {
                if (dto != null) {
                    //先转换Newly实体，再保存
                    // One refresh is posted per message. Each one sorts and redraws the whole
                    // list.
                    mergeMessage(advertiseToNewlyContacts(dto));
                }
                // Reset once per notification entry with lastUserId, then once more below with the
                // current user id.
                mAdvertiseSetting.readMessage(lastUserId);
            }
            mAdvertiseSetting.readMessage(ContextDTO.getCurrentUserId());
            // Marks the advertisement row as one to display for the current user, then dismisses
            // the notification.
            mAdvertiseSetting.setDisplayAdviewsItem(ContextDTO.getCurrentUserId(), true);
            NotificationUtilAdviews.getInstance().cancelNotification();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops MessageManager from calling into this finished activity.
        MessageManager.getInstance().removeHandler(this);
        mAdvertiseSetting.readMessage(lastUserId);
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Same upsert as after the first load, except that a replacing session with no date
            // keeps the existing row's date. For example, an incoming null date over a row dated D
            // keeps D, so the sort still has a date to order by.
            NewlyContactsDto session = (NewlyContactsDto) intent.getSerializableExtra("session");
            if (session != null) {
                session.setRead(true);
                session.setLoginUserId(ContextDTO.getCurrentUserId());
                // list是否存在该条目，若存在则替换，不存在则添加
                int k = list.indexOf(session);
                if (k == -1) {
                    list.add(session);
                } else {
                    // 日期为空时沿用列表中原有的日期
                    if(session.getDate()==null){
                        session.setDate(list.get(k).getDate());
                    }
                    list.set(k, session);
                }
                Collections.sort(list, mComparator);
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }
                // A new intent may arrive before the initial load has created the adapter.
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                // 更新条目状态至数据库
               updateListItemStatus(session);
            }
        }
        
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is carried to the delete button through its tag, and read back in onClick.
        btnDelete.setTag(list.get(position));
        // 弹出删除对话框
        mDialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
}
