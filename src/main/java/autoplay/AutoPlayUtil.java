/*
 * Builds auto-play state for a TV series: from a pass ID it fetches the show's store listing for
 * each season and groups the user's owned episodes by season, then picks what to play or offer
 * next. loadTitlesForAutoPlay must run first, because getNextTitleToPlay and getNextStoreItem read
 * only the shared static maps storeTvShows, libraryTvShows and storeSeriesBundleList. The library
 * grouping queries by the series name that a successful store load sets. The chosen next item can
 * be shown on a Chromecast receiver as a JSON data message and removed again. The register methods
 * attach local broadcast receivers; the Chromecast one also opens a season or episode detail
 * screen when a full title arrives.
 */
package autoplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import api.Api;
import api.DataTypes.BundleItem;
import api.DataTypes.BundleList;
import api.DataTypes.FullTitle;
import api.DataTypes.LibraryBrowseItem;

import application.CinemaNowApp;

import chromecast.VideoCastManager;

import db.LibraryCacheNew.LibraryItem;
import db.LibraryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

import rnow.EpisodeDetail;
import rnow.FullTitleParcel;
import rnow.SeasonDetail;

import utilities.GetFullTitleReceiver;
import utilities.GetFullTitleReceiver.CallBack;

public class AutoPlayUtil
{
	/**
	 * Store listing for each season, keyed by the bundle item's ItemNumber from the series
	 * listing; the next-item methods look seasons up here by season number.
	 */
	public static LinkedHashMap<Integer,BundleList> storeTvShows = new LinkedHashMap<Integer,BundleList>();
	/**
	 * Owned library items grouped by seasonNumber; after getAllTitlesInUsersLibForSeries each list
	 * is sorted by showNumber, ascending.
	 */
	public static LinkedHashMap<Integer,LinkedList<LibraryItem>> libraryTvShows = new LinkedHashMap<Integer,LinkedList<LibraryItem>>();
	/**
	 * Listing for the whole series, whose BundleItems are the seasons; bundleItemIsSeason checks
	 * title IDs against it.
	 */
	public static BundleList storeSeriesBundleList = new BundleList();	
	/**
	 * ShowTitleID of the series whose store data is cached; 0 means none, which forces a reload.
	 */
	private static int currentSeriesTitleID = 0;
	private static String currentSeriesName = "";
	private static AutoPlayStoreTitleReciever storeTitleReciever = null;
	private static AutoPlayChromeCastReciever chromeCastReciever = null;
	private static GetFullTitleReceiver fullTitleReceiver = null;
	/**
	 * When the store load fails, the library map is left untouched, so the grouping only runs
	 * against the series name of a successful load.
	 */
	public static boolean loadTitlesForAutoPlay(int passID)
	{		
		boolean success = false;
		if(getAllTitlesInSeriesByPassID(passID))
		{
			getAllTitlesInUsersLibForSeries();
			success = true;
		}
		return success;
	}

