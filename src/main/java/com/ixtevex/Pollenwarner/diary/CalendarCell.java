package com.ixtevex.Pollenwarner.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month-grid cell showing the day of month and, when a diary entry exists, a health icon whose
 * image level is taken from the entry's health value.
 */
@EViewGroup(R.layout.cell_calendar)
public class CalendarCell extends FrameLayout {

	@ViewById(R.id.img_health)
	ImageView mImgHealth;
	@ViewById(R.id.txt_date)
	TextView mTxtDate;

	private Calendar mDate;
	private DiaryEntry mEntry;

	public CalendarCell(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CalendarCell(Context context) {
		super(context);

	}

	/**
	 * Load the data specific to this cell.
	 * 
	 * @param entry
	 * @param date
	 */
	public void setDateData(DiaryEntry entry, Calendar date) {
		mDate = date;
		mEntry = entry;
		// The views may not be bound yet. updateUi then does nothing, and initView shows the data
		// once inflation has finished.
		updateUi();
	}

	/**
	 * Setup the view with the data.
	 */
	@AfterViews
	void initView() {
		updateUi();
		// A random 0 to 999 ms start offset staggers the fade-in, so the cells of a month do not
		// all appear at once.
		fadeIn(mImgHealth, (int) (Math.random() * 1000.0));
	}

	/**
	 * Fades in the given view with an animation after the given offset.
	 */
	private void fadeIn(View view, int startOffset) {
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
		anim.setStartOffset(startOffset);
		anim.setDuration(300);
		view.startAnimation(anim);
	}

	/**
	 * Shows the day of month and, if there is a diary entry, its health level.
	 */
	private void updateUi() {
		// mTxtDate stays null until the views are bound, so this guards both views.
		if (mTxtDate != null) {
			String dateString = "";
			if (mDate != null) {
				SimpleDateFormat df = new SimpleDateFormat("d", Locale.getDefault());
				dateString = df.format(mDate.getTime());
			}
			mTxtDate.setText(dateString);
			mImgHealth.setVisibility((mEntry != null) ? View.VISIBLE : View.GONE);
			if (mEntry != null) {
				// The health value is cast to int. The image level selects which state of the
				// health drawable is shown.
				mImgHealth.setImageLevel((int) mEntry.getHealth());
			}
		}

	}

}
