/*
 * Backs a chat ListView by turning each ChatMsgEntity into a left or right row. A row shows text
 * with emoticons, a playable voice clip or an image thumbnail, plus a send-failure or unread
 * marker. Sending starts in addItem or from a tap on the failure icon: type 1 goes straight to the
 * socket, while other types are uploaded first and then sent with the remote address. A map from
 * generated message ids to entities links socket acknowledgements back to rows, whose state is
 * then persisted through ContactDetailHelper on an eight-thread pool. Results computed off the UI
 * thread reach the views through the Handler, which checks view tags so that recycled rows are not
 * overwritten.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.ContactReqHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailComMegStateThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.ViewUtil;
import com.jh.contact.view.SoundRecordingView;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Backing list of shown messages; addItem appends to it and getList hands out this same
	 * instance.
	 */
	private List<ChatMsgEntity> coll = new ArrayList<ChatMsgEntity>();
	private LayoutInflater mInflater;
	/**
	 * Base pixel width of a voice bubble; widthPerSecond, set to 2 in the constructor, adds to it
	 * for each second of audio.
	 */
	private int defaultWidth = 38;
	private Context context;
	private int widthPerSecond;
	private AudioTool audioTool;
	/**
	 * Entity whose clip was last started, so stopAnim() can end its animation when another clip
	 * starts or playback is stopped from outside.
	 */
	private ChatMsgEntity entityPlaying;
	/**
	 * What codes for the Handler: 8 delivers a parsed emoticon string, 6 an image bitmap, and 68
	 * only asks for a refresh after a failed upload.
	 */
	private int SpannableMake = 8;
	private int ImageMake = 6;
	private int CommegMake = 68;
	/**
	 * View type ids; getItemViewType returns 1 for the user's own messages and 0 for others,
	 * matching the 2 reported by getViewTypeCount.
	 */
	private int LEFTTYPE = 0;
	private int RIGHTTYPE = 1;
	/**
	 * Pool of 8 threads used for emoticon parsing and database updates.
	 */
	private ExecutorService executorService;
	private String userPhotoUrl;
	private String userName;
	/**
	 * Maps a message id to its entity while the send awaits a socket acknowledgement; entries are
	 * added in SendNetMessage and removed only on a positive reply.
	 */
	private Map<String, ChatMsgEntity> ContactReqMap;
	private CellphonePropertiesUtils.Screen screen;

	public ChatMsgAdapter(Context ctx) {
		AdvertiseSetting as = AdvertiseSetting.getInstance(ctx);
		// The user's own display name falls back from the stored name to the account, then to the
		// login service's name, then to a fixed anonymous label when nobody is logged in.
		userPhotoUrl = as.getUserHead(ContextDTO.getCurrentUserId());
		userName = as.getUserName(ContextDTO.getCurrentUserId());
		if (TextUtils.isEmpty(userName)) {
			userName = as.getUserAccount(ContextDTO.getCurrentUserId());
			if (TextUtils.isEmpty(userName)) {
				if (ILoginService.getIntance().isUserLogin()) {
					userName = ILoginService.getIntance().getLoginUserName();
				} else {
					userName = "匿名用户";
				}
			}
		}
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = ctx;
		widthPerSecond = 2;
		audioTool = AudioTool.getInstance();
		executorService = Executors.newFixedThreadPool(8);
		// Registers the acknowledgement callback on the shared SocketApi so that replies to
		// messages sent here update their rows.
		SocketApi.getInstance(ctx).setContactReqCallBack(callBack);
		ContactReqMap = new HashMap<String, ChatMsgEntity>();
		screen = CellphonePropertiesUtils.getScreenPix(ctx);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (coll != null) {
			// Own messages use the right-aligned layout and others the left one; ListView only
			// hands back a recycled row of the same type.
			return coll.get(position).isOurSelf() ? RIGHTTYPE : LEFTTYPE;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = null;
		if (coll != null) {
			if (coll.size() > 0) {
				entity = coll.get(position);
			}
			if (entity != null) {
				boolean isRight = entity.isOurSelf();
				ViewHolder viewHolder = null;
				int layouttype = getItemViewType(position);
				// A null convertView means a fresh row, so the layout for this side is inflated
				// and a new ViewHolder attached. Otherwise the holder stored in the tag is reused,
				// which works because the view type already matches.
				if (convertView == null) {
					if (layouttype == RIGHTTYPE) {
						if (convertView == null) {
							convertView = mInflater.inflate(
									R.layout.chatting_item_msg_text_right,
									null);
							viewHolder = createViewHolder(convertView);
						}
					} else {
						if (layouttype == LEFTTYPE) {
							if (convertView == null) {
								convertView = mInflater.inflate(
										R.layout.chatting_item_msg_text_left,
										null);
								viewHolder = createViewHolder(convertView);
							}
						}
					}

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Own rows show the user's stored avatar; incoming rows show the contact's avatar
				// only when a contact is attached.
				if (isRight) {
					showImageOrName(viewHolder.chatHeadsculpture, userPhotoUrl);
				} else {
					if (entity.getContactDTO() != null) {
						showImageOrName(viewHolder.chatHeadsculpture, entity
								.getContactDTO().getUrl());
					}
				}
				int type = entity.getType();
				// Type 2 is drawn as a voice clip. The entity and its icon are stored on the
				// layout's tags so the click handler can find both, and startAnim picks the
				// animated or still background from the entity's play flag.
				if (type == 2) {
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.VISIBLE);
					viewHolder.chatMessageSoundTime.setVisibility(View.VISIBLE);
					viewHolder.chatMessageSoundTime
							.setText(entity.getSoundTime() + "\"");
					viewHolder.chatLayout.setTag(R.id.key, entity);
					viewHolder.chatLayout.setTag(R.id.chat_message_audio,
							viewHolder.chatMessageAudio);
					viewHolder.chatMessageAudio.setTag(R.id.chat_message_audio,
							entity);
					startAnim(viewHolder.chatMessageAudio);
					viewHolder.chatLayout.setOnClickListener(onClickListener);
					setAudioLayoutParams(viewHolder.chatMessageSoundTime,
							entity.getSoundTime());
				} else if (type == 3) {
					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.VISIBLE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setTag(R.id.key, entity);
					viewHolder.chatMessageImage
							.setOnClickListener(onClickListener);
					String path = entity.getMessage();
					if (!TextUtils.isEmpty(path)) {
						ImageLoader.load(context,
								viewHolder.chatMessageImage, path,
								R.drawable.transparent, 100,100);
					}
				} else {
					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.VISIBLE);
					// This tag lets the Handler check that the row still shows this entity when
					// the parsed text arrives.
					viewHolder.chatMessage.setTag(R.id.chat_message, entity);
					// Emoticon parsing runs once per entity. Messages containing both brackets are
					// parsed in the background and cached on the entity, so later binds set the
					// cached spannable directly.
					if (entity.getSpannableString() == null) {
						String entiityMessage = entity.getMessage();
						if (entiityMessage.contains("[")
								&& entiityMessage.contains("]")) {
							toSpannableString(entity, viewHolder.chatMessage);
						} else {
							viewHolder.chatMessage.setText(entiityMessage);
						}
					} else {
						viewHolder.chatMessage.setText(entity
								.getSpannableString());
					}
				}
				// The timestamp header appears only when the entity carries a date label.
				if (!TextUtils.isEmpty(entity.getDateChar())) {
					viewHolder.chatMessageTime.setText(entity.getDateChar());
					viewHolder.chatMessageTime.setVisibility(View.VISIBLE);
				} else {
					viewHolder.chatMessageTime.setVisibility(View.GONE);
				}
				// Own messages whose isComMeg() is false show the failure icon, and tapping it
				// resends; incoming messages show a red dot until they are read.
				if (isRight) {
					if (!entity.isComMeg()) {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.VISIBLE);
						viewHolder.chatUploadFailoRunread
								.setImageResource(R.drawable.send_fail);
						viewHolder.chatUploadFailoRunread
								.setTag(R.id.key, entity);
						viewHolder.chatUploadFailoRunread
								.setOnClickListener(onClickListener);
					} else {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.GONE);
					}
				} else {
					if (!entity.isRead()) {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.VISIBLE);
						viewHolder.chatUploadFailoRunread
								.setImageResource(R.drawable.hongdian);
					} else {
						viewHolder.chatUploadFailoRunread
								.setVisibility(View.GONE);
					}

				}

			}
		}
		// Both listeners return false, so touches and long presses pass on to the list.
		convertView.setOnTouchListener(onTouchListener);
		convertView.setOnLongClickListener(longClickListener);
		return convertView;
	}

	private void setAudioLayoutParams(TextView view, int audiosize) {
		ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
		// Width grows linearly with duration. With defaultWidth 38 and widthPerSecond 2, a 10-second
		// clip gives 38 + 2*10 = 58 pixels.
		layoutParam.width = defaultWidth + widthPerSecond * audiosize;
		// Height follows screen width: on a 1080-pixel-wide screen it is 1080 / 15 = 72 pixels.
		layoutParam.height = screen.widthPixels / 15;
		view.setLayoutParams(layoutParam);
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.chatLayout = (LinearLayout) convertView
				.findViewById(R.id.chat_layout);
		viewHolder.chatHeadsculpture = (ImageView) convertView
				.findViewById(R.id.chat_headsculpture_iv);
		viewHolder.chatMessage = (TextView) convertView
				.findViewById(R.id.chat_message);
		viewHolder.chatMessageSoundTime = (TextView) convertView
				.findViewById(R.id.chat_message_soundtime);
		viewHolder.chatUploadFailoRunread = (ImageView) convertView
				.findViewById(R.id.chat_uploadfailorunread);
		viewHolder.chatMessageAudio = (ImageView) convertView
				.findViewById(R.id.chat_message_audio);
		viewHolder.chatMessageImage = (ImageView) convertView
				.findViewById(R.id.chat_message_image);
		viewHolder.chatMessageTime = (TextView) convertView
				.findViewById(R.id.chat_time);
		// Text rows get the shared link touch handler from ViewUtil.
		viewHolder.chatMessage.setOnTouchListener(ViewUtil.getInstance()
				.getLinkedTextViewListener());
		viewHolder.chatMessageImage.setOnLongClickListener(longClickListener);
		convertView.setTag(viewHolder);
		setViewWidth(viewHolder.chatMessage);
		return viewHolder;
	}

	private void setViewWidth(TextView layout) {
		// Text bubbles wrap at two thirds of the screen; with integer math a 1080-pixel screen
		// gives 1080 * 2 / 3 = 720.
		layout.setMaxWidth(screen.widthPixels * 2 / 3);
	}

	/**
	 * Reads the entity from the icon's tag, which getView sets. A playing entity becomes
	 * entityPlaying and the animation list for its side is started; otherwise the still frame for
	 * that side is set.
	 */
	private void startAnim(ImageView view) {
		ChatMsgEntity entity = (ChatMsgEntity) view
				.getTag(R.id.chat_message_audio);
		if (entity.isPlay()) {
			entityPlaying = entity;
			if (entity != null && entity.isOurSelf()) {
				view.setBackgroundResource(R.drawable.voicechatanimationlist);
			} else {
				view.setBackgroundResource(R.drawable.leftvoicechatanimationlist);
			}
			AnimationDrawable animDance = (AnimationDrawable) view
					.getBackground();
			if (animDance != null) {
				animDance.start();
			}
		} else {
			if (entity != null && entity.isOurSelf()) {
				view.setBackgroundResource(R.drawable.voicechat3);
			} else {
				view.setBackgroundResource(R.drawable.leftvoicechat3);
			}
		}
	}

	/**
	 * Clearing the play flag and refreshing makes getView call startAnim again, which sets the
	 * still frame; a null entity does nothing.
	 */
	public void stopAnim(ChatMsgEntity entity) {
		if (entity != null) {
			entity.setPlay(false);
			notifyDataSetChanged();
		}
	}

	public void stopAnim() {
		stopAnim(entityPlaying);
	}

	/**
	 * Opens ImageShowActivity with the single path as both the current image and a one-item list.
	 */
	private void showImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent();
			ArrayList<String> imageUrls = new ArrayList<>();
			imageUrls.add(path);
			intent.putExtra("image", path);
			intent.putStringArrayListExtra("paths", imageUrls);
			intent.putExtra("show", false);
			intent.setClass(context, ImageShowActivity.class);
			context.startActivity(intent);
		}
	}

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			return false;
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Every clickable view stores its entity under R.id.key, and views without one are
			// ignored.
			ChatMsgEntity entity = (ChatMsgEntity) v.getTag(R.id.key);
			if (entity == null) {
				return;
			}
			// The failure icon resends the message. The entity is marked as sending and redrawn
			// before SendMessage, which marks it failed again if there is no network.
			if (v.getId() == R.id.chat_uploadfailorunread) {
				if (entity.isOurSelf()) {
					entity.setComMeg(1);
					notifyDataSetChanged();
					SendMessage(entity);
				}
				return;
			}
			if (entity.getType() == 3) {
				showImage(entity.getMessage());
			} else if (entity.getType() == 2) {
				ImageView imageView = (ImageView) v
						.getTag(R.id.chat_message_audio);
				// Tapping the clip that is already playing stops it. Tapping a different clip
				// first stops the old animation, then starts this one.
				if (entity.isPlay() && audioTool.isPlaying()) {
					stopAnim(entity);
					audioTool.StopPlayRecord();
					return;
				}
				if (audioTool.isPlaying()) {
					stopAnim(entityPlaying);
				}

				if (!TextUtils.isEmpty(entity.getMessage())) {
					entityPlaying = entity;
					entity.setPlay(true);
					startAnim(imageView);
					try {
						// One shared completion listener is pointed at this entity, so the
						// entity's animation stops when playback ends; an exception while starting
						// playback stops it at once.
						completionListener.setEntity(entity);
						audioTool.playAudioFileAsy(context, completionListener,
								entity.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						stopAnim(entity);
					}
					// The first play marks an incoming clip read and saves that in the background.
					if (!entity.isRead()) {
						entity.setRead(true);
						ChangeRead(entity);
						notifyDataSetChanged();
					}
				}

				// Messages starting with HTTP are downloaded to the sound directory; once saved,
				// the entity's message points at the local path.
				if (!isLocalSound(entity.getMessage())) {
					downloadSound(entity, 0,
							SoundRecordingView.getSoundPath(context));
				}
			}
		}

	};
	private OnFinishListener completionListener = new OnFinishListener();

	/**
	 * Holds the entity whose animation must stop when the MediaPlayer finishes.
	 */
	class OnFinishListener implements MediaPlayer.OnCompletionListener {
		private ChatMsgEntity entity;

		public ChatMsgEntity getEntity() {
			return entity;
		}

		public void setEntity(ChatMsgEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAnim(entity);
		}

	}

	class ViewHolder {
		private LinearLayout chatLayout;
		private ImageView chatHeadsculpture;
		private TextView chatMessage;
		private ImageView chatMessageImage;
		private ImageView chatMessageAudio;
		private TextView chatMessageSoundTime;
		private TextView chatMessageTime;
		private ImageView chatUploadFailoRunread;
	}

	/**
	 * Marks the message as sending, sends it if it is the user's own, appends it and scrolls to
	 * the end. The scroll is repeated after 300 ms so it lands on the new last row once the list
	 * has laid out the change.
	 */
	public synchronized void addItem(final ChatMsgEntity msgEntity,
			final ListView listView) {
		msgEntity.setComMeg(1);
		if (msgEntity.isOurSelf()) {
			SendMessage(msgEntity);
		}
		coll.add(msgEntity);
		notifyDataSetChanged();
		listView.setSelection(getCount() - 1);
		listView.setItemChecked(getCount() - 1, true);
		handler.postDelayed(new Runnable() {
			public void run() {
				listView.setSelection(getCount() - 1);
			}
		}, 300);
	}

	private void showImageOrName(ImageView chatHeadsc, String url) {
		chatHeadsc.setVisibility(View.VISIBLE);
		ImageLoader.load(context, chatHeadsc, url, R.drawable.user_header,100,100);
	}

	/**
	 * 发送聊天消息
	 */
	private void SendMessage(ChatMsgEntity entity) {
		// Without a network the entity is marked failed (2) at once and a toast reports it;
		// otherwise a SendMessageTask is queued through executeTaskIfNotExist.
		if (NetUtils.isNetworkConnected(context)) {
			executor.executeTaskIfNotExist(new SendMessageTask(entity));
		} else {
			entity.setComMeg(2);
			notifyDataSetChanged();
			BaseToastV.getInstance(context).showToastShort("发送失败");
		}
	}

	private ConcurrenceExcutor executor = new ConcurrenceExcutor(1);

	private class SendMessageTask extends BaseTask {
		private ChatMsgEntity chatMsgEntity;

		public SendMessageTask(ChatMsgEntity chatMsgEntity) {
			this.chatMsgEntity = chatMsgEntity;
		}

		@Override
		public void doTask() throws JHException {
			if (chatMsgEntity != null) {
				// Type 1 goes out directly as text; every other type carries a local file that is
				// uploaded first.
				if (chatMsgEntity.getType() == 1) {
					SendNetMessage(chatMsgEntity);
				} else {
					sendQueueMessage(chatMsgEntity);
				}

			}
		}

	};

	public void downloadSound(final ChatMsgEntity entity,
			final int howmanytimes, String path) {
		// A path beginning with "null" is treated as a missing SD card: a toast is shown and
		// nothing is downloaded.
		if (path.startsWith("null")) {
			BaseToastV.getInstance(AppSystem.getInstance().getContext())
					.showToastShort("SD卡不存在");
			return;
		}
		DownloadService.getInstance().executeDownloadTask(entity.getMessage(),
				path, new DownloadListener() {

					@Override
					public void success(String src, String saveLocation) {
						// On success the message is replaced by the path passed in and, for voice
						// clips, saved to the database.
						entity.setMessage(path);
						entity.setShow(true);
						if (entity.getType() == 2) {
							ChangeSoundPath(entity);
						}
						notifyDataSetChanged();
					}

					@Override
					public void setDownloadedSize(float downloadedSize) {
					}

					@Override
					public void setDownAllSize(float downLoadAllSize) {

					}

					@Override
					public void failed(String src, Exception e) {
						// Retries with an incremented counter while it is 2 or less. Starting from
						// 0, failures at 0, 1 and 2 each retry, so at most four attempts run.
						if (howmanytimes <= 2) {
							downloadSound(entity, howmanytimes + 1, path);
						}
					}
				});
	}

	private void SendNetMessage(ChatMsgEntity entity) {
		// Nothing is sent without a contact. The entity is registered under a fresh UUID before
		// sending so the acknowledgement can find it; a send that throws marks it failed (2).
		if (entity.getContactDTO() != null) {
			MessageBody body = new MessageBody();
			String msgId = UUID.randomUUID().toString();
			body.setDate(entity.getDate().getTime());
			body.setFromid(ContextDTO.getUserId());
			body.setSoundtime(entity.getSoundTime());
			body.setMessage(entity.getMessage());
			body.setType(entity.getType());
			body.setIconPath(userPhotoUrl);
			body.setUserName(userName);
			body.setMsgId(msgId);
			String messageBodyjsonString = GsonUtil.format(body);
			ContactReqMap.put(msgId, entity);
			try {
				SocketApi.getInstance(context).sendMessage(
						ContextDTO.getUserId(),
						messageBodyjsonString,
						entity.getContactDTO().getUserid(),
						AppSystem.getInstance().getAppId(), msgId);
			} catch (Exception e) {
				e.printStackTrace();
				entity.setComMeg(2); // 消息发送失败
			}
		}
	}

	/**
	 * Bound to the constructing thread's Looper. Each payload names its entity and view and is
	 * applied only if the view's tag still holds that entity, since a recycled row may now show
	 * another message.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg.what == SpannableMake) {
				Bean bean = (Bean) msg.obj;
				ChatMsgEntity entityObj = bean.entity;
				ChatMsgEntity entityTag = (ChatMsgEntity) bean.textView
						.getTag(R.id.chat_message);
				if (entityObj == entityTag) {
					bean.textView.setText(bean.spannableString);
				}
			}
			if (ImageMake == msg.what) {
				ImageBean bean = (ImageBean) (msg.obj);
				ChatMsgEntity entityObj = bean.entity;
				ChatMsgEntity entityTag = (ChatMsgEntity) bean.imageView
						.getTag(R.id.chat_message_image);
				if (entityObj == entityTag) {
					if (bean.bitmap != null) {
						bean.imageView.setImageBitmap(bean.bitmap);
					}
				}
			}
			if (CommegMake == msg.what) {
				notifyDataSetChanged();
			}
			return false;
		}

	});

	class ImageBean {
		ImageView imageView;
		Bitmap bitmap;
		ChatMsgEntity entity;
	}

	class Bean {
		TextView textView;
		SpannableString spannableString;
		ChatMsgEntity entity;
	}

	/**
	 * Builds the emoticon string off the UI thread, caches it on the entity and posts it with code
	 * SpannableMake for the Handler to apply.
	 */
	private void toSpannableString(final ChatMsgEntity entity,
			final TextView textView) {
		executorService.submit(new Runnable() {
			public void run() {
				CharSequence string = entity.getMessage();
				Bean bean = new Bean();
				bean.spannableString = FaceConversionUtil.getInstace()
						.getExpressionString(context, string.toString());
				bean.textView = textView;
				bean.entity = entity;
				entity.setSpannableString(bean.spannableString);
				Message message = handler.obtainMessage();
				message.what = SpannableMake;
				message.obj = bean;
				handler.sendMessage(message);
			}
		});
	}

	// 收到发送回执后更新消息的送达状态
	private ContactReqHandler.ContactReqCallBack callBack = new ContactReqHandler.ContactReqCallBack() {

		// Only positive acknowledgements persist the delivered state and drop the map entry; a
		// negative reply or an unknown id leaves everything as it was.
		@Override
		public void Call(Boolean ok, String msgId) {
			ChatMsgEntity entity = ContactReqMap.get(msgId);
			if (entity != null && ok) {
				ChangeCommegState(entity);
				ContactReqMap.remove(msgId);
			}
		}
	};

	/**
	 * This and the two helpers below each save one entity field through ContactDetailHelper on the
	 * pool, printing and otherwise ignoring any exception.
	 */
	private void ChangeSoundPath(final ChatMsgEntity entity) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					ContactDetailHelper.getInstance(context).updateSoundPath(
							entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void ChangeRead(final ChatMsgEntity entity) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					ContactDetailHelper.getInstance(context).updateRead(
							entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void ChangeCommegState(final ChatMsgEntity entity) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					ContactDetailHelper.getInstance(context)
							.updateIsCommegState(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Empty strings count as local. The check upper-cases the text, so addresses beginning with
	 * http or Https are remote, while "/sdcard/a.amr" is local.
	 */
	private boolean isLocalSound(String string) {
		if (TextUtils.isEmpty(string)) {
			return true;
		}
		if (!string.toUpperCase().startsWith("HTTP")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the entity at the given position; an index outside the list throws.
	 */
	public synchronized ChatMsgEntity getItemChat(int position) {
		return coll.get(position);
	}

	/**
	 * Returns the live backing list; callers that change it must call notifyDataSetChanged before
	 * the rows update.
	 */
	public List<ChatMsgEntity> getList() {
		return coll;
	}

	private void sendQueueMessage(final ChatMsgEntity entity) {
		final String filePath = entity.getMessage();
		// Nothing is uploaded for a missing or empty path.
		if (filePath == null || TextUtils.isEmpty(filePath)) {
			return;
		}
		// The upload name is the text after the last slash: "/a/b/c.amr" gives "c.amr". A path
		// without a slash is used whole because lastIndexOf returns -1.
		UpLoadService.getInstance().syncRetryUploadTask(
				filePath,
				filePath
						.substring(filePath.lastIndexOf("/") + 1, filePath
								.length()), GUID.getGUID(),
				new UploadListener() {

					@Override
					public void success(String path, String uploadSrc) {
						try {
							entity.setComMeg(1);
							// The network message carries the uploaded remote address. A clone is
							// sent so the local entity keeps its local file path; a failed send
							// marks the clone, so its state is copied back to the shown entity.
							ChatMsgEntity uploadedEntity = (ChatMsgEntity) entity.clone();
							uploadedEntity.setMessage(uploadSrc);
							SendNetMessage(uploadedEntity);
							entity.setComMeg(uploadedEntity.getComMeg());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The entity's resulting state is then persisted on the pool whether or
						// not the send threw.
						executorService
								.submit(new ContactDetailComMegStateThread(
										entity, context));
					}

					@Override
					public void setUploadedSize(float uploadedSize) {
					}

					@Override
					public void failed(String path, Exception e) {
						// Upload failures mark the entity failed and refresh through the Handler,
						// so notifyDataSetChanged runs on the Handler's thread rather than on
						// whatever thread calls the listener.
						entity.setComMeg(2);
						handler.sendEmptyMessage(CommegMake);
					}

					@Override
					public void setUpAllSize(float uploadedSize) {

					}
				});
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
}
