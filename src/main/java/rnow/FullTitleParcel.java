/*
 * Collects title details from several API types (a full title, a purchased title with an optional
 * local content item, or a library browse item) into one Android Parcelable so they can be passed
 * between components. Each source constructor copies only the fields that source carries and
 * leaves the others at their Java defaults. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, because a Parcel is read back by position. The query helpers
 * read either the metaValues name and value pairs (ratings, season name, run time, licenses, UV
 * flags) or the availableProducts array (buy price, HD, rental).
 */
package rnow;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import api.DataTypes.BonusAsset;
import api.DataTypes.FullTitle;
import api.DataTypes.FullTitlePurchased;
import api.DataTypes.LibraryBrowseItem;
import api.DataTypes.NameAndValue;
import api.DataTypes.Product;
import api.DataTypes.ProductName;
import api.DataTypes.PurchaseTypeFilter;
import api.DataTypes.StreamStatus;
import api.DataTypes.TitleClassification;
import api.DataTypes.TitleWheelOptions;
import api.DataTypes.WatchStatus;

import java.io.IOException;
import java.util.Properties;

import services.LocalContentItem;

import utilities.ArrayUtil;

/**
 * Parcelable wrapper around the title data types, so a title can be passed
 * between Android components.
 */
public class FullTitleParcel implements Parcelable {

	private String actors;
	private Product[] availableProducts;
	private BonusAsset[] bonusAsset;
	private String copyRight;
	private String directors;
	private String producers;
	private String ratingReason;
	private String releaseYear;
	private TitleWheelOptions[] wheelItems;
	private String writers;
	public TitleClassification titleType;
	private String shortSynopsis;
	private String mpaaRating;
	public NameAndValue[] metaValues;
	private String responseMessage;
	private double rentPrice;
	private double buyPrice;
	private boolean rentAvail;
	public int seasonTitleID;
	public int showTitleID;
	private int responseCode;
	private boolean buyAvail;
	private String boxartPrefix;
	public String name;
	private int titleID;
	/**
	 * Set only by the purchased and library constructors; isBought treats a value above zero as a
	 * purchase.
	 */
	public int PassID;
	private String DateExpired;
	private String DatePurchased;
	private WatchStatus WatchStatus;
	private String ExpirationMessage;
	private StreamStatus StreamPlayStatus;
	/**
	 * Playback position in seconds; isVideoStarted compares it against 30.
	 */
	private int StreamStartTimeSeconds;
	private String StoreName;
	private String StoreLogoUrl;
	/**
	 * Kept as text rather than a boolean; isPassUV accepts "true" in any letter case.
	 */
	private String IsPassUV;
	/**
	 * These two flags travel through the Parcel as ints (1 or 0), not as boxed values like
	 * rentAvail and buyAvail.
	 */
	public boolean isBundle = false;
	public boolean isOwned = false;

	public FullTitleParcel() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side only shifts every later read onto the wrong value. Arrays arrive as
	 * Object[] from readArray, which is why the array setters accept Object[] and pass it through
	 * ArrayUtil.safeArrayCast.
	 */
	public FullTitleParcel(Parcel parcel) {
		setActors(parcel.readString());
		setAvailableProducts(parcel.readArray(getClass().getClassLoader()));
		setBonusAsset(parcel.readArray(getClass().getClassLoader()));
		setCopyRight(parcel.readString());
		setDirectors(parcel.readString());
		setProducers(parcel.readString());
		setRatingReason(parcel.readString());
		setReleaseYear(parcel.readString());
		setWheelItems(parcel.readArray(getClass().getClassLoader()));
		setWriters(parcel.readString());
		setTitleType((TitleClassification) parcel.readValue(getClass().getClassLoader()));
		setShortSynopsis(parcel.readString());
		setMpaaRating(parcel.readString());
		setMetaValues(parcel.readArray(getClass().getClassLoader()));
		setResponseMessage(parcel.readString());
		setRentPrice(parcel.readDouble());
		setBuyPrice(parcel.readDouble());
		// rentAvail was written with writeValue, so it comes back as a boxed Boolean and is
		// unboxed here.
		setRentAvail((Boolean) parcel.readValue(getClass().getClassLoader()));
		setSeasonTitleID(parcel.readInt());
		setShowTitleID(parcel.readInt());
		setResponseCode(parcel.readInt());
		setBuyAvail((Boolean) parcel.readValue(getClass().getClassLoader()));
		setBoxartPrefix(parcel.readString());
		setName(parcel.readString());
		setTitleID(parcel.readInt());
		setPassID(parcel.readInt());
		setDateExpired(parcel.readString());
		setDatePurchased(parcel.readString());
		setWatchStatus((WatchStatus) parcel.readValue(getClass().getClassLoader()));
		setExpirationMessage(parcel.readString());
		setStreamPlayStatus((StreamStatus) parcel.readValue(getClass().getClassLoader()));
		setStreamStartTimeSeconds(parcel.readInt());
		setStoreName(parcel.readString());
		setStoreLogoUrl(parcel.readString());
		setIsPassUV(parcel.readString());
		// Matches the 1 or 0 encoding used in writeToParcel; any other int reads as false.
		isBundle=parcel.readInt()==1;
		isOwned=parcel.readInt()==1;
	}

