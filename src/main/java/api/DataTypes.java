package api;

import java.io.Serializable;
import java.util.List;

/**
 * Holder only: every type here is a static nested class or enum, so each is created as new
 * DataTypes.X() without a DataTypes instance, and DataTypes itself is final. Fields throughout are
 * public and start at 0, false or null until something assigns them. Array and object fields must
 * be null-checked before use.
 */
public final class DataTypes
{
	/**
	 * Inherits the BrowseItem[] Items array and the paging fields from BaseBrowseList, and adds
	 * only the mood id.
	 */
	public static class FilterBrowseList extends BaseBrowseList
	{
		private static final long serialVersionUID = 8601575380847049783L;

		public int MoodId;
	}

	public static enum MoodTitleType
	{
		All, Other, Movie, Tv
	}

	/**
	 * Mood and MoodList inherit ResponseCode and ResponseMessage from StandardResponse, so each
	 * carries its own status.
	 */
	public static class Mood extends StandardResponse
	{
		private static final long serialVersionUID = -7734830018222008962L;

		public int Id;
		public String Name;
		public MoodTitleType TitleType;
	}

	public static class MoodList extends StandardResponse
	{
		private static final long serialVersionUID = -7676282189180528047L;

		public Mood[] Items;
	}

	/**
	 * Money here is an int count of cents in the card's own Currency. For example,
	 * CurrentBalanceInCents 2500 is 25.00 of that currency. Being an int, the balance tops out at
	 * 2,147,483,647 cents.
	 */
	public static class GetGiftCardInfoResponse extends StandardResponse
	{
		private static final long serialVersionUID = -1222264565365431123L;

		public GiftCardType CardType;// Card Type (enumCardType): Unknown(0),
										// CinemaNow(1), EPay(2), InComm(3),
										// Target(4)
		public String CardAccessCode;// Access Code: Card access code
		public String CardNumber;// Card Number
		public String CardStatus;

		// Current Balance (int, in Cents): Balance available at the time the
		// query is executed, in terms of cents relative to the currency that is
		// embodied in the Gift Card.
		public int CurrentBalanceInCents;

		public String AsOfDate;// As of (DateTime): Date that the
								// balance is valid for

		public String Currency;// Currency (string): Currency that is
								// embodied in the Gift Card.
	}

	/**
	 * The ordinals run 0 to 4 in the same order as the numbers listed on CardType above, so
	 * Unknown is ordinal 0. Inserting a constant anywhere but the end shifts every later ordinal,
	 * while the names stay put.
	 */
	public static enum GiftCardType
	{
		Unknown, CinemaNow, EPay, InComm, Target
	}

