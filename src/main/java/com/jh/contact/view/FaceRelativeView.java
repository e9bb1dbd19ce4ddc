package com.jh.contact.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字输入、发送、表情页和按住说话
 */
public class FaceRelativeView extends LinearLayout {

	/**
	 * 发出或收到消息时的回调
	 */
	public interface SendMessCall {
		/**
		 * Both overloads are needed, one for a single message and one for a batch.
		 */
		void MessCall(ChatMsgEntity entity);

		void MessCall(List<ChatMsgEntity> entitys);
	}

	private static final int MAX_RECORD_SECONDS = 60;

	private SendMessCall sendMessCall;
	private ContactDetailView contactDetailView;

	private EditText editText;
	private Button talkButton;
	private LinearLayout faceLayout;
	private EmojiAdapter emojiAdapter;
	private int page;

	/**
	 * Ticks run on the main looper, the same thread as the touch handling, so recording needs no
	 * locking.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean recording;
	private int recordSeconds;

	private final Runnable ticker = new Runnable() {

		@Override
		public void run() {
			// Guards against a tick that was already queued when recording stopped.
			if (!recording) {
				return;
			}
			// Each tick adds one second and asks ContactDetailView to refresh the timer with code
			// 1.
			recordSeconds++;
			if (contactDetailView != null) {
				contactDetailView.CallMess(1);
			}
			// At 60 ticks, recording stops and code 3 is sent instead of rescheduling.
			if (recordSeconds < MAX_RECORD_SECONDS) {
				handler.postDelayed(this, 1000);
				return;
			}
			recording = false;
			if (contactDetailView != null) {
				contactDetailView.CallinputAudioType(3);
			}
		}
	};

	public FaceRelativeView(Context context) {
		super(context);
		init();
	}

	public FaceRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// The emoji table is loaded once, by whichever instance finds it empty.
		if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
			FaceConversionUtil.getInstace().getFileText(getContext());
		}

		LinearLayout inputRow = new LinearLayout(getContext());
		inputRow.setOrientation(HORIZONTAL);
		Button faceButton = new Button(getContext());
		faceButton.setText("表情");
		inputRow.addView(faceButton);
		editText = new EditText(getContext());
		inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button sendButton = new Button(getContext());
		sendButton.setText("发送");
		inputRow.addView(sendButton);
		talkButton = new Button(getContext());
		talkButton.setText("按住说话");
		inputRow.addView(talkButton);
		addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		faceLayout = new LinearLayout(getContext());
		faceLayout.setOrientation(VERTICAL);
		faceLayout.setVisibility(View.GONE);
		GridView gridView = new GridView(getContext());
		// The seven columns decide how each emoji page is laid out.
		gridView.setNumColumns(7);
		emojiAdapter = new EmojiAdapter();
		gridView.setAdapter(emojiAdapter);
		faceLayout.addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout pageRow = new LinearLayout(getContext());
		pageRow.setOrientation(HORIZONTAL);
		Button prevButton = new Button(getContext());
		prevButton.setText("上一页");
		pageRow.addView(prevButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button nextButton = new Button(getContext());
		nextButton.setText("下一页");
		pageRow.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		faceLayout.addView(pageRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(faceLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		faceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLayout.setVisibility(faceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPage(page - 1);
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPage(page + 1);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEmojiClick((ChatEmoji) emojiAdapter.getItem(position));
			}
		});
		talkButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTalkTouch(event.getAction());
				// Returning true keeps the button receiving the UP or CANCEL that ends a
				// recording.
				return true;
			}
		});
	}

	public void setSendMessCall(SendMessCall sendMessCall) {
		this.sendMessCall = sendMessCall;
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	/**
	 * 录音到了最长时间：恢复按住说话按钮
	 */
	public void callTimeOut() {
		stopRecording();
	}

