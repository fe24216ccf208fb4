/*
 * Shows the user's wishlist as a list of title rows and routes each row's buy, rent, remove and
 * open actions to purchase, removal and detail calls. The constructor starts
 * GetWishListSummaryTask right away. That task fetches the wishlist ids, joins them with
 * parseItems, fetches full summaries for them and drops TV seasons. On the main thread it then
 * swaps in the new items list and calls wishListDataChanged. getView binds each row through a
 * ViewHolder whose titleId is how onClick, onLongClick and the delete listener find the row's
 * entry in items again. A removal drops the entry locally at once, while RemoveWishlistItemTask
 * asks the server in the background.
 */
package wishlist;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.DataTypes;
import api.DataTypes.BrowseItem;
import api.DataTypes.BrowseList;
import api.DataTypes.FullTitle;
import api.DataTypes.Product;
import api.DataTypes.ProductName;
import api.DataTypes.PurchaseTypeFilter;
import api.DataTypes.WishListWheelOption;
import api.OrbitManager;
import api.SoapException;
import api.WSSException;

import application.CinemaNowApp;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import rnow.Actions;
import rnow.BaseActivity;
import rnow.FullTitleParcel;
import rnow.PopupButtons;

import tracking.GATracker;

import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.MpaaRatingUtil;

/**
 * The adapter is also the click and long-click listener for every row. getView registers this same
 * instance on each row, and both handlers tell rows apart by reading the ViewHolder stored as the
 * row's tag.
 */
public class WishlistAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener {

    /**
     * Backs getCount, getItem and getView. A successful summary load replaces the whole list
     * object, so a reference kept from before a reload no longer sees the adapter's data.
     */
    private ArrayList<FullTitleParcel> items;

    private WishlistFragment wishlistFragment;

    /**
     * Public and reassignable because the error dialog's retry button replaces it with a new task;
     * an AsyncTask instance can only be executed once.
     */
    public GetWishListSummaryTask getWishListSummaryTask;

    /**
     * Read once from the activity at construction, then passed to getRating and MpaaRatingUtil for
     * every row so all rows use the same rating system.
     */
    private String ratingType;

    private int[] colors = new int[] { R.color.odd_row, R.color.even_row };

    /**
     * Caches a row's child views so a recycled row skips findViewById. titleId is rewritten on
     * every bind, so the click handlers act on the title the row shows now, not the one it was
     * first inflated for.
     */
    static class ViewHolder {
        int                                          titleId;
        TextView                                     year;
        TextView                                     title;
        ImageView                                    thumbnail, mpaaRating, uvIndicator;
        TextView                                     duration, detailInfo;
        Button                                       buy, rent;
        Button                                       remove;
        TextView                                     buyPrice, rentPrice;
    }

