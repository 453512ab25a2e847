package luo.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

import luo.util.GpxTrackParser;

/** Labels a chart x value, a point index, with the time of day of that track point. */
public class PointIndexAxisFormatter implements IAxisValueFormatter {
	private final List<GpxTrackParser.TrackPoint> points;

	public PointIndexAxisFormatter(List<GpxTrackParser.TrackPoint> points) {
		this.points = points;
	}

	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		int index = Math.round(value);
		if (index < 0 || index >= points.size() || points.get(index).time == null) {
			return "";
		}
		String time = points.get(index).time;
		return time.substring(time.lastIndexOf(' ') + 1);
	}
}
