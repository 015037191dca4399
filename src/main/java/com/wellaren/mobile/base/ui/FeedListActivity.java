/*
 * Shows the user's feeds either as a flat list or grouped under categories in an expandable list,
 * chosen by the expand-mode preference read in onCreate and checked again in onResume. Each resume
 * registers a FeedItemReceiver for the application's feed-update action and calls refresh, which
 * starts a FeedListLoadTask unless one is already pending or running. Long-pressing a row builds a
 * context menu trimmed by item type, id and configuration flags. Choosing an item either starts a
 * background task, shows a confirmation dialog or opens another activity. A shared loadingCount
 * keeps the progress bar visible while any of these operations overlap, and the package-private
 * fields let the helper tasks and listeners in this package read and update the screen's state.
 */
package com.wellaren.mobile.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.activity.LatestExActivity;
import com.wellaren.mobile.activity.ManageCategoryPickerActivity;
import com.wellaren.mobile.activity.ManageCategoryPropertyActivity;
import com.wellaren.mobile.activity.ManageSourcePropertyActivity;
import com.wellaren.mobile.activity.PodcastExActivity;
import com.wellaren.mobile.activity.Refreshable;
import com.wellaren.mobile.activity.ResultHandler;
import com.wellaren.mobile.activity.SourceItemActivity;
import com.wellaren.mobile.activity.StarExActivity;
import com.wellaren.mobile.activity.UnreadExActivity;
import com.wellaren.mobile.adapter.CategoryListAdapter;
import com.wellaren.mobile.adapter.FeedListAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.receiver.FeedItemReceiver;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Feed List View.
 */
public class FeedListActivity extends Activity implements ResultHandler, Refreshable {
	/**
	 * Application object cast from getApplicationContext; supplies preferences, config, the data
	 * manager and the lifecycle manager, and is read directly by tasks such as
	 * ResetFeedCountsTask.
	 */
	protected ApplicationContext applicationContext;
	/**
	 * Both list widgets are looked up in either mode; only the one for the current mode gets
	 * listeners and a context menu.
	 */
	ListView listView;
	ExpandableListView expandableListView;
	/**
	 * bindViews and prepare set both adapters to null; findFeedById and sortFeeds treat null as
	 * nothing loaded yet.
	 */
	FeedListAdapter feedAdapter;
	CategoryListAdapter categoryAdapter;
	TextView emptyView;
	List<Feed> feeds;
	/**
	 * Indexed by expandable-list group position in both context-menu methods, so its order must
	 * match the groups shown.
	 */
	List<Category> categories;
	private FeedItemReceiver updateReceiver;
	/**
	 * At most one load runs at a time; refresh only replaces this once it is null or FINISHED.
	 */
	FeedListLoadTask loadTask;
	/**
	 * Number of operations currently holding the progress bar visible; incremented on start and
	 * decremented on finish.
	 */
	int loadingCount = 0;
	/**
	 * Snapshot of the expand-mode preference; onResume compares it with the current preference to
	 * detect a change.
	 */
	boolean expandMode = false;

