/*
 * Supplies the ListView rows for passes whose local content is not in the DownloadComplete state.
 * The downloads list holds pass IDs in row order and is rebuilt from MediaManager by getDownloads
 * on construction and in reloadData. getView looks up each row's LocalContentItem in MediaManager
 * and binds a DownloadItemView with download, pause and long-press handlers. Progress from
 * downloadChanged is written straight into the visible row's view rather than through
 * notifyDataSetChanged. Completion, deletion and addition instead post a full reload to the main
 * looper.
 */
package downloads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import content.MediaManager.DownloadItems;

import rnow.FullTitleParcel;
import rnow.MediaManager;
import rnow.ResumeDownLoadAction;

import services.LocalContentItem;

import tracking.GATracker;

import utilities.CommonUtility;
import utilities.DialogHelper;

/**
 * The adapter for downloads. 
 * 
 *
 */
public class DownloadAdapter extends BaseAdapter {
	/**
	 * Row backgrounds alternate between these two colors by position parity.
	 */
	private int[] colors = new int[] { R.color.darkgray1, R.color.darkgray2 };
	/** The activity that will be used for getting the resources. */
	private DownloadActivity activity;
    /**
     * Maps each pass ID to the row view most recently bound or created for it; the initial
     * capacity is 7.
     */
    private SparseArray<DownloadItemView> currentViews;
    
