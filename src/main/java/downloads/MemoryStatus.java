/*
 * Reports how many bytes are free on external storage, and returns zero whenever the volume is not
 * mounted read-write, so StatFs is never built for an absent volume.
 */
package downloads;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external volume that the download files are written to.
 */
public final class MemoryStatus {

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable())
			return 0;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The multiplication is done in long arithmetic. For example, 1,000,000 free blocks of
		// 4096 bytes give 4,096,000,000 bytes, which is past the int range.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
