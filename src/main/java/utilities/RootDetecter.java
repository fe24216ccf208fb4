/*
 * Reports a device as rooted when the build tags contain "test-keys" or when any of a fixed list
 * of su and superuser paths exists. It stops at the first hit, and errors from resolving a path
 * propagate to the caller as IOException.
 */
package utilities;

import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * Tells whether the device looks rooted: a test-keys build or a su binary in a system path.
 */
public class RootDetecter {

	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/sbin/su",
			"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };

	public boolean rootDetect() throws IOException {
		String tags = Build.TAGS;
		// Build.TAGS can be null, which counts as not rooted.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			// The canonical path follows links, so a linked su is found too.
			if (new File(new File(path).getCanonicalPath()).exists()) {
				return true;
			}
		}
		return false;
	}
}