	private void sendText() {
		String text = editText.getText().toString().trim();
		// Text that is empty after trimming is not sent, and the field keeps its content.
		if (text.length() == 0) {
			return;
		}
		ChatMsgEntity entity = new ChatMsgEntity();
		// An outgoing text message is type 1 and is already read.
		entity.setOurSelf(true);
		entity.setType(1);
		entity.setMessage(text);
		entity.setRead(true);
		if (sendMessCall != null) {
			sendMessCall.MessCall(entity);
		}
		// The field is cleared even when no callback is set.
		editText.setText("");
	}

	private void onTalkTouch(int action) {
		if (action == MotionEvent.ACTION_DOWN) {
			// DOWN is ignored with no ContactDetailView or while a recording is running, so code 1
			// is sent once per press.
			if (contactDetailView == null || recording) {
				return;
			}
			recording = true;
			recordSeconds = 0;
			talkButton.setText("松开发送");
			// Code 1 is sent at start, 2 on UP, 0 on CANCEL and 3 from the ticker at the time
			// limit.
			contactDetailView.CallinputAudioType(1);
			handler.postDelayed(ticker, 1000);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Read before stopRecording clears it. An UP after the time limit therefore sends no
			// second code.
			boolean wasRecording = recording;
			stopRecording();
			if (wasRecording && contactDetailView != null) {
				contactDetailView.CallinputAudioType(action == MotionEvent.ACTION_UP ? 2 : 0);
			}
		}
	}

	/**
	 * Also removes any pending tick and restores the button text.
	 */
	private void stopRecording() {
		recording = false;
		handler.removeCallbacks(ticker);
		talkButton.setText("按住说话");
	}

	private List<List<ChatEmoji>> pages() {
		return FaceConversionUtil.getInstace().emojiLists;
	}

	private void showPage(int index) {
		// Out-of-range pages are ignored, so previous on the first page and next on the last page
		// do nothing.
		if (index >= 0 && index < pages().size()) {
			page = index;
			emojiAdapter.notifyDataSetChanged();
		}
	}

	private void onEmojiClick(ChatEmoji emoji) {
		if (emoji == null) {
			return;
		}
		String text = editText.getText().toString();
		// The delete key removes a whole four-character "[..]" token when the text ends with one,
		// otherwise one character. For example, "hi[ab]" becomes "hi" and "hi" becomes "h".
		if (emoji.getId() == R.drawable.expression_delete) {
			if (text.length() == 0) {
				return;
			}
			int start = text.length() - 1;
			if (text.endsWith("]") && text.length() >= 4 && text.charAt(text.length() - 4) == '[') {
				start = text.length() - 4;
			}
			showText(text.substring(0, start), start);
			return;
		}
		String character = emoji.getCharacter();
		if (character == null) {
			return;
		}
		// The selection can be -1 or reversed. It is ordered and then clamped to the text length.
		// For example, "abc" with a selection of 3..1 becomes "a" + emoji.
		int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
		int end = Math.max(start, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
		start = Math.min(start, text.length());
		end = Math.min(end, text.length());
		showText(text.substring(0, start) + character + text.substring(end), start + character.length());
	}

	private void showText(String text, int cursor) {
		// Spans are rebuilt from the whole plain text each time.
		editText.setText(FaceConversionUtil.getInstace().getExpressionString(getContext(), text));
		// The cursor is clamped because the converted text can be shorter than the plain text it
		// came from.
		editText.setSelection(Math.min(cursor, editText.getText().length()));
	}

	private class EmojiAdapter extends BaseAdapter {

		private List<ChatEmoji> current() {
			// A page index past the end shows an empty grid.
			if (page < pages().size()) {
				return pages().get(page);
			}
			return new ArrayList<ChatEmoji>();
		}

		@Override
		public int getCount() {
			return current().size();
		}

		@Override
		public Object getItem(int position) {
			return current().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				// 6 dp, rounded to the nearest pixel.
				int padding = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
				imageView.setPadding(padding, padding, padding, padding);
				imageView.setAdjustViewBounds(true);
			}
			ChatEmoji emoji = current().get(position);
			// An id of 0 clears the image, so a recycled view does not keep the previous emoji.
			if (emoji.getId() != 0) {
				imageView.setImageResource(emoji.getId());
			} else {
				imageView.setImageDrawable(null);
			}
			return imageView;
		}
	}
}
