/*
 * Main market screen built on ContactActivity's session list. It takes the list view and adapter
 * from the parent. Taps open AdvertisiterListActivity for the aggregated advertisement row and
 * ContactDetailActivity for any other row. While resumed it listens to MessageManager; incoming
 * advertisement messages are moved to the main thread by mHandler, turned into a row with the
 * AD_GUID id and TYPE_AD type, and handed to notifiParentRefreshUi. Leaving starts userAppClass
 * with CLEAR_TOP when it is set, then finishes.
 */
package com.jh.market.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;

import java.util.List;

/**
 * 
 *        赶集主页面
 */
public class MarketMainActivity extends ContactActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdvertiseMessageHandler{

	private ImageView btnBack;
	private ListView mListView;
	private SessionAdapter sessionAdapter;//广告消息适配器
	private TextView tvTitle;//页面标题
	/**
	 * mHandler code whose Message.obj carries the incoming AdvertiseMessageDto.
	 */
	public static final int REFRESH_UI = 273;
	/**
	 * Last message received; each REFRESH_UI overwrites it.
	 */
	private AdvertiseMessageDto dto;
	/**
	 * Activity class that exit returns to; when null, exit only finishes.
	 */
	public static Class userAppClass;
    private AdvertiseSetting mAdvertiseSetting;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				// The message is relabelled and marked unread, the advertisement row is enabled
				// for the current user, and the converted row goes to the parent for display.
				dto =(AdvertiseMessageDto) msg.obj;
				dto.setUserName("广告消息");
				dto.setRead(false);
                mAdvertiseSetting.setDisplayAdviewsItem(ContextDTO.getCurrentUserId(), true);
                notifiParentRefreshUi(advertiseToNewlyContact(dto));
				break;
			default:
				break;
			}
		}

	};
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		// super.onCreate runs first so that the parent's views exist before buildComponents looks
		// them up.
		super.onCreate(savedInstanceState);
		buildComponents();
		bindListeners();
		initData();
	};

	/**
	 * 初始化控件
	 */
	private void buildComponents() {
		btnBack = (ImageView)findViewById(com.jh.market.R.id.iv_retu);
		// The list view belongs to the parent; bindListeners sets this activity as its item click
		// listener.
		mListView = getParentListview();
		tvTitle = (TextView)findViewById(com.jh.market.R.id.tv_title);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		mListView.setOnItemClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
        mAdvertiseSetting = AdvertiseSetting.getInstance(this);
		// Cast to SessionAdapter; the parent must have set the adapter on the list during its own
		// onCreate.
		sessionAdapter = (SessionAdapter)mListView.getAdapter();
        // Title comes from componentTitle in appId.xml. An empty or missing value keeps the
        // layout's title.
        String title = AppSystem.getInstance().readXMLFromAssets("appId.xml", "componentTitle");
		if(!TextUtils.isEmpty(title)){
		    tvTitle.setText(title);
		}
        boolean isMessage = getIntent().getBooleanExtra("isMessage", false);
        if (isMessage) {
            // The "isMessage" extra switches the parent's pager to page index 1.
            mPager.setCurrentItem(1);
        }
	}
	
	
	@Override
	public void onClick(View v) {
	    // The parent handles its own views first; only the back button is handled here.
	    super.onClick(v);
		int id = v.getId();
		if(id == com.jh.market.R.id.iv_retu){//返回按钮
		    exit();
		}
	}
	
    /**
     * 返回
     */
    private void exit() {
        if(userAppClass!=null){
            Intent intent=new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, userAppClass);
            startActivity(intent);
        }
        finish();
       
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // All key-ups are consumed; only Back triggers exit.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
            exit();
	    }
		return true;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter's own data list, which is the list the view displays.
        List<NewlyContactsDto> list = sessionAdapter.getAdapterListData();
        NewlyContactsDto contact = list.get(position);

        // The read flag is set in memory and persisted before navigating.
        contact.setRead(true);
        NewlyContactsHelper.getInstance(this).updateRead(contact);
        // Type 2, or the advertisement id that a row handed back from the ad list keeps after its
        // type is reset, marks the aggregated advertisement row. Every other row opens a contact's
        // detail page.
        if (contact.getType() == NewlyContactsTable.TYPE_AD || NewlyContactsTable.AD_GUID.equals(contact.getOthersideuserid())) {
            Intent intent = new Intent();
            intent.setClass(this, AdvertisiterListActivity.class);
            //消息数变为0
            mAdvertiseSetting.readMessage(ContextDTO.getCurrentUserId());
            startActivity(intent);
            // Redraws so the tapped row shows as read.
            sessionAdapter.notifyDataSetChanged();
        } else {
            // Any other row opens the contact's detail page with its name, avatar and id.
            ContactDTO contactDTO = new ContactDTO();
            contactDTO.setName(contact.getName());
            contactDTO.setUrl(contact.getHeadsculpture());
            contactDTO.setUserid(contact.getOthersideuserid());

            Intent i = new Intent(this, ContactDetailActivity.class);
            i.putExtra("ContactDTO", contactDTO);
            startActivity(i);
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
        // Registered in onResume and removed in onPause, so messages arrive only while the screen
        // is in front. onDestroy removes the handler again.
        MessageManager.getInstance().addHandler(this);
        NotificationUtilAdviews.getInstance().cancelNotification();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MessageManager.getInstance().removeHandler(this);
	}
	@Override
	protected void onDestroy() {
		MessageManager.getInstance().removeHandler(this);
		super.onDestroy();
	}

    @Override
    public boolean hasMessage(AdvertiseMessageDto dtoMsg) {
        // Only non-null messages are forwarded, and mHandler does the UI work. The method returns
        // false in every case.
        if(dtoMsg != null){
            dtoMsg.setRead(false);
            mHandler.sendMessage(mHandler.obtainMessage(REFRESH_UI, dtoMsg));
        }
        return false;
    }
    
    /**
     * 将广告消息实体转成列表用的Newly实体
     * @param dto 若无新消息为null
     * @return
     */
    private NewlyContactsDto advertiseToNewlyContact(AdvertiseMessageDto dto){
        // A null message gives a null row. Otherwise every row gets AD_GUID, a fixed avatar label
        // and TYPE_AD, and the read flag comes from dto, which the handler has just set to false.
        NewlyContactsDto mContactsDto = null;
        
        if(dto!=null){
            mContactsDto = new NewlyContactsDto();
            
            mContactsDto.setOthersideuserid(NewlyContactsTable.AD_GUID);
            mContactsDto.setName(dto.getUserName());
            mContactsDto.setHeadsculpture("广告消息头像");
            mContactsDto.setRead(dto.isRead());
            
            mContactsDto.setDate(dto.getDate());
            mContactsDto.setMsgId(dto.getMsgid());
            mContactsDto.setType(NewlyContactsTable.TYPE_AD);
        }
      return mContactsDto;
    }
}
