package com.zalroren.api;

import java.io.Serializable;
import java.util.List;

/** 
 * Data Types of the Web Service API
 * 
 * 
 */
public final class DataTypes 
{
	/**
	 * Enumerator - Response Types
	 *
	 */
	public enum ResponseError
	{
		/**
		 * Each constant's code is written out and does not follow declaration order: 204 is
		 * declared before 200 and 201, and 2012 comes before 601. Anything that sorts or indexes
		 * by ordinal() therefore does not match the codes. Nothing here rejects two constants with
		 * the same number, so a new constant has to pick one that is not yet in use.
		 */
		Invalid_API_Key(-1)
		,Success(0)
		,Invalid_SKU_Or_Purchase_Option_ID(1)
		,Invalid_User_ID(2)
		,User_Address_Is_Invalid(3)
		,User_Credit_Card_Security_Code_Is_Invalid(4)
		,User_Credit_Card_Number_Is_Invalid(5) 
		,User_Credit_Card_Is_Expired(6)
		,Transaction_Failed_Please_Verify_Credit_Card(7)
		,Daily_Spending_Limit_Reached(8)
		,Daily_Transaction_Limit_Reached(9)
		,AVS_Fail(10)
		,User_Credit_Card_Not_On_File(11)
		,User_Credit_Card_Not_On_File_And_User_Does_Not_Have_Sufficient_Prepaid_Funds_For_This_Transaction(12)		
		,Title_ID_Not_Found(20)
		,Invalid_Pass_Id(21)
		,No_Genes_Available_For_Title(22)
		,AuthToken_Not_Available(31)
		,Invalid_Session_ID(32)
		,Discount_Code_Expired(34)                  						 //GiftCertificate/Coupon           
		,Discount_Code_Not_Found_Or_Invalid(35)       						 //GiftCertificate/Coupon                
		,Discount_Code_USAGE_LIMIT_REACHED(36)      						 //Coupon                  
		,Discount_Code_USER_USAGE_LIMIT_REACHED(37) 				   		 //Coupon 
		
		//GiftCertificate/Coupon  
		,Discount_Code_VALID(38)                                             
		,Discount_Code_INVALID_OR_USED(39)
		,Discount_Code_SUB_ONLY(40)
        
		//GiftCertificate ONLY
		,Discount_Code_VALID_BETTER_COUPON_IN_CART(41)      
		,Discount_Code_VALID_NOT_USEFUL(42)            
			
		//Coupon ONLY		
		,Discount_Code_NOT_VALID_WITH_MOVIE(43) 	    
		,Discount_Code_NO_EXIST(44)
		,Wishlist_Empty(45)
		,Username_Already_Exists(50)
		,Username_Not_Conform_Syntax(51)
		,Password_Mismatch(52)
		,Email_Already_Exists(53)
		,Account_Input_is_not_valid(54)
		,Download_Queue_ID_not_found(101)
		,Could_not_locate_destination(102)
		,Download_Queue_ID_is_not_valid(103)
		,Invalid_Status_ID(104)
		,Download_not_initialized(105)
		,Download_already_marked_completed(106)
		,Ultraviolet_is_not_enabled(120)
		,Ultraviolet_authtype_invalid_configuration(121)
		,Ultraviolet_SecurityToken_invalid(122)
		,Ultraviolet_failed_to_get_SecurityToken(123)
		,CallbackURL_parameter_is_required_for_form_based_UV_authentication(124)
		,Invalid_policy_name(125)
		,Ultraviolet_asset_not_support_stream(126)
		,Ultraviolet_rightstoken_not_support_stream(127)
		,Ultraviolet_asset_not_support_download(128)
		,Ultraviolet_rightstoken_not_support_download(129)
        ,Ultraviolet_SecurityToken_replayed(130)
		,Ultraviolet_ManageUserConsent_policy_not_set(204)
		,Invalid_Ultraviolet_security_token_Assertion_not_found(200)
		,Invalid_Ultraviolet_Configuration_not_found(201)
		,Ultraviolet_Account_Create_Unathorized(210)
		,Ultraviolet_Bad_Request(211)
		,Ultraviolet_AccountID_does_not_match_SecurityToken(212)
		,Ultraviolet_AccountIdUnmatched(213)
		,Ultraviolet_AccountCountryCodeCannotBeNull(214)
		,Ultraviolet_AccountDisplayNameInvalid(215)
		,Ultraviolet_UserNamer_already_registered(220)
		,Ultraviolet_AccountActiveUserCountReachedMaxLimit(221)
		,Ultraviolet_AccountUserPrivilegeInsufficient(222)
		,Ultraviolet_AccountUserCannotPromoteUserToHigherPrivilege(223)
		,Ultraviolet_AccountUserAccountIdNotFound(224)
		,Ultraviolet_AccountStatusInvalid(225)
		,Ultraviolet_IncomingPolicyUnderLegalAgePolicyCannotBeAdded(226)
		,Ultraviolet_GivenName_Invalid(230)
		,Ultraviolet_AccountUserSurnameInvalid(231)
		,Ultraviolet_AccountUserPrimaryEmailInvalid(232)
		,Ultraviolet_AccountUserAlternateEmailInvalid(233)
		,Ultraviolet_AccountUserEmailDuplicated(234)
		,Ultraviolet_AccountUserAddressInvalid(235)
		,Ultraviolet_AccountUserTelephoneNumberInvalid(236)
		,Ultraviolet_AccountUserBirthDateInvalid(237)
		,Ultraviolet_AccountUsernameInvalid(238)
		,Ultraviolet_AccountUserPasswordInvalid(239)
		,Ultraviolet_AccountUserSecurityAnswerInvalid(240)
		,Ultraviolet_AccountUserSecurityQuestionDuplicated(241)
		,Ultraviolet_AccountUserCountryInvalid(242)
		,Ultraviolet_PolicyClassInvalid(243)
		,Ultraviolet_RightsLockerNotFound(244)
		,Ultraviolet_NodeNotFound(245)
		,Ultraviolet_NodeNotActive(246)
		,Ultraviolet_AccountNotFound(247)
		,Ultraviolet_UserNotFound(248)
		,Ultraviolet_BundleIDNotFound(249)
		,Ultraviolet_BundleIDNotActive(250)
		,Ultraviolet_ALIDSNotFoundForAPID(251)
		,Ultraviolet_RightsTokenAlreadyDeleted(252)
		,Ultraviolet_RightsTokenNodeNotIssuer(253)
		,Ultraviolet_RightsTokenStatusChangeNotAllowed(254)
		,Ultraviolet_AssetLogicalIDNotValid(255)
		,Ultraviolet_AssetPhysicalIDNotValid(256)
		,Ultraviolet_ContentIDNotValid(257)
		,Ultraviolet_BundleIDNotValid(258)
		,Ultraviolet_DisplayNameNotValid(259)
		,Ultraviolet_DisplayNameLanguageNotValid(260)
		,Ultraviolet_MediaProfileNotValid(261)
		,Ultraviolet_DiscreteMediaFulfillmentMethodNotValid(262)
		,Ultraviolet_PortableDefinitionMissing(263)
		,Ultraviolet_StandardDefinitionMissing(264)
        ,Ultraviolet_FulfillmentLocNotValid(265)
		,Ultraviolet_LicenseAcqBaseLocNotValid(266)
		,Ultraviolet_PurchaseAccountNotValid(267)
		,Ultraviolet_PurchaseUserNotValid(268)
        ,Ultraviolet_PurchaseNodeIDNotValid(269)
		,Ultraviolet_RetailerTransactionNotValid(270)
        ,Ultraviolet_AccountIDNotValid(271)
		,Ultraviolet_RightsTokenNotValidStatusChange(272)
		,Ultraviolet_PurchaseTimeNotValid(273)
        ,Ultraviolet_RightsTokenPurchaseInfoNotValid(274)
		,Ultraviolet_AlidInvalid(275)
        ,Ultraviolet_ActiveApidInvalid(276)
		,Ultraviolet_ReplacedAPIDsInvalidForCreateRequest(277)
		,Ultraviolet_RecalledAPIDsInvalidForCreateRequest(278)
        ,Ultraviolet_ActiveApidDoesNotExist(279)
		,Ultraviolet_Invalid_Scheme(280)
        ,Ultraviolet_InvalidSSID(281)
        ,Ultraviolet_UnratedContentBlocked(285)
		,Ultraviolet_IncomingPoliciesOrExistingPoliciesAreInvalid(286)
		,Ultraviolet_EnableManageUserConsentRequired(287)
		,Ultraviolet_ManageUserConsentRequired(288)
        ,Ultraviolet_RatingPolicyExists(289)
		,Ultraviolet_AdultContentNotAllowed(290)
		,Ultraviolet_NoPolicyEnforcementPolicy(291)
        ,Ultraviolet_IncomingPolicyManageUserConsentCannotBeAdded(292)
		,Ultraviolet_IncomingPolicyUserDataUsageConsentCannotBeAdded(293)
        ,Ultraviolet_IncomingPolicyBlockUnratedContentCannotBeAdded(294)
		,Ultraviolet_IncomingPolicyRatingPolicyCannotBeAdded(295)
		,Ultraviolet_LockerDataUsageConsentRequired(296)
		,Ultraviolet_LockerViewAllConsentRequired(297)
		,Ultraviolet_PolicyRequestingEntityInvalid(298)
		,Ultraviolet_PolicyResourceInvalid(299)
		,Ultraviolet_PolicyRequestingEntityNotFound(300)
		,Ultraviolet_PolicyResourceNotFound(301)
		,Ultraviolet_PolicyUpdatorInvalid(302)
		,Ultraviolet_PolicyUpdatorNotFound(303)
		,Ultraviolet_PolicyCreatorInvalid(304)
		,Ultraviolet_PolicyCreatorNotFound(305)
		,Ultraviolet_PolicyCreatorCannotBeChanged(306)
		,Ultraviolet_PolicyUpdateInvalid(307)
		,Ultraviolet_PolicyCreateInvalid(308)
		,Ultraviolet_StreamNotFound(309)
		,Ultraviolet_StreamOwnerMismatch(310)
		,Ultraviolet_StreamHandleIDInvalid(311)
		,Ultraviolet_StreamHandleIDRequired(312)
		,INVALID_ACTIVATION_CODE(401)
		,ACTIVATION_RETRY_DISABLED(402)
		,ACTIVATION_CODE_NOT_FOUND(403)
		,INVALID_DEVICE_NAME(404)
		,DESTINATION_NOT_REGISTERED(405)
		,DESTINATION_ALREADY_DEACTIVATED(406)
		,Already_streaming_on_another_device(513)
		,User_credit_card_information_not_on_file(514)
		,Title_not_found_or_movie_cannot_be_played_in_this_region(515)
		,IP_Restricted(516)
		,Asset_not_found(517)
		,StreamID_does_not_match_device_ID(520)
		,Invalid_Pass_ID_For_Stream(522)
		,Invalid_UserID_For_Stream(523)
		,No_more_licenses_available_for_this_title(524)
		,Streaming_instance_not_found(525)
		,System_Error(550)
		,Ultraviolet_streaming_instance_not_found_for_rightstoken(552)
		,Your_account_has_been_suspended_due_to_service_misuse(570)
		,Ultraviolet_AccountIdInvalid(571)
		,Ultraviolet_AccountNotActive(572)
		,Ultraviolet_AssetLogicalIDNotActive(573)
		,Ultraviolet_AssetLogicalIDNotFound(574)
		,Ultraviolet_StreamAssetWindowNotAllowed(575)
		,Ultraviolet_ContentIDNotActive(576)
		,Ultraviolet_ContentIDNotFound(577)
		,Ultraviolet_StreamCountExceedMaxLimit(578)
		,Ultraviolet_StreamRightsNotGranted(579)
		,Ultraviolet_RightsTokenRentalExpired(580)
		,Ultraviolet_RightsTokenIdNotValid(581)
		,Ultraviolet_RightsTokenNotActive(582)
		,Ultraviolet_RightsTokenNotFound(583)
		,Ultraviolet_StreamTransactionIdInvalid(584)
		,Ultraviolet_UserIdInvalid(585)
		,Ultraviolet_UserNotActive(586)
		,Ultraviolet_UserNotSpecified(587)
		,Ultraviolet_UserIdUnmatched(588)
		,Ultraviolet_UserPrivilegeAccessRestricted(589)
		,Ultraviolet_RightsTokenAccessNotAllowed(590)
		,Ultraviolet_StreamClientNicknameTooLong(591)
		,No_Response_Or_Times_Out(2012)
		,USER_NOT_FOUND(601)
		,PARENTAL_CONTROL_ERROR(602)
		,Unsupported_Operation(603)
		;
		/**
		 * Java serialization of an enum writes only the constant's name, never this number, and
		 * ordinal() gives the declaration position instead. So Invalid_API_Key has ordinal 0 but
		 * code -1, and Success has ordinal 1 but code 0. The 0 initializer never shows, since the
		 * constructor always assigns the value written beside each constant.
		 */
		private int m_value = 0;
		private ResponseError(int value) {m_value = value;}
	}
	
