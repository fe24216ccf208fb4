/*
 * Holds the result of an update check (versions, patch URL and upgrade mode) and runs the patch
 * through its steps: it detects a file already in external storage, downloads it through
 * HttpDownload, and hands it to the package installer. isPatchAlreadyDownloaded, downloadPatch and
 * installPatch each build the local path from the last segment of patchUrl, so they all agree on
 * where the file lives. The object moves between components as a Parcelable, so writeToParcel and
 * CREATOR must keep the same field order. The cancel, pause and resume controls only act once
 * downloadPatch has created the HttpDownload.
 */
package rnow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;

import utilities.HttpDownload;

public class UpdateManager implements Parcelable {

	/**
	 * Directory where patches are saved and looked up. It ends in a slash, so a bare file name can
	 * be appended to it directly.
	 */
	private static final String PATCH_LOCATION = Environment.getExternalStorageDirectory() + "/";
	
	/**
	 * Created by downloadPatch and null until then, which is why cancel, pause and resume check it
	 * before delegating.
	 */
	private HttpDownload httpDownload;
	
	public enum UpgradeMode { Forced, Optional, Unknown };
	
	/**
	 * Stays Unknown until a value is read back from a Parcel in createFromParcel.
	 */
	private UpgradeMode upgradeMode = UpgradeMode.Unknown;
	
	private String patchUrl = null;
	
	private String currentVersion = "";
	private String newVersion = "";
	
	private DocumentBuilder docBuilder = null;
	
	public  UpdateManager() {
	}
	
	public UpgradeMode getUpgradeMode() {
		return this.upgradeMode;
	}
	
	public String getPatchLocation() {
		return PATCH_LOCATION;
	}
	
	public String getNewVersion() {
		return newVersion;
	}
	
	/**
	 * Returns true only when the patch file exists locally and its length equals the
	 * Content-Length the server reports. For example, a 5,000,000-byte local file matches only a
	 * response advertising 5,000,000. patchUrl must be non-null here, because length() is called
	 * outside the try block.
	 */
	public Boolean isPatchAlreadyDownloaded() {
		// Check if the file already exists
		
		
		Boolean isDownloaded = false;
		
		if (patchUrl.length() > 0) {
			File f = null;
			HttpURLConnection con = null;
			URL url = null;
			
			try {
				String name = patchUrl.substring(patchUrl.lastIndexOf("/") + 1);
				f = new File(PATCH_LOCATION + name);
				if (f.exists()) { // does the filename exist
					
					url = new URL(patchUrl);
					con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(6000); 
					if (con.getResponseCode() == 200)
					{
						con.connect();
				        con.setReadTimeout(10000); 
				        
				        // Check they're the same file size
				        long tempUpdateSize = (long) con.getContentLength();
				        // getContentLength returns -1 when the size is unknown, so a non-positive
				        // value can never confirm a match and the result stays false.
				        if (tempUpdateSize > 0)
				        {
				        	if (tempUpdateSize == f.length()) {
		        				isDownloaded = true;
				        	}
				        }
					}
				}
				
				
			}
			catch(Exception e) {
				// Any failure here, such as a malformed URL, a timeout or an I/O error, is logged
				// and leaves the result false.
				e.printStackTrace();
				
			}
			finally {
				// The finally block releases the connection whether the check completed or threw.
				if (con != null) {
					con.disconnect();
				}
			}
		}
		
		return isDownloaded;
	}
	

		/**
		 * Starts downloading into PATCH_LOCATION. The context must implement both HttpDownload
		 * listener interfaces, or these casts throw ClassCastException.
		 */
		public void downloadPatch(Context context) {
			httpDownload = new HttpDownload(PATCH_LOCATION, patchUrl);
			httpDownload.addOnDownloadProgressListener((HttpDownload.OnDownloadProgressListener)context);
			httpDownload.addOnDownloadErrorListener((HttpDownload.OnDownloadErrorListener)context);
			httpDownload.startDownload();
	    }
	    
	    public void cancelDownload() {
	    	if (httpDownload != null) {
	    		httpDownload.cancelDownload();
	    	}
	    }
	    
	    public void pauseDownload() {
	    	if (httpDownload != null) {
	    		httpDownload.pauseDownload();
	    	}
	    }
	    
	    public void resumeDownload() {
	    	if (httpDownload != null) {
	    		httpDownload.resumeDownload();
	    	}
	    }
	    
		/**
		 * Persists a "DisableUpdate" flag in the default shared preferences. commit writes it
		 * synchronously before returning.
		 */
		public void disableUpdate(Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("DisableUpdate", true);
			editor.commit();
		}
		
		public void remindMeLater (Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = prefs.edit();
			// The reminder date is stored as month/day/year text, so whoever reads
			// "LastRemindDate" back must parse it with the same pattern.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			editor.putString("LastRemindDate", format.format(new Date()));
			editor.commit();
		}
		
		/**
		 * Launches the system installer only when the downloaded archive is signed with the same
		 * certificates as the running app. Otherwise it returns without any message.
		 */
		public void installPatch(Context c) { 
			// Install
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String name = patchUrl.substring(patchUrl.lastIndexOf("/") + 1);
			String filename = PATCH_LOCATION + name;
			if (!isSignedLikeThisApp(c, filename)) {
				return;
			}
			intent.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
			c.startActivity(intent);
        }
		
		/**
		 * Compares signature sets. It returns true only when both the archive and the installed
		 * package carry at least one signature and the two sets are equal, regardless of order. An
		 * unreadable archive (a null PackageInfo) or any exception yields false.
		 */
		private static boolean isSignedLikeThisApp(Context c, String apkPath) {
			try {
				PackageManager pm = c.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
				PackageInfo installed = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0
						|| installed.signatures == null || installed.signatures.length == 0) {
					return false;
				}
				return new HashSet<Signature>(Arrays.asList(archive.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order here must match the read order in createFromParcel; otherwise the
			// fields are swapped when the object is rebuilt.
			out.writeString(this.currentVersion);
			out.writeString(this.newVersion);
			out.writeString(this.patchUrl);
			// The enum goes through writeValue, which handles it as a Serializable, and readValue
			// reverses this on the other side.
			out.writeValue(this.upgradeMode);
		}
		
		public static final Parcelable.Creator<UpdateManager> CREATOR
				= new Parcelable.Creator<UpdateManager>() {
			@Override
			public UpdateManager createFromParcel(Parcel in) {
				// Fields are restored in the order they were written. httpDownload and docBuilder
				// are not carried across, so they start out null in the rebuilt object.
				UpdateManager updateManager = new UpdateManager();
				updateManager.currentVersion = in.readString();
				updateManager.newVersion = in.readString();
				updateManager.patchUrl = in.readString();
				updateManager.upgradeMode = (UpgradeMode) in.readValue(null);
				
				return updateManager;
			}

			@Override
			public UpdateManager[] newArray(int size) {
				return new UpdateManager[size];
			}
		};
	}
