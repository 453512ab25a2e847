// Stand-in for MPAndroidChart's YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	public enum AxisDependency { LEFT, RIGHT }

	private boolean drawZeroLine;

	public void setDrawZeroLine(boolean enabled) {
		drawZeroLine = enabled;
	}
}
