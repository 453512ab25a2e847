// Stand-in for MPAndroidChart's AxisBase: keeps the axis settings the project gives.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
	private IAxisValueFormatter valueFormatter;
	private float granularity = 1f;
	private float axisMinimum = Float.NaN;
	private float axisMaximum = Float.NaN;
	private boolean drawGridLines = true;
	private boolean gridDashed;

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		gridDashed = true;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	/**
	 * The color is ignored, while MPAndroidChart keeps it for the axis labels.
	 */
	public void setTextColor(int color) {
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public float getAxisMinimum() {
		return axisMinimum;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	public float getAxisMaximum() {
		return axisMaximum;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}
}
