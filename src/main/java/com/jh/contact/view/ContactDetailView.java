/*
 * A chat screen for one contact, kept as a LinearLayout that inflates a message list, a voice
 * recording panel, an emoji input panel and a pull-to-refresh header. At construction it loads the
 * newest page of 10 messages through a task run by the hosting ContactDetailActivity. New messages
 * arrive through sendMessCall, whether typed, recorded or received. Pulling the header prepends
 * the 10 messages older than the first one shown. colls is the adapter's own list, so edits to it
 * show after notifyDataSetChanged. The static ContactDetailActivity.contactDTO and reqEntity carry
 * the current contact and its latest message between this view and the activity.
 */
package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;
import com.jh.util.GUID;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactDetailView extends LinearLayout implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private volatile ListView listView;

    private LayoutInflater inflater;

    private SoundRecordingView recordingView;

    private View view;

    private SoundRecordingView.CallMess callMess;
    /**
     * The five int fields below are the message codes that the handler switches on; they only need
     * to differ from each other.
     */
    private int AUTOSATRTMAKE = 6;
    private int AUTOSTOPMAKE = 8;
    private int AUTOCANCALMAKE = 12;
    private int REFRESHMAKE = 18;
    private int refreshListView = 668;
    private FaceRelativeView faceRelativeView;

    private ExecutorService executorService;

    private Dialog alertDialog;
    private TextView copyCharacter;
    private TextView deleteAll;

    private ClipboardManager cmb;

    private ProgressDialog progressDialog;

    private TextView deletebut;
    private TextView deletecancel;

    private Dialog deleteDialog;

    private BaseToastV mToast;


    private PullToRefreshView pullRefreshView;


    public ChatMsgAdapter msgAdapter;


    private Context context;

    private List<ChatMsgEntity> colls;


    /**
     * Runs on the looper of the thread that builds this view, so recording start/stop and list
     * refreshes requested by CallinputAudioType, getMoreData and sendChatMsgEntity happen there in
     * order.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == AUTOSATRTMAKE) {
                recordingView.startAudio();
            }
            if (msg.what == AUTOSTOPMAKE) {
                recordingView.stopAudio();
                // A recording shorter than one second is discarded with a "too short" toast
                // instead of being sent.
                long seconds = recordingView.getSeconds();
                if (seconds >= 1) {
                    ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
                    chatMsgEntity.setOurSelf(true);
                    chatMsgEntity.setMessage(recordingView.getAudioPath());
                    chatMsgEntity.setSoundTime(Math.max((int) seconds, 1));
                    // Type 2 marks a voice message; the message text holds the local audio file
                    // path and soundTime its length in seconds.
                    chatMsgEntity.setType(2);
                    chatMsgEntity.setRead(true);
                    chatMsgEntity.setReadFromNewlyContacts(false);
                    chatMsgEntity.setComMeg(2);
                    // Goes through the same outgoing path as typed messages, so the recording is
                    // saved, stamped and appended there.
                    sendMessCall.MessCall(chatMsgEntity);
                } else {
                    BaseToastV.getInstance(context).showToastShort("说话时间太短");
                }
            }
            if (AUTOCANCALMAKE == msg.what) {
                recordingView.stopAudio();
            }

            // REFRESHMAKE redraws and then scrolls to the end; refreshListView below only redraws,
            // which keeps the position after older history is prepended.
            if (REFRESHMAKE == msg.what) {
                if (listView != null) {
                    msgAdapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Selects the adapter count, which is one past the last index, 300 ms
                            // after the redraw, so the scroll follows the rebuilt rows.
                            listView.setSelection(msgAdapter.getCount());

                        }
                    }, 300);
                }

            }
            if (refreshListView == msg.what) {
                if (listView != null) {
                    msgAdapter.notifyDataSetChanged();
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    public ContactDetailView(Context context) {
        super(context);
        // initView must come before initData, because initData attaches the adapter to the
        // listView that initView finds.
        initView();
        initData();
        this.context = context;
    }

    public ContactDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
        this.context = context;
    }

    private void initView() {
        progressDialog = new ProgressDialog(getContext());
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view, so view and this hold the
        // same children.
        view = inflater.inflate(R.layout.contactdetailview, this);
        progressDialog.setMessage(getContext().getString(R.string.loading));
        // The loading dialog stays up until the first-page task reaches success or fail.
        progressDialog.show();
        listView = (ListView) view.findViewById(R.id.contactlistview);
        recordingView = (SoundRecordingView) view.findViewById(R.id.recordingview);
        faceRelativeView = (FaceRelativeView) view.findViewById(R.id.facerelative);

        pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);

        faceRelativeView.setSendMessCall(sendMessCall);
        faceRelativeView.setContactDetailView(this);
        recordingView.setContactDetailView(this);
        // Kept so that CallMess can forward recording events to the recording view's own callback.
        callMess = recordingView.getCallMess();
        listView.setOnItemLongClickListener(longClickListener);
        pullRefreshView.setOnHeaderRefreshListener(this);
        // Only the header pull loads more; the footer is hidden and its load-more is turned off.
        pullRefreshView.setNoAddMore(true);
        pullRefreshView.setFootViewVisible(false);
    }

    private void initData() {
        // One pool of 5 threads carries outgoing message saves and history deletion.
        executorService = Executors.newFixedThreadPool(5);
        msgAdapter = new ChatMsgAdapter(getContext());
        listView.setAdapter(msgAdapter);
        // colls is the list the adapter returns, not a copy that is handed back later, so every
        // later add, insert or clear on it changes what the list shows.
        colls = msgAdapter.getList();
        mToast = BaseToastV.getInstance(getContext());
        getFristPage();

    }

    /**
     * @Description 读取第一页的对话数据
     * @return void
     */

    public void getFristPage() {
        BaseTask task = new BaseTask() {

            List<ChatMsgEntity> adviewsChatMsg;

            @Override
            public void prepareTask(Void... params) {

                super.prepareTask(params);
            }

            @Override
            public void doTask() throws JHException {
                try {

                    // Passes null as the anchor and 10 as the page size, where getMoreData's
                    // LoadMoreTask passes the oldest shown date instead.
                    adviewsChatMsg = ContactDetailHelper.getInstance(context).queryAdviewsChatMsg(
                            ContextDTO.getCurrentUserId(), ContactDetailActivity.contactDTO.getUserid(), null, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new JHException(e);
                }

                // A failed query goes to fail() and leaves the list untouched. Date labels are
                // only computed when something came back.
                if (adviewsChatMsg != null && adviewsChatMsg.size() > 0) {
                    for (ChatMsgEntity chatMsgEntity : adviewsChatMsg) {
                        if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
                            // Runs in doTask, off the UI thread, so thumbnails are warmed at
                            // 100x100 before the rows draw; a remote image URL wins over a local
                            // path.
                            ImageLoader.getInstance(context).preLoadImage(chatMsgEntity.getImg(), 100, 100);
                        } else if (!TextUtils.isEmpty(chatMsgEntity.getLocalPath())) {
                            ImageLoader.getInstance(context).preLoadImage(chatMsgEntity.getLocalPath(), 100, 100);
                        }
                    }
                    setMessageDate(adviewsChatMsg);
                }

            }

            public void success() {
                super.success();
                progressDialog.dismiss();
                colls.addAll(adviewsChatMsg);
                msgAdapter.notifyDataSetChanged();
                // Lands on the newest message; with an empty page this selects -1.
                listView.setSelection(colls.size() - 1);
                if (colls.size() > 0) {
                    ContactDetailActivity.contactDTO.setTalked(true);
                    // The newest loaded message becomes the activity's reqEntity, the same slot
                    // each sent or received message later overwrites.
                    ContactDetailActivity.reqEntity = colls.get(colls.size() - 1);
                }

            };

            @Override
            public void fail(JHException e) {
                super.fail(e);
                progressDialog.dismiss();
            }

            public void fail(String errorMessage) {
                progressDialog.dismiss();
                super.fail(errorMessage);
            }
        };
        ((ContactDetailActivity) getContext()).excuteTask(task);
    }

    /**
     * Each message gets a date label computed against the message before it, and the first one
     * against null. The pass then relabels the current first shown item against the last message
     * of the batch, since a loaded page of older history goes in front of it; when the batch is the
     * shown list itself, its first item keeps the label the pass gave it. preEntity is only
     * non-null for a non-empty list, so callers pass at least one message.
     */
    private void setMessageDate(List<ChatMsgEntity> adviewsChatMsg) {
        ChatMsgEntity preEntity = null;
        for (ChatMsgEntity chatMsgEntity : adviewsChatMsg) {
            chatMsgEntity.setContactDTO(ContactDetailActivity.contactDTO);
            if (preEntity != null) {
                chatMsgEntity.setDateChar(DateUtil.getChatMsgDate(preEntity.getDate(), chatMsgEntity.getDate()));
            } else {
                chatMsgEntity.setDateChar(DateUtil.getChatMsgDate(null, chatMsgEntity.getDate()));
            }
            preEntity = chatMsgEntity;
        }
        if (colls.size() > 0 && adviewsChatMsg != colls) {
            colls.get(0).setDateChar(DateUtil.getChatMsgDate(preEntity.getDate(), colls.get(0).getDate()));
        }
    }

    private FaceRelativeView.SendMessCall sendMessCall = new FaceRelativeView.SendMessCall() {

        @Override
        public synchronized void MessCall(final ChatMsgEntity charMsgEntity) {
            ContactDetailActivity.reqEntity = charMsgEntity;
            ContactDetailActivity.contactDTO.setTalked(true);
            if (listView != null) {
                Date date = new Date();
                charMsgEntity.setShow(true);
                if (charMsgEntity.isOurSelf()) {
                    // Only our own messages are stamped here: current time, our user id, a fresh
                    // GUID and comMeg 2, and are then saved by ContactDetailThread on the pool
                    // while the UI goes on.
                    charMsgEntity.setDate(date);
                    charMsgEntity.setContactDTO(ContactDetailActivity.contactDTO);
                    charMsgEntity.setUserid(ContextDTO.getUserId());
                    charMsgEntity.setMsgid(GUID.getGUID());
                    charMsgEntity.setComMeg(2);
                    executorService.submit(new ContactDetailThread(charMsgEntity, getContext()));

                }
                if (charMsgEntity.isOurSelf()) {
                    if (msgAdapter != null) {
                        if (msgAdapter.getCount() > 0) {
                            // The date label compares against the last item already shown; for an
                            // empty list it compares against null, like the first message in
                            // setMessageDate.
                            charMsgEntity.setDateChar(DateUtil.getChatMsgDate(msgAdapter.getItemChat(msgAdapter.getCount() - 1)
                                    .getDate(), date));
                        } else {
                            charMsgEntity.setDateChar(DateUtil.getChatMsgDate(null, date));
                        }
                        String message = charMsgEntity.getMessage();
                        // A message holding both '[' and ']' gets an emoji-rendered
                        // SpannableString; either way it is appended through addItem rather than
                        // through colls.
                        if (message.contains("[") && message.contains("]")) {
                            charMsgEntity.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context,
                                    message));
                            msgAdapter.addItem(charMsgEntity, listView);
                        } else {
                            msgAdapter.addItem(charMsgEntity, listView);
                        }
                    }
                } else {
                    // Received voice messages, types 2 and 3, stay hidden until downloadSound has
                    // fetched the audio into the app's sound directory.
                    if (charMsgEntity.getType() == 2 ||charMsgEntity.getType() == 3) {
                        charMsgEntity.setShow(false);
                        msgAdapter.downloadSound(charMsgEntity, 0, SoundRecordingView.getSoundPath(getContext()));
                    }
                    // Received messages skip the stamping above and keep the sender's date and id.
                    sendChatMsgEntity(charMsgEntity, null);
                }

            }

        }

        @Override
        public synchronized void MessCall(List<ChatMsgEntity> charMsgEntitys) {
            if (charMsgEntitys != null) {
                for (ChatMsgEntity chatMsgEntity : charMsgEntitys) {
                    chatMsgEntity.setShow(true);
                    // The batch path hides and downloads only type 2, unlike the single path,
                    // which also handles type 3.
                    if (chatMsgEntity.getType() == 2) {
                        chatMsgEntity.setShow(false);
                        msgAdapter.downloadSound(chatMsgEntity, 0, SoundRecordingView.getSoundPath(getContext()));
                    }
                }
                ContactDetailActivity.contactDTO.setTalked(true);
                // The last message of the batch becomes reqEntity, as the single path does with
                // its one message.
                ContactDetailActivity.reqEntity = charMsgEntitys.get(charMsgEntitys.size() - 1);
                sendChatMsgEntity(null, charMsgEntitys);
            }

        }
    };

    public FaceRelativeView.SendMessCall getSendMessCall() {
        return sendMessCall;
    }

    /**
     * Type 1 shows the panel and starts recording; 2 hides it and stops, sending or discarding by
     * length; 3 does the same and also tells the emoji panel the recording timed out; any other
     * value stops without sending.
     */
    public void CallinputAudioType(int type) {
        if (type == 1) {
            recordingView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(AUTOSATRTMAKE);
        } else if (type == 2) {
            recordingView.setVisibility(View.GONE);
            handler.sendEmptyMessage(AUTOSTOPMAKE);
        } else if (type == 3) {
            recordingView.setVisibility(View.GONE);
            handler.sendEmptyMessage(AUTOSTOPMAKE);
            faceRelativeView.callTimeOut();
        } else {
            handler.sendEmptyMessage(AUTOCANCALMAKE);
            recordingView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards recording panel events to the callback taken from the recording view in initView.
     */
    public void CallMess(int type) {
        callMess.Call(type);
    }

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no plain item click follows it.
            longSelectedItem(position);
            return true;
        }
    };

    private void longSelectedItem(int positon) {
        // The action dialog is built once and reused; only the tag changes per press.
        if (alertDialog == null) {
            alertDialog = new Dialog(getContext(), R.style.process_dialog);
            View alertview = inflater.inflate(R.layout.listlongselect, null);
            copyCharacter = (TextView) alertview.findViewById(R.id.listselect_copycharacter);
            deleteAll = (TextView) alertview.findViewById(R.id.listselect_deleteall);
            copyCharacter.setOnClickListener(this);
            deleteAll.setOnClickListener(this);
            alertDialog.setContentView(alertview);
        }
        // The pressed position rides on the copy button's tag and is read back in onClick.
        copyCharacter.setTag(positon);

        alertDialog.show();
    }

    @Override
    public void onClick(View v) {

        if (copyCharacter == v) {
            alertDialog.dismiss();
            int position = (Integer) v.getTag();
            ChatMsgEntity chatMsgEntity = msgAdapter.getItemChat(position);
            // Only type 1, plain text, is copied; for other types a toast says images and voice
            // cannot be copied.
            if (chatMsgEntity.getType() != 1) {
                showToast("图片和语音不提供复制");
            } else {
                if (cmb == null) {
                    // The clipboard service is fetched on first copy and cached.
                    cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                }
                cmb.setText(chatMsgEntity.getMessage());
                showToast("复制成功");
            }

        } else if (deleteAll == v) {
            alertDialog.dismiss();
            showdeletedialog();
        } else if (deletebut == v) {
            // The stored history is deleted on the pool while the screen is cleared at once, so
            // the list empties before the delete finishes.
            deleteUserData();
            // Stops any playing voice message and its animation before the rows that show them are
            // removed.
            msgAdapter.stopAnim();
            AudioTool.getInstance().StopPlayRecord();
            colls.clear();
            msgAdapter.notifyDataSetChanged();
            // Blanks the text of the latest message the activity holds, instead of replacing the
            // object.
            ContactDetailActivity.reqEntity.setMessage("");
            deleteDialog.dismiss();
        } else if (deletecancel == v) {
            deleteDialog.dismiss();
        }

    }

    private void deleteUserData() {
        // Deletes every stored message between our user and the current contact; a failure is only
        // printed and the cleared screen stays as it is.
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    ContactDetailHelper.getInstance(getContext()).deleteother(ContextDTO.getUserId(),
                            ContactDetailActivity.contactDTO.getUserid());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void showToast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();

    }

    private void showdeletedialog() {
        // Built lazily on first use and reused, like the long-press dialog.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getContext(), R.style.process_dialog);
            View alertview = inflater.inflate(R.layout.listlongselectdel, null);
            deletebut = (TextView) alertview.findViewById(R.id.listselect_deletebut);
            deletecancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
            deletebut.setOnClickListener(this);
            deletecancel.setOnClickListener(this);
            deleteDialog.setContentView(alertview);
        }
        deleteDialog.show();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getMoreData();

    }

    private void getMoreData() {
        Date date = null;
        // The oldest shown message's date anchors the query; with an empty list the anchor stays
        // null.
        if (colls.size() > 0) {
            date = colls.get(0).getDate();
        }

        ((ContactDetailActivity) getContext()).excuteTask(new LoadMoreTask(ContactDetailActivity.contactDTO.getUserid(), date, 10, new ICallBack<List<ChatMsgEntity>>() {

            @Override
            public void success(List<ChatMsgEntity> allDateSource) {
                // The header is closed in both success and fail, so the pull gesture never stays
                // stuck.
                pullRefreshView.onHeaderRefreshComplete();
                if (allDateSource != null && allDateSource.size() > 0) {
                    // Labels the older batch, then relabels the current first item against the
                    // batch's last message. For example, with 10 shown and 10 older returned, the
                    // old first item, now at index 10, compares against index 9.
                    setMessageDate(allDateSource);
                    colls.addAll(0, allDateSource);
                    handler.sendEmptyMessage(refreshListView);
                } else {
                    // An empty or null page means no older history, shown as a short toast.
                    mToast.showToastShort(getContext().getString(R.string.str_no_more_data));
                }

            }

            @Override
            public void fail(List<ChatMsgEntity> chatMessages) {
                pullRefreshView.onHeaderRefreshComplete();
            }
        }));

    }

    /**
     * @Description 加入到显示列表中，并在界面线程重算日期后刷新列表
     * @param chatMsgEntity 一条消息记录
     * @param entity 多条消息记录，不为空时优先使用
     * @return void
     */

    private void sendChatMsgEntity(final ChatMsgEntity chatMsgEntity, List<ChatMsgEntity> entity) {
        // The batch wins when both are given. Items are appended on the calling thread, and the
        // date relabelling of the whole list is posted to the handler's UI thread, which is the
        // only thread that changes the shown list. The list is then refreshed and scrolled to the
        // bottom through the handler.
        if (entity != null){
            colls.addAll(entity);
        }else {
            colls.add(chatMsgEntity);
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Passes colls itself, so setMessageDate skips relabelling the first item
                    // against the batch.
                    setMessageDate(colls);
                    handler.sendEmptyMessage(REFRESHMAKE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
