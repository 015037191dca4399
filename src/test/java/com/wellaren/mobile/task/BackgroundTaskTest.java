package com.wellaren.mobile.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.wellaren.mobile.TestSupport;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	@Test
	public void throwingTaskFinishesAndPostsOnMainThread() {
		AtomicReference<Object> params = new AtomicReference<>();
		AtomicReference<Thread> post = new AtomicReference<>();
		AtomicReference<Object> result = new AtomicReference<>("unset");
		BackgroundTask task = new BackgroundTask() {
			@Override
			protected Object doInBackground(Object[] p) {
				params.set(p);
				throw new IllegalStateException("boom");
			}

			@Override
			protected void onPostExecute(Object r) {
				result.set(r);
				post.set(Thread.currentThread());
			}
		};
		String[] args = { "a" };
		task.execute((Object[]) args);
		TestSupport.await(() -> task.getStatus() == TaskStatus.FINISHED);
		assertSame(args, params.get());
		assertSame(Looper.getMainLooper().getThread(), post.get());
		assertNull(result.get());
		assertEquals(TaskStatus.FINISHED, task.getStatus());
	}
}
