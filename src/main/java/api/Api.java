/*
 * Provides typed client stubs for a set of remote web services, with one inner class per service
 * area and a single Api object as the entry point. Each stub extends ClientProtocol. Its
 * constructor passes the base class a namespace, an interface path and an endpoint URL, then
 * attaches a UsernameToken, picks an ASMX or SVC envelope type and installs a settings header
 * object. Each public method calls Invoke with an operation name and its arguments and casts the
 * returned object to the expected type. The no-argument getters create a stub on first use and
 * return that same instance afterwards. The getters that take a user ID and password build a new
 * stub on every call, using an alternate settings class.
 */
package api;

import api.DataTypes.*;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;

/**
 * Holds one cached stub per service area. A stub is created only when its no-argument getter is
 * first called.
 */
public class Api {
	/**
	 * Each field below starts null and is set by the matching no-argument getter. Nothing in this
	 * class clears or replaces a field once it is set.
	 */
	private Browse mBrowse = null;
	private TitleData mTitleData = null;
	private Stream mStream = null;
	private AuthorizeUser mAuthorizeUser = null;
	private Library mLibrary = null;
	private Authorize mAuthorize = null;
	private AuthorizeUV mAuthorizeUV = null;
	private Commerce mCommerce = null;
	private Search mSearch = null;
	private WishList mWishList = null;
	private Utility mUtility = null;
	private Download mDownload = null;
	private LicenseBusinessLogic mLicenseBusinessLogic = null;
	private DivX mDivX = null;

	/**
	 * Builds the Browse stub on the first call and returns that same object on every later call.
	 * The shared web service credentials and the browse environment URL are therefore read from
	 * OrbitManager only once, when the stub is built.
	 */
	public Browse getBrowse() {
		if (mBrowse == null)
			mBrowse = new Browse();
		return mBrowse;
	}
	
	/**
	 * Builds a new Browse stub on every call from the given credentials and the alternate settings
	 * header. The result is never stored in mBrowse, so it does not replace the shared cached stub
	 * and is not reused by a later call.
	 */
	public Browse getBrowse(String UserID, String password) {
		return new Browse(UserID, password);
	}

	/**
	 * Same lazy-cache pattern as getBrowse, for the title data service.
	 */
	public TitleData getTitleData() {
		if (mTitleData == null)
			mTitleData = new TitleData();
		return mTitleData;
	}
	
	/**
	 * Uncached, like the two-argument getBrowse. The caller owns the returned stub.
	 */
	public TitleData getTitleData(String UserID, String password) {
		return new TitleData(UserID, password);
	}

	/**
	 * The cached Stream stub chooses its file filter from the Android API level when it is
	 * constructed, on the first call of this getter.
	 */
	public Stream getStream() {
		if (mStream == null)
			mStream = new Stream();
		return mStream;
	}
	/**
	 * The second argument goes to the Stream constructor as the token password. A new stub is
	 * built each time.
	 */
	public Stream getStream(String UserID, String servicePassword) {
		return new Stream(UserID, servicePassword);
	}

	/**
	 * The cached stub is built by the no-argument AuthorizeUser constructor, which uses the shared
	 * web service username and password from OrbitManager.
	 */
	public AuthorizeUser getAuthorizeUser() {
		if (mAuthorizeUser == null)
			mAuthorizeUser = new AuthorizeUser();
		return mAuthorizeUser;
	}
	
	/**
	 * Builds a new AuthorizeUser stub on every call. It carries the caller's credentials and
	 * copies the API key, auth token and session ID from OrbitManager at construction time.
	 */
	public AuthorizeUser getAuthorizeUser(String UserID, String servicePassword) {
		return new AuthorizeUser(UserID, servicePassword);
	}

	/**
	 * The library service has only this cached form. There is no credentialed getter for it.
	 */
	public Library getLibrary() {
		if (mLibrary == null)
			mLibrary = new Library();
		return mLibrary;
	}

	/**
	 * Uses the no-argument Authorize constructor, so the cached stub always authenticates with the
	 * shared web service credentials.
	 */
	public Authorize getAuthorize() {
		if (mAuthorize == null)
			mAuthorize = new Authorize();
		return mAuthorize;
	}

	/**
	 * Built once with the uv_auth environment URL and then reused.
	 */
	public AuthorizeUV getAuthorizeUV() {
		if (mAuthorizeUV == null)
			mAuthorizeUV = new AuthorizeUV();
		return mAuthorizeUV;
	}

	/**
	 * Cached commerce stub. Its file filter is read from OrbitManager once, at first use.
	 */
	public Commerce getCommerce() {
		if (mCommerce == null)
			mCommerce = new Commerce();
		return mCommerce;
	}
	
	/**
	 * Same lazy-cache pattern as the other getters, for the wish list service.
	 */
	public WishList getWishList() {
	    if (mWishList == null)
	        mWishList = new WishList();
	    return mWishList;
	}
	
	/**
	 * Cached search stub, which uses the SVC envelope rather than ASMX.
	 */
	public Search getSearch() {
		if (mSearch == null)
			mSearch = new Search();
		return mSearch;
	}
	
	/**
	 * Cached utility stub built with the shared credentials and the plain settings header.
	 */
	public Utility getUtility() {
		if (mUtility == null)
			mUtility = new Utility();
		return mUtility;
	}
	
	/**
	 * Builds a new Utility stub each call with the caller's credentials. It is not stored in
	 * mUtility.
	 */
	public Utility getUtility(String UserID, String servicePassword) {
		return new Utility(UserID, servicePassword);
	}

	/**
	 * The cached license stub has no UsernameToken and no settings header; see its constructor.
	 */
	public LicenseBusinessLogic getLicenseBusinessLogic() {
		if (mLicenseBusinessLogic == null)
			mLicenseBusinessLogic = new LicenseBusinessLogic();
		return mLicenseBusinessLogic;
	}
	
	/**
	 * Built once with the download environment URL and then reused.
	 */
	public Download getDownload() {
		if (mDownload == null)
			mDownload = new Download();
		return mDownload;
	}
	
	/**
	 * The request-building class holds no fields of its own, so caching one instance is enough.
	 * Each of its methods creates a fresh request object per call.
	 */
	public DivX getDivX() {
		if (mDivX == null)
			mDivX = new DivX();
		return mDivX;
	}
	
	/**
	 * Unlike the other stubs this class does not extend ClientProtocol. Each public method creates
	 * a private one-shot ClientProtocol subclass bound to a single URL. It fills in the API key,
	 * device unique ID, device type and auth token from static DeviceSettings fields and calls
	 * that subclass's method, which runs Invoke.
	 */
	final public class DivX {
		
		/**
		 * Uses OrbitManager.getDefaultKey() as the host prefix and puts the token as the last path
		 * segment before default.ashx. For token Heartbeat, for example, the URL ends in
		 * /api/DivX/Heartbeat/default.ashx. Each request class therefore gets its own endpoint.
		 */
		private String getUrl(String token) {
			return "https://" + OrbitManager.getDefaultKey() +
					".videostore.example/api/DivX/" + token + "/default.ashx";
		}
		/**
		 * Passes an empty namespace and interface path to the base constructor, so only the URL
		 * from getUrl tells this request apart from the others. Every sibling class below is built
		 * the same way.
		 */
		final private class GetStreamingURL extends ClientProtocol {
			
			private GetStreamingURL() {
				super("", "", DivX.this.getUrl("getStreamingURL"));
			}
			
			/**
			 * Six wire names, matched by position to the six values handed to Invoke. A value
			 * added to one list without the other shifts every later name onto the wrong value.
			 */
			@ParameterNames({
				"APIKey",
				"DeviceUniqueID",
				"DeviceTypeID",
				"AuthToken",
				"PassID", 
				"FileProfile"})
			DataTypes.DivX.GetStreamAsset.RequestResponse DivXGetStreamingURL(
					String APIKey, 
					String DeviceUniqueID, 
					int DeviceTypeID, 
					String AuthToken, 
					int PassID, 
					DataTypes.FileProfile FileProfile) throws IOException {
				
				 // The operation name passed to Invoke (DivXGetStreamingURL) is separate from the
				 // URL token (getStreamingURL). The cast throws ClassCastException if Invoke
				 // returns any non-null object of another type.
				 return (DataTypes.DivX.GetStreamAsset.RequestResponse) 
				 		Invoke("DivXGetStreamingURL", 
				 				APIKey,
				 				DeviceUniqueID,
				 				DeviceTypeID,
				 				AuthToken,
				 				PassID,
				 				FileProfile);
			}
		}
		
		/**
		 * Same request shape and response type as GetStreamingURL, sent to the getLastStreaming
		 * endpoint under its own operation name.
		 */
		final private class GetLastStreaming extends ClientProtocol {
			
			private GetLastStreaming() {
				super("", "", DivX.this.getUrl("getLastStreaming"));
			}
			
			@ParameterNames({
				"APIKey",
				"DeviceUniqueID",
				"DeviceTypeID",
				"AuthToken",
				"PassID", 
				"FileProfile"})
			DataTypes.DivX.GetStreamAsset.RequestResponse DivXGetLastStreaming(
					String APIKey, 
					String DeviceUniqueID, 
					int DeviceTypeID, 
					String AuthToken, 
					int PassID, 
					DataTypes.FileProfile FileProfile) throws IOException {
				
				 return (DataTypes.DivX.GetStreamAsset.RequestResponse) 
				 		Invoke("DivXGetLastStreaming", 
				 				APIKey,
				 				DeviceUniqueID,
				 				DeviceTypeID,
				 				AuthToken,
				 				PassID,
				 				FileProfile);
			}
		}
		