    /**
	 * Library filter item
	 *
	 */
	public static class LibFilterItem implements Serializable
	{
		private static final long serialVersionUID = 1943099836425178484L;
		
		public TitleClassification mTitleClassification;
		public long expiredTime;
		public String Name;
		public String licensesUsed;
		
		/** watch status enums */
		public WatchStatus mWatchStatus;
		/** purchase type */
		public PurchaseTypeFilter PurchaseType; 
		/** pass Id for the responsible pass */
		public int PassID;
		/** title id for the filter item */
		public int TitleID;
		/** if the pass was played or not*/
		public int IsPlayed;
		/** licenses remaining for subscription passes */
		public String LicensesRemaining;
		/** if the pass is UV */
		public boolean IsPassUV;
	 
		 public Genre[] genres;     
		 public NameAndValue[] MetaValues;
	}

	
	 /**
     * Library item sort options
     *
     *
     */
    public static enum LibraryItemSortOptions 
    {
		/**
		 * atoz and ztoa also appear in BrowseListSort, but at ordinals 6 and 7 here against 4 and
		 * 5 there. The two enums only line up by name.
		 */
		none
		,dateReleased
        ,datePurchased
		,dateExpired
        ,dateRecentlyWatched
        ,dateAddedToPlayList
		,atoz
        ,ztoa        
        ,customOrder
    }
    
    /**
     * Download Status values
     * 
     *
     */
    public static enum DownloadStatus
    {
		RequestAcknowledged
		,Initialized
		,Started
		,ReadyToWatch
		,Paused
		,Resumed
		,Reset
		,Completed
    }
	
	/**
	 * Standard Response
	 *
	 */
	public static class StandardResponse implements Serializable
	{
		/**
		 * Java serialization compares this number when it reads an object. Keep it unchanged so
		 * objects written before a field was added still load. A new value makes older serialized
		 * forms fail with InvalidClassException. Each Serializable subclass declares its own,
		 * because the JVM computes one for any class that lacks it, and that computed value shifts
		 * with every field edit.
		 */
		private static final long serialVersionUID = -4728958193726037684L;		
		/** get the response code */
		public int ResponseCode;
		/** get the response message */
		public String ResponseMessage;
	}


	/**
	 * Calc order Tax
	 *
	 */
	public static class CalcOrderTaxResponse extends StandardResponse
	{
		private static final long serialVersionUID = -5239326590642009231L;		
		
		/**
		 * These are doubles as well. If SubTotal plus Tax is compared with TotalPrice, they can
		 * differ in the last bits even when they agree to the cent, so round before comparing.
		 */
		public double SubTotal;
		public double Tax;
		public double TaxRate;
		public double TotalPrice;
	}

	/**
	 * Discount Code Type
	 *
	 */
	public enum DiscountCodeType
	{
		/**
		 * Not_Present is only what a DiscountType field holds once it has been assigned. An enum
		 * field that was never set is null, and a switch on a null enum throws
		 * NullPointerException. The same applies to the UNKNOWN, Unknown, UNSET and Undefined
		 * constants in the other enums here.
		 */
		Not_Present,
		GiftCertificate,
		Coupon
	}

	/**
	 * Discount Code
	 *
	 */
	public static class DiscountCode extends StandardResponse
	{
		private static final long serialVersionUID = -7151283690181702111L;
		public DiscountCodeType DiscountType;
		public String DiscountText;
		public int DiscountAmount;
		public int GiftCertificateBalance;
	}

	
	/**
	 * ResourceStatus
	 *
	 */
	public static enum ResourceStatus
	{
		Active,
		Deleted,
		ForceDelete,
		Suspended,
		Blocked,
		BlockedTOU,
		BlockedCLG,
		Pending,
		Archived,
		Other,	
	}

	/**
	 * AccountDetail
	 *
	 */
	public static class AccountDetail
	{
		public String AccountID;
		public String DisplayName;
		public String Country;
		public String RightsLockerID;
		public ResourceStatus Status;
	}

	/**
	 * UserClassType
	 *
	 */
	public static enum UserClassType
	{
		UserClassBasic,
		UserClassStandard,
		UserClassFull
	}

	/**
	 * User Details
	 *
	 */
	public static class UserDetail
	{
		public String UserID;
		public String GivenName;
		public ResourceStatus Status;
		public String UserName;
		public String Email;
		public UserClassType UserClass;
	}

	public static enum UVAuthType
	{
		UNSET
		,FROM
		,STS
	}
	
	public static class UVAuthResponse extends StandardResponse
	{
		private static final long serialVersionUID = -1796542523892017584L;		
		public UVAuthType AuthType;
		public String SecurityToken;
		public String LoginURL;			
	}
	
	public static class UVLinkingResponse extends StandardResponse
	{
		private static final long serialVersionUID = 3390608827616251815L;		
		public UserDetail User;
		public AccountDetail Account;
		public String LinkingExpires;
	}
	
	public static class THXMediaDirectorResponse extends StandardResponse
	{
		private static final long serialVersionUID = 417663621868256212L;		
		public String ShortFormat;
		public String LongFormat;				
	}

	public static class SoftwareUpdateList extends StandardResponse
	{
		private static final long serialVersionUID = -8721365240691774823L;		
		public UpdateAvailability CheckAvailabilty;
		public SoftwareUpdate[] UpdateList;
	}
	
	public static class SoftwareUpdate
	{
		public String AppVersion;
		public UpdateType Classification;
		public int FileSize;
		public String URL;
		public String Comment;
		public String CheckSum;
	}

	//Cybersource billing info
	public static class UserCybersourceBillingInfo extends UserBillingInfo
	{
		/**
		 * This class is declared before UserBillingInfo, which Java allows. It inherits
		 * GiftCertificateBalance and CCLast4 from UserBillingInfo and the response fields from
		 * StandardResponse. The whole chain serializes under this class's own UID.
		 */
		private static final long serialVersionUID = -6259538440389822973L;
		public String FullName;
		public String Email;
		public String Address1;
		public String Address2;
		public String City;
		public String State;
		public String Zip;
		public String Country;
		public String CCExp;
		public String CybersourceCardToken;
		public String CybersourceSubscriberID;
	}
	
	public static class UserBasicAccountInfo extends StandardResponse
	{
		private static final long serialVersionUID = 9143868412977307455L;
		public String FirstName;
		public String LastName;
		public String Email;
		public String DOB;
		public String Username;
		public boolean NewsletterAcceptance;
		public boolean TermsAcceptance;
	}
		
	/** Environment Selection
	 * 
	 * 
	 */
	public static class EnviroSelection extends StandardResponse
	{
		private static final long serialVersionUID = 3209940495630220143L;
		public String DefaultKey;
		public NameAndValue[] EndPoints;
		public NameAndValue[] EnviroSelectable;
	}
	
	/** Update Type
	 * 
	 * 
	 */	
	public static enum UpdateType
	{
		Forced_Update,
		Optional_Update
	}
	
	/** Update Availablity
	 * 
	 * 
	 */	
	public static enum UpdateAvailability
	{
		Forced_Update_Available,
		Optional_Update_Available,
		No_Update_Available
	}
	
	/**
	 * Session Information
	 *
	 */
	public static class Session extends StandardResponse
	{
		private static final long serialVersionUID = -1014197791945555799L;
		/** get the session id */
		public String SessionID;
		/** get the config values */
		public NameAndValue[] ConfigValues;
	}
	
	/**
	* 
	* User Billing Info
	* 
	* 
	*/
	public static class UserBillingInfo extends StandardResponse
	{
		private static final long serialVersionUID = 4366973136496796844L;
		//get the GiftCertificateBalance
		public int GiftCertificateBalance;
		//get the CCLast4
		public String CCLast4;
	}	
	
	/** BaseBrowseList
	* 
	* 
	*/	
	public static class BaseBrowseList extends StandardResponse implements Serializable
	{
		/**
		 * The paging fields are independent. Nothing here ties TotalPages to TotalItems and
		 * ItemsPerPage, or the length of Items to ItemsPerPage.
		 */
		private static final long serialVersionUID = -6435960690143840629L;
		//get Profile Filter
		public ProfileFilter Profile;
		//get Purchase Type Filter
		public PurchaseTypeFilter PurchaseType;
		//get List Sort
		public BrowseListSort Sort;
		//get Page Number
		public int PageNum;
		//get Items per page
		public int ItemsPerPage;
		//get Total Number of Items
		public int TotalItems;
		//get Total Number of Pages
		public int TotalPages;		
		//get List Items
		public BrowseItem[] Items;
	}

	 /** 
	  * Defines the Titles under a Parent Category
	  * 
	  */
	public static class BrowseList extends BaseBrowseList implements Serializable
	{
		private static final long serialVersionUID = 6486511948546269644L;
		
		//get Genre Id
		public int GenreID;
	}

	/**
	 * BrowseByGene is final, so unlike BrowseList and the other BaseBrowseList types it cannot be
	 * extended.
	 */
	public static final class BrowseByGene extends BaseBrowseList implements Serializable
	{
		private static final long serialVersionUID = -3845947797166699963L;
		
