package com.ixtevex.Pollenwarner.diary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtevex.Pollenwarner.PreferencesManager;
import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.ixtevex.Pollenwarnung.orm.PollenData;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shows a five-day line chart of average pollution and weekday/date labels under it. setPollenData
 * must be called before the views are initialised.
 */
@EFragment(R.layout.fragment_diary_preview)
public class PreviewFragment extends Fragment {

	@Bean
	DiaryManager mDiaryManager;

	@ViewById(R.id.year_chart_container)
	FrameLayout mChartContainer;
	@ViewById(R.id.previes_tomorrow)
	TextView dateLabel_1;
	
	@ViewById(R.id.previes_tomorrow_1)
	TextView dateLabel_2;
	@ViewById(R.id.previes_tomorrow_2)
	TextView dateLabel_3;
	@ViewById(R.id.previes_tomorrow_3)
	TextView dateLabel_4;
	@ViewById(R.id.previes_tomorrow_4)
	TextView dateLabel_5;
	
	
	@ViewById(R.id.scalex_container)
	ViewGroup mViewXScaleContainer;

	/**
	 * The legend reads elements from index 0, while the chart reads indices 1 to 5. The list
	 * therefore needs at least six elements for the chart.
	 */
	private List<PollenData> mPollenData;
	
	/**
	 * Refreshes the Labels for the Pollen data displayed in this class
	 * 		
	 */
	private void initLegend() {
		// Formats each label as abbreviated weekday, day and month in the default locale.
		SimpleDateFormat df = new SimpleDateFormat("EE dd.MM.", Locale.getDefault());
		Date day = null;
		// Child i gets the date of element i. Children beyond the list keep their layout text.
		// Non-TextView children are skipped but still use up an index.
		for (int i = 0; i < mViewXScaleContainer.getChildCount(); i++) {
			View child = mViewXScaleContainer.getChildAt(i);
			if (i<mPollenData.size()){
				day = mPollenData.get(i).getDate();
				if (child instanceof TextView) {
					TextView t = (TextView) child;
					t.setText(df.format(day));
				}
			}
		}
	}
	
	public void setPollenData(List<PollenData> pList) {
		mPollenData = pList;
	}
	
	/**
	 * Prepares the data so that it is suitable for the usage in the chart.
	 * Also brings the data in the right format of the library used for the graph. 
	 * 
	 * @return GraphicalView line chart to get displayed in the next step.
	 */
	private GraphicalView prepareChart () {

		List<Double> plist = new ArrayList<Double>();
		for (int k = 0; k<5;k++) {
			// Fewer than six elements throws IndexOutOfBoundsException, which initView catches and
			// turns into the error dialog.
			PollenData p = mPollenData.get(k+1);
			// Averages only the pollen kinds returned by the preferences manager.
			plist.add(p.getAveragePollution(PreferencesManager.getInstance().getKeysForValidPollen()));	
		}
		XYSeries[] series;
		XYSeriesRenderer[] renderer;
		Double value;
		// Non-negative values are lifted into the upper part of the 0..3 y range. 0 -> 0.25, 2 ->
		// 1.75, 3 -> 2.5.
		double visiblePercentage = 0.75;
		double visibleOffset = 0.25;
		String xPoint1 = "";

		series = new XYSeries[1];
		renderer = new XYSeriesRenderer[1];
		series[0] = new XYSeries(xPoint1);
		renderer[0] = new XYSeriesRenderer();

		final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		/*
		 * this will be our chart renderer class holding the previous
		 * renderered series to be drawn.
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
		chartRenderer.setPointSize(5); // how big do we want a point to appear 
		chartRenderer.setShowLabels(false); // keep axis labels off
		chartRenderer.setLegendHeight(0); // adjust bottom margin for text
		chartRenderer.setShowCustomTextGrid(false); // keep topmost label and
													// bottommost one
		chartRenderer.setShowLegend(false); // keep legend off of our chart
		chartRenderer.setShowGridX(false); // hide gridlines on our chart
		chartRenderer.setShowGridY(false); // again hide gridlines on our chart
		// The x range leaves half a unit of padding around the five points at x = 0..4. The y
		// range is 0..3.
		chartRenderer.setRange(new double[] { -0.5, 4.5, 0, 3 }); // set the range of the chart

		renderer[0].setColor(getResources().getColor(R.color.chart_blue));
		renderer[0].setLineWidth(4);
		renderer[0].setPointStyle(PointStyle.CIRCLE);
		renderer[0].setFillPoints(true);

		for (int i = 0; i < plist.size(); i++) {
			value = plist.get(i);
			
			if (value.doubleValue() < 0.0) {
				// Negative averages are drawn at 0, below the 0.25 used for a real zero, so they
				// stay apart.
				value = 0.0;
			} else {
				value = value * visiblePercentage + visibleOffset;
			}
			series[0].add(i, value.doubleValue());
			dataset.addSeries(series[0]);
			chartRenderer.addSeriesRenderer(renderer[0]);
			}

		return ChartFactory.getLineChartView(getActivity(), dataset, chartRenderer);
	}
	
	@SuppressLint("SimpleDateFormat")
	@AfterViews
	void initView() {
		initLegend();

		try {
			// Only builds the chart when the container is empty, so a second chart is never
			// stacked on the first.
			if (mChartContainer.getChildCount() == 0) {
				GraphicalView chart = prepareChart();			
				mChartContainer.addView(chart);
			}

		} catch (Exception ex) {
			// Any failure, including too little data, shows the database dialog and leaves the
			// screen.
			Log.e(getClass().getName(), "Error occured", ex);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Alert_Database_T)
					.setMessage(R.string.Alert_Database_M)
					.setPositiveButton(R.string.Alert_Database_B,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().onBackPressed();
								}
							}).setCancelable(false).show();
		}
	}
}
