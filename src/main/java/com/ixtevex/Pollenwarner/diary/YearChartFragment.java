/*
 * Shows monthly health averages as bar charts for three consecutive years, switched with three tab
 * buttons. setYear must be called before the views are bound, because initLegend, initTabTexts and
 * initView all read mDate and fail while it is null. initView labels the months and tabs, then
 * builds one chart per year into a ViewAnimator if it is empty, and selects the first tab. If
 * building the charts throws, an alert is shown whose button leaves the screen through
 * onBackPressed.
 */
package com.ixtevex.Pollenwarner.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * This class is the Fragment which displays the year chart.
 * 
 */
@EFragment(R.layout.year_chart_fragment)
public class YearChartFragment extends Fragment {

	@Bean 
	DiaryManager mDiaryManager;

	@ViewById(R.id.year_chart_container)
	ViewAnimator mChartContainer;
	
	@ViewById(R.id.tabButton1image)
	ImageView mImgTab1;
	
	@ViewById(R.id.tabButton2image)
	ImageView mImgTab2;
	
	@ViewById(R.id.tabButton3image)
	ImageView mImgTab3;
	
	@ViewById(R.id.tabButton1)
	Button mBtnTab1;
	
	@ViewById(R.id.tabButton2)
	Button mBtnTab2;
	
	@ViewById(R.id.tabButton3)
	Button mBtnTab3;
	
	@ViewById(R.id.scalex_container)
	ViewGroup mViewXScaleContainer;

	private Calendar mDate;

	/**
	 * Works on a clone, so the caller's Calendar is not changed. Only month and day are reset: a
	 * Calendar in mid-June becomes January 1 of the same year, and its time of day is kept.
	 */
	public void setYear(Calendar date) {
		mDate = (Calendar) date.clone();
		mDate.set(Calendar.MONTH, Calendar.JANUARY);
		mDate.set(Calendar.DAY_OF_MONTH, 1);
	}
	