		/** gene id id**/
		public long GeneId;
		/** extensible nameAndValue Pair **/
		public NameAndValue[] SimilarTitles;
		/** Title id */
		public int TitleId;
	}
	
	 /** Defines the Titles under a Parent Category
	  * 
	  */	
	public static class BrowseBySimilarList extends BaseBrowseList implements Serializable
	{
		private static final long serialVersionUID = 5686803745363960314L;
		
		//get Link to CategoryID if present
		public int CategoryID;
		//get Link to TitleID if present
		public int TitleID;
		//get Link to SimilarBy if present
		public TitleWheelOptions SimilarBy;
	}
	
	 /** Defines the Titles under a Parent Category
	  * 
	  */
	public static class BrowseByCastList extends BaseBrowseList implements Serializable
	{
		private static final long serialVersionUID = 2206168349157662686L;
		
		//get CastId
		public int CastID;
	}
	
	 /** Browse Item
	  * 
	  */	
	public static class BrowseItem implements Serializable
	{
		private static final long serialVersionUID = 1690428896466006290L;
		
		//get BrowseItem TitleID
		public int TitleID;
		//get BrowseItem Name
		public String Name;
		//get BrowseItem BoxartPrefix
		public String BoxartPrefix;
		//get BrowseItem HasPromo
		public String HasPromo;
		//get People Item Common Sense
		public CommonSense CommonSense;
		//get Whether Item is Bundle
		public boolean IsBundle;
		//get ParentBundleTitleID if IsInBundle
		public int ParentBundleTitleID;
		//get Whether Item is in Bundle
		public boolean IsInBundle;
	}

	/** CommonSense
      * 
      */
    public static class CommonSense implements Serializable
    {
        private static final long serialVersionUID = 5146741474994600241L;
        
        //get Rating
        public String Rating;
        //get Summary
        public String Summary;
        //get NotForKids
        public boolean NotForKids;
        //get ParentsNeedToKnow
        public String ParentsNeedToKnow;
        //get TalkingPoints
        public String[] TalkingPoints;
        //get OnAge
        public int OnAge; 
        //get OffAge
        public int OffAge;
        //get TargetAge
        public int TargetAge;
        //get ContentGrid
        public ContentGridItem[] ContentGrid;            
    }

    /** ContentGridItem
     * 
     */
    public static class ContentGridItem implements Serializable
    {
        private static final long serialVersionUID = -8349536336224865546L;
        
        //get Name
        public String Name;
        //get Description
        public String Description;
        //get Rating
        public int Rating;
    }
 
	//Short Title
	public static class ShortTitle extends BrowseItem implements Serializable
	{
		private static final long serialVersionUID = 2881592501066618517L;
		
		//get MPAARating
		public String MPAARating;
		//get Synopsys
		public String Synopsys;
		//get CanadianRating
		public String CanadianRating;
		//get TitleType
		public TitleClassification TitleType;
		//get RentAvail
		public boolean RentAvail;
		//get RentPrice
		public double RentPrice;
		//get BuyAvail
		public boolean BuyAvail;
		//get BuyPrice
		public double BuyPrice;
		//get SeasonTitleID
		public int SeasonTitleID;
		//get ShowTitleID
		public int ShowTitleID;
		// get MetaValues
		public NameAndValue[] MetaValues;
		
		//response code and message
		public int ResponseCode;
		/**
		 * ShortTitle comes from BrowseItem rather than StandardResponse, so it declares its own
		 * ResponseCode and ResponseMessage. FullTitle, FullTitlePurchased, ContentItem and
		 * FullTitleCategorized get these fields from here.
		 */
		public String ResponseMessage;
	}

	 /**
	 * Full Title
	 *
	 */
	public static class FullTitle extends ShortTitle implements Serializable
	{
		private static final long serialVersionUID = -3509416878322542369L;
		
		//get ReleaseYear
		public String ReleaseYear;
		//get Copyright
		public String Copyright;
		//get Producers 
		public String Producers;
		//get Directors
		public String Directors;
		//get Actors
		public String Actors;
		//get Writers
		public String Writers;
		//get ShortSynopsis 
		public String ShortSynopsis;
		//get RatingReason
		public String RatingReason;
		//get AvailableClosedCaptions
		public ClosedCaption[] AvailableClosedCaptions;
		//get AvailableProducts
		public Product[] AvailableProducts;
		//get WheelItems
		public TitleWheelOptions[] WheelItems;
		//get BonusAssets
		public BonusAsset[] BonusAssets;
		//get Is Title Owned
        public boolean isOwned = false;
	}

    /**
     * This class declares no fields besides the UID, so it carries only ResponseCode and
     * ResponseMessage.
     */
    public static class ShowcaseCollectionList extends StandardResponse implements Serializable
    {
        private static final long serialVersionUID = -1809948392864351669L;    
    }
    
    public static class ShowcaseCollection {}
	
	/**
	 * Full Title Categorized
	 *
	 */
	public static class FullTitleCategorized extends FullTitle
	{
		private static final long serialVersionUID = -2160828836826385151L;
		
		//get ListOfGenres
		public Genre[] ListOfGenres;
	}

	/**
	 * User Library List Extended
	 *
	 */
	public static class UserLibraryListExt extends BaseBrowseExtList
	{
		private static final long serialVersionUID = -6052749640720055943L;
		
		//get Items
		public LibraryBrowseItem[] Items;
		//get IsUVSynchronized
		public boolean IsUVSynchronized;
		//get PurchasedBundles
		public LibraryBundleItem[] PurchasedBundles;
		//get UVErrorCode
		public int UVErrorCode;
		//get UVErrorMessage
		public String UVErrorMessage;
		//get UnfulfillableUVs
		public UnfulfillableUV[] UnfulfillableUVs;
	}
	
	/**
	 * User Library List
	 *
	 */
	public static class UserLibraryList extends StandardResponse
	{
		private static final long serialVersionUID = -6165884595827738937L;
		
		//get Items
		public BrowseItemPurchased[] Items;
		//get IsUVSynchronized
		public boolean IsUVSynchronized;
		//get PurchasedBundles
		public LibraryBundleItem[] PurchasedBundles;
		//get UVErrorCode
		public int UVErrorCode;
		//get UVErrorMessage
		public String UVErrorMessage;
		//get UnfulfillableUVs
		public UnfulfillableUV[] UnfulfillableUVs;
	}

	/**
	 * User Library Counts
	 *
	 */
	public static class UserLibraryCounts extends StandardResponse
	{
		private static final long serialVersionUID = -7299409169683612458L;
		
		//get LibraryCounts
		public NameAndValue[] LibraryCounts;
		//get IsUVSynchronized
		public boolean IsUVSynchronized;
		//get UVErrorCode
		public int UVErrorCode;
		//get UVErrorMessage
		public String UVErrorMessage;
	}

	/**
	 * User Library Genres
	 *
	 */
	public static class UserLibraryGenres extends StandardResponse
	{
		private static final long serialVersionUID = 5356239954676984186L;
		
		//get GenreList
		public Genre[] GenreList;
	}

	/**
	 * User Library Genres and Slave Wheel Options
	 *
	 */
	public static class UserLibraryGenresAndSlaveWheelOptions extends StandardResponse
	{
		private static final long serialVersionUID = 66923391796469069L;
		
		//get SlaveWheelOptionList
		public LibSlaveWheelOptions[] SlaveWheelOptionList;
		//get GenreList
		public Genre[] GenreList;
	}

	/**
	 * User Library Slave Wheel Options
	 *
	 */
	public static class UserLibrarySlaveWheelOptions extends StandardResponse
	{
		private static final long serialVersionUID = -5643398406733132436L;
		
		//get SlaveWheelOptionList
		public LibSlaveWheelOptions[] SlaveWheelOptionList;
	}

	/**
	 * User Library Master Wheel Options
	 *
	 */
	public static class UserLibraryMasterWheelOptions extends StandardResponse
	{
		private static final long serialVersionUID = 8485181728729179133L;
		
		//get MasterWheelOptionList
		public LibMasterWheelOptions[] MasterWheelOptionList;
		//get IsUVSynchronized
		public boolean IsUVSynchronized;
		//get UVErrorCode
		public int UVErrorCode;
		//get UVErrorMessage
		public String UVErrorMessage;
	}

	/**
	 * Library Master Wheel Options
	 *
	 */
	public enum LibMasterWheelOptions
	{
		All,
		Movies,
		Movie_Rentals,
		HD_Movies,
		TV_Shows,
		HD_TV_Shows,
		Purchases
	}

	/**
	 * Library Slave Wheel Options
	 *
	 */
	public enum LibSlaveWheelOptions
	{
		All,
		Never_Watched,
		Unavailable,
		Expired,
		Expiring_Soon
	}

	/**
	 * Full Title Purchased
	 *
	 */
	public static class FullTitlePurchased extends FullTitle
	{
		private static final long serialVersionUID = 7648012795818962681L;
		
		//get PassID
		public int PassID;
		//get ExpirationMessage
		public String ExpirationMessage;
		//get DatePurchased
		public String DatePurchased;
		//get DateExpired
		public String DateExpired;
		//get StoreLogoUrl
		public String StoreLogoUrl;
		//get StoreName
		public String StoreName;
		//get WatchStatus
		public WatchStatus WatchStatus;
		//get StreamPlayStatus
		public StreamStatus StreamPlayStatus;
		//get StreamStartTimeSeconds
		public int StreamStartTimeSeconds;
		//get ParentBundleTitleID
		public int ParentBundleTitleID;
		//get ContentID
		public String ContentID;
		//get RightsTokenID
		public String RightsTokenID;
		//get IsPassUV
		public String IsPassUV;

		//get DiscreteMediaRemaining
		public int DiscreteMediaRemaining;

		//get ALID
		public String ALID;
		//get UVMediaProfile
		public enumMediaProfile UVMediaProfile;

	}

	/**
	 * Library Bundle Item
	 *
	 */
	public static class LibraryBundleItem
	{
		//get TitleID
		public int TitleID;
		//get Name
		public String Name;
		//get BoxartPrefix
		public String BoxartPrefix;
		//get IsBundle
		public boolean IsBundle;
		//get PassID
		public int PassID;
		//get SkuID
		public int SkuID;
		//get ItemNumber
		public int ItemNumber;
		//get TitleType
		public TitleClassification TitleType;
		//get BundleItems
		public LibraryBundleItem[] BundleItems;
	}

	/**
	 * Unfulfillable UV
	 *
	 */
	public static class UnfulfillableUV
	{
		//get Genre
		public String[] Genre;
		//get Summary190
		public String Summary190;
		//get RunLength
		public String RunLength;
		//get ArtReference
		public String[] ArtReference;
		//get ALID
		public String ALID;
		//get ContentID
		public String ContentID;
		//get TitleDisplay19
		public String TitleDisplay19;
		//get OriginalTitle
		public String OriginalTitle;
		//get FulfillmentWebLoc
		public String FulfillmentWebLoc;
		//get StreamWebLoc
		public String StreamWebLoc;
		//get FulfillmentManifestLoc
		public String FulfillmentManifestLoc;
    }

