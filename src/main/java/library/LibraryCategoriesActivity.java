/*
 * Lists the library's master-wheel categories and forwards a sub-category choice back to this
 * screen's caller. FetchMasterWheelOptionTask first resets categoriesList to the local row (-1) on
 * the UI thread. It then waits for OrbitManager, fetches the options in the background and appends
 * 0 plus each option ordinal before binding MyVideosCategoriesAdapter. Tapping a row opens
 * LibrarySubCategoriesActivity with the row's value and label, and an OK result from it is passed
 * straight back. If the fetch fails, a dialog offers a retry, which runs a fresh task, or closing
 * the screen.
 */
package library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;
import api.SoapException;
import api.WSSException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import utilities.CommonUtility;
import utilities.DialogHelper;
import utilities.GlobalUtils;

public class LibraryCategoriesActivity extends LibraryBaseCategoryActivity
        implements DialogInterface.OnClickListener{

    private ListView mListView;
    /**
     * Shared by the task and the adapter: -1 marks the local row and any other entry is a
     * LibMasterWheelOptions ordinal. Each entry is also that row's item id.
     */
    private List<Integer> categoriesList = new ArrayList<Integer>();
    /**
     * Controls whether GetLocalCategory adds the -1 row. It is set to true in onCreate before the
     * task runs, because onPreExecute calls GetLocalCategory.
     */
    private boolean mShowLocalCategory = false;
    /**
     * Replaced by the retry button in the error dialog, because an AsyncTask instance can be
     * executed only once.
     */
    public FetchMasterWheelOptionTask fetchMasterWheelOptionTask = null;

    private int colors[] = {R.drawable.list_selector_disc,
            R.drawable.list_selector_endframe};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldFinish()) {
            return;
        }

        // When isOffline or isOutofRegion is set, the screen closes before any layout is inflated.
        if(isOffline || isOutofRegion){
            finish();
            return;
        }

        setContentView(R.layout.category_list_view);

        View clearBtn = findViewById(R.id.categoryClear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibraryCategoriesActivity.this.finish();
            }
        });

        mShowLocalCategory = true;
        fetchMasterWheelOptionTask = new FetchMasterWheelOptionTask(getLibrary());

        mListView = (ListView) findViewById(R.id.categoryListView);
        mListView.setOnItemClickListener(getListListener());

        TextView titleView = (TextView) findViewById(R.id.categoryHeader);
        titleView.setText(R.string.filter_category_header);

        if(isOffline || isOutofRegion) {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            GetLocalCategory();
            MyVideosCategoriesAdapter adapter = new MyVideosCategoriesAdapter();
            mListView.setAdapter(adapter);
        }
        else {
            fetchMasterWheelOptionTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the list while another screen covers this one, unless the activity is finishing;
        // onResume shows it again.
        if (!isFinishing() && mListView != null)
            mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mListView != null)
            mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the listener for the list of master filters. When a user
     * selects one, the sub-categories of that master filter are opened
     */
    public AdapterView.OnItemClickListener getListListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The label is read from the tapped row's TextView, so the name passed on is the
                // localized text that getView displayed.
                TextView master_filter_name = ((TextView) v
                        .findViewById(R.id.listItemText));
                String master_filter_name_s = master_filter_name.getText()
                        .toString();
                // id comes from MyVideosCategoriesAdapter.getItemId, which returns the
                // categoriesList entry. The local row therefore passes -1, and an option row
                // passes its ordinal.
                openSubcategoriesActivity(((int) id), master_filter_name_s);
            }
        };
    }

    private void openSubcategoriesActivity(int master_filter_id,
                                           String master_filter_name) {
        Intent subCategoryIntent = new Intent(LibraryCategoriesActivity.this,
                LibrarySubCategoriesActivity.class);
        subCategoryIntent.putExtra("SELECTED_MASTER_FILTER_ID_EXTRA",
                master_filter_id);
        subCategoryIntent.putExtra("SELECTED_MASTER_FILTER_NAME_EXTRA",
                master_filter_name);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(subCategoryIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are forwarded; if the sub-category screen is cancelled, this list stays
        // open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The child's data is returned unchanged, so the caller receives whatever selection
            // LibrarySubCategoriesActivity put in it.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private class FetchMasterWheelOptionTask extends
            AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread and read later on the UI thread in onPostExecute and
         * showErrorMessage.
         */
        private Exception mError;
        private Dialog errorDialog = null;
        /**
         * Results are buffered here and merged in onPostExecute, so categoriesList is only
         * modified on the UI thread.
         */
        private final List<Integer> mFetched = new ArrayList<Integer>();

        private Api.Library library;

        public FetchMasterWheelOptionTask(Api.Library library){
            this.library = library;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before each fetch, including retries. It shows progress,
            // resets the list to the local row and refreshes any existing adapter, so stale rows
            // vanish before new ones arrive.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            GetLocalCategory();
            if (mListView.getAdapter() != null) {
                ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            if(isOffline || isOutofRegion){
                return null;
            }
            // Polls every 100 ms until OrbitManager reports it has started. An interrupt is only
            // logged and the loop continues, so the task waits for as long as the start takes.
            while (!OrbitManager.isStarted()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                DataTypes.UserLibraryMasterWheelOptions response = library.getAvailMasterWheelOptions();
                // 0 is added as soon as the call returns, even when the response is null or has a
                // non-zero code. If the call throws, nothing is added. For example, a reply with
                // no options leaves mFetched as [0].
                mFetched.add(0);

                // Options are read only when ResponseCode is 0.
                if (response != null && response.ResponseCode == 0) {
                    for (DataTypes.LibMasterWheelOptions option : response.MasterWheelOptionList) {
                        // Ordinals are stored so getView can map each entry back with
                        // LibMasterWheelOptions.values()[ordinal].
                        mFetched.add(option.ordinal());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mError = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Do not update the UI if activity has been destroyed
            if (isDestoryed)
                return;
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            // Fetched entries are appended after the local row. For example, options with ordinals
            // 2 and 5 give categoriesList [-1, 0, 2, 5]. Because onPreExecute clears the list
            // first, a retry does not duplicate rows.
            categoriesList.addAll(mFetched);

            try {
                // The adapter is still set after the error dialog appears, so the local row stays
                // selectable even when the fetch failed.
                if(mError != null) {
                    showErrorMessage();
                }
                LibraryCategoriesActivity.MyVideosCategoriesAdapter adapter = new LibraryCategoriesActivity.MyVideosCategoriesAdapter();
                mListView.setAdapter(adapter);
            } catch (Exception ex) {
                // If showing the dialog or binding the adapter throws, the stored fetch error is
                // reported through DialogHelper.showStoreMsg instead.
                DialogHelper.showStoreMsg(mError, LibraryCategoriesActivity.this);
            }
        }

        public void showErrorMessage() {

            try {
                // The defaults give two buttons (yes = retry, no = close) and a generic
                // no-response message. Some error types override these below.
                String sErrorTitle = getString(R.string.error_title);

                String sBtnText1 = getString(R.string.yes_txt);
                String sBtnText2 = getString(R.string.no_txt);

                String sErrorMsg1 = getString(R.string.error_msg1);
                String sErrorMsg2 = getString(R.string.text_service_no_response);

                // For a SoapException whose fault code is an expired message or invalid security,
                // the retry button is dropped and the only button closes the screen, with a
                // relogin message. Unknown-host and socket errors get the soap_exception_string
                // text instead.
                if (mError != null) {
                    if (mError instanceof SoapException) {
                        String errCode = ((SoapException) (mError)).getFaultCode();
                        if (errCode == WSSException.MESSAGE_EXPIRED
                                || errCode == WSSException.INVALID_SECURITY) {
                            sBtnText2 = getString(R.string.ok_btn_text);
                            sErrorMsg2 = getString(R.string.error_message_to_relogin);
                            sBtnText1 = null;
                        }

                    } else if (mError instanceof UnknownHostException
                            || mError instanceof SocketException) {
                        if (!(mError instanceof SocketTimeoutException)) {
                            sErrorMsg2 = getString(R.string.soap_exception_string);
                        }
                    }

                }

                WindowManager wm = getWindowManager();
                wm.getDefaultDisplay();

                // No dialog is built while the activity is finishing.
                if (!LibraryCategoriesActivity.this.isFinishing()) {
                    errorDialog = new Dialog(LibraryCategoriesActivity.this,
                            R.style.Popup_Dialog);

                    errorDialog.setContentView(R.layout.generic_popup);
                    errorDialog.setTitle(sErrorTitle);

                    TextView txtErrorBold = (TextView) errorDialog
                            .findViewById(R.id.error_head1);
                    txtErrorBold.setTypeface(GlobalUtils.getTypeFace(LibraryCategoriesActivity.this
                            .getBaseContext(), "OPENSANS_BOLD"));
                    txtErrorBold.setText(sErrorMsg1);
                    txtErrorBold.setVisibility(View.VISIBLE);

                    TextView txtErrorReg = (TextView) errorDialog
                            .findViewById(R.id.error_msg);
                    txtErrorReg.setTypeface(GlobalUtils.getTypeFace(LibraryCategoriesActivity.this
                            .getBaseContext(), "OPENSANS_REGULAR"));
                    txtErrorReg.setText(sErrorMsg2);
                    txtErrorReg.setVisibility(View.VISIBLE);

                    Button btnCancel = (Button) errorDialog
                            .findViewById(R.id.dismiss);

                    // A null or empty label hides the button; the relogin case hides the retry
                    // button this way.
                    if (sBtnText1 == null || sBtnText1.equals("")) {
                        btnCancel.setVisibility(View.GONE);
                    } else {
                        btnCancel.setText(sBtnText1);
                        btnCancel.setTypeface(GlobalUtils.getTypeFace(LibraryCategoriesActivity.this
                                .getBaseContext(), "OPENSANS_REGULAR"));
                        btnCancel.setVisibility(View.VISIBLE);
                    }

                    // Retry dismisses the dialog and starts a new task. The new task's
                    // onPreExecute resets the list and shows the progress bar again.
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                            if (fetchMasterWheelOptionTask != null) {
                                fetchMasterWheelOptionTask = null;
                            }
                            fetchMasterWheelOptionTask = new FetchMasterWheelOptionTask(getLibrary());
                            fetchMasterWheelOptionTask.execute();
                        }
                    });

                    Button btnOk = (Button) errorDialog.findViewById(R.id.skip);
                    if (sBtnText2 == null || sBtnText2.equals("")) {
                        btnOk.setVisibility(View.GONE);
                    } else {
                        btnOk.setText(sBtnText2);
                        btnOk.setTypeface(GlobalUtils.getTypeFace(LibraryCategoriesActivity.this
                                .getBaseContext(), "OPENSANS_REGULAR"));
                        btnOk.setVisibility(View.VISIBLE);
                    }
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The second button closes both the dialog and this screen without
                            // setting a result.
                            errorDialog.dismiss();
                            finish();
                        }
                    });

                    // The divider between the buttons is shown only when both buttons are visible.
                    if ((btnOk.getVisibility() == View.VISIBLE)
                            && (btnCancel.getVisibility() == View.VISIBLE)) {
                        errorDialog.findViewById(R.id.verticalline).setVisibility(View.VISIBLE);
                    } else {
                        errorDialog.findViewById(R.id.verticalline)
                                .setVisibility(View.GONE);
                    }
                    errorDialog.show();
                    // The dialog cannot be cancelled or dismissed by an outside touch, so the user
                    // must press one of its buttons.
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                }
            } catch (WindowManager.BadTokenException ex) {
                // If the window token is no longer valid, the failure is only logged and no dialog
                // appears.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads categoriesList directly, so callers must call notifyDataSetChanged or set a new
     * adapter after changing the list.
     */
    private class MyVideosCategoriesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoriesList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoriesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the entry itself as the id is what lets the click listener recover the
            // option ordinal, or -1, without a lookup.
            return categoriesList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the typeface and text are set again on every call, so
            // reused views show the right content.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.single_list_item_view, parent,
                        false);
            }
            TextView textView = (TextView) convertView
                    .findViewById(R.id.listItemText);
            textView.setTypeface(GlobalUtils.getTypeFace(
                    LibraryCategoriesActivity.this, "OPENSANS_REGULAR"));
            // The lib_MyVideo label is the fallback used only for the -1 local row; every other
            // entry is resolved through CommonUtility.getLibMasterWheelOptionName.
            String myVideosCategory = getString(R.string.lib_MyVideo);
            int iptr = categoriesList.get(position);
            if (iptr != -1) {
                DataTypes.LibMasterWheelOptions option = DataTypes.LibMasterWheelOptions.values()[iptr];
                myVideosCategory = CommonUtility
                        .getLibMasterWheelOptionName(
                                LibraryCategoriesActivity.this, option);
            }
            textView.setText(myVideosCategory);
            return convertView;
        }
    }

    /**
     * Resets categoriesList to just the local -1 row when mShowLocalCategory is true, or to an
     * empty list otherwise.
     */
    private void GetLocalCategory() {
        categoriesList.clear();
        if (mShowLocalCategory) {
            categoriesList.add(-1);
        }
    }
}
