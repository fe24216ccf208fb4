/*
 * Holds the state of one downloadable content item: its content description, queue order, download
 * state, byte counts, license, rental and watched flags and expiry text. It carries that state
 * across processes as a Parcelable. writeToParcel and CREATOR.createFromParcel must write and read
 * the fields in exactly the same order and types, with booleans sent as ints 1 or 0.
 */
package services;

import android.os.Parcel;
import android.os.Parcelable;

import api.DataTypes;

public class LocalContentItem implements Parcelable {
    public static final Creator<LocalContentItem> CREATOR;
    /**
     * Shared by all instances; setDownloadLocation must run before getLoalFilePath, or the path
     * starts with the text null.
     */
    private static String DOWNLOAD_LOCATION;
    public DataTypes.ContentItem mContent;
    public int mDownloadOrder;
    /**
     * Volatile so a state written by one thread is seen by other threads reading this item.
     */
    public volatile int mDownloadState;
    public long mDownloadedBytes;
    public int mId;
    public boolean mLicenseReceived;
    public long mTotalBytes;
    public boolean isRental;
    public boolean hasBeenWatched;
    public String expireOnDate;

    static {
        CREATOR = new Creator<LocalContentItem>() {
            public LocalContentItem createFromParcel(Parcel parcel) {
                LocalContentItem items = new LocalContentItem();           
                items.mId = parcel.readInt();
                items.mContent = (DataTypes.ContentItem) parcel.readSerializable();       
                items.mDownloadOrder = parcel.readInt();
                items.mDownloadState = parcel.readInt();
                items.mTotalBytes = parcel.readLong();
                items.mDownloadedBytes = parcel.readLong();
                
                // Any value other than 1 reads back as false.
                items.mLicenseReceived = parcel.readInt() == 1;
                
                items.isRental = parcel.readInt() == 1;
                items.hasBeenWatched = parcel.readInt() == 1;
                items.expireOnDate = (String) parcel.readValue(null);
                return items;
            }

            public LocalContentItem[] newArray(int size) {
                return new LocalContentItem[size];
            }
        };
    }
    
    public LocalContentItem(){
    	hasBeenWatched = false;
    	isRental = false;
    	expireOnDate = "";
    }

    public LocalContentItem(LocalContentItem lc) {
        mId = lc.mId;
        // The same ContentItem object is shared with the source, not duplicated.
        mContent = lc.mContent;
        mDownloadOrder = lc.mDownloadOrder;
        mDownloadState = lc.mDownloadState;
        mTotalBytes = lc.mTotalBytes;
        mDownloadedBytes = lc.mDownloadedBytes;
        mLicenseReceived = lc.mLicenseReceived;
        isRental = lc.isRental;
        hasBeenWatched = lc.hasBeenWatched;
        expireOnDate = lc.expireOnDate;
    }

    private DataTypes.FileDownloadInfo getDownloadFile() {
        // Throws NullPointerException while mContent is unset.
        return this.mContent.PrimaryFile;
    }

    public String getDownloadURL() {
        return getDownloadFile().DownloadURL;
    }

    public static void setDownloadLocation(String sdCard) {
        DOWNLOAD_LOCATION = sdCard;
    }

    public String getLoalFilePath() {
        // Plain concatenation adds no separator: location /sdcard/Downloads/ and file name a.mp4
        // give /sdcard/Downloads/a.mp4, so the location must end with one.
        return DOWNLOAD_LOCATION + getDownloadFile().FriendlyFileName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mId);
        parcel.writeSerializable(this.mContent);
        parcel.writeInt(this.mDownloadOrder);
        parcel.writeInt(this.mDownloadState);
        parcel.writeLong(this.mTotalBytes);
        parcel.writeLong(this.mDownloadedBytes);
        parcel.writeInt(this.mLicenseReceived ? 1 : 0);
        parcel.writeInt(this.isRental ? 1 : 0);
        parcel.writeInt(this.hasBeenWatched ? 1 : 0);
        parcel.writeValue(this.expireOnDate);
    }
}