	/**
	 * Has the same four fields as DiscountCode, where GiftCertificateBalance is documented in
	 * cents. DiscountType uses the same DiscountCodeType enum.
	 */
	public static class ApplyPartialGiftCodeResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1334226456365431123L;
		public int GiftCertificateBalance;
		public int DiscountAmount;
		public DiscountCodeType DiscountType;
		public String DiscountText;
	}

	public static class TradeResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1222264565365431123L;
		public Trade Trade;
	}

	/**
	 * OrderID ties each trade back to its order. TradeItems stays null, not empty, until assigned.
	 */
	public static class Trade implements Serializable
	{
		private static final long serialVersionUID = 3667771508866271758L;

		public Trade ()
		{

		}

		public int UserID;
		public int OrderID;// Refers back to parent order.
		public int TradeID;
		public TradeItem[] TradeItems;
	}

	public static class TradeItem implements Serializable
	{
		private static final long serialVersionUID = 5667771508866271758L;

		public TradeItem ()
		{

		}

		public int SkuID;
		public int PassID;
	}

	public static class TaxItem implements Serializable
	{
		private static final long serialVersionUID = 4339491508866271758L;

		public TaxItem ()
		{

		}

		public double TaxableBasis;
		public double TaxRate;
		public double TaxAmount;
		public String TaxType;
		public String TaxDescription;
	}

	public static class OrderResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1111164565365431123L;
		/**
		 * The field is upper-case Order and holds the lower-case order class below.
		 */
		public order Order;
	}

	/**
	 * CreditCardTender, StoreCreditTender and GiftCardTender all keep PaymentAmount, Cost and Tax
	 * as doubles. Sums across tenders can therefore pick up binary rounding error, so compare
	 * totals with a tolerance rather than ==.
	 */
	public static class CreditCardTender implements Serializable
	{
		private static final long serialVersionUID = 5339491508866271758L;

		public CreditCardTender ()
		{

		}

		public double PaymentAmount;
		public double Cost;
		public double Tax;
		public boolean UseStoredBillingInfo;// If true, the stored billing info
											// on file for the card is used.
		public CreditCardInfo CreditCardInfo;
	}

	public static class StoreCreditTender implements Serializable
	{
		private static final long serialVersionUID = 3339491508866271758L;

		public StoreCreditTender ()
		{

		}

		public double PaymentAmount;
		public double Cost;
		public double Tax;
		public double AttemptAmount;// Pass in attempt to use all of the Store
									// Credits available.
	}

	public static class GiftCardTender implements Serializable
	{
		private static final long serialVersionUID = 3139491408866271757L;

		public GiftCardTender ()
		{

		}

		public double PaymentAmount;
		public double Cost;
		public double Tax;

		/**
		 * One tender can cover several cards. Each GiftCardInfo carries its own PaymentAmount,
		 * AttemptAmount and Balance. The array is null until assigned.
		 */
		public GiftCardInfo[] GiftCardInfos;
	}

	public static class CreditCardInfo implements Serializable
	{
		private static final long serialVersionUID = 3111111508866271758L;

		public CreditCardInfo ()
		{

		}
	}

	/**
	 * Holds the total beside its breakdown. TaxItems is a List and is null until assigned.
	 */
	public static class Tax implements Serializable
	{
		private static final long serialVersionUID = 3139491408866271758L;

		public Tax ()
		{

		}

		public double TotalTax;
		public List<TaxItem> TaxItems;
	}

	public static class ServiceOrderItem implements Serializable
	{
		private static final long serialVersionUID = 5139491408866271758L;

		public ServiceOrderItem ()
		{

		}

		public int SkuID;
		public int CostplanID;
		public double Cost;
		public double NetPrice;
		public String CouponCode;
		/**
		 * This is the DataTypes.Tax breakdown type, as opposed to the double Tax fields on order
		 * and on the tenders.
		 */
		public DataTypes.Tax Tax;
		public DataTypes.Discount[] Discounts;
	}

	public static class Discount implements Serializable
	{
		private static final long serialVersionUID = -8139491408866271758L;

		public Discount ()
		{

		}

		public DiscountTypes DiscountType;
		public double DiscountAmount;
		public String TenderIdentify;
		public TenderTypes TenderType;
		public int DiscountTypeValue;
	}

	public static enum DiscountTypes
	{
		PercentOff, CentsOff, FlatPrice, RegPrice, Free
	}

	public static enum TenderTypes
	{
		Unknown, RegularTender, RetailerMember, CouponCode, StoreCredit, TargetVisa, TargetRed, TargetMaster, TargetDebit, TargetGiftCard, Visa, Master, AmericanExpress, Discover
	}

	public static class GiftCardInfo implements Serializable
	{
		private static final long serialVersionUID = 8539491408866271758L;

		public GiftCardInfo ()
		{

		}

		public String CardNumber;
		public String AccessCode;
		public double PaymentAmount;
		public double AttemptAmount;
		public double Balance;
	}

	/**
	 * Totals follow the field comments: Cost is NetPrice + Tax, so NetPrice 10.00 and Tax 0.80
	 * give Cost 10.80. Inside this class a bare Tax in an expression means the double field, not
	 * DataTypes.Tax. Each tender field is null until assigned, and nothing here checks that the
	 * tenders add up to PaymentAmount.
	 */
	public static class order implements Serializable
	{
		private static final long serialVersionUID = 8139491408866271751L;

		public order ()
		{
		}

		// Id of order
		public int OrderID;

		// Total price without tax
		public double NetPrice;

		// Total tax
		public double Tax;

		// NetPrice + Tax
		public double Cost;

		// Total price of order
		public double PaymentAmount;

		// Total Discount Amount
		public double TotalDiscountAmount;

		public CreditCardTender CreditCardTender;

		public StoreCreditTender StoreCreditTender;

		public GiftCardTender GiftCardTender;

		/**
		 * OrderItems and Discounts are null, not empty, until assigned.
		 */
		public ServiceOrderItem[] OrderItems;

		public Discount[] Discounts;
	}

	public static class ClosedCaption implements Serializable
	{
		private static final long serialVersionUID = -8439491408866271758L;

		public ClosedCaption ()
		{

		}

		public String Profile;
		public String Language;
		public String ClosedCaptionAssetLocation;
	}

	public static class PersonImage implements Serializable
	{
		private static final long serialVersionUID = 7785510164641809484L;

		public String ImageUrl;
		public int LayoutOrder;
		public String Name;
		public int CastID;
		public String Role;
	}

	/**
	 * One size per list: ImgType tells which of Large, Medium and Small the entries in ImgList
	 * belong to. This matches the three lists held on TentpoleTitle.
	 */
	public static class PersonImageList implements Serializable
	{
		private static final long serialVersionUID = 2870605928366524976L;

		public enum ImageSizeType
		{
			Large, Medium, Small
		}

		// Size Info
		public ImageSizeType ImgType;
		public String Name;

		public PersonImage[] ImgList;
	}

	public static class TentpoleTitle implements Serializable
	{
		private static final long serialVersionUID = -2207111352759835588L;
		
		/**
		 * A single NameAndValue, not an array, despite the plural name.
		 */
		public NameAndValue MessageList;
		
		public String TitleName;
		public int TitleID;
		public String MovieRating;
		public int FlixterRating;
		public int RottenTomatoesRating;
		public int CNUserRating;
		
		public Genre[] Genres;
		public boolean HasHD;
		public boolean HasUV;
		public String ReleaseYear;		
		public int RunTime;
		public SkuUnit[] SKUs;
		
		public String BannerImageUrl;
		public String Synopsis;
		public PersonImageList ImageListLarge;
		public PersonImageList ImageListMedium;
		public PersonImageList ImageListSmall;
		/**
		 * Spelled Appendum here, while BrowseItemExt and Person spell the same kind of array
		 * Addendum. Code copying between them must map one name to the other.
		 */
		public NameAndValue[] Appendum;
		public BonusAsset[] BonusAssets;
		
		public TentpoleTitle()
		{	
		}
	}

	/**
	 * This is not a StandardResponse, so it declares its own ResponseCode and ResponseMessage.
	 * Titles holds one TentpoleTitle, not an array.
	 */
	public static class TentpoleTitleList implements Serializable
	{
		private static final long serialVersionUID = 7702706065167674573L;

		public int ResponseCode;
		public String ResponseMessage;
		public TentpoleTitle Titles;
		
		public TentpoleTitleList()
		{	
		}
	}

	/**
	 * The trailing comma after customOrder is legal Java and adds no constant. The constant none
	 * is ordinal 0.
	 */
	public enum LibraryItemSortOptions
	{
		none, dateReleased, datePurchased, dateExpired, dateRecentlyWatched, dateAddedToPlayList, atoz, ztoa, customOrder,
	}
	
	/**
	 * Declared before its base class, which Java allows for nested types. It adds TotalCount
	 * beside the inherited Items array.
	 */
	public static class ParentalControlTitleListItemsPagingResponse extends ParentalControlTitleListItemsResponse
	{
		private static final long serialVersionUID = 7651112254969333788L;

		public int TotalCount;
	}
	
	public static class ParentalControlTitleListItemsResponse extends StandardResponse
	{
		private static final long serialVersionUID = -2500069268377393837L;

		public ParentalControlTitleItem[] Items;
	}
	
	public static class ParentalControlTitleItem  implements Serializable
	{
		private static final long serialVersionUID = -2920947957550793375L;

		public String CreatedDate;

		public String ModifiedDate;

		public int TitleListID;

		public String TitleListName;

		public int TitleOrderNo;			
		
		public LibraryBrowseItem PurchasedItem;
	}
	
	/**
	 * WatchStatus, IsPassUV and IsPlayed come from the API fields named in their comments.
	 * IsPlayed is an int even though its source is HasPlayed, so it is compared as a number and
	 * cannot be used as a boolean.
	 */
	public static class LibFilterItem implements Serializable
	{
		private static final long serialVersionUID = 1943099836425178484L;

		public int TitleID;

		public String Name;

		public TitleClassification mTitleClassification;

		public int PassID; // Ownership Token (int)

		public Genre[] genres;

		public PurchaseTypeFilter PurchaseType;

		public WatchStatus mWatchStatus; // get by api WatchStatus field

		public boolean IsPassUV; // get by api IsPassUV field

		public int IsPlayed; // get by api HasPlayed field

		public long expiredTime;

		public String licensesUsed;

		public String LicensesRemaining;
		
		public NameAndValue[] MetaValues;
	}

	/**
	 * Adds purchase and playback data on top of BrowseItemExt, and is the item type inside
	 * ParentalControlTitleItem and UserLibraryListExt. IsPassUV is a boolean here, unlike the
	 * String of the same name on FullTitlePurchased.
	 */
	public static class LibraryBrowseItem extends BrowseItemExt
	{
		private static final long serialVersionUID = 7810417592363157329L;

		public String SkuType;			
		public String ALID;				
		public String PurchaseDate;		
		public String StreamLastWatched;
		public int TimeElapsed;
		public WatchStatus WatchStatus; 
		public PurchaseTypeFilter PurchaseType;
		public float YourRating;
		public String Actors;			
		public String Directors;		
		public String Writers;			
		public String Producers;		
		public boolean IsPassUV;		
		public int PassID;				
		public int MinutesToExpire;		
		public String ContentID;		
		public String RightsTokenID;	
		public String LicenseDate;		
		public int PurchasedSkuID;		
		public boolean IsHD;
		public NameAndValue[] MetaValues;
	}

	public static class ParentalControlTitleListsResponse extends StandardResponse
	{
		private static final long serialVersionUID = -6408386934999753822L;

		public ParentalControlTitleList[] Items;
	}
	
	public static class CreateParentalControlTitleListResponse extends StandardResponse
	{
		private static final long serialVersionUID = -1704922103530259848L;

		public int TitleListID;
	}

	public static class ParentalControlTitleListResponse extends StandardResponse
	{
		private static final long serialVersionUID = 754410335442502706L;

		public ParentalControlTitleList Item;
	}

	/**
	 * No item array is held here. ItemsCount is a plain field and is not computed from anything in
	 * this class.
	 */
	public static class ParentalControlTitleList implements Serializable
	{
		private static final long serialVersionUID = -1441510423635249243L;

		public int TitleListID;

		public String TitleListName;

		public int ItemsCount;

		public int ProfileID;

		public String ProfileName;

		public String CreatedDate;

		public String ModifiedDate;
		
		public boolean IsFamilyPlayList;
		
		public ParentalControlTitleList()
		{	
		}
	}

	public static class ParentalControlProfilesResponse extends StandardResponse
	{
		private static final long serialVersionUID = 3327444743188585368L;

		public ParentalControlProfile[] ParentalControlProfiles;
	}

	public static class ParentalControlProfileResponse extends StandardResponse
	{
		private static final long serialVersionUID = -5869325941135406067L;

		public ParentalControlProfile ParentalControlProfile;
	}

	/**
	 * PinCode is a String, so leading zeros survive. AllowedContentRatingTypeList stays null until
	 * assigned.
	 */
	public static class ParentalControlProfile implements Serializable
	{
		private static final long serialVersionUID = 5094047225146855708L;

		public boolean RequirePinForPurchase;

		public boolean IsParent;

		public boolean IsCurrentProfile;

		public String ProfileName;

		public int ProfileID;

		public String PinCode;

		public boolean IsDefaultProfile;

		public int UserId;

		public boolean ParentalControlEnabled;

		public String CommonSenseAgeRangeList;

		public boolean IsCommonSenseEnabled;

		public int[] AllowedContentRatingTypeList;

		public int CommonSenseMaxAge;
	}

	public static class CreateParentalControlProfileResponse extends StandardResponse
	{
		private static final long serialVersionUID = 2447151614420025169L;

		public int ProfileID;
	}

	public static class CustomDataCheckResponse extends StandardResponse
	{
		private static final long serialVersionUID = -4673133590393918588L;

		public String CustomDataCheckResult;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Ultra Violet
	// /////////////////////////////////////////////////////////////////////////////////
	public static enum UserClassType
	{
		UserClassBasic, UserClassStandard, UserClassFull
	}

	public static enum ResourceStatus
	{
		Active, Deleted, ForceDelete, Suspended, Blocked, BlockedTOU, BlockedCLG, Pending, Archived, Other
	}

	// The properties of the user who linked to the UPS service account.
	public static class UserDetail
	{
		// The unique identifier for the user resource. This value is unique
		// across all
		// instances of the UPS service. This identifier is immutable.
		public String UserID;

		// The user name for the UPS service user resource. This user name is
		// unique only
		// within the scope of the issuer of the user name. This value is
		// mutable.
		public String UserName;

		// The email address for the user.
		public String Email;

		// The current status of the resource.
		public ResourceStatus Status;

		// The type of user.
		public UserClassType UserClass;

		// Optional. A human friendly user-defined name used for display
		// purposes (ex: \"Jane,\" \"John,\" etc.)
		public String GivenName;
	}

	// Optional. The properties of the account to which the user linked.
	public static class AccountDetail
	{
		// The current status of the resource.
		public ResourceStatus Status;

		// The unique identifier for the account resource. This value is unique
		// across
		// all instances of the RL service. This identifier is immutable.
		public String AccountID;

		// The name of the account. This name is only for display purposes.
		public String DisplayName;

		// The ISO 3166-1 two letter country code of the party responsible for
		// the account
		// (the party which would be clearing/acking payments, dealing with
		// disputes tied to the
		// account, etc.).
		public String Country;

		// Optional. The Rights Locker ID for an account belonging to a Licensor
		// or a Retailer.
		// Applicable only when feature to query the RL Id is available.
		// Otherwise, this field will be blank (empty).
		public String RightsLockerID;
	}

	/**
	 * UNSET is ordinal 0, but an AuthType field still starts as null, not UNSET, until assigned.
	 */
	public static enum UVAuthType
	{
		UNSET, FROM, STS
	}

	/**
	 * Holds the auth type beside both a login URL and a security token. Nothing in this class ties
	 * which of the two is set to AuthType.
	 */
	public static class UVAuthResponse extends StandardResponse
	{
		private static final long serialVersionUID = -1796542523892017584L;
		public UVAuthType AuthType;
		public String LoginURL;
		public String SecurityToken;
	}

	public static class UVLinkingResponse extends StandardResponse
	{
		private static final long serialVersionUID = 3390608827616251815L;

		// The properties of the user who linked to the UPS service account.
		public UserDetail User;

		// Optional. The properties of the account to which the user linked.
		public AccountDetail Account;

		// The time at which this association expires. If a linking expiration
		// was
		// not requested (that is, if the EXPIRES parameter was not specified in
		// the
		// request) this field will be blank (empty).
		public String LinkingExpires;
	}

	// The response from GetTHXMediaDirectorFromTitleId API.
	public static class THXMediaDirectorResponse extends StandardResponse
	{
		private static final long serialVersionUID = 417663621868256212L;

		// A short description of the Media Director
		public String ShortFormat;
		// A longer description of the Media Director
		public String LongFormat;
	}

	/**
	 * Extends UserBillingInfo, so it also carries CCLast4 and the cent-valued
	 * GiftCertificateBalance. CCExp is plain text, and no format is enforced here.
	 */
	public static class UserCybersourceBillingInfo extends UserBillingInfo
	{
		private static final long serialVersionUID = -6259538440389822973L;

		public String CybersourceCardToken;
		public String CybersourceSubscriberID;
		public String FullName;
		public String Email;
		public String Address1;
		public String Address2;
		public String City;
		public String State;
		public String Country;
		public String Zip;
		public String CCExp;
	}

	public static class UserBasicAccountInfo extends StandardResponse
	{
		private static final long serialVersionUID = 9143868412977307455L;

		public String FirstName;
		public String LastName;
		public String Username;
		public String DOB;
		public String Email;
		public boolean TermsAcceptance;
		public boolean NewsletterAcceptance;
	}

	public static class UserDeviceList extends StandardResponse
	{
		private static final long serialVersionUID = -3057549730831715492L;

		public UserDevice[] UserDevices;
	}

	public static class ParentalControlResponse extends StandardResponse
	{
		private static final long serialVersionUID = 8877763267867575410L;

		public boolean FilterContent;
		public String RatingsList;
		public String PIN;
		public boolean RequirePin;
		public NameAndValue[] CustomData;
		public ResponseError[] Warnings;
	}

	public static class UserDevice
	{
		public String ClientVersion;
		public String ApplicationID;
		public int DestinationTypeID;
		public String DeviceFriendlyName;
		public String Description;
		public String Model;
		public String Manufacturer;
		public String DestinationUniqueID;
		public FileType[] SupportedFileTypes;
		public boolean IsActive;
	}

	///
	/// Response types for API calls made by third party DivX streaming
	/// applications for the DRM SDK.
	///
	public static class DivX
	{
	    /// <summary>
	    /// Represents a generic response item. Specific re-definition of the RequestResponseItem
	    /// class should reference this class as the base class and define data members
	    /// as required (per DivX specs).
	    /// </summary>
		public static class RequestResponse
		{
		    /// Contains valid error code returned from the REST API call.
			public int responseCode;  
			
		    /// Contains the corresponding error message of the error code.
			public String responseMessage;	 
		}

		/**
		 * Inside this class the simple name RequestResponse means the nested class declared here,
		 * so its base must be written DivX.RequestResponse. An unqualified name would make it
		 * extend itself, which does not compile. The DivX base is separate from StandardResponse,
		 * and its fields are lower-case responseCode and responseMessage.
		 */
		public static class RequestLicense
		{
			/// <summary>
			/// Contains data structure for the RequestLicense DivX API call.
			/// </summary>
			public static class RequestResponse extends DivX.RequestResponse
			{
				/// <summary>
				/// Contains the license string associated with the asset.
				/// </summary>
				public String LicenseData;
			}

		}

	    /// <summary>
	    /// Contains data objects for the GetStreamAsset DivX API call.
	    /// </summary>
		public static class GetStreamAsset
		{
			/**
			 * As in RequestLicense, the qualifier DivX is required: the bare name RequestResponse
			 * here would refer to this class itself.
			 */
			public static class RequestResponse extends DivX.RequestResponse
			{
				/// Contain the ID of the asset being streamed.
				public int assetID;
				
				/// Contain the ID of the stream retrieved from the asset.
				public String streamid;
				
				/// Contain the URL to the license server URL, once specified at the play back test tool.
				public String DRMServerURL;
				
				/// Contain URL to the acknowledgment server URL, once specified at the playback test tool.
				public String DRMACKServerURL;
				
				/// Contain URL to the heartbeat server URL, once specified at the playback test tool.
				public String heartbeatURL;
				
				/// Defines the interval (in seconds) of the heartbeat calls (REST API), once specified at the playback test tool.
				public int heartbeatPollInSeconds;
				
				/// Indicates the intended starting time (in seconds) of the playback.
				public int startTimeSeconds;
				
				/// Indicates the current status of streaming (Playback, halted, stopped, etc.)
				public StreamStatus  status;
				
				/// Points to the streaming asset URL.
				public String streamingAssetLocation;
				
				/// Reserved asset elements.
				public String CustomData; 
			} 
		}
	}

	public static class TechnicalDetailItem implements Serializable
	{
		private static final long serialVersionUID = 8981829657193051000L;

		public String Name;
		public String AvailableBitRates;
		public String AudioFormat;
		public String AudioEncoding;
		public String VideoRecordingFormat;
		public String VideoEncoding;
		public String AudioBitRate;

	}

	/**
	 * StandardResponse already implements Serializable, so naming it again here, as on several
	 * classes below, changes nothing.
	 */
	public static class TechnicalDetails extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -8610883499726785714L;

		public TechnicalDetailItem[] TechnicalDetailItems;

	}

	public static class MovieReview implements Serializable
	{
		private static final long serialVersionUID = -6196918142607170460L;

		public String Reviewer;
		public double Rating;
		public String Review;
		public String Publication;
		public String ReviewDate;
		public String ReviewerImage;
		public String ReviewFreshnessScore;
		public MovieReviewType ReviewType;

	}

	/**
	 * Java serialization records enum constants by name, including the spelling CritictsReview.
	 * Renaming one breaks reading objects written before the rename, while adding one at the end
	 * does not.
	 */
	public static enum MovieReviewType
	{
		Undefined, CritictsReview, UserReview
	}

	public static class MovieReviewList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 5858532638271089192L;

		public int TitleID;
		public MovieReviewType ReviewTypeFilter;
		public MovieReview[] Reviews;
	}

	public static class OrbitImage implements Serializable
	{
		private static final long serialVersionUID = 7990732895744845402L;

		public String ImageName;
		public String ImageURL;
		public int TimeCode;

	}

	public static class ImageList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 241895530747073282L;
		
		public int TitleID;
		public OrbitImage[] Images;
	}

	public static class GeneWheelOption implements Serializable
	{
		private static final long serialVersionUID = -5161704986741412657L;

		public TitleWheelOptions WheelOption;
		public Gene[] GeneList;
	}

	/**
	 * Holds one GeneWheelOption per wheel option, each with its own gene list. GenesByWheelOption
	 * holds a single option's list directly instead.
	 */
	public static class GenesByWheelOptionPlural extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -3286387362933819541L;

		public int TitleId;
		public GeneWheelOption[] WheelOptions;
	}

	public static class Gene implements Serializable
	{
		private static final long serialVersionUID = -5700925231069496897L;

		/**
		 * A long, while title ids are ints. BrowseByGene.GeneId is also long, so ids pass between
		 * them without narrowing.
		 */
		public long GeneId;
		public String Name;
	}

	public static class GenesByWheelOption extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -6146575239834024804L;

		public int TitleId;
		public TitleWheelOptions WheelOption;
		public Gene[] GeneList;
	}

	// The response from GetCastAndCrewCredits API.
	public static class Credits extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 3465690676617717119L;
		public NameAndValue[] CastMetaValues;
		public NameAndValue[] ProductionMetaValues;
	}

	// The response from GetCastBios API.
	public static class CastBios extends StandardResponse implements Serializable 
	{
		private static final long serialVersionUID = 4613391205323899847L;

		public int TitleID;
		public CastBio[] CastMembers;
	}

	// A type that represents the information about on-screen storyline time
	// period when a
	// snapshot was taken for a cast member.
	public static class CastBio extends CastAndCrew implements Serializable 
	{
		private static final long serialVersionUID = 6106475174421158204L;

		public String Bio;

		public String SnapURL;
	}

	public static class BrowseByCastExtList extends BaseBrowseExtList
	{
		private static final long serialVersionUID = 2241735001696378290L;

		public int CastID;
		public BrowseItemExt[] Items;
	}

	public static class BrowseExtList extends BaseBrowseExtList
	{
		private static final long serialVersionUID = 395050294052917852L;

		public int GenreID;
		public BrowseItemExt[] Items;
	}

	public static enum ActionKeyOption
	{
		MyLibrary, Store
	}

	public static class ActionButton implements Serializable
	{
		private static final long serialVersionUID = -8074797217293897880L;

		/**
		 * Displays on the custom button.
		 */
		public String Text;

		/**
		 * Indicates what action to initialize upon when clicking the button, valid
		 * options are: MyLibrary and Store.
		 */
		public ActionKeyOption ActionKey;

		/**
		 * Designates the button location in the page from left to right.
		 */
		public int PositionOnPage;
	}

	public static class SkuUnit implements Serializable
	{
		private static final long serialVersionUID = 6200226468666187213L;

		/** The price value of the selected SKU. */
		public double Price;
		/** The type of purchase for the selected SKU */
		public PurchaseTypeFilter PurchaseType;
		/** The ID of the selected SKU. */
		public int SkuID;
		/** Whether or not the SKU allows High Definition viewing. */
		public boolean IsHD;
	}

	/**
	 * Builds on BrowseItem, so TitleID, Name, BoxartPrefix and CommonSense come from there. The
	 * score fields are documented as 0-100, but nothing here clamps them. SeasonNumber and
	 * EpisodeNumber stay 0 when not set.
	 */
	public static class BrowseItemExt extends BrowseItem
	{
		private static final long serialVersionUID = 4850911011289792014L;

		/**
		 * Returns the running length of content in minutes.
		 */
		public int Runtime;
		/**
		 * Critic Score or Rating, in the range 0-100.
		 */
		public int CriticScore;
		/**
		 * An indication of how many Flixter users rated the content the same as
		 * the Critics, returns a Integer 0-100.
		 */
		public int FlixterRating;
		/**
		 * User Community rating of how many users rated the content
		 * the same as the Critics, returns a Integer 0-100.
		 */
		public int UserRating;
		/**
		 * Season number of a TV show episode returned as an Integer.
		 */
		public int SeasonNumber;
		/**
		 * Episode number of a TV show episode returned as an Integer.
		 */
		public int EpisodeNumber;
		/**
		 * Produces short synopsis for title.
		 */
		public String Synopsys;
		/**
		 * The MPAA rating for the movie title.
		 */
		public String MPAARating;
		/**
		 * Returns the 4-digit year a movie was released.
		 */
		public String ReleaseYear;

		public Genre[] Genres;
		public TitleClassification TitleClassification;
		public boolean IsTentpoleTitle;
		/**
		 * Returns the TV show name for a TV season.
		 */
		public String TVShowName;
		/**
		 * Determines whether the title is eligible for UltraViolet.
		 */
		public boolean HasUV;
		/**
		 * Determines whether title is available in High Definition.
		 */
		public boolean HasHD;
		/**
		 * Media profile for UV title.
		 */
		public enumMediaProfile UVMediaProfile;
		/**
		 * The number of downloads available within the user's library for
		 * the purchased title.
		 */
		public int DiscreteMediaRemaining;
		public SkuUnit[] SKUs;

		public NameAndValue[] Addendum;

		public BonusAsset[] BonusAssets;

		/**
		 * The Movie rating for this Movie
		 */
		public String CanadianRating;

		/**
		 * The UK rating for this Movie
		 */
		public String UKRating;
	}

	/**
	 * The paging fields match BaseBrowseList, but there is no Items array here. Each subclass
	 * declares its own, such as BrowseItemExt[] or LibraryBrowseItem[], so code handling both
	 * bases cannot read Items through this type.
	 */
	public static class BaseBrowseExtList extends StandardResponse
	{
		private static final long serialVersionUID = 3976790313193497724L;

		/**
		 * The number of total items available in the filtered list
		 */
		public int TotalItems;

		/**
		 * Total number of pages available
		 */
		public int TotalPages;

		/**
		 * The current page number returned in the results: 1,2,3 etc.
		 */
		public int PageNum;

		/**
		 * The number of items per page
		 */
		public int ItemsPerPage;

		public PurchaseTypeFilter PurchaseType;

		public ProfileFilter Profile;

		public BrowseListSort Sort;
	}

	/**
	 * Parallels BrowseItemExt for bundle members but extends BundleItem, not BrowseItem, so the
	 * two cannot be handled through one base type.
	 */
	public static class BundleItemExt extends BundleItem
	{
		private static final long serialVersionUID = -6387027059414696555L;

		/**
		 * Returns the running length of content in minutes.
		 */
		public int Runtime;
		/**
		 * Critic Score or Rating, in the range 0-100.
		 */
		public int CriticScore;
		/**
		 * An indication of how many Flixter users rated the content the same as
		 * the Critics, returns a Integer 0-100.
		 */
		public int FlixterRating;
		/**
		 * User Community rating of how many users rated the content
		 * the same as the Critics, returns a Integer 0-100.
		 */
		public int UserRating;

		/**
		 * Produces short synopsis for title.
		 */
		public String Synopsys;
		/**
		 * The MPAA rating for the movie title.
		 */
		public String MPAARating;
		/**
		 * The Movie rating for this Movie
		 */
		public String CanadianRating;
		/**
		 * The UK rating for this Movie
		 */
		public String UKRating;
		/**
		 * Determines whether the title is eligible for UltraViolet.
		 */
		public boolean HasUV;
		/**
		 * Determines whether title is available in High Definition.
		 */
		public boolean HasHD;
		/**
		 * Prefix value for boxart image
		 */
		public String BoxartPrefix;

		public SkuUnit[] SKUs;

		public BonusAsset[] BonusAssets;
		
	}

	/**
	 * isPurchased is the only lower-case field here and the only one with an initializer. Since
	 * false is already the boolean default, that initializer changes nothing.
	 */
	public static class BundleItem implements Serializable
	{
		private static final long serialVersionUID = -5489365325245708940L;

		/**
		 * The Title ID of the selected title
		 */
		public int TitleID;
		/**
		 * The name of the Bundle to which the selected title is owned
		 */
		public String Name;
		/**
		 * Returns true if title is an episode of a Bundle, otherwise false.
		 */
		public boolean IsBundle;
		/**
		 * Set to True if the user has already watched the selected Bundle Item.
		 */
		public boolean HasWatched;
		/**
		 * Identifies the selected title in a TV show season. Returns a numeric.
		 */
		public int ItemNumber;
		/**
		 * True if the Bundle associated with the selected Bundle Item is owned
		 * by the user, otherwise false.
		 */
		public boolean isPurchased = false;
	}

	public static class BundleListingExtResponse extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 2591868916567276849L;

		/**
		 * The TitleID of the selected Bundle
		 */
		public int BundleTitleID;
		/**
		 * The Name of the selected Bundle
		 */
		public String Name;
		
		public BundleItemExt[] BundleItems;
	}

	public static class BundleList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -3714147963862074669L;

		/**
		 * the TitleID of the selected Bundle
		 */
		public int BundleTitleID;
		/**
		 * The name of the selected Bundle
		 */
		public String Name;
		/**
		 * The items of the selected Bundle
		 */
		public BundleItem[] BundleItems;
	}

	public static class BrowseBySimilarList extends BaseBrowseList  implements Serializable
	{
		private static final long serialVersionUID = 5686803745363960314L;

		public int TitleID;
		public TitleWheelOptions SimilarBy;
		public int CategoryID;
	}

	public static class BrowseByCastList extends BaseBrowseList  implements Serializable
	{
		private static final long serialVersionUID = 2206168349157662686L;

		public int CastID;
	}

	/**
	 * HeartbeatPollInSeconds and StartTimeSeconds are whole seconds. For example, a poll of 30
	 * means one heartbeat call every 30 seconds, and StartTimeSeconds 90 starts playback 1:30 in.
	 * AvailableClosedCaptions stays null until assigned.
	 */
	public static class GetStreamingAssetLocationResponse extends StandardResponse
	{
		private static final long serialVersionUID = -7457073418379082347L;

		/**
		 * The location (URL) to begin streaming the requested content.
		 */
		public String StreamingAssetLocation;
		/**
		 * The ID of the asset being streamed. A bookmark call with the stream
		 * ID can be made by the streaming player to mark the last position
		 * watched and resume a stream.
		 */
		public int AssetID;

		public String StreamID;
		/**
		 * The current status of the stream ('Play', 'Stop', 'Pause', etc.).
		 */
		public StreamStatus Status;
		/**
		 * Informs the streaming player how often (in seconds) it should make
		 * a heartbeat call.
		 */
		public int HeartbeatPollInSeconds;
		/**
		 * A URL provided for heart beat polling.
		 */
		public String HeartbeatURL;
		/**
		 * The number of seconds from the beginning of the stream to start
		 * showing content. Typically starts at 0.
		 */
		public int StartTimeSeconds;
		/**
		 * Available Closed Captions.
		 */
		public ClosedCaption[] AvailableClosedCaptions;

		public String DRMServerURL;
		public String DRMACKServerURL;

		public String CustomData;
	}

	public static class UserLibraryCounts extends StandardResponse
	{
		private static final long serialVersionUID = -7299409169683612458L;

		public NameAndValue[] LibraryCounts;
		public boolean IsUVSynchronized;
		public int UVErrorCode;
		public String UVErrorMessage;
	}

	/**
	 * IsPassUV is a boolean here, while FullTitlePurchased carries IsPassUV as a String.
	 */
	public static class BrowseItemPurchased extends BrowseItem
	{
		private static final long serialVersionUID = -4796612640520214330L;

		public String ALID;
		public boolean IsPassUV;
		public int PassID;
		public String RightsTokenID;
		public String ContentID;
		public String FulfillmentWebLoc;
		public String FulfillmentManifestLoc;
		public String StreamWebLoc;
		public int DiscreteMediaRemaining;
	}

	/**
	 * Items holds BrowseItemPurchased. UserLibraryListExt holds LibraryBrowseItem instead and gets
	 * paging through BaseBrowseExtList. Both carry the same UV sync and error fields.
	 */
	public static class UserLibraryList extends StandardResponse
	{
		private static final long serialVersionUID = -6165884595827738937L;

		public BrowseItemPurchased[] Items;
		public boolean IsUVSynchronized;
		public int UVErrorCode;
		public String UVErrorMessage;
		public LibraryBundleItem[] PurchasedBundles;
		public UnfulfillableUV[] UnfulfillableUVs;
	}
	
	public static class LibraryBundleItem
	{
		/**
		 * The Title ID of the selected title
		 */
		public int TitleID;

		public int ItemNumber;

		public String Name;

		public String BoxartPrefix;

		public TitleClassification TitleType;

		public boolean IsBundle;

		/**
		 * This field has the same type as its class, so a bundle can nest bundles to any depth.
		 * Walking the tree must recurse and null-check each level.
		 */
		public LibraryBundleItem[] BundleItems;
		
		public int SkuID;
		
		public int PassID;
	}

	/**
	 * UltraViolet content in the user's library that is not fulfillable
	 * (e.g. metadata could not be found).
	 */

	public static class UnfulfillableUV
	{
		public String ALID;

		public String ContentID;

		public String OriginalTitle;

		public String RunLength;

		public String StreamWebLoc;

		public String FulfillmentWebLoc;

		public String FulfillmentManifestLoc;

		/**
		 * ArtReference and Genre are plain string arrays, null until assigned.
		 */
		public String[] ArtReference;

		public String TitleDisplay19;

		public String Summary190;

		public String[] Genre;
	}

	// The response from GetUsersLibraryExt API.
	public static class UserLibraryListExt extends BaseBrowseExtList
	{
		private static final long serialVersionUID = -6052749640720055943L;
		/**
		 * The paging fields come from BaseBrowseExtList; this array is the only item list on the
		 * class.
		 */
		public LibraryBrowseItem[] Items;
		public LibraryBundleItem[] PurchasedBundles;
		public boolean IsUVSynchronized;
		public int UVErrorCode;
		public String UVErrorMessage;
		public UnfulfillableUV[] UnfulfillableUVs;
	}
	
	/**
	 * IsPassUV here is a String, unlike the boolean IsPassUV on LibraryBrowseItem and
	 * BrowseItemPurchased, so it is compared as text. ParentBundleTitleID is 0 when there is no
	 * parent series, per its comment.
	 */
	public static class FullTitlePurchased extends FullTitle
	{
		private static final long serialVersionUID = 7648012795818962681L;

		/** The ID for the particular purchased instance of the title */
		public int PassID;
		/** The ID of the TV series to which the episode belongs(0 if n/a) */
		public int ParentBundleTitleID;
		/** Media profile for UV title */
		public enumMediaProfile UVMediaProfile;
		/**
		 * The date and time an item, such as a rented movie or subscribed movie
		 * in a user's library will expire
		 */
		public String DateExpired;
		/**
		 * The string to be used for a licensed item, such as a rented movie or
		 * subscribed item in a user's library which contains its expiration
		 * date and number of days remaining.
		 */
		public String ExpirationMessage;
		/**
		 * The number of downloads available within the user's library
		 * for the purchased title
		 */
		public int DiscreteMediaRemaining;
		/**
		 * The starting point (in seconds) of the purchased title, if requested
		 * by the streaming player
		 */
		public int StreamStartTimeSeconds;
		/**
		 * The date a rental movie was purchased, or the date a subscribed movie
		 * started its rental period
		 */
		public String DatePurchased;
		/**
		 * A logo of the store which the title was purchased from
		 */
		public String StoreLogoUrl;
		/**
		 * The name of the store which the title was purchased from
		 */
		public String StoreName;
		/**
		 * Whether the purchase is eligible for UltraViolet display
		 */
		public String IsPassUV;

		/**
		 * The Asset Logical ID
		 */
		public String ALID;
		/**
		 * The Ultraviolet Content ID
		 */
		public String ContentID;
		/**
		 * The Rights Token ID Returned from the UVSecurityToken
		 */
		public String RightsTokenID;
		/**
		 * The Stream Play Status
		 */
		public StreamStatus StreamPlayStatus;
		/**
		 * The Stream Watch Status
		 */
		public WatchStatus WatchStatus;
	}

	public static class UserLibrarySlaveWheelOptions extends StandardResponse
	{
		private static final long serialVersionUID = -5643398406733132436L;

		public LibSlaveWheelOptions[] SlaveWheelOptionList;
	}

	public static enum LibMasterWheelOptions
	{
		All, Movies, Movie_Rentals, HD_Movies, TV_Shows, HD_TV_Shows, Purchases
	}

	public static class UserLibraryMasterWheelOptions extends StandardResponse
	{
		private static final long serialVersionUID = 8485181728729179133L;

		public boolean IsUVSynchronized;
		public LibMasterWheelOptions[] MasterWheelOptionList;
		public int UVErrorCode;
		public String UVErrorMessage;
	}

	public static enum LibSlaveWheelOptions
	{
		All, Never_Watched, Unavailable, Expired, Expiring_Soon
	}

	public static class UserLibraryGenresAndSlaveWheelOptions extends StandardResponse
	{
		private static final long serialVersionUID = 66923391796469069L;

		public Genre[] GenreList;
		public LibSlaveWheelOptions[] SlaveWheelOptionList;
	}

	public static class UserLibraryGenres extends StandardResponse
	{
		private static final long serialVersionUID = 5356239954676984186L;

		public Genre[] GenreList;
	}

	public static enum OwnershipState
	{
		Not_Owned, Bought_SD, Bought_HD, Active_Rental_SD, Active_Rental_HD, Expired_Rental_SD, Expired_Rental_HD, TV_Own_Some_Episodes, TV_Own_Season_SD, TV_Own_Season_HD
	}

	public static class PurchaseDetails extends StandardResponse
	{
		private static final long serialVersionUID = -5935054843954957181L;

		public int PassID;
		public OwnershipState State;
		public boolean IsAvailable;
	}

	/**
	 * GiftCertificateBalance is in cents, so 1999 means 19.99.
	 */
	public static class UserBillingInfo extends StandardResponse
	{
		private static final long serialVersionUID = 4366973136496796844L;

		/**
		 * The last 4 digits of a user's credit card number.
		 */
		public String CCLast4;
		/**
		 * The user's current gift certificate balance amount, in cents.
		 */
		public int GiftCertificateBalance;
	}

	public static class Transaction extends StandardResponse
	{
		private static final long serialVersionUID = 391456853276198708L;

		/**
		 * The transaction authorization number.
		 */
		public String TransactionAuthNum;
		/**
		 * The ID of the user's added pass. The PassID is an increasing integer
		 * that refers to a SKU purchase. Once a SKU is purchased, a PassID is
		 * assigned to the user who purchased it. After the PassID is assigned,
		 * it becomes the means of validating the user to download the item
		 * purchased.
		 */
		public int PassID;
	}

	/**
	 * SubTotal, Tax and TotalPrice are cents held in doubles, so 1999.0 is 19.99. TaxRate is a
	 * rate, not a cent amount. All four describe one item rather than a cart.
	 */
	public static class CalcOrderTaxResponse extends StandardResponse
	{
		private static final long serialVersionUID = -5239326590642009231L;

		/**
		 * The subTotal of the order (in cents).
		 */
		public double SubTotal;
		/**
		 * The tax amount (in cents) for a hypothetical purchase or upgrade of a
		 * single item (hence tax applies to just one item, not to an entire
		 * cart). Based on the POST parameters.
		 */
		public double Tax;
		/**
		 * The tax rate for a hypothetical purchase or upgrade of a single item
		 * (hence tax applies to just one item, not to an entire cart). Based on
		 * the POST parameters.
		 */
		public double TaxRate;
		/**
		 * The total amount (in cents) for a hypothetical purchase or upgrade of
		 * a single item (hence tax applies to just one item, not to an entire
		 * cart). Based on the POST parameters.
		 */
		public double TotalPrice;
	}

	public static enum DiscountCodeType
	{
		Not_Present, GiftCertificate, Coupon
	}

	/**
	 * DiscountAmount's unit is not stated, unlike GiftCertificateBalance. Not_Present is ordinal 0
	 * of DiscountCodeType, but DiscountType starts null, not Not_Present.
	 */
	public static class DiscountCode extends StandardResponse
	{
		private static final long serialVersionUID = -7151283690181702111L;

		public int GiftCertificateBalance; // gift certificate amount in cents
		public int DiscountAmount;
		public DiscountCodeType DiscountType;
		public String DiscountText;
	}

	public static enum FileExtension
	{
		AUTOPOPULATE, UNKNOWN, WMV, MPEG, MP4, FLUX, AVI, QT, FLV, RM, DIVX
	}

	/**
	 * FileType and Asset share four File_ fields. FileType adds File_FileExtension and Asset adds
	 * the audio profiles, and neither extends the other.
	 */
	public static class FileType
	{
		public FileExtension File_FileExtension;
		public FileProfile File_FileProfile;
		public VideoFormat File_VideoFormat;
		public AccessType File_AccessType;
		public DRMProvider File_DRMProvider;
	}

	public static class FileDownloadInfo implements Serializable
	{
		private static final long serialVersionUID = 2763424560892027372L;

		public int AssetID;
		public String FriendlyFileName;
		public String LicenseURL;
		public String RevocationURL;
		public String LicenseAcknowledgeURL;
		public String DownloadURL;
		public String CustomData;
		public Asset FileProperties;
		public int CDNID;
		public String Bitrate;
	}

	/**
	 * This is the deepest chain in the file: ContentItem, FullTitlePurchased, FullTitle,
	 * ShortTitle, BrowseItem. It adds one PrimaryFile and an AlternateFiles array that is null
	 * until assigned. A field added anywhere up the chain appears here too.
	 */
	public static class ContentItem extends FullTitlePurchased
	{
		private static final long serialVersionUID = -2563220721539392815L;

		public int DownloadQueueID;
		public FileDownloadInfo PrimaryFile;
		public FileDownloadInfo[] AlternateFiles;
	}

	public static class ReportDownloadStatusResponse extends StandardResponse
	{
		private static final long serialVersionUID = -8675124424291644843L;
	}

	public static class AssignPassToDownloadDestinationResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1939650988016095620L;

		public int TotalDownloads;
		public int TotalLicenses;
		public int SKUID;
		public int PurchaseQueueID;
		public int DownloadQueueID;
		public int DownloadDestinationID;
	}

	public static class ContentItemCollection extends StandardResponse
	{
		private static final long serialVersionUID = 1481991653855180085L;

		public ContentItem[] ContentItems;
	}

	public static class PortblePassLookup extends StandardResponse
	{
		private static final long serialVersionUID = -3155589806038697533L;

		public NameAndValue[] Results;
	}

	public static class DownloadDestination
	{
		public int DDID;
		public int TypeID;
		public String Ver;
		public String Loc;
		public String DestUniqueID;
		public boolean IsActive;
		public String DateCreated;
	}

	public static final class AuthToken extends StandardResponse
	{
		private static final long serialVersionUID = -524485171151639458L;

		public String AuthToken;
		public String EmailAddress;
		public String DeviceFriendlyName;
		public boolean AdultPinEnabled;
		public boolean ParentPinEnabled;
		public boolean ParentalControlsConfigured;
		public boolean PurchasePinEnabled;
	}

	/**
	 * Reaching the title id goes through sku, then title, then titleid. Each link is null until
	 * assigned, so both sku and title need checking.
	 */
	public static final class PassInfo
	{
		public int pid;
		public int type;
		public int amtofunits;
		public int autodelete;
		public String firstplay;
		public String unit;

		public int LicAvailableCSSBurn;

		public SkuData sku;
	}

	public static final class SkuData
	{
		public int skuid;
		public int dqid;

		public TitleData title;
	}

	public static final class TitleData
	{
		public int titleid;

	}

	/**
	 * The trailing comma after MKV adds no constant. The trailing comments name the purchase or
	 * portable uses of each format.
	 */
	public enum VideoFormat
	{
		UNKNOWN, WMV9, // (BUY_HD 1), (BUY_SD), (RENT_HD), (RENT_SD),
		// (PORTABLE),

		MPEG2_TIVO, // (PORTABLE_1),

		MPEG2_Standard, // (PORTABLE_3),

		VC1, DIVX, H264,

		FLUX, MKV,
	}

	public enum UserAccountType
	{
		Parent, Child
	}

	public enum AccessType
	{
		UNKNOWN, DOWNLOAD, // (DELIVERY OPTION = GetDownloadUrl)

		STREAM, // (DELIVERY OPTION = GetStreamUrl)
	}

	public enum DRMProvider
	{
		UNKNOWN, WMDRM_10, // WMD - PD

		TIVO_DRM, // TIVO

		WIDEVINE, WMDRM_7, // WMD - no PD

		WMDRM_9, // WMD - PD

		FLUX, DIVX,

		Intel_MV, // IMV
		RTMPE,
		
		FLASH_ACCESS, 
		
		PLAY_READY,
	}

	public static class SoftwareUpdateList extends StandardResponse
	{
		private static final long serialVersionUID = -8721365240691774823L;

		public SoftwareUpdate[] UpdateList;
		public UpdateAvailability CheckAvailabilty;
	}

	public static class SoftwareUpdate
	{
		public String AppVersion;
		/**
		 * An int, so the value stops at 2,147,483,647.
		 */
		public int FileSize;
		public String CheckSum;
		public String URL;
		public UpdateType Classification;
		public String Comment;
	}

	public static class EnviroSelection extends StandardResponse
	{
		private static final long serialVersionUID = 3209940495630220143L;

		public String DefaultKey;
		public NameAndValue[] EndPoints;
		public NameAndValue[] EnviroSelectable;
	}

	public static class Session extends StandardResponse
	{
		private static final long serialVersionUID = -1014197791945555799L;

		public NameAndValue[] ConfigValues;
		public String SessionID;
	}

	/**
	 * The available response errors. <br/>
	 * Note: The previous errors begin with a 0 base, while the new begins with
	 * 100.
	 */
	public static enum ResponseError
	{
		/**
		 * Each constant carries its numeric code in m_value. Declaration order does not follow the
		 * codes, so ordinal() does not track the code: Success has code 0 but ordinal 1. No two
		 * constants currently share a code, and keeping them distinct lets a lookup by code find
		 * exactly one. Java serialization records these by name, so renaming one breaks objects
		 * written earlier.
		 */
		Invalid_API_Key(-1), Success(0), Invalid_SKU_Or_Purchase_Option_ID(1), Invalid_User_ID(2), User_Address_Is_Invalid(
				3), User_Credit_Card_Security_Code_Is_Invalid(4), User_Credit_Card_Number_Is_Invalid(5), User_Credit_Card_Is_Expired(
				6), Transaction_Failed_Please_Verify_Credit_Card(7), Daily_Spending_Limit_Reached(8), Daily_Transaction_Limit_Reached(
				9), AVS_Fail(10), User_Credit_Card_Not_On_File(11), User_Credit_Card_Not_On_File_And_User_Does_Not_Have_Sufficient_Prepaid_Funds_For_This_Transaction(
				12), Title_ID_Not_Found(20), Invalid_Pass_Id(21), No_Genes_Available_For_Title(22), AuthToken_Not_Available(
				31), Invalid_Session_ID(32),
		// discount codes
		Discount_Code_Expired(34), Discount_Code_Not_Found_Or_Invalid(35), Discount_Code_USAGE_LIMIT_REACHED(36), Discount_Code_USER_USAGE_LIMIT_REACHED(
				37), Discount_Code_VALID(38), Discount_Code_INVALID_OR_USED(39), Discount_Code_SUB_ONLY(40), Discount_Code_VALID_BETTER_COUPON_IN_CART(
				41), Discount_Code_VALID_NOT_USEFUL(42), Discount_Code_NOT_VALID_WITH_MOVIE(43), Discount_Code_NO_EXIST(
				44),
		Wishlist_Empty(45),

		// new creating account
		Username_Already_Exists(50), Username_Not_Conform_Syntax(51), Password_Mismatch(52), Email_Already_Exists(
				53), Account_Input_is_not_valid(54),

		// downloads
		Download_Queue_ID_not_found(101), Could_not_locate_destination(102), Download_Queue_ID_is_not_valid(
				103), Invalid_Status_ID(104), Download_not_initialized(105), Download_already_marked_completed(106),
				
		// UltraViolet
		Ultraviolet_is_not_enabled(120), 
		Ultraviolet_authtype_invalid_configuration(121), 
		Ultraviolet_SecurityToken_invalid(122), 
		Ultraviolet_failed_to_get_SecurityToken(123), 
		CallbackURL_parameter_is_required_for_form_based_UV_authentication(124), 
		Invalid_policy_name(125), 
		Ultraviolet_asset_not_support_stream(126), 
		Ultraviolet_rightstoken_not_support_stream(127), 
		Ultraviolet_asset_not_support_download(128), 
		Ultraviolet_rightstoken_not_support_download(129), 
		Ultraviolet_SecurityToken_replayed(130), 
		
		/**
		 * Declared ahead of codes 200 and 201, so position in this list says nothing about the
		 * code value.
		 */
		Ultraviolet_ManageUserConsent_policy_not_set(204),
		
		Invalid_Ultraviolet_security_token_Assertion_not_found(200), 
		Invalid_Ultraviolet_Configuration_not_found(201), 
		Ultraviolet_Account_Create_Unathorized(210), 
		Ultraviolet_Bad_Request(211), 
		Ultraviolet_AccountID_does_not_match_SecurityToken(212), 
		Ultraviolet_AccountIdUnmatched(213), 
		Ultraviolet_AccountCountryCodeCannotBeNull(214), 
		Ultraviolet_AccountDisplayNameInvalid(215), 
		Ultraviolet_UserNamer_already_registered(220), 
		Ultraviolet_AccountActiveUserCountReachedMaxLimit(221), 
		Ultraviolet_AccountUserPrivilegeInsufficient(222), 
		Ultraviolet_AccountUserCannotPromoteUserToHigherPrivilege(223), 
		Ultraviolet_AccountUserAccountIdNotFound(224), 
		Ultraviolet_AccountStatusInvalid(225), 
		Ultraviolet_IncomingPolicyUnderLegalAgePolicyCannotBeAdded(226), 
		Ultraviolet_GivenName_Invalid(230), 
		Ultraviolet_AccountUserSurnameInvalid(231), 
		Ultraviolet_AccountUserPrimaryEmailInvalid(232), 
		Ultraviolet_AccountUserAlternateEmailInvalid(233), 
		Ultraviolet_AccountUserEmailDuplicated(234), 
		Ultraviolet_AccountUserAddressInvalid(235), 
		Ultraviolet_AccountUserTelephoneNumberInvalid(236), 
		Ultraviolet_AccountUserBirthDateInvalid(237), 
		Ultraviolet_AccountUsernameInvalid(238), 
		Ultraviolet_AccountUserPasswordInvalid(239), 
		Ultraviolet_AccountUserSecurityAnswerInvalid(240), 
		Ultraviolet_AccountUserSecurityQuestionDuplicated(241), 
		Ultraviolet_AccountUserCountryInvalid(242), 
		Ultraviolet_PolicyClassInvalid(243), 
		Ultraviolet_RightsLockerNotFound(244), 
		Ultraviolet_NodeNotFound(245), 
		Ultraviolet_NodeNotActive(246), 
		Ultraviolet_AccountNotFound(247), 
		Ultraviolet_UserNotFound(248), 
		Ultraviolet_BundleIDNotFound(249), 
		Ultraviolet_BundleIDNotActive(250), 
		Ultraviolet_ALIDSNotFoundForAPID(251), 
		Ultraviolet_RightsTokenAlreadyDeleted(252), 
		Ultraviolet_RightsTokenNodeNotIssuer(253), 
		Ultraviolet_RightsTokenStatusChangeNotAllowed(254), 
		Ultraviolet_AssetLogicalIDNotValid(255), 
		Ultraviolet_AssetPhysicalIDNotValid(256), 
		Ultraviolet_ContentIDNotValid(257), 
		Ultraviolet_BundleIDNotValid(258), 
		Ultraviolet_DisplayNameNotValid(259), 
		Ultraviolet_DisplayNameLanguageNotValid(260), 
		Ultraviolet_MediaProfileNotValid(261), 
		Ultraviolet_DiscreteMediaFulfillmentMethodNotValid(262), 
		Ultraviolet_PortableDefinitionMissing(263), 
		Ultraviolet_StandardDefinitionMissing(264), 
		Ultraviolet_FulfillmentLocNotValid(265), 
		Ultraviolet_LicenseAcqBaseLocNotValid(266), 
		Ultraviolet_PurchaseAccountNotValid(267), 
		Ultraviolet_PurchaseUserNotValid(268), 
		Ultraviolet_PurchaseNodeIDNotValid(269), 
		Ultraviolet_RetailerTransactionNotValid(270), 
		Ultraviolet_AccountIDNotValid(271), 
		Ultraviolet_RightsTokenNotValidStatusChange(272), 
		Ultraviolet_PurchaseTimeNotValid(273), 
		Ultraviolet_RightsTokenPurchaseInfoNotValid(274), 
		Ultraviolet_AlidInvalid(275), 
		Ultraviolet_ActiveApidInvalid(276), 
		Ultraviolet_ReplacedAPIDsInvalidForCreateRequest(277), 
		Ultraviolet_RecalledAPIDsInvalidForCreateRequest(278), 
		Ultraviolet_ActiveApidDoesNotExist(279), 
		Ultraviolet_Invalid_Scheme(280), 
		Ultraviolet_InvalidSSID(281), 
		Ultraviolet_UnratedContentBlocked(285), 
		Ultraviolet_IncomingPoliciesOrExistingPoliciesAreInvalid(286), 
		Ultraviolet_EnableManageUserConsentRequired(287), 
		Ultraviolet_ManageUserConsentRequired(288), 
		Ultraviolet_RatingPolicyExists(289), 
		Ultraviolet_AdultContentNotAllowed(290), 
		Ultraviolet_NoPolicyEnforcementPolicy(291), 
		Ultraviolet_IncomingPolicyManageUserConsentCannotBeAdded(292), 
		Ultraviolet_IncomingPolicyUserDataUsageConsentCannotBeAdded(293), 
		Ultraviolet_IncomingPolicyBlockUnratedContentCannotBeAdded(294), 
		Ultraviolet_IncomingPolicyRatingPolicyCannotBeAdded(295), 
		Ultraviolet_LockerDataUsageConsentRequired(296), 
		Ultraviolet_LockerViewAllConsentRequired(297), 
		Ultraviolet_PolicyRequestingEntityInvalid(298), 
		Ultraviolet_PolicyResourceInvalid(299), 
		Ultraviolet_PolicyRequestingEntityNotFound(300), 
		Ultraviolet_PolicyResourceNotFound(301), 
		Ultraviolet_PolicyUpdatorInvalid(302), 
		Ultraviolet_PolicyUpdatorNotFound(303), 
		Ultraviolet_PolicyCreatorInvalid(304), 
		Ultraviolet_PolicyCreatorNotFound(305), 
		Ultraviolet_PolicyCreatorCannotBeChanged(306), 
		Ultraviolet_PolicyUpdateInvalid(307), 
		Ultraviolet_PolicyCreateInvalid(308), 
		Ultraviolet_StreamNotFound(309), 
		Ultraviolet_StreamOwnerMismatch(310), 
		Ultraviolet_StreamHandleIDInvalid(311), 
		Ultraviolet_StreamHandleIDRequired(312),
		
	// UV Activation Error
	INVALID_ACTIVATION_CODE(401), 
	ACTIVATION_RETRY_DISABLED(402), 
	ACTIVATION_CODE_NOT_FOUND(403), 
	INVALID_DEVICE_NAME(404), 
	DESTINATION_NOT_REGISTERED(405), 
	DESTINATION_ALREADY_DEACTIVATED(406),

		// new for streaming
		Already_streaming_on_another_device(513), User_credit_card_information_not_on_file(514), Title_not_found_or_movie_cannot_be_played_in_this_region(
				515),

		IP_Restricted(516

		), Asset_not_found(517), StreamID_does_not_match_device_ID(520), Invalid_Pass_ID_For_Stream(
				522

		), Invalid_UserID_For_Stream(523), No_more_licenses_available_for_this_title(524), Streaming_instance_not_found(
				525

		),

		System_Error(550

		),

		Ultraviolet_streaming_instance_not_found_for_rightstoken(552), 
		
				
		Your_account_has_been_suspended_due_to_service_misuse(570
				
	    ),
	    
		Ultraviolet_AccountIdInvalid(571), 
		Ultraviolet_AccountNotActive(572), 
		Ultraviolet_AssetLogicalIDNotActive(573), 
		Ultraviolet_AssetLogicalIDNotFound(574), 
		Ultraviolet_StreamAssetWindowNotAllowed(575), 
		Ultraviolet_ContentIDNotActive(576), 
		Ultraviolet_ContentIDNotFound(577), 
		Ultraviolet_StreamCountExceedMaxLimit(578), 
		Ultraviolet_StreamRightsNotGranted(579), 
		Ultraviolet_RightsTokenRentalExpired(580), 
		Ultraviolet_RightsTokenIdNotValid(581), 
		Ultraviolet_RightsTokenNotActive(582), 
		Ultraviolet_RightsTokenNotFound(583), 
		Ultraviolet_StreamTransactionIdInvalid(584), 
		Ultraviolet_UserIdInvalid(585), 
		Ultraviolet_UserNotActive(586), 
		Ultraviolet_UserNotSpecified(587), 
		Ultraviolet_UserIdUnmatched(588), 
		Ultraviolet_UserPrivilegeAccessRestricted(589), 
		Ultraviolet_RightsTokenAccessNotAllowed(590), 
		Ultraviolet_StreamClientNicknameTooLong(591), 
		/**
		 * Code 2012 sits between 591 and 601. The largest code is therefore 2012, not the last
		 * constant's 603.
		 */
		No_Response_Or_Times_Out(2012
				
		), 
		
		USER_NOT_FOUND(601),
		
		PARENTAL_CONTROL_ERROR(602),
		

		/**
		 * The semicolon ends the constant list; the constructor and field must follow it.
		 */
		Unsupported_Operation(603);

		/**
		 * Stores the number given in each constant's parentheses. An enum constructor is
		 * implicitly private and runs once per constant when the enum class initializes.
		 */
		private ResponseError (int value)
		{
			m_value = value;
		}

		private int m_value;
	}

	public static enum UpdateType
	{
		Forced_Update, Optional_Update
	}

	public static enum UpdateAvailability
	{
		Forced_Update_Available, Optional_Update_Available, No_Update_Available
	}

	public static enum StreamStatus
	{
		play, stopped, paused, resumeplay, errorinplayback
	}

	// for users streaming library item
	public static enum WatchStatus
	{
		/**
		 * WatchNow is ordinal 0. The comments tag which client uses each status.
		 */
		WatchNow, // for Portable API and Portable use
		ExpiredRental, // for Portable API and Portable use
		NotAvailable_HoldBack, // for Portable Player use
		NotAvailable_LicensorRestricted, // for Portable Player use
		NotAvailable_NotArrived, // for Portable Player use
		NotAvailable_In_This_Store, // for Portable Player use
		NotAvailable_In_This_Territory, // for Portable Player use
		NotAvailable_Device, // for Portable Player use
		NotAvailable_Aired_Episode, // for Portable Player use
		NotAvailable_Pre_Ordered /* for Portable use only */
	}

	/**
	 * The BonusAssets data object.
	 */
	public static final class BonusAsset implements Serializable
	{
		private static final long serialVersionUID = 883488484759775056L;

		public int BonusAssetID;

		public BonusAssetType BonusType;

		public FileProfile Profile;
	}

	public static final class AudioFile implements Serializable
	{
		private static final long serialVersionUID = 2846490443475271004L;

		public int AssetAudioId;

		public boolean ContainsVideo;

		public String FileLocation;

		public AudioProfile AudioAssetProfile;
	}

	public static final class Asset implements Serializable
	{
		private static final long serialVersionUID = -6693894621568221656L;

		public FileProfile File_FileProfile;

		public VideoFormat File_VideoFormat;

		public AccessType File_AccessType;

		public DRMProvider File_DRMProvider;

		// Example: Dolby Stereo, Stereo Standard, DTS 5.1, etc...
		public AudioFile[] AvailableAudioProfiles;
	}

	public static final class Product implements Serializable
	{
		private static final long serialVersionUID = 8522460164906365033L;

		// SKU type
		public ProductName SkuType;

		// SKU ID
		public int SkuID;

		public PurchaseTypeFilter PurchaseType;

		public double Price;

		public String ExpireDateUTC;

		public int RentalPeriod;

		public Asset[] AvailableAssets;

		public String PromoText;

		public String PromoDesc;

		public PromotionBadging[] PromotionBadgings;

		/**
		 * A String, not a boolean, so its text is compared.
		 */
		public String IsUV;
	}

	public static final class PromotionBadging implements Serializable
	{
		private static final long serialVersionUID = -2105014741924075385L;

		public String BadgingType;

		public String BadgingDescription;
	}

	// The supported enums value for ProductName values of 'sku_type'
	public static enum ProductName
	{
		/**
		 * The constants span two rows, and ordinals continue across the break, so UVBuy directly
		 * follows RootStream.
		 */
		None, Buy, Rent, CSS, SubscriptionDownload, SubscriptionStream, DellConfig2000, Portable, Trailer, DellConfig2010, AdultSubRent, HDBuy, HDRent, Free, RootStream,
		
		UVBuy, SDBuyUpgrade, SDNQBuyUpgrade, HDBuyUpgrade, HDNQBuyUpgrade, HDUPBuyUpgrade, HDUPNQBuyUpgrade, DCBuy, HDDCBuy, HDUVBuy
	}

	/**
	 * BrowseItem is not a StandardResponse, so ShortTitle declares its own ResponseCode and
	 * ResponseMessage at the end. RentPrice and BuyPrice are cents held in doubles, so RentPrice
	 * 399.0 is 3.99.
	 */
	public static class ShortTitle extends BrowseItem implements Serializable
	{
		private static final long serialVersionUID = 2881592501066618517L;

		/** The title synopsis */
		public String Synopsys;
		/**
		 * The Movie rating for this Movie
		 */
		public String MPAARating;
		/**
		 * The Canadian Movie rating for this Movie
		 */
		public String CanadianRating;

		/**
		 * Returns true if the title has purchase option eligible for streaming,
		 * otherwise false.
		 */
		public boolean RentAvail;
		/**
		 * Returns true if the title has a regular purchase option (eligible for
		 * download), otherwise false.
		 */
		public boolean BuyAvail;
		/**
		 * The price in cents of the rental of this title.
		 */
		public double RentPrice;
		/**
		 * The price in cents of the purchase of this title.
		 */
		public double BuyPrice;

		/**
		 * The season title ID
		 */
		public int SeasonTitleID;

		public int ShowTitleID;

		public TitleClassification TitleType;

		public NameAndValue[] MetaValues;

		public int ResponseCode;

		public String ResponseMessage;
	}

	// The response from GetTitlesByOtherCategory API. like "Titles by
	// Recommended for Kids" (Common Sense enum)
	public static class FullTitleCategorized extends FullTitle
	{
		private static final long serialVersionUID = -2160828836826385151L;

		public Genre[] ListOfGenres;
	}

	public static class FullTitle extends ShortTitle implements Serializable
	{
		private static final long serialVersionUID = -3509416878322542369L;

		/** Includes the full name of every actor in the movie */
		public String Actors;
		/** Includes the full name of every director of the movie */
		public String Directors;
		/** Includes the full name of every producer of the movie */
		public String Producers;
		/**
		 * Indicates the Reason the movie was given a particular rating (MPAA or
		 * Canadian).
		 */
		public String RatingReason;
		/**
		 * A short synopsis of the movie.
		 */
		public String ShortSynopsis;
		/**
		 * Returns the 4-digit year a movie was released.
		 */
		public String ReleaseYear;
		/**
		 * Includes the full name of every writer of the movie
		 */
		public String Writers;
		/**
		 * Returns the Copyright string for the movie title.
		 */
		public String Copyright;

		public ClosedCaption[] AvailableClosedCaptions;

		public Product[] AvailableProducts;

		public BonusAsset[] BonusAssets;

		public TitleWheelOptions[] WheelItems;

		/**
		 * Like isPurchased on BundleItem, it is lower-case and explicitly false, which is already
		 * the boolean default.
		 */
		public boolean isOwned = false;
	}

	/**
	 * A key/value pair.
	 */
	public static final class NameAndValue implements Serializable
	{
		private static final long serialVersionUID = 8408014395930440439L;

		public String KeyName;
		public String KeyValue;
		/**
		 * Declaring any other constructor would remove the implicit one, so this explicit one
		 * keeps new NameAndValue() compiling.
		 */
		public NameAndValue ()
		{
		}
	}

	/**
	 * The ContentGrid data object for the CommonSense class.
	 */
	public static class ContentGridItem implements Serializable
	{
		private static final long serialVersionUID = -8349536336224865546L;

		/**
		 * Name of content item
		 */
		public String Name;
		/**
		 * Rating of content item
		 */
		public int Rating;
		/**
		 * Description of content
		 */
		public String Description;
	}

	/**
	 * The CommonSense data object for the BrowseItem class.
	 */
	public static class CommonSense implements Serializable
	{
		private static final long serialVersionUID = 5146741474994600241L;

		/**
		 * The Rating as a string (example: "Recommended for Mature Kids 12+")
		 */
		public String Rating;
		/**
		 * The Summary value
		 */
		public String Summary;
		/**
		 * The list of strings from the TalkingPoints
		 */
		public String[] TalkingPoints;
		/**
		 * The list of items from ContentGrid
		 */
		public ContentGridItem[] ContentGrid;
		/**
		 * Flag that determines if for Kids
		 */
		public boolean NotForKids;
		/**
		 * The intended minimum target age.
		 */
		public int TargetAge;
		/**
		 * The age to turn on the user control (if not set to always on).
		 */
		public int OnAge;
		/**
		 * The age to turn off the user control (if not set to always on).
		 */
		public int OffAge;
		/**
		 * The content of the ParentsNeedToKnow tab (a string compiled from the
		 * Parents' Summary, Reasons to Watch Together and Things to Discuss
		 * values).
		 */
		public String ParentsNeedToKnow;

	}

	/**
	 * The base data object for the ShortTitle class
	 */
	public static class BrowseItem implements Serializable
	{
		private static final long serialVersionUID = 1690428896466006290L;

		/**
		 * The title ID of the selected title
		 */
		public int TitleID;
		/**
		 * The title name of the selected title
		 */
		public String Name;
		/**
		 * Returns a boolean if the title is in a TV show or Bundle (i.e. the
		 * title is an episode of a TV show), otherwise false.
		 */
		public boolean IsBundle;
		/**
		 * Returns true if selected item belongs to a Bundle, otherwise false.
		 */
		public boolean IsInBundle;
		public int ParentBundleTitleID;
		/**
		 * The prefix value for Box art image
		 */
		public String BoxartPrefix;

		/**
		 * A String, not a boolean.
		 */
		public String HasPromo;
		/**
		 * Returns a CommonSense object, not used in a lot of the API methods
		 */
		public CommonSense CommonSense;
	}

	/**
	 * Items is BrowseItem[]. Subclasses such as BrowseList, FilterBrowseList and BrowseByCastList
	 * add an id field and share this array type. PageNum counts from 1, per its comment.
	 */
	public static class BaseBrowseList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -6435960690143840629L;

		/**
		 * The BrowseItem list items
		 */
		public BrowseItem[] Items;
		/**
		 * The total number of items found from the wheel options
		 */
		public int TotalItems;
		/**
		 * The total number of pages available
		 */
		public int TotalPages;
		/**
		 * The current page number returned in the results: 1,2,3 etc.
		 */
		public int PageNum;
		/**
		 * The number of items per page
		 */
		public int ItemsPerPage;

		public PurchaseTypeFilter PurchaseType;

		public ProfileFilter Profile;

		public BrowseListSort Sort;
		
		public BaseBrowseList()
		{	
		}
	}

	/**
	 * Being a StandardResponse, each CastBio in CastBios.CastMembers also carries its own
	 * ResponseCode and ResponseMessage.
	 */
	public static class CastAndCrew extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 7090765125756575313L;

		public int CastID;

		public String Name;

		public String Role;
	}

	public static class Person extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 8352772947645969088L;
		
		public int CastID;
		
		public String Name;
		
		public String Role;	
		
		public String Bio;
		
		public String SnapURL;
		
		public BrowseItemExt[] Items;
		
		public NameAndValue[] Addendum;
	}

	public static class PersonList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -3853206010611731953L;
		public Person[] Persons; //search person
		public int TotalItems;
		
		public int TotalPages;
		
		public int PageNum;
		
		public int ItemsPerPage;
	}

	/**
	 * The response from GetTitleAssociations API.
	 */
	public static class CastAndCrewList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 7461966555101647797L;

		public int TitleID;

		public CastAndCrew[] CastMembers;
	}

	public static class BrowseList extends BaseBrowseList implements Serializable
	{
		private static final long serialVersionUID = 6486511948546269644L;

		/**
		 * The category ID of the selected wheel option
		 */
		public int GenreID;
	}

	/**
	 * The results of the BrowseByGene Web service
	 */
	public static final class BrowseByGene extends BaseBrowseList implements Serializable
	{
		private static final long serialVersionUID = -3845947797166699963L;

		/**
		 * A long, matching Gene.GeneId.
		 */
		public long GeneId;

		public int TitleId;

		public NameAndValue[] SimilarTitles;
	}

	/**
	 * Return a GenreList object from GetGenreList
	 */
	public static final class GenreList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -3564426304963751283L;
		
		public Genre[] Genres;
		
	}

	public static class GenreItem implements Serializable
	{
		private static final long serialVersionUID = -3988328467477292418L;

		/**
		 * The ID of the genre value as an integer.
		 */
		public int GenreID;
		/**
		 * The name of the genre category.
		 */
		public String Name;
		/**
		 * The name of the prefix assigned to the Box art.
		 */
		public String BoxArtPrefix;
	}

	/**
	 * FocusItem is one NameAndValue, not an array. The other arrays are null until assigned.
	 */
	public static final class Merchandize extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -934439941302759510L;

		/**
		 * The Action Button rules for the GetMerchandising function.
		 */
		public ActionButton[] ActionButtons;

		/**
		 * The class used by the GetWishListAsMerchandize API.
		 */
		public NameAndValue FocusItem;

		/**
		 * The Featured Title within the What's New reporting area.
		 */
		public BrowseItem FeaturedPromotion;

		/**
		 * Retrieves description of new movie category.
		 */
		public String NewMovieHeader;

		/**
		 * Deprecated, for legacy use only.
		 */
		public BrowseItem[] NewMovies;

		/**
		 * Retrieves description of new TV show category.
		 */
		public String NewTVShowHeader;

		/**
		 * Deprecated, for legacy use only.
		 */
		public BrowseItem[] NewTVShows;

		/**
		 * Retrieves description of new collection category.
		 */
		public String NewCollectionHeader;

		/**
		 * Deprecated, for legacy use only.
		 */
		public GenreItem[] NewCollections;
	}

	public static class CharacterItem implements Serializable
	{
		private static final long serialVersionUID = -4777162181655697036L;
		/**
		 * The number of times the selected search term shows up in the wheel.
		 */
		public int ItemsCount;
		/**
		 * The Name of the character.
		 */
		public String Name;
		/**
		 * the Graphic value.
		 */
		public String Graphic;
		/**
		 * The GenreId of the character.
		 */
		public int GenreId;
	}

	/**
	 * Repeats rating fields also found on BrowseItemExt but shares no base with it, so copying
	 * between the two goes field by field.
	 */
	public static class MerchandiseItemExt extends MerchandiseItem
	{
		private static final long serialVersionUID = 3736364565365431123L;

		/**
		 * Returns the running length of content in minutes.
		 */
		public int Runtime;
		/**
		 * Critic Score or Rating, in the range 0-100.
		 */
		public int CriticScore;
		/**
		 * An indication of how many Flixter users rated the content the same as
		 * the Critics, returns a Integer 0-100.
		 */
		public int FlixterRating;
		/**
		 * User Community rating of how many users rated the content
		 * the same as the Critics, returns a Integer 0-100.
		 */
		public int UserRating;
		/**
		 * Season number of a TV show episode returned as an Integer.
		 */
		public int SeasonNumber;
		/**
		 * Episode number of a TV show episode returned as an Integer.
		 */
		public int EpisodeNumber;
		/**
		 * The MPAA rating for the movie title.
		 */
		public String MPAARating;
		/**
		 * The Canadian rating for the movie title.
		 */
		public String CanadianRating;
		/**
		 * Returns the TV show name for a TV season.
		 */
		public String TVShowName;
		/**
		 * Returns the boolean flag for whether title has high defination or not
		 */
		public boolean HasHD;

	}

	/**
	 * Has the same fields as MerchandiseElement except that Items is MerchandiseItemExt[]. It does
	 * not extend MerchandiseElement, so it cannot be passed where one is expected.
	 */
	public static class MerchandiseElementExt implements Serializable
	{
		private static final long serialVersionUID = -6453797473703447243L;

		public String BannerLink;
		/**
		 * Description
		 */
		public String Description;
		/**
		 * The id of the Merchandising item
		 */
		public int ElementID;
		/**
		 * The type of item to display
		 */
		public MerchandiseElementType ElementType;
		/**
		 * The header
		 */
		public String Header;
		/**
		 * The items to render
		 */
		public MerchandiseItemExt[] Items;
		/**
		 * The text to display at the bottom of the html Merchandising element.
		 */
		public String Message;
		/**
		 * The more link
		 */
		public String MoreLink;
		/**
		 * The more text
		 */
		public String MoreText;
		/**
		 * Link for Showcases element type
		 */
		public String ShowcaseLink;
		/**
		 * The sort value
		 */
		public int Sort;
	}

	public static class MerchandiseElementExtList extends StandardResponse
	{
		private static final long serialVersionUID = -7094260247287179747L;

		public MerchandiseElementExt[] Items;
	}

	/**
	 * Data type for the enums used in HTML elements. The enums are interpreted
	 * by the Merchandising API to render the respective Elements HTML
	 * table.
	 */
	public static enum MerchandiseElementType
	{
		/**
		 * Flash Banners and Banner controls, which are used
		 * to control the Flash Banner module on the Store pages.
		 */
		FlashBanner, 
		/**
		 * The Showcase Box, which adds Titles and descriptions to appear
		 * on the Showcase slider Flash control.
		 */
		ShowcaseBox, 
		/**
		 * Promo Box presentations on the Home Page One-Column element.
		 */
		PromoBox, 
		/**
		 * The Ranked List.
		 */
		RankedList, 
		/**
		 * The Ranked List (auto).
		 */
		RankedListAuto, 
		/**
		 * Featured releases.
		 */
		FeaturedReleases,
		/**
		 * Recommended titles.
		 */
		Recommendations, 
		/**
		 * The Recommendations output header, which has a Title name and a movie
		 * poster.
		 */
		MerchTitle, 
		/**
		 * Free text box, the FreeTextBox module.
		 */
		FreeTextBox, 
		/**
		 * Side Banner, the Side Banner module.
		 */
		SideBanner, 
		/**
		 * Featured Intel(r) HD Movies
		 */
		FeaturedIntelHD,
		/**
		 * DECE Titles
		 */
		DECE,
		/**
		 * Showcases
		 */
		Showcase,
		/**
		 * Flash promotions
		 */
		FlashPromo
	}

	/**
	 * Data type for the enums used in Merchandising elements.
	 */
	public static enum MerchandiseItemType
	{
		BuyAndRentLink, RentOnly, BuyOnly, TvShow, TvList, MusicVideo, StaticLink, SubscribeOnlyTitle
	}

	public static class MerchandiseItem implements Serializable
	{
		private static final long serialVersionUID = -1596500780428215138L;

		/**
		 * The sort value
		 */
		public int Sort;

		/**
		 * Box art for the item.
		 */
		public String BoxArt;

		public String GraphicLink;

		public int RootTitleID;

		public int TitleID;

		public String TrailerLink;

		public String Graphic;

		public String TextName;

		public String TextMessage;

		public MerchandiseItemType MerchType;

		public int SkuID;

		public int CostplanID;

		public String Target;

		public String RentLink;

		public String BuyLink;

		public String RentCost;

		public String BuyCost;
		/**
		 * Whether content is UltraViolet supported
		 */
		public boolean HasUV;

		public String RentToCart;

		public String BuyToCart;
	}

	/**
	 * The merchandise response: enums, list of properties
	 */
	public static class MerchandiseElement implements Serializable
	{
		private static final long serialVersionUID = -1841366463870474185L;

		/**
		 * Link for the banner image
		 */
		public String BannerLink;
		/**
		 * Description
		 */
		public String Description;
		/**
		 * the Id of the Merchandising item
		 */
		public int ElementID;
		/**
		 * The type of item to display
		 */
		public MerchandiseElementType ElementType;
		/**
		 * The header
		 */
		public String Header;
		/**
		 * The items to render
		 */
		public MerchandiseItem[] Items;
		/**
		 * The text to display at the bottom of the html Merchandising element.
		 */
		public String Message;
		/**
		 * The more link
		 */
		public String MoreLink;
		/**
		 * The more text
		 */
		public String MoreText;
		/**
		 * Link for Showcases element type
		 */
		public String ShowcaseLink;
		/**
		 * The sort value
		 */
		public int Sort;
	}

	public static final class MerchandiseElements extends StandardResponse  implements Serializable
	{
		private static final long serialVersionUID = 8451736088134833789L;

		/**
		 * Represents the MerchandiseElement class
		 */
		public MerchandiseElement[] Items;

		public MerchandiseElements ()
		{
		}
	}

	public static class Genre implements Serializable
	{
		private static final long serialVersionUID = -751246817085768161L;

		/**
		 * The name of the category.
		 */
		public String Name;
		/**
		 * The unique ID of the category.
		 */
		public int ID;
		/**
		 * Returns true if this category should be shown in showcases.
		 */
		public boolean IsShowcase;
		public boolean Visible;
		
		/**
		 * The parent category's unique ID; used to build breadcrumbs between
		 * child and parent categories.
		 */
		public int ParentId;
		
	}

	public static enum enumMediaProfile
	{
		sdMediaProfile, hdMediaProfile
	}

	public static enum WishListWheelOption
	{
		All, Movie, TV_Show
	}

	public static enum TitleClassification
	{
		Movie, 
		TV_Show, 
		TV_Season, 
		TV_Episode, 
		Lifestyle
	}

	public static enum TitleWheelOptions
	{
		/**
		 * The numbers in the trailing comments equal ordinal(): s_genres 1, s_mood 2, s_plot 3.
		 * Inserting or reordering constants shifts them, while name-based Java serialization is
		 * unaffected.
		 */
		s_all, // "All", //
		s_genres, // "Genres", // 1
		s_mood,  // "Mood", // 2
		s_plot,  // "Plot",// 3
		s_time,  //"Time",
		s_place, //"Place",
		s_audience, //"Audience",
		s_praise, //"Praise", 
		m_cast_bios, //"Cast Bios",
		m_images, //"Images+",
		r_critics, //"Critic Ratings",
		r_user_revs, //"User Ratings",
		m_cast_crew, //"Cast and Crew",
		w_scenes, //"Scenes",
		m_credits, //"Credits",
		m_technical_details //"Technical Details"
	}

	public static enum ProfileFilter
	{
		none, hd, portable
	}

	public static enum PurchaseTypeFilter
	{
		/**
		 * PurchaseTypeFilter and StreamAPIPurchaseType list any, buy and rent in different orders,
		 * and only this one has subscription. Convert between them by name(), not by ordinal.
		 */
		any, buy, rent, subscription
	}

	public static enum BrowseListSort
	{
		standard, purchase, recommend, release, atoz, ztoa, dateAdded, datePurchased
	}
	
	public static class ShowcaseCollection
	{	
	}
	
	public static class ShowcaseCollectionList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -1809948392864351669L;
	}
	
	/**
	 * Data type for the enums used in HTML elements. The enums are interpreted
	 * by the Merchandising API to render the respective Elements HTML
	 * table.
	 */
	public static enum ElementType
	{
		/**
		 * Featured releases.
		 */
		FeaturedReleases, 
		/**
		 * Flash Banners and Banner controls, which are used
		 * to control the Flash Banner module on the Store pages.
		 */
		FlashBanner, 
		/**
		 * The Showcase Box, which adds Titles and descriptions to appear
		 * on the Showcase slider Flash control.
		 */
		ShowcaseBox, 
		/**
		 * Promo Box presentations on the Home Page One-Column element.
		 */
		PromoBox, 
		/**
		 * The Ranked List.
		 */
		RankedList, 
		/**
		 * The Ranked List (auto).
		 */
		RankedListAuto, 
		/**
		 * Recommended titles.
		 */
		Recommendations, 
		/**
		 * The Recommendations output header, which has a Title name and a movie
		 * poster.
		 */
		MerchTitle, 
		/**
		 * Free text box, the FreeTextBox module.
		 */
		FreeTextBox, 
		/**
		 * Side Banner, the Side Banner module.
		 */
		SideBanner, 
		/**
		 * Featured Intel(r) HD Movies
		 */
		FeaturedIntelHD,
		/**
		 * DECE Titles
		 */
		DECE,
		/**
		 * Showcases
		 */
		Showcase,
		/**
		 * Flash promotions
		 */
		FlashPromo
	}
	
	/**
	 * Base of most responses here. A new instance has ResponseCode 0, the same number
	 * ResponseError.Success holds, and a null ResponseMessage. Keep a class's serialVersionUID
	 * when adding fields: Java serialization then reads older streams with the new fields at their
	 * defaults. A changed value makes it reject them with InvalidClassException.
	 */
	public static class StandardResponse implements Serializable
	{	
		private static final long serialVersionUID = -4728958193726037684L;

		public int ResponseCode;

		public String ResponseMessage;
		
		/**
		 * Subclasses without constructors call this implicitly through super(). Removing it, or
		 * replacing it with only a constructor that takes arguments, stops every such subclass
		 * compiling.
		 */
		public StandardResponse() {}
	}

	/**
	 * Data type for all enums found during retrieval of the GetDownloadStatus
	 * API call.
	 */
	public enum DownloadStatus
	{
		RequestAcknowledged, Initialized, Started, ReadyToWatch, Paused, Resumed, Reset, Completed
	}

	public enum PersonSortOption
	{
		None, FirstName, FirstNameDesc, LastName, LastNameDesc
	}

	public enum SearchWheelOptions
	{
		Title, Actor, Director, Writer, Keyword
	}

	public enum TitleTypeFilter
	{
		any, tv, movies,
	}

	public enum FileFilter
	{
		none, any, streamonly, downloadonly
	}

	public enum FileProfile
	{
		/**
		 * Ordinals continue onto the second row, so STANDARD_DEFINITION_3D follows PORTABLE_WIDE.
		 */
		UNKNOWN, STANDARD, HIGH_DEFINITION, PORTABLE, PORTABLE_STANDARD, PORTABLE_WIDE,
		STANDARD_DEFINITION_3D, HIGH_DEFINITION_3D, STANDARD_DEFINITION_REALD_3D, HIGH_DEFINITION_REALD_3D
	}

	public enum AudioProfile
	{
		Stereo_Standard, Dolby_Stereo_AC3, Dolby_Digital_Plus_Stereo, Dolby_Digital_Plus_51, DTS_Express_Stereo, DTS_Express_51
	}

	// The supported BonusAssetType for BonusType field
	public static enum BonusAssetType
	{
		/**
		 * The only constant. BonusAsset.BonusType stays null unless set to it.
		 */
		Trailer
	}

	/**
	 * Purchase type for streaming assets.
	 */
	public static enum StreamAPIPurchaseType
	{
		/**
		 * Same values as the first three of PurchaseTypeFilter but in reverse order, so ordinals
		 * differ and conversion must go by name.
		 */
		rent, buy, any
	}

}
