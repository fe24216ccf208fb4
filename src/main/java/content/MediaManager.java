/*
 * Declares the content URI and download state values for a download items table exposed through a
 * content provider; DownloadItems inherits the standard _ID and _COUNT column names from
 * BaseColumns.
 */
package content;

import android.net.Uri;
import android.provider.BaseColumns;

public class MediaManager {



    public static final class DownloadItems implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.cinemanow.mediamanager/downloaditems");

        /**
         * Connecting_ steps come first and Error_ variants last; inserting or reordering values
         * shifts the ordinal() of every later value.
         */
        public static enum DownloadState {
            Connecting_ResolvingName,
            Connecting_NameResolved,
            Connecting_ConnectingToServer,
            Connecting_ConnectedToServer,
            Connecting_Redirecting,
            Started,
            Stopping,
            Stopped,
            Paused,
            TargetFilesizeRetrieved,
            HeaderComplete,
            ProgressUpdate,
            DownloadComplete,
            WMPPause,
            Queued,
            Error,
            Error_CantAccessURL,
            Error_CantOpenTargetFile,
            Error_CompleteFileAlreadyExists,
            Error_OutOfSpace,
            Error_Timeout,
            Error_NotConntectedToWifi,
            Error_NoSDCardDetected
        }
    }
}
