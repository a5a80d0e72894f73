/*
 * Edits the complaints and notes of one diary entry, working on the entry object in place.
 * initView takes the entry from the setter, or else from the target new-entry screen. It finds
 * twelve checkboxes by string tags made from complaint resource integers and replaces each tag
 * with the parsed Integer. It then copies each complaint's state onto its box and only afterwards
 * attaches one shared listener that flips that complaint on the entry. The notes field is filled
 * from the entry, and each text change writes back to it.
 */
package com.ixtevex.Pollenwarner.diary;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

@EFragment(R.layout.fragment_diary_new_complaints)
public class ComplaintsFragment extends Fragment {

	@ViewById(R.id.layout_new)
	View contentView;

	@ViewById(R.id.diary_complaint_txt_notes)
	EditText mTxtNotes;

	/**
	 * Must be set before the view is created, because initView, the listeners and the notes
	 * handler all use it. A recreated fragment takes it from its target, the new entry screen.
	 */
	private DiaryEntry mDiaryEntry;

	public void setDiaryEntry(DiaryEntry entry) {
		mDiaryEntry = entry;
	}

	@AfterViews
	void initView() {
		// If there is no target fragment this throws NullPointerException, and a target that is
		// not a NewEntryFragment throws ClassCastException.
		if (mDiaryEntry == null)
			mDiaryEntry = ((NewEntryFragment) getTargetFragment()).mDiaryEntry;
		// findViewWithTag matches by equals, so each layout tag must be the decimal text of its
		// integer; for example, a value of 7 needs tag "7". A box that is not found becomes null,
		// and the loop below then throws.
		CheckBox[] checkBoxes = {
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_EYES_FOREIGN))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_EYES_ITCHING))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_EYES_RED))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_EYES_WATERY))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_LUNG_ASTHMA))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_LUNG_BREATHLESS))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_LUNG_COUGH))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_LUNG_WHEEZE))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_NOSE_BLOCKED))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_NOSE_ITCHING))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_NOSE_SNEEZE))),
				(CheckBox) contentView.findViewWithTag(String.valueOf(getResources().getInteger(
						R.integer.HEALTH_COMPLAINT_NOSE_RUNNING)))
		};

		/*
		 * The following code assumes that the tag of the checkboxes matches the
		 * correct complaint number.
		 */
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			// Flips the stored value instead of copying isChecked, so the box and the entry must
			// agree before every change; the loop below makes them agree before this listener is
			// attached.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag is an Integer here only because the loop below replaced the string tag
				// before attaching this listener.
				int complaint = (Integer) buttonView.getTag();
				mDiaryEntry.setHealthComplaint(complaint, !mDiaryEntry.getHealthComplaint(complaint));
			}
		};

		for (CheckBox checkBox : checkBoxes) {
			// Turns the string tag, for example "7", into Integer 7; the lookups in setChecked and
			// the listener both cast the tag to Integer.
			checkBox.setTag(Integer.valueOf(Integer.parseInt((String) checkBox.getTag())));
			// This must come before attaching the listener. Otherwise an unchecked box with a
			// stored true would fire it on setChecked(true) and flip the entry back to false.
			checkBox.setChecked(mDiaryEntry.getHealthComplaint((Integer) checkBox.getTag()));
			checkBox.setOnCheckedChangeListener(listener);
		}

		mTxtNotes.setText(mDiaryEntry.getNotes());
	}

	/**
	 * Copies the full field text on every change, so the entry always holds exactly what the field
	 * shows; nothing here persists it.
	 */
	@TextChange(R.id.diary_complaint_txt_notes)
	void onNotesTextChanged(TextView textView) {
		mDiaryEntry.setNotes(textView.getText().toString());
	}
}