	/**
	 * Resolves the pass ID to a title through the online library cache and fetches its full
	 * summary. Store data is reloaded only when the cache is empty or belongs to another show: two
	 * calls for episodes of the same show fetch the season listings once. success starts true, and
	 * any exception below turns it false, including a null showTitle failing at the meta value
	 * loop.
	 */
	public static boolean getAllTitlesInSeriesByPassID(int passID)
	{
		boolean success = false;
		try
		{
			success = true;
			LibraryBrowseItem item = LibraryService.getInstance().getOnlineLibraryCacheByPassId(passID);
			Api api = new Api();
			FullTitle showTitle = api.getTitleData().getFullSummary(item.TitleID, true);
			BundleList seriesBundle = null;
			// throws for a title without meta values, which fails the load
			for(int i = 0; showTitle.MetaValues.length > i; i++)
			{
			}

			if(storeTvShows.size() == 0 || showTitle == null || currentSeriesTitleID == 0 || currentSeriesTitleID != showTitle.ShowTitleID)
			{
				// Cleared before the refetch so that a failed listing leaves no seasons from a
				// previous show.
				storeTvShows.clear();
				if(showTitle != null)
					seriesBundle = api.getBrowse().getBundleListing(showTitle.ShowTitleID);
		
				// Only a non-empty series listing updates the cached series ID and name; otherwise
				// the next call tries the fetch again.
				if(seriesBundle != null && seriesBundle.BundleItems != null && seriesBundle.BundleItems.length > 0)
				{
					currentSeriesName = seriesBundle.Name;
					currentSeriesTitleID = showTitle.ShowTitleID;	
					storeSeriesBundleList = seriesBundle;
			    	for(BundleItem bi: seriesBundle.BundleItems)
			    	{
			    		if(bi != null)
			    		{
			    			// A failure for one season is logged and skipped, so the other seasons
			    			// still load and that season gets no entry.
			    			try
			    			{
			    				BundleList bl = api.getBrowse().getBundleListing(bi.TitleID);
			    				storeTvShows.put(bi.ItemNumber, bl);
			    			}	
			    			catch(Exception e)
			    			{
			    				e.printStackTrace();
			    			}
			    		}
			    	}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * Reads the owned titles by currentSeriesName. When the query returns null, the previous
	 * grouping is kept and only re-sorted.
	 */
	public static void getAllTitlesInUsersLibForSeries()
	{
			ArrayList<LibraryItem> libItems = LibraryService.getInstance().getTitlesByTVShowName(CinemaNowApp.getInstatnce(), currentSeriesName);
			
			if(libItems != null)
			{				
				libraryTvShows.clear();				
				//delete dup
				for(int i = 0; libItems.size() > i; i++)
				{
					for(int j = 0; libItems.size() > j; j++)
					{
						if(libItems.get(i).TitleID == libItems.get(j).TitleID && libItems.get(i).PassID != libItems.get(j).PassID)
						{
							libItems.remove(j);
						}
					}
				}
		    	// Seasons are inserted in the order the query returns them, which is why the
		    	// next-item methods copy the keys into a TreeSet.
		    	for(LibraryItem item : libItems)
		    	{
		    		if(!libraryTvShows.containsKey(Integer.valueOf(item.seasonNumber)))
		    		{
		    			libraryTvShows.put(Integer.valueOf(item.seasonNumber), new LinkedList<LibraryItem>());
		    		}
		    		libraryTvShows.get(Integer.valueOf(item.seasonNumber)).add(item);
		    	}
			}	
			
			LibraryItemComparator lic = new LibraryItemComparator();
			Integer[] keys = new Integer[libraryTvShows.size()];
		    libraryTvShows.keySet().toArray(keys);			
			
			// A non-numeric showNumber makes the comparator throw for that season; the exception
			// is logged and the remaining seasons are still sorted.
			for(int i = 0; i < keys.length; i++)
			{
				try
				{
			    	if(libraryTvShows.get(keys[i]) != null)
			    		Collections.sort(libraryTvShows.get(keys[i]), lic);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
	}
	
    /**
     * Walks the seasons in ascending order to find the owned episode after the one with
     * currentPassID. Within the current season only the directly following episode number counts:
     * with episodes 3, 4 and 6 owned and 4 playing, 6 is not returned. Returns null when nothing
     * qualifies.
     */
    public static LibraryItem getNextTitleToPlay(int currentPassID)
    {
    	SortedSet<Integer> keys = new TreeSet<Integer>(libraryTvShows.keySet());
    	int currentSeason = 0;
    	for (Integer i : keys)
    	{
    		boolean titleFound = false;
    		int currentEpisodeNumber = 0;
    		LibraryItem itemToReturn = null;
    		LibraryItem currentItem = null;
    		for(LibraryItem item : libraryTvShows.get(i))
    		{
    			int itemEpisodeNumber = Integer.valueOf(item.showNumber);
    			// Because the list is sorted, the first later episode decides: an exact next
    			// number is returned, and any gap stops the scan.
    			if(titleFound == true && itemEpisodeNumber > currentEpisodeNumber && itemEpisodeNumber == (currentEpisodeNumber+1))
				{
					itemToReturn = item;
					break;
				}
    			else if(titleFound == true && itemEpisodeNumber > currentEpisodeNumber)
    			{
    				break;
    			}
    			if(currentPassID == item.PassID)
    			{
    				titleFound = true;
    				currentSeason = i.intValue();
    				currentItem = item;
    				currentEpisodeNumber = Integer.valueOf(item.showNumber);
    			}
    		}
    		
    		// The current episode was found but has no direct successor in its own season.
    		if (titleFound == true && itemToReturn == null)
    		{
    			// Without a store listing for currentSeason there is no cross-season play. Cross-season
    			// play happens only when the current title is the last item of that season's store
    			// listing.
    			if(storeTvShows.get(currentSeason) != null && currentItem.TitleID == storeTvShows.get(currentSeason).BundleItems[Math.abs(storeTvShows.get(currentSeason).BundleItems.length-1)].TitleID)
    			{
    				// Returns the next season's first owned item only if its showNumber is "1" and
    				// currentSeason is not 0. Example: the current title ends the season 2 store
    				// listing and season 3 starts with "1", so that season 3 item is returned.
    				for(Integer integer : keys)
    				{
    					if(currentSeason != 0 && libraryTvShows.containsKey(currentSeason+1))
    					{
    						if(libraryTvShows.get(currentSeason+1).getFirst().showNumber.trim().equals("1"))
    						{
    							itemToReturn = libraryTvShows.get(currentSeason+1).getFirst();
    							return itemToReturn;
    						}
    					}
    				}
    			}
    		}
    		else if(itemToReturn != null)
    		{
    			return itemToReturn;
    		}
    	}
    	return null;
    }
    
    /**
     * Takes the current title's TitleID and season from the library grouping, then returns the
     * bundle item that follows it in that season's store listing. If the title is last in that
     * listing and the following season has a store listing, the method returns that season's entry
     * from the series listing instead. Example: the current title is last in season 2 and
     * storeTvShows has key 3, so the series item with ItemNumber 3 is returned.
     */
    public static BundleItem getNextStoreItem(int currentTitlePassID)
    {    	
    	SortedSet<Integer> keys = new TreeSet<Integer>(libraryTvShows.keySet());
    	int currentSeasonNumber = 0;
    	int currentTitleID = 0;
    	
    	for (Integer i : keys)
    	{
    		for(LibraryItem li: libraryTvShows.get(i))
    		{
    			if(li.PassID == currentTitlePassID)
    			{
    				currentTitleID = li.TitleID;
    				currentSeasonNumber = Integer.valueOf(li.seasonNumber);
    				break;
    			}
    		}
    	}
    	
    	boolean titleFound		 = false;
		//storeTvShows if we have an item with greater season num return it, otherwise go to store and look for a TV series

    	if (storeTvShows.containsKey(currentSeasonNumber))
    	{
    		if(storeTvShows.get(currentSeasonNumber).BundleItems != null)
    		{
	    		for(BundleItem item : storeTvShows.get(currentSeasonNumber).BundleItems)
	    		{
	    			//found bundle item user needs to buy
	    			if(titleFound == true)
	    			{
	    				return item;
	    			}
	    			if(item.TitleID == currentTitleID)
	    			{
	    				titleFound = true;
	    			}
	    		}
    		}
    	}
    	// Reached with titleFound true only when the title was the last item of its season, since
    	// any later item was returned above.
    	if(titleFound && storeTvShows.containsKey(currentSeasonNumber+1))
    	{
    		for(BundleItem item : storeSeriesBundleList.BundleItems)
    		{
    			//found bundle item user needs to buy
    			if(item.ItemNumber > currentSeasonNumber && item.ItemNumber == currentSeasonNumber+1)
    			{
    				return item;
    			}
    		}
    	}
		return null;
    }
    
    /**
     * True when titleID belongs to the series listing's items, meaning it names a whole season
     * rather than an episode.
     */
    public static boolean bundleItemIsSeason(int titleID)
    {
    	boolean found = false;
    	for(BundleItem bi : AutoPlayUtil.storeSeriesBundleList.BundleItems)
    	{
    		if(bi.TitleID == titleID)
    		{
    			found = true;
    			break;
    		}
    	}
    	return found;
    }
    
	/**
	 * storeSeriesBundleList and currentSeriesTitleID are kept, but an empty storeTvShows still
	 * forces the next store load to refetch.
	 */
	public static void cleanData()
	{
		libraryTvShows.clear();
		storeTvShows.clear();
	}
	
	/**
	 * Each call replaces the held receiver reference, so unregistering removes only the latest
	 * one.
	 */
	public static void registerRecieverForStoreItem(Context context)
	{
		try
		{
			storeTitleReciever = new AutoPlayStoreTitleReciever(context);
			IntentFilter filter = new IntentFilter("autoplay.broadcast.ftp_from_bundleitem");
			LocalBroadcastManager.getInstance(context).registerReceiver(storeTitleReciever,filter );		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	public static void unRegisterRecieverForStoreItem(Context context)
	{
		try
		{
			if(storeTitleReciever != null)
				LocalBroadcastManager.getInstance(context).unregisterReceiver(storeTitleReciever);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Clears a shown auto-play dialog first, then registers both receivers. The context is cast to
	 * FragmentActivity for the dialog removal, where a failed cast is only logged, and to Activity
	 * to start the detail screens.
	 */
	public static void registerRecieverForChromeCast(final Context context)
	{
		try
		{
			try
			{
				removeAutoPlayDialogIfShown((FragmentActivity)context);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			chromeCastReciever = new AutoPlayChromeCastReciever(context);
			IntentFilter filter = new IntentFilter("com.rmh.autoplay.AutoPlayChromeCastReciever.showDialog");
			LocalBroadcastManager.getInstance(context).registerReceiver(chromeCastReciever,filter );
			
	        fullTitleReceiver = new GetFullTitleReceiver(context,new CallBack(){
				@Override
				public void onCallBack(Object data)
				{
					// Season items open SeasonDetail marked as not owned, and other titles open
					// EpisodeDetail with their TitleId. Both use request code 88, which the
					// activity's result handling has to match.
					if(data != null && data instanceof FullTitle)
					{
						try
						{
							FullTitleParcel ftp =  new FullTitleParcel((FullTitle)data);
							if(bundleItemIsSeason(ftp.getTitleID()))
							{
								Intent ftIntent = new Intent();
								ftIntent.setClass(context, SeasonDetail.class);
								ftIntent.putExtra("parcel_full_title", ftp);
								ftIntent.putExtra("isTVSeason", true);
								ftIntent.putExtra("isOwned", false);
								((Activity) context).startActivityForResult(ftIntent, 88);
							}
							else
							{
								Intent ftIntent = new Intent();
								ftIntent.setClass(context, EpisodeDetail.class);
								ftIntent.putExtra("parcel_full_title", ftp);
								ftIntent.putExtra("TitleId", ftp.getTitleID());
								((Activity) context).startActivityForResult(ftIntent, 88);
							}
						}	
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			
			IntentFilter filter2 = new IntentFilter("utilities.GetFullTitleReceiver.triggerCallBack.forChromeCast");
			LocalBroadcastManager.getInstance(context).registerReceiver(fullTitleReceiver,filter2 );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void unRegisterRecieverForChromeCast(Context context)
	{
		try
		{
			if(chromeCastReciever != null)
				LocalBroadcastManager.getInstance(context).unregisterReceiver(chromeCastReciever);			
			
			if(fullTitleReceiver != null)
				LocalBroadcastManager.getInstance(context).unregisterReceiver(fullTitleReceiver);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void removeAutoPlayDialogIfShown(FragmentActivity fragmentActivity)
	{
		try
		{
			// Pending transactions run first so that a dialog added just before can be found by
			// tag; running them again after the removal makes the dialog gone before this returns.
			fragmentActivity.getSupportFragmentManager().executePendingTransactions();
			Fragment f = fragmentActivity.getSupportFragmentManager().findFragmentByTag("twoButtonDialog");
			if(f != null)
			{
				fragmentActivity.getSupportFragmentManager().beginTransaction().remove(f).commit();
				fragmentActivity.getSupportFragmentManager().executePendingTransactions();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sends only while remote media is loaded and playing. A LibraryItem yields a next-episode
	 * message and a BundleItem a purchase prompt worded for a season or an episode; other types
	 * return false without sending. The inner JSON goes in as a string under
	 * AUTOPLAY_CHROMECAST_DATA, so the receiver has to parse it twice.
	 */
	public static boolean sendAutoPlayDataToChromeCast(Object autoPlayData)
	{
		boolean success = false;
		try
		{
			if(VideoCastManager.getInstance() != null && VideoCastManager.getInstance().isRemoteMediaLoaded() && VideoCastManager.getInstance().isRemoteMoviePlaying())
			{
				JSONObject data = new JSONObject();
				JSONObject innerData = new JSONObject();
				
				if(autoPlayData instanceof LibraryItem)
				{
					LibraryItem li = (LibraryItem)autoPlayData;
					innerData.put("AUTOPLAY_TITLE", "Playing next: episode "+li.showNumber);
					innerData.put("AUTOPLAY_MESSAGE", li.Name);
				}
				else if(autoPlayData instanceof BundleItem)
				{
					BundleItem bi = (BundleItem)autoPlayData;		
					if(bundleItemIsSeason(bi.TitleID))
					{
						innerData.put("AUTOPLAY_TITLE", "Shop the next season now");
						innerData.put("AUTOPLAY_MESSAGE", bi.Name);
					}
					else
					{
						innerData.put("AUTOPLAY_TITLE", "Get the next episode now");
						innerData.put("AUTOPLAY_MESSAGE", bi.Name);		
					}
				}
				else
				{
					return success;
				}
				if(innerData.length() > 0)
				{
					data.put("AUTOPLAY_CHROMECAST_DATA", innerData.toString());
					VideoCastManager.getInstance().sendDataMessage(data.toString());
					success = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * Sends the AUTOPLAY_REMOVE flag in the same string-wrapped envelope that
	 * sendAutoPlayDataToChromeCast uses.
	 */
	public static void removeAutoPlayMessageFromChromeCast()
	{
		try
		{
			if(VideoCastManager.getInstance() != null && (VideoCastManager.getInstance().isRemoteMediaLoaded() && VideoCastManager.getInstance().isRemoteMoviePlaying()) || VideoCastManager.getInstance().isRemoteMoviePaused())
			{
				JSONObject data = new JSONObject();
				JSONObject innerData = new JSONObject();
				innerData.put("AUTOPLAY_REMOVE", true);
				data.put("AUTOPLAY_CHROMECAST_DATA", innerData.toString());
				VideoCastManager.getInstance().sendDataMessage(data.toString());				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Orders library items by showNumber parsed as an integer; a non-numeric value throws
	 * NumberFormatException.
	 */
	public static class LibraryItemComparator implements Comparator
	{
	    @Override
	    public boolean equals(Object object)
	    {
	        return false;
	    }
		@Override
		public int compare(Object lhs, Object rhs)
		{
			return (Integer.valueOf(((LibraryItem)lhs).showNumber) == Integer.valueOf(((LibraryItem)rhs).showNumber)) ? 0 : ((Integer.valueOf(((LibraryItem)lhs).showNumber) < Integer.valueOf(((LibraryItem)rhs).showNumber)) ?-1:1);
		}
	}
}
