/*
 * Stand-in for the chart library's view: draws each series of the dataset with its renderer,
 * as connected points or as bars, scaled to the renderer's range.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final boolean mBars;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			boolean bars) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mBars = bars;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is always painted, whereas the library paints it only when
		// applyBackgroundColor is set.
		canvas.drawColor(mRenderer.getBackgroundColor());
		int[] m = mRenderer.getMargins();
		float left = m[1], top = m[0], width = getWidth() - m[1] - m[3], height = getHeight() - m[0] - m[2];
		double[] r = mRenderer.getRange();
		Paint paint = new Paint();
		paint.setAntiAlias(mRenderer.isAntialiasing());
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			// With fewer renderers than series the last is reused; the library refuses such pairs
			// when the view is built.
			XYSeriesRenderer sr = mRenderer.getSeriesRendererAt(Math.min(s, mRenderer.getSeriesRendererCount() - 1));
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - r[0]) / (r[1] - r[0]) * width);
				float y = top + height - (float) ((series.getY(i) - r[2]) / (r[3] - r[2]) * height);
				if (mBars) {
					float half = (float) (width / (r[1] - r[0]) * (1 - mRenderer.getBarSpacing()) / 2);
					if (series.getY(i) > r[2])
						canvas.drawRect(x - half, y, x + half, top + height, paint);
				} else {
					if (i > 0)
						canvas.drawLine(lastX, lastY, x, y, paint);
					if (sr.getPointStyle() == PointStyle.CIRCLE) {
						paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
						canvas.drawCircle(x, y, mRenderer.getPointSize(), paint);
					}
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
