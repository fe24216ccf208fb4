/*
 * Runs calls on the Api client objects asynchronously. Each method of the nested group classes
 * packs its target client, the method name as a string and its arguments into a RequestObject,
 * then queues it through dispatchRequest. A single worker thread, started by the first request,
 * takes requests in order and finds each method by name through reflection. It invokes the method,
 * allows up to MAX_RETRY_COUNT attempts for a fixed set of names, and turns the result or the
 * thrown exception into a ResponseObject. Responses wait in mResponses until registerCallback
 * supplies a Callback and Handler; the handler's thread then calls the callback method named "on"
 * plus the request name, ignoring case, with the response and exception. close stops dispatch,
 * interrupts the worker and empties both queues.
 */
package api;

import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One instance owns one worker thread and one pair of queues, and every nested group object
 * funnels into the same dispatchRequest, so requests from all groups run one at a time in the
 * order they were queued.
 */
public class ApiAsync {
	/**
	 * Unbounded FIFO of pending calls: the group methods add to it on the caller's thread, and the
	 * worker thread is its only consumer, blocking in take() while it is empty.
	 */
	private LinkedBlockingQueue<RequestObject> mRequests;
	/**
	 * Both the worker thread (after each call) and the thread that calls registerCallback drain
	 * this queue, hence a concurrent queue rather than a plain list.
	 */
	private ConcurrentLinkedQueue<ResponseObject> mResponses;

	/**
	 * Receiver of results, looked up by method name in dispatchToHandler; null before
	 * registerCallback and after unregisterCallback, and while null, results stay queued.
	 */
	private Callback mCallback;
	/**
	 * Thread on which callback methods run; every callback is posted here rather than called on
	 * the worker thread.
	 */
	private Handler mHandler;

	/**
	 * Set only by close and never cleared, so once set, no further responses are dispatched by
	 * this instance.
	 */
	private boolean mClosing = false;
	/**
	 * Null until the first dispatchRequest, which creates and starts the worker; close leaves it
	 * non-null, so later requests do not start a new worker.
	 */
	private Thread mThread = null;

	/**
	 * Failed attempts for the request currently being invoked, counting all three failure kinds
	 * together; touched only by the worker thread and reset to 0 whenever a request gives up.
	 */
	private int retryTimes = 0;
	/**
	 * Total attempts allowed for a retryable name: the counter is incremented before being
	 * compared with !=, so the third failure is the one that gives up.
	 */
	private final int MAX_RETRY_COUNT = 3;
	
	/**
	 * Recomputed by the worker for every request; true only for the method names listed in the run
	 * loop, and it decides whether a failure is retried at all.
	 */
	boolean isNetWorkOk = true;
	int count1=0;
	int count2=0;
	int count3=0;
	
	
	
	/**
	 * Failure codes the worker writes into netError: NETERROR when the client call's cause was an
	 * IOException, ILLEGALERROR and ACCESSERROR for the two reflection failures.
	 */
	public static final byte NETERROR = -1;
	public static final byte WIFIERROR = -2;
	public static final byte ILLEGALERROR = -3;
	public static final byte ACCESSERROR = -4;
	/**
	 * Holds the most recent failure code set by the worker thread; successful calls leave it
	 * unchanged, so getNetError reports the last failure, not the last call.
	 */
	private byte netError;
	
	public byte getNetError(){
		return netError;
	}

	// ------------------------------------------
	// Actual implementation of SDK vector calls
	// ------------------------------------------
	private Api mApi;
	/**
	 * Group facades created lazily by their getters; each one only forwards to dispatchRequest and
	 * holds no state of its own.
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
	private BoxartCache mBoxartCache = null;

	/**
	 * Builds the synchronous Api and both queues; no thread exists until the first request is
	 * dispatched.
	 */
	public ApiAsync() {

		mApi = new Api();
		
		mRequests = new LinkedBlockingQueue<RequestObject>();
		mResponses = new ConcurrentLinkedQueue<ResponseObject>();
	}

