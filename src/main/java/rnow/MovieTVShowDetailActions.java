/*
 * Drives the action panel on a title detail screen. setTitle takes one of two paths. For a title
 * not bought or owned, it shows wishlist controls, a trailer button and buy/rent buttons built
 * from the title's available products. For an owned title, it builds download and watch actions,
 * wires the download, downloaded and pause/resume listeners, and listens to media-manager events
 * for the title's pass ID. Wishlist state is fetched off the UI thread by CheckWishListTask and
 * refreshed on sign-in and wishlist-change events. onFinishInflate registers the authentication
 * listener, and onDetachedFromWindow unregisters it along with the media callback.
 */
package rnow;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import downloads.DownloadRulesHelper;

import java.io.IOException;

import services.LocalContentItem;
import services.MediaManagerService;

import tracking.GATracker;

import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;
import utilities.StringUtils;
import utilities.WishlistUtil;

/**
 * Acts as its own authentication and wishlist-change listener, so sign-in, sign-out and wishlist
 * edits made elsewhere update the add/remove wishlist buttons here.
 */
public class MovieTVShowDetailActions extends VideoActionsView implements
		OrbitManager.OnAuthenticationListener, WishlistUtil.OnWishListChangeListener {

    /**
     * Set by setTitle and read later by the wishlist click listeners and by the sign-in recheck,
     * so those rely on setTitle having run first.
     */
    private int titleID;
    private FullTitleParcel mFtp;
    private WishlistUtil mWishlistUtil;
    /**
     * Stays -1 until the owned-title path stores the title's pass ID; the media callbacks ignore
     * any event whose pass ID differs from this value.
     */
    private int mPassID = -1;
	private BaseActivity mContext;
	private DataTypes.WatchStatus mWatchStatus;
	/**
	 * Created only on the owned-title path; the listener from downloadClick calls it, so that
	 * listener needs the owned path to have run.
	 */
	private DownLoadAction mDownloadAction; 
	
	private WatchAction mWatchAction;
	private boolean isLocalContentLoaded = false;
	private boolean mHasLicense = true;
	private long mValidDuration = 172800L;
	private long mRentalPeriod = 48L;
	public boolean mIsRental = false;
	private boolean hdRights = false;
	private int mTotalLicense = 1;
	private int mUsedLicense = 0;
	LocalContentItem lci = null;
	/**
	 * Assigned only on the owned-title path; it is registered with MediaManager at setup time only
	 * if local content already exists, and otherwise when a download is started.
	 */
	MediaManagerService.MediaManagerCallback mmCallBack = null;
	
	
	/**
	 * Inflation constructor; the buttons and layouts used by setTitle come from the superclass and
	 * the inflated layout.
	 */
	public MovieTVShowDetailActions(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Configures every control for one title and must be called after inflation, because it looks
     * views up with findViewById.
     */
    public void setTitle(FullTitleParcel ftp) {
    	titleID = ftp.getTitleID();
        mFtp = ftp;
        // Titles that are neither bought nor owned get the purchase UI; everything else goes to
        // the download/watch UI in the else branch.
        if (!ftp.isBought() && !ftp.isOwned) {
        	LinearLayout layout = (LinearLayout) findViewById(R.id.wishList_layout);
        	layout.setVisibility(View.VISIBLE);
            mWishlistUtil = new WishlistUtil((BaseActivity)getContext());
            mWishlistUtil.setOnWishListChangeListener(this);
            // Asks the server off the UI thread whether this title is already wishlisted; the
            // result switches the add/remove buttons in onPostExecute.
            new CheckWishListTask().execute(ftp.getTitleID());
            addWishList.setOnClickListener(getAddWishListOnClickListener(mWishlistUtil));
            removeWishList.setOnClickListener(getRemoveWishListOnClickListener(mWishlistUtil));
            DataTypes.Product sdBuyProduct = null, hdBuyProduct = null, sdRentProduct = null, hdRentProduct = null;
            Actions.isHasUVBuy(mFtp);
            try{
	            DataTypes.BonusAsset[] trailers = ftp.getBonusAsset();
	            if (trailers != null) {
	                // Each trailer asset found sets the same listener again on the one shared
	                // button, so the button simply becomes visible once any trailer exists.
	                for (Object obj : trailers) {
	                    DataTypes.BonusAsset bonusAsset = (DataTypes.BonusAsset) obj;
	                    if (bonusAsset.BonusType == DataTypes.BonusAssetType.Trailer) {
	                       
	                        trailerButton.setVisibility(View.VISIBLE);
	                        trailerButton.setFocusable(true);
	                        trailerButton.setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(final View v) {
	                    				// With a connected cast session, the trailer is started
	                    				// through an async cast task; otherwise it plays on the
	                    				// device through Actions.startTrailer.
	                    				if (CinemaNowApp.getInstatnce().getCastManager(mContext).isConnected()) {
	                    				  Actions act = new Actions();
	                						act.m_context = v.getContext();
	                						Actions.StartTrailerOnChromeCastTask  mTask = act.new StartTrailerOnChromeCastTask(new Handler(), 0);
	                						mTask.execute(ftp) ;
	                                    		} else {
	                                    			Actions act = new Actions();
	                						act.startTrailer(v.getContext(), ftp);
	                                    		}
	                            	
	                            	 
	                            }
	                        });
	                    }
	                }
	            }else if( trailers == null){
	            	 trailerButton.setVisibility(View.GONE);
	            }
	
	            // Sorts products into four slots: HD buy (HDUVBuy or HDBuy), SD buy (UVBuy or
	            // Buy), HD rent and SD rent. A later product of the same slot replaces an earlier
	            // one, e.g. UVBuy followed by Buy leaves Buy in the SD slot.
	            for (DataTypes.Product product : mFtp.getAvailableProducts()) {
	                if (product.SkuType == DataTypes.ProductName.HDUVBuy || product.SkuType == DataTypes.ProductName.HDBuy) {
	                    hdBuyProduct = product;
	                } else if (product.SkuType == DataTypes.ProductName.UVBuy || product.SkuType == DataTypes.ProductName.Buy) {
	                    sdBuyProduct = product;
	                } else if (product.SkuType == DataTypes.ProductName.HDRent) {
	                    hdRentProduct = product;
	                } else if (product.SkuType == DataTypes.ProductName.Rent) {
	                    sdRentProduct = product;
	                }
	            }
	            
	            
	            
	            // Buy is enabled when at least one buy slot is filled; with neither filled, the
	            // buy controls are hidden further down.
	            if (sdBuyProduct != null || hdBuyProduct != null) {
	            	buy.setEnabled(true);
	            	buy.setFocusable(true);
	            	if (GlobalUtils.isSainsburys()) {
	            		// Points shown are the whole part of (price mod 100) times the multiplier,
	            		// e.g. price 7.99 with multiplier 2 gives (int)7.99 = 7, then 14 points.
	            		int multiplier = GlobalUtils.getNectarPointsMultiplier();
	            		if (nectarPointsBuy != null && nectarLogoBuy != null) {
	            		
		            		nectarPointsBuy.setVisibility(View.VISIBLE);
		            		nectarLogoBuy.setVisibility(View.VISIBLE);
		            		
			            	if (sdBuyProduct != null && hdBuyProduct != null) {
			                    // Both products exist in this branch, so the ternary always takes
			                    // the SD price for the points figure.
			                    int _hdPrice = (int)((sdBuyProduct == null ? hdBuyProduct.Price : sdBuyProduct.Price) % 100.0);
			                    nectarPointsBuy.setText("Collect " + _hdPrice*multiplier + " points");
			            	} else if (sdBuyProduct != null) {
			            		nectarPointsBuy.setText("Collect " + (int)(sdBuyProduct.Price % 100.0)*multiplier + " points");
			            	} else if (hdBuyProduct != null) {
			            		nectarPointsBuy.setText("Collect " + (int)(hdBuyProduct.Price % 100.0)*multiplier + " points");
			            	} 
	            		}
	            	}
	                // With both HD and SD buys, the button opens a popup that lets the user
	                // choose; with one, it buys that product directly.
	                if (sdBuyProduct != null && hdBuyProduct != null) {
	                	final DataTypes.Product finalHdBuyProduct = hdBuyProduct;
	                    final DataTypes.Product finalSdBuyProduct = sdBuyProduct;
	                    // The label shows the SD price (the ternary again takes SD) through the
	                    // buy_price string, rendered as HTML.
	                    String btnInfo = getContext().getString(R.string.buy_price, sdBuyProduct == null ? hdBuyProduct.Price : sdBuyProduct.Price);
	                    buyPrice.setText(Html.fromHtml(btnInfo));
	                    buy.setOnClickListener(new OnClickListener() {
	                        @Override
	                        public void onClick(final View v) {
	                             final PopupButtons popup = new PopupButtons(v);
	                             popup.setButtons(getContext().getString(R.string.buy) + " " + getContext().getString(R.string.hd),
	                                     getContext().getString(R.string.buy) + " " + getContext().getString(R.string.SD));
	                             // Prices are passed HD first, then SD, matching the button labels
	                             // set just above.
	                             popup.setTextPrices(finalHdBuyProduct.Price, finalSdBuyProduct.Price);
	                             popup.setOnClickListeners(new OnClickListener() {
	                                 @Override
	                                 public void onClick(final View v) {
	                                     DataTypes.Product product;
	                                     // button1 is the HD choice; any other button id buys SD.
	                                     if (v.getId() == R.id.button1) {
	                                         product = finalHdBuyProduct;
	                                     } else {
	                                         product = finalSdBuyProduct;
	                                     }
	                                     Actions.buy(getContext(), ftp, product);
	                                     popup.dismiss();
	                                 }
	                             });
	                             popup.showLikePopDownMenu();
	                        }
	                    });
	                } else { 	
	                	// Exactly one slot is filled here, so product is never null in this
	                	// branch.
	                	DataTypes.Product product = sdBuyProduct != null ? sdBuyProduct : hdBuyProduct;
	                	// The single-product label uses buy_price_norounded and is set as plain
	                	// text, not HTML.
	                	String btnInfo = getContext().getString(R.string.buy_price_norounded, product.Price);
	                	buyPrice.setText(btnInfo);
	                	buy.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 Actions.buy(getContext(), ftp, product);
							}
				         });
	                	 
	                }
	            }
	            // Mirrors the buy setup for rentals, using the rent slots, the rent points view
	            // and the same Actions.buy call for the chosen rental product.
	            if (sdRentProduct != null || hdRentProduct != null) {
	                
	            	if (GlobalUtils.isSainsburys()) {
	            		int multiplier = GlobalUtils.getNectarPointsMultiplier();
	            		
	            		if (nectarPointsRent != null) {
	            		
		            		nectarPointsRent.setVisibility(View.VISIBLE);
		            		
			            	// As with buying, both rent products exist here and the points use the
			            	// SD rent price.
			            	if (sdRentProduct != null && hdRentProduct != null) {
			                    int _hdPrice = (int)((sdRentProduct == null ? hdRentProduct.Price : sdRentProduct.Price) % 100.0);
			                    nectarPointsRent.setText("Collect " + _hdPrice*multiplier + " points");
			            	} else if (sdRentProduct != null) {
			            		nectarPointsRent.setText("Collect " + (int)(sdRentProduct.Price % 100.0)*multiplier + " points");
			            	} else if (hdRentProduct != null) {
			            		nectarPointsRent.setText("Collect " + (int)(hdRentProduct.Price % 100.0)*multiplier + " points");
			            	}
	            		}
	                
		                if (nectarLogoRent != null)
		                	nectarLogoRent.setVisibility(View.VISIBLE);
	            	}
	            	
	            	// Unlike buy, the rent button and its price are made visible only here;
	            	// without a rent product they keep their layout visibility.
	            	rentPrice.setVisibility(View.VISIBLE);
	            	rent.setVisibility(View.VISIBLE);
	                rent.setEnabled(true);
	                rent.setFocusable(true);
	                if (sdRentProduct != null && hdRentProduct != null) {
	                	final DataTypes.Product finalHdRentProduct = hdRentProduct;
	                    final DataTypes.Product finalSdRentProduct = sdRentProduct;
	                    
	                    String btnInfo = getContext().getString(R.string.buy_price, sdRentProduct == null ? hdRentProduct.Price : sdRentProduct.Price);
	                    rentPrice.setText(Html.fromHtml(btnInfo));
	                    rent.setOnClickListener(new OnClickListener() {
	                        @Override
	                        public void onClick(final View v) {
	                             final PopupButtons popup = new PopupButtons(v);
	                             popup.setButtons(getContext().getString(R.string.rent) + " " + getContext().getString(R.string.hd),
	                                     getContext().getString(R.string.rent) + " " + getContext().getString(R.string.SD));
	                             popup.setTextPrices(finalHdRentProduct.Price, finalSdRentProduct.Price);
	                             popup.setOnClickListeners(new OnClickListener() {
	                                 @Override
	                                 public void onClick(final View v) {
	                                     DataTypes.Product product;
	                                     // button1 rents HD; any other button rents SD.
	                                     if (v.getId() == R.id.button1) {
	                                         product = finalHdRentProduct;
	                                     } else {
	                                         product = finalSdRentProduct;
	                                     }
	                                     Actions.buy(getContext(), ftp, product);
	                                     popup.dismiss();
	                                 }
	                             });
	                             popup.showLikePopDownMenu();
	                        }
	                    });
	                } else { 
	                	DataTypes.Product product = sdRentProduct != null ? sdRentProduct : hdRentProduct;
	                	String btnInfo = getContext().getString(R.string.buy_price_norounded, product.Price);
	                	rentPrice.setText(btnInfo);
	                	rent.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 Actions.buy(getContext(), ftp, product);
							}
				         });
	                }
	            }
	            
	            // A non-blank buy price means a buy branch above filled it. The post runs after
	            // layout, so the rent price can copy buyPrice's measured height and the two line
	            // up.
	            if(buyPrice.getText().toString() != null && !buyPrice.getText().toString().trim().equals("")){
		           buyPrice.post(new Runnable() {
		        	     public void run() {
		        	    	 rentPrice.setHeight(buyPrice.getHeight());
		        	     }
		        	 });
	            } else{
		        	// Without buy text, the buy button, its price and the points badge (on the
		        	// Sainsbury's build) are removed from the layout.
		        	buy.setVisibility(View.GONE);
		        	buyPrice.setVisibility(View.GONE);
		        	if (GlobalUtils.isSainsburys()){
		        		if (nectarPointsBuy != null)
		        			nectarPointsBuy.setVisibility(View.GONE);
		        		if (nectarLogoBuy != null)
		        			nectarLogoBuy.setVisibility(View.GONE);
		        	}
	            }
	            
	            // Hide whichever of buy/rent is not shown and give the other the full weight
	            if (buyLL != null && rentLL != null) {
		            // For episodes the check is posted to run after the pending layout, while
		            // movies check right away; isShown is false if the view or any ancestor is not
		            // visible.
		            if (mFtp.isTvEpisode()) {
		            	buyLL.post(new Runnable() {
		            		public void run() {
			            		if (!buy.isShown()) {
			            			buyLL.setVisibility(View.GONE);
			            			rentLL.setWeightSum(1.0f);
			            		}
			            		if (!rent.isShown()) {
			            			rentLL.setVisibility(View.GONE);
			            			buyLL.setWeightSum(1.0f);
			            		}
		            		}
		            	});
		            } else {
	            		if (!buy.isShown()) {
	            			buyLL.setVisibility(View.GONE);
	            			rentLL.setWeightSum(1.0f);
	            		}
	            		if (!rent.isShown()) {
	            			rentLL.setVisibility(View.GONE);
	            			buyLL.setWeightSum(1.0f);
	            		}
		            }
	            }
            }
            catch (Exception ex) {
	    	}
        } else {
        	// Every callback re-reads the local content for mPassID and redraws the download/watch
        	// buttons; only download progress events pass a real secondsLeft.
        	mmCallBack = new MediaManagerService.MediaManagerCallback() {
                @Override
                public void downloadChanged(final int passId, final int downloadStatus, final long downloadedBytes, final long totalBytes, final long secondsLeft, final long secondsToWatch) {
                    if (passId == mPassID) {
                        setupActions(MediaManager.getLocalContent(passId),secondsLeft);
                    }
                }

                @Override
                public void deleted(final int passId) {
                    if (passId == mPassID) {
                        setupActions(MediaManager.getLocalContent(passId),0);
                    }
                }

                @Override
                public void added(final int passId) {
                    if (passId == mPassID) {
                        setupActions(MediaManager.getLocalContent(passId),0);
                    }
                }
            };
            // From here on, media events for this pass ID drive setupActions through mmCallBack.
            mPassID = ftp.getPassID();
            LocalContentItem lci = MediaManager.getLocalContent(mPassID);
            // The callback is registered now only if a local copy already exists; otherwise
            // downloadClick registers it when a download starts.
            if (lci != null) {   
            	MediaManager.registerCallback(mmCallBack);
            	
            	// Draws the initial download state from the current local item, passing 1 as
            	// secondsLeft.
            	setupActions(lci,1);
            	
            }
            
            mWatchStatus = ftp.getWatchStatus();
            // An expired rental shows the third detail block; any other status shows the second
            // block and removes the wishlist row.
            if (mWatchStatus == DataTypes.WatchStatus.ExpiredRental)
            {
            	LinearLayout layout = (LinearLayout) findViewById(R.id.info_Title_Detail_3);
            	layout.setVisibility(View.VISIBLE);
            }
            else
            {
            	LinearLayout layout = (LinearLayout) findViewById(R.id.info_Title_Detail_2);
            	layout.setVisibility(View.VISIBLE);
            	//remove add to wishlist button
            	LinearLayout wishListLayout = (LinearLayout) findViewById(R.id.wishList_layout);
            	wishListLayout.setVisibility(View.GONE);
            }
        	
        	
        	// The download callbacks are left empty; progress reaches the UI through mmCallBack
        	// instead.
        	mDownloadAction = new DownLoadAction((BaseActivity) getContext(),
    				new BaseAction.CallBack() {

    					@Override
    					public void onSuccess() {
    					}

    					@Override
    					public void onFail() {
    					}

    					@Override
    					public void onCancel() {
    					}
    				});

	    	((BaseActivity) getContext()).mActions.add(mDownloadAction);
	
	
	    	mWatchAction = new WatchAction((BaseActivity) getContext(), null);
	
	    	((BaseActivity) getContext()).mActions.add(mWatchAction);
        	
	    	// The RunTime metadata string is captured now and handed to downloadToWatch when the
	    	// download button is pressed.
	    	String runTime = ftp.getStringMetadata("RunTime");
	    	setDownloadClickListener(downloadClick(mPassID, runTime));
        	setDownloadedClickListener(ftp);
        	setPauseResumeButtonClickListener(pauseResumeClick(mPassID));
        	setRemainLicense(ftp.getRemainingLicenses());
        	setActions(ftp);
        }     
    }

    /**
     * The listener reads titleID and mFtp when clicked, so it uses whatever title setTitle stored
     * last.
     */
    private View.OnClickListener getRemoveWishListOnClickListener(
			final WishlistUtil wishlistUtil) {
		return new OnClickListener() {
            @Override
            public void onClick(final View v) {
                wishlistUtil.removeWishlist(titleID, mFtp);
            }
        };
	}

	private View.OnClickListener getAddWishListOnClickListener(
			final WishlistUtil wishlistUtil) {
		return new OnClickListener() {
            @Override
            public void onClick(final View v) {
            	wishlistUtil.addWishlist(titleID, mFtp);
            }
        };
	}
	
	/**
	 * Response code 0 means the title is on the wishlist; any other code, including the -1 that
	 * CheckWishListTask returns on failure, shows the add button.
	 */
	public void updateWishListButton(final int wishListResponseCode) {
		updateWishListButton(wishListResponseCode == 0);
	}
	
	public void updateWishListButton(boolean isAdded) {
        // Add is made visible first, then the branch below sets the final state of both buttons.
        addWishList.setVisibility(View.VISIBLE);
        if (isAdded) {
            addWishList.setVisibility(View.GONE);
            removeWishList.setVisibility(View.VISIBLE);
        } else {
            addWishList.setVisibility(View.VISIBLE);
            removeWishList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWishListChanged(boolean isAdded) {
    	updateWishListButton(isAdded);
    }
    
    @Override
    protected void onFinishInflate() {
        // Registered here so sign-in and sign-out refresh the wishlist buttons;
        // onDetachedFromWindow removes it.
        OrbitManager.addAuthenticationListener(this);
        super.onFinishInflate();
    }

    public AsyncTask<Integer, ?, ?> getCheckWishlistTask() {
        return new CheckWishListTask();
    }

    @Override
    public void onSignIn(final String userName) {
        new CheckWishListTask().execute(titleID);
    }

    @Override
    public void onSignOut() {
        // After sign-out the wishlist state is unknown, so the add button is shown by default.
        addWishList.setVisibility(View.VISIBLE);
        removeWishList.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OrbitManager.removeAuthenticationListener(this);
        // The media callback is unregistered here on both paths, even though only the owned path
        // creates it.
        MediaManager.unregisterCallback(mmCallBack);
    }
	
	 /**
	  * Runs the wishlist lookup for the title ID passed as args[0] and hands the response code to
	  * updateWishListButton on the UI thread.
	  */
	 private class CheckWishListTask extends AsyncTask<Integer, Void, Integer> {

	        @Override
	        protected Integer doInBackground(Integer... args) {
	        	// Stays -1 when the request throws, which updateWishListButton treats as not on
	        	// the wishlist.
	        	int response = -1;
	        	try {
	        		DataTypes.StandardResponse rep = OrbitManager.newApi().getWishList().checkTitleAvailableInWishList(args[0]);
	        		response = rep.ResponseCode;
	        		return response;
				} catch (IOException e) {
					e.printStackTrace();
				}catch( Exception e ) {
					e.printStackTrace();
				}
				return response;
	            
	        }

	        @Override
	        protected void onPostExecute(Integer result) {
	            updateWishListButton(result);
	        }
	    }
	
	  /**
	   * Maps local download state to buttons: no item shows download with watch enabled; an
	   * active, paused or waiting download shows progress with watch disabled; a completed
	   * download shows the downloaded button with watch enabled.
	   */
	  private void setupActions(LocalContentItem localItem, long secondsLeft) {
	    if (localItem == null) {
	        showDownloadButton();
	        enableWatchNowButton();
	    } else {
	        if (DownloadRulesHelper.isDownloadActive(localItem)) {
	            setDownloadProgress(calculateDownloadProgress(localItem), localItem,secondsLeft);
	            showDownloadProgress();
	            disableWatchNowButton();
	        } else if (DownloadRulesHelper.isStateComplete(localItem.mDownloadState)) {
	            showDownloadedButton();
	            enableWatchNowButton();
	        } else if (DownloadRulesHelper.isStatePaused(localItem.mDownloadState)) {
	            setDownloadProgress(calculateDownloadProgress(localItem), localItem,secondsLeft);
	            showDownloadPausedButton();
	            disableWatchNowButton();
	        } else {
	            setDownloadProgress(calculateDownloadProgress(localItem), localItem,secondsLeft);
	            showWaitingDownloadButton();
	            disableWatchNowButton();
	        }
	    }                            
	}
	  /**
	   * A tap pauses an active download for this pass and otherwise starts or resumes it, sending
	   * an analytics event for each case.
	   */
	  public View.OnClickListener pauseResumeClick(final int passID) {
	        return new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	                LocalContentItem lci = MediaManager.getLocalContent(passID);

	                if (lci != null) {
	                    if (DownloadRulesHelper.isDownloadActive(lci)) {
	                        // stopDownload takes no pass ID, so the pause applies to whatever
	                        // download MediaManager is running.
	                        MediaManager.stopDownload();
	                        GATracker.getInstance().sendDownloadEvent("Download Pause | Details",mFtp);
	                    } else {
	                        MediaManager.startDownload(passID);
	                        GATracker.getInstance().sendDownloadEvent("Download Resume | Details",mFtp);
	                    }
	                } else {
	                    MediaManager.startDownload(passID);
	                    GATracker.getInstance().sendDownloadEvent("Download Resume | Details",mFtp);
	                }
	            }
	        };
	}
	  
	  /**
	   * Percentage is computed in long arithmetic before the cast, e.g. 450 of 900 bytes gives
	   * 100*450/900 = 50. Results below 1, e.g. 5 of 1000 bytes, and inconsistent byte counts
	   * (total or downloaded not above zero, or downloaded above total) all give 0.
	   */
	  private int calculateDownloadProgress(LocalContentItem download) {
	        int downloadProgress = 0;
	        if (download.mTotalBytes > 0) {
	            downloadProgress = (int) (100 * download.mDownloadedBytes / download.mTotalBytes);
	        }
	        if (downloadProgress > 100 || downloadProgress < 1 || download.mTotalBytes <= 0 || download.mDownloadedBytes <= 0 || download.mDownloadedBytes > download.mTotalBytes) {
	            downloadProgress = 0;
	        }

	        return downloadProgress;
	    }
	  

	    /**
	     * On tap, starts a download when there is no local copy of mFtp.PassID and otherwise asks
	     * whether to delete the existing copy.
	     */
	    public View.OnClickListener downloadClick(final int passID, final String movieRunTime) {
	        return new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	            	
	            	LocalContentItem lci = MediaManager.getLocalContent(mFtp.PassID);
		        	if(lci == null)
		        	{
		            	boolean mIsRental = false;
		            	DataTypes.Product[] mProducts = mFtp.getAvailableProducts();
		        		// Whether the download counts as a rental comes from the purchase type of
		        		// the first available product only.
		        		if(mProducts[0].PurchaseType == DataTypes.PurchaseTypeFilter.rent)
		        			mIsRental = true;
		            	final boolean isRental = mIsRental;
		            	TitleDetail titleDetailRef = (TitleDetail) getContext();
		            	// The download dialog is built once and reused; it is also added to the
		            	// screen's mDialogBuilders list.
		            	if (mHDdownloadmessage == null) {
			                mHDdownloadmessage = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(final DialogInterface dialog, final int which) {
			                        if (which == DialogInterface.BUTTON_POSITIVE) {
			                        	
			                        	// Registering before the download starts lets the progress
			                        	// callbacks reach setupActions.
			                        	MediaManager.registerCallback(mmCallBack);
			                        	
			                        	showDownloadProgress();
		                            	// The rental flag is worked out again here from the first
		                            	// product's purchase type, because this listener cannot
		                            	// see isRental.
		                            	mDownloadAction.downloadToWatch(passID, mFtp.getAvailableProducts()[0].PurchaseType == DataTypes.PurchaseTypeFilter.rent, movieRunTime, null);
		                            	GATracker.getInstance().sendDownloadEvent("Download Start | Details",mFtp);
			                        } else {
			                        	
			                            dialog.dismiss();
			                        }
			                    }
			                });
			                if (titleDetailRef instanceof TitleDetail) {
			                	titleDetailRef.mDialogBuilders.add(mHDdownloadmessage);
			                }
		            	}
		            	// Reads the HD metadata entry; the loop stops at the first key named HD,
		            	// ignoring case.
		            	for (Object obj : mFtp.getMetaValues()) {
		            		DataTypes.NameAndValue meta = (DataTypes.NameAndValue) obj;
	        				if (meta.KeyName.equalsIgnoreCase("HD")) {
	        					hdRights = meta.KeyValue.equalsIgnoreCase("true");
	        					hdRights = false;
	        					break;
	        				}
	        			}
		            	// Builds the display name for the dialog, adding the formatted release
		            	// year when it is present and non-blank.
		            	String movieName = StringUtils.htmlDecode(mFtp.getName());
		    			
		                String year = mFtp.getReleaseYear();
		    			if (year != null && year.trim().length() > 0) {
		    				movieName = movieName + " ";
		    				movieName = movieName.concat(getContext().getString(R.string.movie_year, year));
		    			}
		                
		                
		                
		                // When hdRights is set, the dialog offers an SD download and its positive
		                // button starts the download; otherwise the download starts at once.
		                if(hdRights) {
		                	mHDdownloadmessage.setMsgValues(getContext().getString(R.string.low_quality_download_title), 
		                			getContext().getString(R.string.hd_message),  getContext().getString(R.string.hd_launch_url), false, movieName,
		                			new String[]{getContext().getString(R.string.download_sd)});
		                	titleDetailRef.showDialog(mHDdownloadmessage);
		                } else
		                {
		                	MediaManager.registerCallback(mmCallBack);
		                	mDownloadAction.downloadToWatch(passID, isRental, movieRunTime, null);
		                	GATracker.getInstance().sendDownloadEvent("Download Start | Details",mFtp);
		                }
	            	}
	            	else{
	            		showConfirmationDeleteDialog(mFtp);
	            	}
	            	
	            }
	        };
	    }
}
