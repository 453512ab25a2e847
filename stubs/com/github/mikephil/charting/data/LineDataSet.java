// Stand-in for MPAndroidChart's LineDataSet: the entries, label and the styling the project sets.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
	private final List<Entry> entries;
	private final String label;
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
	private int color = 0xff8ceaff;
	private int highLightColor = 0xffffbb73;
	private float valueTextSize = 17f;
	private float formLineWidth = 1f;
	private boolean drawCircles = true;
	private boolean drawFilled;
	private boolean highlightEnabled = true;
	private boolean dashed;
	private boolean dashedHighlight;
	private Drawable fillDrawable;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries == null ? new ArrayList<Entry>() : entries;
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return entries.get(index);
	}

	@Override
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	@Override
	public YAxis.AxisDependency getAxisDependency() {
		return axisDependency;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	/**
	 * Only a flag is kept here, while MPAndroidChart also builds a dash effect for the highlight
	 * line.
	 */
	public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
		dashedHighlight = true;
	}

	/**
	 * Only a flag is kept here, while MPAndroidChart builds a dash effect from these lengths.
	 */
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		dashed = true;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	/**
	 * The width is ignored, while MPAndroidChart stores it as the line width.
	 */
	public void setLineWidth(float width) {
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public void setFillDrawable(Drawable drawable) {
		fillDrawable = drawable;
	}

	public void setFormLineWidth(float width) {
		formLineWidth = width;
	}
}
