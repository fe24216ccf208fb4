/*
 * Passes a broadcast's "REFRESH_RESULT" int, or 1 when the extra is absent, to the
 * LibRefreshInterface given at construction. An instance built with the no-argument constructor
 * has a null callback and ignores every broadcast.
 */
package library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LibraryRefreshReceiver extends BroadcastReceiver {

    private LibRefreshInterface refreshInterface = null;

    public LibraryRefreshReceiver() {}

    public LibraryRefreshReceiver(LibRefreshInterface refreshInterface) {
        this.refreshInterface = refreshInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context != null && intent != null && refreshInterface != null) {
            refreshInterface.onRefreshComplete(intent.getIntExtra("REFRESH_RESULT", 1));
        }
    }

    public interface LibRefreshInterface {
        public void onRefreshComplete(int status);
    }
}
