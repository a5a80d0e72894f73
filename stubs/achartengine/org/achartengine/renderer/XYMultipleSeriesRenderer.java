/*
 * Stand-in for the chart library's chart renderer. It keeps what GraphicalView draws with;
 * axes, labels, legend, grid, zoom and pan are never drawn, so those setters keep nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private boolean mAntialiasing;
	private int mBackgroundColor = Color.BLACK;
	private int[] mMargins = { 20, 30, 10, 20 };
	private double mBarSpacing;
	private float mPointSize = 3;
	/**
	 * Defaults to 0..1 on both axes; the library fits an unset range to the data.
	 */
	private double[] mRange = { 0, 1, 0, 1 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public double[] getRange() {
		return mRange;
	}

	public void setRange(double[] range) {
		mRange = range;
	}

	public void setGridColor(int color) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setShowAxes(boolean show) {
	}

	public void setShowLabels(boolean show) {
	}

	public void setLegendHeight(int height) {
	}

	public void setShowCustomTextGrid(boolean show) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}
}