	/**
	 * Copies catalogue and pricing fields only; purchase fields such as PassID, DateExpired and
	 * StreamStartTimeSeconds stay 0 or null, so isBought returns false for a parcel built only
	 * from this constructor.
	 */
	public FullTitleParcel(FullTitle ft) {
		setActors(ft.Actors);
		setAvailableProducts(ft.AvailableProducts);
		setBonusAsset(ft.BonusAssets);
		setCopyRight(ft.Copyright);
		setDirectors(ft.Directors);
		setProducers(ft.Producers);
		setRatingReason(ft.RatingReason);
		setReleaseYear(ft.ReleaseYear);
		setWheelItems(ft.WheelItems);
		setWriters(ft.Writers);
		setTitleType(ft.TitleType);
		setShortSynopsis(ft.Synopsys);
		setMpaaRating(ft.MPAARating);
		setMetaValues(ft.MetaValues);
		setResponseMessage(ft.ResponseMessage);
		setRentPrice(ft.RentPrice);
		setBuyPrice(ft.BuyPrice);
		setRentAvail(ft.RentAvail);
		setSeasonTitleID(ft.SeasonTitleID);
		setShowTitleID(ft.ShowTitleID);
		setResponseCode(ft.ResponseCode);
		setBuyAvail(ft.BuyAvail);
		setBoxartPrefix(ft.BoxartPrefix);
		setName(ft.Name);
		setTitleID(ft.TitleID);
		isOwned = ft.isOwned;
		isBundle=ft.IsBundle;
	}

	public void setPassID(int passID) {

		PassID = passID;

	}

	public void setDateExpired(String dateExpired) {

		DateExpired = dateExpired;

	}

	public void setDatePurchased(String datePurchased) {

		DatePurchased = datePurchased;

	}

	public void setWatchStatus(WatchStatus watchStatus) {

		WatchStatus = watchStatus;

	}

	public void setExpirationMessage(String expirationMessage) {

		ExpirationMessage = expirationMessage;

	}

	public void setStreamPlayStatus(StreamStatus streamPlayStatus) {

		StreamPlayStatus = streamPlayStatus;

	}

	public void setStreamStartTimeSeconds(int streamStartTimeSeconds) {

		StreamStartTimeSeconds = streamStartTimeSeconds;

	}

	public void setStoreName(String storeName) {

		StoreName = storeName;

	}

	public void setStoreLogoUrl(String storeLogoUrl) {

		StoreLogoUrl = storeLogoUrl;

	}

	public void setIsPassUV(String isPassUV) {

		IsPassUV = isPassUV;

	}

	public String getExpirationMessage() {
		return ExpirationMessage;
	}

	public int getPassID() {
		return PassID;
	}

	public int getStreamStartTimeSeconds() {
		return StreamStartTimeSeconds;
	}

	public WatchStatus getWatchStatus() {
		return WatchStatus;
	}

	public boolean isRentAvail() {
		return rentAvail;
	}