	/**
	 * Called on the caller's thread. The request is queued before the worker is checked, so the
	 * first request is already waiting when the new worker reaches take(). The client object is
	 * evaluated by the caller before this call, so it is whichever client mApi held at that
	 * moment.
	 */
	private void dispatchRequest(Object client, String requestMethodName,
			Object... parameters) {
		RequestObject newOne = new RequestObject(client, requestMethodName,
				parameters);
		mRequests.add(newOne);
		// Check if we have already started
		if (mThread == null) {
			// The worker loops until take() is interrupted; it is the only thread that invokes
			// client methods, so requests never run concurrently.
			mThread = new Thread() {
				@Override
				public void run() {
					// loop and process requests
					while (true) {
						// The outer try covers one full request; only InterruptedException from
						// take() escapes it and ends the loop.
						try {
							// take request, or block while we wait
							RequestObject r = mRequests.take();

							// call the actual method
							Method method = null;
							// Find the method
							for (Method m : r.mClient.getClass()
									.getDeclaredMethods()) {
								// getDeclaredMethods lists only methods declared on the client's
								// own class, and the first name match is used, so the name must be
								// declared there. With overloads, whichever the array lists first
								// is taken and the arguments must fit it.
								if (m.getName().equals(r.mMethodName)) {
									method = m;
									break;
								}
							}
							// need to check whether the request in this method need to contact the web
							//if so adding the field "isNetWorkOk"
							if(method.getName().equals("getNavigation")||method.getName().equals("getBrowseList")||method.getName().equals("getBrowseListByGene")||method.getName().equals("getBrowseListByCast")||method.getName().equals("getBonusAssetLocation")||method.getName().equals("getBrowseListByGeneWithSimilarBy")
													   ||method.getName().equals("getBrowseListByCastRole")||method.getName().equals("getBrowseListBySimilar")||method.getName().equals("getBrowseListPlural")||method.getName().equals("getBundleListing")||method.getName().equals("getFullSummary")||
													    method.getName().equals("getShortSummary")||method.getName().equals("getWishlist")||method.getName().equals("getUserLibrary"))
							{
								// Only these names are retried: for them a failure may be
								// attempted again until MAX_RETRY_COUNT, while any other name
								// gives up on its first failure.
								isNetWorkOk = true;
							}
							else
								isNetWorkOk = false;
							
							// dispatch response back to callback
							while(true)
							try {
								// Each pass of the surrounding while(true) is one attempt: success
								// dispatches and breaks, a catch either continues for another
								// attempt or gives up and breaks. Arguments reach the target
								// through invoke's unboxing and widening, e.g. an Integer can fill
								// an int or long parameter, but a mismatch throws
								// IllegalArgumentException.
								Object response = method.invoke(r.mClient,
										r.mParameters);
								// A successful call queues its return value with a null exception;
								// a void target gives a null response.
								dispatchResponse(r.mMethodName, response, null);
								break;
							} catch (IllegalArgumentException e) {
								// TODO the method is not corresponding to the
								// defined one
								// should never happen
								retryTimes++;
								// Trace for getNavigation failing every time: attempt 1 sets
								// retryTimes to 1, 1 != 3, so continue; attempt 2 gives 2,
								// continue; attempt 3 gives 3 and falls through. For a name
								// outside the list isNetWorkOk is false, so the first failure
								// falls through.
								if(retryTimes!=MAX_RETRY_COUNT&&isNetWorkOk == true)
									continue;
								// This branch records the code and prints the trace but dispatches
								// no response, so the callback hears nothing for this request.
								netError = ILLEGALERROR;
								e.printStackTrace();
								// Reset before leaving so the next request starts counting from
								// zero.
								retryTimes = 0;
								break;
							} catch (IllegalAccessException e) {
								// TODO we don't have access to the method
								// should never happen
								retryTimes++;
								if(retryTimes!=MAX_RETRY_COUNT&&isNetWorkOk == true)
									continue;
								// As with ILLEGALERROR, only the code is recorded; no response
								// reaches the callback.
								netError = ACCESSERROR;
								e.printStackTrace();
								retryTimes = 0;
								break;
							} catch (InvocationTargetException e) {
								// contact with server error, inclucing IOException, e.g. socket error									
									retryTimes++;
									// InvocationTargetException wraps whatever the client method
									// itself threw, e.g. a socket error, and it shares the same
									// retry counter and rule.
									if(retryTimes!=MAX_RETRY_COUNT&&isNetWorkOk == true)
										continue;
									e.printStackTrace();

									// The callback gets a null response with the client's
									// exception; only an IOException counts as a network error.
									Throwable t = e.getCause();
									// Only an IOException cause changes netError; any other cause
									// leaves the previous code in place.
									if (t instanceof IOException) {
										netError = NETERROR;
									}
									// The callback gets the original cause when it is an
									// Exception; a cause that is an Error or other Throwable is
									// not an Exception, so the wrapper is sent instead.
									dispatchResponse(r.mMethodName, null,
											t instanceof Exception ? (Exception) t : e);
									// Reset so the next request's attempts are counted from zero.
									retryTimes = 0;
									
									break;
								}

						} catch (InterruptedException e1) {
							// thread is being stopped
							e1.printStackTrace();
							// Leaving the loop ends run(), so after an interrupt this instance has
							// no worker.
							break;
						}
					}
				}
			};
			// Started once; the mThread != null check keeps later requests from starting another
			// worker.
			mThread.start();
		}
	}

	/**
	 * The callback name is "on" plus the request name, e.g. "getNavigation" becomes
	 * "ongetNavigation", which matches a method onGetNavigation because dispatchToHandler ignores
	 * case. Queuing first and then draining means results produced while no callback is registered
	 * are kept, not lost.
	 */
	private void dispatchResponse(String request, Object response, Exception e) {
		ResponseObject r = new ResponseObject("on" + request, response, e);
		// push it to the response queue
		mResponses.add(r);
		// try to dispatch our queued responses
		dispatchQueuedRespones();
	}

	/**
	 * Runs on the worker thread after each response and on the registering thread from
	 * registerCallback; it stops as soon as the queue is empty, close was called, or either
	 * callback or handler is missing.
	 */
	private void dispatchQueuedRespones() {

		// loop through and dispatch
		while (!mResponses.isEmpty() && !mClosing && mCallback != null
				&& mHandler != null) {
			// Both drainers lock the callback and then the handler in the same order, so only one
			// of them polls and posts at a time for a given pair.
			synchronized (mCallback) {
				synchronized (mHandler) {
					// poll the responses
					ResponseObject r = mResponses.poll();
					// poll can return null when the other drainer emptied the queue after the
					// isEmpty check, which ends the loop.
					if (r != null) {
						// callback
						dispatchToHandler(r.mCallbackMethodName, r.mResponse,
								r.mException);
					} else {
						// no more responses to dispatch
						break;
					}
				}
			}
		}
	}

