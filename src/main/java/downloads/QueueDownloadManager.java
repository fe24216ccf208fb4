/*
 * Bridges download-queue events to one DownloadCallbackListener. The server reply to a queue
 * request arrives through the inherited onQueueDownload. Added, deleted and progress events come
 * from the media manager through either a binder stub or an in-process MediaManagerCallback, and
 * both funnel into the same private handlers. setListener registers the in-process callback once
 * per instance, and terminate unregisters it. Events that arrive while no listener is set are
 * dropped.
 */
package downloads;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import api.Callback;
import api.DataTypes;

import rnow.MediaManager;

import services.IMediaManagerCallback;
import services.MediaManagerService;

import utilities.CommonUtility;

public class QueueDownloadManager extends Callback {

    private Context context;
    /**
     * Single receiver; setListener replaces it and removeListener clears it.
     */
    private DownloadCallbackListener listener;
    private boolean isWaitingResponse;
    /**
     * Guards against registering more than one in-process callback for this instance.
     */
    private boolean isMediaManagerCallbackRegistered;
    private MediaManagerService.MediaManagerCallback mediaManagerCallback;


    public QueueDownloadManager(Context context) {
        this.context = context;
        this.isWaitingResponse = false;
        this.isMediaManagerCallbackRegistered = false;
    }

    public void terminate(){
        MediaManager.unregisterCallback(getDownloadsQueueActionsCallback(),QueueDownloadManager.class.getName());
        MediaManager.unregisterCallback(mediaManagerCallback);
    }

    // region Listeners

    public interface DownloadCallbackListener {
        void added(int passId);
        void deleted(int passId);
        void downloadChanged(int playPassID, int progress,long currentByte, long totalByte, long secondsLeft, long sceondsToWatch);
        public void onQueueDownloadResponseReceived(DataTypes.AssignPassToDownloadDestinationResponse response, Exception e);
    }

    /**
     * An exception or a non-zero ResponseCode shows a failure toast, while code 0 asks
     * MediaManager to check for new downloads. A set listener then receives the raw response and
     * exception either way.
     */
    @Override
    public void onQueueDownload(DataTypes.AssignPassToDownloadDestinationResponse response, Exception e) {
        this.isWaitingResponse = false;
        if(e != null) {
            e.printStackTrace();
            showToast("Failed to add this title to download queue.");
        } else {
            if(response.ResponseCode != 0){
                String msg = "QueueDownload failed with response code: "+response.ResponseCode;
                showToast("Failed to add this title to download queue.");
            } else {
                // Success: let the media manager check for new downloads.
                MediaManager.checkNewDownloads();
            }
        }
        isWaitingResponse = true;
        if (listener != null){
            listener.onQueueDownloadResponseReceived(response,e);
        }
    }
    // endregion

    // region Helpers Methods - Logic
    private IMediaManagerCallback getDownloadsQueueActionsCallback(){
        // Binder stub for IMediaManagerCallback; remote calls may arrive on a binder thread, and
        // they forward to the same handlers as the in-process callback.
        return new IMediaManagerCallback.Stub() {
            @Override
            public void downloadChanged(int playPassID, int progress,long currentByte, long totalByte, long secondsLeft, long sceondsToWatch) throws RemoteException {
                onDownloadStatusChanged(playPassID, progress,currentByte,totalByte,secondsLeft,sceondsToWatch);
            }
            @Override
            public void deleted(int playPassID) throws RemoteException {
                onDeleted(playPassID);

            }
            @Override
            public void added(int playPassID) {
                onAdded(playPassID);
            }
        };
    }
    private MediaManagerService.MediaManagerCallback getMediaManagerCallback(){
        return new MediaManagerService.MediaManagerCallback() {
            @Override
            public void downloadChanged(int playPassID, int progress,long currentByte, long totalByte, long secondsLeft, long secondsToWatch) {
				onDownloadStatusChanged(playPassID, progress,currentByte,totalByte,secondsLeft,secondsToWatch);
            }
            @Override
            public void deleted(int playPassID) {
                onDeleted(playPassID);
            }
            @Override
            public void added(int playPassID) {
                onAdded(playPassID);
            }
        };
    }

    private void onDownloadStatusChanged(int playPassID, int progress,long currentByte, long totalByte, long secondsLeft, long sceondsToWatch) {
        if(listener != null)
            listener.downloadChanged(playPassID, progress,currentByte,totalByte,secondsLeft,sceondsToWatch);
    }

    private void onDeleted(int playPassID) {
        if(listener != null)
            listener.deleted(playPassID);
    }

    /**
     * After notifying the listener, starts this pass's download only when MediaManager reports no
     * active download for the rating list from CommonUtility, so a new item waits while another
     * download runs.
     */
    private void onAdded(int playPassID){
        isWaitingResponse = false;
        if(listener != null)
            listener.added(playPassID);

        if(!MediaManager.hasAnyActiveDownload(CommonUtility.getRatingList(context))) {
            MediaManager.startDownload(playPassID);
        }
    }

    /**
     * No toast is shown without a context.
     */
    private void showToast(String msg){
        if(this.context != null)
            Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
    }
    // endregion

    public void setListener(DownloadCallbackListener listener) {
        // Registration happens on the first call only; later calls just swap the listener.
        if(!this.isMediaManagerCallbackRegistered) {
            this.isMediaManagerCallbackRegistered = true;
            mediaManagerCallback = getMediaManagerCallback();
            MediaManager.registerCallback(mediaManagerCallback);
        }
        this.listener = listener;
    }

    /**
     * Leaves the media manager callback registered; terminate unregisters it.
     */
    public void removeListener() {
        this.listener = null;
    }

    public boolean isWaitingResponse() {
        return isWaitingResponse;
    }
}
