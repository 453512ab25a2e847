/*
 * Draws a live track summary on a transparent SurfaceView. The top line is a GPS status message,
 * below it are two boxes for duration and distance, and below those is a list of up to five rows:
 * start time, max speed, average speed, altitude and bearing. surfaceChanged stores the surface
 * size, initForDrawing turns it into layout fields, and drawTrackData reads the shared DataStore,
 * converts units and paints one frame. Frames are drawn only while canDraw is set, which is
 * between surfaceChanged and surfaceDestroyed. When fewer than five rows fit, a single tap rotates
 * which items are shown.
 */
package luo.digitaldashboardgps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import luo.digitaldashboardgps.gps.GpsManager;
import luo.digitaldashboardgps.data.DataStore;

public class SurfaceViewTrackInfo extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener {
	private float scaleRate = 1f;
	/**
	 * Ratio of surface width to a 640-pixel reference width; for example a width of 1280 gives 2,
	 * so the base text size becomes 56.
	 */
	private float scale = 1f;

	/**
	 * drawTrackData treats 1 as metric and any other value as imperial.
	 */
	private int system = 1;// 1 - Metric system, 0 - Imperial system
	/**
	 * Also applied to distance in drawTrackData, where it turns kilometres into miles.
	 */
	private float convSp = 1f;// Unit conversion for speed
	private float convAl = 1f;// Unit conversion for altitude
	private String speedUnit = "KM/H";
	private String distanceUnit = "KM";
	private String altitudeUnit = "M";
	private DecimalFormat df = new DecimalFormat();
	/**
	 * Base size at the 640-pixel reference width; initForDrawing rescales it and derives the
	 * value, label, unit and summary sizes from it.
	 */
	private float textSize = 28;

	private long startTime = 0;
	private float distance = 0;
	private float averageSpeed = 0;
	private float maxSpeed = 0;
	private double altitude = 0;// Current altitude
	private float bearing = 0;// Current bearing

	/**
	 * Parallel arrays indexed 0 to 4 in the same order: start time, max speed, average speed,
	 * altitude, bearing.
	 */
	private Bitmap[] labelIcons = new Bitmap[5];
	private String[] labels = new String[5];
	private String[] values = new String[5];
	/**
	 * Index of the item drawn in the first list row; row i shows item (currentDisplay + i) % 5.
	 */
	private int currentDisplay = 0;

	private float defaultPadding = 10f;
	private float padding = defaultPadding;
	/**
	 * Number of list rows that fit, from 0 to 5, computed in initForDrawing.
	 */
	private int rowCount = 5;

	/**
	 * The layout fields below are computed in initForDrawing and only read by drawTrackData.
	 */
	private float headerTop;
	private float valueBoxLeft;
	private float valueBoxWidth;
	private float valueBoxHeight;
	private float valueTextSize;
	private float labelTextSize;
	private float unitTextSize;
	private float summaryTextSize;
	private float summaryHeight;
	private float listTop;
	private float rowHeight;

	private float width;
	private float height;

	private SurfaceHolder holder;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	private Typeface digitalTypeface;

	private RefreshThread refreshThread = null;
	private DataStore trackData;
	private GpsManager gpsStatus;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long durationTime;

	/**
	 * Keeps redrawIfReady from locking the canvas before the surface has a size or after it has
	 * been destroyed.
	 */
	private boolean canDraw = false;
	/**
	 * The icons are scaled only on the first initForDrawing, so a later size change keeps the
	 * first scale and the row height that comes from it.
	 */
	private boolean needsBitmapInit = true;

	private Bitmap durationBitmapRaw;
	private Bitmap distanceBitmapRaw;
	private Bitmap timeBitmapRaw;
	private Bitmap maxSpeedBitmapRaw;
	private Bitmap avgSpeedBitmapRaw;
	private Bitmap altitudeBitmapRaw;
	private Bitmap bearingBitmapRaw;

	private Bitmap durationBitmap;
	private Bitmap distanceBitmap;
	
	private Canvas canvas;