	/**
	 PortblePassLookup
	  * 
	  */
	public static class PortblePassLookup extends StandardResponse 
	{
		private static final long serialVersionUID = -3155589806038697533L;
		
		public NameAndValue[] Results;
	}

	/**
	 * BaseBrowseExtList
	 *
	 */
	public static class BaseBrowseExtList extends StandardResponse
    {

		private static final long serialVersionUID = 3976790313193497724L;
		
		//get Profile
		public ProfileFilter Profile;
		//get PurchaseType
		public PurchaseTypeFilter PurchaseType;
		//get Sort
		public BrowseListSort Sort;
		//get PageNum
		public int PageNum;
		//get ItemsPerPage
		public int ItemsPerPage;
		//get TotalItems
		public int TotalItems;
		//get TotalPages
		public int TotalPages;
    }

	/**
	 * BrowseByCastExtList
	 *
	 */
	public static class BrowseByCastExtList extends BaseBrowseExtList
	{
		private static final long serialVersionUID = 2241735001696378290L;
		
		//get CastID
		public int CastID;
		//get Items
		public BrowseItemExt[] Items;
	}
	
	/**
	 * BrowseExtList
	 *
	 */
	public static class BrowseExtList extends BaseBrowseExtList
	{
		private static final long serialVersionUID = 395050294052917852L;
		
		//get GenreID
		public int GenreID;
		//get Items
		public BrowseItemExt[] Items;
	}

	 /**
	 * Browse Item Extended
	 *
	 */
	public static class BrowseItemExt extends BrowseItem
    {
		private static final long serialVersionUID = 4850911011289792014L;
		
		//get Genres
		public Genre[] Genres;
		//get Synopsys
		public String Synopsys;
		//get MPAARating
		public String MPAARating;
		//get TitleClassification
		public TitleClassification TitleClassification;
		//get CanadianRating
		public String CanadianRating;
		//get UKRating
		public String UKRating;
		//get CriticScore
		public int CriticScore;
		//get UserRating
		public int UserRating;
		//get FlixterRating
		public int FlixterRating;
		//get Runtime
		public int Runtime;
		//get HasHD
		public boolean HasHD;
		//get HasUV
		public boolean HasUV;
		//get SKUs
		public SkuUnit[] SKUs;
		//get BonusAssets
		public BonusAsset[] BonusAssets;

		//get Addendum
		public NameAndValue[] Addendum;
		//get DiscreteMediaRemaining
		public int DiscreteMediaRemaining;
		//get IsTentpoleTitle
		public boolean IsTentpoleTitle;
		

		//get EpisodeNumber
		public int EpisodeNumber;
		//get SeasonNumber
		public int SeasonNumber;
		//get TVShowName
		public String TVShowName;
		//get ReleaseYear
		public String ReleaseYear;
		//get UVMediaProfile
		public enumMediaProfile UVMediaProfile;

    }

	/**
	 * SkuUnit
	 *
	 */
	public static class SkuUnit implements Serializable
    {
		private static final long serialVersionUID = 6200226468666187213L;
		
		//get SkuID
		public int SkuID;
		//get PurchaseType
		public PurchaseTypeFilter PurchaseType;
		//get Price
		public double Price;
		//get Is HD
		public boolean IsHD;
    }

	public static class BundleItem implements Serializable
    {
		private static final long serialVersionUID = -5489365325245708940L;
		//get TitleID
		public int TitleID;
		//get Name
		public String Name;
		//get IsBundle
		public boolean IsBundle;
		//get ItemNumber
		public int ItemNumber;
		//isPurchased;
		public boolean isPurchased = false;
		public boolean HasWatched;
    }

	public static class BundleItemExt extends BundleItem
    {
		private static final long serialVersionUID = -6387027059414696555L;
		
		//get Synopsys
		public String Synopsys;
		//get MPAARating
		public String MPAARating;
		//get Runtime
		public int Runtime;
		//get HasHD
		public boolean HasHD;
		//get HasUV
		public boolean HasUV;
		//get SKUs
		public SkuUnit[] SKUs;
		//get CriticScore
		public int CriticScore;
		//get UserRating
		public int UserRating;
		//get FlixterRating
		public int FlixterRating;
		//get CanadianRating 
		public String CanadianRating;
		//get UKRating  
		public String UKRating ;
		//get BonusAssets  
		public BonusAsset[] BonusAssets;
		//get BoxartPrefix
		public String BoxartPrefix;
   
    }

	/**
	 * Bundle Listing Extended Response
	 *
	 */
	public static class BundleListingExtResponse extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 2591868916567276849L;
		
