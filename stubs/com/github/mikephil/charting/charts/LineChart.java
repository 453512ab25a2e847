// Stand-in for MPAndroidChart's LineChart: a plain view that keeps its data, axes and selection listener,
// draws each data set as a line scaled to its axis, and turns a tap into the selection of the nearest x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;
	private String noDataText = "No chart data available.";
	private OnChartValueSelectedListener listener;
	private Highlight highlighted;
	private Description description = new Description();
	private boolean scaleYEnabled = true;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	public void setData(LineData data) {
		this.data = data;
		highlighted = null;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public void setScaleYEnabled(boolean enabled) {
		scaleYEnabled = enabled;
	}

	/**
	 * Unlike the library, no animation runs here: the chart just redraws with all its data at
	 * once.
	 */
	public void animateX(int durationMillis) {
		invalidate();
	}

	/** Selects the entry at x of the given data set, as a tap on it would, and tells the listener. */
	public void highlightValue(float x, int dataSetIndex) {
		Entry found = null;
		if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
			ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
			for (int i = 0; i < set.getEntryCount() && found == null; i++) {
				// Only an exact x match selects an entry. The library takes the closest entry, so
				// here an x between entries clears the selection.
				if (set.getEntryForIndex(i).getX() == x) {
					found = set.getEntryForIndex(i);
				}
			}
		}
		highlighted = found == null ? null : new Highlight(found.getX(), found.getY(), dataSetIndex);
		invalidate();
		if (listener != null) {
			if (found != null) {
				listener.onValueSelected(found, highlighted);
			} else {
				listener.onNothingSelected();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || data == null || getWidth() == 0) {
			return true;
		}
		for (int s = 0; s < data.getDataSetCount(); s++) {
			ILineDataSet set = data.getDataSetByIndex(s);
			if (set.isHighlightEnabled() && set.getEntryCount() > 0) {
				float minX = set.getEntryForIndex(0).getX();
				float maxX = set.getEntryForIndex(set.getEntryCount() - 1).getX();
				// The tap is mapped across the whole view width, without the library's content
				// offsets, and only the first highlight-enabled set is tried.
				highlightValue(Math.round(minX + event.getX() / getWidth() * (maxX - minX)), s);
				break;
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (data == null) {
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(h / 8f + 1);
			canvas.drawText(noDataText, w / 2f, h / 2f, paint);
			return;
		}
		// Only the lines and the highlight line are drawn here, with no axes, grid, labels, legend
		// or description, unlike the library.
		paint.setStyle(Paint.Style.STROKE);
		for (int s = 0; s < data.getDataSetCount(); s++) {
			ILineDataSet set = data.getDataSetByIndex(s);
			int n = set.getEntryCount();
			if (n == 0) {
				continue;
			}
			YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
			float minY = axis.getAxisMinimum(), maxY = axis.getAxisMaximum();
			if (Float.isNaN(minY) || Float.isNaN(maxY)) {
				minY = Float.MAX_VALUE;
				maxY = -Float.MAX_VALUE;
				for (int i = 0; i < n; i++) {
					minY = Math.min(minY, set.getEntryForIndex(i).getY());
					maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
				}
			}
			float minX = set.getEntryForIndex(0).getX();
			float spanX = Math.max(set.getEntryForIndex(n - 1).getX() - minX, 1f);
			float spanY = Math.max(maxY - minY, 1e-6f);
			Path path = new Path();
			for (int i = 0; i < n; i++) {
				Entry e = set.getEntryForIndex(i);
				float px = (e.getX() - minX) / spanX * w;
				float py = h - (e.getY() - minY) / spanY * h;
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
			if (highlighted != null && highlighted.getDataSetIndex() == s) {
				float px = (highlighted.getX() - minX) / spanX * w;
				canvas.drawLine(px, 0, px, h, paint);
			}
		}
	}
}
