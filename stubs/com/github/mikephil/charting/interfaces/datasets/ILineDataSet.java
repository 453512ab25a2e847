// Stand-in for MPAndroidChart's line data set interface.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
	String getLabel();

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	boolean isHighlightEnabled();

	YAxis.AxisDependency getAxisDependency();
}