	/**
	 * Linear search returning the first category whose id matches, or null when the list is null
	 * or has no match.
	 */
	static Category findCategoryById(List<Category> categories, long categoryId) {
		if (categories != null) {
			for (Category category : categories) {
				if (category.getCategoryId().longValue() == categoryId) {
					return category;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the adapter's items in their displayed order rather than the feeds list; returns
	 * null if no adapter is bound yet.
	 */
	Feed findFeedById(long feedId) {
		if (feedAdapter != null) {
			int count = feedAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Feed feed = feedAdapter.getItem(i);
				if (feed.getFeedId().longValue() == feedId) {
					return feed;
				}
			}
		}
		return null;
	}

	/**
	 * Ids -1 to -4 each open a dedicated activity, and any other id opens SourceItemActivity with
	 * request code 6. For example, a feed with id 42 is started with extra "feed_id" set to 42.
	 */
	void openFeed(Feed feed) {
		// Negative ids stand for the built-in virtual feeds
		if (feed.getFeedId().longValue() == -1L) {
			startActivity(new Intent(this, LatestExActivity.class));
		} else if (feed.getFeedId().longValue() == -2L) {
			startActivity(new Intent(this, UnreadExActivity.class));
		} else if (feed.getFeedId().longValue() == -3L) {
			startActivity(new Intent(this, StarExActivity.class));
		} else if (feed.getFeedId().longValue() == -4L) {
			startActivity(new Intent(this, PodcastExActivity.class));
		} else {
			Intent intent = new Intent(this, SourceItemActivity.class);
			intent.putExtra("feed_id", feed.getFeedId());
			startActivityForResult(intent, 6);
		}
	}

	/**
	 * Same match as findFeedById but over a supplied list by index; null list or no match gives
	 * null.
	 */
	static Feed findFeedInList(List<Feed> feeds, long feedId) {
		if (feeds != null) {
			int size = feeds.size();
			for (int i = 0; i < size; i++) {
				Feed feed = feeds.get(i);
				if (feed.getFeedId().longValue() == feedId) {
					return feed;
				}
			}
		}
		return null;
	}

	/**
	 * Maps the feed sort-order preference to a new comparator bound to this activity. A value
	 * without a case here leaves the result null, so callers must handle a null comparator.
	 */
	final Comparator<Feed> getFeedComparator() {
		Comparator<Feed> comparer = null;
		switch (applicationContext.preferences.getFeedSortOrder()) {
		case PubDateAscending:
			comparer = new FeedPubDateAscComparator(this);
			break;
		case PubDateDescending:
			comparer = new FeedPubDateDescComparator(this);
			break;
		case ReadFirst:
			comparer = new FeedUnreadAscComparator(this);
			break;
		case UnreadFirst:
			comparer = new FeedUnreadDescComparator(this);
			break;
		case Title:
			comparer = new FeedTitleComparator(this);
			break;
		case UserDefined:
			comparer = new FeedOrderComparator(this);
			break;
		}
		return comparer;
	}

	/**
	 * Counterpart to startLoading. The bar is hidden only when the last outstanding operation
	 * finishes. For example, two starts give a count of 2, the first stop leaves 1 and the bar
	 * visible, and the second reaches 0 and hides it. Resetting to 0 keeps a surplus stop from
	 * leaving the count negative.
	 */
	void stopLoading() {
		loadingCount--;
		if (loadingCount <= 0) {
			((ProgressBar) findViewById(R.id.ProgressBarReaderMain)).setVisibility(View.GONE);
			loadingCount = 0;
		}
	}

	/**
	 * Shows or hides each icon together with its label according to the config flags. GONE also
	 * removes the pair from the layout, so the remaining icons close up.
	 */
	void updateIcons() {
		ImageView imageView;
		View view;

		// set signin
		imageView = (ImageView) findViewById(R.id.ImageReaderMainSignin);
		view = findViewById(R.id.TextViewReaderMainSignin);
		if (applicationContext.config.isManageSourceEnabled()) {
			imageView.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		// set play icon
		imageView = (ImageView) findViewById(R.id.ImageReaderMainPlay);
		view = findViewById(R.id.TextViewReaderMainPlay);
		if (applicationContext.config.isPodcastEnabled()) {
			imageView.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Every call must be matched by a stopLoading call, or the bar stays visible.
	 */
	void startLoading() {
		loadingCount++;
		((ProgressBar) findViewById(R.id.ProgressBarReaderMain)).setVisibility(View.VISIBLE);
	}

	/**
	 * Click listeners are attached only to icons that updateIcons leaves visible; the search icon
	 * is always wired.
	 */
	void setIconListeners() {
		// set play icon
		if (applicationContext.config.isPodcastEnabled()) {
			((ImageView) this.findViewById(R.id.ImageReaderMainPlay)).setOnClickListener(new PlayListClickListener(this));
		}

		// set search listener
		((ImageView) this.findViewById(R.id.ImageReaderMainSearch)).setOnClickListener(new SearchClickListener(this));

		// set signin
		if (applicationContext.config.isManageSourceEnabled()) {
			((ImageView) this.findViewById(R.id.ImageReaderMainSignin)).setOnClickListener(new ManageSourceClickListener(this));
		}
	}

	/**
	 * Clears both adapters so the next load builds ones that suit the current mode. The same three
	 * views are looked up either way. Expand mode registers the expandable list for context menus
	 * and group and child callbacks, while flat mode registers the plain list and an item-click
	 * listener.
	 */
	private void bindViews() {
		feedAdapter = null;
		categoryAdapter = null;
		if (expandMode) {
			this.listView = (ListView) this.findViewById(R.id.GridViewFeedListMode2);
			this.expandableListView = (ExpandableListView) this.findViewById(R.id.ExpandableListViewFeedListMode2);
			this.emptyView = (TextView) this.findViewById(R.id.TextViewFeedListMode2LoadStatus);
			// The load-status text starts hidden on every rebind.
			this.emptyView.setVisibility(View.GONE);

			registerForContextMenu(this.expandableListView);
			this.expandableListView.setOnChildClickListener(new ChildClickListener(this));
			this.expandableListView.setOnGroupClickListener(new GroupClickListener(this));
			this.expandableListView.setOnGroupExpandListener(new GroupExpandListener(this));
			this.expandableListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
		} else {
			this.listView = (ListView) this.findViewById(R.id.GridViewFeedListMode2);
			this.expandableListView = (ExpandableListView) this.findViewById(R.id.ExpandableListViewFeedListMode2);
			this.emptyView = (TextView) this.findViewById(R.id.TextViewFeedListMode2LoadStatus);
			this.emptyView.setVisibility(View.GONE);

			registerForContextMenu(this.listView);
			this.listView.setOnItemClickListener(new FeedClickListener(this));
		}
	}

	/**
	 * Sorts the categories list in place by the category sort preference; orders without a case
	 * fall to default and keep the current order. Each category's own feed list is then sorted
	 * with the feed comparator. Any exception is logged and swallowed, which can leave the lists
	 * only partly sorted.
	 */
	void prepareCategories() {
		try {
			if (categories != null) {
				Comparator<Category> comparer = null;
				switch (applicationContext.preferences.getCategorySortOrder()) {
				case ReadFirst:
					comparer = new CategoryUnreadComparator(this);
					break;
				case UnreadFirst:
					comparer = new CategoryUnreadDescComparator(this);
					break;
				case Title:
					comparer = new CategoryTitleComparator(this);
					break;
				case UserDefined:
					comparer = new CategoryOrderComparator(this);
					break;
				default:
					break;
				}
				if (comparer != null) {
					Collections.sort(categories, comparer);
				}

				// feeds inside each category follow the feed sort order
				Comparator<Feed> feedComparer = getFeedComparator();
				for (Category category : categories) {
					if (category.getFeeds() != null) {
						Collections.sort(category.getFeeds(), feedComparer);
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Drives the widget from each category's isExpand flag, using list index i as group position
	 * i. expandGroup and collapseGroup are called only when the widget's state differs from the
	 * flag.
	 */
	void syncGroupExpansion() {
		if (expandableListView != null && categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getIsExpand()) {
					if (!expandableListView.isGroupExpanded(i)) {
						expandableListView.expandGroup(i);
					}
				} else if (expandableListView.isGroupExpanded(i)) {
					expandableListView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * Re-sorts the flat adapter's items using the current preference; does nothing without an
	 * adapter or a comparator.
	 */
	void sortFeeds() {
		try {
			if (feedAdapter != null) {
				Comparator<Feed> comparer = getFeedComparator();
				if (comparer != null) {
					feedAdapter.sort(comparer);
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Applies the sort order to the flat list, then brings group expansion in line with the
	 * category flags.
	 */
	void finishUpdate() {
		sortFeeds();
		syncGroupExpansion();
	}

	/**
	 * Drops both adapters so that the next load creates fresh ones.
	 */
	@Override
	public final void prepare() {
		feedAdapter = null;
		categoryAdapter = null;
	}

	/**
	 * Any returned result triggers a reload; the intent's contents are not read.
	 */
	@Override
	public final void handleResult(Intent resultIntent) {
		this.refresh();
	}

	/**
	 * A call made while a load is pending or running is dropped rather than queued. A new task is
	 * created each time because an AsyncTask instance can execute only once.
	 */
	@Override
	public final void refresh() {
		try {
			if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadTask = new FeedListLoadTask(this);
				loadTask.execute();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Sums counts only over feeds with positive ids, so virtual feeds are left out. For example,
	 * feeds -1 (unread 5), 3 (total 10, unread 4) and 7 (total 2, unread 0) give the title suffix
	 * " (4/12)". A null feeds list throws inside the try, so the error is logged and the title
	 * text is not set.
	 */
	public final void updateTitleCount() {
		try {
			ImageView imageView = (ImageView) findViewById(R.id.ImageReaderMain);
			imageView.setImageResource(R.drawable.ic_feedlist);
			TextView textView = (TextView) findViewById(R.id.TextViewReaderMain);
			String title = this.getString(R.string.title_feedlist);
			int totalCount = 0;
			int unreadCount = 0;
			for (Feed feed : feeds) {
				if (feed.getFeedId() > 0) {
					totalCount += feed.getTotalCount();
					unreadCount += feed.getUnreadCount();
				}
			}
			textView.setText(title + String.format(" (%d/%d)", unreadCount, totalCount));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeManager.applyTheme(this);
	}

	/**
	 * First resolves what was pressed. In expand mode the packed position is split into type,
	 * group and child, so a child at group 2, child 1 becomes categories.get(2).getFeeds().get(1),
	 * and a group becomes categories.get(2). In flat mode the adapter position gives the feed.
	 * Category items rely on category being set and feed items rely on feed, while the other stays
	 * null.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			Feed feed = null;
			Category category = null;
			int position = 0;

			if (expandMode) {
				ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
				int type = ExpandableListView.getPackedPositionType(info.packedPosition);
				int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
				// Group position reused by the expand and collapse items.
				position = groupPosition;

				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					feed = categories.get(groupPosition).getFeeds().get(childPosition);
				} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					category = categories.get(groupPosition);
				} else {
					// Positions that are neither a group nor a child are consumed without any
					// action.
					return true;
				}
			} else {
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				feed = feedAdapter.getItem(info.position);
			}

			// Handle item selection
			if (item.getItemId() == R.id.menu_ManageCategoryDelete) {
				try {
					CategoryDeleteConfirmListener catDelListener = new CategoryDeleteConfirmListener(this, category);
					if (applicationContext.preferences.isConfirmActions()) {
						// Show a dialog asking them if they really want to delete this category
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(this.getString(R.string.confirm));
						builder.setMessage(R.string.are_you_sure_you_want_to_delete_category).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.are_you_sure).setPositiveButton(this.getString(R.string.yes), catDelListener)
								.setNegativeButton(this.getString(R.string.no), catDelListener).show();
					} else {
						CategoryDeleteTask task = new CategoryDeleteTask(this);
						task.execute(new Category[] { category });
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategorySignout) {
				try {
					CategoryRemoveListener listener = new CategoryRemoveListener(this, category);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle(this.getString(R.string.confirm));
					builder.setMessage(R.string.are_you_sure_you_want_to_delete_category).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.are_you_sure).setPositiveButton(this.getString(R.string.yes), listener)
							.setNegativeButton(this.getString(R.string.no), listener).show();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategoryProperty) {
				// Request code 16 with the category id passed as "categoryid".
				try {
					Intent intent = new Intent(this, ManageCategoryPropertyActivity.class);
					intent.putExtra("categoryid", category.getCategoryId());
					this.startActivityForResult(intent, 16);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategoryRead) {
				// Same pattern as delete: a confirming listener, or CategoryReadTask directly when
				// confirmations are off.
				try {
					CategoryReadListener catReadListener = new CategoryReadListener(this, category);
					if (applicationContext.preferences.isConfirmActions()) {
						// Show a dialog asking them if they really want to delete this category
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(this.getString(R.string.confirm));
						builder.setMessage(R.string.are_you_sure_you_want_to_delete_category).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.are_you_sure).setPositiveButton(this.getString(R.string.yes), catReadListener)
								.setNegativeButton(this.getString(R.string.no), catReadListener).show();
					} else {
						CategoryReadTask task = new CategoryReadTask(this);
						task.execute(new Category[] { category });
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategorySetToDownload) {
				setCategoryArticleStatus(category, ArticleStatusEnum.DownloadPending);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategorySetToRead) {
				setCategoryArticleStatus(category, ArticleStatusEnum.None);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategorySetAllEnclosureToDownload) {
				setCategoryEnclosureStatus(category, EnclosureStatusEnum.DownloadPending);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategorySetAllEnclosureToNone) {
				setCategoryEnclosureStatus(category, EnclosureStatusEnum.None);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategoryExpand) {
				if (!expandableListView.isGroupExpanded(position)) {
					expandableListView.expandGroup(position);
					Toast.makeText(this, R.string.category_has_been_updated, Toast.LENGTH_LONG).show();
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategoryCollapse) {
				if (expandableListView.isGroupExpanded(position)) {
					expandableListView.collapseGroup(position);
					Toast.makeText(this, R.string.category_has_been_updated, Toast.LENGTH_LONG).show();
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageCategoryAddTo) {
				// Category picker started with request code 18.
				Intent intent = new Intent(this, ManageCategoryPickerActivity.class);
				intent.putExtra("categoryid", category.getCategoryId());
				this.startActivityForResult(intent, 18);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesRemove) {
				// Always confirms, independent of the confirm preference.
				try {
					FeedRemoveListener listener = new FeedRemoveListener(this, feed);
					new AlertDialog.Builder(this).setMessage(R.string.are_you_sure_you_want_to_delete_category).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.are_you_sure)
							.setPositiveButton(this.getString(R.string.yes), listener).setNegativeButton(this.getString(R.string.no), listener).show();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesDelete) {
				// With confirmations on, FeedDeleteListener handles the dialog; otherwise
				// ResetFeedCountsTask runs directly on the feed.
				try {
					FeedDeleteListener listener = new FeedDeleteListener(this, feed);
					if (applicationContext.preferences.isConfirmActions()) {
						new AlertDialog.Builder(this).setMessage(R.string.are_you_sure_you_want_to_delete_category).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.are_you_sure)
								.setPositiveButton(this.getString(R.string.yes), listener).setNegativeButton(this.getString(R.string.no), listener).show();
					} else {
						ResetFeedCountsTask task = new ResetFeedCountsTask(this);
						task.execute(new Feed[] { feed });
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesStar) {
				try {
					// Hands the feed's web link to whatever app handles ACTION_VIEW; a failure
					// such as no handler is logged.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(feed.getWebLink().toString()));
					this.startActivity(intent);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesRead) {
				try {
					// Runs without any confirmation dialog.
					FeedReadTask task = new FeedReadTask(this);
					task.execute(new Feed[] { feed });
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesSetToDownload) {
				setFeedArticleStatus(feed, ArticleStatusEnum.DownloadPending);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesSetToRead) {
				setFeedArticleStatus(feed, ArticleStatusEnum.None);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesSetAllEnclosureToDownload) {
				setFeedEnclosureStatus(feed, EnclosureStatusEnum.DownloadPending);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesSetAllEnclosureToNone) {
				setFeedEnclosureStatus(feed, EnclosureStatusEnum.None);
				return true;
			} else if (item.getItemId() == R.id.menu_ManageSourcesProperty) {
				// Property screen keyed by the feed's link, request code 13.
				Intent intent = new Intent(this, ManageSourcePropertyActivity.class);
				intent.putExtra("source_url", feed.getLink());
				this.startActivityForResult(intent, 13);
				return true;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		// Ids not handled above, and any item whose handling threw, fall through to the default
		// handling.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set first, because every later step reads preferences or config from it.
		applicationContext = (ApplicationContext) this.getApplicationContext();
		applicationContext.lifecycleManager.register(this);

		// Layout must be inflated before bindViews, updateIcons and setIconListeners look up
		// views. super.onCreate is called last.
		this.setContentView(R.layout.feedlistmode2);
		expandMode = applicationContext.preferences.isExpandMode();
		bindViews();
		updateIcons();
		setIconListeners();

		// Optional hint shown each time the screen is created.
		if (applicationContext.preferences.isExitHintEnabled()) {
			Toast.makeText(this, R.string.application_close_again_to_exit, Toast.LENGTH_SHORT).show();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		int type = -1;
		int groupPosition = -1;
		int childPosition = -1;

		try {
			if (expandMode) {
				ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
				type = ExpandableListView.getPackedPositionType(info.packedPosition);
				groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.manage_sources_context, menu);
					Feed feed = categories.get(groupPosition).getFeeds().get(childPosition);
					if (feed.getTitle() != null && !feed.getTitle().trim().equals("")) {
						menu.setHeaderTitle(feed.getTitle());
					} else {
						menu.setHeaderTitle(feed.getLink().toString());
					}

					// Virtual feeds (negative ids) have no remove, property or star item.
					if (feed.getFeedId() < 0) {
						menu.removeItem(R.id.menu_ManageSourcesRemove);
						menu.removeItem(R.id.menu_ManageSourcesProperty);
						menu.removeItem(R.id.menu_ManageSourcesStar);
					}

					if (!applicationContext.config.isSourcePropertyEnabled()) {
						menu.removeItem(R.id.menu_ManageSourcesProperty);
					}

					if (!applicationContext.config.isManageSourceEnabled()) {
						menu.removeItem(R.id.menu_ManageSourcesRemove);
					}
				} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.manage_category_context, menu);
					Category category = categories.get(groupPosition);
					menu.setHeaderTitle(category.getName());
					// Category ids -1 and 0 lose sign-out. Id -1 also loses add-to, read, delete
					// and the four status items.
					if (category.getCategoryId() == -1 || category.getCategoryId() == 0) {
						menu.removeItem(R.id.menu_ManageCategorySignout);
						if (category.getCategoryId() == -1) {
							menu.removeItem(R.id.menu_ManageCategoryAddTo);
							menu.removeItem(R.id.menu_ManageCategoryRead);
							menu.removeItem(R.id.menu_ManageCategoryDelete);
							menu.removeItem(R.id.menu_ManageCategorySetToDownload);
							menu.removeItem(R.id.menu_ManageCategorySetToRead);
							menu.removeItem(R.id.menu_ManageCategorySetAllEnclosureToDownload);
							menu.removeItem(R.id.menu_ManageCategorySetAllEnclosureToNone);
						}
					}

					// Feature switches in config prune the enclosure and article-download items.
					if (!applicationContext.config.isPodcastEnabled()) {
						menu.removeItem(R.id.menu_ManageCategorySetAllEnclosureToDownload);
						menu.removeItem(R.id.menu_ManageCategorySetAllEnclosureToNone);
					}

					if (!applicationContext.config.isArticleDownloadEnabled()) {
						menu.removeItem(R.id.menu_ManageCategorySetToDownload);
						menu.removeItem(R.id.menu_ManageCategorySetToRead);
					}

					// Only one of expand or collapse is kept, chosen by the category's flag rather
					// than the widget's current state.
					if (category.getIsExpand()) {
						menu.removeItem(R.id.menu_ManageCategoryExpand);
					} else {
						menu.removeItem(R.id.menu_ManageCategoryCollapse);
					}
				}
			} else {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.manage_sources_context, menu);
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				Feed feed = feedAdapter.getItem(info.position);
				if (feed.getTitle() != null && !feed.getTitle().trim().equals("")) {
					menu.setHeaderTitle(feed.getTitle());
				} else {
					menu.setHeaderTitle(feed.getLink().toString());
				}

				if (feed.getFeedId() < 0) {
					menu.removeItem(R.id.menu_ManageSourcesRemove);
					menu.removeItem(R.id.menu_ManageSourcesProperty);
					menu.removeItem(R.id.menu_ManageSourcesStar);
				}

				if (!applicationContext.config.isSourcePropertyEnabled()) {
					menu.removeItem(R.id.menu_ManageSourcesProperty);
				}

				if (!applicationContext.config.isManageSourceEnabled()) {
					menu.removeItem(R.id.menu_ManageSourcesRemove);
				}

				if (!applicationContext.config.isPodcastEnabled()) {
					menu.removeItem(R.id.menu_ManageSourcesSetAllEnclosureToDownload);
					menu.removeItem(R.id.menu_ManageSourcesSetAllEnclosureToNone);
				}

				if (!applicationContext.config.isArticleDownloadEnabled()) {
					menu.removeItem(R.id.menu_ManageSourcesSetToDownload);
					menu.removeItem(R.id.menu_ManageSourcesSetToRead);
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onLowMemory() {
		applicationContext.releaseMemory();
		super.onLowMemory();
	}

	/**
	 * Unregisters the receiver that onResume created, so each resume and pause pair balances.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(updateReceiver);
		applicationContext.lifecycleManager.onPause();
		applicationContext.inForeground = false;
	}

	/**
	 * The theme is applied before super.onResume, and inForeground is set for the rest of the
	 * application to read.
	 */
	@Override
	protected void onResume() {
		ThemeManager.applyTheme(this);
		super.onResume();
		applicationContext.inForeground = true;
		// A new receiver is created on every resume for the application's feed-update action.
		this.updateReceiver = new FeedItemReceiver(this);
		IntentFilter filter = new IntentFilter(applicationContext.feedUpdateAction);
		this.registerReceiver(updateReceiver, filter);

		// Drops the shared feedItems cache each time this screen comes back to the front.
		if (applicationContext.feedItems != null) {
			applicationContext.feedItems.clear();
			applicationContext.feedItems = null;
		}

		// bind again because parameter may change
		if (expandMode != applicationContext.preferences.isExpandMode()) {
			// Icons and listeners are redone along with the views, since bindViews also resets the
			// adapters.
			expandMode = applicationContext.preferences.isExpandMode();
			bindViews();
			updateIcons();
			setIconListeners();
		}

		// refresh data
		this.refresh();
	}

	/**
	 * Each of these four helpers wraps one object in a single-element array for its task; errors
	 * from creating or starting the task are logged.
	 */
	private void setCategoryArticleStatus(Category category, ArticleStatusEnum status) {
		try {
			CategoryArticleStatusTask task = new CategoryArticleStatusTask(this, status);
			task.execute(new Category[] { category });
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void setCategoryEnclosureStatus(Category category, EnclosureStatusEnum status) {
		try {
			CategoryEnclosureStatusTask task = new CategoryEnclosureStatusTask(this, status);
			task.execute(new Category[] { category });
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void setFeedArticleStatus(Feed feed, ArticleStatusEnum status) {
		try {
			FeedArticleStatusTask task = new FeedArticleStatusTask(this, status);
			task.execute(new Feed[] { feed });
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void setFeedEnclosureStatus(Feed feed, EnclosureStatusEnum status) {
		try {
			FeedEnclosureStatusTask task = new FeedEnclosureStatusTask(this, status);
			task.execute(new Feed[] { feed });
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