		//get BundleTitleID
		public int BundleTitleID;
		//get Name
		public String Name;
		//get BundleItems
		public BundleItemExt[] BundleItems;
	}

	/**
	 * Bundle List
	 *
	 */
	public static class BundleList extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -3714147963862074669L;
		
		//get BundleTitleID
		public int BundleTitleID;
		//get Name
		public String Name;
		//get BundleItems
		public BundleItem[] BundleItems;
	}

    /**
	 * Library Browse Item
	 *
	 */
	public static class LibraryBrowseItem extends BrowseItemExt
    {
		private static final long serialVersionUID = 7810417592363157329L;
		//get WatchStatus
		public WatchStatus WatchStatus;
		//get ContentID
		public String ContentID;
		//get PassID
		public int PassID;
		//get RightsTokenID
		public String RightsTokenID;
		//get ALID
		public String ALID;
		//get IsPassUV
		public boolean IsPassUV;

		//get YourRating
		public float YourRating;
		//get MetaValues
		public NameAndValue[] MetaValues;
		//get StreamLastWatched
		public String StreamLastWatched;
		//get TimeElapsed
		public int TimeElapsed;
		//get MinutesToExpire
		public int MinutesToExpire;
		//get SkuType
		public String SkuType;
		//get PurchaseDate
		public String PurchaseDate;
		//get LicenseDate
		public String LicenseDate;
		//get PurchaseType
		public PurchaseTypeFilter PurchaseType;
		//get Writers
		public String Writers;
		//get Actors
		public String Actors;
		//get Producers
		public String Producers;
		//get Directors
		public String Directors;
		//get PurchasedSkuID
		public int PurchasedSkuID;
		//get IsHD
		public boolean IsHD;
	
    }

	
	/**
	 * Tentpole Title Item
	 *
	 */
	public static class TentpoleTitle implements Serializable 
    {

		private static final long serialVersionUID = -2207111352759835588L;

		//get TitleName
		public String TitleName;
		
		//get TitleID
		public int TitleID;
	
		/** synopsis */
		//get Synopsis
		public String Synopsis;

		//get Appendum
		public NameAndValue[] Appendum;

		/** meta values - collection of nameAndValue pairs **/
		//get MessageList
		public NameAndValue MessageList;
		
		/** media skus **/
		//get SKUs
		public SkuUnit[] SKUs;
		
		/** Movie Rating **/
		//get MovieRating
		public String MovieRating;
		
		//get ReleaseYear
		public String ReleaseYear;
		
		//get RottenTomatoesRating
		public int RottenTomatoesRating;
		
		//get CNUserRating
		public int CNUserRating;
		
		//get FlixterRating
		public int FlixterRating;
		
		//get HasHD
		public boolean HasHD;
		
		//get HasUV
		public boolean HasUV;
		
		//get RunTime
		public int RunTime;
		
		//get ImageList
		public PersonImageList ImageListLarge;
		
		//get ImageList
		public PersonImageList ImageListMedium;
		
		//get ImageList
		public PersonImageList ImageListSmall;
		
		//get Bonus Asset List
		public BonusAsset[] BonusAssets;
		
		//get Banner Image URL
		public String BannerImageUrl;
		
		//get Genres
		public Genre[] Genres;

	
    } 


	/**
	 * TentpoleTitleList does not extend StandardResponse, so ResponseCode and ResponseMessage here
	 * are its own fields.
	 */
	public static class TentpoleTitleList implements Serializable
	{
		private static final long serialVersionUID = 7702706065167674573L;

		//get ResponseCode
		public int ResponseCode;
		
		//get ResponseMessage
		public String ResponseMessage;
	
		//get Tentpole Title
		public TentpoleTitle Titles;
	}

	/**
	 * PersonImageList
	 *
	 */
	public static class PersonImageList implements Serializable 
    {
		
		private static final long serialVersionUID = 2870605928366524976L;

		/** Name of the feed */
		//get Name
		public String Name;
		
		/** Image Size Type */
		//get ImgType
		public ImageSizeType ImgType;
		
		/** Collection of Person Image(s) */
		//get ImgList
		public PersonImage[] ImgList;

		/**
		 * Image Size Type
		 *
		 */
		public static enum ImageSizeType 
	    {
	        /** Large Image*/
	        Large
	        /** Medium Image*/
	        ,Medium
	        /** Small Image*/
	        ,Small        
	    }
    }

	public static class PersonImage implements Serializable 
    {
		
		private static final long serialVersionUID = 7785510164641809484L;

		//get CastID
		public int CastID;
	
		//get Name of individual person
		public String Name;
	
		//get Role of individual person
		public String Role;
		
		//get Layout precedence
		public int LayoutOrder;
	
		//get Image Url within a person image list.
		public String ImageUrl;
	
    }
	
	/**
	 * AuthToken
	 *
	 */
	public static final class AuthToken extends StandardResponse
	{
		/**
		 * This String field has the same name as its class. Inside AuthToken, a bare AuthToken in
		 * an expression means this String, not the type.
		 */
		private static final long serialVersionUID = -524485171151639458L;		
		
		//get the AuthTokenID
		public String AuthToken;

		//get EmailAddress
		public String EmailAddress;
		
		//get AdultPinEnabled
    	public boolean AdultPinEnabled;
    	
    	//get ParentPinEnabled
    	public boolean ParentPinEnabled;
    	
    	//get PurchasePinEnabled
    	public boolean PurchasePinEnabled;

		public boolean ParentalControlsConfigured;

    	//get DeviceFriendlyName
    	public String DeviceFriendlyName;
	}

	/**
	 * Pass Info
	 *
	 */
	public static final class PassInfo
	{
		/**
		 * The title id is reached through sku and then title. Either link is null until it is
		 * assigned, so check both before dereferencing.
		 */
		public int pid;
		public int type;
		public String unit;
		public int amtofunits;
		public int autodelete;
		public String firstplay;
		public int LicAvailableCSSBurn;
		public SkuData sku;
	}

	/**
	 * Sku Data
	 *
	 */
	public static final class SkuData
	{
		public int skuid;
		public int dqid;
		public TitleData title;
	}

	/**
	 * Title Data
	 *
	 */
	public static final class TitleData
	{
		public int titleid;
	}

	/**
	 * User Account Type
	 *
	 */
	public enum UserAccountType
	{
		Parent,
		Child
	}


	public static final class GenreList extends StandardResponse implements Serializable
    {
		private static final long serialVersionUID = -3564426304963751283L;
		
		//get Genres
		public Genre[] Genres;
    }
	
	public static class Genre implements Serializable
    {
		private static final long serialVersionUID = -751246817085768161L;
		
		//get ID
		public int ID;
		public int ParentId;
		//visiblility flag
		public boolean Visible;
		//get Name
		public String Name;
		//get IsShowcase
		public boolean IsShowcase;
    }
	
	/**
	 * DownloadDestination
	 *
	 */
	public static class DownloadDestination 
	{
		//get DDID
		public int DDID;
		//get TypeID
		public int TypeID;
		//get DestUniqueID
		public String DestUniqueID;
		//get Ver
		public String Ver;
		//get Loc
		public String Loc;
		//get IsActive
		public boolean IsActive;
		//get DateCreated
		public String DateCreated;
	}
	
	/**
	 * UserDevice
	 *
	 */
	public static class UserDevice 
	{				
		//get DestinationTypeID
		public int DestinationTypeID;
		//get DestinationUniqueID
		public String DestinationUniqueID;
		//get DeviceFriendlyName
		public String DeviceFriendlyName;
		//get ApplicationID
		public String ApplicationID;
		//get ClientVersion
		public String ClientVersion;
		//get Manufacturer
		public String Manufacturer;
		//get Model
		public String Model;
		//get Description
		public String Description;
		//get SupportedFileTypes
		public FileType[] SupportedFileTypes;
		//get IsActive
		public boolean IsActive;
	}
	
	/**
	 * UserDeviceList
	 *
	 */
	public static class UserDeviceList extends StandardResponse
	{
		private static final long serialVersionUID = -3057549730831715492L;
		
		//get User Devices
		public UserDevice[] UserDevices;
	}

	/**
	 * ParentalControlProfilesResponse
	 *
	 */
	public static class ParentalControlProfilesResponse extends StandardResponse
	{
		private static final long serialVersionUID = 3327444743188585368L;
				
		public ParentalControlProfile[] ParentalControlProfiles;
	}

	/**
	 * ParentalControlProfileResponse
	 *
	 */
	public static class ParentalControlProfileResponse extends StandardResponse
	{
		private static final long serialVersionUID = -5869325941135406067L;
		
		//get ParentalControlProfile
		public ParentalControlProfile ParentalControlProfile;
	}

	/**
	 * ParentalControlProfile
	 *
	 */
	public static class ParentalControlProfile implements Serializable
	{
		private static final long serialVersionUID = 5094047225146855708L;
		
		//get ProfileID
		public int ProfileID;
		//get UserId
		public int UserId;
		//get ProfileName
		public String ProfileName;
		//get AllowedContentRatingTypeList
		public int[] AllowedContentRatingTypeList;
		//get IsCurrentProfile
		public boolean IsCurrentProfile;
		public boolean IsParent;		
		//get ParentalControlEnabled
		public boolean ParentalControlEnabled;
		//get PinCode
		public String PinCode;
		//get IsDefaultProfile
		public boolean IsDefaultProfile;
		//get RequirePinForPurchase
		public boolean RequirePinForPurchase;
		// CommonSense attributes
		public boolean IsCommonSenseEnabled;
        public int CommonSenseMaxAge;    //Max age for the CommonSense content rating
        public String CommonSenseAgeRangeList;    //CommonSense age ranges content rating values
	}

	/**
	 * ParentalControlResponse
	 *
	 */
	public static class ParentalControlResponse extends StandardResponse
	{
		private static final long serialVersionUID = 8877763267867575410L;
		
		public boolean FilterContent;
		public boolean RequirePin;
		public String RatingsList;
		public String PIN;
		public NameAndValue[] CustomData;
		/**
		 * Java serialization writes these by constant name, so renaming a ResponseError constant
		 * makes saved responses that hold it fail to load.
		 */
		public ResponseError[] Warnings;
	}

	/**
	 * CustomDataCheckResponse
	 *
	 */
	public static class CustomDataCheckResponse extends StandardResponse
	{
		private static final long serialVersionUID = -4673133590393918588L;
		
		public String CustomDataCheckResult;
	}

	/**
	 * CreateParentalControlProfileResponse
	 *
	 */
	public static class CreateParentalControlProfileResponse extends StandardResponse
	{
		private static final long serialVersionUID = 2447151614420025169L;
		
		//get ProfileID
		public int ProfileID;
	}

	/**
	 * ParentalControlTitleListsResponse
	 *
	 */
	public static class ParentalControlTitleListsResponse extends StandardResponse
	{
		private static final long serialVersionUID = -6408386934999753822L;
		
		public ParentalControlTitleList[] Items;
	}

	/**
	 * ParentalControlTitleListResponse
	 *
	 */
	public static class ParentalControlTitleListResponse extends StandardResponse
	{
		private static final long serialVersionUID = 754410335442502706L;
		
		//get Item
		public ParentalControlTitleList Item;
	}

	/**
	 * CreateParentalControlTitleListResponse
	 *
	 */
	public static class CreateParentalControlTitleListResponse extends StandardResponse
	{
		private static final long serialVersionUID = -1704922103530259848L;
		
		//get TitleListID
		public int TitleListID;
	}

	/**
	 * ParentalControlTitleListItemsResponse
	 *
	 */
	public static class ParentalControlTitleListItemsResponse extends StandardResponse
	{
		private static final long serialVersionUID = -2500069268377393837L;
		
		//get Items
		public ParentalControlTitleItem[] Items;
	}

	public static class ParentalControlTitleItem implements Serializable
	{
		private static final long serialVersionUID = -2920947957550793375L;
		
		//get PurchasedItem
		public LibraryBrowseItem PurchasedItem;
		//get ModifiedDate
		public String ModifiedDate;
		//get CreatedDate
		public String CreatedDate;
		//get TitleListID
		public int TitleListID;
		//get TitleListName
		public String TitleListName;
		//get TitleOrderNo
		public int TitleOrderNo;
	}

	public static class ParentalControlTitleList implements Serializable
	{
		private static final long serialVersionUID = -1441510423635249243L;
		
		//get ProfileID
		public int ProfileID;
		//get ProfileName
		public String ProfileName;
		//get ModifiedDate
		public String ModifiedDate;
		//get CreatedDate
		public String CreatedDate;
		//get TitleListID
		public int TitleListID;
		//get IsFamilyPlayList
		public boolean IsFamilyPlayList;
		//get TitleListName
		public String TitleListName;
		//get ItemsCount
		public int ItemsCount;
	}

	/**
	 * ParentalControlTitleListItemsPagingResponse
	 *
	 */
	public static class ParentalControlTitleListItemsPagingResponse extends ParentalControlTitleListItemsResponse
	{
		private static final long serialVersionUID = 7651112254969333788L;
		
		//get TotalCount
		public int TotalCount;
	}

	/**
	 * AssignPassToDownloadDestinationResponse
	 *
	 */
	public static class AssignPassToDownloadDestinationResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1939650988016095620L;
		
		//get DownloadQueueID
		public int DownloadQueueID;
		//get PurchaseQueueID
		public int PurchaseQueueID;
		//get DownloadDestinationID
		public int DownloadDestinationID;
		//get SKUID
		public int SKUID;
		//get TotalLicenses
		public int TotalLicenses;
		//get TotalDownloads
		public int TotalDownloads;
	}

	 public static class ReportDownloadStatusResponse extends StandardResponse
	{
		private static final long serialVersionUID = -8675124424291644843L;
		// Response is just base
	}

	
	/**
	 * MerchItem
	 *
	 */
	public static final class Merchandize extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = -934439941302759510L;
		
		//get FeaturedPromotion
		public BrowseItem FeaturedPromotion;
		//get NewCollectionHeader
		public String NewCollectionHeader;
		//get FocusItem
		public NameAndValue FocusItem;
		//get NewCollections
		public GenreItem[] NewCollections;
		//get NewMovieHeader
		public String NewMovieHeader;
		//get NewMovies
		public BrowseItem[] NewMovies;
		//get NewTVShowHeader
		public String NewTVShowHeader;
		//get NewTVShows
		public BrowseItem[] NewTVShows;
		//get ActionButtons
		public ActionButton[] ActionButtons;
	}

	public static class GenreItem implements Serializable 
    {
		private static final long serialVersionUID = -3988328467477292418L;
		
		//get GenreID
		public int GenreID;
		//get Name
		public String Name;
		//get BoxArtPrefix
		public String BoxArtPrefix;
	}

	public static class ActionButton implements Serializable 
    {
		private static final long serialVersionUID = -8074797217293897880L;
		
		//get PositionOnPage
		public int PositionOnPage;
		//get Text
		public String Text;
		//get ActionKey
		public ActionKeyOption ActionKey;
	}

	public enum ActionKeyOption
	{
		MyLibrary,
		Store
	}

	/**
	 * Character Item
	 *
	 */
	public static class CharacterItem implements Serializable
	{
		private static final long serialVersionUID = -4777162181655697036L;
		
		//get GenreId
		public int GenreId;
		//get Name
		public String Name;
		//get Graphic
		public String Graphic;
		//get ItemsCount
		public int ItemsCount;
	}

	/**
	 * Merchandise Elements
	 *
	 */
	public static final class MerchandiseElements extends StandardResponse implements Serializable
	{
		private static final long serialVersionUID = 8451736088134833789L;
		
		//get Items
		public MerchandiseElement[] Items;
	}

	/**
	 * Merchandise Element
	 *
	 */
	public static class MerchandiseElement implements Serializable
    {
		private static final long serialVersionUID = -1841366463870474185L;
		
		//get ElementID
		public int ElementID;
		//getCategorySort
		public int Sort;
		/// The merchandise element type
		public MerchandiseElementType ElementType;
		/// The header to display
		//get Header
		public String Header;
		/// The message to display
		//get Message
		public String Message;
		/// The href for the more link
		//get MoreLink
		public String MoreLink;
		/// The href for the more link text
		//get MoreText
		public String MoreText;
		/// The banner to display when showcased above the merchandise element
		//get BannerLink
		public String BannerLink;
		/// The showcase element to display when showcased above the merchandise element
		//get ShowcaseLink
		public String ShowcaseLink;
		/// The description to display when showcased above the merchandise element
		//get Description
		public String Description;
		/// Collection of merchandise items
		//get Items
		public MerchandiseItem[] Items;
	
    }

	/**
	 * Merchandise Element Extended List
	 *
	 */
	public static class MerchandiseElementExtList extends StandardResponse
	{
		private static final long serialVersionUID = -7094260247287179747L;
		
		//get Items
		public MerchandiseElementExt[] Items;
	}

	/**
	 * This class repeats MerchandiseElement's fields instead of extending it, so a field added to
	 * one is not picked up by the other. Here Items holds MerchandiseItemExt.
	 */
	public static class MerchandiseElementExt implements Serializable
    {
		private static final long serialVersionUID = -6453797473703447243L;
		
		//get ElementID
		public int ElementID;
		//getCategorySort
		public int Sort;
		/// The merchandise element type
		public MerchandiseElementType ElementType;
		/// The header to display
		//get Header
		public String Header;
		/// The message to display
		//get Message
		public String Message;
		/// The href for the more link
		//get MoreLink
		public String MoreLink;
		/// The href for the more link text
		//get MoreText
		public String MoreText;
		/// The banner to display when showcased above the merchandise element
		//get BannerLink
		public String BannerLink;
		/// The showcase element to display when showcased above the merchandise element
		//get ShowcaseLink
		public String ShowcaseLink;
		/// The description to display when showcased above the merchandise element
		//get Description
		public String Description;
		/// Collection of merchandise items
		//get Items
		public MerchandiseItemExt[] Items;
	
    }

	 /**
	 * Merchandise Item
	 */
	public static class MerchandiseItem implements Serializable
	{
		private static final long serialVersionUID = -1596500780428215138L;
		
		//get TitleID
		public int TitleID;
		//getCategorySort
		public int Sort;
		/// The sku id
		public int SkuID;
		/// The costplan id
		public int CostplanID;
		/// The merchandise item type
		public MerchandiseItemType MerchType;
		/// The text title
		public String TextName;
		/// The text message
		public String TextMessage;
		/// The trailer link
		public String TrailerLink;
		/// The root titleid
		public int RootTitleID;
		/// The link to buy
		public String BuyLink;
		/// The link to buy to cart
		public String BuyToCart;
		/// The link to rent
		public String RentLink;
		/// The link to rent to  cart
		public String RentToCart;
		/// Whether UV or not
		public boolean HasUV;
		/// The buy cost
		public String BuyCost;
		/// The rent cost
		public String RentCost;
		/// The box art link
		public String BoxArt;
		// The graphic path
		public String Graphic;

		// The graphic link
		public String GraphicLink;
		// The graphic target
		public String Target;

	}

	
	/**
	 * This one does extend MerchandiseItem, so each item carries every base field plus the ones
	 * below.
	 */
	public static class MerchandiseItemExt extends MerchandiseItem
    {
		private static final long serialVersionUID = 3736364565365431123L;
		
		/// The MPAA Rating
		public String MPAARating;
		/// The Canadian Rating
		public String CanadianRating;
		/// The runtime
		public int Runtime;
		/// The number of top critic reviews
  		public int CriticScore;
		/// The number of Flixster review
		public int FlixterRating;
  		/// The number of invidual user ratings
		public int UserRating;
		/// Whether HD or not
		public boolean HasHD;

		/// The tvshow episode number
		public int EpisodeNumber;
		///  The tvshow name
		public String TVShowName;
		/// The tvshow season number
		public int SeasonNumber;

    }

	/**
	 * Merchandise Element
	 */
	public enum MerchandiseElementType
	{
		FlashBanner,
		ShowcaseBox,
		PromoBox,
		RankedList,
		RankedListAuto,
		FeaturedReleases,
		Recommendations,
		MerchTitle,
		FreeTextBox,
		SideBanner,
		FeaturedIntelHD,
		DECE,
		Showcase,
		FlashPromo
	}

	 /**
	 * Merchandise Item
	 */
	public enum MerchandiseItemType
	{
		BuyAndRentLink,
		RentOnly,
		BuyOnly,
		TvShow,
		TvList,
		MusicVideo,
		StaticLink,
		SubscribeOnlyTitle
	}

	public static class FilterBrowseList extends BaseBrowseList
	{
		private static final long serialVersionUID = 8601575380847049783L;
		
		public int MoodId;

	}
	
	public static class MoodList extends StandardResponse
	{
		private static final long serialVersionUID = -7676282189180528047L;
		public Mood[] Items;
	}	

	/// mood
 
	public static class Mood extends StandardResponse
	{
		/**
		 * Mood extends StandardResponse, so each entry of MoodList.Items has its own ResponseCode
		 * and ResponseMessage besides the list's own.
		 */
		private static final long serialVersionUID = -7734830018222008962L;
		public int Id;
		public String Name;
		public MoodTitleType TitleType;
	}
	/// moodFilterType
 
	public enum MoodTitleType
    {
        All
        ,Other
        ,Movie
        ,Tv
    }
	
	public static class GetGiftCardInfoResponse extends StandardResponse
	{
		/**
		 * The UID only has to stay the same for this class from build to build. That its digits
		 * match other classes' UIDs, as in TradeResponse and MerchandiseItemExt, has no effect.
		 */
		private static final long serialVersionUID = -1222264565365431123L;
		public String CardNumber;
		public	String CardAccessCode;
		public String CardStatus;
		/// Type of gift card we are getting
		public GiftCardType CardType;
		public String Currency;
		public String AsOfDate;
		/**
		 * This is an int, unlike the double amounts in the tender and order types. Its largest
		 * value is 2147483647, which is 21,474,836.47 if counted in cents.
		 */
		public int CurrentBalanceInCents;	
	}

	/// Gift card type
	public enum GiftCardType
	{
		Unknown
		,CinemaNow
		,EPay
		,InComm
		,Target
	}

	
	/**
	 * This class has the same fields as DiscountCode, but the two are unrelated types, so one
	 * cannot be passed where the other is expected.
	 */
	public static class ApplyPartialGiftCodeResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1334226456365431123L;
		public DiscountCodeType DiscountType;
		public String DiscountText;
		public int DiscountAmount;
        public int GiftCertificateBalance;
	}

	public static class TradeResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1222264565365431123L;
		/**
		 * The field has the same name as its type. In code inside TradeResponse and its
		 * subclasses, a bare Trade.x is read as the field, not the class, so static access to the
		 * type has to be written DataTypes.Trade. The same holds for the AuthToken field of
		 * AuthToken and the CreditCardInfo field of CreditCardTender.
		 */
		public Trade Trade;
	}
	
	public static class Trade implements Serializable
	{
		private static final long serialVersionUID = 3667771508866271758L;
		public int TradeID;
		public int UserID;
		public int OrderID;
		public TradeItem[] TradeItems;
	}

	public static class TradeItem implements Serializable
	{
		private static final long serialVersionUID = 5667771508866271758L;
		public int PassID;
		public int SkuID;
	}

	public static class TaxItem implements Serializable
	{
		private static final long serialVersionUID = 4339491508866271758L;
		public String TaxType;
		public double TaxableBasis;
		public double TaxAmount;
		public String TaxDescription;
		public double TaxRate;
	}

	public static class OrderResponse extends StandardResponse
	{
		private static final long serialVersionUID = 1111164565365431123L;
		
		public order Order;
	}

	public static class CreditCardTender implements Serializable
	{
		private static final long serialVersionUID = 5339491508866271758L;
		public double Cost;
		public double Tax;
		public double PaymentAmount;
		public CreditCardInfo  CreditCardInfo ;
		public boolean UseStoredBillingInfo;
	}

	public static class CreditCardInfo implements Serializable
	{
		private static final long serialVersionUID = 3111111508866271758L;


	}

	public static class StoreCreditTender implements Serializable
	{
		private static final long serialVersionUID = 3339491508866271758L;
		public double Cost;
		public double Tax;
		public double AttemptAmount;
		public double PaymentAmount;
	}

	public static class GiftCardTender implements Serializable
	{
		private static final long serialVersionUID = 3139491408866271757L;
		public double Cost;
		public double Tax;
		public double PaymentAmount;
		public GiftCardInfo[]  GiftCardInfos;
	}


	public static class GiftCardInfo implements Serializable
	{
		private static final long serialVersionUID = 8539491408866271758L;
		public String CardNumber;
		public String AccessCode;
		public double AttemptAmount;
		public double PaymentAmount;
		public double Balance;
	}

	public static class Tax implements Serializable
	{
		private static final long serialVersionUID = 3139491408866271758L;
		/**
		 * The declared type is the List interface, so whether a Tax survives Java serialization
		 * depends on the list assigned. ArrayList and LinkedList serialize, but a subList view of
		 * an ArrayList does not.
		 */
		public List<TaxItem>  TaxItems;
		public double TotalTax;
	}

	public static class ServiceOrderItem implements Serializable
	{
		private static final long serialVersionUID = 5139491408866271758L;
		public Discount[] Discounts;
		public int SkuID;
		public int CostplanID;
		public double Cost;
		/**
		 * Here Tax is both the field name and its type, DataTypes.Tax. In order and
		 * CreditCardTender a field called Tax is a plain double, so whether Tax is an object or an
		 * amount depends on the class.
		 */
		public Tax  Tax;
		public double NetPrice;
		public String CouponCode;
	}
	
	public static class Discount implements Serializable
	{
		private static final long serialVersionUID = -8139491408866271758L;
		public TenderTypes TenderType;
		public double DiscountAmount;
		public DiscountTypes DiscountType;
        //Dollar Amount, Price Amount, Percent 
		public int DiscountTypeValue;
		public String TenderIdentify;
	}

	public enum TenderTypes 
	{ 
		Unknown
		,RegularTender
		,RetailerMember
		,CouponCode
		,StoreCredit
		,TargetVisa
		,TargetRed
		,TargetMaster
		,TargetDebit
		,TargetGiftCard
		,Visa
		,Master
		,AmericanExpress
		,Discover
	};

	public enum DiscountTypes  { PercentOff, CentsOff, FlatPrice, RegPrice, Free};


	public static class order implements Serializable
	{
		private static final long serialVersionUID = 8139491408866271751L;
		public int OrderID;
		/**
		 * Amounts are doubles, so most cent values are held only approximately: 0.1 + 0.2 gives
		 * 0.30000000000000004. Compare sums of these fields with a tolerance, or round to cents
		 * first, rather than with ==.
		 */
		public double Cost;
		public double TotalDiscountAmount;
		public Discount[] Discounts;
		public double NetPrice;
		public double Tax;
		public double PaymentAmount;
		public  ServiceOrderItem[] OrderItems;
		public CreditCardTender CreditCardTender;
		public StoreCreditTender StoreCreditTender;
		public GiftCardTender GiftCardTender;
	}
 

	public static class Transaction extends StandardResponse
	{
		private static final long serialVersionUID = 391456853276198708L;
		
		/// Get the Transaction Auth #.
		public String TransactionAuthNum ;
		/// Pass ID.
		public int PassID ;		
	}

	public static class FileDownloadInfo implements Serializable 
    {
		private static final long serialVersionUID = 2763424560892027372L;
		//get AssetID
		public int AssetID;
		//get Bitrate
		public String Bitrate;
		//get DownloadURL
		public String DownloadURL;
		//get LicenseURL
		public String LicenseURL;		
		//get RevocationURL
		public String RevocationURL;		
		//get CustomData
		public String CustomData;
		//get LicenseAcknowledgeURL
		public String LicenseAcknowledgeURL;
		//get FriendlyFileName
		public String FriendlyFileName;
		//get FileProperties
		public Asset FileProperties;
        //get CDNID
        public int CDNID;
	}

	public static class ContentItem extends FullTitlePurchased 
    {
		private static final long serialVersionUID = -2563220721539392815L;
		//get PrimaryFile
		public FileDownloadInfo PrimaryFile;
		//get AlternateFiles
		public FileDownloadInfo[] AlternateFiles;
		//get DownloadQueueID
		public int DownloadQueueID;
	}

	/**
	 * ContentItemCollection
	 *
	 */
	public static class ContentItemCollection extends StandardResponse
	{
		private static final long serialVersionUID = 1481991653855180085L;
		//get ContentItems
		public ContentItem[] ContentItems;
	}

	/**
	 * FileType
	 *
	 */
	public static class FileType 
    {
		//get _AccessType
		public AccessType File_AccessType;
		//get _DRMProvider
		public DRMProvider File_DRMProvider;
		//get _FileExtension
		public FileExtension File_FileExtension;
		//get _FileProfile
		public FileProfile File_FileProfile;
		//get _VideoFormat
		public VideoFormat File_VideoFormat;
	}

	/**
	 * Download File Properties
	 *
	 */
	public static final class Asset implements Serializable 
    {
		/**
		 * Asset has the same File_ fields as FileType, except File_FileExtension, plus the audio
		 * profiles. The two types are unrelated, so converting between them is done field by
		 * field.
		 */
		private static final long serialVersionUID = -6693894621568221656L;
		//get File_AccessType
		public AccessType File_AccessType;
		//get File_DRMProvider
		public DRMProvider File_DRMProvider;
		//get File_FileProfile
		public FileProfile File_FileProfile;
		//get File_VideoFormat
		public VideoFormat File_VideoFormat;
		//get AvailableAudioProfiles
		public AudioFile[] AvailableAudioProfiles;
	}
	
	public static final class AudioFile implements Serializable 
    {
		private static final long serialVersionUID = 2846490443475271004L;
		//get AssetAudioId
		public int AssetAudioId;
		//get AudioAssetProfile
		public AudioProfile AudioAssetProfile;
		//get FileLocation
		public String FileLocation;
		//get ContainsVideo
		public boolean ContainsVideo;
	}
		
	/**
	 * Download Audio Profile
	 *
	 */
	public enum AudioProfile 
    {
		Stereo_Standard
		,Dolby_Stereo_AC3
		,Dolby_Digital_Plus_Stereo
		,Dolby_Digital_Plus_51
		,DTS_Express_Stereo
		,DTS_Express_51
	}

	/**
	 * Stream API Purchase Type
	 */
	public enum StreamAPIPurchaseType
    {
		rent
        ,buy
        ,any
	};
	
	/**
	 * Download Bonus Asset Type
	 *
	 */
	public enum BonusAssetType 
    {
		Trailer
	}

	/**
	 * Download File Profile
	 *
	 */
	public enum FileProfile 
    {
		UNKNOWN
		,STANDARD
		,HIGH_DEFINITION
		,PORTABLE
		,PORTABLE_STANDARD
		,PORTABLE_WIDE
		,STANDARD_DEFINITION_3D
		,HIGH_DEFINITION_3D
		,STANDARD_DEFINITION_REALD_3D
		,HIGH_DEFINITION_REALD_3D
	}

	/**
	 * Download Bonus Asset
	 *
	 */
	public static final class BonusAsset implements Serializable 
    {
		private static final long serialVersionUID = 883488484759775056L;
		//get BonusAssetID
		public int BonusAssetID;
		//get BonusType
		public BonusAssetType BonusType;
		//get Profile
		public FileProfile Profile;
	}

	/**
	 * Download File Access Type
	 *
	 */
	public enum AccessType 
    {
		UNKNOWN
		,DOWNLOAD
		,STREAM
	}
	
	/**
	 * DRM Provider
	 *
	 */
	public enum DRMProvider 
    {
		UNKNOWN
		,WMDRM_10
		,TIVO_DRM
		,WIDEVINE
		,WMDRM_7
		,WMDRM_9
		,FLUX
		,DIVX
		,Intel_MV
		,RTMPE
		,FLASH_ACCESS
		,PLAY_READY
	}

	/**
	 * Download Video Format
	 *
	 */
	public enum VideoFormat 
    {
		UNKNOWN
		,WMV9
		,MPEG2_TIVO
		,MPEG2_Standard
		,VC1
		,DIVX
		,H264
		,FLUX
		,MKV
	}

	/**
	 * DivX Request Response
	 *
	 */		
	public static class DivX 
    {
		public static class RequestResponse 
        {
			//get responseCode
			public int responseCode;
			//get responseMessage
			public String responseMessage;
		}
		
		public static class RequestLicense
        {
			/**
			 * Qualify the superclass as DivX.RequestResponse. Inside RequestLicense the bare name
			 * RequestResponse means this nested class itself, so leaving out the qualifier would
			 * make the class extend itself, and that does not compile.
			 */
			public static class RequestResponse extends DivX.RequestResponse 
            {
				//get LicenseData
				public String LicenseData;
			}
		}

		public static class GetStreamAsset 
        {
			/**
			 * Like the class of the same name under RequestLicense, this extends the outer
			 * DivX.RequestResponse, so responseCode and responseMessage come from there. The
			 * qualifier is needed for the same reason.
			 */
			public static class RequestResponse extends DivX.RequestResponse 
            {
				//get assetID
				public int assetID;

				//get startTimeSeconds
				public int startTimeSeconds;

				//get streamingAssetLocation
				public String streamingAssetLocation;
				
				//get DRMServerURL
				public String DRMServerURL;
				
				//get DRMACKServerURL
				public String DRMACKServerURL;
				
				//get CustomData
				public String CustomData;
				
				//get streamid
				public String streamid;
				
				//get status
				public StreamStatus status;
				
				//get hearbeat url
				public String heartbeatURL;

				//get hearbeat poll interval
				public int heartbeatPollInSeconds;
			}
		}
	}

	/**
	 * StreamStatus 
	 *
	 */
	public  enum StreamStatus
    {
		/**
		 * This enum is shared by FullTitlePurchased.StreamPlayStatus, the DivX GetStreamAsset
		 * response and GetStreamingAssetLocationResponse. A constant added here can appear in all
		 * three, so switches over it need a default branch.
		 */
		play
		,stopped
		,paused
		,resumeplay
		,errorinplayback
	}
	
	/**
	 * File Extension
	 *
	 */
	public enum FileExtension 
    {
		AUTOPOPULATE
		,UNKNOWN
		,WMV
		,MPEG
		,MP4
		,FLUX
		,AVI
		,QT
		,FLV
		,RM
		,DIVX
	}

	/**
	 *  WatchStatus 
	 *
	 */
	public static enum WatchStatus 
    {
		WatchNow  
		,ExpiredRental
		,NotAvailable_HoldBack
		,NotAvailable_LicensorRestricted
		,NotAvailable_NotArrived
		,NotAvailable_In_This_Store
		,NotAvailable_In_This_Territory
		,NotAvailable_Device
		,NotAvailable_Aired_Episode
		,NotAvailable_Pre_Ordered
	}

    /**
     * Person Sort Option 
     *
     */
    public static enum PersonSortOption 
    {
        None
        ,FirstName
        ,FirstNameDesc
        ,LastName
        ,LastNameDesc
    }
    
	/**
	 * Purchase Type Filter 
	 *
	 */
	public enum PurchaseTypeFilter 
    {
		/**
		 * valueOf is case-sensitive, and these constants are lower case.
		 * PurchaseTypeFilter.valueOf("Buy") throws IllegalArgumentException, while
		 * ProductName.valueOf("Buy") succeeds.
		 */
		any
		,buy
		,rent
		,subscription
	}
	
	 /**
	 * Profile Filter 
	 *
	 */
	public static enum ProfileFilter 
    {
		none
		,hd
		,portable
	}

	 /**
	 * Browse List Sort 
	 *
	 */
	public static enum BrowseListSort 
    {
		standard
		,purchase
		,recommend
		,release
		,atoz
		,ztoa
		,dateAdded
		,datePurchased
	}

	 /**
	 * Title Classification
	 *
	 */
	public static enum TitleClassification 
    { 
        Movie
        ,TV_Show
		,TV_Season
        ,TV_Episode
		,Lifestyle
	}

	/**
	 * Ownership State for a single title
	 * 
	 * 
	 *
	 */
	public static enum OwnershipState 
	{
	  //User doesn't own any passes for this title
	  Not_Owned,
	  // User bought SD
	  Bought_SD,    
	  // User bought HD
	  Bought_HD,    	     
	  // User has an active SD rental
	  Active_Rental_SD,    
	  // User has an active HD rental
	  Active_Rental_HD,
	  // The SD rental is expired
	  Expired_Rental_SD,  
	  // The HD rental is expired
	  Expired_Rental_HD,    
	  // User owns some episodes of series so the series is not fully owned
	  TV_Own_Some_Episodes,    
	  // User owns all episodes in season bought as SD
	  TV_Own_Season_SD,   
	  // User owns all episodes in season bought as HD
	  TV_Own_Season_HD, 
	}        

	/**
	 * Purchase Details
	 *
	 */
	public static class PurchaseDetails extends StandardResponse
	{
		private static final long serialVersionUID = -5935054843954957181L;
		
		//get State
		public OwnershipState State;
		//get PassID
		public int PassID;
		//get IsAvailable
		public boolean IsAvailable;
	}

	/// Title Wheel Options 
	 
	public static enum TitleWheelOptions 
    {
		s_all
		,s_genres
		,s_mood
		,s_plot
		,s_time
		,s_place
		,s_audience
		,s_praise
		,m_cast_bios
		,m_images
		,r_critics
		,r_user_revs
		,m_cast_crew
		,w_scenes
		,m_credits
        ,m_technical_details
	}

    
    /**
     * Wish List Wheel Options 
     */
    public static enum WishListWheelOption
    {
        All
        ,Movie
        ,TV_Show
    }

    /**
     * Media Profile Option 
     */
    public static enum enumMediaProfile
    {
        /// Standard definition
        sdMediaProfile
        /// High definition
        ,hdMediaProfile
        
    }


	/**
	 * Search Wheel Options 
	 *
	 */
	public static enum SearchWheelOptions 
    {
		Title,
		Actor,
		Director,
		Writer,
		Keyword
	}

	 /**
	 * Title-Only Filters 
	 */
	public static enum TitleTypeFilter 
    {
		any
		,tv
		,movies
	}
	
    /**
	 * File Filter
	 *
	 */
	public static enum FileFilter 
    {
		none
		, any
		, streamonly
		, downloadonly
	}
	
	/**
	 * Person 
	 *
	 */
	public static class Person extends StandardResponse implements Serializable  {
		/**
		 * Each Person in PersonList.Persons likewise carries its own response fields, because
		 * Person extends StandardResponse.
		 */
		private static final long serialVersionUID = 8352772947645969088L;
		
		//get CastId
		public int CastID;
		//get Role in movie
		public String Role;
		//get Name
		public String Name;
		//get Bio
		public String Bio;
		//get SnapURL
		public String SnapURL;
		//get Items
		public BrowseItemExt[] Items;
		//get Addendum
		public NameAndValue[] Addendum;
	}
	
    /**
	 * Person List
	 *
	 */
	public static class PersonList extends StandardResponse implements Serializable  {
		private static final long serialVersionUID = -3853206010611731953L;
		
		//get Persons
		public Person[] Persons;
		//get PageNum
		public int PageNum;
		//get ItemsPerPage
		public int ItemsPerPage;
		//get TotalItems
		public int TotalItems;
		//get TotalPages
		public int TotalPages;
		//get ResponseCode
		public int ResponseCode;
		//get ResponseMessage
		public String ResponseMessage;
	}
		/**
	 * Cast And Crew List
	 *
	 */
	public static class CastAndCrewList extends StandardResponse  implements Serializable 
    {
		private static final long serialVersionUID = 7461966555101647797L;
		
		//get TitleID
		public int TitleID;
		//get Credits
		public CastAndCrew[] CastMembers;
	}

	/**
	 * CastAndCrew
	 *
	 */
	public static class CastAndCrew extends StandardResponse  implements Serializable 
    {
		private static final long serialVersionUID = 7090765125756575313L;
		
		//get CastId
		public int CastID;
		//get Title of the Name
		public String Role;
		//get Name
		public String Name;
    }

	/**
	 * CastBios
	 *
	 */
	public static class CastBios extends StandardResponse  implements Serializable 
    {
		private static final long serialVersionUID = 4613391205323899847L;
		//get TitleID
		public int TitleID;
		//get CastBioList
		public CastBio[] CastMembers;
	}

	/**
	 * CastBio
	 *
	 */
	public static class CastBio extends CastAndCrew  implements Serializable 
    {
		/**
		 * Through CastAndCrew, each bio also carries its own ResponseCode and ResponseMessage,
		 * separate from those on the enclosing CastBios.
		 */
		private static final long serialVersionUID = 6106475174421158204L;
		//get bio
		public String Bio;
		
		//get SnapURL
		public String SnapURL;
	}

	/**
	 * Credits
	 *
	 */	
	public static class Credits extends StandardResponse  implements Serializable 
    {
		private static final long serialVersionUID = 3465690676617717119L;
		//get CastMetaValues
		public NameAndValue[] CastMetaValues;
		//get ProductionMetaValues
		public NameAndValue[] ProductionMetaValues;
	}

	/**
	 * Neither this class nor any other type in this file defines equals or hashCode. Two pairs
	 * with the same KeyName and KeyValue are therefore unequal, and both stay in a HashSet. An
	 * array of pairs can also hold the same KeyName twice, and nothing here prevents it.
	 */
	public static final class NameAndValue  implements Serializable 
    {
		private static final long serialVersionUID = 8408014395930440439L;
		/// GetKeyName 
		public String KeyName;
		// GetKeyValue
		public String KeyValue;
	}

	/**
	 * Gene Wheel Option
	 *
	 */
	public static class GeneWheelOption  implements Serializable 
    {
		private static final long serialVersionUID = -5161704986741412657L;
		//get WheelOption
		public TitleWheelOptions WheelOption;
		//get GeneList
		public Gene[] GeneList;

	}
	
	/**
	 * Genes By Wheel Option
	 *
	 */
	public static class GenesByWheelOption  extends StandardResponse implements Serializable 
    {
		private static final long serialVersionUID = -6146575239834024804L;
		//get TitleId
		public int TitleId;
		//get WheelOption
		public TitleWheelOptions WheelOption;
		//get GeneList
		public Gene[] GeneList;
	}

	/**
	 * Genes By Wheel Option Plural
	 *
	 */
	public static class GenesByWheelOptionPlural  extends StandardResponse implements Serializable 
    {
		private static final long serialVersionUID = -3286387362933819541L;
		//get TitleId
		public int TitleId;
		//get WheelOptions
		public GeneWheelOption[] WheelOptions;
	}

	/**
	 * Gene
	 *
	 */
	public static class Gene implements Serializable
    {
		/**
		 * GeneId is a long here and in BrowseByGene, while TitleId and the other ids are int.
		 * Casting it to int keeps only the low 32 bits: (int) 4294967297L is 1.
		 */
		private static final long serialVersionUID = -5700925231069496897L;
		//get GeneId
		public long GeneId;
		//get Name
		public String Name;
	}

	/**
	 * Image List
	 *
	 */
	public static class ImageList extends StandardResponse implements Serializable  {
		private static final long serialVersionUID = 241895530747073282L;
		//get TitleID
		public int TitleID;
		//get Images
		public OrbitImage[] Images;
	}

	/**
	 * Orbit Image
	 *
	 */
	public static class OrbitImage implements Serializable 
    {
		private static final long serialVersionUID = 7990732895744845402L;
		//get TimeCode
		public int TimeCode;
		//get ImageName
		public String ImageName;
		//get ImageURL
		public String ImageURL;
	}

	/**
	 * Movie Review List
	 *
	 */	
	public static class MovieReviewList extends StandardResponse  implements Serializable 
    {
		private static final long serialVersionUID = 5858532638271089192L;
		//get ReviewTypeFilter
		public MovieReviewType ReviewTypeFilter;
		//get TitleID
		public int TitleID;
		//get Reviews
		public MovieReview[] Reviews;
	}

	/**
	 * Movie Review
	 *
	 */
	public static class MovieReview implements Serializable
    {		
		private static final long serialVersionUID = -6196918142607170460L;
		//get Review
		public String Review;
		//get ReviewType
		public MovieReviewType ReviewType;
		//get Publication
		public String Publication;
		//get Reviewer
		public String Reviewer;
		//get ReviewerImage
		public String ReviewerImage;
		//get ReviewDate
		public String ReviewDate;
		//get Rating
		public double Rating;
		//get ReviewFreshnessScore
		public String ReviewFreshnessScore;
	}

	 /**
	 * Enum - Movie Review Type
	 *
	 */	
	public static enum MovieReviewType   
	{
		Undefined
		,CritictsReview
		,UserReview
	}

	/**
	 * Technical Details
	 *
	 */	
	public static class TechnicalDetails extends StandardResponse implements Serializable 
    {
		private static final long serialVersionUID = -8610883499726785714L;
		//get TechnicalDetailItems
		public TechnicalDetailItem[] TechnicalDetailItems;
	}

	public static class TechnicalDetailItem implements Serializable 
    {
		private static final long serialVersionUID = 8981829657193051000L;
		//get Name
		public String Name;
		//get AudioEncoding
		public String AudioEncoding;
		//get AudioFormat
		public String AudioFormat;
		//get AudioBitRate
		public String AudioBitRate;		
		//get VideoEncoding
		public String VideoEncoding;
		//get VideoRecordingFormat
		public String VideoRecordingFormat;
		//get AvailableBitRates
		public String AvailableBitRates;
	}
	
	/**
	 * Streaming Asset Location Response
	 *
	 */
	public static class GetStreamingAssetLocationResponse extends StandardResponse 
    {
		private static final long serialVersionUID = -7457073418379082347L;
		//get Status
		public StreamStatus Status;
		//get AssetID
		public int AssetID;
		//get StartTimeSeconds
		public int StartTimeSeconds;
		//get StreamingAssetLocation
		public String StreamingAssetLocation;
		//get DRMServerURL
		public String DRMServerURL;
		//get DRMACKServerURL
		public String DRMACKServerURL;
		//get CustomData
		public String CustomData;
		//get StreamID
		public String StreamID;
		//get AvailableClosedCaptions
		public ClosedCaption[] AvailableClosedCaptions;
		//get hearbeat url
		public String HeartbeatURL;
		//get hearbeat Interval
		public int HeartbeatPollInSeconds;
	}

	/**
	 * ClosedCaption List
	 *
	 */
	public static class ClosedCaption implements Serializable 
    {
		private static final long serialVersionUID = -8439491408866271758L;
		//get Profile
		public String Profile;
		//get Language
		public String Language;
		//get ClosedCaptionAssetLocation;
		public String ClosedCaptionAssetLocation;
	}

	/**
	 * Browse Item Purchased
	 *
	 */
	public static class BrowseItemPurchased extends BrowseItem
    {
		private static final long serialVersionUID = -4796612640520214330L;
		//get PassID
		public int PassID;
		//get ContentID
		public String ContentID;
		//get RightsTokenID
		public String RightsTokenID;
		//get ALID
		public String ALID;
		//get FulfillmentWebLoc
		public String FulfillmentWebLoc;
		//get FulfillmentManifestLoc
		public String FulfillmentManifestLoc;		
		//get StreamWebLoc	
		public String	StreamWebLoc	;
		/**
		 * IsPassUV is a boolean here, in LibraryBrowseItem and in LibFilterItem, but a String in
		 * FullTitlePurchased. Copying it between these types needs a conversion.
		 */
		public boolean IsPassUV;
		//get DiscreteMediaRemaining
		public int DiscreteMediaRemaining;
	}

	/**
	 * Product
	 *
	 */
	public static final class Product implements Serializable
    {		
		private static final long serialVersionUID = 8522460164906365033L;
		//get SkuID
		public int SkuID;

        //get the price
        public double Price;

        //get if as related to UV or not
        public String IsUV;

        //get the promo text e.g. Rent 1 Free
        public String PromoText;

        //get the promo desc e.g. Deeper description of what the promotion is
        public String PromoDesc;

		//get the expireDateUTC
		public String ExpireDateUTC;

        //get PurchaseType
        public PurchaseTypeFilter PurchaseType;
        
        //get assets
        public Asset[] AvailableAssets;
        
        //get Promotion Badging
        public PromotionBadging[] PromotionBadgings;
        
        //get SkuType
        public ProductName SkuType;
        
        //get RentalPeriod
        public int RentalPeriod;
	}

	public static final class PromotionBadging implements Serializable
    {
		private static final long serialVersionUID = -2105014741924075385L;
		//get Badge Text e.g. Save 20%
		public String BadgingDescription;
		//get Badging Type
		public String BadgingType;

    }
	
	public static enum ProductName
    {
		/**
		 * Declaration order sets ordinal(), so inserting a constant in the middle renumbers every
		 * later one. For example, a new constant placed before HDBuy moves HDBuy from 11 to 12.
		 * Append at the end if anything stores or compares ordinals.
		 */
		None 
        , Buy 
        , Rent 
        , CSS 
        , SubscriptionDownload 
        , SubscriptionStream 
        , DellConfig2000
        , Portable
        , Trailer
        , DellConfig2010
        , AdultSubRent
        , HDBuy
        , HDRent
        , Free
        , RootStream
        , UVBuy						//Buy SD UV
        , SDBuyUpgrade              //SD upgrade
        , SDNQBuyUpgrade
        , HDBuyUpgrade
        , HDNQBuyUpgrade
		, HDUPBuyUpgrade			//HD UV upgrade
        , HDUPNQBuyUpgrade
		, DCBuy						//Buy SD digital copy
        , HDDCBuy					//Buy HD digital copy
		, HDUVBuy					//Buy HD UV
	}
	
	public static enum ElementType
	{
		/**
		 * These are the same names as MerchandiseElementType in a different order:
		 * FeaturedReleases is ordinal 0 here and 5 there. Convert between the two with
		 * valueOf(x.name()), not by ordinal.
		 */
		FeaturedReleases
		,FlashBanner
		,ShowcaseBox
		,PromoBox
		,RankedList
		,RankedListAuto
		,Recommendations
		,MerchTitle
		,FreeTextBox
		,SideBanner
		,FeaturedIntelHD
		,DECE
		,Showcase	
		,FlashPromo
	}
}
