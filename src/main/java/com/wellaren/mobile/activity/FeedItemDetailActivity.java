package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.R;
import com.wellaren.mobile.adapter.ArticleListAdapter;
import com.wellaren.mobile.ads.AdConfig;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.ReadingMode;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.AdGroupListener;
import com.wellaren.mobile.manager.NetworkState;
import com.wellaren.mobile.manager.SettingsManager;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.scrollview.ObservableScrollView;
import com.wellaren.mobile.view.viewflow.LineFlowIndicator;
import com.wellaren.mobile.view.viewflow.ViewFlow;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;

/**
 * Shows the articles of appContext.feedItems one per page in a ViewFlow, starting at the item
 * whose id came with the intent.
 */
public class FeedItemDetailActivity extends Activity {
    FeedItem currentItem;
    ArticleListAdapter adapter;
    ProgressBar progressBar;
    ViewFlow viewFlow;
    ObservableScrollView scrollView;
    int currentIndex;
    /**
     * Counts showProgress calls not yet matched by hideProgress. The progress bar stays visible
     * while this is above 0.
     */
    int pendingLoads = 0;
    private int lastIndex = -1;
    private long feedItemId;
    GestureDetector gestureDetector;
    protected ApplicationContext appContext;

    private ViewFlow.ViewOutOfBoundListener outOfBoundSwitchListener = new OutOfBoundSwitchListener(this);

    private ViewFlow.ViewSwitchListener viewSwitchListener = new FeedItemSwitchListener(this);
    private ViewFlow.ViewAddListener viewAddListener = new FeedItemViewAddedListener(this);

    private ViewFlow.OutOfBoundListener outOfBoundListener = new OutOfBoundsToastListener(this);

    View.OnClickListener refreshFeedListener = new RefreshFeedClickListener(this);

    View.OnClickListener downloadEnclosureListener = new EnclosureDownloadClickListener(this);

    View.OnClickListener markAllReadListener = new MarkAllReadClickListener(this);

    private View.OnTouchListener touchListener = new GestureTouchListener(this);
    View.OnClickListener textClickListener = new MarkUnreadClickListener(this);

