/*
 * Lists every diary entry from DiaryManager in a ListView whose rows cannot be clicked. Blank rows
 * are added until the list fills its measured height. If building the adapter throws, a dialog
 * that cannot be cancelled is shown, and its button goes back.
 */
package com.ixtevex.Pollenwarner.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.util.List;

@EFragment(R.layout.fragment_diary_entries)
public class EntriesFragment extends Fragment {

@Bean
DiaryManager mDiaryManager;

@ViewById(R.id.entries_listview)
ListView mLstResult;

@AfterViews
void initView() {
   setListAdapter();
}

@UiThread
void setListAdapter() {
    try {
	    mLstResult.setAdapter(new EntryAdapter(mLstResult.getHeight(), getResources().getDimensionPixelSize(R.dimen.cellHeigth)));
    } catch (Exception e) {
	// Any exception from measuring or from loading entries ends up here, including failures in
	// mDiaryManager.getAllEntries().
	new AlertDialog.Builder(getActivity()).setTitle(R.string.Alert_Database_T)
	.setMessage(R.string.Alert_Database_M)
	    .setPositiveButton(R.string.Alert_Database_B, new DialogInterface.OnClickListener() {
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    getActivity().onBackPressed();
		    
		}})
	    .setCancelable(false)
	    .show();
    }
}

private class EntryAdapter extends BaseAdapter {
    private int mMinNumberOfEntries;
    private List<DiaryEntry> mEntries;
    
    public EntryAdapter (int listViewHeight, int cellHeight) {
	// Example: height 800 px and cell height 48 px give 16.67, which rounds to 17 rows.
	mMinNumberOfEntries = Math.round((float) listViewHeight/cellHeight);
	// get entries
	mEntries = mDiaryManager.getAllEntries();
    }

    @Override
    public int getCount() {
	// Example: 5 entries and a minimum of 17 give 17 rows; rows 5 to 16 are blank.
	return Math.max(mEntries.size(), mMinNumberOfEntries);
    }

    @Override
    public Object getItem(int position) {
	// Blank rows return null, and the cell then clears its text and images.
	return position < mEntries.size() ? mEntries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public boolean isEnabled(int position) {
	return false;
    }
    
    @Override
    public  View getView(int position, View convertView, ViewGroup parent) {
	EntriesListCell cell;
	 // A recycled row is reused as is; setEntry rebinds both the data and the stripe colour.
	 if (convertView != null) {
            cell = (EntriesListCell) convertView;
	} else {
		cell = EntriesListCell_.build(getActivity());
	}

	cell.setEntry((DiaryEntry)getItem(position), position);
	
	return cell;
    }
}
}
