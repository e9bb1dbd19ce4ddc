package com.jh.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh.AppTestCase;
import com.jh.exception.JHException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class ConcurrenceExcutorTest extends AppTestCase {
	private final ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);

	@Test
	public void aTaskAlreadyQueuedOrRunningIsSkipped() throws Exception {
		// Holds the first run inside doTask so the second submit finds it still running.
		CountDownLatch gate = new CountDownLatch(1);
		AtomicInteger runs = new AtomicInteger();
		List<String> calls = new ArrayList<String>();
		BaseTask task = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				runs.incrementAndGet();
				try {
					gate.await();
				} catch (InterruptedException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				calls.add("success");
			}
		};
		excutor.executeTaskIfNotExist(task);
		// Skipped: the same task object is still running.
		excutor.executeTaskIfNotExist(task);
		gate.countDown();
		// waitFor idles the main looper, where success() is delivered.
		waitFor(() -> calls.size() == 1);
		// Still 1: the duplicate submit never reached doTask.
		assertEquals(1, runs.get());
		// once finished, the same task runs again
		excutor.executeTaskIfNotExist(task);
		waitFor(() -> calls.size() == 2);
		assertEquals(2, runs.get());
	}

	@Test
	public void callbacksRunOnTheMainThreadAndWorkOnAnother() throws Exception {
		Thread[] threads = new Thread[3];
		excutor.addTask(new BaseTask() {
			@Override
			public void prepareTask(Void... params) {
				threads[0] = Thread.currentThread();
			}

			@Override
			public void doTask() throws JHException {
				threads[1] = Thread.currentThread();
			}

			@Override
			public void success() {
				threads[2] = Thread.currentThread();
			}
		});
		// threads[2] is set last, so all three are filled once it is.
		waitFor(() -> threads[2] != null);
		Thread main = Looper.getMainLooper().getThread();
		assertSame(main, threads[0]);
		assertNotSame(main, threads[1]);
		assertSame(main, threads[2]);
	}

	/** A task that records its outcome; how doTask ends is chosen per case. */
	private abstract static class Recorded extends BaseTask {
		final List<String> outcome = new ArrayList<String>();

		@Override
		public void success() {
			outcome.add("success");
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			outcome.add("fail:" + errorMessage);
		}
	}

	@Test
	public void failureEndsInFailAndNeverInSuccess() throws Exception {
		Recorded thrown = new Recorded() {
			@Override
			public void doTask() throws JHException {
				throw new JHException("no answer");
			}
		};
		Recorded unchecked = new Recorded() {
			@Override
			public void doTask() throws JHException {
				throw new IllegalStateException("broken");
			}
		};
		Recorded flagged = new Recorded() {
			@Override
			public void doTask() throws JHException {
				// Clearing the flag without throwing still ends in fail, with a null message.
				setSuccessFlag(false);
			}
		};
		Recorded failedInWork = new Recorded() {
			@Override
			public void doTask() throws JHException {
				// Calling fail from inside doTask is recorded once; the task ends neither in
				// success nor in a second fail.
				fail("in work");
			}
		};
		for (Recorded task : new Recorded[] { thrown, unchecked, flagged, failedInWork }) {
			excutor.addTask(task);
		}
		waitFor(() -> thrown.outcome.size() == 1 && unchecked.outcome.size() == 1 && flagged.outcome.size() == 1);
		// The extra pause and idle give a late second callback time to arrive, so the single-entry
		// checks below hold.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[fail:no answer]", thrown.outcome.toString());
		// Unchecked exceptions also reach fail, with the exception's toString as the message.
		assertEquals("[fail:java.lang.IllegalStateException: broken]", unchecked.outcome.toString());
		assertEquals("[fail:null]", flagged.outcome.toString());
		assertEquals("[fail:in work]", failedInWork.outcome.toString());
	}
}
