/*
 * Compound view that shows a month title, weekday headers and a day grid backed by
 * CalendarAdapter. initViews runs after the views are bound and builds the adapter from the
 * current date and MonthViewAdapter. So setAdapter and setDate called before that are only stored,
 * while later calls update the adapter directly. Next and previous go to the listener when one is
 * set; otherwise the view moves its own month.
 */
package com.ixtevex.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@EViewGroup(R.layout.widget_calendar)
public class CalendarMonthView extends LinearLayout
{
  public interface CalendarClickedListener {
    void onNextClicked();

    void onPreviousClicked();

    void onDateSelected(Calendar selectedDate);
  }

  private CalendarClickedListener mClickListener;
  /**
   * Shared with CalendarAdapter, which resets it to the 1st at midnight whenever it receives it.
   */
  private Calendar mDate = Calendar.getInstance();
  @ViewById(R.id.weekday_header)
  ViewGroup mViewWeekDayHeaders;
  @ViewById(R.id.title)
  TextView mTxtTitle;
  @ViewById(R.id.grid_monthview)
  GridView mGridView;
  private CalendarAdapter mCalendarAdapter;
  private MonthViewAdapter mAdapter;

  public CalendarMonthView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CalendarMonthView(Context context) {
    super(context);
  }

  public void setClickListener(CalendarClickedListener listener) {
    this.mClickListener = listener;
  }
    
  /**
   * The same Calendar object goes to the adapter, so setMonth normalizes the caller's instance as
   * well.
   */
  public void setDate(Calendar date) {
    this.mDate = date;
    if (this.mCalendarAdapter!=null) {
      this.mCalendarAdapter.setMonth(date);
      this.mCalendarAdapter.notifyDataSetChanged();
    }
    updateUi();
    
  }
  
  public void setAdapter(MonthViewAdapter adapter) {
    this.mAdapter = adapter;
    if (this.mCalendarAdapter!=null) {
      this.mCalendarAdapter.setAdapter(adapter);
      this.mCalendarAdapter.notifyDataSetChanged();
    }
  }

  void updateUi() {
    // MMMMM gives the full month name in the default locale.
    DateFormat monthDf = new SimpleDateFormat("MMMMM yyyy", Locale.getDefault());
    if (this.mTxtTitle!=null) {
      mTxtTitle.setText(monthDf.format(this.mDate.getTime()));
    }
  }
  
  @Click(R.id.next)
  protected void onNextClicked() {
    if (this.mClickListener!=null) {
      this.mClickListener.onNextClicked();
    } else {
      // Adds a month to mDate in place, then reapplies it to recompute the grid and the title.
      this.mDate.add(Calendar.MONTH, 1);
      setDate(this.mDate);
    }
  }

  @Click(R.id.previous)
  protected void onPreviousClicked() {
    if (this.mClickListener!=null) {
      this.mClickListener.onPreviousClicked();
    } else {
      this.mDate.add(Calendar.MONTH, -1);
      setDate(this.mDate);
    }
  }

  @AfterViews
  void initViews() {
    setOrientation(VERTICAL);
    this.mCalendarAdapter = new CalendarAdapter(getContext(), this.mDate, this.mAdapter);
    
    // The grid's start date always falls on the first day of the week, so headers counted from it
    // match the grid columns.
    Calendar txtDate = (Calendar) this.mCalendarAdapter.getStartDate().clone();
    DateFormat weekDf = new SimpleDateFormat("EEE", Locale.getDefault());
    // Runs at least seven times. getChildAt returns null past the last child, which fails the
    // instanceof check, so missing header views are skipped.
    for (int i=0; i<Math.max(mViewWeekDayHeaders.getChildCount(),7); i++) {
      if (mViewWeekDayHeaders.getChildAt(i) instanceof TextView) {
        ((TextView)mViewWeekDayHeaders.getChildAt(i)).setText(weekDf.format(txtDate.getTime()));
      }
      txtDate.add(Calendar.DAY_OF_MONTH, 1);
    }
    
    mGridView.setAdapter(mCalendarAdapter);
    updateUi();
  }
  
}
