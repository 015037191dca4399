/*
 * Shows feed items from the shared application context as a list or a grid, chosen by the view
 * mode preference, and sends per-item actions to background tasks. refresh starts a
 * LoadFeedItemsTask. buildAdapter takes a list of items loaded from the database and either merges
 * it into the current adapter or builds a new adapter, reporting the kind of change in an
 * AdapterState. getItemAt and getViewAt turn positions into items and on-screen rows for whichever
 * view is active. onResume registers a FeedItemReceiver and then either loads items or re-binds
 * the visible rows through updateList; onPause unregisters the receiver. The loadingCount field
 * pairs showProgress and hideProgress calls so that overlapping loads share one progress bar.
 */
package com.wellaren.mobile.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.activity.FeedItemDetailActivity;
import com.wellaren.mobile.activity.ResultHandler;
import com.wellaren.mobile.activity.Refreshable;
import com.wellaren.mobile.adapter.FeedItemListAdapter;
import com.wellaren.mobile.adapter.FeedItemViewHolder;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.FeedListType;
import com.wellaren.mobile.context.ListStyle;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.FlagEnum;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.manager.ThemeManager;
import com.wellaren.mobile.manager.ViewMode;
import com.wellaren.mobile.receiver.FeedItemReceiver;

import java.util.ArrayList;
import java.util.List;

public class FeedItemListActivity extends Activity implements ResultHandler, Refreshable
{
    /**
     * Picks the title icon and the title text when no single feed is shown; for Search the title
     * becomes searchQuery.
     */
    protected FeedListType listType;
    
    /**
     * Number of showProgress calls not yet matched by hideProgress; the progress bar stays visible
     * while it is above zero.
     */
    int loadingCount = 0;
    /**
     * Null when the list spans several feeds. The adapter and bindView receive this as feedId ==
     * null, and handleResult compares it with the feed id sent back in a result.
     */
    protected Long feedId = null;
    protected Long categoryId = null;
    protected Category category = null;
    protected String searchQuery = null;

    /**
     * The most recent load; refresh does not start another while this one is pending or running.
     */
    LoadFeedItemsTask loadTask;
    
    protected ApplicationContext appContext;    
    TextView emptyView;
    ListView listView;
    GridView gridView;
    
    /**
     * Item count from an earlier load; updateList calls refresh when appContext.feedItems.size()
     * differs from it.
     */
    int lastItemCount = 0;
        
    /**
     * Created by setupViews only in list mode; onTouchEvent hands events to its gesture detector
     * when one exists.
     */
    protected ListTouchListener touchListener;	
	/**
	 * Shared by the list and the grid. When it is null, the next buildAdapter builds a fresh
	 * adapter instead of merging.
	 */
	FeedItemListAdapter feedItemAdapter;	
	/**
	 * Created and registered in each onResume and unregistered in onPause.
	 */
	private FeedItemReceiver receiver;
	