	/**
	 * Child i of the scale container is labelled with the short name of month i, so child 0 shows
	 * January.
	 */
	private void initLegend() {
		SimpleDateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());
		Calendar cal = (Calendar) mDate.clone();
		// Pinning the day to 1 keeps every month valid when it is set below; otherwise a 31st
		// moved into February would roll over into March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		for (int i = 0; i < mViewXScaleContainer.getChildCount(); i++) {
			View child = mViewXScaleContainer.getChildAt(i);
			cal.set(Calendar.MONTH, i);
			if (child instanceof TextView) {
				TextView t = (TextView) child;
				t.setText(df.format(cal.getTime()));
			}
		}
	}

	/**
	 * Covers one year from startDate, with endDate one year later. Each value becomes its own
	 * series with points at i and i+1, and the series are drawn as stacked bars. The x range of
	 * -0.5 to 11.5 fits twelve bars.
	 */
	private GraphicalView prepareChart (Calendar startDate) {
		Calendar endDate = (Calendar) startDate.clone();
		endDate.add(Calendar.YEAR, 1);

		double[] values = mDiaryManager.getMonthHealthAverages(startDate.getTime(), endDate.getTime());
		XYSeries[] series;
		XYSeriesRenderer[] renderer;
		double value;
		double visiblePercentage = 0.67;
		double visibleOffset = 0.33;

		series = new XYSeries[values.length];
		renderer = new XYSeriesRenderer[values.length];

		final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		/*
		 * this will be our chart renderer class holding the previous renderered series to be drawn.
		 */
		final XYMultipleSeriesRenderer chartRenderer = new XYMultipleSeriesRenderer();
		chartRenderer.setAntialiasing(true);
		chartRenderer.setBackgroundColor(Color.TRANSPARENT); // chart area
		chartRenderer.setGridColor(Color.TRANSPARENT); // X/Y axis
		chartRenderer.setMargins(new int[] { 0, 0, 0, 0 }); // no margins
		chartRenderer.setZoomEnabled(false, false); // horizontal/vertical
		chartRenderer.setPanEnabled(false, false); // horizontal/vertical
		chartRenderer.setBarSpacing(0.3);
		chartRenderer.setShowAxes(false); // hide x & y axis
		chartRenderer.setShowLabels(false); // keep axis labels off
		chartRenderer.setLegendHeight(0); // adjust bottom margin for text
		chartRenderer.setShowCustomTextGrid(false); // keep topmost label and bottommost one
		chartRenderer.setShowLegend(false); // keep legend off of our chart
		chartRenderer.setShowGridX(false); // hide gridlines on our chart
		chartRenderer.setShowGridY(false); // again hide gridlines on our chart
		chartRenderer.setRange(new double[] { -0.5, 11.5, 0, 2});

		for (int i = 0; i < values.length; i++) {
			value = values[i];
			// Negative averages are drawn at 0. Any other value is lifted into the 0.33 to 2 band,
			// so a raw 0 still shows a bar: raw 0 gives 0.33, raw 1 gives 1.0 and raw 2 gives
			// 1.67.
			if (value < 0.0) {
				value = 0.0;
			} else {
				value = value * visiblePercentage + visibleOffset;
			}

			series[i] = new XYSeries("");
			series[i].add(i, value);
			series[i].add(i+1, 0);

			renderer[i] = new XYSeriesRenderer();
			// Later checks override earlier ones, so the lowest threshold passed decides the
			// colour. For example, 1.67 is red, 1.0 is yellow, and 0.33 or a clamped 0 is green. A
			// scaled value above 2.0 gets no colour from this code.
			if (value <= 2.0) {
				renderer[i].setColor(getResources().getColor(R.color.chart_red));
			}
			if (value < 1.33) {
				renderer[i].setColor(getResources().getColor(R.color.chart_yellow));
			}
			if (value < 0.67) {
				renderer[i].setColor(getResources().getColor(R.color.chart_green));
			}

			dataset.addSeries(series[i]);
			chartRenderer.addSeriesRenderer(renderer[i]);
		}

		return ChartFactory.getBarChartView(getActivity(), dataset, chartRenderer, BarChart.Type.STACKED);	
	}

	/**
	 * The tabs show the year of mDate and the next two years, matching the charts built in
	 * initView with year offsets 0, 1 and 2.
	 */
	private void initTabTexts() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.getDefault());
		Calendar startDate = (Calendar) mDate.clone();
		
		mBtnTab1.setText(df.format(startDate.getTime()));
		startDate.add(Calendar.YEAR, 1);
		mBtnTab2.setText(df.format(startDate.getTime()));
		startDate.add(Calendar.YEAR, 1);
		mBtnTab3.setText(df.format(startDate.getTime()));
	}
	
	@AfterViews
	void initView() {
		initLegend();
		initTabTexts();

		// These fades play whenever switchTab changes the displayed chart.
		mChartContainer.setInAnimation(getActivity(), android.R.anim.fade_in);
		mChartContainer.setOutAnimation(getActivity(), android.R.anim.fade_out);

		try {
			// Charts are added only to an empty container, so a repeated initView on the same
			// container does not stack extra charts. The order they are added in is the tab order:
			// child 0 is the first year.
			if (mChartContainer.getChildCount() == 0) {
				for (int i = 0; i < 3; i++) {
					Calendar startDate = (Calendar) mDate.clone();
					startDate.add(Calendar.YEAR, i);
					GraphicalView chart = prepareChart(startDate);	

					mChartContainer.addView(chart);
				}
			}

			switchTab(1);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Error occured", ex);
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.Alert_Database_T)
			.setMessage(R.string.Alert_Database_M)
			.setPositiveButton(R.string.Alert_Database_B, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().onBackPressed();
				}
			})
			.setCancelable(false)
			.show();
		}
	}
	
	@Click({R.id.tabButton1, R.id.tabButton2, R.id.tabButton3})
	void onTabButtonClicked(View view) {
		// Each tab button's tag must be a string holding its tab number, 1 to 3. A missing or
		// non-numeric tag throws NumberFormatException.
		int tag = Integer.valueOf((String) view.getTag());
		switchTab(tag);
	}
	
	/**
	 * Highlights the chosen tab and dims the others. For tab values of 1 or more it shows child
	 * tab - 1, so tab 2 displays the second year's chart. A tab of 0 or less dims all three tabs
	 * and leaves the chart unchanged.
	 */
	public void switchTab(int tab) {
		if (tab == 1) {
			mImgTab1.setImageResource(R.drawable.map_tap_full_left);
			mBtnTab1.setTextColor(getResources().getColor(R.color.title_text_color));
		} else {
			mImgTab1.setImageResource(R.drawable.map_tap_half_left);
			mBtnTab1.setTextColor(getResources().getColor(R.color.title_text_color_bright));
		}
		if (tab == 2) {
			mImgTab2.setImageResource(R.drawable.map_tap_full_left);
			mBtnTab2.setTextColor(getResources().getColor(R.color.title_text_color));
		} else {
			mImgTab2.setImageResource(R.drawable.map_tap_half_left);
			mBtnTab2.setTextColor(getResources().getColor(R.color.title_text_color_bright));
		}
		// The third tab uses the right-hand tab images, while the first two use the left-hand
		// ones.
		if (tab == 3) {
			mImgTab3.setImageResource(R.drawable.map_tap_full_right);
			mBtnTab3.setTextColor(getResources().getColor(R.color.title_text_color));
		} else {
			mImgTab3.setImageResource(R.drawable.map_tap_half_right);
			mBtnTab3.setTextColor(getResources().getColor(R.color.title_text_color_bright));
		}
		if (tab > 0) {
			mChartContainer.setDisplayedChild(tab - 1);
		}
	}
}