    private ResumeDownLoadAction mResumeDownloadAction;
    private ListView mListView;
    /**
     * Pass IDs in display order; its size is the row count.
     */
    private List<Integer> downloads;
    
    
    public DownloadAdapter(final DownloadActivity activity1, ResumeDownLoadAction actions, ListView list) {
    	
        this.activity = activity1;
        this.mListView = list;
        this.mResumeDownloadAction = actions;
        // Filled at construction so getCount is valid before the first reload.
        downloads = getDownloads();
        currentViews = new SparseArray<DownloadItemView>(7);
    }

    
    /**
     * To Get the downloading list
     */
    public List<Integer> getDownloads() {
            List<LocalContentItem> mLocalItems;
            // Takes every local pass ID allowed by the current rating list and keeps those whose
            // item exists and is not DownloadComplete, in the same order. For example, IDs 5, 8
            // and 9, with 8 complete and 9 having no item, give [5].
            int[] alldownloads = getLocalContent();
            
            mLocalItems = new ArrayList<LocalContentItem>(50);
            for (int pass : alldownloads) {
                LocalContentItem localItem = MediaManager.getLocalContent(pass);
                if (localItem != null && localItem.mDownloadState != DownloadItems.DownloadState.DownloadComplete.ordinal()) {
                    mLocalItems.add(localItem);
                }
            }

            final int length = mLocalItems.size();
            List<Integer> nowDownloads = new ArrayList<Integer>();

            for (int i = 0; i < length; i++) {
                nowDownloads.add(mLocalItems.get(i).mContent.PassID);
            }
            
            return nowDownloads;
    }
    
    
    /**
     * To Get the Position for particular Pass
     * @param passId of particular position
     */
    public int getPosition(int passId) {
       
        // The list is re-read from MediaManager instead of using the cached downloads field, so
        // the index reflects current storage state; the result is -1 when the pass is absent or
        // nothing is pending.
        final List<Integer> inDownloads = getDownloads();
        if (inDownloads == null || inDownloads.size() == 0) {
            return -1;
        }
        for (int i = 0; i < inDownloads.size(); ++i) {
            if (inDownloads.get(i) == passId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * To get Local Content List
     */
    private int[] getLocalContent() {
    	// A null result is treated as an empty array, so getDownloads can loop over it without a
    	// check.
    	int[] allLocalContents = MediaManager.getAllLocalContents(CommonUtility.getRatingList(activity));
    	if (allLocalContents == null)
    		allLocalContents = new int[0];
        return allLocalContents;
    }

    @Override
    public int getCount() {
        return downloads.size();
     }

    @Override
    public Object getItem(int i) {
        // The position itself is returned, not the pass ID.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadItemView itemView = (DownloadItemView) convertView;
        
        if( itemView == null ) {
            itemView = new DownloadItemView(activity);
        }
        LocalContentItem localItem = MediaManager.getLocalContent(downloads.get(position));  
        // If the pass has no local content, a loading row is shown and no click handlers are
        // attached.
        if (localItem == null) {
            itemView.setUpLoadingRow();
            return itemView;
        }
        itemView.setupWithData(localItem);
        itemView.setOnLongClickListener(getItemViewLongClick(localItem.mContent.PassID, position));
        itemView.setDownloadButtonClickListener(startDownloadClick(localItem.mContent.PassID, (TextView)itemView.findViewById(R.id.download_text_label)));
        itemView.setPauseButtonClickListener(pauseDownloadClick(localItem.mContent.PassID));
        
        // Any earlier view stored for this pass is dropped before the current one is recorded
        // under its pass ID.
        DownloadItemView item = currentViews.get(downloads.get(position));
        if (item != null) {
            currentViews.remove(downloads.get(position));
        }
        
        itemView.setTag(localItem.mContent.PassID);
        currentViews.append(localItem.mContent.PassID, itemView);
        // Position 0 gets darkgray1, 1 gets darkgray2, and 2 gets darkgray1 again.
        final int colorPos = position % colors.length;
        itemView.setBackgroundResource(colors[colorPos]);

        return itemView;
    }

    private View.OnLongClickListener getItemViewLongClick(final int passID, final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long-press dialog offers Pause while the pass is in ProgressUpdate and
                // Download otherwise, and its delete button is always wired.
                final Dialog dialog = new Dialog(activity, R.style.message_dialog);
                dialog.setContentView(R.layout.layout_download_dialog);
                
                final LocalContentItem item = MediaManager.getLocalContent(passID);
                // The title and pause/resume button are set only when the looked-up item carries
                // the same pass ID.
                if (item.mContent.PassID == passID) {
                    dialog.setTitle(item.mContent.Name);
                    final Button pauseResumeView = (Button) dialog.findViewById(R.id.dialog_button_download);
                    if (item.mDownloadState == DownloadItems.DownloadState.ProgressUpdate.ordinal()) {
                        pauseResumeView.setText(R.string.pause);
                        pauseResumeView.setOnClickListener(dialogPauseDownloadClick(passID, dialog));
                    } else {
                        pauseResumeView.setText(R.string.download);
                        pauseResumeView.setOnClickListener(dialogResumeDownloadClick(passID, dialog));
                    }
                }
                Button deleteView = (Button) dialog.findViewById(R.id.dialog_button_delete);
                deleteView.setOnClickListener(deleteDownloadClick(passID, dialog, position));
                dialog.show();
                return true;
            }
        };
    }
    
    private View.OnClickListener startDownloadClick(final int passID, final TextView status) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         		// The row label switches to "preparing" at once, before the resume action runs,
         		// and an analytics event is sent.
         		status.setText(R.string.preparing);
                 mResumeDownloadAction.downloadToWatch(passID);
                 LocalContentItem item = MediaManager.getLocalContent(passID);
                 GATracker.getInstance().sendDownloadEvent("Download Resume | Downloads", new FullTitleParcel(
                         item.mContent));
            }
        };
    }

    private View.OnClickListener pauseDownloadClick(final int passID) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 // stopDownload takes no pass ID; the row's pass is used only to name the
            	 // analytics event.
            	 MediaManager.stopDownload();
            	 LocalContentItem item = MediaManager.getLocalContent(passID);
                  GATracker.getInstance().sendDownloadEvent("Download Pause | Downloads", new FullTitleParcel(
                          item.mContent));
            }
        };
    }

    private View.OnClickListener dialogResumeDownloadClick(final int passID, final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 // The dialog resumes through MediaManager.startDownload directly, while the row
            	 // button goes through ResumeDownLoadAction.
            	 MediaManager.startDownload(passID);
            	 dialog.dismiss();
            	 LocalContentItem item = MediaManager.getLocalContent(passID);
                 GATracker.getInstance().sendDownloadEvent("Download Resume| Downloads", new FullTitleParcel(
                         item.mContent));
            }
        };
    }

    private View.OnClickListener dialogPauseDownloadClick(final int passID, final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 MediaManager.stopDownload();
            	 dialog.dismiss();
            }
        };
    }
    
    private View.OnClickListener deleteDownloadClick(final int passID, final Dialog dialog, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Tapping delete only opens a confirmation; the content is removed in
            	// confirmDeleteListener. The long-press dialog closes and the cancel event is sent
            	// whether or not the user confirms.
            	DialogHelper.showDialogWarn(activity, R.string.deleting_downloads,
                        R.string.message_deleting_download, confirmDeleteListener(passID, position), true,
                        R.string.button_delete);
                dialog.dismiss();
                LocalContentItem item = MediaManager.getLocalContent(passID);
                GATracker.getInstance().sendDownloadEvent("Download Cancel | Downloads", new FullTitleParcel(
                        item.mContent));
            }
        };
    }
    
    protected View.OnClickListener confirmDeleteListener(final int passID, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is deleted before the row is removed. The row is removed by its
                // pass ID, so rows bound before an earlier delete still remove the right pass.
                MediaManager.deleteContent(passID);
                // Nothing is removed from an empty or null list, although the content has already
                // been deleted above.
                if (downloads == null || downloads.size() == 0) {
                    return;
                }
                // Integer.valueOf selects List.remove(Object), removing by value; a plain int
                // would call remove(int) and drop the row at that index.
                downloads.remove(Integer.valueOf(passID));
                notifyDataSetChanged();
             }
        };
    }
    
    /**
     * To Add Download
     * @param passId Pass ID for download item
     * @param secondsLeft Seconds to download the asset
     * @param secondsToWatch Seconds to watch the asset
     */
    public void addDownload(final int passId, final long secondsLeft, final long secondsToWatch) {
        // Whether or not local content is found, the pass is appended to downloads and a view is
        // stored in currentViews. A pass already listed is appended again, so it shows twice until
        // the next reload. Exceptions are printed.
        try {
            LocalContentItem contentItem = MediaManager.getLocalONLY(passId);
            if (contentItem != null) {
                int pos = getPosition(passId);
                DownloadItemView itemView = new DownloadItemView(mListView.getContext());
                // A found item gets a row view set up with the caller's seconds left and seconds
                // to watch; otherwise a loading row is stored.
                itemView.setupWithData(contentItem,secondsLeft,secondsToWatch);
                
                currentViews.put(passId, itemView);
                //You need to add the item also to the list of downloads, otherwise, when added, it will not be displayed in the ListView
                downloads.add(passId);
                notifyDataSetChanged();
            }else{
            	DownloadItemView itemView = new DownloadItemView(mListView.getContext());
                itemView.setUpLoadingRow();
                currentViews.put(passId, itemView);
                downloads.add(passId);
                notifyDataSetChanged();
                
                System.out.println("CONTENT ITEM WAS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * To update download changes
     * @param passId Pass ID
     * @param downloadStatus Current download status
     * @param downloadedBytes Downloaded completed
     * @param totalBytes Total downloading asset
     * @param secondsLeft Seconds left for download
     * @param secondsToWatch Seconds to complete the assets
     * @throws RemoteException
     */
    public void downloadChanged(final int passId, final int downloadStatus,
            final long downloadedBytes, final long totalBytes,
            final long secondsLeft, final long secondsToWatch) throws RemoteException {
        
        LocalContentItem contentItem = MediaManager.getLocalContent(passId);
    
        // A completion reported by the event, or already stored on the item, triggers deleted(),
        // which reloads the list so the pass drops out.
        if (downloadStatus == DownloadItems.DownloadState.DownloadComplete.ordinal() ||
        		(contentItem != null && contentItem.mDownloadState == DownloadItems.DownloadState.DownloadComplete.ordinal())) {
         	deleted(passId);
         	return;
        }
        if (contentItem == null) {
            return;
        }
          
        // The new status is written onto the shared item, so a later getView for this pass sees
        // it.
        contentItem.mDownloadState = downloadStatus;
        
         int pos = getPosition(passId);
         
        // if the item is not visible, we should do nothing 
        if (pos == -1 || mListView.getFirstVisiblePosition() > pos
                || pos > mListView.getLastVisiblePosition()) {
            return;
        }
         
         // Child views are numbered from the first visible row; for example, first visible 4 and
         // pos 6 give child index 2.
         final DownloadItemView itemView = (DownloadItemView) mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
         itemView.setupWithData(contentItem, secondsLeft, secondsToWatch);
        
    }

    /**
     * To Update Deleted Downloads
     * @param passId of deleted object
     */
    public void deleted(final int passId) {
        // Posted to the main thread, since deletes also come from the service's timer thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            
            @Override
            public void run() {
                reloadData();
            }
        });
      
    }
    
    public void added(final int passId){
    	// Posted to the main looper like deleted(), with a full reload rather than a single-row
    	// insert.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
            
            @Override
            public void run() {
                reloadData();
            }
        });
    }

    
    /**
     * To RELOAD THE Data once Asset going to complete
     */
    @SuppressLint("ResourceAsColor")
	public void reloadData() {
        // downloads must be replaced first, since verifyEmptyList and setTitle read the new count
        // through isEmpty and getCount. The title color set here then overrides the one setTitle
        // applies.
        downloads = getDownloads();
        activity.verifyEmptyList();
        activity.setTitle();
        activity.setTitleColor(activity.getResources().getColor(R.color.button_normal));
        this.notifyDataSetChanged();
    }
}
