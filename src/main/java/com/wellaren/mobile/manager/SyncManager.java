/*
 * Queues SyncJob runs, for all feeds or one feed, on a single daemon thread, so updates run one at
 * a time in submit order. A pending-job counter, raised on submit and lowered by jobFinished,
 * backs isRunning and lets sync skip when work is already queued. Cancellation works by
 * generation: each job records the generation current when it was created, and cancel bumps the
 * number so isCancelled reports true for every job made before. The class also offers
 * broadcastUpdate, notifyNewItems and deleteFeedItems for telling the UI about changes and
 * removing items.
 */
package com.wellaren.mobile.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.wellaren.mobile.R;
import com.wellaren.mobile.activity.MainActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.sync.SyncJob;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Runs feed updates one after another on a background thread
public final class SyncManager {
	/**
	 * A fixed id means each new-items notification replaces the previous one rather than stacking.
	 */
	private static final int NOTIFICATION_ID = 0;
	private static final String CHANNEL_ID = "feed_updates";

	private final ApplicationContext context;
	/**
	 * Bound to the main looper, so broadcasts posted from the sync thread are sent from the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AtomicInteger pendingJobs = new AtomicInteger();
	/**
	 * A daemon thread does not keep the process's JVM alive on its own; it runs one step below
	 * normal priority.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "SyncManager");
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});
	/**
	 * Volatile so a cancel made on one thread is seen by the sync thread reading it in
	 * isCancelled.
	 */
	private volatile int generation;

	public SyncManager(ApplicationContext context) {
		this.context = context;
	}

	// Updates all feeds; wait=false skips when an update is already running, manual=false skips feeds set to skip auto-update
	public void sync(boolean purgeFileCaches, boolean wait, boolean manual) {
		// isRunning counts queued jobs as well as the running one, so a non-waiting sync is
		// dropped whenever anything is pending.
		if (!wait && isRunning()) {
			return;
		}
		submit(new SyncJob(context, this, null, purgeFileCaches, manual, generation));
	}

	public void updateFeed(Long feedId, boolean manual) {
		submit(new SyncJob(context, this, feedId, false, manual, generation));
	}

	private void submit(SyncJob job) {
		// Incremented before execute so isRunning is already true when submit returns.
		pendingJobs.incrementAndGet();
		executor.execute(job);
	}

	// Stops the running update and drops the queued ones
	public void cancel() {
		generation++;
	}

	/**
	 * Example: a job created at generation 2 sees cancel raise the value to 3, so isCancelled(2)
	 * is true; jobs submitted afterwards carry 3 and are not cancelled.
	 */
	public boolean isCancelled(int jobGeneration) {
		return jobGeneration != generation;
	}

	public boolean isRunning() {
		return pendingJobs.get() > 0;
	}

	/**
	 * Must be called once for each submitted job, or isRunning stays true and non-waiting syncs
	 * keep being skipped.
	 */
	public void jobFinished() {
		pendingJobs.decrementAndGet();
	}

	// Tells the open lists that feeds changed (all feeds when feedId is null)
	public void broadcastUpdate(final Long feedId) {
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(context.feedUpdateAction);
				intent.setPackage(context.getPackageName());
				if (feedId != null) {
					intent.putExtra("feedid", feedId.longValue());
				}
				context.sendBroadcast(intent);
			}
		});
	}

	public void notifyNewItems(int count) {
		try {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// Notification channels exist from API 26; creating a channel that already exists
			// leaves it as it is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.sync_notification_channel), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent
			// instead of creating a new one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.sync_new_articles, Integer.valueOf(count)))
					.setContentIntent(pendingIntent).setAutoCancel(true);
			manager.notify(NOTIFICATION_ID, builder.build());
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Removes the items' rows and their cached-file rows, then recounts their feeds
	public void deleteFeedItems(final List<FeedItem> items) {
		try {
			final Dao<FeedItem, Long> itemDao = context.dataManager.dbHelper.getFeedItemDao();
			final Dao<FileCache, Long> fileCacheDao = context.dataManager.dbHelper.getFileCacheDao();
			// A set, so a feed that lost several items is refreshed only once.
			final Set<Long> feedIds = new HashSet<Long>();
			// All deletes run in one transaction, so they commit together or not at all.
			TransactionManager.callInTransaction(context.dataManager.dbHelper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					for (FeedItem item : items) {
						if (item.getCacheGuid() != null) {
							fileCacheDao.executeRaw("DELETE FROM FileCache WHERE CacheGuid = ?", item.getCacheGuid());
						}
						itemDao.deleteById(item.getFeedItemId());
						if (item.getFeedId() != null) {
							feedIds.add(item.getFeedId());
						}
					}
					return null;
				}
			});
			// Feeds are recounted only after the transaction has finished.
			for (Long feedId : feedIds) {
				context.dataManager.refreshFeed(feedId.longValue());
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
