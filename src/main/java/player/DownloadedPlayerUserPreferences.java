/*
 * Stores and reads a per-pass playback position. Each pass id gets its own private
 * SharedPreferences file, named by the id's decimal string, holding one integer key. Saving writes
 * synchronously with commit. Loading returns 0 for pass id 0 or when nothing was saved, and the
 * started check tests against that 0. Removal clears the whole file for that pass.
 */
package player;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadedPlayerUserPreferences {

	public static void savePlaybackCurrentTime(Context context, int passId, int position){
		System.out.println("DownloadedPlayerUserPreferences VV L@@K  ------------------savePlaybackCurrentTime  passId " + passId  + "  position " + position);
		saveLocal(context, passId, position);
	}

	private static void saveLocal(Context context, int passId ,int position){
		SharedPreferences mySharedPref = context.getSharedPreferences(String.valueOf(passId), Context .MODE_PRIVATE);
		
		SharedPreferences.Editor editor = mySharedPref.edit();
		editor.putInt("playback_current_position", position);
		editor.commit();
	}

	public static int loadPlaybackCurrentTime(Context context, int passId){
		int savedPosition = 0;

		if(passId == 0){
			System.out.println("DownloadedPlayerUserPreferences VV L@@K  ------------------loadPlaybackCurrentTime  passId == 0)");
		}else{

			SharedPreferences mySharedPref = context.getSharedPreferences(String.valueOf(passId), Context .MODE_PRIVATE);
			savedPosition = mySharedPref.getInt("playback_current_position", 0);		
		}
		return savedPosition;
	}

	/**
	 * A saved position of exactly 0 counts as not started, so a position stored as 0 reads the
	 * same as no saved position.
	 */
	public static boolean isPlaybackStarted(Context context, int passId){
		return loadPlaybackCurrentTime(context, passId) > 0;
	}

	public static void removeSavedPlayback(Context context, int passId){
		SharedPreferences settings = context.getSharedPreferences(String.valueOf(passId), Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}
}