		/**
		 * Sends only the caller's custom data and a content ID, with none of the device identity
		 * fields, and expects the RequestLicense response type.
		 */
		final private class StreamKeyServerProxy extends ClientProtocol {
			
			private StreamKeyServerProxy() {
				super("", "", DivX.this.getUrl("StreamKeyServerProxy"));
			}
			
			@ParameterNames({
				"CustomData",
				"ContentID"})
			DataTypes.DivX.RequestLicense.RequestResponse DivXStreamKeyServerProxy(
					String CustomData, String ContentID) throws IOException {
				
				 return (DataTypes.DivX.RequestLicense.RequestResponse) 
				 		Invoke("DivXStreamKeyServerProxy", 
				 				CustomData,
				 				ContentID);
			}
		}	
		
		/**
		 * The URL token is StreamKeyServerAck, whose casing differs from the class name. The path
		 * is built from the token string, not from the class name.
		 */
		final private class StreamKeyServerACK extends ClientProtocol {
			
			private StreamKeyServerACK() {
				super("", "", DivX.this.getUrl("StreamKeyServerAck"));
			}
			
			@ParameterNames({
				"CustomData"})
			DataTypes.DivX.RequestResponse DivXStreamKeyServerAck(
					String CustomData) throws IOException {
				
				 return (DataTypes.DivX.RequestResponse) 
				 		Invoke("DivXStreamKeyServerAck", 
				 				CustomData);
			}
		}	
		
		/**
		 * The lightest request here: one custom data string and no device fields.
		 */
		final private class Heartbeat extends ClientProtocol {
			
			private Heartbeat() {
				super("", "", DivX.this.getUrl("Heartbeat"));
			}
			
			@ParameterNames({
				"CustomData"})
			DataTypes.DivX.RequestResponse DivXHeartbeat(
					String CustomData) throws IOException {
				
				 return (DataTypes.DivX.RequestResponse) 
				 		Invoke("DivXHeartbeat", 
				 				CustomData);
			}
		}	
		
		/**
		 * Identifies the stream by a String streamID rather than an int pass ID. Its wire names
		 * streamID and stopTimeSeconds begin in lower case, unlike the sibling requests.
		 */
		final private class SendStopMessageForStream extends ClientProtocol {
			
			private SendStopMessageForStream() {
				super("", "", DivX.this.getUrl("sendStopMessageForStream"));
			}
			
			@ParameterNames({
				"APIKey",
				"DeviceUniqueID",
				"DeviceTypeID",
				"AuthToken",
				"streamID",
				"stopTimeSeconds"})
			DataTypes.DivX.RequestResponse DivXsendStopMessageForStream(
					String APIKey, 
					String DeviceUniqueID, 
					int DeviceTypeID, 
					String AuthToken, 
					String streamID, 
					int stopTimeSeconds) throws IOException {
				
				 return (DataTypes.DivX.RequestResponse)  
				 		Invoke("DivXsendStopMessageForStream", 
				 				APIKey,
				 				DeviceUniqueID,
				 				DeviceTypeID,
				 				AuthToken,
				 				streamID,
				 				stopTimeSeconds);
			}
		}	
		
		/**
		 * The four device fields plus the pass ID and a resume position in seconds, both sent as
		 * ints.
		 */
		final private class UpdateResumeTimeForPass extends ClientProtocol {
			
			private UpdateResumeTimeForPass() {
				super("", "", DivX.this.getUrl("UpdateResumeTimeForPass"));
			}
			
			@ParameterNames({
				"APIKey",
				"DeviceUniqueID",
				"DeviceTypeID",
				"AuthToken",
				"PassID", 
				"ResumeTimeInSeconds"})
			DataTypes.DivX.RequestResponse DivXUpdateResumeTimeForPass(
					String APIKey, 
					String DeviceUniqueID, 
					int DeviceTypeID, 
					String AuthToken, 
					int PassID, 
					int ResumeTimeInSeconds) throws IOException {

				return (DataTypes.DivX.RequestResponse)
				 		Invoke("DivXUpdateResumeTimeForPass", 
				 				APIKey,
				 				DeviceUniqueID,
				 				DeviceTypeID,
				 				AuthToken,
				 				PassID,
				 				ResumeTimeInSeconds);
			}
		}	
		
		/**
		 * Five values only. No file profile is sent for a bonus asset, unlike the two streaming
		 * requests, but the response type is the same GetStreamAsset one.
		 */
		final private class GetBonusAssetLocation extends ClientProtocol {
			
			private GetBonusAssetLocation() {
				super("", "", DivX.this.getUrl("getBonusAssetLocation"));
			}
			
			@ParameterNames({
				"APIKey",
				"DeviceUniqueID",
				"DeviceTypeID",
				"AuthToken",
				"BonusAssetID" })
			DataTypes.DivX.GetStreamAsset.RequestResponse DivXGetBonusAssetLocation(
					String APIKey, 
					String DeviceUniqueID, 
					int DeviceTypeID, 
					String AuthToken, 
					int BonusAssetID) throws IOException {

				return (DataTypes.DivX.GetStreamAsset.RequestResponse) 
				 		Invoke("DivXGetBonusAssetLocation", 
				 				APIKey,
				 				DeviceUniqueID,
				 				DeviceTypeID,
				 				AuthToken,
				 				BonusAssetID);
			}
		}	
	    
		/**
		 * The caller supplies only the pass and the file profile. The API key, device unique ID,
		 * device type and auth token are read from static DeviceSettings fields at the moment of
		 * the call, so whatever those fields hold then is what is sent.
		 */
		public DataTypes.DivX.GetStreamAsset.RequestResponse DivXGetStreamingURL(
				int PassID, 
				DataTypes.FileProfile FileProfile) throws IOException {
		
			return new GetStreamingURL().DivXGetStreamingURL(
		    		DeviceSettings.ApiKey, //String APIKey, 
		    		DeviceSettings.DestinationUniqueID, //String DeviceUniqueID,  
		    		DeviceSettings.DeviceType, //int DeviceTypeID
		    		DeviceSettings.AuthToken, //String AuthToken
		    		PassID, //int PassID, 
		    		FileProfile); //DataTypes.FileProfile FileProfile
		}
	    
		/**
		 * Same argument sourcing as DivXGetStreamingURL, routed to the getLastStreaming endpoint.
		 */
		public DataTypes.DivX.GetStreamAsset.RequestResponse DivXGetLastStreaming(
				int PassID, 
				DataTypes.FileProfile FileProfile) throws IOException {
		
			return new GetLastStreaming().DivXGetLastStreaming(
		    		DeviceSettings.ApiKey, //String APIKey, 
		    		DeviceSettings.DestinationUniqueID, //String DeviceUniqueID,  
		    		DeviceSettings.DeviceType, //int DeviceTypeID
		    		DeviceSettings.AuthToken, //String AuthToken
		    		PassID, //int PassID, 
		    		FileProfile); //DataTypes.FileProfile FileProfile
		}
	    
		/**
		 * The content ID is a fixed literal, so every proxy request sends the same ID whatever the
		 * caller passes as custom data.
		 */
		public DataTypes.DivX.RequestLicense.RequestResponse DivXStreamKeyServerProxy(String CustomData) throws IOException {

			return new StreamKeyServerProxy().DivXStreamKeyServerProxy(
		    		CustomData,
		    		// ContentID is hard coded
		    		"F37F0552-45E5-41da-8DE5-E9229F4BF533"); 
		}
		
		/**
		 * Builds a new request object for each acknowledgement. No state is kept between calls.
		 */
		public DataTypes.DivX.RequestResponse DivXStreamKeyServerAck(String CustomData) throws IOException {
			
			return new StreamKeyServerACK().DivXStreamKeyServerAck(CustomData); 
		}
		
		/**
		 * Passes the custom data straight through. No device fields are added here.
		 */
		public DataTypes.DivX.RequestResponse DivXHeartbeat(String CustomData) throws IOException {
			return new Heartbeat().DivXHeartbeat(CustomData); 
		}
		
		/**
		 * Device identity again comes from the DeviceSettings statics. Only the stream ID and the
		 * stop time come from the caller.
		 */
		public DataTypes.DivX.RequestResponse DivXsendStopMessageForStream(
				String streamID, 
				int stopTimeSeconds) throws IOException {
		
			return new SendStopMessageForStream().DivXsendStopMessageForStream(
		    		DeviceSettings.ApiKey, //String APIKey, 
		    		DeviceSettings.DestinationUniqueID, //String DeviceUniqueID,  
		    		DeviceSettings.DeviceType, //int DeviceTypeID
		    		DeviceSettings.AuthToken, //String AuthToken
		    		streamID,
		    		stopTimeSeconds); 
		}
		
		/**
		 * Mirrors DivXGetStreamingURL's argument sourcing, with the resume position in place of
		 * the file profile.
		 */
		public DataTypes.DivX.RequestResponse DivXUpdateResumeTimeForPass(
				int PassID, 
				int ResumeTimeInSeconds) throws IOException {
		
			return new UpdateResumeTimeForPass().DivXUpdateResumeTimeForPass(
		    		DeviceSettings.ApiKey, 
		    		DeviceSettings.DestinationUniqueID,
		    		DeviceSettings.DeviceType,
		    		DeviceSettings.AuthToken,
		    		PassID, 
		    		ResumeTimeInSeconds);
		}	
		
