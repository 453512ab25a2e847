/*
 * Draws a trip-statistics dashboard onto a transparent SurfaceView: a status line, two panels with
 * elapsed duration and distance, and a list of up to five rows (start time, max speed, average
 * speed, altitude, heading). surfaceChanged derives every size from the surface width, decides how
 * many rows fit, reloads scaled icons and starts a background thread that calls drawFrame once per
 * second. surfaceDestroyed stops that thread and the heading source, then frees the icons. Each
 * frame reads the shared TrackData and GpsData from the App, converts them to the unit system
 * chosen by setUnits, and formats them into strValues before drawing. Heading arrives
 * asynchronously through onHeadingChanged, and when fewer than five rows fit, single taps rotate
 * the visible items through currentPointer.
 */
package luo.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Locale;

import luo.app.App;
import luo.digitaldashboardgps.R;
import luo.gps.GpsData;
import luo.sensor.LocationHelper;
import luo.util.DurationUtils;
import luo.track.TrackData;

/**
 * Acts as its own surface callback, touch listener, gesture listener and heading listener, so
 * lifecycle, input and sensor events all land on this one instance.
 */
public class SurfaceViewTrackInfo extends SurfaceView implements GestureDetector.OnGestureListener,
		SurfaceHolder.Callback, View.OnTouchListener, LocationHelper.HeadingListener {

	private SurfaceHolder holder;
	private Canvas canvas;
	private Paint paint;
	/**
	 * Layout values in pixels, set in surfaceChanged: leftX and topY place the header and panels,
	 * listTop is where the row list starts, rowGap is each row box's height and rowHeight is the
	 * space left above each box.
	 */
	private float leftX, topY, listTop, rowGap, rowHeight, panelWidth,
			panelHeight, viewWidth, viewHeight;

	private Typeface digitalTypeface, labelTypeface;
	private float density = 1, scale = 1, valueTextSize, labelTextSize,
			unitTextSize, headerTextSize;
	/**
	 * unitSystem 1 is km/h, km and m; 2 is mph, mi and ft; anything else is knots and nautical
	 * miles, with altitude in metres when altitudeUnitMode is 1 and feet otherwise.
	 */
	private int unitSystem = 1, altitudeUnitMode = 1;
	private float speedFactor = 1, altitudeFactor = 1;
	private String speedUnit = "KM/H", distanceUnit = "KM",
			altitudeUnit = "M";
	private DecimalFormat numberFormat = new DecimalFormat();
	private float textSize = 28;
	private DateFormat dateFormat=null;

	private long startTime = 0;
	private float totalDistance = 0, avgSpeed = 0, maxSpeed = 0;
	private double altitude = 0;

	private Bitmap durationIcon, distanceIcon;
	/**
	 * icons, labels and strValues share one index order: 0 start time, 1 max speed, 2 average
	 * speed, 3 altitude, 4 heading.
	 */
	private Bitmap[] icons = new Bitmap[5];
	private String[] labels = new String[5];
	private String[] strValues = new String[5];

	/**
	 * First item shown in the row list; the rows show items currentPointer, currentPointer+1 and
	 * so on, taken modulo 5.
	 */
	private int currentPointer = 0;
	/**
	 * Base margin in pixels at a 640 px width; margin is rescaled from it in surfaceChanged.
	 */
	private float border = 10;
	private float margin = border;
	private int rowCount = 5;

	private App app;
	private TrackData trackData;
	private GpsData gpsStatus;
	private Resources resources;
	private PaintFlagsDrawFilter drawFilter;
	private GestureDetector mGestureDetector;
	private RedrawThread redrawThread = null;
	/**
	 * Set only after all icons are loaded; drawFrame does nothing while it is false.
	 */
	private boolean ready = false;
	private long durationSeconds;
	private LocationHelper sensorHelper = null;
	private float heading = 0;

	public SurfaceViewTrackInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Keeps the surface above the window and, with the transparent format, lets the cleared
		// canvas show what is behind it.
		setZOrderOnTop(true);
		
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		setFocusable(true);

		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		this.drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.digitalTypeface = Typeface.createFromAsset(this.getContext()
				.getAssets(), "fonts/digital.ttf");

		Configuration cf = this.getResources().getConfiguration();
		Locale locale=cf.locale;
		String language = locale.getLanguage();
		// Only English-language locales get the digital font for labels; otherwise labelTypeface
		// stays null, which Paint treats as the default typeface.
		if (language.endsWith("en")) {
			this.labelTypeface = this.digitalTypeface;
		}
		this.dateFormat=java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,locale);

		// Requires the context to be an Activity whose Application is App; the track and GPS
		// objects fetched here are read on every frame.
		this.app = (App) ((Activity) context).getApplication();
		this.trackData = this.app.getTrackData();
		this.gpsStatus = this.app.getGpsData();
		this.resources = this.getResources();
		// The view itself is the gesture listener, and onTouch feeds every touch event to this
		// detector; of the gesture methods, only onSingleTapUp acts on input.
		this.mGestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);
		this.mGestureDetector.setIsLongpressEnabled(true);

		labels[0] = this.resources.getString(R.string.lable_start_time);
		labels[1] = this.resources.getString(R.string.lable_max_speed);
		labels[2] = this.resources.getString(R.string.lable_avg_speed);
		labels[3] = this.resources.getString(R.string.lable_altitude);
		labels[4] = this.resources.getString(R.string.heading);
		
		// Heading updates start in surfaceChanged, stop in surfaceDestroyed and arrive through
		// onHeadingChanged.
		this.sensorHelper=new LocationHelper(context);
		this.sensorHelper.setHeadingListener(this);
	}

	
	/**
	 * Decodes each drawable and scales it by scale/2, e.g. 0.84375 for a 1080 px wide surface. The
	 * decoded source is recycled unless createBitmap returned that same object. ready is set last,
	 * so drawFrame only draws once the full icon set exists.
	 */
	private synchronized void loadIcons() {
		Matrix matrix = new Matrix();
		matrix.postScale(this.scale/2, this.scale/2);
		Bitmap src = null;

		// duration
		src = BitmapFactory.decodeResource(resources,
				R.drawable.values_duration);
		this.durationIcon = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (src != this.durationIcon) {
			this.recycleBitmap(src);
		}

		// distance
		src = BitmapFactory.decodeResource(resources,
				R.drawable.values_distance);
		this.distanceIcon = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (src != this.distanceIcon) {
			this.recycleBitmap(src);
		}

		// start time
		src = BitmapFactory.decodeResource(resources, R.drawable.values_time);
		this.icons[0] = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (src != this.icons[0]) {
			this.recycleBitmap(src);
		}

		// max speed
		src = BitmapFactory
				.decodeResource(resources, R.drawable.values_max_speed);
		this.icons[1] = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (src != this.icons[1]) {
			this.recycleBitmap(src);
		}

		// average speed
		src = BitmapFactory.decodeResource(resources,
				R.drawable.values_speed_avg);
		this.icons[2] = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (src != this.icons[2]) {
			this.recycleBitmap(src);
		}

		// altitude
		src = BitmapFactory.decodeResource(resources,
				R.drawable.values_altitude);
		this.icons[3] = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		if (src != this.icons[3]) {
			this.recycleBitmap(src);
		}
		
		//heading
		src=BitmapFactory.decodeResource(resources,R.drawable.values_bearing);
		this.icons[4]=Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if (src != this.icons[4]) {
			this.recycleBitmap(src);
		}

		System.gc();
		this.ready = true;
	}

	/**
	 * Clears ready before freeing bitmaps so the next drawFrame returns early instead of drawing
	 * recycled icons; recycleBitmap skips null, so calling this before the first load does
	 * nothing.
	 */
	private synchronized void recycleIcons() {
		this.ready = false;
		this.recycleBitmap(this.durationIcon);
		this.recycleBitmap(this.distanceIcon);
		for (int i = 0; i < 5; i++) {
			this.recycleBitmap(this.icons[i]);
		}
		System.gc();
	}

	/**
	 * Runs on the redraw thread once per second and on the UI thread after a tap, synchronized
	 * with icon loading. Unit factors and strings are recomputed each time, so a setUnits call
	 * shows up on the next frame.
	 */
	private synchronized void drawFrame() {
		if (!ready) {
			return;
		}
		// convert units
		if (this.unitSystem == 1) {
			this.speedFactor = 1;
			this.altitudeFactor = 1;
			this.speedUnit = "KM/H";
			this.distanceUnit = "KM";
			this.altitudeUnit = "M";
		} else if(this.unitSystem == 2){
			this.speedFactor = 0.62137f;
			this.altitudeFactor = 3.28f;
			this.speedUnit = "MPH";
			this.distanceUnit = "MI";
			this.altitudeUnit = "FT";
		}else{
			this.speedFactor = 0.53996f;
			this.speedUnit = "KNOT";
			this.distanceUnit = "N MI";
			if (this.altitudeUnitMode == 1) {
				this.altitudeFactor = 1;
				this.altitudeUnit = "M";
			} else {
				this.altitudeFactor = 3.28f;
				this.altitudeUnit = "FT";
			}
		}
		
		this.startTime = this.trackData.getStartTime();
		// The 3.6 and 1000 factors turn metres per second, metres and milliseconds into km/h, km
		// and seconds before unit conversion.
		this.avgSpeed = this.trackData.getAverageSpeed() * 3.6f;
		this.totalDistance = this.trackData.getDistance() / 1000f;
		this.durationSeconds = this.trackData.getDuration() / 1000L;
		this.maxSpeed = this.trackData.getMaxSpeed() * 3.6f;
		this.altitude = this.trackData.getAltitude();
		// numberFormat is shared and switched to 0.000 for distance further down, so the row
		// pattern must be reapplied at the start of every frame.
		this.numberFormat.applyPattern("0.00");

		// prepare values
		if (this.startTime == 0){
			this.strValues[0] = "------";
		}
		else {
			this.strValues[0]=this.dateFormat.format(this.startTime);
		}
		this.strValues[1] = this.numberFormat.format(this.maxSpeed
				* this.speedFactor)
				+ " " + this.speedUnit;
		this.strValues[2] = this.numberFormat.format(this.avgSpeed
				* this.speedFactor)
				+ " " + this.speedUnit;
		this.strValues[3] = this.numberFormat.format(this.altitude
				* this.altitudeFactor)
				+ " " + this.altitudeUnit;
		// Heading uses the same two-decimal pattern, followed by a degree sign and the direction
		// name DurationUtils gives for that angle.
		this.strValues[4] = this.numberFormat.format(this.heading)+"°"+DurationUtils.getDirectionName(this.resources,this.heading);

		try {
			//lock the canvas
			canvas = holder.lockCanvas();
			canvas.setDrawFilter(this.drawFilter);

			// Clear the canvas
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			paint.setColor(resources.getColor(R.color.white));

			Rect rect = new Rect();
			paint.setTypeface(this.labelTypeface);
			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize(headerTextSize);
			paint.setFakeBoldText(false);
			String temp;
			
			// Status header priority: paused, then GPS disabled, then normal signal, then
			// searching; the text is right-aligned two margins from the right edge on the topY
			// baseline.
			if(this.app.isPaused()){
				paint.setColor(resources.getColor(R.color.red));
				temp = resources.getString(R.string.paused);
				canvas.drawText(temp, this.viewWidth-margin*2,this.topY, paint);
			}
			else if(!this.gpsStatus.isGpsEnabled()){
				paint.setColor(resources.getColor(R.color.red));
				temp = resources.getString(R.string.GPS_is_disabled);
				canvas.drawText(temp, this.viewWidth-margin*2,this.topY, paint);
			}
			else if(this.gpsStatus.isSignalNormal()){
				paint.setColor(resources.getColor(R.color.white));
				temp = resources.getString(R.string.Satellite_signal_is_normal);	
				canvas.drawText(temp, this.viewWidth-margin*2,this.topY, paint);
			}
			else{
				paint.setColor(resources.getColor(R.color.white));
				temp=resources.getString(R.string.Searching_Satellite);
				canvas.drawText(temp, this.viewWidth-margin*2,this.topY, paint);
			}

			// The left panel spans leftX to leftX+panelWidth; the right panel starts one margin
			// past the centre and ends leftX from the right edge.
			RectF rf1 = new RectF(this.leftX, this.topY + margin, this.leftX
					+ this.panelWidth, this.topY + margin + this.panelHeight);
			RectF rf2 = new RectF(this.viewWidth / 2 + margin, this.topY
					+ margin, this.viewWidth - this.leftX, this.topY + margin
					+ this.panelHeight);
			// paint background
			paint.setColor(resources.getColor(R.color.gray));
			paint.setAlpha(80);
			canvas.drawRoundRect(rf1, 6, 6, paint);
			canvas.drawRoundRect(rf2, 6, 6, paint);

			paint.setAlpha(255);
			// duration icon
			canvas.drawBitmap(this.durationIcon, this.leftX, this.topY + margin,
					this.paint);

			// distance icon
			canvas.drawBitmap(this.distanceIcon, this.viewWidth / 2 + margin,
					this.topY + margin, this.paint);

			paint.setColor(resources.getColor(R.color.white));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(this.valueTextSize);
			// calculate row text base line
			paint.getTextBounds("0", 0, 1, rect);
			// Baseline that centres a digit vertically in the panel: the panel middle plus half
			// the digit height, since text is drawn upward from its baseline.
			float rowTextBaseLine = this.topY + margin
					+ (this.panelHeight + rect.height()) / 2;
			paint.setTypeface(this.digitalTypeface);
			temp = DurationUtils.formatDuration(this.durationSeconds);
			canvas.drawText(temp, this.leftX + this.panelWidth / 2,
					rowTextBaseLine, paint);
			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize(this.unitTextSize);
			canvas.drawText(this.distanceUnit, this.viewWidth - margin * 3,
					rowTextBaseLine, paint);
			paint.getTextBounds(this.distanceUnit, 0,
					this.distanceUnit.length(), rect);
			// Right edge for the right-aligned distance number: left of the unit text by its width
			// plus half its average character width, e.g. for KM measuring 40 px the extra gap is
			// 10.
			float textRight = this.viewWidth - margin * 3 - rect.width()
					- rect.width() / this.distanceUnit.length() * 0.5f;
			this.numberFormat.applyPattern("0.000");
			paint.setTextSize(this.valueTextSize);
			temp = this.numberFormat.format(this.totalDistance
					* this.speedFactor);
			canvas.drawText(temp, textRight, rowTextBaseLine, paint);

			paint.setTextAlign(Align.LEFT);
			paint.setTypeface(this.labelTypeface);
			paint.setTextSize(this.labelTextSize);
			paint.getTextBounds("D", 0, 1, rect);
			// Labels sit two label cap-heights below the value baseline, the same space
			// surfaceChanged added to panelHeight.
			rowTextBaseLine += rect.height() * 2;
			temp = this.resources.getString(R.string.duration);
			canvas.drawText(temp, this.leftX + margin, rowTextBaseLine, paint);
			temp = this.resources.getString(R.string.distance);
			canvas.drawText(temp, this.viewWidth / 2 + margin * 2,
					rowTextBaseLine, paint);

			// row area
			paint.setColor(resources.getColor(R.color.gray));
			paint.setAlpha(80);
			// Each row box is rowGap tall and preceded by rowHeight of space: box i spans
			// listTop+(i+1)*rowHeight+i*rowGap to listTop+(i+1)*(rowHeight+rowGap).
			for (int i = 0; i < this.rowCount; i++) {
				RectF rf = new RectF(this.leftX, this.listTop +  (i + 1) * this.rowHeight
						+ i * this.rowGap, this.viewWidth - margin * 2,
						 this.listTop + (i + 1)
								* (this.rowHeight + this.rowGap));
				canvas.drawRoundRect(rf, 6, 6, paint);
			}

			paint.setAlpha(255);
			paint.setTextSize(this.unitTextSize);
			paint.getTextBounds("A", 0, 1, rect);
			// Baseline for text in the first box: half a box down plus half the cap height, which
			// centres it; each row adds the same offsets as its box.
			float rowLabelBaseLine=this.listTop+this.rowGap/2+rect.height()/2;
			paint.setColor(this.resources.getColor(R.color.white));
			
			// With all five rows visible there is nothing to rotate, so the list starts at the
			// start-time item.
			if(this.rowCount==5){
				this.currentPointer=0;
			}

			for (int i = 0; i < this.rowCount; i++) {
				// Modulo 5 wraps the rotation, e.g. pointer 4 with 3 rows shows heading, start
				// time, max speed.
				canvas.drawBitmap(this.icons[(this.currentPointer + i)
						% 5], this.leftX, this.listTop+(i + 1) * this.rowHeight + i
						*this.rowGap , this.paint);

				// label
				paint.setTypeface(this.labelTypeface);
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(labels[(this.currentPointer + i) %
						5], this.leftX + this.rowGap, rowLabelBaseLine
						+ (i+1) * this.rowHeight + i * this.rowGap, paint);

				// value
				paint.setTypeface(this.digitalTypeface);
				paint.setTextAlign(Align.RIGHT);
				canvas.drawText(this.strValues[(this.currentPointer + i) %
						5], this.viewWidth - margin * 3, rowLabelBaseLine
						+ (i+1) * this.rowHeight + i * this.rowGap, paint);
			}

		} catch (Exception e) {
		} finally {
			// The canvas is posted only if lockCanvas returned one, pairing each successful lock
			// with one unlock.
			if (canvas != null) {
				if (this.holder != null) {
					this.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	

	/**
	 * Frees a bitmap's pixels once; null and already recycled bitmaps are skipped, so repeated
	 * recycle passes do nothing more.
	 */
	public void recycleBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	/**
	 * unitSystem selects the units; altitudeUnitMode matters only when unitSystem is neither 1 nor 2.
	 */
	public void setUnits(int unitSystem, int altitudeUnitMode) {
		// Only stored here; drawFrame reads both fields and recalculates its factors on its next
		// run.
		this.unitSystem = unitSystem;
		this.altitudeUnitMode = altitudeUnitMode;
	}

	/**
	 * Signals the thread through its volatile flag and drops the reference; the thread ends after
	 * its current sleep, and a later startRedrawThread creates a new one.
	 */
	private void stopRedrawThread() {
		if (redrawThread != null) {
			redrawThread.stopped = true;
			redrawThread = null;
		}
	}

	/**
	 * Does nothing if a thread is already running, so repeated surfaceChanged calls keep a single
	 * redraw loop.
	 */
	private void startRedrawThread() {
		if (redrawThread == null) {
			redrawThread = new RedrawThread(1000);
			redrawThread.start();
		}
	}

	public void setCurrentPointer(int index) {
		this.currentPointer = index;
	}

	public int getCurrentPointer() {
		return this.currentPointer;
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width,
			int height) {
		// Stored even for a zero size, but layout only runs when both sides are positive.
		this.viewWidth = width;
		this.viewHeight = height;
		if (width > 0 && height > 0) {
			this.sensorHelper.start();
			// Sizes are relative to a 640 px reference width, e.g. width 1080 gives scale 1.6875,
			// textSize 47.25, margin 16.875 and rowGap 84.375.
			this.scale = width / 640f;
			this.textSize = 28f*this.scale;
			this.margin = this.border * this.scale;
			this.valueTextSize = 2*this.textSize;
			this.labelTextSize = 0.8f*this.textSize;
			this.unitTextSize = this.textSize;
			this.headerTextSize = this.textSize;
			this.rowGap = 100 * this.scale / 2;
			// Two panels sit side by side, each half the width minus three margins.
			this.panelWidth = width / 2 - 3 * this.margin;
			this.panelHeight = this.rowGap;
			this.paint.setTextSize(this.valueTextSize);
			this.paint.setFakeBoldText(false);
			this.paint.setTypeface(this.digitalTypeface);
			Rect rect = new Rect();
			this.paint.getTextBounds("0", 0, 1, rect);
			// Panel height is rowGap plus one value-digit height plus two label cap-heights,
			// matching the value and label lines drawFrame places inside it.
			this.panelHeight += rect.height();
			this.paint.setTypeface(this.labelTypeface);
			this.paint.setTextSize(this.labelTextSize);
			this.paint.getTextBounds("D", 0, 1, rect);
			this.panelHeight += rect.height() * 2;
			this.paint.setTextSize(this.headerTextSize);
			this.paint.setFakeBoldText(false);
			this.paint.getTextBounds("0", 0, 1, rect);
			this.leftX = this.margin * 2;
			this.topY = this.margin * 2 + rect.height();
			this.listTop = this.topY + this.margin + this.panelHeight;
			// Space left for the row list below the panels, keeping one margin at the bottom.
			float rowRegionHeight = height - this.margin - this.listTop;
			// rowCount is how many rowGap-tall boxes fit, capped at 5; e.g. 450 px with rowGap
			// 84.375 gives 5, since 5*84.375 = 421.875.
			if (rowRegionHeight >= 5 * this.rowGap) {
				this.rowCount = 5;
			} else if (rowRegionHeight >= 4 * this.rowGap
					&& rowRegionHeight < 5 * this.rowGap) {
				this.rowCount = 4;
			} else if (rowRegionHeight >= 3 * this.rowGap
					&& rowRegionHeight < 4 * this.rowGap) {
				this.rowCount = 3;
			} else if (rowRegionHeight >= 2 * this.rowGap
					&& rowRegionHeight < 3 * this.rowGap) {
				this.rowCount = 2;
			} else if (rowRegionHeight >= 1 * this.rowGap
					&& rowRegionHeight < 2 * this.rowGap) {
				this.rowCount = 1;
			} else {
				this.rowCount = 0;
			}

			if (this.rowCount != 0) {
				// Leftover height is split into rowCount+1 equal gaps; for the example above,
				// (450-421.875)/6 = 4.6875 per gap.
				this.rowHeight = (rowRegionHeight - this.rowCount * this.rowGap)/(rowCount+1);
			}
			else{
				// no room for any row: shrink the text and lay out again
				this.valueTextSize = this.textSize;
				this.labelTextSize = 0.5f * this.textSize;
				this.unitTextSize = 0.8f * this.textSize;
				this.headerTextSize = 0.8f*this.textSize;
				this.panelHeight = this.rowGap;
				this.paint.setTextSize(this.labelTextSize);
				this.paint.getTextBounds("D", 0, 1, rect);
				this.panelHeight += rect.height() * 2;
				this.paint.setTextSize(this.headerTextSize);
				this.paint.setFakeBoldText(false);
				this.paint.getTextBounds("0", 0, 1, rect);
				this.leftX = this.margin * 2;
				// The second pass leaves the value-digit height out of the panel and uses a single
				// top margin to reclaim space; if rows still do not fit, rowCount stays 0 and
				// drawFrame draws only the header and panels.
				this.topY = this.margin + rect.height();
				this.listTop = this.topY + this.margin + this.panelHeight;
				rowRegionHeight = height - this.margin - this.listTop;
				if (rowRegionHeight >= 5 * this.rowGap) {
					this.rowCount = 5;
				} else if (rowRegionHeight >= 4 * this.rowGap
						&& rowRegionHeight < 5 * this.rowGap) {
					this.rowCount = 4;
				} else if (rowRegionHeight >= 3 * this.rowGap
						&& rowRegionHeight < 4 * this.rowGap) {
					this.rowCount = 3;
				} else if (rowRegionHeight >= 2 * this.rowGap
						&& rowRegionHeight < 3 * this.rowGap) {
					this.rowCount = 2;
				} else if (rowRegionHeight >= 1 * this.rowGap
						&& rowRegionHeight < 2 * this.rowGap) {
					this.rowCount = 1;
				} else {
					this.rowCount = 0;
				}
				if (this.rowCount != 0) {
					this.rowHeight = (rowRegionHeight - this.rowCount * this.rowGap) / (this.rowCount + 1);
				}		
			}
			// Icons depend on scale, so they are freed and reloaded for every new size before the
			// redraw thread is started.
			this.recycleIcons();
			this.loadIcons();
			this.startRedrawThread();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops heading updates and redraws before recycling icons; recycleIcons also clears
		// ready, so a frame the old thread still runs returns early.
		this.sensorHelper.stop();
		this.stopRedrawThread();
		this.recycleIcons();
	}

	class RedrawThread extends Thread {
		/**
		 * Volatile so the loop sees the flag when it is set from another thread.
		 */
		public volatile boolean stopped = false;
		private int intervalMillis = 1000;

		public RedrawThread(int millis) {
			this.intervalMillis = millis;
		}

		@Override
		public void run() {
			System.out.println("SurfaceViewTrackInfo:thread start");
			while (!stopped) {
				// Redraws at a fixed interval, so new track data appears within about one
				// interval.
				drawFrame();

				try {
					// Interruption is ignored; only the stopped flag ends the loop.
					Thread.sleep(this.intervalMillis);
				} catch (Exception e) {
				}
			}
			System.out.println("SurfaceViewTrackInfo:thread exit");
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps rotate the list only when some items are hidden, moving each row up by one and
		// redrawing at once instead of waiting for the thread.
		if (this.rowCount < 5) {
			this.currentPointer = (this.currentPointer + 1) % 5;
			drawFrame();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes through the gesture detector, which dispatches to the gesture methods
		// above.
		return this.mGestureDetector.onTouchEvent(event);
	}


	@Override
	public void onHeadingChanged(float angle) {
		// Called by LocationHelper; the value is only stored, and it appears in the heading row on
		// the next frame.
		this.heading=angle;
	}

}
