/*
 * Shows the sub-categories of a category passed in the launching intent and returns the one the
 * user picks. onCreate sets up the list and starts the inherited CategoryTask with that category;
 * if the extra is absent, the task fetches primary categories instead. Tapping a row returns the
 * chosen Genre with RESULT_OK. The clear button closes the screen without setting a result.
 */
package filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.DataTypes;

public class SubCategoriesActivity extends CategoriesBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Nothing to set up if the activity is about to finish
		if (shouldFinish()) {
			return;
		}
		setContentView(R.layout.category_list_view);

		View clearBtn = findViewById(R.id.categoryClear);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubCategoriesActivity.this.finish();
			}
		});

		mListView = (ListView) findViewById(R.id.categoryListView);
		mListView.setOnItemClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.categoryHeader);
		titleView.setText(R.string.filter_category_header);

		Intent intent = getIntent();
		DataTypes.Genre category = (DataTypes.Genre) intent
				.getSerializableExtra("rnow.filter.CategoriesActivity.categorySelectionExtra");
		// The task fills mListView asynchronously, so onItemClick can only fire once the adapter
		// has been set in onPostExecute.
		new CategoryTask(category).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		DataTypes.Genre selectedCategory = (DataTypes.Genre) mListView.getAdapter()
				.getItem(position);
		String name = selectedCategory.Name;
		mSelectedSubCategory = name;

		// The launching intent is reused as the result, so its original extras go back to the
		// caller along with the selected Genre.
		Intent data = getIntent();
		data.putExtra("rnow.filter.subcategory.SubCategoriesActivity", selectedCategory);
		data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(RESULT_OK, data);
		finish();
	}
}
