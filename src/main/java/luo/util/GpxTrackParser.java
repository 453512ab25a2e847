package luo.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a GPX file: collects its track points with time, speed, cumulative distance,
 * elapsed time and altitude. A GPX whose points carry no time is a plain track line.
 */
public class GpxTrackParser extends DefaultHandler {

	public static class TrackPoint {
		/** Local time "yyyy-MM-dd HH:mm:ss", the GPX text when it is not a time, or null without one. */
		public String time;
		/** m/s */
		public float speed;
		/** m from the first point */
		public float distance;
		/** "HH:mm:ss" since the first point */
		public String duration;
		public float altitude;
		public LatLng latLng;
		long millis = -1;
	}

	private final List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
	private final List<LatLng> latLngs = new ArrayList<LatLng>();
	private final StringBuilder text = new StringBuilder();
	private TrackPoint current;
	private boolean hasSpeed;
	private final SimpleDateFormat gpxTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	private final SimpleDateFormat localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public GpxTrackParser() {
		gpxTime.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = name(localName, qName);
		text.setLength(0);
		if (name.equals("trkpt") || name.equals("rtept")) {
			current = new TrackPoint();
			hasSpeed = false;
			current.latLng = new LatLng(Double.parseDouble(attributes.getValue("lat")),
					Double.parseDouble(attributes.getValue("lon")));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (current == null) {
			return;
		}
		String name = name(localName, qName);
		String value = text.toString().trim();
		if (name.equals("ele")) {
			current.altitude = Float.parseFloat(value);
		} else if (name.equals("time")) {
			try {
				Date date = gpxTime.parse(value);
				current.millis = date.getTime();
				current.time = localTime.format(date);
			} catch (ParseException e) {
				current.time = value;
			}
		} else if (name.equals("speed")) {
			current.speed = Float.parseFloat(value);
			hasSpeed = true;
		} else if (name.equals("trkpt") || name.equals("rtept")) {
			addPoint(current);
			current = null;
		}
	}

	private void addPoint(TrackPoint point) {
		if (!trackPoints.isEmpty()) {
			TrackPoint previous = trackPoints.get(trackPoints.size() - 1);
			float[] result = new float[1];
			Location.distanceBetween(previous.latLng.latitude, previous.latLng.longitude, point.latLng.latitude,
					point.latLng.longitude, result);
			point.distance = previous.distance + result[0];
			long seconds = (point.millis - previous.millis) / 1000;
			if (!hasSpeed && point.millis >= 0 && previous.millis >= 0 && seconds > 0) {
				point.speed = result[0] / seconds;
			}
		}
		long start = trackPoints.isEmpty() ? point.millis : trackPoints.get(0).millis;
		point.duration = DurationUtils.formatDuration(
				point.millis >= 0 && start >= 0 ? (point.millis - start) / 1000 : 0);
		trackPoints.add(point);
		latLngs.add(point.latLng);
	}

	private static String name(String localName, String qName) {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		return name.substring(name.indexOf(':') + 1);
	}

	public List<TrackPoint> getTrackPoints() {
		return trackPoints;
	}

	public List<LatLng> getLatLngs() {
		return latLngs;
	}

	/** True when no point carries a time, also when there is no point: the track line shows it. */
	public boolean isTrackLine() {
		for (TrackPoint point : trackPoints) {
			if (point.time != null) {
				return false;
			}
		}
		return true;
	}

	/** The text of the track line's start marker: the first point's time, or its coordinates. */
	public String getStartInfo() {
		return trackPoints.isEmpty() ? null : info(trackPoints.get(0));
	}

	public String getEndInfo() {
		return trackPoints.isEmpty() ? null : info(trackPoints.get(trackPoints.size() - 1));
	}

	private static String info(TrackPoint point) {
		return point.time != null ? point.time
				: String.format(Locale.US, "%.6f, %.6f", point.latLng.latitude, point.latLng.longitude);
	}

	public void clear() {
		trackPoints.clear();
		latLngs.clear();
	}
}