		/**
		 * Only the bonus asset ID comes from the caller. The other four values are the
		 * DeviceSettings statics.
		 */
		public DataTypes.DivX.GetStreamAsset.RequestResponse DivXGetBonusAssetLocation(
				int BonusAssetID) throws IOException {

			return new GetBonusAssetLocation().DivXGetBonusAssetLocation(
		    		DeviceSettings.ApiKey, 
		    		DeviceSettings.DestinationUniqueID,
		    		DeviceSettings.DeviceType,
		    		DeviceSettings.AuthToken, 
		    		BonusAssetID );
		}	
	}
	
	/**
	 * Download-queue stub and the template for most ASMX stubs here. It looks up its URL with the
	 * environment key download, authenticates with the shared web service username and password,
	 * and sends its settings under the element name SettingsHeaderWSS in the service namespace.
	 */
	final public class Download extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		/**
		 * Protected, so outside this package and its subclasses the stub is reached only through
		 * Api.getDownload().
		 */
		protected Download() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("download")); 

			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX);  
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			setDeviceSettings(deviceSettings);

		}
		
		/**
		 * Passes the whole int array as a single argument named PassIds. How the array is
		 * serialised is left to Invoke.
		 */
		@ParameterNames({"ApplicationID","PassIds"})
		public DataTypes.PortblePassLookup lookupPortableAvailability(
				String ApplicationID, 
				int[] PassIds) throws IOException{
			return (DataTypes.PortblePassLookup)Invoke("lookupPortableAvailability",
					ApplicationID, 
					PassIds);
		}
		
		/**
		 * Zero-argument operation: it hands Invoke the result of getMethod for the operation name
		 * instead of a name plus an argument list.
		 */
		public DataTypes.ContentItemCollection pollForDownloads() throws IOException {
			return (DataTypes.ContentItemCollection)Invoke(getMethod("pollForDownloads"));
		}
		
		/**
		 * The Java parameter pPassID is sent under the wire name PassID taken from the annotation.
		 */
		@ParameterNames("PassID")
		public DataTypes.AssignPassToDownloadDestinationResponse queueDownload(
				int pPassID) throws IOException {
			return (DataTypes.AssignPassToDownloadDestinationResponse)Invoke("queueDownload", pPassID);
		}
		
		/**
		 * Sends the status as a raw int. The overload below derives that int from a DownloadStatus
		 * value.
		 */
		@ParameterNames({"DownloadQueueID", "StatusID"})
		public DataTypes.ReportDownloadStatusResponse sendDownloadStatusUpdate(
				int pDownloadQueueID, 
				int pStatusID) throws IOException {
			return (DataTypes.ReportDownloadStatusResponse)Invoke("sendDownloadStatusUpdate", pDownloadQueueID, pStatusID);
		}
		
		/**
		 * Same wire names and operation as the int overload. The status is converted with
		 * ordinal(), so its wire value is the constant's zero-based position in DownloadStatus:
		 * the first constant sends 0 and the third sends 2. Reordering or inserting constants in
		 * that enum changes what is sent.
		 */
		@ParameterNames({"DownloadQueueID", "StatusID"})
		public DataTypes.ReportDownloadStatusResponse sendDownloadStatusUpdate(
				int pDownloadQueueID, 
				DataTypes.DownloadStatus status) throws IOException {
			return (DataTypes.ReportDownloadStatusResponse)Invoke("sendDownloadStatusUpdate", pDownloadQueueID, status.ordinal());
		}
	}

	/**
	 * Differs from the other stubs: it sets no UsernameToken and no settings header, only a fixed
	 * .asmx endpoint on the default-key host and the ASMX envelope. Its namespace also differs
	 * from the shared service namespace.
	 */
	final public class LicenseBusinessLogic extends ClientProtocol {

		private final static String NAMESPACE = "http://www.videostore.example/api/";
		private final static String INTERFACE_PATH = "";

		protected LicenseBusinessLogic() {
			super(NAMESPACE,
					INTERFACE_PATH, 
					"https://"+OrbitManager.getDefaultKey()+".videostore.example/pox/LicenseBusinessLogic.asmx"); 
			setEnvelopeType(EnumEnvelopeType.ASMX);  
		}

		/**
		 * The Java parameters carry a p prefix but go out under the annotation names strCustomData
		 * and contentID.
		 */
		@ParameterNames({"strCustomData", "contentID" })
		public CustomDataCheckResponse CustomDataCheck(
				String pstrCustomData, 
				String pcontentID) throws IOException { 
			return (CustomDataCheckResponse)Invoke("CustomDataCheck", pstrCustomData,
					pcontentID);
		}

		/**
		 * Sends one string under strCustomData and casts the reply to StandardResponse, as do the
		 * remaining methods of this class.
		 */
		@ParameterNames({"strCustomData" })
		public StandardResponse Heartbeat(
				String pstrCustomData) throws IOException {
			return (StandardResponse)Invoke("Heartbeat", pstrCustomData);
		}

		@ParameterNames({"strError" })
		public StandardResponse LogError(String pstrError) throws IOException { 
			return (StandardResponse)Invoke("LogError", pstrError);
		}

		/**
		 * All four values are sent as strings, including the device type ID, which the request
		 * classes above send as an int.
		 */
		@ParameterNames({"streamInstanceId", "errorcode",  "deviceTypeId", "destinationUniqueID" })
		public StandardResponse LogLicenseDelivery(
				String pstreamInstanceId, 
				String perrorcode,  
				String pdeviceTypeId ,
				String pdestinationUniqueID) throws IOException { 
			return (StandardResponse)Invoke("LogLicenseDelivery", pstreamInstanceId, perrorcode, pdeviceTypeId, pdestinationUniqueID);
		}

		@ParameterNames({"strCustomData" })
		public StandardResponse StreamKeyServerAck(
				String pstrCustomData) throws IOException { 
			return (StandardResponse)Invoke("StreamKeyServerAck", pstrCustomData);
		}
	}


	/**
	 * Configured like Download but with the environment key util. The second constructor swaps in
	 * the caller's credentials and the alternate settings class.
	 */
	final public class Utility extends ClientProtocol {

		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		public Utility() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("util")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX);  
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			setDeviceSettings(deviceSettings);
		}

		/**
		 * Copies the API key and session ID from OrbitManager's CC fields unconditionally. It sets
		 * AuthToken only when the CC token is non-null and non-empty, so an empty token leaves the
		 * settings object's own initial value in place.
		 */
		public Utility(
				String UserName, 
				String password) {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("util")); 
			
			UsernameToken userName = new UsernameToken(
					UserName, 
					password);
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX);  
			ChromeCastDeviceSettings deviceSettings = new ChromeCastDeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.ApiKey = OrbitManager.CC_ApiKey;
			if (OrbitManager.CC_AuthToken != null && ! OrbitManager.CC_AuthToken.isEmpty())
				deviceSettings.AuthToken = OrbitManager.CC_AuthToken;
			deviceSettings.SessionID = OrbitManager.CC_SessionID;
			setDeviceSettings(deviceSettings);
		}
		
		public StandardResponse acceptEula() throws IOException {
			return (StandardResponse)Invoke(getMethod("acceptEula"));
		}

		/**
		 * Unlike the other methods, this one catches IOException itself: it prints the stack trace
		 * and returns null. Callers therefore get null on a transport failure instead of an
		 * exception.
		 */
		@ParameterNames({"AudioProfile"})
		public StandardResponse setAudioDefaultProperty(
				AudioProfile audioProfile) {
			StandardResponse result = null;
			try {
				result = (StandardResponse)Invoke("setAudioDefaultProperty", audioProfile);
			} catch (IOException e) {			
				e.printStackTrace();
			}
			
		 return result;
		}
		
		/**
		 * The boolean is boxed and sent under IncludeTestUpdates, after the two version strings.
		 */
		@ParameterNames({"AppVersion", "SDKVersion", "IncludeTestUpdates"})
		public SoftwareUpdateList checkForUpdates(
				String psAppVersion, 
				String psSDKVersion, 
				boolean pbincludeTestUpdates) throws IOException {
			return (SoftwareUpdateList)Invoke("checkForUpdates", psAppVersion, 
					psSDKVersion, 
					pbincludeTestUpdates);
				}
		
		/**
		 * Sends the numeric code and casts the reply to ResponseError.
		 */
		@ParameterNames("ErrorCode")
		public ResponseError defineErrorCode(int pErrorCode) throws IOException {
			return (ResponseError)Invoke("defineErrorCode", pErrorCode);
		}
		
		/**
		 * Package-private, so only code in package api can ask the service for its
		 * EnviroSelection.
		 */
		EnviroSelection getDeviceEnv()  throws IOException {
			return (EnviroSelection)Invoke(getMethod("getDeviceEnv"));
		}
		
		/**
		 * This and the three getters below return the String from Invoke as is, with none of the
		 * HTML decoding that TitleData applies.
		 */
		public String getEulaText() throws IOException {
			return (String)Invoke(getMethod("getEulaText"));
		}
		
		public String getLegalInfo() throws IOException {
			return (String)Invoke(getMethod("getLegalInfo"));
		}
		
		public String getPrivacyPolicy() throws IOException {
			return (String)Invoke(getMethod("getPrivacyPolicy"));
		}
		
		public String getTermsOfService() throws IOException {
			return (String)Invoke(getMethod("getTermsOfService"));
		}	
		
		/**
		 * Same two version strings as checkForUpdates but without the test-updates flag, and a
		 * different operation name.
		 */
		@ParameterNames({"AppVersion", "SDKVersion"})
		public SoftwareUpdateList getUpdateList(
				String AppVersion, 
				String SDKVersion) throws IOException {
			return (SoftwareUpdateList)Invoke("getUpdateList", AppVersion, SDKVersion);
		}
		
		/**
		 * Both measurements are ints, so a byte count above Integer.MAX_VALUE (2,147,483,647)
		 * cannot be passed without overflowing.
		 */
		@ParameterNames({"BytesTransferred", "TransferDuration"})
		public StandardResponse recordSessionConnectionSpeedTest(
				int BytesTransferred, 
				int TransferDuration) throws IOException {
			
			return (StandardResponse)Invoke("recordSessionConnectionSpeedTest", 
					BytesTransferred, 
					TransferDuration);
		}
		
		/**
		 * The session data goes out as one opaque string under SessionData.
		 */
		@ParameterNames({"SessionData"})
		public StandardResponse recordSessionData(
				String sSessionData) throws IOException {
			
			return (StandardResponse)Invoke("recordSessionData", sSessionData);
		}
		
		/**
		 * The Session created on the first line is replaced at once by the cast result of Invoke,
		 * so the method returns exactly what Invoke yields, including null. The string argument is
		 * sent under LastCache_UTCTime.
		 */
		@ParameterNames({"LastCache_UTCTime"})
		Session setupDevice(
				String UTCTIME) throws IOException {
			Session mSession = new Session();
			mSession = (Session)Invoke("setupDevice", UTCTIME);
			return mSession;
		}
	}

	/**
	 * Configured like Download, with the environment key wishlist.
	 */
	final public class WishList extends ClientProtocol {
	

        private final static String NAMESPACE = "http://WebServices/OrbitServices";
        private final static String INTERFACE_PATH = "/";

		public WishList() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("wishlist")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX);  
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			setDeviceSettings(deviceSettings);
		}
		
		/**
		 * Add an item to a user's wish list.
		 * 
		 * @param nTitleID The ID of the title to be added to the wish list.
		 * 
		 * @return The response to the request.
		*/
		@ParameterNames("TitleID")
		public StandardResponse addItemToWishList(
				int nTitleID) throws IOException {
			return (StandardResponse)Invoke("addItemToWishList", nTitleID);
		}
		
		/**
		 * Checks to see if a given title is already in the wishlist.
		 * 
		 * @param nTitleID The ID of the title.
		 * 
		 * @return Returns a value indicating whether a given title is already in the wish list.
		*/
		@ParameterNames("TitleID")
		public StandardResponse checkTitleAvailableInWishList(
				int nTitleID) throws IOException {
			return (StandardResponse)Invoke("checkTitleAvailableInWishList", nTitleID);
		}
		
		/**
		 * Check to see if there are any items in the user's wish list.
		 * 
		 * @return The response to the request.
		*/
		public boolean checkUserWishListForItems() throws IOException {
			return (Boolean)Invoke(getMethod("checkUserWishListForItems"));
		}
		
		/**
		 * Get the wish list for a user.
		 * 
		 * @param TitleTypeFilter The title type wheel option to be used to filter the items
		 * included in the result set.
		 * 
		 * @return The list of titles making up the wishlist.
		*/
		@ParameterNames("TitleTypeFilter")
		public BrowseList getWishlist(
				WishListWheelOption TitleTypeFilter) throws IOException {
			// The filter enum goes through Invoke as is under TitleTypeFilter. The result is a
			// BrowseList, the same type the title search returns.
			return (BrowseList)Invoke("getWishlist", TitleTypeFilter);
		}
		
		/**
		 * Removes all items from a given user's wish list (completely empties the wish list).
		 * 
		 * @return The response to the request.
		*/
		public StandardResponse removeAllItemsFromWishList() throws IOException {
			return (StandardResponse)Invoke(getMethod("removeAllItemsFromWishList"));
		}
		
		/**
		 * Remove a single item from a user's wish list.
		 * 
		 * @param nTitleID The ID of the title to be removed from the wish list.
		 * 
		 * @return The response to the request.
		*/
		@ParameterNames("TitleID")
		public StandardResponse removeItemFromWishList(
				int nTitleID) throws IOException {
			return (StandardResponse)Invoke("removeItemFromWishList", nTitleID);
		}
		
		/**
		 * Validate a user's session and then check that user's wish list for any items.
		 * 
		 * @return The response to the request.
		*/
		public StandardResponse validateAndCheckUserWishListForItems() throws IOException {
			return (StandardResponse)Invoke(getMethod("validateAndCheckUserWishListForItems"));
		}
	}
	
	
	/**
	 * Uses the SVC envelope, the /ISearchStandard/ interface path and a settings element named
	 * settings, where the ASMX stubs use SettingsHeaderWSS.
	 */
	final public class Search extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/ISearchStandard/";

		public Search() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("search"));
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.SVC);  
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "settings";
			deviceSettings.NameSpace = NAMESPACE;
			setDeviceSettings(deviceSettings);
		}
		
		@ParameterNames({ "Query","SearchOption" })
		public CastAndCrewList searchPerson(
				String query, 
				SearchWheelOptions searchOption) throws IOException{
			// Casts the reply to CastAndCrewList, the type TitleData.getCastAndCrew returns, not
			// to a browse list.
			return (CastAndCrewList)Invoke("searchPerson", query,searchOption);
		}

		@ParameterNames({"Query", "SearchOption" })
		public BrowseList searchTitle(
				String query,
				SearchWheelOptions searchOption)throws IOException{
			return (BrowseList)Invoke("searchTitle", query, searchOption);
		}

		/**
		 * Seven values in the annotation's order. pageNum and itemsPerPage are passed through with
		 * no range check here, so zero or negative values reach the service unchanged.
		 */
		@ParameterNames({"Query", "SearchOption", "Sort", "PageNum", "ItemsPerPage", "PurchaseType", "Profile"})
		public BrowseList searchTitleSetOptions(
				String query, 
				SearchWheelOptions searchOption, 
				BrowseListSort sort, 
				int pageNum, 
				int itemsPerPage, 
				PurchaseTypeFilter purchaseType, 
				ProfileFilter profile)throws IOException{
			return (BrowseList)Invoke("searchTitleSetOptions", 
					query, 
					searchOption, 
					sort, 
					pageNum, 
					itemsPerPage, 
					purchaseType, 
					profile);
		}


	}

	/**
	 * Like Download, but it also copies OrbitManager.getFileFilter() into the settings as a
	 * string. The filter is read once, when the stub is built.
	 */
	final public class Library extends ClientProtocol {

		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		protected Library() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("library")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX);  
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = OrbitManager.getFileFilter().toString();
			setDeviceSettings(deviceSettings);
		}

		public UserLibraryGenres getAvailGenres() throws IOException {
			return (UserLibraryGenres)Invoke(getMethod("getAvailGenres"));
		}

		public UserLibraryGenresAndSlaveWheelOptions getAvailGenresAndLibSlaveWheelOptions() throws IOException {
			return (UserLibraryGenresAndSlaveWheelOptions)Invoke(getMethod("getAvailGenresAndLibSlaveWheelOptions"));
		}

		/**
		 * Sends one master-wheel enum and reuses the combined genres-and-slave-options response
		 * type.
		 */
		@ParameterNames("MasterWheel")
		public UserLibraryGenresAndSlaveWheelOptions getAvailLibSlaveWheelOptionByMasterWheel(
				LibMasterWheelOptions masterWheel) throws IOException {
			return (UserLibraryGenresAndSlaveWheelOptions)Invoke("getAvailLibSlaveWheelOptionByMasterWheel", masterWheel);
		}

		public UserLibrarySlaveWheelOptions getAvailLibSlaveWheelOptions() throws IOException {
			return (UserLibrarySlaveWheelOptions)Invoke(getMethod("getAvailLibSlaveWheelOptions"));
		}

		public UserLibraryMasterWheelOptions getAvailMasterWheelOptions() throws IOException {
			return (UserLibraryMasterWheelOptions)Invoke(getMethod("getAvailMasterWheelOptions"));
		}

		@ParameterNames("TitleType")
		public GenreList getGenres(TitleClassification titleType) throws IOException {
			return (GenreList)Invoke("getGenres", titleType);
		}

		@ParameterNames({"PassID","TitleId"})
		public FullTitlePurchased getPurchasedTitle(
				int passID,
				int titleId) throws IOException {
			return (FullTitlePurchased)Invoke("getPurchasedTitle", passID, titleId);
		}

		/**
		 * Genre ID plus the two wheel selections. The wheel enums are passed to Invoke
		 * unconverted, unlike the ordinal conversion in Download.
		 */
		@ParameterNames({"GenreId", "MasterWheel", "SlaveWheel"})
		public UserLibraryList getUserLibrary(
				int genreId, 
				LibMasterWheelOptions masterWheel, 
				LibSlaveWheelOptions slaveWheel) throws IOException {
			return (UserLibraryList)Invoke("getUserLibrary", genreId, masterWheel, slaveWheel);
		}

		public UserLibraryCounts getUserLibraryCounts() throws IOException{
			return (UserLibraryCounts)Invoke(getMethod("getUserLibraryCounts"));
		}

		/**
		 * Returns the server's timestamp as a raw String with no parsing.
		 */
		public String getLastLibraryUpdateTimeUTC() throws IOException {
			return (String)Invoke(getMethod("getLastLibraryUpdateTimeUTC"));
		}

		/**
		 * The wire names here start in lower case (pageNumber, sortOption and so on), unlike the
		 * capitalised names used by most other methods. They pair by position with the six values.
		 */
		@ParameterNames({"pageNumber", "itemsPerPage", "titleTypeFilter", "purchaseTypeFilter", "profileFilter", "sortOption"})
		public UserLibraryListExt getUserLibraryExtByOptions(
				int pageNumber, 
				int itemsPerPage, 
				WishListWheelOption titleTypeFilter, 
				PurchaseTypeFilter purchaseTypeFilter, 
				ProfileFilter profileFilter, 
				BrowseListSort sortOption) throws IOException {
			return (UserLibraryListExt)Invoke("getUserLibraryExtByOptions", 
					pageNumber, 
					itemsPerPage, 
					titleTypeFilter, 
					purchaseTypeFilter, 
					profileFilter,
					sortOption);
			}

	}

	/**
	 * Configured like Library, including the one-time file filter copy, with the environment key
	 * commerce.
	 */
	final public class Commerce extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		protected Commerce() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("commerce")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX);  
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = OrbitManager.getFileFilter().toString();
			setDeviceSettings(deviceSettings);
		}

		@ParameterNames("Code")
		public DiscountCode applyGiftCode(String code) throws IOException {
			return (DiscountCode)Invoke("applyGiftCode", code);
		}

		@ParameterNames("TitleID")
		public boolean checkIfTitleInLibrary(int titleID) throws IOException {
			return (Boolean)Invoke("checkIfTitleInLibrary", titleID);
		}
		
		/**
		 * Sends the SKU and a coupon string together under SKUID and CouponCode.
		 */
		@ParameterNames({"SKUID", "CouponCode" })
		public Transaction doPurchase(int skuID, String couponCode) throws IOException {
			return (Transaction)Invoke("doPurchase", skuID, couponCode);
		}

		public UserBillingInfo getBillingInfo() throws IOException {
			return (UserBillingInfo)Invoke(getMethod("getBillingInfo"));
		}

		@ParameterNames("TitleID")
		public PurchaseDetails lookupPurchaseDetailsForTitle(int titleID) throws IOException {
			return (PurchaseDetails)Invoke("lookupPurchaseDetailsForTitle", titleID);
		}

		/**
		 * The second argument is sent under Code even though its Java name is strOptionalCode.
		 * verifyCode below uses the same two wire names.
		 */
		@ParameterNames({"SKUID", "Code"})
		public CalcOrderTaxResponse calcOrderTax(
				int SKUID, 
				String strOptionalCode) throws IOException {
			return (CalcOrderTaxResponse)Invoke("calcOrderTax", SKUID, strOptionalCode);
		}

		@ParameterNames({"SKUID", "Code"})
		public DiscountCode verifyCode(int skuId, String code) throws IOException {
			return (DiscountCode)Invoke("verifyCode", skuId, code);
		}


	}

	/**
	 * Targets a fixed auth/user.asmx path on the default-key host instead of an environment
	 * lookup, and, like Library, adds the file filter to its settings.
	 */
	final public class AuthorizeUser extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";
		
		public AuthorizeUser() {
			super(NAMESPACE,
					INTERFACE_PATH, 
					"https://"+OrbitManager.getDefaultKey()+".videostore.example/api/orbit/auth/user.asmx");
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = OrbitManager.getFileFilter().toString();
			setDeviceSettings(deviceSettings);
		}

		/**
		 * Follows the same credential and auth-token rules as Utility's two-argument constructor,
		 * and also copies the file filter.
		 */
		public AuthorizeUser(
				String UserID, 
				String password) {
			super(NAMESPACE,
					INTERFACE_PATH, 
					"https://"+OrbitManager.getDefaultKey()+".videostore.example/api/orbit/auth/user.asmx");
			
			UsernameToken userName = new UsernameToken(
					UserID, 
					password);
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			ChromeCastDeviceSettings deviceSettings = new ChromeCastDeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = OrbitManager.getFileFilter().toString();
			deviceSettings.ApiKey = OrbitManager.CC_ApiKey;
			if (OrbitManager.CC_AuthToken != null && !OrbitManager.CC_AuthToken.isEmpty() )
				deviceSettings.AuthToken = OrbitManager.CC_AuthToken;
			deviceSettings.SessionID = OrbitManager.CC_SessionID;
			setDeviceSettings(deviceSettings);
		}
		
		@ParameterNames({"Email", "StoreURL", "StoreName"})
		public StandardResponse emailPassword(
				String email, 
				String storeURL, 
				String storeName) throws IOException {
			return (StandardResponse)Invoke("emailPassword", email, storeURL, storeName);
		}

		/**
		 * Calls Invoke with a bare operation name and no arguments. The cast expects an array of
		 * DownloadDestination.
		 */
		public DownloadDestination[] getDevicesForUser() throws IOException {
			return (DownloadDestination[])Invoke("getDevicesForUser");
		}

		/**
		 * Package-private: returns the AuthToken produced by the loginUserExt operation to callers
		 * inside package api.
		 */
		@ParameterNames({"Username", "Password", "LoginType", "ClientName", "AppVersion"})
		AuthToken loginUserExt(
				String userName,
				String password, 
				String loginType, 
				String clientName, 
				String appVersion) throws IOException {
			AuthToken authToken = (AuthToken)Invoke("loginUserExt", 
					userName, 
					password, 
					loginType, 
					clientName, 
					appVersion);
			return authToken;
		}

		/**
		 * Age is passed as a String. registerUserSetDOB below sends a DOB string in the same
		 * position instead.
		 */
		@ParameterNames({"UserName", "Password", "FirstName", "LastName", "Gender", "Age", "Email", "ClientName", "AppVersion"})
		AuthToken registerUser(
				String UserName, 
				String Password, 
				String FirstName,
				String LastName,
				String Gender,
				String Age,
				String Email,
				String ClientName,
				String AppVersion) throws IOException {
			AuthToken authToken = (AuthToken)Invoke("registerUser", 
					UserName, 
					Password, 
					FirstName,
					LastName,
					Gender,
					Age,
					Email,
					ClientName,
					AppVersion);
			return authToken;
		}
		
		/**
		 * Ten string values matched by position to ten names. Swapping two string arguments still
		 * compiles but sends each value under the wrong name.
		 */
		@ParameterNames({"CCNum", "CCExp", "FullName", "Address", "Address2", "City", "State", "Country", "Zip", "Email" })
		public StandardResponse setUserBillingInfo(
				String ccNum, 
				String ccExp, 
				String fullName, 
				String address,
				String address2, 
				String city, 
				String state, 
				String country, 
				String zip, 
				String email) throws IOException {
			return (StandardResponse)Invoke("setUserBillingInfo", 
					ccNum, 
					ccExp, 
					fullName, 
					address, 
					address2, 
					city, 
					state, 
					country, 
					zip, 
					email);
		}
		
		@ParameterNames({"CurrentPassword", "NewPassword"})
		public StandardResponse setUserPassword(
				String currentPassword, 
				String newPassword) throws IOException {
			return (StandardResponse)Invoke("setUserPassword", currentPassword, newPassword);
		}

		@ParameterNames("PinCode")
		public boolean checkParentPin(String pinCode) throws IOException {
			return (Boolean)Invoke("checkParentPin", pinCode);
		}

		/**
		 * Unboxes explicitly with booleanValue(). Like the implicit unboxing elsewhere, it throws
		 * NullPointerException on a null result.
		 */
		@ParameterNames("Setting")
		public boolean toggleParentPin(boolean enable) throws IOException {
			Boolean result = (Boolean)Invoke("toggleParentPin", enable);
			return result.booleanValue();
		}

		public boolean isUserSubscribedToNewsletter() throws IOException {
			return (Boolean)Invoke("isUserSubscribedToNewsletter");
		}

		@ParameterNames("ShouldReceiveEmails")
		public StandardResponse toggleNewsLetterSubscription(boolean shouldReceiveEmail) throws IOException {
			return (StandardResponse)Invoke("toggleNewsLetterSubscription", shouldReceiveEmail);
		}

		public UserCybersourceBillingInfo getCybersourceBillingInfo() throws IOException {
			return (UserCybersourceBillingInfo)Invoke("getCybersourceBillingInfo");
		}

		/**
		 * Twelve values sent by position. The operation name string repeats the method name's
		 * spelling exactly.
		 */
		@ParameterNames({"CybersourceSubscriberID", "CybersourceCardToken", "MaskedCardNumber",    
			"CCExp",
			"FullName",
			"Address",
			"Address2",
			"City",
			"State",
			"Country",
			"Zip",
			"Email"})
		public StandardResponse setUserBillingInfoBySubcriberToken(
				String CybersourceSubscriberID, 
				String CybersourceCardToken, 
				String MaskedCardNumber, 
				String CCExp, 
				String FullName, 
				String Address, 
				String Address2, 
				String City, 
				String State, 
				String Country, 
				String Zip, 
				String Email) throws IOException {
			return (StandardResponse)Invoke("setUserBillingInfoBySubcriberToken", 
					CybersourceSubscriberID,
					CybersourceCardToken, 
					MaskedCardNumber, 
					CCExp, 
					FullName, 
					Address, 
					Address2, 
					City, 
					State, 
					Country, 
					Zip, 
					Email);
		}

		public StandardResponse removeUserBillingInfo() throws IOException {
			return (StandardResponse)Invoke("removeUserBillingInfo");
		}

		public UserBasicAccountInfo GetUserBasicAccountInfo() throws IOException {
			return (UserBasicAccountInfo)Invoke("GetUserBasicAccountInfo");
		}

		/**
		 * Nine names in the same order as registerUser, with DOB where registerUser has Age.
		 */
		@ParameterNames({"UserName", 
			"Password", 
			"FirstName",
			"LastName",
			"Gender",
			"DOB",
			"Email",
			"ClientName",
			"AppVersion"})
		public AuthToken registerUserSetDOB(				
				String UserName,
				String Password,
				String FirstName,
				String LastName,
				String Gender,
				String DOB,
				String Email,
				String ClientName,
				String AppVersion ) throws IOException {
			return (AuthToken)Invoke("registerUserSetDOB", 
					UserName,
					Password,
					FirstName,
					LastName,
					Gender,
					DOB,
					Email,
					ClientName,
					AppVersion);
		}

		@ParameterNames({"FirstName",
			"LastName",
			"EmailAddress",
			"UsernameRef",
			"PasswordRef"})
		public StandardResponse setBasicAccountInfo(
				String FirstName, 
				String LastName, 
				String EmailAddress, 
				String UsernameRef, 
				String PasswordRef) throws IOException {
			return (StandardResponse)Invoke("setBasicAccountInfo", 
					FirstName, 
					LastName, 
					EmailAddress, 
					UsernameRef, 
					PasswordRef);
		}

		@ParameterNames("Email")
		public StandardResponse forgotUsername(String email) throws IOException {
			return (StandardResponse)Invoke("forgotUsername", email);
		}

		@ParameterNames("Email")
		public StandardResponse forgotPassword(String email) throws IOException {
			return (StandardResponse)Invoke("forgotPassword", email);
		}

		public StandardResponse forgotParentPIN() throws IOException {
			return (StandardResponse)Invoke("forgotParentPIN");
		}

		/**
		 * The custom data goes out as an array of NameAndValue pairs under CustomData, after the
		 * two flags.
		 */
		@ParameterNames({"FilterContent", "RequirePIN", "CustomData"})
		public StandardResponse setParentalControl(
				boolean filterContent, 
				boolean requirePIN, 
				NameAndValue[] customData) throws IOException {
			return (StandardResponse)Invoke("setParentalControl", filterContent, requirePIN,customData);
		}	

		/**
		 * Its wire name is lowercase customdata, while setParentalControl, setPin and
		 * setRatingsFilter send CustomData.
		 */
		@ParameterNames("customdata")
		public ParentalControlResponse getParentalControl(NameAndValue[] customData) throws IOException {
			return (ParentalControlResponse)Invoke("getParentalControl", customData);
		}

		/**
		 * Identifies the device by unique ID and numeric type, then gives the new name.
		 * deactivateDeviceForUser below uses the same first two values.
		 */
		@ParameterNames({"DestinationUniqueID", "DestinationTypeID", "NewDeviceFriendlyName"})
		public StandardResponse renameDevice(
				String DestinationUniqueID, 
				int DestinationTypeID, 
				String newDeviceFriendlyName) throws IOException {
			return (StandardResponse)Invoke("renameDevice", 
					DestinationUniqueID, 
					DestinationTypeID, 
					newDeviceFriendlyName);
		}

		@ParameterNames({"DestinationUniqueID", "DestinationTypeID"})
		public StandardResponse deactivateDeviceForUser(
				String DestinationUniqueID, 
				int DestinationTypeID) throws IOException {
			return (StandardResponse)Invoke("deactivateDeviceForUser", 
					DestinationUniqueID, 
					DestinationTypeID);
		}

		public UserDeviceList getUserDevices() throws IOException {
			return (UserDeviceList)Invoke("getUserDevices");
		}

		@ParameterNames({"ActivationCode", "DeviceFriendlyName"})
		public StandardResponse prepareActivation(
				String ActivationCode, 
				String DeviceFriendlyName) throws IOException {
			return (StandardResponse)Invoke("prepareActivation", 
					ActivationCode, 
					DeviceFriendlyName);
		}

		@ParameterNames({"PIN","CustomData"})
		public StandardResponse setPin(
				String sPIN, 
				NameAndValue[] customData) throws IOException {
			return (StandardResponse)Invoke("setPin", sPIN, customData);
		}

		@ParameterNames({"RatingsList","CustomData"})
		public StandardResponse setRatingsFilter(
				String ratingsList, 
				NameAndValue[] customData) throws IOException {
			return (StandardResponse)Invoke("setRatingsFilter", ratingsList, customData);
		}
	}

	/**
	 * Configured like Download, with the environment key stream. On Android API levels above
	 * HONEYCOMB_MR1, which is level 12, so level 13 and up, FileFilter is set to streamonly. On
	 * level 12 or lower the field keeps the settings object's initial value.
	 */
	final public class Stream extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		protected Stream() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("stream")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
				deviceSettings.FileFilter = "streamonly";
			setDeviceSettings(deviceSettings);
		}
		/**
		 * Applies the same API-level filter rule. It then sets the credential fields as Utility's
		 * two-argument constructor does, skipping a null or empty auth token.
		 */
		protected Stream(
				String UserID, 
				String servicePassword ) {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("stream")); 
			
			UsernameToken userName = new UsernameToken(
					UserID, 
					servicePassword);
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			ChromeCastDeviceSettings deviceSettings = new ChromeCastDeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
				deviceSettings.FileFilter = "streamonly";
			deviceSettings.ApiKey = OrbitManager.CC_ApiKey;
			if (OrbitManager.CC_AuthToken != null && ! OrbitManager.CC_AuthToken.isEmpty() )
				deviceSettings.AuthToken = OrbitManager.CC_AuthToken;
			
			deviceSettings.SessionID = OrbitManager.CC_SessionID;
			setDeviceSettings(deviceSettings);
		}

		@ParameterNames("BonusAssetID")
		public GetStreamingAssetLocationResponse getBonusAssetLocation(int bonusAssetID) throws IOException {
			return (GetStreamingAssetLocationResponse)Invoke("getBonusAssetLocation",bonusAssetID);
		}
		
		/**
		 * Same two wire names as loadLastStreamingAssetLocationForPass below. Only the operation
		 * name differs.
		 */
		@ParameterNames({"PassID","FileProfile"})
		public GetStreamingAssetLocationResponse getStreamingAssetLocation(
				int passID,
				FileProfile fileProfile) throws IOException {
			return (GetStreamingAssetLocationResponse)Invoke("getStreamingAssetLocation", passID, fileProfile);
		}

		@ParameterNames({"PassID","FileProfile"})
		public GetStreamingAssetLocationResponse loadLastStreamingAssetLocationForPass(
				int passID,
				FileProfile fileProfile) throws IOException {
			return (GetStreamingAssetLocationResponse)Invoke("loadLastStreamingAssetLocationForPass", passID, fileProfile);
		}

		@ParameterNames({"StreamID","StopTimeSeconds"})
		public StandardResponse sendStopMessageForStream(
				String StreamID,
				int StopTimeSeconds) throws IOException {
			return (StandardResponse)Invoke("sendStopMessageForStream", StreamID, StopTimeSeconds);
		}

		/**
		 * Adds an AudioProfile to the pass and file profile. The bonus variant below takes a
		 * BonusAssetType instead of the audio setting.
		 */
		@ParameterNames({"PassID","FileProfile","AudioSetting"})
		public THXMediaDirectorResponse getTHXMediaDirector(
				int passID,
				FileProfile fileProfile,
				AudioProfile audioSetting) throws IOException {
			return (THXMediaDirectorResponse)Invoke("getTHXMediaDirector", passID, fileProfile, audioSetting);
		}

		@ParameterNames({"BonusAssetID","FileProfile", "BonusAssetType"})
		public THXMediaDirectorResponse getTHXMediaDirectorBonusAsset(
				int bonusAssetID, 
				FileProfile fileProfile,
				BonusAssetType bonusAssetType) throws IOException {
			return (THXMediaDirectorResponse)Invoke("getTHXMediaDirectorBonusAsset", bonusAssetID, fileProfile, bonusAssetType);
		}

		/**
		 * The Java name resumeSeconds is sent under ResumeTimeInSeconds.
		 */
		@ParameterNames({"PassID","ResumeTimeInSeconds"})
		public StandardResponse updateResumeTimeForPass(
				int passID,
				int resumeSeconds) throws IOException {
			return (StandardResponse)Invoke("updateResumeTimeForPass", passID, resumeSeconds);
		}

	}
	
    final public class TitleData extends ClientProtocol {
    	private final static String NAMESPACE = "http://WebServices/OrbitServices";
    	private final static String INTERFACE_PATH = "/ITitleDataStandard/";

    	public TitleData() {
    		super(NAMESPACE,
    				INTERFACE_PATH,
    				OrbitManager.getDeviceEnv("titledata")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.SVC);  
			DeviceSettings settings = new DeviceSettings();
			settings.ElementName = "settings";
			settings.NameSpace = NAMESPACE; 
			setDeviceSettings(settings);
		}
    	
    	public TitleData(String UserID, String password) {
    		super(NAMESPACE,
    				INTERFACE_PATH,
    				OrbitManager.getDeviceEnv("titledata")); 
			
			UsernameToken userName = new UsernameToken(
					UserID, 
					password);
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.SVC);  
			ChromeCastDeviceSettings settings = new ChromeCastDeviceSettings();
			settings.ElementName = "settings";
			settings.NameSpace = NAMESPACE; 
			setDeviceSettings(settings);
		}
    	
    	
    	@CacheResult(true)
    	@ParameterNames({"TitleID","IncludePurchaseData"})
    	public FullTitle getFullSummary(
    			int titleID, 
    			boolean includePurchaseData) throws IOException {
    		FullTitle result = (FullTitle)Invoke("getFullSummary", titleID, includePurchaseData);
    		result.Actors = StringUtils.htmlDecode(result.Actors);
    		result.Copyright = StringUtils.htmlDecode(result.Copyright);
    		result.Synopsys = StringUtils.htmlDecode(result.Synopsys);
    		return result;
    	}    	
    	
    	@CacheResult(false)
    	@ParameterNames({"TitleID","IncludePurchaseData"})
    	public FullTitle getFullSummaryForChromeCast(int titleID, 
    			boolean includePurchaseData) throws IOException {
    		FullTitle result = (FullTitle)Invoke("getFullSummaryForChromeCast", titleID, includePurchaseData);
    		result.Actors = StringUtils.htmlDecode(result.Actors);
    		result.Copyright = StringUtils.htmlDecode(result.Copyright);
    		result.Synopsys = StringUtils.htmlDecode(result.Synopsys);
    		return result;
    	}    	
    	
    	/**
    	 * Only Synopsys is decoded for a short summary.
    	 */
    	@CacheResult(true)
    	@ParameterNames("TitleID")
    	public ShortTitle getShortSummary(int titleID) throws IOException {
    		ShortTitle result = (ShortTitle)Invoke("getShortSummary", titleID);
    		result.Synopsys = StringUtils.htmlDecode(result.Synopsys);
    		return result;
    	}    	

    	
    	/**
    	 * Walks CastMembers by index and decodes each Name in place. An empty array returns the
    	 * result untouched, while a null array or null element throws NullPointerException.
    	 */
    	@CacheResult(true)
    	@ParameterNames("TitleID")
    	public CastAndCrewList getCastAndCrew(int titleID) throws IOException {
    		CastAndCrewList result = (CastAndCrewList)Invoke("getCastAndCrew", titleID);
    		for(int i=0;i < result.CastMembers.length; i++){
    			result.CastMembers[i].Name = StringUtils.htmlDecode(result.CastMembers[i].Name);    			
    		}
    		return result;
    	}  	

    	/**
    	 * Decodes only the Name field of the single bio.
    	 */
    	@CacheResult(true)
    	@ParameterNames("CastID")
    	public CastBio getCastBio(int castID) throws IOException {
    		CastBio result = (CastBio)Invoke("getCastBio", castID); 
    		result.Name = StringUtils.htmlDecode(result.Name);
    		return result;
    	}

    	/**
    	 * Same per-member name decoding as getCastAndCrew, applied to the bios list.
    	 */
    	@CacheResult(true)
    	@ParameterNames("TitleID")
    	public CastBios getCastBios(int titleID) throws IOException {
    		CastBios result = (CastBios)Invoke("getCastBios", titleID);
    		for(int i=0;i < result.CastMembers.length; i++){
    			result.CastMembers[i].Name = StringUtils.htmlDecode(result.CastMembers[i].Name);    			
    		}
    		return result;
    	}

    	@CacheResult(true)
    	@ParameterNames("TitleID")
    	public Credits getCredits(int nTitleID ) throws IOException {
    		return (Credits)Invoke("getCredits", nTitleID); 
    	}

    	/**
    	 * Takes all title IDs as one String and returns an array. Unlike getFullSummary, it
    	 * decodes no text fields.
    	 */
    	@CacheResult(true)
    	@ParameterNames({"TitleIDs","IncludePurchaseData"})
    	public FullTitle[] getFullSummaryPlural(String titleIDs, boolean includePurchaseData ) throws IOException {
    		return (FullTitle[])Invoke("getFullSummaryPlural", titleIDs, includePurchaseData ); 
    	}

    	/**
    	 * The Java parameter nTitleID is sent under TitleId, with lower-case d, as in the two
    	 * getters that follow.
    	 */
    	@CacheResult(true)
    	@ParameterNames({"TitleId","WheelOption"})
    	public GenesByWheelOption getGenesByWheelOption(
    			int nTitleID,
    			TitleWheelOptions wheelOption) throws IOException {
    		return (GenesByWheelOption)Invoke("getGenesByWheelOption", nTitleID, wheelOption);
    	}

    	@CacheResult(true)
    	@ParameterNames("TitleId")
    	public GenesByWheelOptionPlural getGenesByWheelOptionPlural(int nTitleID ) throws IOException {
    		return (GenesByWheelOptionPlural)Invoke("getGenesByWheelOptionPlural", nTitleID); 
    	}

    	@CacheResult(true)
    	@ParameterNames("TitleID")
    	public ImageList getImages(int nTitleID ) throws IOException {
    		return (ImageList)Invoke("getImages", nTitleID); 
    	}

    	@CacheResult(true)
    	@ParameterNames({"TitleID","ReviewTypeFilter"})
    	public MovieReviewList getReviews(
    			int nTitleID, 
    			MovieReviewType reviewTypeFilter) throws IOException {
    		return (MovieReviewList)Invoke("getReviews", nTitleID,reviewTypeFilter); 
    	}

    	/**
    	 * Plural form taking a single ID string. Unlike getShortSummary, it does no Synopsys
    	 * decoding.
    	 */
    	@CacheResult(true)
    	@ParameterNames("TitleIDs")
    	public ShortTitle[] getShortSummaryPlural(String titleIDs ) throws IOException {
    		return (ShortTitle[])Invoke("getShortSummaryPlural", titleIDs); 
    	}

    	@CacheResult(true)
    	@ParameterNames("TitleId")
    	public TechnicalDetails getTechnicalDetails(int nTitleID ) throws IOException {
    		return (TechnicalDetails)Invoke("getTechnicalDetails", nTitleID); 
    	}

    	@ParameterNames("TitleID")
    	public double getUserRating(int TitleID) throws IOException {
    		return (Double)Invoke("getUserRating", TitleID);
    	}

    	@ParameterNames({"TitleID","Rating"})
    	public StandardResponse rateTitle(
    			int tid,
    			double rating) throws IOException {
    		return (StandardResponse)Invoke("rateTitle", tid, rating);
    	}
    }   
    
	/**
	 * SVC stub on /IBrowseStandard/ with the settings element named settings. INTERFACENAME and
	 * TAG are public, so other classes can read them.
	 */
	final public class Browse extends ClientProtocol {

		public final static String INTERFACENAME = "/IBrowseStandard/";
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		public final static String TAG = "OrbitBrowseStandard";

		public Browse() {
			super(NAMESPACE,
					INTERFACENAME,
					OrbitManager.getDeviceEnv("browse")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.SVC); 
			DeviceSettings settings = new DeviceSettings();
			settings.ElementName = "settings";
			settings.NameSpace = NAMESPACE;
			setDeviceSettings(settings);
		}
		
		public Browse(String UserID, String password) {
			super(NAMESPACE,
					INTERFACENAME,
					OrbitManager.getDeviceEnv("browse")); 
			
			UsernameToken userName = new UsernameToken(
					UserID, 
					password);
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.SVC); 
			ChromeCastDeviceSettings settings = new ChromeCastDeviceSettings();
			settings.ElementName = "settings";
			settings.NameSpace = NAMESPACE;
			setDeviceSettings(settings);
		}


		@CacheResult(value = true)
		@ParameterNames({"GenreID" })
		public MerchandiseElements getMerchandisingByGenre(int genreID) throws IOException {
			return  (MerchandiseElements)Invoke("getMerchandisingByGenre", genreID);
		}
		
		@CacheResult(value = true)
		public Merchandize getMerchandize() throws IOException {
			return  (Merchandize)Invoke(getMethod("getMerchandize"));
		}
		
		@CacheResult(value = true)
		public GenreList getNavigation() throws IOException {
			return  (GenreList)Invoke(getMethod("getNavigation"));
		}

		/**
		 * geneId is a long while the title ID is an int. Both are boxed in the annotation's order.
		 */
		@CacheResult(value = true)
		@ParameterNames({"GeneId","TitleId","Sort","PageNum","ItemsPerPage","PurchaseType",
			"Profile"})
		public BrowseByGene getBrowseListByGene(
				long geneId, 
				int tid, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			return  (BrowseByGene)Invoke("getBrowseListByGene", 
					geneId, 
					tid,
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
		}

		/**
		 * Decodes each item's Name in place before returning. The loop reads result.Items
		 * directly, so the reply must include an Items array; an empty one passes through
		 * unchanged.
		 */
		@CacheResult(value = true)
		@ParameterNames({"GenreID","Sort","PageNum","ItemsPerPage","PurchaseType","Profile"})
		public BrowseList getBrowseList(
				int genreID, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			BrowseList result = (BrowseList)Invoke("getBrowseList", 
					genreID, 
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
			for(int i=0;i < result.Items.length; i++){
    			result.Items[i].Name = StringUtils.htmlDecode(result.Items[i].Name);    			
    		}
			return result;
		}
		
		/**
		 * The first argument, though named genreID in Java, is sent under CastID. Item names are
		 * decoded in place as in getBrowseList.
		 */
		@CacheResult(value = true)
		@ParameterNames({"CastID","Sort","PageNum","ItemsPerPage","PurchaseType","Profile"})
		public BrowseByCastList getBrowseListByCast(
				int genreID, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			BrowseByCastList result = (BrowseByCastList)Invoke("getBrowseListByCast", 
					genreID, 
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
			for(int i=0;i < result.Items.length; i++){
    			result.Items[i].Name = StringUtils.htmlDecode(result.Items[i].Name);    			
    		}
			return result;
		}

		/**
		 * Eight values: the cast ID and search wheel first, then the usual paging and filter
		 * arguments, then similarTitleID last.
		 */
		@CacheResult(value = true)
		@ParameterNames({"CastID","SearchOption","Sort","PageNum","ItemsPerPage","PurchaseType","Profile","SimilarTitleID"})
		public BrowseByCastList getBrowseListByCastRole(
				int castID, 
				SearchWheelOptions wheelOption, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf,
				int similarTitleID
				) throws IOException {

			return (BrowseByCastList)Invoke("getBrowseListByCastRole", 
					castID, 
					wheelOption, 
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf,
					similarTitleID);
					}

		/**
		 * Same arguments and wire names as getBrowseListByGene, but a different operation name.
		 */
		@CacheResult(value = true)
		@ParameterNames({"GeneId","TitleId","Sort","PageNum","ItemsPerPage","PurchaseType",
			"Profile"})
		public BrowseByGene getBrowseListByGeneWithSimilarBy(
				long geneId, 
				int tid, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			return (BrowseByGene)Invoke("getBrowseListByGeneWithSimilarBy", 
					geneId, 
					tid,
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
		}

		/**
		 * Eight values, led by the similarity wheel option, then the title and category IDs.
		 */
		@CacheResult(value = true)
		@ParameterNames({"SimilarBy","TitleId","CategoryID","Sort","PageNum","ItemsPerPage","PurchaseType",
			"Profile"})
		public BrowseBySimilarList getBrowseListBySimilar(
				TitleWheelOptions similarBy, 
				int tid, 
				int categoryID, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			return (BrowseBySimilarList)Invoke("getBrowseListBySimilar", 
					similarBy, 
					tid, 
					categoryID,
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
		}

		/**
		 * All genres travel as one String, and the reply is an array of BrowseList. No name
		 * decoding is done here.
		 */
		@CacheResult(value = true)
		@ParameterNames({"Genres","Sort","PageNum","ItemsPerPage","PurchaseType","Profile"})
		public BrowseList[] getBrowseListPlural(
				String genres, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			return (BrowseList[])Invoke("getBrowseListPlural", 
					genres, 
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
		}
		
		/**
		 * The three bundle getters below each take one title ID under TitleID. They differ only in
		 * operation name and response type.
		 */
		@CacheResult(value = true)
		@ParameterNames({"TitleID"})
		public BundleList getBundleListing(int tid) throws IOException {
			return (BundleList)Invoke("getBundleListing", tid);
		}
		
		@CacheResult(value = true)
		@ParameterNames({"TitleID"})
		public BundleListingExtResponse getBundleListingExt(int tid) throws IOException {
			return (BundleListingExtResponse)Invoke("getBundleListingExt", tid);
		}

		@CacheResult(value = true)
		@ParameterNames({"TitleID"})
		public BundleList getBundleListingPurchased(int tid) throws IOException {
			return (BundleList)Invoke("getBundleListingPurchased", tid);
		}
		
		/**
		 * Returns the reply unchanged. Unlike getBrowseList, it decodes no item names.
		 */
		@CacheResult(value = true)
		@ParameterNames({"GenreID","Sort","PageNum","ItemsPerPage","PurchaseType","Profile"})
		public BrowseExtList getBrowseExtList(int genreID, 
				BrowseListSort sortOption, 
				int pageNumber, 
				int itemsPerPage, 
				PurchaseTypeFilter pt, 
				ProfileFilter pf) throws IOException {
			BrowseExtList result = (BrowseExtList)Invoke("getBrowseExtList", 
					genreID, 
					sortOption, 
					pageNumber, 
					itemsPerPage, 
					pt, 
					pf);
			return result;
		}
	}

	/**
	 * Fixed auth/default.asmx path on the default-key host. Both constructors set FileFilter to
	 * any rather than reading OrbitManager's filter.
	 */
	final public class Authorize extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		public Authorize() {
			super(NAMESPACE,
					INTERFACE_PATH,
					"https://"+OrbitManager.getDefaultKey()+".videostore.example/api/orbit/auth/default.asmx"); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = "any";
			setDeviceSettings(deviceSettings);
		}
		
		/**
		 * Sets the API key and conditionally the auth token, like the other credentialed
		 * constructors, but copies no session ID.
		 */
		public Authorize(
				String UserID, 
				String servicePassword) {
			super(NAMESPACE,
					INTERFACE_PATH,
					"https://"+OrbitManager.getDefaultKey()+".videostore.example/api/orbit/auth/default.asmx"); 
			
			UsernameToken userName = new UsernameToken(
					UserID, 
					servicePassword);
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			ChromeCastDeviceSettings deviceSettings = new ChromeCastDeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = "any";
			deviceSettings.ApiKey = OrbitManager.CC_ApiKey;
			if (OrbitManager.CC_AuthToken != null && ! OrbitManager.CC_AuthToken.isEmpty() )
				deviceSettings.AuthToken = OrbitManager.CC_AuthToken;
			
			setDeviceSettings(deviceSettings);
		}
		
		/**
		 * Zero-argument boolean check. The Boolean is unboxed on return.
		 */
		public boolean checkMaturePin() throws IOException {
			return (Boolean)Invoke(getMethod("checkMaturePin"));
		}	

		@ParameterNames("PinCode")
		public boolean checkParentPin(String pinCode) throws IOException {
			return (Boolean)Invoke("checkParentPin", pinCode);
		}	

		public StandardResponse deactivateDevice() throws IOException {
			return (StandardResponse)Invoke(getMethod("deactivateDevice"));
		}

		public String getActivationString() throws IOException {
			return (String)Invoke(getMethod("getActivationString"));
		}

		public AuthToken loadToken() throws IOException {
			return (AuthToken)Invoke(getMethod("loadToken"));
		}

		/**
		 * Same call shape and AuthToken return type as loadToken, under a different operation
		 * name.
		 */
		public AuthToken pollForToken() throws IOException {
			return (AuthToken)Invoke(getMethod("pollForToken"));
		} 
		
		@ParameterNames("Setting")
		public boolean toggleParentPin(boolean enable) throws IOException {
			return (Boolean)Invoke("toggleParentPin", enable);
		}

		@ParameterNames("Setting")
		public boolean togglePurchasePin(boolean enable) throws IOException {
			return (Boolean)Invoke("togglePurchasePin", enable);
		}

		/**
		 * Package-private check. It unboxes the reply like the other boolean methods.
		 */
		boolean verifyAuthToken() throws IOException {
			return (Boolean)Invoke(getMethod("verifyAuthToken"));
		}
	}

	final public class AuthorizeUV extends ClientProtocol {
		private final static String NAMESPACE = "http://WebServices/OrbitServices";
		private final static String INTERFACE_PATH = "/";

		protected AuthorizeUV() {
			super(NAMESPACE,
					INTERFACE_PATH,
					OrbitManager.getDeviceEnv("uv_auth")); 
			
			UsernameToken userName = new UsernameToken(
					OrbitManager.getWebServiceUsername(), 
					OrbitManager.getWebServicePassword());
			setUsernameToken(userName);
			setEnvelopeType(EnumEnvelopeType.ASMX); 
			DeviceSettings deviceSettings = new DeviceSettings();
			deviceSettings.ElementName = "SettingsHeaderWSS";
			deviceSettings.NameSpace = NAMESPACE; 
			deviceSettings.FileFilter = "any";
			setDeviceSettings(deviceSettings);
		}

		public StandardResponse bindUserToken() throws IOException {
			return (StandardResponse)Invoke(getMethod("bindUserToken"));
		}

		public UVLinkingResponse getLinkingAccount() throws IOException {
			return (UVLinkingResponse)Invoke(getMethod("getLinkingAccount"));
		}

		/**
		 * Five strings, including a callback URL, passed to Invoke in this order.
		 */
		public UVAuthResponse loginUserUV(
				String Username, 
				String Password, 
				String CallbackUrl, 
				String ClientName,
				String AppVersion) throws IOException {
			return (UVAuthResponse)Invoke("loginUserUV", Username, Password, CallbackUrl, 
					ClientName,
					AppVersion);
		}

		public StandardResponse logoutUV() throws IOException {
			return (StandardResponse)Invoke("logoutUV");
		}

		public StandardResponse policyCreate(String policy) throws IOException {
			return (StandardResponse)Invoke("policyCreate", policy);
		}

		/**
		 * Passes a java.util.Date object straight to Invoke. Its wire format is left to Invoke.
		 */
		public UVAuthResponse registerUserUV(
				String Username, 
				String Password, 
				String GivenName, 
				String PrimaryEmail,
				String Country, 
				Date DateOfBirth, 
				String CallbackURL) throws IOException { 
			return (UVAuthResponse)Invoke("registerUserUV", Username, Password, GivenName, PrimaryEmail,Country, DateOfBirth,CallbackURL );
		}

		public StandardResponse unbindUserToken() throws IOException {
			return (StandardResponse)Invoke("unbindUserToken");
		}
	}
	
	/**
	 * Retained at run time and allowed only on methods, so it can be read reflectively from a
	 * Method. value has no default, so every use must supply it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface CacheResult{
		public boolean value();
	}

}