    /**
     * Starts a network load at once, so the fragment must already be attached: getActivity is used
     * for the rating type, and the task's onPreExecute calls the fragment's loading-panel and list
     * methods.
     */
    public WishlistAdapter(WishlistFragment wishlistFragment) {

        this.wishlistFragment = wishlistFragment;

        items = new ArrayList<FullTitleParcel>();

        ratingType = FullTitleParcel.getRatingType(wishlistFragment.getActivity());

        getWishListSummaryTask = new GetWishListSummaryTask();
        // The All option asks for the whole wishlist; the error dialog's retry uses the same
        // option.
        getWishListSummaryTask.execute(DataTypes.WishListWheelOption.All);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Row ids are title ids, so two entries for one title report the same id.
     */
    public long getItemId(int position) {
        return ((FullTitleParcel) getItem(position)).getTitleID();
    }

    public void clear() {
        items.clear();
    }

    public FullTitleParcel get(int i) {
        return items.get(i);
    }

    /**
     * Does not notify the list view; callers must follow it with wishListDataChanged, as the
     * delete listener does.
     */
    public FullTitleParcel remove(int i) {
        return items.remove(i);
    }

    /**
     * Inflates a row, or reuses convertView and its tagged holder, then rebinds every per-title
     * field. Typefaces are set only when a row is inflated, because they stay on the views when
     * the row is recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = wishlistFragment.getActivity();

        final FullTitleParcel fullTitleParcel = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.wishlist_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.mpaaRating = (ImageView) convertView.findViewById(R.id.mpaa_rating);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.uvIndicator = (ImageView) convertView.findViewById(R.id.uv_indicator);

            holder.buy = (Button) convertView.findViewById(R.id.list_buy_button);
            holder.remove = (Button) convertView.findViewById(R.id.list_remove_button);

            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.detailInfo = (TextView) convertView.findViewById(R.id.details_info_text);

            holder.buyPrice = (TextView) convertView.findViewById(R.id.buy_price);

            holder.rent = (Button) convertView.findViewById(R.id.list_rent_button);
            holder.rentPrice = (TextView) convertView.findViewById(R.id.rent_price);

            // Font styles for the views.
            if (GlobalUtils.isSainsburys()) {
                holder.title.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR"));
                holder.duration.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));

                holder.buy.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
                holder.remove.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));
                holder.detailInfo.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));

                holder.buyPrice.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
                holder.rent.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
                holder.rentPrice.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
            } else {
                holder.title.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR"));
                holder.duration.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));

                holder.buy.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
                holder.remove.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
                holder.detailInfo.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));

                holder.buyPrice.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
                holder.rent.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
                holder.rentPrice.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
            }

            // The holder stored here is what onClick and onLongClick read back from the clicked
            // row.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /** Remove Button Click **/
        holder.remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every bind and capturing this row's parcel, so a recycled row asks to
                // delete the title it currently shows.
                DialogHelper.showDialogWarn(wishlistFragment.getActivity(),
                        R.string.dialog_title_warn,
                        R.string.dialog_msg_wishlist_item,
                        getDeleteButtonDialogClickListener(fullTitleParcel.getTitleID()),
                        true,
                        R.string.ok);
            }
        });

        // Descriptions and the remove button are shown on tablets only.
        if (CinemaNowApp.getInstatnce().isTablet()) {
            holder.detailInfo.setVisibility(View.VISIBLE);
            // The synopsis is treated as HTML and rendered with Html.fromHtml, so markup in it is
            // styled rather than shown as text.
            holder.detailInfo.setText(Html.fromHtml(fullTitleParcel.getShortSynopsis()));
        } else {
            holder.detailInfo.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);
        }

        // Set the boxart.
        Picasso.with(convertView.getContext())
                .load(GlobalUtils.buildBoxartCache(convertView.getContext(), fullTitleParcel.getBoxartPrefix()))
                .placeholder(R.drawable.portrait_container)
                .into(holder.thumbnail);

        // Set the title.
        String mTitleName = fullTitleParcel.getName();
        // Used to strip a trailing parenthesised year from the title and, below, as a fallback
        // source for the year. Only the last six characters are tested. For example, "Heat (1995)"
        // is 11 characters; its last six, "(1995)", match, so the title shown is "Heat " with the
        // trailing space kept.
        Pattern pattern = Pattern.compile("[(][1|2][0-9][0-9][0-9][)]");
        // Names shorter than six characters cannot hold the suffix, and substring would get a
        // negative index, so they are shown unchanged.
        if (mTitleName.length() >= 6) {
            if (pattern.matcher(mTitleName.substring(mTitleName.length() - 6)).find()) {
                mTitleName = mTitleName.substring(0, mTitleName.length() - 6);
            }
        }
        holder.title.setText(mTitleName);

        // Set the year.
        holder.year.setVisibility(View.VISIBLE);
        // A non-empty release year field wins and is formatted through the string resource.
        // Otherwise the raw suffix, e.g. "(1995)", is shown as is. The empty setText calls are
        // needed because a recycled row may still hold the previous title's year.
        if (fullTitleParcel.getReleaseYear() != null && !"".equals(fullTitleParcel.getReleaseYear())) {
            holder.year.setText(wishlistFragment.getString(R.string.wishlist_item_year_info,
                    fullTitleParcel.getReleaseYear()));
        } else {
            // Parse the title for a year
            String tempYear = fullTitleParcel.getName();
            if (tempYear.length() >= 6) {
                if (pattern.matcher(tempYear.substring(tempYear.length() - 6)).find()) {
                    tempYear = tempYear.substring(tempYear.length() - 6);
                    holder.year.setText(tempYear);
                } else {
                    holder.year.setText("");
                }
            } else {
                holder.year.setText("");
            }
        }

        // Display the rating.
        final Object[] metaValues = fullTitleParcel.getMetaValues();
        final String rating = fullTitleParcel.getRating(ratingType);
        // Only a non-empty rating for the chosen ratingType picks a drawable; MpaaRatingUtil maps
        // the rating and type to a resource id.
        if (rating != null && !"".equals(rating)) {
            holder.mpaaRating.setImageResource(MpaaRatingUtil
                    .getMpaaRatingResId(holder.mpaaRating.getContext(), rating, ratingType));
            holder.mpaaRating.setVisibility(View.VISIBLE);
        }

        // Display the UV indicator.
        if (fullTitleParcel.hasUV()) {
            holder.uvIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.uvIndicator.setVisibility(View.GONE);
        }

        // Rows are clickable as a whole; this adapter handles the clicks and finds the title
        // through the holder tag.
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);

        if (metaValues != null) {
            for (Object obj : metaValues) {
                DataTypes.NameAndValue nv = (DataTypes.NameAndValue) obj;

                if ("YourRating".equals(nv.KeyName)) {

                }
            }
            // Set the duaration.
            String runtime = fullTitleParcel.getRunTime();
            // A runtime of exactly "0 minute" counts as unknown: the text is cleared and the
            // duration view hidden. Any other value re-shows the view, which a recycled row may
            // have hidden.
            if (runtime.equals("0 minute")) {
                runtime = "";
                holder.duration.setVisibility(View.GONE);
            } else {
                holder.duration.setVisibility(View.VISIBLE);
            }

            holder.duration.setText(runtime);
        }

        int titleID = fullTitleParcel.getTitleID();
        // Kept on the holder so the row click, long click and delete paths can look the title up
        // in items by id.
        holder.titleId = titleID;

        // Overrides the visibility set from hasUV above: the indicator ends up shown only when UV
        // is enabled globally and isUV() returns "true", compared without regard to case.
        if ((BaseActivity.uvEnabled) && fullTitleParcel.isUV().equalsIgnoreCase("true")) {
            holder.uvIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.uvIndicator.setVisibility(View.GONE);
        }

        // Buy and Rent buttons and prices.
        setUpBuyAndRentButtonsAndPrices(context, holder, fullTitleParcel);

        return (convertView);
    }

    /**
     * Hides all four buy and rent views, then reveals them from the title's available products.
     * For each product with a buy purchase type and the chosen buy SKU, or with a rent purchase
     * type and the Rent SKU, it shows the price text and button and attaches a click handler. When
     * several products match, the last one in list order sets the price text.
     */
    private void setUpBuyAndRentButtonsAndPrices(Context context, ViewHolder holder,
            final FullTitleParcel ftp) {
        boolean hasUVBuy = Actions.isHasUVBuy(ftp);

        // Default both Rent text and Rent button to invisible.
        holder.rentPrice.setVisibility(View.GONE);
        holder.rent.setVisibility(View.GONE);

        // Default both Buy text and Buy button to invisible.
        holder.buyPrice.setVisibility(View.GONE);
        holder.buy.setVisibility(View.GONE);

        try {
            // Loop through all available products.
            for (final Product object : ftp.getAvailableProducts()) {

                if (object.PurchaseType == PurchaseTypeFilter.buy) {

                    // Set Buy button and price visibilities.
                    boolean activateBuy = false;
                    String btnInfo = "";
                    // When the title has a UV buy and UV is enabled, only the UVBuy SKU turns on
                    // the buy button; otherwise only the plain Buy SKU does. For example, with
                    // products Buy and UVBuy, hasUVBuy true and UV enabled, the price shown is the
                    // UVBuy price.
                    if (hasUVBuy && BaseActivity.uvEnabled) {
                        if (object.SkuType == ProductName.UVBuy) {
                            activateBuy = true;
                            btnInfo = context.getString(R.string.label_buy_amount, object.Price);
                        }
                    } else {
                        if (object.SkuType == ProductName.Buy) {
                            activateBuy = true;
                            btnInfo = context.getString(R.string.label_buy_amount, object.Price);
                        }
                    }

                    if (activateBuy) {
                        // Make the buy button and price visible.
                        holder.buyPrice.setVisibility(View.VISIBLE);
                        holder.buyPrice.setText("from " + btnInfo);
                        holder.buy.setVisibility(View.VISIBLE);

                        // on Click
                        holder.buy.setEnabled(true);
                        holder.buy.setFocusable(true);
                        holder.buy.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With both an HD and an SD option, let the user choose in a popup.
                                Product hdBuyProduct = null;
                                Product sdBuyProduct = null;
                                for (final Product object : ftp.getAvailableProducts()) {
                                    if (object.SkuType == ProductName.HDUVBuy
                                            || object.SkuType == ProductName.HDBuy) {
                                        hdBuyProduct = object;
                                    } else if (object.SkuType == ProductName.UVBuy
                                            || object.SkuType == ProductName.Buy) {
                                        sdBuyProduct = object;
                                    }
                                }
                                // Both qualities present means a popup to choose between them.
                                // Otherwise the single product is bought directly, preferring SD.
                                // SD is non-null here because the button is only shown when a
                                // UVBuy or Buy product exists.
                                if (sdBuyProduct != null && hdBuyProduct != null) {
                                    final Product hdProduct = hdBuyProduct;
                                    final Product sdProduct = sdBuyProduct;
                                    final PopupButtons popup = new PopupButtons(view);
                                    popup.setButtons(
                                            context.getString(R.string.buttons_buy)
                                                    + " " + context
                                                            .getString(R.string.label_button_hd),
                                            context.getString(R.string.buttons_buy)
                                                    + " " + context
                                                            .getString(R.string.label_button_sd));
                                    // Prices are passed HD first to match the order of the labels
                                    // given to setButtons.
                                    popup.setTextPrices(hdProduct.Price, sdProduct.Price);
                                    popup.setOnClickListeners(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // setButtons() takes the HD label first, so
                                            // button1 maps to the HD product and any other
                                            // button to SD.
                                            Product product = v.getId() == R.id.button1
                                                    ? hdProduct : sdProduct;
                                            Actions.buy(context, ftp,
                                                    product);
                                            // Dismissed after starting the purchase so the popup
                                            // does not stay open over the next screen.
                                            popup.dismiss();
                                        }
                                    });
                                    popup.showLikePopDownMenu();
                                } else {
                                    Product tempProduct = sdBuyProduct != null ? sdBuyProduct
                                            : hdBuyProduct;
                                    Actions.buy(context, ftp,
                                            tempProduct);

                                }

                            }
                        }); // Buy Click
                    }
                }

                // Only a product with the rent purchase type and the Rent SKU reveals the rent
                // button; a title with only an HDRent product shows no rent button.
                if (object.PurchaseType == PurchaseTypeFilter.rent
                        && object.SkuType == ProductName.Rent) {

                    // Rent prices reuse the buy amount label resource and get the same "from "
                    // prefix as buy prices.
                    String btnInfo = context.getString(R.string.label_buy_amount, object.Price);

                    // Set Rent button and price visibilities.
                    holder.rentPrice.setVisibility(View.VISIBLE);
                    holder.rentPrice.setText("from " + btnInfo);
                    holder.rent.setVisibility(View.VISIBLE);

                    holder.rent.setEnabled(true);
                    holder.rent.setFocusable(true);
                    holder.rent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same click-time scan as the buy handler: HDRent is the HD choice,
                            // Rent the SD one, and the last match in each class wins.
                            Product sdRentProduct = null;
                            Product hdRentProduct = null;
                            for (final Product object : ftp.getAvailableProducts()) {
                                if (object.SkuType == ProductName.HDRent) {
                                    hdRentProduct = object;
                                } else if (object.SkuType == ProductName.Rent) {
                                    sdRentProduct = object;
                                }
                            }

                            if (sdRentProduct != null && hdRentProduct != null) {
                                final Product hdProduct = hdRentProduct;
                                final Product sdProduct = sdRentProduct;
                                final PopupButtons popup = new PopupButtons(v);
                                popup.setButtons(
                                        v.getContext().getString(R.string.buttons_rent)
                                                + " " + v.getContext()
                                                        .getString(R.string.label_button_hd),
                                        v.getContext().getString(R.string.buttons_rent)
                                                + " " + v.getContext()
                                                        .getString(R.string.label_button_sd));
                                popup.setTextPrices(hdProduct.Price, sdProduct.Price);
                                popup.setOnClickListeners(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same mapping as the buy popup: button1 carries the HD
                                        // label and HD price, so it buys the HD rental.
                                        Product product = v.getId() == R.id.button1
                                                ? hdProduct : sdProduct;
                                        Actions.buy(v.getContext(),
                                                ftp,
                                                product);
                                        popup.dismiss();
                                    }
                                });
                                popup.showLikePopDownMenu();
                            } else {
                                // The rent button is only shown when a Rent product exists, so
                                // sdRentProduct is non-null in this branch and is the one bought.
                                Product tempProduct = sdRentProduct != null ? sdRentProduct
                                        : hdRentProduct;
                                Actions.buy(v.getContext(),
                                        ftp,
                                        tempProduct);

                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the tapped title by the holder's titleId. If its meta values are already loaded, the
     * detail screen opens at once. Otherwise GotoDetailTask fetches the full summary first. Every
     * entry with a matching id is handled, since the loop runs to the end of the list.
     */
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Open the detail view directly when details are loaded, otherwise fetch them first.
        for (int i = 0; i < items.size(); i++) {
            if (holder.titleId == items.get(i).getTitleID()) {
                if (items.get(i).getMetaValues() != null) {
                    // Opens the detalView
                    FullTitleParcel mFtParcel = items.get(i);
                    Actions.startDetailActivity(wishlistFragment.getActivity(), mFtParcel, false);
                } else {
                    new GotoDetailTask().execute(holder.titleId);
                }
            }
        }

    }

    /**
     * Offers the same delete confirmation as the remove button. This is how a row can be removed
     * on phones, where getView hides the remove button.
     */
    public boolean onLongClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        DialogHelper.showDialogWarn(wishlistFragment.getActivity(),
                R.string.dialog_title_warn,
                R.string.dialog_msg_wishlist_item,
                getDeleteButtonDialogClickListener(holder.titleId),
                true,
                R.string.ok);
        // Returning true consumes the long press, so the row click does not also fire.
        return true;
    }

    /**
     * The dialog listener finds the entry by title id, not by position, so it still targets the
     * right title if the list changed before the user confirmed. The server call is started and
     * the entry dropped locally without waiting for a result.
     */
    private OnClickListener getDeleteButtonDialogClickListener(final int titleId) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (titleId == items.get(i).getTitleID()) {
                        new RemoveWishlistItemTask().execute(get(i).getTitleID());
                        // The event details are read from items.get(i) before remove(i), which
                        // shifts later entries down.
                        String type = items.get(i).isMovie() ? "Movie" : "TV";
                        String isUV = items.get(i).hasUV() ? "UV" : "not UV";
                        String isHD = items.get(i).isHD() ? "HD" : "SD";
                        // The label joins kind, quality, name and UV status, e.g. "Movie | HD |
                        // Heat | not UV".
                        GATracker.getInstance().sendEvent("Wishlist",
                                "Remove from Wishlist",
                                type + " | " + isHD + " | " + items.get(i).getName() + " | " + isUV);
                        // The local removal is followed by wishListDataChanged, so the empty-list
                        // check and the list view both see the shorter list.
                        remove(i);
                        wishListDataChanged();
                    }
                }
            }
        };
    }

    /**
     * Joins the wishlist's title ids with commas for the plural summary call. Ids 12, 34 and 56
     * give "12,34,56"; an empty wishlist gives "". The local items shadows the adapter's field.
     */
    public String parseItems(BrowseList wishlist) {
        String items = "";
        boolean first = true;
        for (BrowseItem item : wishlist.Items) {
            items += first ? item.TitleID : "," + item.TitleID;
            first = false;
        }
        return items;
    }

    // /////////////// AsyncTasks ///////////////////////////////////

    class GetWishListSummaryTask extends AsyncTask<WishListWheelOption, Void, ArrayList<FullTitleParcel>> {
        /**
         * Written in doInBackground and read in onPostExecute and showErrorMessage; AsyncTask runs
         * onPostExecute after doInBackground returns, so the main thread sees the value.
         */
        Exception mError = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the loading panel shows and
            // the list hides while the fetch runs.
            wishlistFragment.showLoadingPanel();
            wishlistFragment.hideListView();
        }

        @Override
        protected ArrayList<FullTitleParcel> doInBackground(WishListWheelOption... params) {

            ArrayList<FullTitleParcel> list = null;
            try {
                // Two server calls in sequence. Any exception from either one, or from building
                // the parcels, discards the partial list, and the error is kept in mError.
                BrowseList wishlist = OrbitManager.newApi().getWishList().getWishlist(params[0]);

                FullTitle[] titleWishitems = OrbitManager.newApi().getTitleData()
                        .getFullSummaryPlural(parseItems(wishlist), false);

                list = new ArrayList<FullTitleParcel>();
                for (int i = 0; i < titleWishitems.length; i++) {
                    FullTitleParcel tempFTP = new FullTitleParcel(titleWishitems[i]);
                    // TV season entries are left out of the wishlist rows.
                    if (tempFTP.isTvSeason()) {
                        continue;
                    }
                    list.add(tempFTP);
                }
            } catch (Exception e) {
                mError = e;
                list = null;
            }
            return list;

        }

        @Override
        protected void onPostExecute(ArrayList<FullTitleParcel> result) {
            super.onPostExecute(result);
            // On failure items keeps its earlier contents; wishListDataChanged still runs so the
            // fragment's empty-list check and the list view are refreshed.
            if (mError != null) {
                showErrorMessage();
                wishListDataChanged();
                wishlistFragment.hideLoadingPanel();
            } else {
                items = result;
                wishListDataChanged();
                // The static flag on OrbitManager is set to true only after a successful load.
                OrbitManager.mLatestWishlistStutas = true;
                wishlistFragment.showListView();
                wishlistFragment.hideLoadingPanel();
            }
        }

        private Dialog errorDialog = null;

        /**
         * Builds and shows a retry dialog whose text depends on the failure. button_ok restarts
         * the load and button_cancel only closes the dialog. For the two security fault codes, the
         * restart button is hidden (ok is null), the other button is relabelled and an
         * authentication message is shown. UnknownHostException and SocketException get a server
         * message.
         */
        public void showErrorMessage() {

            try {
                String title = wishlistFragment.getActivity().getString(
                        R.string.message_cannot_connect);
                String ok = wishlistFragment.getActivity().getString(R.string.dialog_ok);
                String cancel = wishlistFragment.getActivity().getString(R.string.button_retry);
                String bold = wishlistFragment.getActivity().getString(
                        R.string.message_cannot_connect_bold_text);
                String plain = wishlistFragment.getActivity().getString(
                        R.string.message_cannot_connect_plain_text);

                if (mError != null) {
                    if (mError instanceof SoapException) {
                        final String code = ((SoapException) mError).getFaultCode();
                        if (WSSException.MESSAGE_EXPIRED.equals(code)
                                || WSSException.INVALID_SECURITY.equals(code)) {
                            cancel = wishlistFragment.getActivity().getString(
                                    R.string.button_try_again);
                            plain = wishlistFragment.getActivity().getString(
                                    R.string.message_cannot_connect_authentication);
                            ok = null;
                        }
                    } else if (mError instanceof UnknownHostException
                            || mError instanceof SocketException) {
                        if (!(mError instanceof SocketTimeoutException)) {
                            plain = wishlistFragment.getActivity().getString(
                                    R.string.message_cannot_connect_server);
                        }
                    }
                }

                WindowManager mWinMgr = wishlistFragment.getActivity()
                        .getWindowManager();
                mWinMgr.getDefaultDisplay();
                // No dialog is built for a finishing activity. A BadTokenException, raised when
                // the window can no longer take a dialog, is caught and only logged.
                if (!wishlistFragment.getActivity().isFinishing()) {
                    errorDialog = new Dialog(wishlistFragment.getActivity(),
                            R.style.DialogTheme);
                    errorDialog.setContentView(R.layout.dialog_layout);
                    errorDialog.setTitle(title);

                    TextView textBold = (TextView) errorDialog.findViewById(R.id.textBold);
                    textBold.setTypeface(GlobalUtils.getTypeFace(
                            CinemaNowApp.getInstatnce(),
                            "OPENSANS_BOLD"));
                    textBold.setText(bold);
                    textBold.setVisibility(View.VISIBLE);

                    TextView textPlain = (TextView) errorDialog.findViewById(R.id.textPlain);
                    textPlain.setTypeface(GlobalUtils.getTypeFace(
                            CinemaNowApp.getInstatnce(),
                            "OPENSANS_REGULAR"));
                    textPlain.setText(plain);
                    textPlain.setVisibility(View.VISIBLE);

                    Button button_ok = (Button) errorDialog.findViewById(R.id.button_ok);
                    button_ok.setTypeface(GlobalUtils.getTypeFace(
                            CinemaNowApp.getInstatnce(),
                            "OPENSANS_REGULAR"));
                    if (ok != null && !ok.equals("")) {
                        button_ok.setText(ok);
                        button_ok.setVisibility(View.VISIBLE);
                    } else {
                        button_ok.setVisibility(View.GONE);
                    }
                    button_ok.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();

                            if (getWishListSummaryTask != null) {
                                getWishListSummaryTask = null;
                            }
                            // A fresh task is required because the finished one cannot be executed
                            // again. Assigning the field keeps later retries pointed at the newest
                            // task.
                            getWishListSummaryTask = new GetWishListSummaryTask();
                            getWishListSummaryTask
                                    .execute(WishListWheelOption.All);
                        }
                    });

                    Button button_cancel = (Button) errorDialog.findViewById(R.id.button_cancel);
                    button_cancel.setTypeface(GlobalUtils.getTypeFace(
                            CinemaNowApp.getInstatnce(),
                            "OPENSANS_REGULAR"));
                    if (cancel != null && !cancel.equals("")) {
                        button_cancel.setText(cancel);
                        button_cancel.setVisibility(View.VISIBLE);
                    } else {
                        button_cancel.setVisibility(View.GONE);
                    }
                    button_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                        }
                    });

                    errorDialog.show();
                    // The dialog cannot be dismissed by back or by touching outside, so the user
                    // has to choose one of its buttons.
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                }
            } catch (BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    class RemoveWishlistItemTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Runs without notifying the list. The entry was already removed locally, and an
                // IOException is only logged, so a failed server removal is not shown to the user.
                OrbitManager.newApi().getWishList().removeItemFromWishList(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Lets the fragment check for an empty list before the list view redraws from items.
     */
    public void wishListDataChanged() {
        wishlistFragment.verifyEmptyList();
        notifyDataSetChanged();
    }

    class GotoDetailTask extends AsyncTask<Integer, Void, FullTitleParcel> {

        @Override
        protected FullTitleParcel doInBackground(Integer... titleIDs) {
            FullTitle result = null;
            try {
                result = OrbitManager.newApi().getTitleData()
                        .getFullSummary(titleIDs[0], true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException leaves result null, and then onPostExecute does nothing, so no detail
            // screen opens for that tap.
            if (result == null) {
                return null;
            }
            return new FullTitleParcel(result);
        }

        @Override
        protected void onPostExecute(FullTitleParcel result) {
            if (result != null) {
                // Replaces the cached parcel with the fetched one, so a later tap can take
                // onClick's direct path once the fetched parcel carries meta values.
                for (int j = 0; j < getCount(); j++) {
                    try {
                        if (items.get(j).getTitleID() == result
                                .getTitleID()) {
                            items.set(j, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                FullTitleParcel mFtParcel = result;
                // The detail screen is opened with the fetched parcel even if no entry matched,
                // for example when the title was removed while the fetch ran.
                Actions.startDetailActivity(wishlistFragment.getActivity(), mFtParcel, false);
            }
        }
    }
}
