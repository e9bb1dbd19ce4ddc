package com.jh.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 录音提示框：按住说话时显示，并负责录制一段AMR语音
 */
public class SoundRecordingView extends TextView {

	/**
	 * 录音过程中的回调，type为1时刷新已录秒数
	 */
	public interface CallMess {
		void Call(int type);
	}

	/**
	 * Makes file names unique within the process even when two are created in the same
	 * millisecond.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	private MediaRecorder recorder;
	private String audioPath;
	private long startTime;
	private long seconds;
	private ContactDetailView contactDetailView;

	public SoundRecordingView(Context context) {
		super(context);
		init();
	}

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 20 dp, rounded to the nearest pixel.
		int padding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xAA000000);
		setText("正在录音...");
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	public void startAudio() {
		// Any earlier recorder is released first, so only one ever holds the microphone.
		releaseRecorder();
		seconds = 0;
		startTime = SystemClock.elapsedRealtime();
		setText("正在录音...");
		audioPath = getSoundPath(getContext());
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(audioPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Assigned only after start succeeds. On failure the recorder stays null, and
			// stopAudio then reports 0 seconds.
			recorder = mediaRecorder;
		} catch (Exception e) {
			e.printStackTrace();
			mediaRecorder.release();
		}
	}

	public void stopAudio() {
		if (recorder == null) {
			seconds = 0;
			return;
		}
		// Whole seconds, truncated: 2900 ms gives 2.
		seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
		try {
			// stop throws a RuntimeException when no audio was captured, for example on a release
			// straight after the press. The recorder is still released.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			try {
				recorder.release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Cleared so that release runs only once per recorder.
			recorder = null;
		}
	}

	/**
	 * 最近一次录音的长度，单位为秒
	 */
	public long getSeconds() {
		return seconds;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public CallMess getCallMess() {
		return new CallMess() {

			@Override
			public void Call(int type) {
				if (type == 1) {
					// Counted from startTime, independent of the seconds field.
					long elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000;
					setText("正在录音 " + elapsed + "\"");
				}
			}
		};
	}

	/**
	 * 为一段语音生成新的完整文件路径；没有可用目录时以"null/"开头
	 */
	public static String getSoundPath(Context ctx) {
		// Each call creates a new name, so the same path is never returned twice.
		String name = System.currentTimeMillis() + "_" + counter.incrementAndGet() + ".amr";
		File dir = null;
		try {
			// External storage can throw or return null. Internal files/sound is the fallback.
			dir = ctx.getExternalFilesDir("sound");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (dir == null && ctx.getFilesDir() != null) {
			dir = new File(ctx.getFilesDir(), "sound");
		}
		// When no directory can be found or created, the name gets a "null/" prefix instead of a
		// real directory.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			return "null/" + name;
		}
		return new File(dir, name).getAbsolutePath();
	}
}
