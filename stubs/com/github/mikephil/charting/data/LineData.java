// Stand-in for MPAndroidChart's LineData: the data sets of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
	private final List<ILineDataSet> dataSets;
	private boolean drawValues = true;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = new ArrayList<>(dataSets);
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public ILineDataSet getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	/**
	 * Only the flag is kept here, while MPAndroidChart hands the setting on to every data set.
	 */
	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}
}
