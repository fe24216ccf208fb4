/*
 * Reads the version name that PackageManager holds for the running context's own package.
 */
package rnow;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed build.
 */
public class BuildMetadata {

	/**
	 * The version name of the installed package, or "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when none is declared, so it is folded into the same empty
			// string that a failed lookup returns.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