	public SurfaceViewTrackInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTrackDataSurfaceView(context);
	}

	private void initTrackDataSurfaceView(Context context) {
		setZOrderOnTop(true);// Setting SurfaceView on Top to make background
								// transparent
		holder = getHolder();
		// The translucent format, together with the per-frame clear in drawTrackData, lets
		// whatever lies under the view show through.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		setFocusable(true);

		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		digitalTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/digital.ttf");

		// The context must be an Activity whose Application is App, or this cast throws while the
		// view is being constructed.
		App app = (App) ((Activity) context).getApplication();
		trackData = app.getTrackData();
		gpsStatus = app.getGpsManager();

		// Must be assigned before initForDrawing runs, since that method reads all labels and
		// drawables through it.
		resources = getResources();

		// onTouch passes every event to this detector, and the detector calls back into the
		// OnGestureListener methods of this class.
		gestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
	}

	private void initForDrawing() {
		scale = width / 640;

		labels[0] = resources.getString(R.string.lable_start_time);
		labels[1] = resources.getString(R.string.lable_max_speed);
		labels[2] = resources.getString(R.string.lable_avg_speed);
		labels[3] = resources.getString(R.string.lable_altitude);
		labels[4] = resources.getString(R.string.lable_bearing);
		textSize = 28 * scale;
		padding = defaultPadding * scale;

		if (needsBitmapInit) {// Init bitmaps
			// scale the icons from the original bitmaps
			Matrix matrix = new Matrix();
			// Icons are scaled by half the layout scale; at width 1280 they keep their drawable
			// size, and at width 640 they are halved.
			matrix.postScale(scale / 2, scale / 2);

			durationBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_duration)).getBitmap();
			durationBitmap = Bitmap.createBitmap(durationBitmapRaw, 0, 0,
					durationBitmapRaw.getWidth(),
					durationBitmapRaw.getHeight(), matrix, true);
			// Bitmap.createBitmap can hand back the source bitmap itself, so recycling it without
			// this check would destroy the icon just created.
			if (durationBitmapRaw != durationBitmap)
				recycleBitmap(durationBitmapRaw);
			distanceBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_distance)).getBitmap();
			distanceBitmap = Bitmap.createBitmap(distanceBitmapRaw, 0, 0,
					distanceBitmapRaw.getWidth(),
					distanceBitmapRaw.getHeight(), matrix, true);
			if (distanceBitmapRaw != distanceBitmap)
				recycleBitmap(distanceBitmapRaw);

			timeBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_time)).getBitmap();
			labelIcons[0] = Bitmap.createBitmap(timeBitmapRaw, 0, 0,
					timeBitmapRaw.getWidth(), timeBitmapRaw.getHeight(),
					matrix, true);
			if (timeBitmapRaw != labelIcons[0])
				recycleBitmap(timeBitmapRaw);

			maxSpeedBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_max_speed)).getBitmap();
			labelIcons[1] = Bitmap.createBitmap(maxSpeedBitmapRaw, 0, 0,
					maxSpeedBitmapRaw.getWidth(), maxSpeedBitmapRaw.getHeight(),
					matrix, true);
			if (maxSpeedBitmapRaw != labelIcons[1])
				recycleBitmap(maxSpeedBitmapRaw);

			avgSpeedBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_speed_avg)).getBitmap();
			labelIcons[2] = Bitmap.createBitmap(avgSpeedBitmapRaw, 0, 0,
					avgSpeedBitmapRaw.getWidth(), avgSpeedBitmapRaw.getHeight(),
					matrix, true);
			if (avgSpeedBitmapRaw != labelIcons[2])
				recycleBitmap(avgSpeedBitmapRaw);

			altitudeBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_altitude)).getBitmap();
			labelIcons[3] = Bitmap.createBitmap(altitudeBitmapRaw, 0, 0,
					altitudeBitmapRaw.getWidth(), altitudeBitmapRaw.getHeight(),
					matrix, true);
			if (altitudeBitmapRaw != labelIcons[3])
				recycleBitmap(altitudeBitmapRaw);

			bearingBitmapRaw = ((BitmapDrawable) resources
					.getDrawable(R.drawable.values_bearing)).getBitmap();
			labelIcons[4] = Bitmap.createBitmap(bearingBitmapRaw, 0, 0,
					bearingBitmapRaw.getWidth(), bearingBitmapRaw.getHeight(),
					matrix, true);
			if (bearingBitmapRaw != labelIcons[4])
				recycleBitmap(bearingBitmapRaw);

			System.gc();

			needsBitmapInit = false;
		}

		valueTextSize = textSize * 2.0f;
		labelTextSize = textSize * 0.8f;
		unitTextSize = textSize * 1.0f;
		summaryTextSize = textSize;

		paint.setTypeface(digitalTypeface);

		// The scaled duration icon's height sets both the height of each list row and the base
		// height of the two value boxes.
		summaryHeight = durationBitmap.getHeight();
		// Each value box spans half the width minus three paddings, leaving room for the outer
		// margin and the gap in the middle.
		valueBoxWidth = width / 2 - padding * 3;
		valueBoxHeight = summaryHeight;

		// The box height adds the icon height, the height of a digit at value size and twice the
		// height of a letter at label size, so the icon, the large number and the caption line all
		// fit.
		paint.setTextSize(valueTextSize);
		paint.setFakeBoldText(false);
		Rect boundsRect = new Rect();
		paint.getTextBounds("0", 0, 1, boundsRect);
		valueBoxHeight += boundsRect.height();

		paint.setTextSize(labelTextSize);
		paint.getTextBounds("D", 0, 1, boundsRect);
		valueBoxHeight += boundsRect.height() * 2;

		paint.setTextSize(summaryTextSize);
		paint.setFakeBoldText(false);
		paint.getTextBounds("0", 0, 1, boundsRect);
		valueBoxLeft = padding * 2.0f;
		// headerTop is the baseline of the status text: two paddings plus the height of a digit.
		headerTop = padding * 2.0f + boundsRect.height();
		listTop = headerTop + padding + valueBoxHeight;

		// Height left below the value boxes, keeping one padding free at the bottom.
		float availableHeight = height - padding - listTop;

		// Works out the whole number of rows that fit, capped at five; for example 350 pixels free
		// with a row height of 100 gives 3 rows.
		if (availableHeight >= summaryHeight * 5) {// Draw five rows if there is
													// enough space.
			rowCount = 5;
		} else if (availableHeight >= summaryHeight * 4
				&& availableHeight < summaryHeight * 5) {// four rows
			rowCount = 4;
		} else if (availableHeight >= summaryHeight * 3
				&& availableHeight < summaryHeight * 4) {// three rows
			rowCount = 3;
		} else if (availableHeight >= summaryHeight * 2
				&& availableHeight < summaryHeight * 3) {// two rows
			rowCount = 2;
		} else if (availableHeight >= summaryHeight * 1
				&& availableHeight < summaryHeight * 2) {// one row
			rowCount = 1;
		} else {// no row
			rowCount = 0;
		}

		// rowHeight holds the gap, not a row's height: the space left over is split into rowCount
		// + 1 equal gaps above, between and below the rows. For example (350 - 3*100) / 4 = 12.5.
		if (rowCount != 0) {// Determine the row height according to how many
							// rows will be drawn.
			rowHeight = (availableHeight - rowCount * summaryHeight)
					/ (rowCount + 1);
		} else {// if there is no additional row (rowCount = 0), then show
				// required rows with resized font.
			valueTextSize = textSize;
			labelTextSize = textSize * 0.5f;
			unitTextSize = textSize * 0.8f;
			summaryTextSize = textSize * 0.80f;

			paint.setTypeface(digitalTypeface);

			valueBoxHeight = summaryHeight;
			paint.setTextSize(labelTextSize);
			paint.getTextBounds("D", 0, 1, boundsRect);
			valueBoxHeight += boundsRect.height() * 2;

			paint.setTextSize(summaryTextSize);
			paint.setFakeBoldText(false);
			paint.getTextBounds("0", 0, 1, boundsRect);
			headerTop = padding + boundsRect.height();
			listTop = headerTop + padding + valueBoxHeight;

			availableHeight = height - padding - listTop;

			if (availableHeight >= summaryHeight * 5) {// Draw five rows if
														// there is enough
														// space.
				rowCount = 5;
			} else if (availableHeight >= summaryHeight * 4
					&& availableHeight < summaryHeight * 5) {// four rows
				rowCount = 4;
			} else if (availableHeight >= summaryHeight * 3
					&& availableHeight < summaryHeight * 4) {// three rows
				rowCount = 3;
			} else if (availableHeight >= summaryHeight * 2
					&& availableHeight < summaryHeight * 3) {// two rows
				rowCount = 2;
			} else if (availableHeight >= summaryHeight * 1
					&& availableHeight < summaryHeight * 2) {// one row
				rowCount = 1;
			} else {// no row
				rowCount = 0;
			}

			if (rowCount != 0) {// Determine the row height according to how
								// many rows will be drawn.
				rowHeight = (availableHeight - rowCount * summaryHeight)
						/ (rowCount + 1);
			}
		}

	}

	/**
	 * Synchronized so that callers of redrawIfReady on different threads cannot interleave their
	 * work on the shared paint and canvas fields.
	 */
	private synchronized void drawTrackData() {
		int i = 0;
		if (system == 1) {// Unit system is Metric system
			convSp = 1f;// KM/H
			convAl = 1f;// M
			speedUnit = "KM/H";
			distanceUnit = "KM";
			altitudeUnit = "M";
		} else {// Unit system is Imperial system
			convSp = 0.62137f;// MPH
			convAl = 3.28f;// FT
			speedUnit = "MPH";
			distanceUnit = "MI";
			altitudeUnit = "FT";
		}
		startTime = trackData.startTime;
		// Stored speeds are multiplied by 3.6, the metres-per-second to km/h factor; for example
		// 10 becomes 36.00 KM/H, or 22.37 MPH after convSp.
		averageSpeed = (float) (trackData.averageSpeed * 3.6f);
		// Metres to kilometres; convSp is applied to this value when it is drawn.
		distance = (float) (trackData.distance / 1000d);
		// Integer division leaves whole seconds for DurationFormat.format.
		durationTime = trackData.durationMillis / 1000;
		maxSpeed = (float) (trackData.maxSpeed * 3.6f);
		altitude = trackData.altitude;
		bearing = trackData.bearing;

		df.applyPattern("0.00");
		// A start time of 0 means none has been recorded, so dashes are shown instead of a 1970
		// date.
		if (startTime == 0)
			values[0] = "------";
		else
			values[0] = sdf.format(startTime);
		values[1] = df.format(maxSpeed * convSp) + " " + speedUnit;
		values[2] = df.format(averageSpeed * convSp) + " " + speedUnit;
		values[3] = df.format(altitude * convAl) + " " + altitudeUnit;
		// Bearing is shown in degrees under both unit systems.
		values[4] = df.format(bearing) + " °";

		try {
			// If no surface is available, lockCanvas gives null; the exception that follows is
			// swallowed by the catch, and the finally block then skips unlocking.
			canvas = holder.lockCanvas();
			canvas.setDrawFilter(drawFilter);
			// Clears the whole frame to transparent so that text from earlier frames does not
			// build up on the translucent surface.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			paint.setColor(resources.getColor(R.color.white));
			paint.setTypeface(digitalTypeface);

			Rect boundsRect = new Rect();
			float valueRight;
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(summaryTextSize);
			paint.setFakeBoldText(false);
			// The checks run in priority order: GPS disabled first, then normal signal, then lost
			// signal, and otherwise still searching.
			if (!gpsStatus.isGpsEnabled())// GPS feature is not enabled
			{
				paint.setColor(resources.getColor(R.color.red));
				canvas.drawText(
						resources.getString(R.string.GPS_is_disabled), width
								- padding * 2, headerTop, paint);
			} else if (gpsStatus.isSignalNormal())// GPS signal is good
			{
				paint.setColor(resources.getColor(R.color.white));
				canvas.drawText(
						resources.getString(R.string.Satellite_signal_is_normal),
						width - padding * 2, headerTop, paint);
			} else if (gpsStatus.isSignalLost())// GPS signal was lost
			{
				paint.setColor(resources.getColor(R.color.red));
				canvas.drawText(
						resources.getString(R.string.Lost_satellite_signal),
						width - padding * 2, headerTop, paint);
			} else {
				paint.setColor(resources.getColor(R.color.white));
				canvas.drawText(
						resources.getString(R.string.Searching_Satellite),
						width - padding * 2, headerTop, paint);
			}

			RectF leftBoxRect = new RectF(valueBoxLeft,
					headerTop + padding, valueBoxLeft + valueBoxWidth,
					headerTop + padding + valueBoxHeight);
			// The right box mirrors the left one: it starts one padding past the centre and ends
			// valueBoxLeft short of the right edge.
			RectF rightBoxRect = new RectF(width / 2 + padding,
					headerTop + padding, width - valueBoxLeft,
					headerTop + padding + valueBoxHeight);

			paint.setColor(resources.getColor(R.color.gray));
			// setColor also resets alpha, so the alpha has to be set after it and put back to 255
			// before the icons are drawn.
			paint.setAlpha(80);

			canvas.drawRoundRect(leftBoxRect, 6f, 6f, paint);
			canvas.drawRoundRect(rightBoxRect, 6f, 6f, paint);

			paint.setAlpha(255);
			canvas.drawBitmap(durationBitmap, valueBoxLeft, headerTop + padding,
					paint);
			canvas.drawBitmap(distanceBitmap, width / 2 + padding, headerTop
					+ padding, paint);

			paint.setColor(resources.getColor(R.color.white));

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(valueTextSize);
			paint.getTextBounds("0", 0, 1, boundsRect);
			// Centres a digit vertically within the box: the box top plus half of the digit height
			// plus the box height.
			float valueBaseline = headerTop + padding + (boundsRect.height() + valueBoxHeight) / 2;
			canvas.drawText(DurationFormat.format(durationTime), valueBoxLeft + valueBoxWidth
					/ 2, valueBaseline, paint);

			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(unitTextSize);
			// The distance is right-aligned. The unit is drawn at the right edge, and the number
			// ends to its left, separated by the unit's width plus half its average character
			// width; for a "KM" 40 pixels wide, the number ends 50 pixels left of the edge.
			valueRight = width - padding * 3;
			canvas.drawText(distanceUnit, valueRight, valueBaseline, paint);
			paint.getTextBounds(distanceUnit, 0, distanceUnit.length(), boundsRect);
			valueRight = valueRight - boundsRect.width() - boundsRect.width()
					/ distanceUnit.length() * 0.5f;
			df.applyPattern("0.00");
			paint.setTextSize(valueTextSize);
			canvas.drawText(df.format(distance * convSp), valueRight, valueBaseline, paint);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(labelTextSize);
			paint.getTextBounds("D", 0, 1, boundsRect);
			// The caption line sits two label-letter heights below the value baseline.
			valueBaseline = valueBaseline + boundsRect.height() * 2;
			canvas.drawText(resources.getString(R.string.duration), valueBoxLeft + padding,
					valueBaseline, paint);
			canvas.drawText(resources.getString(R.string.distance), width / 2 + padding
					* 2, valueBaseline, paint);

			paint.setColor(resources.getColor(R.color.gray));
			paint.setAlpha(80);
			// Row i runs from listTop + (i+1)*gap + i*summaryHeight to listTop +
			// (i+1)*(gap+summaryHeight), which makes every row exactly summaryHeight tall. With a
			// gap of 12.5 and a height of 100, the second row spans listTop + 125 to listTop +
			// 225.
			for (i = 0; i < rowCount; i++) {
				RectF rowRect = new RectF(valueBoxLeft, listTop + (i + 1) * rowHeight + i * summaryHeight,
						width - padding * 2, listTop + (i + 1)
								* (rowHeight + summaryHeight));
				canvas.drawRoundRect(rowRect, 6f, 6f, paint);
			}

			paint.setAlpha(255);
			paint.setTextSize(unitTextSize);
			paint.getTextBounds("A", 0, 1, boundsRect);

			// Baseline that centres a capital letter in the first row slot; each row adds the same
			// gap and row-height offsets used for its rectangle.
			float baseline = listTop + summaryHeight / 2 + boundsRect.height()
					/ 2;

			paint.setColor(resources.getColor(R.color.white));
			// When all five rows fit, the rotation is reset so the list always starts with the
			// start time.
			if (rowCount == 5)
				currentDisplay = 0;
			// Indices wrap modulo 5; for example currentDisplay 3 with three rows shows altitude,
			// bearing and then start time.
			for (i = 0; i < rowCount; i++) {
				canvas.drawBitmap(
						labelIcons[(currentDisplay + i) % 5],
						valueBoxLeft,
						listTop + (i + 1) * rowHeight + i * summaryHeight,
						paint);

				paint.setTextAlign(Paint.Align.LEFT);
				// The label starts summaryHeight to the right of the row's left edge, after the
				// icon drawn there.
				canvas.drawText(labels[(currentDisplay + i) % 5], valueBoxLeft + summaryHeight,
						baseline + (i + 1) * rowHeight + i * summaryHeight,
						paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(values[(currentDisplay + i) % 5], width
						- padding * 3,
						baseline + (i + 1) * rowHeight + i * summaryHeight,
						paint);
			}

		} catch (Exception e) {
			// drawing failures are ignored
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Recycles the scaled icons held by this view.
	 */
	public void recycleIcons() {
		recycleBitmap(durationBitmap);
		recycleBitmap(distanceBitmap);
		for (int i = 0; i < 5; i++)
			recycleBitmap(labelIcons[i]);
		System.gc();//free heap memory for bitmap
	}

	/**
	 * Accepts null and bitmaps that are already recycled without error.
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (null == bitmap) {
			return;
		}
		if (!bitmap.isRecycled()) {
			bitmap.recycle();// release native allocations in the bitmap
		}
	}

	public void redrawIfReady() {
		if (canDraw)
			drawTrackData();
	}

	/**
	 * Sets the thread's stopRequested flag and drops the reference, so a later startRefresh can
	 * create a new thread.
	 */
	public void stopRefresh() {
		if (refreshThread != null) {
			refreshThread.stopRequested = true;
			refreshThread = null;
		}
	}

	/**
	 * Starts a RefreshThread with this view and 1000 only if none is currently held, so repeated
	 * calls do not create several threads.
	 */
	public void startRefresh() {
		if (refreshThread == null) {
			refreshThread = new RefreshThread(this, 1000);
			refreshThread.start();
		}
	}

	/**
	 * Together with setCurrentPointer, lets callers save and restore the list rotation.
	 */
	public int getCurrentPointer() {
		return currentDisplay;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
		// The size must be stored before initForDrawing, and canDraw must be set before the
		// redraw, or the first frame would be skipped.
		this.width = width;
		this.height = height;
		initForDrawing();
		canDraw = true;
		redrawIfReady();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Stops later redraws from locking a canvas on a surface that no longer exists.
		canDraw = false;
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
		// Advances the rotation by one and wraps, so 4 becomes 0. The tap returns true, which
		// consumes it, even when all five rows are already shown.
		if (rowCount != 5) {// row count is 5, then there is no additional row
							// to be displayed and no action (touch) is needed.
			currentDisplay = ++currentDisplay % 5;// There are 5 optional items
													// in total.
			redrawIfReady();
		}
		return true;
	}

	private GestureDetector gestureDetector;
	private Resources resources;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch goes through the gesture detector, which is how single taps reach
		// onSingleTapUp.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Drawing uses (pointer + i) % 5, so non-negative values outside 0 to 4 wrap around.
	 */
	public void setCurrentPointer(int pointer) {
		currentDisplay = pointer;
	}

	/**
	 * 1 selects metric and any other value selects imperial; the change shows on the next
	 * drawTrackData.
	 */
	public void setMPHKMH(int MPHKMH) {
		system = MPHKMH;
	}

}