    /**
     * Connects the buttons of an article page to this activity's listeners. Each page gets a new
     * play listener, while the other listeners are shared. The first lookup that throws stops the
     * remaining buttons from being wired, and the error is only logged.
     */
    static void bindFeedItemView(FeedItemDetailActivity activity, View view) {
        try {
            TextView titleView = (TextView) view.findViewById(R.id.article_list_entry_title);
            titleView.setOnClickListener(activity.textClickListener);
            view.findViewById(R.id.article_list_entry_delete).setOnClickListener(activity.deleteListener);
            view.findViewById(R.id.article_list_entry_download).setOnClickListener(activity.downloadListener);
            view.findViewById(R.id.article_list_entry_play).setOnClickListener(new EnclosurePlayClickListener(activity));
            view.findViewById(R.id.btnInstapaper).setOnClickListener(activity.instapaperListener);
            view.findViewById(R.id.btnGoogleMobilizer).setOnClickListener(activity.googleListener);
            view.findViewById(R.id.btnFacebook).setOnClickListener(activity.facebookListener);
            view.findViewById(R.id.btnTwitter).setOnClickListener(activity.twitterListener);
            view.findViewById(R.id.btnTranslate).setOnClickListener(activity.translateListener);
            view.findViewById(R.id.btnComments).setOnClickListener(activity.commentsListener);
            view.findViewById(R.id.btnClipboard).setOnClickListener(activity.clipboardListener);
            view.findViewById(R.id.btnFontSize).setOnClickListener(activity.fontSizeListener);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void downloadArticle() {
        try {
            new ArticleDownloadTask(this).execute();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Sets the header icon and the title with counts, e.g. 3 unread of 10 gives "Feed title
     * (3/10)". Both counts cover the whole of appContext.feedItems, and a null list gives "(0/0)".
     * Any failure while loading the icon falls back to the default icon without logging. Other
     * failures are logged, and the header is left as it was.
     */
    static void updateFeedHeader(FeedItemDetailActivity activity) {
        try {
            int unreadCount = 0;
            ImageView feedIcon = (ImageView) activity.findViewById(R.id.imgTitle);
            Feed feed = activity.appContext.feeds.get(activity.currentItem.getFeed().getFeedId());
            try {
                if (activity.appContext.iconCache != null && feed.getFavIconUrlMD5() != null
                        && activity.appContext.iconCache.contains(feed.getFavIconUrlMD5())) {
                    Drawable drawable = activity.appContext.iconCache.getDrawable(feed.getFavIconUrlMD5());
                    if (drawable != null) {
                        feedIcon.setImageDrawable(drawable);
                    }
                    else {
                        feedIcon.setImageResource(R.drawable.icon_source_small);
                    }
                }
                else {
                    feedIcon.setImageResource(R.drawable.icon_source_small);
                }
            }
            catch (Exception ex) {
                feedIcon.setImageResource(R.drawable.icon_source_small);
            }
            TextView feedTitle = (TextView) activity.findViewById(R.id.title);
            int totalCount;
            if (activity.appContext.feedItems != null) {
                totalCount = activity.appContext.feedItems.size();
                for (int index = 0; index < totalCount; index++) {
                    unreadCount = !activity.appContext.feedItems.get(index).getIsRead() ? unreadCount + 1 : unreadCount;
                }
            }
            else {
                totalCount = 0;
            }
            feedTitle.setText(feed.getTitle() + String.format(" (%d/%d)", unreadCount, totalCount));
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private View.OnClickListener instapaperListener = new InstapaperClickListener(this);

    private View.OnClickListener googleListener = new GoogleClickListener(this);

    private View.OnClickListener facebookListener = new FacebookClickListener(this);

    private View.OnClickListener twitterListener = new TwitterClickListener(this);

    private View.OnClickListener translateListener = new TranslateClickListener(this);

    private View.OnClickListener commentsListener = new CommentsClickListener(this);

    private View.OnClickListener clipboardListener = new ClipboardClickListener(this);

    private View.OnClickListener deleteListener = new DeleteClickListener(this);

    private View.OnClickListener downloadListener = new DownloadClickListener(this);

    private View.OnClickListener fontSizeListener = new FontSizeClickListener(this);

    /**
     * Shares the link as plain text with the title as the subject. Failures, including a null item
     * or link, are only logged.
     */
    final void shareFeedItem(FeedItem feedItem) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, feedItem.getTitle());
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, feedItem.getLink().toString());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * FLAG_FULLSCREEN hides the status bar. The two layout flags let the window extend into the
     * screen areas the system bars would otherwise reserve.
     */
    final void enterFullScreen() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The persisted view counter goes up on every call, whether or not the dialog is shown. Past
     * 801 views the dialog appears again on each later call until isRatePromptDone() returns true.
     * The config flag is compared as text, case-insensitively, so only "true" enables it.
     */
    static void countArticleView(FeedItemDetailActivity activity) {
        activity.appContext.preferences.setArticleViewCount(activity.appContext.preferences.getArticleViewCount() + 1);
        // Show the prompt once more than 800 articles have been viewed while online
        if (activity.appContext.config.promptEnabled.toLowerCase().equals("true")
                && !activity.appContext.preferences.isRatePromptDone()
                && activity.appContext.preferences.getArticleViewCount() > 800
                && activity.appContext.networkManager.getNetworkState() != NetworkState.Offline) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(R.string.rate_title);
            dialog.setMessage(activity.getString(R.string.rate_message));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.rate_now), new RateAppDialogListener(activity));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.rate_no_thanks), new DismissRateDialogListener(activity));
            dialog.show();
        }
    }

    /**
     * No range check here: at the last item the index passed is the list size.
     */
    final void showNextItem() {
        try {
            int index = currentIndex + 1;
            viewFlow.setSelection(index);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * No range check here: at the first item the index passed is -1.
     */
    final void showPreviousItem() {
        try {
            int index = currentIndex - 1;
            viewFlow.setSelection(index);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Reverses enterFullScreen: FLAG_FULLSCREEN is removed from the attributes and both layout
     * flags are cleared.
     */
    final void exitFullScreen() {

        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    static void openLink(FeedItemDetailActivity activity) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(activity.currentItem.getLink().toString()));
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Undoes one showProgress call. The count is clamped back to 0, so an extra hide call cannot
     * leave it negative, which would keep the bar from hiding after a later show/hide pair. The
     * bar is hidden only once every pending show has been matched.
     */
    static void hideProgress(FeedItemDetailActivity activity) {
        try {
            activity.pendingLoads--;
            if (activity.pendingLoads <= 0) {
                activity.progressBar.setVisibility(View.GONE);
                activity.pendingLoads = 0;
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    static void showProgress(FeedItemDetailActivity activity) {
        try {
            activity.pendingLoads++;
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The single-argument URLEncoder.encode uses the platform default charset. The article link
     * becomes the u query parameter.
     */
    static void openInInstapaper(FeedItemDetailActivity activity) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.instapaper.com/m?u=" + URLEncoder.encode(activity.currentItem.getLink())));
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    static void openInGoogleMobilizer(FeedItemDetailActivity activity) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.google.com/gwt/x?u=" + URLEncoder.encode(activity.currentItem.getLink())));
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    static void shareOnFacebook(FeedItemDetailActivity activity) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // The link is URL-encoded so that its own ? and & stay inside the u parameter.
            intent.setData(Uri.parse("http://www.facebook.com/sharer.php?u="
                    + URLEncoder.encode(activity.currentItem.getLink().toString())));
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    static void shareOnTwitter(FeedItemDetailActivity activity) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://twitter.com/share?url="
                    + URLEncoder.encode(activity.currentItem.getLink().toString())));
            activity.startActivity(intent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void queueFeedItem() {
        try {
            new FeedItemQueueTask(this).execute();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void openEnclosure(View downloadingView, FeedItem item) {
        try {
            new EnclosureOpenTask(this, downloadingView, item).execute();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The item is flagged deleted before the task starts, so a second call for the same item does
     * nothing. Null and already-deleted items are ignored.
     */
    public final void deleteFeedItem(FeedItem item) {
        if ((item != null) && (!item.getIsDeleted())) {
            item.setIsDeleted(true);
            new DeleteFeedItemTask(this, item).execute();
        }
    }

    public final void downloadEnclosure() {
        try {
            new EnclosureDownloadTask(this).execute();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // Download button of a page: toggles the download of the item's enclosure
    public final void downloadEnclosure(View view, FeedItem item) {
        // Only the page showing the current item, and only when it has an enclosure link, starts
        // the download. Clicks from other pages do nothing.
        if ((item != null) && (item == currentItem) && (item.getEnclosureLink() != null)) {
            downloadEnclosure();
        }
    }

    // Updates the feed of the current article from the web
    final void refreshFeed() {
        try {
            appContext.syncManager.updateFeed(currentItem.getFeed().getFeedId(), true);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // Marks all articles of the list as read
    final void markAllRead() {
        try {
            // Marks every item in the shown list, not only those of the current feed, and then
            // recomputes the header counts.
            appContext.dataManager.markFeedItemsRead(appContext.feedItems);
            updateFeedHeader(this);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Acts only when the current item is read. The change goes to the data manager and the header
     * counts are refreshed.
     */
    static void markUnread(FeedItemDetailActivity activity) {
        try {
            FeedItem item = activity.currentItem;
            if ((item != null) && item.getIsRead()) {
                item.setIsRead(false);
                // not stored as read again when the screen is left
                item.setFlag(FeedItem.FlagEnum.None);
                activity.appContext.dataManager.setFeedItemRead(item, false);
                updateFeedHeader(activity);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // Pages are inflated with the application's theme; give them the background of the activity's theme
    static void FixThemeColor(FeedItemDetailActivity activity, View view) {
        try {
            TypedValue value = new TypedValue();
            // resolveAttribute with true follows references down to the final color. If the
            // attribute does not resolve, the page keeps its inflated background.
            if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)) {
                view.setBackgroundColor(value.data);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void toggleStar(FeedItem oFeedItem) {
        try {
            new FeedItemStarTask(this, oFeedItem).execute();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * In the two volume-key reading modes, both the DOWN and UP events of a volume key are
     * consumed, so the system volume never changes. The action runs only on UP, so one press moves
     * exactly one step. In any other mode, and for all other keys, the event goes to the default
     * handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys move between articles or scroll the page, depending on the reading mode.
        if (this.appContext.preferences.getReadingMode() == ReadingMode.PreviousNextArticle) {
            boolean consumedEvent;
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    this.showPreviousItem();
                }
                consumedEvent = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    this.showNextItem();
                }
                consumedEvent = true;
                break;
            default:
                consumedEvent = super.dispatchKeyEvent(event);
            }
            return consumedEvent;
        }
        else if (this.appContext.preferences.getReadingMode() == ReadingMode.ScrollUpDown) {
            boolean consumedEvent;
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    if (scrollView != null) scrollView.pageScroll(View.FOCUS_UP);
                }
                consumedEvent = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    if (scrollView != null) scrollView.pageScroll(View.FOCUS_DOWN);
                }
                consumedEvent = true;
                break;
            default:
                consumedEvent = super.dispatchKeyEvent(event);
            }
            return consumedEvent;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ThemeManager.applyTheme(this);
        super.onConfigurationChanged(newConfig);
        viewFlow.onConfigurationChanged(newConfig);
    }

    /**
     * appContext is read and the theme manager registered before super.onCreate(), and that order
     * is kept here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) this.getApplicationContext();
        appContext.themeManager.register(this);
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.feeditemdetailfull);
            try {
                // finish() does not end onCreate, so the rest of the method still runs. Without
                // extras, feedItemId keeps its default of 0.
                Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    if (extras.containsKey("feeditemid")) {
                        feedItemId = extras.getLong("feeditemid");
                    }
                    else {
                        finish();
                    }
                }
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            if (appContext.feedItems == null) {
                // Without a loaded article list there is nothing to page through.
                finish();
            }
            else {
                // Finds the article by id in the shared list. If no item matches, currentItem
                // stays null and currentIndex stays 0, and onResume then closes the screen.
                for (FeedItem item : appContext.feedItems) {
                    if (item.getFeedItemId() == feedItemId) {
                        currentItem = item;
                        currentIndex = appContext.feedItems.indexOf(item);
                        break;
                    }
                }
                gestureDetector = new GestureDetector(this, new DoubleTapGestureListener(this));

                ImageView imgPlay = (ImageView) findViewById(R.id.imgPlay);
                View playDivider = (View) findViewById(R.id.play_view_divider);
                if (appContext.config.isPodcastEnabled()) {
                    imgPlay.setVisibility(View.VISIBLE);
                    playDivider.setVisibility(View.VISIBLE);
                }
                else {
                    imgPlay.setVisibility(View.GONE);
                    playDivider.setVisibility(View.GONE);
                }
                // Both lookups use R.id.imgPlay, so this is the same view whose visibility was
                // just set.
                ImageView imgListPlay = (ImageView) findViewById(R.id.imgPlay);
                imgListPlay.setOnClickListener(new OpenPlayListClickListener(this));

                progressBar = (ProgressBar) findViewById(R.id.progressBar1);
                adapter = new ArticleListAdapter(appContext);
                viewFlow = (ViewFlow) findViewById(R.id.viewflow);
                viewFlow.setAdapter(adapter);
                viewFlow.setOnViewSwitchListener(viewSwitchListener);
                viewFlow.setOnViewSwitchOutOfBoundListener(outOfBoundSwitchListener);
                viewFlow.setOnViewAddListener(viewAddListener);
                viewFlow.setOnOutOfBoundListener(outOfBoundListener);
                LineFlowIndicator flowIndicator = (LineFlowIndicator) findViewById(R.id.viewflowindic);
                viewFlow.setFlowIndicator(flowIndicator);

                // The touch listener and the navigation buttons each have their own try block, so
                // a missing view only skips its own part and the rest of setup continues.
                try {
                    RelativeLayout gestureLayout = (RelativeLayout) findViewById(R.id.gestureLayout);
                    gestureLayout.setOnTouchListener(touchListener);
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    ImageView imgPrevious = (ImageView) findViewById(R.id.imgPrevious);
                    imgPrevious.setOnClickListener(new PreviousItemClickListener(this));

                    ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
                    imgNext.setOnClickListener(new NextItemClickListener(this, imgNext));
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // The selection is set only after the switch, add and bound listeners are
                // registered, so they are in place for the initial page.
                viewFlow.setSelection(currentIndex);

                // Handle AdMob
                ViewGroup adLayout = (ViewGroup) findViewById(R.id.layout_ad);
                final SettingsManager settingsManager = this.appContext.config;
                try {
                    AdConfig oAdConfig = settingsManager.getAdConfig();

                    // The ad view is kept on the shared SettingsManager rather than on this
                    // activity, and onPause, onResume and onDestroy act on that reference. Any
                    // earlier ad view is removed and its reference dropped before a new one is
                    // made. The layout starts hidden and is handed to AdGroupListener.
                    if (oAdConfig.enabled) {
                        // Remove all existing ads
                        adLayout.removeAllViews();
                        // Hidden until an ad loads.
                        adLayout.setVisibility(View.GONE);
                        settingsManager.adView = null;

                        // Check which type of ad is supposed to be loaded
                        if (settingsManager.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                            settingsManager.adView = new AdView(this);
                            settingsManager.adView.setAdUnitId(oAdConfig.fullBannerAdUnitId);
                            settingsManager.adView.setAdSize(AdSize.FULL_BANNER);
                        }
                        else if (settingsManager.appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                            settingsManager.adView = new AdView(this);
                            settingsManager.adView.setAdUnitId(oAdConfig.bannerAdUnitId);
                            settingsManager.adView.setAdSize(AdSize.BANNER);
                        }
                        else {
                            settingsManager.adView = new AdView(this);
                            settingsManager.adView.setAdUnitId(oAdConfig.bannerAdUnitId);
                            settingsManager.adView.setAdSize(AdSize.BANNER);
                        }
                        // The listener receives the layout that stays hidden until it acts on it.
                        settingsManager.adView.setAdListener(new AdGroupListener(settingsManager, adLayout));
                        adLayout.addView(settingsManager.adView);
                        // Initiate a generic request to load it with an ad
                        AdRequest adRequest = new AdRequest.Builder().build();
                        settingsManager.adView.loadAd(adRequest);
                    }
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
        catch (Exception ex) {
            finish();
            ErrorLogger.log(ex);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.feeditemdetailmenu, menu);

        return true;
    }

    /**
     * The shared ad view is destroyed and its reference cleared. It is also cleared when destroy
     * throws, so later pause and resume calls skip it.
     */
    @Override
    protected void onDestroy() {
        final SettingsManager settingsManager = this.appContext.config;
        try {
            if (settingsManager.adView != null) {
                settingsManager.adView.destroy();
                settingsManager.adView = null;
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
            settingsManager.adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        ApplicationContext.releaseMemory();
        // Shared caches are released before the default handling.
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.download_menuitem) {
                this.toggleStar(currentItem);
            }
            else if (item.getItemId() == R.id.mark_as_read_menuitem) {
                this.deleteFeedItem(currentItem);
            }
            else if (item.getItemId() == R.id.website_menuitem) {
                FeedItem feedItem = currentItem;
                try {
                    if (feedItem != null) {
                        if (feedItem.getLink() != null) {
                            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                            final Uri data = Uri.parse(feedItem.getLink().toString());
                            i.setData(data);
                            startActivity(i);
                        }
                        else {
                            Toast.makeText(this, getString(R.string.cannot_open_website), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            else if (item.getItemId() == R.id.instapaper_menuitem) {
                FeedItem feedItem = currentItem;

                try {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    Uri data = Uri.parse("http://www.instapaper.com/m?u=" + URLEncoder.encode(feedItem.getLink()).toString());
                    i.setData(data);
                    startActivity(i);
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            else if (item.getItemId() == R.id.googleReader_menuitem) {
                FeedItem feedItem = currentItem;

                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/html");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, feedItem.getTitle());
                    // The description is sent as text converted from HTML, with the title as the
                    // subject.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(feedItem.getDescription()));
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            else if (item.getItemId() == R.id.share_menuitem) {
                this.shareFeedItem(currentItem);
            }
            else if (item.getItemId() == R.id.fullscreen_menuitem) {
                // The state is applied first and then stored, so onPrepareOptionsMenu shows the
                // opposite entry next time.
                enterFullScreen();
                appContext.preferences.setFullScreen(true);
                Toast.makeText(this, R.string.you_can_disable_full_screen, Toast.LENGTH_LONG).show();
            }
            else if (item.getItemId() == R.id.exitfullscreen_menuitem) {
                exitFullScreen();
                appContext.preferences.setFullScreen(false);
                Toast.makeText(this, R.string.you_can_disable_full_screen, Toast.LENGTH_LONG).show();
            }
            else if (item.getItemId() == R.id.font_size_menuitem) {
                try {
                    CharSequence[] items = getResources().getTextArray(R.array.fontsizes);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.font_size));
                    builder.setSingleChoiceItems(items, appContext.preferences.getFontSizeIndex(), new FontSizeDialogListener(this));

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            else if (item.getItemId() == R.id.comments_menuitem) {
                try {
                    if (currentItem.getCommentsLink() != null) {
                        final Intent intent = new Intent(this, CommentsActivity.class);
                        final String url = currentItem.getCommentsLink().toString();
                        intent.putExtra("feedurl", url);
                        startActivity(intent);
                    }
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            else if (item.getItemId() == R.id.copy_to_clipboard_menuitem) {
                try {
                    // Nothing is copied, and no toast is shown, when the current item has no link.
                    if (currentItem.getLink() != null) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(currentItem.getLink().toString());
                        Toast.makeText(this, String.format(getString(R.string.copied_to_clipboard), currentItem.getLink().toString()), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                catch (Error e) {
                    ErrorLogger.log(e);
                }
            }
            else if (item.getItemId() == R.id.download_article_menuitem) {
                // Download and cancel both start the same task, so the chosen entry does not
                // change what is called. The same holds for the enclosure entries below.
                this.downloadArticle();
            }
            else if (item.getItemId() == R.id.cancel_download_article_menuitem) {
                this.downloadArticle();
            }

            else if (item.getItemId() == R.id.download_enclosure_menuitem) {
                this.downloadEnclosure();
            }
            else if (item.getItemId() == R.id.cancel_download_enclosure_menuitem) {
                this.downloadEnclosure();
            }
            else if (item.getItemId() == R.id.translate_menuitem) {
                final Intent intent = new Intent(this, TranslateActivity.class);
                intent.putExtra("URL", currentItem.getLink());
                startActivityForResult(intent, 21);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return true;
    }

    /**
     * The ad is paused before super.onPause(). A failing pause drops the shared reference so it is
     * not used again. ClearUpdateFlagsTask is started on every pause.
     */
    @Override
    protected void onPause() {
        final SettingsManager settingsManager = this.appContext.config;
        try {
            if (settingsManager.adView != null) {
                settingsManager.adView.pause();
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
            settingsManager.adView = null;
        }
        super.onPause();
        try {
            new ClearUpdateFlagsTask(this).execute();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Sets the visibility of paired menu items from the item's state. Full-screen entries are
     * hidden on large and extra-large screens; otherwise only the entry that changes the current
     * state is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem oFullScreen = menu.findItem(R.id.fullscreen_menuitem);
            MenuItem oExitFullScreen = menu.findItem(R.id.exitfullscreen_menuitem);

            if ((oFullScreen != null) && (oExitFullScreen != null)) {
                if ((appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) || (appContext.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                    // Large and extra-large screens never offer either full-screen entry.
                    oFullScreen.setVisible(false);
                    oExitFullScreen.setVisible(false);
                }
                else {
                    if (appContext.preferences.isFullScreen()) {
                        oFullScreen.setVisible(false);
                        oExitFullScreen.setVisible(true);
                    }
                    else {
                        oFullScreen.setVisible(true);
                        oExitFullScreen.setVisible(false);
                    }
                }
            }

            MenuItem oDownloadArticle = menu.findItem(R.id.download_article_menuitem);
            MenuItem oCancelDownloadArticle = menu.findItem(R.id.cancel_download_article_menuitem);
            // A completed download hides both entries, a pending one shows only cancel, and any
            // other status shows only download.
            if (currentItem.getArticleStatus() == ArticleStatusEnum.DownloadCompleted) {
                oDownloadArticle.setVisible(false);
                oCancelDownloadArticle.setVisible(false);
            }
            else if (currentItem.getArticleStatus() == ArticleStatusEnum.DownloadPending) {
                oDownloadArticle.setVisible(false);
                oCancelDownloadArticle.setVisible(true);
            }
            else {
                oDownloadArticle.setVisible(true);
                oCancelDownloadArticle.setVisible(false);
            }

            MenuItem oDownloadEnclosure = menu.findItem(R.id.download_enclosure_menuitem);
            MenuItem oCancelDownloadEnclosure = menu.findItem(R.id.cancel_download_enclosure_menuitem);
            // The enclosure entries are hidden when there is no enclosure link, when the download
            // is complete, or when podcasts are disabled. Only after those checks does the pending
            // status select cancel.
            if ((currentItem.getEnclosureLink() == null) || (currentItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted) || (!appContext.config.isPodcastEnabled())) {
                oDownloadEnclosure.setVisible(false);
                oCancelDownloadEnclosure.setVisible(false);
            }
            else if (currentItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
                oDownloadEnclosure.setVisible(false);
                oCancelDownloadEnclosure.setVisible(true);
            }
            else {
                oDownloadEnclosure.setVisible(true);
                oCancelDownloadEnclosure.setVisible(false);
            }

            MenuItem oComments = menu.findItem(R.id.comments_menuitem);
            // Without a comments link the comments entry is hidden.
            if ((currentItem.getCommentsLink() == null)) {
                oComments.setVisible(false);
            }

            // Instapaper
            MenuItem oInstapaper = menu.findItem(R.id.instapaper_menuitem);
            if (!appContext.config.isInstapaperEnabled()) {
                oInstapaper.setVisible(false);
            }

            // Hide download & Undownload buttons
            if (!appContext.config.isArticleDownloadEnabled()) {
                oDownloadArticle.setVisible(false);
                oCancelDownloadArticle.setVisible(false);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected void onResume() {
        ThemeManager.applyTheme(this);
        // finish() does not return early, so full screen and the ad are still handled below before
        // the activity closes.
        if ((currentItem == null) || (appContext.feedItems == null) || (appContext.feedItems.size() == 0)) {
            // Nothing to show, so close this screen.
            finish();
        }
        // Set the full screen preferences
        if (appContext.preferences.isFullScreen()) {
            enterFullScreen();
        }
        else {
            exitFullScreen();
        }

        super.onResume();

        // The ad resumes after super.onResume(), which is the reverse of the order used in
        // onPause.
        final SettingsManager settingsManager = this.appContext.config;
        try {
            if (settingsManager.adView != null) {
                settingsManager.adView.resume();
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
            settingsManager.adView = null;
        }
    }

}