	public double getBuyPrice() {
		// Looks for the first non-HD buy product. With UV on both in the title and in
		// BaseActivity, the first UVBuy SKU's own price is returned; otherwise a Buy SKU returns
		// the stored buyPrice, not that product's price. Example: products [HD buy, SD UVBuy at
		// 14.99] with both UV checks true gives 14.99; with no matching SKU the stored buyPrice is
		// returned.
		boolean hasUV = Actions.isHasUVBuy(this);

		if (getAvailableProducts() != null && getAvailableProducts().length > 0) {
			for (Product item : getAvailableProducts()) {
				if (Actions.isHDAvailable(item) == false && item.PurchaseType == PurchaseTypeFilter.buy) {
					if (hasUV && BaseActivity.uvEnabled) {
						if (item.SkuType == ProductName.UVBuy)
							return item.Price;
					} else {
						if (item.SkuType == ProductName.Buy)
							return buyPrice;
					}
				}
			}
		}
		return buyPrice;
	}

	/**
	 * Returns true as soon as any non-null product passes Actions.isHDAvailable; a null or empty
	 * product array gives false.
	 */
	public boolean isHD() {

		if (getAvailableProducts() != null) {
			for (Product p : getAvailableProducts()) {
				if (p != null) {

					if (Actions.isHDAvailable(p)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isMovie() {

		return titleType == TitleClassification.Movie;

	}

	public boolean isTvShow() {

		return titleType == TitleClassification.TV_Show;

	}

	public boolean isTvSeason() {

		return titleType == TitleClassification.TV_Season;

	}

	public boolean isTvEpisode() {

		return titleType == TitleClassification.TV_Episode;

	}

	public FullTitleParcel(FullTitlePurchased ft) {
		// Reuses the FullTitle constructor for the shared fields, then overlays the purchase
		// fields.
		this((FullTitle) ft);
		setPassID(ft.PassID);
		setDateExpired(ft.DateExpired);
		setDatePurchased(ft.DatePurchased);
		setWatchStatus(ft.WatchStatus);
		setExpirationMessage(ft.ExpirationMessage);
		setStreamPlayStatus(ft.StreamPlayStatus);
		setStreamStartTimeSeconds(ft.StreamStartTimeSeconds);
		setStoreName(ft.StoreName);
		setStoreLogoUrl(ft.StoreLogoUrl);
		setIsPassUV(ft.IsPassUV);
		setShowTitleID(ft.ShowTitleID);
		setSeasonTitleID(ft.SeasonTitleID);
		isOwned = ft.isOwned;
		IsPassUV = ft.IsPassUV;
		isBundle=ft.IsBundle;

	}

	/**
	 * Follows the same steps as the purchased-title constructor, except that the expiry date comes
	 * from the local content item; isBundle keeps the value set by the FullTitle constructor.
	 */
	public FullTitleParcel(LocalContentItem lci, FullTitlePurchased ft) {
		this((FullTitle) ft);
		setPassID(ft.PassID);
		setDateExpired(lci.expireOnDate);
		setDatePurchased(ft.DatePurchased);
		setWatchStatus(ft.WatchStatus);
		setExpirationMessage(ft.ExpirationMessage);
		setStreamPlayStatus(ft.StreamPlayStatus);
		setStreamStartTimeSeconds(ft.StreamStartTimeSeconds);
		setStoreName(ft.StoreName);
		setStoreLogoUrl(ft.StoreLogoUrl);
		setIsPassUV(ft.IsPassUV);
		setShowTitleID(ft.ShowTitleID);
		setSeasonTitleID(ft.SeasonTitleID);
		isOwned = ft.isOwned;
		IsPassUV = ft.IsPassUV;

	}

	/**
	 * Builds an owned title from a library entry. Available products are never set, so
	 * hasProducts, isRented and isRentedTitle all return false here, and rent and buy availability
	 * are forced to true. The season ID is taken from the parent bundle ID and the play position
	 * from TimeElapsed.
	 */
	public FullTitleParcel(LibraryBrowseItem lbi) {

		setPassID(lbi.PassID);
		setDatePurchased(lbi.PurchaseDate);
		setWatchStatus(lbi.WatchStatus);
		setStreamStartTimeSeconds(lbi.TimeElapsed);
		// String.valueOf of the boolean gives "true" or "false", which isPassUV then compares
		// case-insensitively.
		setIsPassUV(String.valueOf(lbi.IsPassUV));
		setSeasonTitleID(lbi.ParentBundleTitleID);

		setActors(lbi.Actors);

		setBonusAsset(lbi.BonusAssets);

		setDirectors(lbi.Directors);

		setProducers(lbi.Producers);

		setReleaseYear(lbi.ReleaseYear);

		setWriters(lbi.Writers);
		setTitleType(lbi.TitleClassification);
		setShortSynopsis(lbi.Synopsys);
		setMpaaRating(lbi.MPAARating);
		setMetaValues(lbi.MetaValues);
		setRentAvail(true);
		setBuyAvail(true);
		setBoxartPrefix(lbi.BoxartPrefix);
		setName(lbi.Name);
		setTitleID(lbi.TitleID);
		isOwned=true;
		IsPassUV = String.valueOf(lbi.IsPassUV);
		isBundle=lbi.IsBundle;
	}

	public void setBuyAvail(boolean buyAvail) {
		this.buyAvail = buyAvail;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setRentAvail(boolean rentAvail) {
		this.rentAvail = rentAvail;
	}

	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public void setTitleType(TitleClassification titleType) {
		this.titleType = titleType;
	}

	public void setWheelItems(Object[] wheelItems) {
		this.wheelItems = (TitleWheelOptions[]) ArrayUtil.safeArrayCast(this, wheelItems);
	}

	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}

	/**
	 * Reads the "rating" key from the raw app_config properties resource and returns it for use
	 * with getRating. A missing resource, a read error or a missing key all leave the default
	 * "MPAARating"; errors are only printed.
	 */
	public static String getRatingType(Context context) {
		String rating = "MPAARating";
		Properties prop = new Properties();
		try {
			// raw properties resource holding the "rating" key
			prop.load(context.getResources().openRawResource(R.raw.app_config));
			rating = prop.getProperty("rating", "MPAARating");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return rating;
	}

	public BonusAsset[] getBonusAsset() {
		return bonusAsset;
	}

	public void setBonusAsset(Object[] bonusAsset) {
		this.bonusAsset = (BonusAsset[]) ArrayUtil.safeArrayCast(this, bonusAsset);
	}

	public Product[] getAvailableProducts() {
		return availableProducts;
	}

	public void setAvailableProducts(Object[] availableProducts) {
		this.availableProducts = (Product[]) ArrayUtil.safeArrayCast(this, availableProducts);
	}

	public String getReleaseYear() {
		return releaseYear;
	}

	public void setReleaseYear(String releaseYear) {
		this.releaseYear = releaseYear;
	}

	public int getTitleID() {
		return titleID;
	}

	public void setTitleID(int titleID) {
		this.titleID = titleID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBoxartPrefix() {
		return boxartPrefix;
	}

	public void setBoxartPrefix(String boxartPrefix) {
		this.boxartPrefix = boxartPrefix;
	}

	public void setMpaaRating(String mpaaRating) {
		this.mpaaRating = mpaaRating;
	}

	/**
	 * First searches metaValues for a case-sensitive KeyName match that has a non-empty value,
	 * skipping matches whose value is empty. An empty RatingType skips the search. If metaValues
	 * is null, the loop throws, the exception is caught and "" is returned. With no usable match,
	 * "CHVRSRating" (any letter case) converts mpaaRating, and any other type returns mpaaRating
	 * as stored. Example: type "CHVRSRating", no such key, mpaaRating "PG13" gives "14A".
	 */
	public String getRating(String RatingType) {
		if (RatingType.length() > 0) {
			try {
				for (NameAndValue item : metaValues) {
					if (item.KeyName.equals(RatingType)) {
						String rating = item.KeyValue;
						if (rating != null && !rating.equals("")) {
							return rating;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		if (RatingType.equalsIgnoreCase("CHVRSRating")) {
			return getCARatingFromUSRating(mpaaRating);
		}
		return mpaaRating;
	}

	/**
	 * A null, empty or unlisted code such as "PG-13" returns null; matching is exact and
	 * case-sensitive.
	 */
	public String getCARatingFromUSRating(String usRating) {
		String caRating = null;
		if (usRating != null && !usRating.equals("")) {
			if (usRating.equals("G")) {
				caRating = "G";
			} else if (usRating.equals("NC17")) {
				caRating = "18A";
			} else if (usRating.equals("NR")) {
				caRating = "NR";
			} else if (usRating.equals("PG")) {
				caRating = "PG";
			} else if (usRating.equals("PG13")) {
				caRating = "14A";
			} else if (usRating.equals("R")) {
				caRating = "R";
			} else if (usRating.equals("X")) {
				caRating = "NR";
			} else if (usRating.equals("TV14")) {
				caRating = "14+";
			} else if (usRating.equals("TVG")) {
				caRating = "G";
			} else if (usRating.equals("TVMA")) {
				caRating = "18+";
			} else if (usRating.equals("TVY")) {
				caRating = "C";
			} else if (usRating.equals("TVY7")) {
				caRating = "C8";
			} else if (usRating.equals("TVPG")) {
				caRating = "PG";
			}
		}
		return caRating;
	}

	public String getShortSynopsis() {
		return shortSynopsis;
	}

	public void setShortSynopsis(String shortSynopsis) {
		this.shortSynopsis = shortSynopsis;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getProducers() {
		return producers;
	}

	public void setProducers(String producers) {
		this.producers = producers;
	}

	public String getWriters() {
		return writers;
	}

	public void setWriters(String writers) {
		this.writers = writers;
	}

	public Object[] getMetaValues() {
		return metaValues;
	}

	public void setMetaValues(Object[] metaValues) {
		this.metaValues = (NameAndValue[]) ArrayUtil.safeArrayCast(this, metaValues);
	}

	public int getSeasonTitleID() {
		return seasonTitleID;
	}

	public void setSeasonTitleID(int seasonTitleID) {
		this.seasonTitleID = seasonTitleID;
	}

	/**
	 * Matches the "SeasonName" key case-insensitively and falls back to the title name when the
	 * key is absent or metaValues is null.
	 */
	public String getSeasonName() {
		if (metaValues != null) {
			for (NameAndValue nv : metaValues) {
				if (nv.KeyName.equalsIgnoreCase("SeasonName"))
					return nv.KeyValue;
			}
		}
		return name;
	}

	public int getShowTitleID() {
		return showTitleID;
	}

	public void setShowTitleID(int showTitleID) {
		this.showTitleID = showTitleID;
	}

	public void setRatingReason(String ratingReason) {
		this.ratingReason = ratingReason;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(actors);
		parcel.writeArray(availableProducts);
		parcel.writeArray(bonusAsset);
		parcel.writeString(copyRight);
		parcel.writeString(directors);
		parcel.writeString(producers);
		parcel.writeString(ratingReason);
		parcel.writeString(releaseYear);
		parcel.writeArray(wheelItems);
		parcel.writeString(writers);
		parcel.writeValue(titleType);
		parcel.writeString(shortSynopsis);
		parcel.writeString(mpaaRating);
		parcel.writeArray(metaValues);
		parcel.writeString(responseMessage);
		parcel.writeDouble(rentPrice);
		parcel.writeDouble(buyPrice);
		// The primitive boolean is boxed by writeValue, so the reader must unbox it through
		// readValue.
		parcel.writeValue(rentAvail);
		parcel.writeInt(seasonTitleID);
		parcel.writeInt(showTitleID);
		parcel.writeInt(responseCode);
		parcel.writeValue(buyAvail);
		parcel.writeString(boxartPrefix);
		parcel.writeString(name);
		parcel.writeInt(titleID);
		parcel.writeInt(PassID);
		parcel.writeString(DateExpired);
		parcel.writeString(DatePurchased);
		parcel.writeValue(WatchStatus);
		parcel.writeString(ExpirationMessage);
		parcel.writeValue(StreamPlayStatus);
		parcel.writeInt(StreamStartTimeSeconds);
		parcel.writeString(StoreName);
		parcel.writeString(StoreLogoUrl);
		parcel.writeString(IsPassUV);
		parcel.writeInt(isBundle?1:0);
		parcel.writeInt(isOwned?1:0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lets Android rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Creator<FullTitleParcel> CREATOR = new Creator<FullTitleParcel>() {

		@Override
		public FullTitleParcel createFromParcel(Parcel parcel) {
			return new FullTitleParcel(parcel);
		}

		@Override
		public FullTitleParcel[] newArray(int size) {
			return new FullTitleParcel[size];
		}
	};

	/**
	 * Builds one parcel per element in the same order; a null input array throws, and a null
	 * element throws inside the FullTitle constructor.
	 */
	public static FullTitleParcel[] parseFullTitleArray(FullTitle[] episodes) {
		FullTitleParcel[] result = new FullTitleParcel[episodes.length];
		for (int i = 0; i < episodes.length; i++) {
			result[i] = new FullTitleParcel(episodes[i]);
		}
		return result;
	}

	public boolean getBooleanMetadata(String key) {
		// the UV flag is always reported as unavailable
		if ("HasUV".equals(key)) {
			return false;
		}
		String supposedBool = findMetadata(key);

		return Boolean.parseBoolean(supposedBool);
	}

	/**
	 * Returns the value of the first case-insensitive key match, or null when the key is absent or
	 * metaValues is null. This lookup is case-insensitive, unlike the ones in getRating and isUV.
	 */
	private String findMetadata(String key) {
		if (metaValues != null) {
			for (NameAndValue data : metaValues) {
				if (data.KeyName.equalsIgnoreCase(key)) {
					return data.KeyValue;
				}
			}
		}
		return null;
	}

	public float getFloatMetadata(String key) throws NumberFormatException {
		return getFloatMetadata(key, 0f);
	}

	/**
	 * A missing key returns defaultValue, but a value that fails to parse returns 0 whatever the
	 * default. The parse error is caught, so the declared NumberFormatException does not escape
	 * from here.
	 */
	public float getFloatMetadata(String key, float defaultValue) throws NumberFormatException {
		String supposedFloat = findMetadata(key);
		if (supposedFloat != null)
			try {
				defaultValue = Float.parseFloat(supposedFloat);
			} catch (NumberFormatException e) {
				defaultValue = 0f;
			}

		return defaultValue;
	}

	public String getStringMetadata(String key) {
		// The "" start value is overwritten by findMetadata, so a missing key returns null, not
		// "".
		String result = "";
		try {
			result = findMetadata(key);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns false in every case, independent of the metadata.
	 */
	public boolean hasUV() {
		return false;
	}

	/**
	 * Returns "True" when a "HasUV" pair (case-sensitive key) has the value true in any letter
	 * case; otherwise "". A null KeyValue on a "HasUV" pair would throw.
	 */
	public String isUV() {
		String result = "";
		if (getMetaValues() != null && getMetaValues().length != 0) {
			for (Object item : getMetaValues()) {
				NameAndValue p = (NameAndValue) item;
				if (p.KeyName.equals("HasUV") && p.KeyValue.equalsIgnoreCase("True"))
					return "True";
			}
		}

		return result;
	}

	public boolean isPassUV() {
		boolean ispassUV = false;
		if (IsPassUV != null)
			if (IsPassUV.equalsIgnoreCase(Boolean.TRUE.toString())) {
				ispassUV = true;
			}
		return ispassUV;
	}

	public boolean isVideoStarted() {
		// Strictly above 30, so a position of exactly 30 seconds counts as not started.
		return getStreamStartTimeSeconds() > 30;
	}

	public boolean isRented() {
		// Looks only at the first product's purchase type; a null or empty product array gives
		// false.
		return hasProducts() ? getAvailableProducts()[0].PurchaseType == PurchaseTypeFilter.rent : false;
	}

	public boolean isBought() {
		// Relies on PassID being left at 0 by constructors that have no purchase data.
		return getPassID() > 0;
	}

	public boolean hasProducts() {
		return getAvailableProducts() != null && getAvailableProducts().length > 0;

	}

	public String getFullEpisodeNumber() {

		// getStringMetadata returns null for a missing key, which string concatenation renders as
		// "null", e.g. "null, 3".
		return getStringMetadata("SeasonName") + ", " + getStringMetadata("EpisodeNumber");
	}

	public String getRunTime() {

		String result = "";
		try {
			// Removes every comma. A missing key makes getStringMetadata return null, the
			// replaceAll call throws, and the caught exception leaves "".
			result = getStringMetadata("RunTime").replaceAll("," , "");
		} catch (Exception e) {
		}
		return result;
	}
	public String getRunTimeForDisplay() {

		String result = "";
		try {
			// Turns " ," into ", ", e.g. "1 hr ,45 min" becomes "1 hr, 45 min"; a missing key
			// prints the exception and returns "".
			result = getStringMetadata("RunTime").replaceAll(" ," , ", ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getRemainingLicenses() {
		// The float is cut toward zero, so "2.7" gives 2; a missing or unparseable value gives 0.
		return (int) getFloatMetadata("LicensesRemaining");
	}

	public boolean isRentedTitle() {
		// Same test as isRented, written with equals on the first product's purchase type.
		return getAvailableProducts() != null && getAvailableProducts().length > 0 ? PurchaseTypeFilter.rent
				.equals(getAvailableProducts()[0].PurchaseType) : false;
	}
}