	// changeType: 0 = nothing removed, 1 = items removed, 2 = adapter rebuilt
	AdapterState buildAdapter(List<FeedItem> feedItemsFromDb)
	{
		// Returns null if anything throws. A merge happens only when every loaded item is already
		// in the adapter, matched by feed item id. In that case each match gets the loaded state
		// copied onto it, and rows left with flag None are reported as removed. Example: the
		// adapter holds ids 1,2,3 and the load returns 1,3. Items 1 and 3 are updated, 2 stays
		// None, so removedItems is [2] and changeType is 1. A load that contains an id 4 rebuilds
		// the adapter instead, with changeType 2.
		AdapterState result = null;
		
		try
		{
			if (feedItemAdapter != null)
			{
				boolean remove = true;
				
				result = new AdapterState(this);
				result.addedItems = new ArrayList<FeedItem>();
				result.removedItems = new ArrayList<FeedItem>();
				
				for (int i = 0; i < feedItemAdapter.getCount(); i++)
	            {
					// Reset every flag first so that, after the matching pass, None marks exactly
					// the rows absent from the load.
					feedItemAdapter.getItem(i).setFlag(FlagEnum.None);
	            }
				
				// Each loaded item scans the whole adapter, so the cost is adapter size times load
				// size.
				for (FeedItem feedItem2 : feedItemsFromDb)
        		{
					remove = true;
					for (int i = 0; i < feedItemAdapter.getCount(); i++)
		            {
		               if (feedItemAdapter.getItem(i).getFeedItemId().equals(feedItem2.getFeedItemId()))
		               {
		            	   remove = false;
		            	   
		            	   // Copies the changeable fields onto the adapter's own object, so
		            	   // existing rows keep their instance. The Update flag keeps the item out
		            	   // of the removal pass below.
		            	   FeedItem feedItem = feedItemAdapter.getItem(i);
		            	   feedItem.setIsDeleted(feedItem2.getIsDeleted());
		            	   feedItem.setIsRead(feedItem2.getIsRead());
		            	   feedItem.setIsStar(feedItem2.getIsStar());
		            	   feedItem.setArticleStatus(feedItem2.getArticleStatus());
		            	   feedItem.setArticle(feedItem2.getArticle());
		            	   feedItem.setEnclosureStatus(feedItem2.getEnclosureStatus());
		            	   feedItem.setFlag(FlagEnum.Update);
		            	   break;
		               }
		            }
					
					// The loaded item has no match, so merging is abandoned. A new adapter is
					// built over the loaded list, with the layout chosen from view mode and list
					// style just as in the no-adapter branch. The partly filled result is replaced
					// by a fresh AdapterState with changeType 2.
					if (remove)
					{						
						if (appContext.preferences.getViewMode() == ViewMode.Grid)
						{
							// The last argument is true when the list is not limited to a single
							// feed.
							feedItemAdapter = new FeedItemListAdapter(this, feedItemsFromDb, R.layout.feeditem_grid_picture, this.feedId == null);
						}
						else
						{
							if (appContext.preferences.getListStyle() == ListStyle.ClassicSimple)
			                {
			                    feedItemAdapter = new FeedItemListAdapter(this, feedItemsFromDb, R.layout.feeditem_list_classic_simple, this.feedId == null);
			                }
							else 
			                {
			                    feedItemAdapter = new FeedItemListAdapter(this, feedItemsFromDb, R.layout.feeditem_list_classic, this.feedId == null);
			                }
						}
						
						result = new AdapterState(this);
		                result.changeType = 2;
						
						return result;
					}					
        		}
				
	            // Reached only when every loaded item matched. changeType becomes 1 if any adapter
	            // row is missing from the load and stays 0 otherwise.
	            result.changeType = 0;
	            for (int i = 0; i < feedItemAdapter.getCount(); i++)
	            {
	            	FeedItem feedItem = feedItemAdapter.getItem(i);
	            	if (feedItem.getFlag() == FlagEnum.None)
	            	{
	            		result.removedItems.add(feedItem);
	            		result.changeType = 1;
	            	}	            	
	            }
			}
	    	else
	    	{
	    		// No adapter yet, either on the first load or after prepare or setupViews dropped
	    		// it. One is built and changeType 2 is reported.
	    		if (appContext.preferences.getViewMode() == ViewMode.Grid)
				{
					feedItemAdapter = new FeedItemListAdapter(this, feedItemsFromDb, R.layout.feeditem_grid_picture, this.feedId == null);
				}
				else
				{
					if (appContext.preferences.getListStyle() == ListStyle.ClassicSimple)
	                {
	                    feedItemAdapter = new FeedItemListAdapter(this, feedItemsFromDb, R.layout.feeditem_list_classic_simple, this.feedId == null);
	                }
					else 
	                {
	                    feedItemAdapter = new FeedItemListAdapter(this, feedItemsFromDb, R.layout.feeditem_list_classic, this.feedId == null);
	                }
				}
	    		
	    		result = new AdapterState(this);
                result.changeType = 2;
	    	}          
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Opens the detail screen for the tapped row and passes the item id under "feeditemid". The
	 * result comes back with request code 5.
	 */
	void openItemDetail(int position)
	{
		try
		{
			FeedItem feedItem = getItemAt(position);
			// getItemAt gives null for position 0 when the list has a header adapter, so a tap
			// there opens nothing.
			if (feedItem != null)
			{
				Intent i = new Intent(this, FeedItemDetailActivity.class);
				i.putExtra("feeditemid", feedItem.getFeedItemId());
				startActivityForResult(i, 5);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}
	
	/**
	 * Maps a view position to an adapter item. In list mode, when the ListView wraps the adapter
	 * in a HeaderViewListAdapter, positions are shifted down by one: position 3 gives item 2 and
	 * position 0 gives null. Grid positions are used unchanged.
	 */
	final FeedItem getItemAt(int position)
	{
		FeedItem result = null;

		if (appContext.preferences.getViewMode() == ViewMode.List)
		{			
			if(listView.getAdapter().getClass() == HeaderViewListAdapter.class)
	        {
				if (position-1 >= 0)
				{
					result = feedItemAdapter.getItem(position-1);
				}
	        }
	        else
	        {
	        	if (position >= 0)
				{
					result = feedItemAdapter.getItem(position);
				}
	        }
		}
		else 
		{
			result = feedItemAdapter.getItem(position);
		}
		
		return result;
	}

	/**
	 * Returns the on-screen child for an adapter index, or null when that row is scrolled out of
	 * view. Children are counted from the first visible position, so with rows 10 to 15 showing,
	 * index 12 maps to child 2.
	 */
	final View getViewAt(int index)
	{
		View result = null;
		
		if (appContext.preferences.getViewMode() == ViewMode.Grid)
		{
			if (index >= gridView.getFirstVisiblePosition() && index <= gridView.getLastVisiblePosition())
			{
				result = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
			}
		}
		else 
		{
			if (index >= listView.getFirstVisiblePosition() && index <= listView.getLastVisiblePosition())
			{
				result = listView.getChildAt(index - listView.getFirstVisiblePosition());
			}
		}
		
		return result;
	}
	
	void hideProgress()
	{
		// Clamping back to zero keeps an unmatched extra call from hiding the bar too early later.
		// Example: one extra hide, then two shows, leaves the count at 2 rather than 1, so the
		// first matching hide does not close the bar.
		loadingCount--;
		if (loadingCount <= 0)
		{
			((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.GONE);
			loadingCount = 0;
		}
	}
	
	/**
	 * The context menu uses this for both its download and cancel article entries.
	 */
	private void toggleArticleDownload(int position)
	{
		try 
		{			
			ToggleArticleDownloadTask task = new ToggleArticleDownloadTask(this, position);
			task.execute();
		} 
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}
	
	/**
	 * Each call must be matched by one hideProgress, or the bar stays visible.
	 */
	void showProgress()
	{
		loadingCount++;
		((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Serves both the download and the cancel enclosure entries of the context menu.
	 */
	private void toggleEnclosureDownload(int position)
	{
		try 
		{			
			EnclosureDownloadTask task = new EnclosureDownloadTask(this, position);
			task.execute();
		} 
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}
	
	/**
	 * Errors while creating or starting the task are logged, not thrown.
	 */
	final void toggleRead(int position)
	{
		try 
		{			
			ToggleReadTask task = new ToggleReadTask(this, position);
			task.execute();
		} 
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}	

	/**
	 * Errors while creating or starting the task are logged, not thrown.
	 */
	final void toggleStar(int position)
	{
		try 
		{			
			ToggleStarTask task = new ToggleStarTask(this, position);
			task.execute();
		} 
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}
	
	/**
	 * Shows the view for the current mode and sets the toggle icon to the other mode. The touch
	 * listener is attached only in list mode. The adapter is dropped because its row layout is
	 * fixed when it is created, so the next buildAdapter must build one for the new mode.
	 */
	final void setupViews()
    {
        ImageView imageView = (ImageView)findViewById(R.id.toggleview);
        if (appContext.preferences.getViewMode() == ViewMode.Grid)
        {
        	listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.glyph_viewmode_list);
        }
        else 
        {
        	listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.glyph_viewmode_grid);
            touchListener = new ListTouchListener(this, this);
            listView.setOnTouchListener(touchListener);
		}
    
        if (feedItemAdapter != null)
        {
        	feedItemAdapter.clear();
        	feedItemAdapter = null;
        }
      }
	
	/**
	 * Selects the item just before the one whose id equals appContext.currentFeedItemId, so that
	 * item stays on screen with its predecessor; at index 0 the item itself is selected. Example:
	 * a match at index 7 selects 6. The finally block clears the stored id on every path, so each
	 * stored id is used once.
	 */
	final void scrollToCurrentItem()
	{
		try
		{
			if (appContext.currentFeedItemId != null && feedItemAdapter != null && !feedItemAdapter.isEmpty())
	        {
	            int i = 0;
	            while (i < feedItemAdapter.getCount())
	            {
	                // longValue compares the ids by value; == on two Long objects would compare
	                // references.
	                if (feedItemAdapter.getItem(i).getFeedItemId().longValue() == appContext.currentFeedItemId.longValue())
	                {
	                	if (appContext.preferences.getViewMode() == ViewMode.Grid)
	    				{
	    					if (i - 1 >= 0)
	            	        {
	            	    		gridView.setSelection(i - 1);
	            	        }
	            	        else
	            	        {
	            	        	gridView.setSelection(i);
	            	        }
	    				}
	    				else 
	    				{
	    					if (i - 1 >= 0)
	            	        {
	            	    		listView.setSelection(i - 1);
	            	        }
	            	        else
	            	        {
	            	        	listView.setSelection(i);
	            	        }
						}
	                    break;
	                }
	                i++;
	            }
	        }
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
		finally
		{
			appContext.currentFeedItemId = null;
		}
	}
		
	/**
	 * Brings the views in line with appContext.feedItems, reloading only when needed. An empty or
	 * null list shows the empty message and hides both views. A size that differs from
	 * lastItemCount or from the adapter, or any position holding a different object, calls
	 * refresh. Otherwise the rows on screen are re-bound in place, which picks up changes made to
	 * the same item objects.
	 */
	private void updateList()
    {
        try
        {
            if (appContext.feedItems == null || appContext.feedItems.size() == 0)
            {                	
            	emptyView.setVisibility(View.VISIBLE);
            	emptyView.setText(getString(R.string.feed_list_empty));
            	listView.setVisibility(View.GONE);
            	gridView.setVisibility(View.GONE);
            	
            	if (feedItemAdapter != null)
            	{
            		feedItemAdapter.clear();
            		feedItemAdapter.notifyDataSetChanged();
            	}
            }
            else
            {
                if (feedItemAdapter != null)
                {
                	if (appContext.feedItems.size() != lastItemCount)
                	{
                    	refresh();
                	}
                	else if (appContext.feedItems.size() != feedItemAdapter.getCount())
                    {
                        refresh();
                    }
                    else
                    {
                        for (int i = 0; i < appContext.feedItems.size(); i++)
                        {                        	
                            FeedItem feedItem1 = feedItemAdapter.getItem(i);
                            FeedItem feedItem2 = appContext.feedItems.get(i);
                            // This compares references, so the adapter must hold the very objects
                            // in appContext.feedItems. A reload with new instances forces refresh
                            // even when the ids are equal.
                            if (feedItem1 != feedItem2)
                            {
                                refresh(); 
                                return;
                            }                           
                        }

                        scrollToCurrentItem();
                        
                        try
                        {
	                        if (appContext.feedItems != null && appContext.feedItems.size() > 0)
	                        {		                        	
	                            for (int i = 0; i < appContext.feedItems.size(); i++)
	                            {
	                                // Rows scrolled off screen have no view and are skipped here.
	                                View view = getViewAt(i);
	                                if (view != null)
	                                {
	                                    FeedItem feedItem = appContext.feedItems.get(i);
	                                    // Looks up the item's feed so bindView gets the feed's own
	                                    // data.
	                                    Feed feed = appContext.feeds.get(feedItem.getFeed().getFeedId());
	                                    
	                                    // A temporary holder is filled from the existing row's
	                                    // child views, so bindView can rewrite that row directly
	                                    // without notifyDataSetChanged.
	                                    FeedItemViewHolder holder = new FeedItemViewHolder();
	                                    if (appContext.preferences.getViewMode() == ViewMode.Grid)
	                                    {
	                                    	holder.gridImage = (ImageView) view.findViewById(R.id.imageView);
	    	    	                        holder.gridTitleText = (TextView) view.findViewById(R.id.textView1);
	                                    	// The layout id must match the one the row was built
	                                    	// with. It is chosen from the same preferences as in
	                                    	// buildAdapter.
	                                    	FeedItemListAdapter.bindView(appContext, R.layout.feeditem_grid_picture, holder, feedItem, feedId == null, feed);                                    	
	                                    }
	                                    else 
	    	                            {	    	                                    
	    	    	                    	holder.sourceText = (TextView)view.findViewById(R.id.txtSource);
	    	    	                        holder.titleText = (TextView)view.findViewById(R.id.textView1);
	    	    	                        holder.subtitleText = (TextView)view.findViewById(R.id.textView2);
	    	    	                        holder.squareTitleText = (TextView)view.findViewById(R.id.txtSqTitle);
	    	    	                        holder.podcastMetadataText = (TextView)view.findViewById(R.id.txtPodcastMetadata);
	    	    	                        holder.thumbnailImage = (ImageView)view.findViewById(R.id.imageView2);
	    	    	                        holder.starImage = (ImageView)view.findViewById(R.id.starImageView);	    	    	                        
	    	    	                        holder.iconImage = (ImageView)view.findViewById(R.id.icon);
	    	    	                        holder.statusImage = (ImageView)view.findViewById(R.id.imgStatus);
	    	    	                        holder.progressBar = (ProgressBar)view.findViewById(R.id.progressBarEnclosure);	    	    	                        
	    	    	                        holder.image = (ImageView) view.findViewById(R.id.imageView);
	    	    	                        holder.dateTimeLayout = (LinearLayout) view.findViewById(R.id.datetimeLayout);
	    	    	                        holder.podcastMetadataLayout = (LinearLayout) view.findViewById(R.id.podcastMetadataLayout);
	    	    	                        
	    	    	                        // Same list-style choice that buildAdapter made when
	    	    	                        // it created these rows.
	    	    	                        if (appContext.preferences.getListStyle() == ListStyle.ClassicSimple)
	                                        {
	                                        	FeedItemListAdapter.bindView(appContext, R.layout.feeditem_list_classic_simple, holder, feedItem, feedId == null, feed);
	                                        }
	    	    	                        else
	    	    	                        {
	    	    	                        	FeedItemListAdapter.bindView(appContext, R.layout.feeditem_list_classic, holder, feedItem, feedId == null, feed);
											}
	    	                            }
	                                }
	                            }
	                        }
	                        else 
	                        {
	                        	refresh();
							}
                        }
                        catch (Exception e) 
                        {
                        	ErrorLogger.log(e);
						}
                    }
                }
            }
        }
        catch (Exception ex)
        {
    		ErrorLogger.log(ex);
        }
    }


    /**
     * Dropping the adapter makes the next buildAdapter build a new one instead of merging.
     */
    @Override
    public final void prepare()
    {
    	feedItemAdapter = null;
    }
    
    /**
     * The item is marked deleted before the task runs, so a second delete of the same row is
     * ignored. A null item, such as the list header, is skipped.
     */
    public final void deleteItem(int position)
    {
    	FeedItem feedItem = getItemAt(position);
        if (feedItem != null && !feedItem.getIsDeleted())
        {
        	feedItem.setIsDeleted(true);
            DeleteItemTask task = new DeleteItemTask(this, feedItem);
            task.execute();
        }
    }
    
    /**
     * Reloads unless the result names a different feed. With no extras it always reloads. With
     * extras it reloads when "feedid" is missing or -1, when this screen shows no single feed, or
     * when the ids match. Example: while showing feed 12, a result with feedid 12 reloads and one
     * with feedid 30 does not.
     */
    @Override
    public final void handleResult(Intent intent)
    {
    	try
    	{
    		if (intent.getExtras() == null)
    		{
    			refresh();
    		}
    		else 
    		{
    			Long feedId = null;
        		if (intent.getExtras().containsKey("feedid"))
    	        {
    	        	// getLongExtra returns the -1 default when no long is stored under the key.
    	        	feedId = intent.getLongExtra("feedid", -1);
    	        }
        		if ((this.feedId == null) || (feedId == null) || (feedId == -1) || (this.feedId != null && feedId.equals(this.feedId)))
                {
        			refresh();
                }
			}    		
    	}
    	catch (Exception e) 
    	{
    		ErrorLogger.log(e);
		}
    }
    
    /**
     * A call made while a load is pending or running is dropped, not queued.
     */
    @Override
    public final void refresh()
    {
    	try
    	{
	    	if (loadTask == null || (loadTask.getStatus() == AsyncTask.Status.FINISHED))
	        {
	    		loadTask = new LoadFeedItemsTask(this);
	        	loadTask.execute();
	        }
    	}
    	catch (Exception e)
    	{
    		ErrorLogger.log(e);
    	}        
    }

    /**
     * Redraws the rows from the adapter's current items; does nothing before an adapter exists.
     */
    public final void refreshView()
    {
    	if (feedItemAdapter != null)
        {
    		feedItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the title icon and the text "name (unread/total)". With a feed, the icon is its cached
     * favicon, or a default when none is found. Without a feed, the icon is a glyph for the list
     * type. The counts come from the adapter rows. Example: 8 items with 3 unread in a feed titled
     * News show "News (3/8)".
     */
    public final void updateTitleBar()
    {
    	try
    	{
            int numUnread = 0;
            int total = 0;

        	//Set icon
        	ImageView imgTitle = (ImageView)findViewById(R.id.imgTitle);
	        if (feedId != null) 
	        {
	        	try
	        	{
		        	Feed feed = appContext.feeds.get(this.feedId);
		        	// No icon cache, no favicon hash or a hash not in the cache all give the
		        	// default source icon. A null feed throws into the catch below, which sets the
		        	// same icon.
		        	if (appContext.iconCache == null || feed.getFavIconUrlMD5() == null || appContext.iconCache.contains(feed.getFavIconUrlMD5()) == false)
		            {
		        		imgTitle.setImageResource(R.drawable.icon_source_small);
		            }
		            else
		            {
		            	Drawable favIcon = appContext.iconCache.getDrawable(feed.getFavIconUrlMD5());
		                if (favIcon != null)
		                {
		                	imgTitle.setImageDrawable(favIcon);
		                }
		                else
		                {
		                	imgTitle.setImageResource(R.drawable.icon_source_small);
		                }
		            }	        		
	        	}
	        	catch(Exception ex)
	        	{
	        		imgTitle.setImageResource(R.drawable.icon_source_small);
	        	}        	
	        }
	        else
	        {
	        	switch (listType)
				{
					case All:
						imgTitle.setImageResource(R.drawable.glyph_viewmode_all);
						break;
					case Latest:
						imgTitle.setImageResource(R.drawable.glyph_viewmode_latest);
						break;
					case Unread:
						imgTitle.setImageResource(R.drawable.glyph_viewmode_unread);
						break;
					case Star:
						imgTitle.setImageResource(R.drawable.glyph_viewmode_star);
						break;
					case Source:
						imgTitle.setImageResource(R.drawable.glyph_viewmode_source);
						break;
					case Podcast:
						imgTitle.setImageResource(R.drawable.glyph_viewmode_podcast);
						break;
					case Search:
						imgTitle.setImageResource(R.drawable.glyph_menu_search);
						break;
					default:
						imgTitle.setImageResource(R.drawable.icon_source_small);
						break;
	        	}	
	        }
	        
	        //Set Text
	        String title = null;
            // The feed title comes first, then the category name, then the label for the list
            // type.
            if (feedId != null)
            {
            	Feed feed = appContext.feeds.get(feedId);
                title = feed.getTitle();
            }
            else if (categoryId != null)
            {
                title = category.getName();
            }
            else
            {
            	switch (listType)
    			{
    				case All:
    					title = getString(R.string.nav_header_all);
    					break;
    				case Latest:
    					title = getString(R.string.nav_header_latest);
    					break;
    				case Unread:
    					title = getString(R.string.nav_header_unread);
    					break;
    				case Star:
    					title = getString(R.string.nav_header_star);
    					break;
    				case Source:
    					title = getString(R.string.nav_header_sources);
    					break;
    				case Podcast:
    					title = getString(R.string.nav_header_podcasts);
    					break;
    				case Search:
    					title = getString(R.string.menu_search);
    					break;
    				default:
    					title = getString(R.string.nav_header_lists);
    					break;
            	}	
            }
            
            // Search always shows the query, replacing any name chosen above.
            if (listType == FeedListType.Search)
            {
            	title = searchQuery;
            }
            
            // The counts stay 0 when no items are loaded.
            if (appContext.feedItems != null)
            {
                total = feedItemAdapter.getCount();
                for (int i = 0; i < feedItemAdapter.getCount(); i++)
                {
                    if ((!(feedItemAdapter.getItem(i)).getIsRead()))
                    {
                        numUnread += 1;
                    }                     
                }
            }

            // The leading space separates the counts from the title, giving e.g. " (3/8)".
            String format = (String.format(" (%d/%d)", numUnread, total));
            ((TextView)findViewById(R.id.title)).setText(title + format);
    	}
    	catch (Exception e)
		{
    		// Exceptions without a message are not logged. If anything throws before setText, the
    		// title keeps its previous text.
    		if (e.getMessage() != null)
    		{
    			ErrorLogger.log(e);
    		}
		}
    }	

    /**
     * With the confirm-actions preference on, a dialog asks first and one listener handles both
     * buttons. Otherwise MarkAllReadTask starts at once.
     */
    protected final void confirmMarkAllRead()
    {
    	try
    	{
    		MarkAllReadDialogListener listener = new MarkAllReadDialogListener(this);
    		if (appContext.preferences.isConfirmActions())
    		{
	            (new AlertDialog.Builder(this))
	            .setMessage(R.string.confirm_dlg_message)
	            .setIcon(R.drawable.glyph_menu_confirm)
	            .setTitle(R.string.confirm_dlg_title)
	            .setPositiveButton(getString(R.string.confirm_dlg_yes), listener)
	            .setNegativeButton(getString(R.string.confirm_dlg_no), listener)
	            .show();  
    		}
    		else
    		{
    			MarkAllReadTask task = new MarkAllReadTask(this);
                task.execute();
    		}            
    	}
    	catch (Exception e)
    	{
    		ErrorLogger.log(e);
    	}
    }
    
    /**
     * Same confirm-or-run pattern, with MarkAllUnreadTask.
     */
    protected final void confirmMarkAllUnread()
    {
    	try 
    	{
    		MarkAllUnreadDialogListener listener = new MarkAllUnreadDialogListener(this);
    		if (appContext.preferences.isConfirmActions())
    		{
	    		(new AlertDialog.Builder(this))
	            .setMessage(R.string.confirm_dlg_message)
	            .setIcon(R.drawable.glyph_menu_confirm)
	            .setTitle(R.string.confirm_dlg_title)
	            .setPositiveButton(getString(R.string.confirm_dlg_yes), listener)
	            .setNegativeButton(getString(R.string.confirm_dlg_no), listener)
	            .show();
	    	}
    		else
    		{
    			MarkAllUnreadTask task = new MarkAllUnreadTask(this);
                task.execute();
    		}
		} 
    	catch (Exception e) 
    	{
    		ErrorLogger.log(e);
		}    	
    }
    
    /**
     * Same confirm-or-run pattern; the action runs as a DeleteFeedTask.
     */
    protected final void confirmDeleteAll()
    {
    	try 
    	{    		
    		DeleteAllDialogListener listener = new DeleteAllDialogListener(this);
    		if (appContext.preferences.isConfirmActions())
    		{
	    		(new AlertDialog.Builder(this))
	            .setMessage(R.string.confirm_dlg_message)
	            .setIcon(R.drawable.glyph_menu_confirm)
	            .setTitle(R.string.confirm_dlg_title)
	            .setPositiveButton(getString(R.string.confirm_dlg_yes), listener)
	            .setNegativeButton(getString(R.string.confirm_dlg_no), listener)
	            .show();
	    	}
    		else
    		{
                DeleteFeedTask task = new DeleteFeedTask(this);
                task.execute();
    		}
            	
		} 
    	catch (Exception e) 
    	{
    		ErrorLogger.log(e);
		}    	
    }

    /**
     * Adds FLAG_FULLSCREEN to the window attributes and lets the layout extend past the screen
     * insets. disableFullscreen clears the same flags, and onResume picks one of the two from the
     * preference each time.
     */
    protected final void enableFullscreen()
    {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes(); 
        params.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN; 
        getWindow().setAttributes(params); 
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

	/**
	 * Same confirm-or-run pattern, with ArchiveTask.
	 */
	protected final void confirmArchive()
	{
		try 
		{
			ArchiveDialogListener listener = new ArchiveDialogListener(this);
			if (appContext.preferences.isConfirmActions())
    		{
				(new AlertDialog.Builder(this))
		        .setMessage(R.string.confirm_dlg_message)
		        .setIcon(R.drawable.glyph_menu_confirm)
		        .setTitle(R.string.confirm_dlg_title)
		        .setPositiveButton(getString(R.string.confirm_dlg_yes), listener)
		        .setNegativeButton(getString(R.string.confirm_dlg_no), listener)
		        .show();
	    	}
			else
    		{
	            ArchiveTask task = new ArchiveTask(this);
	            task.execute();
    		}
		} 
		catch (Exception e) 
		{
			ErrorLogger.log(e);
		}		
	}
	
	protected final void disableFullscreen()
	{
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes(); 
		// AND with the inverted flag clears only that bit and leaves the other window flags
		// unchanged.
		params.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().setAttributes(params); 
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

    // Event Handlers

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies the theme after the superclass has handled the configuration change.
		ThemeManager.applyTheme(this);
	}
	
    /**
     * Sends a context menu choice to the action for the long-pressed position. Download and cancel
     * entries for the same content share one toggle method, because onCreateContextMenu leaves
     * only one of each pair. Any exception is logged and the choice passes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        boolean result = false;
        AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo)menuItem.getMenuInfo();
        try
        {
            if (menuItem.getItemId() == R.id.context_toggle_star)
            {
                toggleStar(adapterMenuInfo.position);
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_download_article)
            {
                toggleArticleDownload(adapterMenuInfo.position);
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_cancel_download_article)
            {
                toggleArticleDownload(adapterMenuInfo.position);
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_download_enclosure)
            {
                toggleEnclosureDownload(adapterMenuInfo.position);
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_queue_article)
            {
            	int position = adapterMenuInfo.position;
            	try 
            	{
            		ArticleDownloadTask task = new ArticleDownloadTask(this, position);            		
                    task.execute();                  	
				} 
            	catch (Exception e) 
				{
					ErrorLogger.log(e);
				}
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_cancel_download_enclosure)
            {
                toggleEnclosureDownload(adapterMenuInfo.position);
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_toggle_read)
            {
            	toggleRead(adapterMenuInfo.position);
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_cancel_enclosure_download)
            {
                int position = adapterMenuInfo.position;                
                try 
                {
                	CancelEnclosureDownloadTask task = new CancelEnclosureDownloadTask(this, position);
					task.execute();
				} 
                catch (Exception e) 
				{
					ErrorLogger.log(e);
				}                
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_cancel_article_download)
            {
                int position = adapterMenuInfo.position;                
                try 
                {
                	CancelArticleDownloadTask task = new CancelArticleDownloadTask(this, position);
					task.execute();
				} 
                catch (Exception e) 
				{
					ErrorLogger.log(e);
				}                
                result = true;
            }
            else if (menuItem.getItemId() == R.id.context_delete)
            {
                deleteItem(adapterMenuInfo.position);
                result = true;
            }            
            else
            {
            	result = super.onContextItemSelected(menuItem);
            }                        
        }
        catch (Exception ex)
        {
        	ErrorLogger.log(ex);
        	
        	result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Gets the shared ApplicationContext, binds the views, clears any items left from an earlier
     * screen and wires the click, long-press and button listeners. super.onCreate runs last, after
     * the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	appContext = (ApplicationContext)getApplicationContext();
        appContext.lifecycleManager.register(this);
        
    	setContentView(R.layout.activity_feeditem_list);
    	
    	emptyView = (TextView)findViewById(R.id.emptyView);        
        listView = (ListView)findViewById(R.id.listView);
        gridView = (GridView)findViewById(R.id.gridView);
        
        // With feedItems null, onResume calls refresh instead of updateList.
        if (appContext.feedItems != null)
        {
        	appContext.feedItems.clear();
        	appContext.feedItems = null;
        }
        appContext.currentFeedItemId = null;        
        
        // Must come after the findViewById calls, since setupViews uses listView and gridView.
        setupViews();

    	ImageView btnAction = (ImageView)findViewById(R.id.btn_action);
		View viewAction = (View)findViewById(R.id.view_action);
		// The action button and its view appear only when podcasts are enabled in the config.
		if (appContext.config.isPodcastEnabled()) 
		{
			btnAction.setVisibility(View.VISIBLE);
			viewAction.setVisibility(View.VISIBLE);
		}
		else
		{
			btnAction.setVisibility(View.GONE);
			viewAction.setVisibility(View.GONE);
		}

    	// Both views get the same tap handling, which opens the detail screen for the tapped
    	// position.
    	listView.setOnItemClickListener(new FeedItemClickListener(this));
        gridView.setOnItemClickListener(new FeedItemClickListener(this));
        // A long press on either view then builds its menu in onCreateContextMenu.
        registerForContextMenu(listView);
        registerForContextMenu(gridView);

        ImageView imageView = (ImageView)findViewById(R.id.toggleview);
        imageView.setOnClickListener(new ToggleViewModeClickListener(this));
        
        imageView = (ImageView)findViewById(R.id.btn_action);
        imageView.setOnClickListener(new FeedActionClickListener(this));
        
        imageView = (ImageView)findViewById(R.id.imgTitleAction);
        imageView.setOnClickListener(new TitleIconClickListener(this));
		
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the full item menu and removes entries that do not apply. For the article,
     * completed hides both download and cancel, pending keeps only cancel, and any other status
     * keeps only download. Enclosure entries follow the same rule only when the item has an
     * enclosure link and podcasts are enabled; otherwise all three are removed. The queue-article
     * entry survives only for a completed enclosure.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        try
        {
            AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo)menuInfo;
            FeedItem feedItem = feedItemAdapter.getItem(adapterMenuInfo.position);
            if (feedItem.getTitle() != null)
            {
                menu.setHeaderTitle(feedItem.getTitle());
            }            
            getMenuInflater().inflate(R.menu.activity_feeditem_list_context, menu);
            
            if (feedItem.getArticleStatus() == com.wellaren.mobile.data.FeedItem.ArticleStatusEnum.DownloadCompleted)
            {
            	menu.removeItem(R.id.context_download_article);
            	menu.removeItem(R.id.context_cancel_download_article);
            }
            else if(feedItem.getArticleStatus() == com.wellaren.mobile.data.FeedItem.ArticleStatusEnum.DownloadPending)
            {
            	menu.removeItem(R.id.context_download_article);
            }
            else 
            {
				menu.removeItem(R.id.context_cancel_download_article);

			}
            
            if (feedItem.getEnclosureLink() != null && appContext.config.isPodcastEnabled())
            {
                if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted)
                {
                    menu.removeItem(R.id.context_download_enclosure);
                    menu.removeItem(R.id.context_cancel_download_enclosure);
                }
                else 
                {
                	menu.removeItem(R.id.context_queue_article);

                	if(feedItem.getEnclosureStatus() == com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum.DownloadPending)
                    {
                    	menu.removeItem(R.id.context_download_enclosure);
                    }
                    else 
                    {
        				menu.removeItem(R.id.context_cancel_download_enclosure);

        			}
				}                
            }
            else
            {
                menu.removeItem(R.id.context_download_enclosure);
                menu.removeItem(R.id.context_cancel_download_enclosure);
                menu.removeItem(R.id.context_queue_article);
            }
            
            // Runs last, so it overrides the status-based choice above. removeItem does nothing
            // for an id already removed.
            if(!appContext.config.isArticleDownloadEnabled())
            {
            	menu.removeItem(R.id.context_download_article);
            	menu.removeItem(R.id.context_cancel_download_article);            	
            }
        }
        catch (Exception ex)
        {
        	ErrorLogger.log(ex);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches the adapter from each view; errors are logged so teardown goes on.
        try
        {
            if (this.listView != null)
            {
            	this.listView.setAdapter(null);
            }
            if (this.gridView != null)
            {
            	this.gridView.setAdapter(null);
            }
        }
        catch (Exception ex)
        {
        	ErrorLogger.log(ex);
        }
    }

	@Override
	public void onLowMemory()
	{
		// Lets the application context free memory before the default low-memory handling.
		appContext.releaseMemory();
		super.onLowMemory();
	}

    @Override
    protected void onPause()
    {
    	super.onPause();
        // Matches the registration in onResume, so feed updates are not delivered while the screen
        // is paused.
        unregisterReceiver(this.receiver);
        appContext.lifecycleManager.onPause();
        appContext.inForeground = false;
    }

    /**
     * Applies fullscreen and theme before the superclass resumes. It then records the active list
     * and registers a new receiver for the feed update action. Finally it either loads items, when
     * none are held, or re-syncs the visible rows and the title.
     */
    @Override
    protected void onResume()
    {
    	if (appContext.preferences.isFullScreen())
        {
    		enableFullscreen();
        }
    	else
    	{
    		disableFullscreen();
    	}
    	
    	ThemeManager.applyTheme(this);
    	
    	super.onResume();
    	appContext.inForeground = true;    	
    	appContext.setActiveList(listType, feedId);
        
    	receiver = new FeedItemReceiver(this);
    	IntentFilter filter = new IntentFilter(appContext.feedUpdateAction);
        registerReceiver(this.receiver, filter);
    	
            // feedItems is null after onCreate, so the first resume loads. Later resumes re-sync
            // the rows already held.
            if (appContext.feedItems == null)
            {
                this.refresh();
            }
            else
            {                	
                this.updateList();                
                this.updateTitleBar();                
            }        
    }

    /**
     * Gets touches that no child view consumed. When the touch listener has a gesture detector,
     * that detector's result is returned. Otherwise, or if it throws, the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	try
        {
    		if (touchListener != null && touchListener.getGestureDetector() != null)
        	{
        		return touchListener.getGestureDetector().onTouchEvent(event);
        	}        	
        }
        catch (Exception ex)
        {
        	ErrorLogger.log(ex);
        }
    	
		return super.onTouchEvent(event);
    }
}