	/**
	 * Scans the callback's own declared methods for a name equal to callbackMethodName ignoring
	 * case and posts one call to the handler. If none matches, nothing is posted and the
	 * already-polled result is dropped.
	 */
	private void dispatchToHandler(String callbackMethodName,
			final Object response, final Exception e) {
		// search for the method
		for (final Method m : mCallback.getClass().getDeclaredMethods()) {
			// check we haven't stopped trying
			if (mClosing) {
				// close can arrive mid-scan; stopping here means no new posts after mClosing is
				// set.
				break;
			}

			// check for names (ignore case)
			if (m.getName().compareToIgnoreCase(callbackMethodName) == 0) {
				// post the call to the handler
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Runs later on the handler's thread. setAccessible allows private or
						// package callback methods. The method must take exactly (response,
						// exception) in that order; any reflection or callback failure is only
						// printed and does not reach the worker.
						try {
							m.setAccessible(true);
							m.invoke(mCallback, response, e);
						} catch (IllegalArgumentException e1) {
							// Invalid callback method defined
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							// This shouldn't really happen as we should have
							// access only to the defined callback methods
							e1.printStackTrace();
						} catch (InvocationTargetException e1) {
							// Any exceptions are fully responsibility of
							// caller. The worse case should be to catch and
							// ignore
							e1.printStackTrace();
						}
					}
				});
				// Only the first case-insensitive match is posted, so each response produces at
				// most one callback call.
				break;
			}
		}
	}

	/**
	 * Both arguments are required; passing null throws before any state changes.
	 */
	public void registerCallback(Callback callback, Handler handler) {
		if (callback == null) {
			throw new IllegalArgumentException("callback cannot be null");
		}

		if (handler == null) {
			throw new IllegalArgumentException("handler cannot be null");
		}

		// Assigned before draining so responses queued while no callback was registered are
		// delivered now, in their original order.
		mCallback = callback;
		mHandler = handler;

		// try to dispatch our queued responses
		dispatchQueuedRespones();
	}

	/**
	 * After this, new results accumulate in mResponses until the next registerCallback flushes
	 * them.
	 */
	public void unregisterCallback() {
		mCallback = null;
		mHandler = null;
	}

	/**
	 * Intended as the last call on an instance: the worker ends when interrupted while waiting in
	 * take(), and both pending requests and undelivered responses are discarded.
	 */
	public void close() {
		// The flag is set first so any draining loop or method scan already running stops before
		// posting more callbacks.
		mClosing = true;
		if (mThread != null)
			mThread.interrupt();
		// empty the queues
		mRequests.clear();
		// A request still being invoked by the worker can still add its result after this clear,
		// but mClosing keeps it from being dispatched.
		mResponses.clear();
	}

	/**
	 * One queued call: the client object to invoke on, the method name to look up, and the
	 * argument array passed to Method.invoke.
	 */
	private static class RequestObject {
		private Object mClient;
		private String mMethodName;
		private Object[] mParameters;

		public RequestObject(Object client, String methodName,
				Object... parameters) {
			mClient = client;
			mMethodName = methodName;
			mParameters = parameters;
		}
	}

	/**
	 * One finished call: the callback method name ("on" + request name), the returned value, and
	 * the exception, where exactly one of the last two is meaningful.
	 */
	private static class ResponseObject {
		private String mCallbackMethodName;
		private Object mResponse;
		private Exception mException;

		public ResponseObject(String callbackMethodName, Object resp,
				Exception exceptoin) {
			mCallbackMethodName = callbackMethodName;
			mResponse = resp;
			mException = exceptoin;
		}
	}

	/**
	 * Each getter creates its group on first use and returns the same object afterwards; the group
	 * constructors are private, so these getters are the way callers obtain them.
	 */
	public Browse getBrowse() {
		if (mBrowse == null) {
			mBrowse = new Browse();
		}
		return mBrowse;
	}

	public TitleData getTitleData() {
		if (mTitleData == null) {
			mTitleData = new TitleData();
		}
		return mTitleData;
	}

	public Stream getStream() {
		if (mStream == null) {
			mStream = new Stream();
		}
		return mStream;
	}

	public AuthorizeUser getAuthorizeUser() {
		if (mAuthorizeUser == null) {
			mAuthorizeUser = new AuthorizeUser();
		}
		return mAuthorizeUser;
	}

	public Library getLibrary() {
		if (mLibrary == null) {
			mLibrary = new Library();
		}
		return mLibrary;
	}

	public Authorize getAuthorize() {
		if (mAuthorize == null) {
			mAuthorize = new Authorize();
		}
		return mAuthorize;
	}
	
	public AuthorizeUV getAuthorizeUV() {
		if (mAuthorizeUV == null) {
			mAuthorizeUV = new AuthorizeUV();
		}
		return mAuthorizeUV;
	}
	
	public Commerce getCommerce() {
		if (mCommerce == null) {
			mCommerce = new Commerce();
		}
		return mCommerce;
	}
	
	public WishList getWishList() {
		if (mWishList == null) {
			mWishList = new WishList();
		}
		return mWishList;
	}
	
	public Search getSearch() {
		if (mSearch == null) {
			mSearch = new Search();
		}
		return mSearch;
	}
	
	public Utility getUtility() {
		if (mUtility == null) {
			mUtility = new Utility();
		}
		return mUtility;
	}
	
	public LicenseBusinessLogic getLicenseBusinessLogic() {
		if (mLicenseBusinessLogic == null) {
			mLicenseBusinessLogic = new LicenseBusinessLogic();
		}
		return mLicenseBusinessLogic;
	}

	public Download getDownload() {
		if (mDownload == null) {
			mDownload = new Download();
		}
		return mDownload;
	}

	/**
	 * Browse requests, each sent to mApi.getBrowse() under the same method name; most of these
	 * names are in the retry list, so they get up to three attempts.
	 */
	public final class Browse {
		private Browse() {
		}

		/**
		 * Not in the retry list, so a failure is reported after a single attempt.
		 */
		public void getMerchandisingByGenre(int GenreID) {
			dispatchRequest(mApi.getBrowse(), "getMerchandisingByGenre",
					GenreID);
		}

		public void getMerchandize() {
			dispatchRequest(mApi.getBrowse(), "getMerchandize");
		}

		/**
		 * Retryable: a failing call is attempted up to MAX_RETRY_COUNT times before the callback
		 * sees the exception.
		 */
		public void getNavigation() {
			dispatchRequest(mApi.getBrowse(), "getNavigation");
		}

		/**
		 * GeneId is boxed as a Long, so the target parameter must accept a long.
		 */
		public void getBrowseListByGene(long GeneId, int TitleId,
				DataTypes.BrowseListSort Sort, int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(), "getBrowseListByGene", GeneId,
					TitleId, Sort, PageNum, ItemsPerPage, PurchaseType, Profile);
		}

		public void getBrowseList(int GenreID, DataTypes.BrowseListSort Sort,
				int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(), "getBrowseList", GenreID, Sort,
					PageNum, ItemsPerPage, PurchaseType, Profile);
		}

		public void getBrowseListByCast(int CastID,
				DataTypes.BrowseListSort Sort, int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(), "getBrowseListByCast", CastID,
					Sort, PageNum, ItemsPerPage, PurchaseType, Profile);
		}

		public void getBrowseListByCastRole(int CastID,
				DataTypes.SearchWheelOptions SearchOption,
				DataTypes.BrowseListSort Sort, int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile, int SimilarTitleID) {
			dispatchRequest(mApi.getBrowse(), "getBrowseListByCastRole",
					CastID, SearchOption, Sort, PageNum, ItemsPerPage,
					PurchaseType, Profile, SimilarTitleID);
		}

		public void getBrowseListByGeneWithSimilarBy(long GeneId, int TitleId,
				DataTypes.BrowseListSort Sort, int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(),
					"getBrowseListByGeneWithSimilarBy", GeneId, TitleId, Sort,
					PageNum, ItemsPerPage, PurchaseType, Profile);
		}

		public void getBrowseListBySimilar(
				DataTypes.TitleWheelOptions SimilarBy, int TitleID,
				int CategoryID, DataTypes.BrowseListSort Sort, int PageNum,
				int ItemsPerPage, DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(), "getBrowseListBySimilar",
					SimilarBy, TitleID, CategoryID, Sort, PageNum, ItemsPerPage,
					PurchaseType, Profile);
		}

		public void getBrowseListPlural(String Genres,
				DataTypes.BrowseListSort Sort, int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(), "getBrowseListPlural", Genres,
					Sort, PageNum, ItemsPerPage, PurchaseType, Profile);
		}

		public void getBundleListing(int TitleID) {
			dispatchRequest(mApi.getBrowse(), "getBundleListing", TitleID);
		}

		/**
		 * Unlike getBrowseList, this name is not in the retry list, so one failure goes straight
		 * to the callback.
		 */
		public void getBrowseExtList(int GenreID, DataTypes.BrowseListSort Sort,
				int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType,
				DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getBrowse(), "getBrowseExtList", GenreID, Sort,
					PageNum, ItemsPerPage, PurchaseType, Profile);
		}
	}

	/**
	 * Title detail requests sent to mApi.getTitleData(); only getFullSummary and getShortSummary
	 * are in the retry list.
	 */
	public final class TitleData {
		private TitleData() {
		}

		/**
		 * The boolean is boxed and unboxed again by invoke, so the target must take (int, boolean)
		 * in this order.
		 */
		public void getFullSummary(int TitleID, boolean IncludePurchaseData) {
			dispatchRequest(mApi.getTitleData(), "getFullSummary", TitleID,
					IncludePurchaseData);
		}

		public void getShortSummary(int TitleID) {
			dispatchRequest(mApi.getTitleData(), "getShortSummary", TitleID);
		}

		public void getCastAndCrew(int TitleID) {
			dispatchRequest(mApi.getTitleData(), "getCastAndCrew", TitleID);
		}

		public void getCastBio(int CastID) {
			dispatchRequest(mApi.getTitleData(), "getCastBio", CastID);
		}

		public void getCastBios(int TitleID) {
			dispatchRequest(mApi.getTitleData(), "getCastBios", TitleID);
		}

		public void getCredits(int TitleID) {
			dispatchRequest(mApi.getTitleData(), "getCredits", TitleID);
		}

		/**
		 * TitleIDs is passed through as one string; any splitting or format is up to the client
		 * method.
		 */
		public void getFullSummaryPlural(String TitleIDs,
				boolean IncludePurchaseData) {
			dispatchRequest(mApi.getTitleData(), "getFullSummaryPlural",
					TitleIDs, IncludePurchaseData);
		}

		public void getGenesByWheelOption(int TitleId,
				DataTypes.TitleWheelOptions WheelOption) {
			dispatchRequest(mApi.getTitleData(), "getGenesByWheelOption",
					TitleId, WheelOption);
		}

		public void getGenesByWheelOptionPlural(int TitleId) {
			dispatchRequest(mApi.getTitleData(), "getGenesByWheelOptionPlural",
					TitleId);
		}

		public void getImages(int TitleID) {
			dispatchRequest(mApi.getTitleData(), "getImages", TitleID);
		}

		public void getReviews(int TitleID,
				DataTypes.MovieReviewType ReviewTypeFilter) {
			dispatchRequest(mApi.getTitleData(), "getReviews", TitleID,
					ReviewTypeFilter);
		}

		public void getShortSummaryPlural(String TitleIDs) {
			dispatchRequest(mApi.getTitleData(), "getShortSummaryPlural",
					TitleIDs);
		}

		public void getTechnicalDetails(int TitleId) {
			dispatchRequest(mApi.getTitleData(), "getTechnicalDetails", TitleId);
		}

		public void getUserRating(int TitleID) {
			dispatchRequest(mApi.getTitleData(), "getUserRating", TitleID);
		}

		/**
		 * Rating travels as a Double, so the target parameter must be double or a type it converts
		 * to.
		 */
		public void rateTitle(int TitleID, double Rating) {
			dispatchRequest(mApi.getTitleData(), "rateTitle", TitleID, Rating);
		}
	}

	/**
	 * Streaming requests sent to mApi.getStream(); only getBonusAssetLocation, including the
	 * ChromeCast variant, is retryable.
	 */
	public final class Stream {
		private Stream() {
		}

		public void getBonusAssetLocation(int BonusAssetID) {
			dispatchRequest(mApi.getStream(), "getBonusAssetLocation",
					BonusAssetID);
		}

		/**
		 * Replaces the shared mApi with a new Api, so every request queued after this, from any
		 * group, goes through the new instance. The stream client here is obtained with the
		 * OrbitManager credentials.
		 */
		public void getBonusAssetLocationForChromeCast(int BonusAssetID) {
			// fresh Api instance, then request with the cast web service credentials
			mApi = new Api();

			// Queued under the name "getBonusAssetLocation", so it is retryable and its result
			// arrives at the same callback as the plain getBonusAssetLocation request.
			dispatchRequest(mApi.getStream(
					OrbitManager.CCmWebServiceUserName,
		            OrbitManager.CCmWebServicePassword), 
		            "getBonusAssetLocation", BonusAssetID);
		} 

		/**
		 * Not retryable: the first failure is handed to the callback.
		 */
		public void getStreamingAssetLocation(int PassID,
				DataTypes.FileProfile FileProfile) {
			dispatchRequest(mApi.getStream(), "getStreamingAssetLocation",
					PassID, FileProfile);
		}

		public void loadLastStreamingAssetLocationForPass(int PassID,
				DataTypes.FileProfile FileProfile) {
			dispatchRequest(mApi.getStream(),
					"loadLastStreamingAssetLocationForPass", PassID,
					FileProfile);
		}

		/**
		 * StreamID is passed unchanged as the first argument; the callback is "on" +
		 * sendStopMessageForStream.
		 */
		public void sendStopMessageForStream(String StreamID,
				int StopTimeSeconds) {
			dispatchRequest(mApi.getStream(), "sendStopMessageForStream",
					StreamID, StopTimeSeconds);
		}

		public void getTHXMediaDirector(int PassID,
				DataTypes.FileProfile FileProfile,
				DataTypes.AudioProfile AudioSetting) {
			dispatchRequest(mApi.getStream(), "getTHXMediaDirector", PassID,
					FileProfile, AudioSetting);
		}

		public void getTHXMediaDirectorBonusAsset(int BonusAssetID,
				DataTypes.FileProfile FileProfile,
				DataTypes.BonusAssetType BonusAssetType) {
			dispatchRequest(mApi.getStream(), "getTHXMediaDirectorBonusAsset",
					BonusAssetID, FileProfile, BonusAssetType);
		}

		public void updateResumeTimeForPass(int PassID,
				int ResumeTimeInSeconds) {
			dispatchRequest(mApi.getStream(), "updateResumeTimeForPass", PassID, ResumeTimeInSeconds);
		}
	}

	/**
	 * Account requests; most go to mApi.getAuthorizeUser(), none are in the retry list, so each
	 * runs one attempt.
	 */
	public final class AuthorizeUser {
		private AuthorizeUser() {
		}

		public void emailPassword(String Email, String StoreURL,
				String StoreName) {
			dispatchRequest(mApi.getAuthorizeUser(), "emailPassword", Email,
					StoreURL, StoreName);
		}

		public void getDevicesForUser() {
			dispatchRequest(mApi.getAuthorizeUser(), "getDevicesForUser");
		}

		/**
		 * Ten string arguments are passed positionally; their order must match the target method's
		 * parameters exactly or the wrong fields are sent.
		 */
		public void setUserBillingInfo(String CCNum, String CCExp,
				String FullName, String Address, String Address2, String City,
				String State, String Country, String Zip, String Email) {
			dispatchRequest(mApi.getAuthorizeUser(), "setUserBillingInfo",
					CCNum, CCExp, FullName, Address, Address2, City, State,
					Country, Zip, Email);
		}

		public void setUserPassword(String CurrentPassword, String NewPassword) {
			dispatchRequest(mApi.getAuthorizeUser(), "setUserPassword",
					CurrentPassword, NewPassword);
		}

		/**
		 * Routed to the Authorize client, so it behaves the same as Authorize.checkParentPin and
		 * reports to the same callback name.
		 */
		public void checkParentPin(String PinCode) {
			dispatchRequest(mApi.getAuthorize(), "checkParentPin", PinCode);
		}

		/**
		 * Also routed to the Authorize client, matching Authorize.toggleParentPin.
		 */
		public void toggleParentPin(boolean Setting) {
			dispatchRequest(mApi.getAuthorize(), "toggleParentPin", Setting);
		}
		
		public void isUserSubscribedToNewsletter() {
			dispatchRequest(mApi.getAuthorizeUser(), "isUserSubscribedToNewsletter");
		}
		
		public void toggleNewsLetterSubscription(boolean ShouldReceiveEmails) {
			dispatchRequest(mApi.getAuthorizeUser(), "toggleNewsLetterSubscription", ShouldReceiveEmails);
		}
		
		public void getCybersourceBillingInfo() {
			dispatchRequest(mApi.getAuthorizeUser(), "getCybersourceBillingInfo");
		}
		
		/**
		 * Twelve positional string arguments; the target's parameter list must keep this exact
		 * order.
		 */
		public void setUserBillingInfoBySubcriberToken(String CybersourceSubscriberID,
				String CybersourceCardToken, String MaskedCardNumber,
				String CCExp, String FullName, String Address,
				String Address2, String City, String State, String Country,
				String Zip, String Email) {
			dispatchRequest(mApi.getAuthorizeUser(), "setUserBillingInfoBySubcriberToken",
					CybersourceSubscriberID, CybersourceCardToken, MaskedCardNumber,
					CCExp, FullName, Address, Address2, City, State, Country, Zip,
					Email);
			
		}
		
		public void removeUserBillingInfo() {
			dispatchRequest(mApi.getAuthorizeUser(), "removeUserBillingInfo");
		}
		
		/**
		 * The callback name becomes "onGetUserBasicAccountInfo", matched ignoring case.
		 */
		public void GetUserBasicAccountInfo(){
			dispatchRequest(mApi.getAuthorizeUser(), "GetUserBasicAccountInfo");
		}
		
		public void registerUserSetDOB(String UserName, String Password,
				String FirstName, String LastName, String Gender, String DOB, String Email,
				String ClientName, String AppVersion){
			dispatchRequest(mApi.getAuthorizeUser(), "registerUserSetDOB",
					UserName, Password, FirstName, LastName, Gender, DOB, Email, ClientName, AppVersion);
		}
	
		public void setBasicAccountInfo(String FirstName, String LastName,
				String EmailAddress, String UsernameRef, String PasswordRef){
			dispatchRequest(mApi.getAuthorizeUser(), "setBasicAccountInfo", FirstName, LastName, EmailAddress, UsernameRef, PasswordRef);
		}
		
		public void forgotUsername(String Email){
			dispatchRequest(mApi.getAuthorizeUser(), "forgotUsername", Email);
		}
	
		public void forgotPassword(String Email){
			dispatchRequest(mApi.getAuthorizeUser(), "forgotPassword", Email);
		}
	
		public void forgotParentPIN(){
			dispatchRequest(mApi.getAuthorizeUser(), "forgotParentPIN");
		}
 
		/**
		 * The CustomData array is one of three arguments here, so it reaches the target as a
		 * single array parameter.
		 */
		public void setParentalControl(boolean FilterContent, boolean RequirePIN,
				DataTypes.NameAndValue[] CustomData){
			dispatchRequest(mApi.getAuthorizeUser(), "setParentalControl", FilterContent, RequirePIN, CustomData);
		}
		
		public void getParentalControl(DataTypes.NameAndValue[] customdata){
			dispatchRequest(mApi.getAuthorizeUser(), "getParentalControl", customdata);
		}
		
		public void renameDevice(String DestinationUniqueID,
				int DestinationTypeID, String NewDeviceFriendlyName){
			dispatchRequest(mApi.getAuthorizeUser(), "renameDevice", DestinationUniqueID, DestinationTypeID, NewDeviceFriendlyName);
		}
		
		public void deactivateDeviceForUser(String DestinationUniqueID,
				int DestinationTypeID){
			dispatchRequest(mApi.getAuthorizeUser(), "deactivateDeviceForUser", DestinationUniqueID, DestinationTypeID);
		}
		
		public void getUserDevices() {
			dispatchRequest(mApi.getAuthorizeUser(), "getUserDevices");
		}
		
		public void prepareActivation(String ActivationCode,
				String DeviceFriendlyName){
			dispatchRequest(mApi.getAuthorizeUser(), "prepareActivation", ActivationCode, DeviceFriendlyName);
		}
	
		public void setPin(String PIN,
				DataTypes.NameAndValue[] CustomData){
			dispatchRequest(mApi.getAuthorizeUser(), "setPin", PIN, CustomData);
		}

		public void setRatingsFilter(String RatingsList,
				DataTypes.NameAndValue[] CustomData){
			dispatchRequest(mApi.getAuthorizeUser(), "setRatingsFilter", RatingsList, CustomData);
		}
	}
	
	/**
	 * Library requests sent to mApi.getLibrary(); getUserLibrary is the only retryable one.
	 */
	public final class Library {
		private Library() {
		}

		public void getAvailGenres() {
			dispatchRequest(mApi.getLibrary(), "getAvailGenres");
		}

		public void getAvailGenresAndLibSlaveWheelOptions() {
			dispatchRequest(mApi.getLibrary(),
					"getAvailGenresAndLibSlaveWheelOptions");
		}

		public void getAvailLibSlaveWheelOptionByMasterWheel(
				DataTypes.LibMasterWheelOptions MasterWheel) {
			dispatchRequest(mApi.getLibrary(),
					"getAvailLibSlaveWheelOptionByMasterWheel", MasterWheel);
		}

		public void getAvailLibSlaveWheelOptions() {
			dispatchRequest(mApi.getLibrary(), "getAvailLibSlaveWheelOptions");
		}

		public void getAvailMasterWheelOptions() {
			dispatchRequest(mApi.getLibrary(), "getAvailMasterWheelOptions");
		}

		public void getGenres(DataTypes.TitleClassification TitleType) {
			dispatchRequest(mApi.getLibrary(), "getGenres", TitleType);
		}

		public void getPurchasedTitle(int PassID, int TitleId) {
			dispatchRequest(mApi.getLibrary(), "getPurchasedTitle", PassID,
					TitleId);
		}

		/**
		 * Retryable: failures get up to MAX_RETRY_COUNT attempts before the callback sees the
		 * exception.
		 */
		public void getUserLibrary(int GenreId,
				DataTypes.LibMasterWheelOptions MasterWheel,
				DataTypes.LibSlaveWheelOptions SlaveWheel) {
			dispatchRequest(mApi.getLibrary(), "getUserLibrary", GenreId,
					MasterWheel, SlaveWheel);
		}

		public void getUserLibraryCounts() {
			dispatchRequest(mApi.getLibrary(), "getUserLibraryCounts");
		}
	}
	
	/**
	 * Purchase requests sent to mApi.getCommerce(); none are retryable, so each runs once.
	 */
	public final class Commerce {
		private Commerce() {
	}
	
		public void applyGiftCode(String Code) {
			dispatchRequest(mApi.getCommerce(), "applyGiftCode",
				Code);
		}
	
		public void checkIfTitleInLibrary(int TitleID) {
			dispatchRequest(mApi.getCommerce(), "checkIfTitleInLibrary",
				TitleID);
		}
	
		/**
		 * A single attempt only: a failed purchase is reported to the callback without being
		 * invoked again.
		 */
		public void doPurchase(int SKUID, String CouponCode) {
			dispatchRequest(mApi.getCommerce(), "doPurchase",
				SKUID, CouponCode);
		}
	
		public void getBillingInfo() {
			dispatchRequest(mApi.getCommerce(), "getBillingInfo");
		}
	
		public void lookupPurchaseDetailsForTitle(int TitleID){
			dispatchRequest(mApi.getCommerce(), "lookupPurchaseDetailsForTitle", TitleID);
		}
		
		public void calcOrderTax(int SKUID, String Code){
			dispatchRequest(mApi.getCommerce(), "calcOrderTax", SKUID, Code);
		}
	
		public void verifyCode(int SKUID, String Code){
			dispatchRequest(mApi.getCommerce(), "verifyCode", SKUID, Code);
		}
	}
	
	/**
	 * Account-linking requests sent to mApi.getAuthorizeUV(); none are retryable.
	 */
	public final class AuthorizeUV {
		private AuthorizeUV() {
	}
	
		public void bindUserToken() {
			dispatchRequest(mApi.getAuthorizeUV(), "bindUserToken");
		}
	
		public void getLinkingAccount() {
			dispatchRequest(mApi.getAuthorizeUV(), "getLinkingAccount");
		}
	
		public void loginUserUV(String Username, String Password,
			String CallbackUrl, String ClientName, String AppVersion) {
			dispatchRequest(mApi.getAuthorizeUV(), "loginUserUV",
				Username, Password, CallbackUrl, ClientName, AppVersion);
		}
	
		public void logoutUV() {
			dispatchRequest(mApi.getAuthorizeUV(), "logoutUV");
		}
	
		public void policyCreate(String policy) {
			dispatchRequest(mApi.getAuthorizeUV(), "policyCreate", policy);
		}

		/**
		 * DateOfBirth is passed as the Date object itself, so a null is forwarded unchanged to the
		 * target.
		 */
		public void registerUserUV(String Username, String Password,
				String GivenName, String PrimaryEmail, String Country,
				Date DateOfBirth, String CallbackURL) {
			dispatchRequest(mApi.getAuthorizeUV(), "registerUserUV", Username,
					Password, GivenName, PrimaryEmail, Country, DateOfBirth, CallbackURL);
		}
	
		public void unbindUserToken() {
			dispatchRequest(mApi.getAuthorizeUV(), "unbindUserToken");
		}
	}
	
	/**
	 * Device authorization requests sent to mApi.getAuthorize(); each call queues exactly one
	 * request.
	 */
	public final class Authorize {
		private Authorize() {
	}
	
		public void checkMaturePin() {
			dispatchRequest(mApi.getAuthorize(), "checkMaturePin");
		}
	
		public void checkParentPin(String PinCode) {
			dispatchRequest(mApi.getAuthorize(), "checkParentPin",
				PinCode);
		}
	
		public void deactivateDevice() {
			dispatchRequest(mApi.getAuthorize(), "deactivateDevice");
		}
	
		public void getActivationString() {
			dispatchRequest(mApi.getAuthorize(), "getActivationString");
		}
	
		public void loadToken() {
			dispatchRequest(mApi.getAuthorize(), "loadToken");
		}
		
		/**
		 * One call is one request; any repeated polling has to be driven by the caller after each
		 * callback.
		 */
		public void pollForToken() {
			dispatchRequest(mApi.getAuthorize(), "pollForToken");
		}
		
		public void toggleParentPin(boolean Setting) {
			dispatchRequest(mApi.getAuthorize(), "toggleParentPin", Setting);
		}

		public void togglePurchasePin(boolean Setting) {
			dispatchRequest(mApi.getAuthorize(), "togglePurchasePin", Setting);
		}

		public void verifyAuthToken() {
			dispatchRequest(mApi.getAuthorize(), "verifyAuthToken");
		}
	}
	
	/**
	 * Wish list requests sent to mApi.getWishList(); only getWishlist is retryable.
	 */
	public final class WishList {
		private WishList() {
	}
	
		public void addItemToWishList(int TitleID){
			dispatchRequest(mApi.getWishList(), "addItemToWishList", TitleID);
		}
		
		public void checkTitleAvailableInWishList(int TitleID){
			dispatchRequest(mApi.getWishList(), "checkTitleAvailableInWishList", TitleID);
		}
		
		public void checkUserWishListForItems() {
			dispatchRequest(mApi.getWishList(), "checkUserWishListForItems");
		}

		/**
		 * The lowercase "getWishlist" is the spelling in the retry list, so this request gets
		 * retries.
		 */
		public void getWishlist(DataTypes.WishListWheelOption TitleTypeFilter){
			dispatchRequest(mApi.getWishList(), "getWishlist", TitleTypeFilter);
		}
		
		public void removeAllItemsFromWishList(){
			dispatchRequest(mApi.getWishList(), "removeAllItemsFromWishList");
		}
		
		public void removeItemFromWishList(int TitleID){
			dispatchRequest(mApi.getWishList(), "removeItemFromWishList", TitleID);
		}
		
		public void validateAndCheckUserWishListForItems(){
			dispatchRequest(mApi.getWishList(), "validateAndCheckUserWishListForItems");
		}
		
	}

	/**
	 * Search requests sent to mApi.getSearch(); none are retryable.
	 */
	public final class Search {
		private Search() {
	}
		
		public void searchPerson(String Query, DataTypes.SearchWheelOptions SearchOption) {
			dispatchRequest(mApi.getSearch(), "searchPerson", Query,
				SearchOption);
		}
	
		public void searchTitle(String Query, DataTypes.SearchWheelOptions SearchOption) {
			dispatchRequest(mApi.getSearch(), "searchTitle", Query,
				SearchOption);
		}
		
		/**
		 * Seven positional arguments that must match the target's parameter order.
		 */
		public void searchTitleSetOptions(String Query, DataTypes.SearchWheelOptions SearchOption,
				DataTypes.BrowseListSort Sort, int PageNum, int ItemsPerPage,
				DataTypes.PurchaseTypeFilter PurchaseType, DataTypes.ProfileFilter Profile) {
			dispatchRequest(mApi.getSearch(), "searchTitleSetOptions", Query,
					SearchOption, Sort, PageNum, ItemsPerPage, PurchaseType, Profile);
	
		}
	}
	
	/**
	 * Utility requests sent to mApi.getUtility(); none are retryable.
	 */
	public final class Utility {
		private Utility() {
	}
	
		public void acceptEula()  {
			dispatchRequest(mApi.getUtility(), "acceptEula");
		}
		
		public void checkForUpdates(String AppVersion, String SDKVersion, boolean IncludeTestUpdates) {
			dispatchRequest(mApi.getUtility(), "checkForUpdates",
				AppVersion, SDKVersion, IncludeTestUpdates);
		}
	
		public void defineErrorCode(int ErrorCode) {
			dispatchRequest(mApi.getUtility(), "defineErrorCode", ErrorCode);
		}
	
		public void getEulaText() {
			dispatchRequest(mApi.getUtility(), "getEulaText");
		}
	
		public void getLegalInfo() {
			dispatchRequest(mApi.getUtility(), "getLegalInfo");
		}
		
		/**
		 * This only queues the request; errors from the server call arrive later through the
		 * callback's exception argument.
		 */
		public void getPrivacyPolicy() throws IOException {
			dispatchRequest(mApi.getUtility(), "getPrivacyPolicy");
		}
	
		public void getTermsOfService() throws IOException {
			dispatchRequest(mApi.getUtility(), "getTermsOfService");	
		}
	
		public void getUpdateList(String AppVersion, String SDKVersion){
			dispatchRequest(mApi.getUtility(), "getUpdateList", AppVersion, SDKVersion);
		}
	
		public void recordSessionConnectionSpeedTest(int BytesTransferred, int TransferDuration){
			dispatchRequest(mApi.getUtility(), "recordSessionConnectionSpeedTest", BytesTransferred,
				TransferDuration);
		}
	
		public void recordSessionData(String SessionData){
			dispatchRequest(mApi.getUtility(), "recordSessionData", SessionData);
		}
	}
	
	/**
	 * License requests sent to mApi.getLicenseBusinessLogic(); their callbacks are "on" plus these
	 * capitalised names, matched ignoring case.
	 */
	public final class LicenseBusinessLogic {
		private LicenseBusinessLogic() {
	}
	
		public void CustomDataCheck(String strCustomData, String contentID) {
			dispatchRequest(mApi.getLicenseBusinessLogic(), "CustomDataCheck",
				strCustomData, contentID);
		}

		public void Heartbeat(String strCustomData) {
			dispatchRequest(mApi.getLicenseBusinessLogic(), "Heartbeat",
				strCustomData);
		}
	
		public void LogError(String strError) {
			dispatchRequest(mApi.getLicenseBusinessLogic(), "LogError",
				strError);
		}
		
		public void LogLicenseDelivery(String strError, String errorcode, String deviceTypeId, String destinationUniqueID) {
			dispatchRequest(mApi.getLicenseBusinessLogic(), "LogLicenseDelivery",
				strError, errorcode, deviceTypeId, destinationUniqueID);
		}

		/**
		 * Queues only; the server call's failure reaches the callback, not this caller.
		 */
		public void StreamKeyServerAck(String strCustomData) throws IOException {
			dispatchRequest(mApi.getLicenseBusinessLogic(), "StreamKeyServerAck",
				strCustomData);
		}
	}
	
	/**
	 * Download requests sent to mApi.getDownload(); none are retryable.
	 */
	public final class Download {
		private Download() {
	}
		
		/**
		 * An int[] is not an Object[], so PassIds travels as a single argument next to
		 * ApplicationID.
		 */
		public void lookupPortableAvailability(String ApplicationID, int[] PassIds) {
			dispatchRequest(mApi.getDownload(),
					"lookupPortableAvailability", ApplicationID, PassIds);
		}

		public void pollForDownloads() {
			dispatchRequest(mApi.getDownload(), "pollForDownloads");
		}
		
		public void queueDownload(int PassID) {
			dispatchRequest(mApi.getDownload(), "queueDownload", PassID);
		}
		
		public void sendDownloadStatusUpdate(int DownloadQueueID, int StatusID) {
			dispatchRequest(mApi.getDownload(), "sendDownloadStatusUpdate", DownloadQueueID, StatusID);
		}
	}
	
	/**
	 * Unlike the other groups, DivX has no lazy getter and no private constructor, so callers
	 * create it from an ApiAsync instance. Its requests go to mApi.getDivX(), none are retryable,
	 * and callbacks are "on" plus the DivX-prefixed names.
	 */
	public final class DivX {
		public void DivXGetStreamingURL(int PassID, DataTypes.FileProfile FileProfile) {
			dispatchRequest(mApi.getDivX(), "DivXGetStreamingURL", PassID, FileProfile);
		}

		public void DivXGetLastStreaming(int PassID, DataTypes.FileProfile FileProfile) {
			dispatchRequest(mApi.getDivX(), "DivXGetLastStreaming", PassID, FileProfile);
		}

		public void DivXStreamKeyServerProxy(String CustomData) {
			dispatchRequest(mApi.getDivX(), "DivXStreamKeyServerProxy", CustomData);
		}

		public void DivXStreamKeyServerAck(String CustomData) {
			dispatchRequest(mApi.getDivX(), "DivXStreamKeyServerAck", CustomData);
		}

		public void DivXHeartbeat(String CustomData) {
			dispatchRequest(mApi.getDivX(), "DivXHeartbeat", CustomData);
		}

		/**
		 * Mirrors Stream.sendStopMessageForStream but on the DivX client and under its own
		 * callback name.
		 */
		public void DivXsendStopMessageForStream(String streamID, int stopTimeSeconds) {
			dispatchRequest(mApi.getDivX(), "DivXsendStopMessageForStream", streamID, stopTimeSeconds);
		}

		public void DivXUpdateResumeTimeForPass(int PassID, int ResumeTimeInSeconds) {
			dispatchRequest(mApi.getDivX(), "DivXUpdateResumeTimeForPass", PassID, ResumeTimeInSeconds);
		}

		public void DivXGetBonusAssetLocation(int BonusAssetID) {
			dispatchRequest(mApi.getDivX(), "DivXGetBonusAssetLocation", BonusAssetID);
		}
	}
}
