/*
 * Holds app-wide mutable flags as public static fields that any class may read or set. onlineMode
 * is true only when neither outOfRegionMode nor offlineMode is set. Both parental-control profile
 * fields start null until assigned.
 */
package utilities;

import api.DataTypes;

public class AppStatus {
	public static boolean outOfRegionMode = false;
	public static boolean offlineMode = false;
	public static boolean exitMainMode = false;
	
	public static boolean uvEnabled = false;
	
	public static boolean parentalControlEnabled = false;
	public static DataTypes.ParentalControlProfile currentProfile = null;
	public static boolean NeedEnterPsdOnce = true;
	public static DataTypes.ParentalControlProfile parentProfile = null;
	
	public static boolean isTestModel = false;

	public static boolean hasWV_PULGIN = false;

	public static boolean openDetectedWV = true;

	public static boolean isRootDevice = false;
	
	public static boolean onlineMode(){
		return !outOfRegionMode && !offlineMode;
	}
}
