package library;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import api.DataTypes;
import api.SoapException;
import api.WSSException;

import application.CinemaNowApp;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import rnow.BaseActivity;

import utilities.CommonUtility;
import utilities.DialogHelper;
import utilities.GlobalUtils;

/**
 * This class is used to display sub categories of movies in the library screen
 */ 
public class LibrarySubCategoriesActivity extends LibraryBaseCategoryActivity implements DialogInterface.OnClickListener 
{		
	private int[] colors = new int[] { R.color.odd_row, R.color.even_row };
	private ListView mListView;
	private int selectedCategoryId;
	private ArrayList<Object> subCategoriesList;
	public FetchSlaveWheelOptionTask fetchSlaveWheelOptionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Call the onCreate method of the base class first
		super.onCreate(savedInstanceState);

		// Continue only if the activity does not have to finish
		if (!shouldFinish())
		{

			// If App is on online mode
			if (!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
			{

				// Call setContentView method to set the Layout XML
				setContentView(R.layout.category_list_view);
				// Set Close button click listener
				findViewById(R.id.categoryClear).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});

				Intent intent = getIntent();
				// A missing extra gives -1, which means the top-level list; 0 closes at once with
				// a refresh; any other value is fetched in the background.
				selectedCategoryId = intent.getIntExtra("SELECTED_MASTER_FILTER_ID_EXTRA", -1);
				// Initializing the TextView
				TextView titleTV = (TextView) findViewById(R.id.categoryHeader);
				titleTV.setText(R.string.lib_sub_category_header);
				mListView = (ListView) findViewById(R.id.categoryListView);
				// Slave wheel list item click listener to check which sub category is selected on the Library screen
				mListView.setOnItemClickListener(getListListener());
				subCategoriesList = new ArrayList<Object>();
				if (selectedCategoryId == -1)
				{
					// Top-level filters
					subCategoriesList.add(DataTypes.LibSlaveWheelOptions.All);

					MyVideosSubCategoriesAdapter adapter = new MyVideosSubCategoriesAdapter();
					mListView.setAdapter(adapter);

					// Hide loader layout
					findViewById(R.id.progress_bar).setVisibility(View.GONE);
				}
				else if (selectedCategoryId == 0)
				{

					// Instance of Intent
					Intent resultIntent=getIntent();

					// set the refresh flag
					LibraryFragment.setNeedsRefresh();

					// Set the result
					setResult(Activity.RESULT_OK, resultIntent);

					// Finish the activity
					finish();
				}

				else
				{
					// Kept in a field so the retry button in the error dialog can replace it with
					// a new task. An AsyncTask can only be executed once.
					fetchSlaveWheelOptionTask = new FetchSlaveWheelOptionTask();
					fetchSlaveWheelOptionTask.execute(selectedCategoryId);
				}
			}
			else
			{
				// Offline or out-of-region users cannot browse sub categories, so the screen
				// closes at once.
				finish();
			}
		}
	}
	
	private AdapterView.OnItemClickListener getListListener()
    {
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Check which sub category is selected
            	onSubCategorySelected(position);
            }
        };
    }
    
	/**
	 * Fetches the slave wheel options for the selected master filter
	 */	
	private class FetchSlaveWheelOptionTask extends AsyncTask<Integer, Void, Void>
	{
		private int groupPosition;
		private Exception mError;
		private Dialog errorDialog=null;
		private ArrayList<Object> fetchedOptions = new ArrayList<Object>();
		public FetchSlaveWheelOptionTask()
		{
			// Stays -1 until doInBackground reads the requested category.
			groupPosition = -1;
		}

		@Override
		protected void onPreExecute()
		{
			// Show loader
			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params)
		{
			// The value is used as an index into LibMasterWheelOptions.values(). A value outside
			// that range throws, and the exception is kept in mError like any other failure.
			groupPosition = params[0];
			// A value of 0 skips the fetch and leaves the list as it was, so onPostExecute shows
			// the empty-list message.
			if (groupPosition != 0)
			{
				try
				{
					DataTypes.LibMasterWheelOptions masterWheelOption = DataTypes.LibMasterWheelOptions.values()[groupPosition];

					// Fetch data from the library
					DataTypes.UserLibraryGenresAndSlaveWheelOptions response = getLibrary().getAvailLibSlaveWheelOptionByMasterWheel(masterWheelOption);

					// A null response or a non-zero ResponseCode adds nothing and sets no error,
					// so the user sees the empty-list message instead of the error dialog.
					if (response != null && response.ResponseCode == 0)
					{
						for (DataTypes.LibSlaveWheelOptions slaveWheelOption : response.SlaveWheelOptionList)
						{
							// This runs on the background thread, so the options are collected here
							// and appended to the shared list in onPostExecute. The shared list is
							// never cleared, so a retry appends to whatever earlier runs added.
							fetchedOptions.add(slaveWheelOption);
						}
					}
				}
				catch(Exception ex)
				{
					// Handle exception
					ex.printStackTrace();
					// Kept for onPostExecute, which runs on the UI thread and decides whether to
					// show the error dialog.
					mError=ex;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// isDestoryed guards against touching views or showing a dialog after the activity has
			// been torn down while the fetch was running.
			if(!isDestoryed)
			{
				// Hide loader layout
				findViewById(R.id.progress_bar).setVisibility(View.GONE);
				try{
					// The error dialog is shown first. The adapter is still set afterwards, so the
					// empty-list message can appear behind the dialog.
					if(mError!=null)
					{
						showErrorMessage();
					}
					subCategoriesList.addAll(fetchedOptions);
					MyVideosSubCategoriesAdapter adapter = new MyVideosSubCategoriesAdapter();
					mListView.setAdapter(adapter);					
					if(adapter.isEmpty() || adapter.getCount() == 0)
					{
						CommonUtility.showLayoutMessage(LibrarySubCategoriesActivity.this, R.string.lib_sub_category_empty_title, R.string.lib_sub_category_empty_message);
					}
					else
					{
						//Remove  layout message
						CommonUtility.hideLayoutMessage(LibrarySubCategoriesActivity.this);
					}
				}
				catch(Exception ex )
				{
					// Reached if anything in the block above throws. mError may be null here when
					// the failure came from the UI code and not from the fetch.
					DialogHelper.showStoreMsg(mError, LibrarySubCategoriesActivity.this);
				}
			}
		}
		/**
		 * Shows the error pop up for the library sub category loading
		 */
		public void showErrorMessage()
		{
			// The dialog is made non-cancelable and cannot be closed by an outside touch, so its
			// buttons are the only way out. When the session has expired, the OK (retry) button is
			// hidden and only the button that finishes the activity is left.
			try
			{
				// Get dialog title text
				String titleString=getString(R.string.store_error_title);
				
				// Get OK option button text
				String okOptionButtonString=getString(R.string.label_retry);
				
				//Get Cancel option button text
				String cancelOptionButtonString=getString(R.string.label_cancel);
				
				// Get BoldTextString
				String boldTextString=getString(R.string.service_error_bold);
				
				//Get PlainTextString
				String plainTextString=getString(R.string.service_error_detail);
				
				//if mError object is found 
				if ( mError != null )
				{
					//if mError object is instance of  SoapException found then inside If condition execute
					if(mError instanceof SoapException )
					{
						SoapException soapException = ((SoapException)mError);
						String errorCode = soapException.getFaultCode();
						//If errorCode is MESSAGE_EXPIRED or INVALID_SECURITY, the session token has expired
						if( errorCode == WSSException.MESSAGE_EXPIRED || errorCode == WSSException.INVALID_SECURITY )
						{
							//Get the text of Cancel or NO button
							cancelOptionButtonString = getString(R.string.label_ok);

							//Set the Plain String
							plainTextString=getString(R.string.session_expired_detail);

							//Don't show OK button
							okOptionButtonString =null;
						}
					}
					//if mError object is instance of  UnknownHostException or SocketException then inside If condition execute
					else if( (mError instanceof UnknownHostException ||	mError instanceof SocketException) && !(mError instanceof SocketTimeoutException) )
					{
						//Set the Plain String
						plainTextString=getString(R.string.check_connection_detail);
					}		
				}

				//Get the window manager
				WindowManager windowManager = getWindowManager();					
				//Get the defaultDisplay
				windowManager.getDefaultDisplay();

				//Check whether activity is finishing or not
				if(!isFinishing())
				{
					//Initializing to Dialog object
					errorDialog = new Dialog(LibrarySubCategoriesActivity.this,R.style.message_dialog);

					//setContentView of Dialog
					errorDialog.setContentView(R.layout.message_box_ok_first);

					//setTitle of Dialog
					errorDialog.setTitle(titleString);

					//Initializing TextView BoldText 
					TextView boldText=(TextView) errorDialog.findViewById(R.id.message_box_bold);
					//set TypeFace
					boldText.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));				
					// set the bold message text
					boldText.setText(boldTextString);
					//setVisibility of TextView boldtext
					boldText.setVisibility(View.VISIBLE);

					//Initializing TextView PlainText 
					TextView plainText=(TextView) errorDialog.findViewById(R.id.plain_text);
					//set TypeFace
					plainText.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));
					//set the plain message text
					plainText.setText(plainTextString);
					//set Visibility of TextView plaintext
					plainText.setVisibility(View.VISIBLE);

					//Initializing the Button Ok
					Button ok_button=(Button) errorDialog.findViewById(R.id.button_positive);
					// A null or empty label hides the button. This is how the session-expired case
					// removes the retry option.
					if(okOptionButtonString!=null && !okOptionButtonString.equals(""))
					{
						//set OKButton text String
						ok_button.setText(okOptionButtonString);
						//set TypeFace
						ok_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));				
						//setVisibility of button
						ok_button.setVisibility(View.VISIBLE);
					}
					else
					{
						//setVisibility of button GONE
						ok_button.setVisibility(View.GONE);
					}
					//set onClick listener for button ok_button
					ok_button.setOnClickListener(new View.OnClickListener() 
					{	
						//retry loading the sub categories
						@Override
						public void onClick(View v)
						{
							//dismiss the error pop up
							errorDialog.dismiss();
							//if  object of fetchSlaveWheelOptionTask is not null, 
							if(fetchSlaveWheelOptionTask!= null)
							{
								//Make it null for creating new Object of FetchSlaveWheelOptionTask
								fetchSlaveWheelOptionTask = null;
							}
							//Initialize FetchSlaveWheelOptionTask Object
							fetchSlaveWheelOptionTask = new FetchSlaveWheelOptionTask();
							//pass selectedCategoryId
							fetchSlaveWheelOptionTask.execute(selectedCategoryId);							
						}
					});



					//Initializing the Button Cancel
					Button cancle_button=(Button) errorDialog.findViewById(R.id.button_negative);
					// Same rule as the OK button: a null or empty label hides Cancel.
					if(cancelOptionButtonString!=null && !cancelOptionButtonString.equals(""))
					{
						//set CancelButton text String
						cancle_button.setText(cancelOptionButtonString);
						//set TypeFace
						cancle_button.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));				
						//setVisibility of button
						cancle_button.setVisibility(View.VISIBLE);
					}
					else
					{
						//setVisibility of button GONE
						cancle_button.setVisibility(View.GONE);
					}
					//set onClick listener for button cancel_button
					cancle_button.setOnClickListener(new View.OnClickListener() 
					{	
						//close the error dialog and the activity
						@Override
						public void onClick(View v)
						{
							//dismiss the error pop up
							errorDialog.dismiss();
							// Closing the dialog also leaves this screen, because without data it
							// has nothing to show.
							finish();							
						}
					});

					//If both OK and cancel buttons are visible, show the vertical separator
					LinearLayout linearLansLine=(LinearLayout) errorDialog.findViewById(R.id.line_ok_cancel);
					// The separator is only shown when both buttons are visible, so a single
					// button never has a divider next to it.
					if( ok_button.getVisibility() == View.VISIBLE && cancle_button.getVisibility()== View.VISIBLE)
					{
						linearLansLine.setVisibility(View.VISIBLE);
					}
					else
					{
						linearLansLine.setVisibility(View.GONE);
					}

					//Show the Dialog ErrorMessage
					errorDialog.show();
					//Whether Dialog errorDialog is cancelable or not
					errorDialog.setCancelable(false);
					//Disable the touch out side to Dialog 
					errorDialog.setCanceledOnTouchOutside(false);
				}
			}
			catch(WindowManager.BadTokenException ex)
			{
				// Thrown when the activity's window is no longer valid. The error is swallowed and
				// no dialog appears.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes the choice into the launching intent and returns that intent as the result, so the
	 * caller gets its own extras back together with the new ones.
	 */
	private void onSubCategorySelected(int position)
	{
		// Get intent
		Intent intent = getIntent();
		
		// If on Local Content option
		if (selectedCategoryId == -1)
		{
			// Add flag to fetch local content
			intent.putExtra("SHOW_LOCAL_CONTENT", true);
		}
		else
		{
			// Get object
			Object object = subCategoriesList.get(position);
			// If selected option is of type LibSlaveWheelOptions then inside IF condition execute
			if (object.getClass() == DataTypes.LibSlaveWheelOptions.class)
			{
				// Get LibSlaveWheelOptions object
				DataTypes.LibSlaveWheelOptions slaveWheeloption = (DataTypes.LibSlaveWheelOptions) object;
								
				// Add slave wheel id to intent extras
				intent.putExtra("SELECTED_SLAVE_FILTER_ID_EXTRA", slaveWheeloption.ordinal());
				
				// Fetch slave wheel name
				String slaveWheelOptionName = CommonUtility.getLibSlaveWheelOptionName(LibrarySubCategoriesActivity.this, slaveWheeloption);
				
				// Add slave wheel name to intent extras
				intent.putExtra("SELECTED_SLAVE_FILTER_NAME_EXTRA", slaveWheelOptionName);
			}
			// Else if object is of type genre then inside Else If condition execute
			else if (object.getClass() == DataTypes.Genre.class)
			{
				// Get genre object
				DataTypes.Genre genre = (DataTypes.Genre)object;
				
			
				// Add the genre id into the intent extras
				intent.putExtra("GENRE_ID", genre.ID);
				
				// Fetch the slave filter name and add into the intent extras
				intent.putExtra("SELECTED_SLAVE_FILTER_NAME_EXTRA", genre.Name);
			}	
			
			//set the refresh flag
			LibraryFragment.setNeedsRefresh();
		}
		
		// Set the result
		setResult(Activity.RESULT_OK, intent);

		// Finish the activity
		finish();
	}

	// Adapter class containing sub categories for movies
	private class MyVideosSubCategoriesAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			
			return subCategoriesList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return subCategoriesList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows are identified by position only; every id is 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflates only when no recycled row is offered. A recycled row is then fully
				// re-bound below.
				convertView = getLayoutInflater().inflate(R.layout.single_list_item_view, parent, false);
			}
			TextView titleTV = (TextView) convertView.findViewById(R.id.listItemText);
			titleTV.setTypeface(GlobalUtils.getTypeFace(LibrarySubCategoriesActivity.this, "OPENSANS_REGULAR"));
			// Used as the label when the item is null or of an unrecognised type.
			String name = getString(R.string.lib_slave_all);
			Object object = subCategoriesList.get(position);
						
			
			// If object is not null then inside IF condition execute
			if (object != null)
			{
				// If class type of Object is Slave wheel options then inside If condition execute
				if (object.getClass() == DataTypes.LibSlaveWheelOptions.class)
				{
					// Get slave wheel option
					DataTypes.LibSlaveWheelOptions slaveWheeloption = (DataTypes.LibSlaveWheelOptions) object;
					// Fetch slave wheel option name
					name = CommonUtility.getLibSlaveWheelOptionName(LibrarySubCategoriesActivity.this, slaveWheeloption);
				}
				// Else If class type of Object is Genre then Else If condition execute
				else if (object.getClass() == DataTypes.Genre.class)
				{
					// Genre instance
					DataTypes.Genre genre = (DataTypes.Genre)object;
					// Get genre name
					name = genre.Name;
				}
			}
			
			// Add the name to the title view
			titleTV.setText(name);			

			return convertView;
		}

	}

	/**
	 * Any button on a dialog that uses this listener closes the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.finish();
	}

}
