/*
 * Draws a landscape track-statistics dashboard onto a translucent SurfaceView. Each frame holds a
 * GPS status line, duration and distance boxes, and up to five rows for start time, max speed,
 * average speed, altitude and heading. surfaceChanged derives every layout size from the surface
 * size, rebuilds the scaled icons and starts a thread that redraws once per second;
 * surfaceDestroyed stops the heading sensor and thread and recycles the icons. Each draw reads
 * TrackData and GpsData afresh and converts by the chosen unit mode. loadBitmaps, recycleBitmaps
 * and draw synchronize on the view, so a frame cannot run while icons are being swapped.
 */
package luo.customview;

import android.app.Activity;
import android.content.Context;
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
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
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

public class SurfaceViewTrackInfoLandDigitalDashboardGPS extends SurfaceView
		implements OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener, LocationHelper.HeadingListener
{
	private Context context;
	private SurfaceHolder holder;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	private Typeface digitalTypeface;
	private Typeface labelTypeface;
	
	private GestureDetector gestureDetector;

	private float scaleE = 1.0f;
	/**
	 * Set in surfaceChanged to surface height over 480; fonts are sized from it, while scale
	 * (width over 640) sizes padding, icons and row height.
	 */
	private float scaleY = 1.0f;
	private float scale = 1.0f;
	private App app;
	private TrackData trackData;
	private GpsData gpsStatus;
	private Resources resources;
	private Canvas canvas;

	/**
	 * 1 selects metric, 2 imperial, and any other value nautical; subUnitMode is read only in
	 * nautical mode, where 1 keeps altitude in metres and anything else uses feet.
	 */
	private int unitMode = 1;
	private int subUnitMode = 1;
	private float speedFactor = 1.0f;
	private float altitudeFactor = 1.0f;
	private String speedUnit = "KM/H";
	private String distanceUnit = "KM";
	private String altitudeUnit = "M";

	private DecimalFormat numberFormat = new DecimalFormat();
	private float baseFontSize = 16.95f;

	private DateFormat timeFormat = null;

	private long duration;
	private long startTime = 0;
	private float totalDistance = 0;
	private float avgSpeed = 0;
	private float maxSpeed = 0;
	private double altitude = 0;

	private Bitmap[] icons = new Bitmap[5];
	private String[] labels = new String[5];
	private String[] values = new String[5];
	/**
	 * Index of the first of the five rows shown; draw takes rows (pos + i) % 5 from here.
	 */
	private int pos = 0;

	private float padding = 10f;
	private float basePadding = 10f;

	/**
	 * Number of rows, 0 to 5, that fit below the top boxes; computed in surfaceChanged.
	 */
	private int count = 5;

	private RefreshThread refreshThread = null;
	/**
	 * True only between loadBitmaps and the next recycleBitmaps; draw returns at once while false.
	 */
	private boolean loaded = false;

	private LocationHelper headingSensor = null;
	private float azimuth = 0;

	/**
	 * DST_OUT erases already drawn pixels wherever the shape is painted; used at the end of draw.
	 */
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OUT);
	/**
	 * r, rcx, rcy and rectf give the erased circle and wedge, derived from display metrics in
	 * surfaceChanged.
	 */
	private float r = 0;
	private float rcy = 0;
	private float rcx = 0;
	private RectF rectf;

	private Bitmap durationIcon;
	private Bitmap distanceIcon;

	private float leftMargin;
	private float topMargin;
	/**
	 * h1 is half of 100 * scale; h3, the height of every box, is h1 plus the text heights added in
	 * surfaceChanged.
	 */
	private float h1;
	private float w;
	
	/**
	 * Top of the area below the duration and distance boxes; gap is the equal spacing between rows
	 * there.
	 */
	private float y;
	private float gap;
	
	private float h3;
	private float textSize1;
	private float textSize2;
	private float textSize3;
	private float textSize4;
	
	
	private float width;
	private float height;

	public SurfaceViewTrackInfoLandDigitalDashboardGPS(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		// 使SurfaceView顶层显示，让其下层的其它提示控件显示出来
		this.setZOrderOnTop(true);

		holder = this.getHolder();
		// Translucent so pixels cleared or erased in draw show what lies beneath the view.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		this.setFocusable(true);

		paint = new Paint();
		paint.setSubpixelText(true);
        paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		digitalTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/digital.ttf");

		Locale locale = this.getResources().getConfiguration().locale;
		// For other languages labelTypeface stays null, and Paint.setTypeface(null) falls back to
		// the default typeface.
		if (locale.getLanguage().endsWith("en"))
		{
			labelTypeface = digitalTypeface;
		}

		timeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, locale);

		// The context must be an Activity whose Application is App, otherwise the cast throws.
		app = (App) ((Activity) context).getApplication();
		trackData = app.getTrackData();
		gpsStatus = app.getGpsData();

		resources = this.getResources();

		// onTouch passes every event to this detector, which calls back onSingleTapUp.
		gestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);

		// Index order here matches icons and values: start time, max speed, average speed,
		// altitude, heading.
		labels[0] = resources
				.getString(R.string.lable_start_time);
		labels[1] = resources.getString(R.string.lable_max_speed);
		labels[2] = resources.getString(R.string.lable_avg_speed);
		labels[3] = resources.getString(R.string.lable_altitude);
		labels[4] = resources.getString(R.string.heading);

		headingSensor = new LocationHelper(context);
		headingSensor.setHeadingListener(this);
	}

	/**
	 * Each drawable is decoded and redrawn through a matrix scaled by scale / 2, so a 640-wide
	 * surface gets half-size icons. createBitmap can hand back the source itself when the
	 * transform changes nothing (scale 2, a 1280-wide surface), which is why the source is
	 * recycled only when it differs.
	 */
	private synchronized void loadBitmaps()
	{
		Matrix matrix = new Matrix();
		matrix.postScale(scale / 2, scale / 2);
		Bitmap bmp;
		bmp = BitmapFactory
				.decodeResource(resources, R.drawable.values_duration);
		durationIcon = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != durationIcon)
		{
			this.recycleBitmap(bmp);
		}
		bmp = BitmapFactory.decodeResource(resources,
				R.drawable.values_distance);
		distanceIcon = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != distanceIcon)
		{
			this.recycleBitmap(bmp);
		}

		bmp = BitmapFactory.decodeResource(resources,
				R.drawable.values_time);
		icons[0] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != icons[0])
		{
			this.recycleBitmap(bmp);
		}
		bmp = BitmapFactory.decodeResource(resources,
				R.drawable.values_max_speed);
		icons[1] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != icons[1])
		{
			this.recycleBitmap(bmp);
		}

		bmp = BitmapFactory.decodeResource(resources,
				R.drawable.values_speed_avg);
		icons[2] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != icons[2])
		{
			this.recycleBitmap(bmp);
		}

		bmp = BitmapFactory.decodeResource(resources,
				R.drawable.values_altitude);
		icons[3] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != icons[3])
		{
			this.recycleBitmap(bmp);
		}

		bmp = BitmapFactory.decodeResource(resources, R.drawable.values_bearing);
		icons[4] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (bmp != icons[4])
		{
			this.recycleBitmap(bmp);
		}

		System.gc();
		loaded = true;
	}

	/**
	 * Clears loaded before recycling so any later draw returns early; recycleBitmap skips null, so
	 * a call before the first load does nothing.
	 */
	private synchronized void recycleBitmaps()
	{
		loaded = false;
		recycleBitmap(durationIcon);
		recycleBitmap(distanceIcon);
		for (int i = 0; i < 5; i++)
		{
			recycleBitmap(icons[i]);
		}
		System.gc();
	}

	// 重绘表盘

	private synchronized void draw()
	{
		if (!loaded)
			return;

		// Factors multiply km/h, km and metres; e.g. 100 km/h in mode 2 shows 62.14 MPH.
		if (unitMode == 1)
		{ // 公制 千米/米
			speedFactor = 1;
			altitudeFactor = 1;
			speedUnit = "KM/H"; // 千米/每小时
			distanceUnit = "KM";
			altitudeUnit = "M";
		} else if (unitMode == 2)
		{ // 英制 英里/英尺
			speedFactor = 0.62137f;
			altitudeFactor = 3.28f;
			speedUnit = "MPH"; // 英里/每小时
			distanceUnit = "MI";
			altitudeUnit = "FT";
		} else
		{ // 海里
			speedFactor = 0.53996f;
			speedUnit = "KNOT"; // 节
			distanceUnit = "N MI"; // 海里
			if (subUnitMode == 1)
			{
				altitudeFactor = 1;
				altitudeUnit = "M";
			} else
			{
				altitudeFactor = 3.28f;
				altitudeUnit = "FT";
			}

		}

		// Multiplying by 3.6 turns metres per second into km/h, and dividing by 1000 turns metres
		// into km. Distance later uses speedFactor, since the km-to-mile ratio equals the
		// km/h-to-MPH ratio.
		startTime = trackData.getStartTime();
		avgSpeed = trackData.getAverageSpeed() * 3.6f;
		totalDistance = trackData.getDistance() / 1000f;
		duration = trackData.getDuration() / 1000;
		maxSpeed = trackData.getMaxSpeed() * 3.6f;
		altitude = trackData.getAltitude();
		numberFormat.applyPattern("0.00");

		// A start time of 0 means no track has started, so dashes are shown.
		if (startTime == 0)
		{
			values[0] = "------";
		} else
		{
			values[0] = timeFormat.format(startTime);
		}

		values[1] = numberFormat.format(maxSpeed * speedFactor) + " "
				+ speedUnit;

		values[2] = numberFormat.format(avgSpeed * speedFactor) + " "
				+ speedUnit;

		values[3] = numberFormat.format(altitude * altitudeFactor) + " "
				+ altitudeUnit;

		// Heading reuses the 0.00 pattern applied above, followed by a degree sign and the
		// direction name for that azimuth.
		values[4] = numberFormat.format(azimuth)
				+ "°"
				+ DurationUtils.getDirectionName(
						resources, azimuth);

		try
		{
			// If any step throws, drawing stops silently; the finally block still posts whatever
			// canvas was locked, and skips posting when lockCanvas gave null.
			canvas = holder.lockCanvas();
			canvas.setDrawFilter(drawFilter);
			// The whole surface is cleared to transparent each frame, since nothing from the
			// previous frame is kept.
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			paint.setColor(resources.getColor(R.color.white));
			Rect bounds = new Rect();

			paint.setTypeface(labelTypeface);

			// 狀態文字
			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize(textSize1);
			paint.setFakeBoldText(false);
			// Status priority is paused, then GPS disabled, then normal signal, else searching;
			// the text is right-aligned with its baseline at topMargin.
			if (app.isPaused())
			{
				paint.setColor(resources.getColor(R.color.red));
				canvas.drawText(resources.getString(R.string.paused), width
						- padding * 2, topMargin, paint);
			} else
			{
				if (!gpsStatus.isGpsEnabled())
				{
					paint.setColor(resources
							.getColor(R.color.red));
					canvas.drawText(
							resources.getString(R.string.GPS_is_disabled),
							width - padding * 2, topMargin, paint);
				} else if (gpsStatus.isSignalNormal())
				{
					paint.setColor(resources
							.getColor(R.color.white));
					canvas.drawText(resources.getString(R.string.Satellite_signal_is_normal), width - padding * 2, topMargin,
							paint);
				} else
				{
					paint.setColor(resources
							.getColor(R.color.white));
					canvas.drawText(
							resources.getString(R.string.Searching_Satellite),
							width - padding * 2, topMargin, paint);
				}
			}

			// Left box holds duration, right box distance; both are h3 tall and start padding
			// below the status line.
			RectF rectf1 = new RectF(leftMargin, topMargin + padding, leftMargin + w,
					topMargin + padding + h3); // 用于表示圆角矩形的范围
			RectF rectf2 = new RectF(width / 2 + padding, topMargin + padding, width
					- leftMargin, topMargin + padding + h3);
			paint.setColor(resources.getColor(R.color.gray));
			paint.setAlpha(80);
			canvas.drawRoundRect(rectf1, 6, 6, paint);
			canvas.drawRoundRect(rectf2, 6, 6, paint);
			paint.setAlpha(255);

			canvas.drawBitmap(durationIcon, leftMargin, topMargin + padding, paint);
			canvas.drawBitmap(distanceIcon, width / 2 + padding, topMargin + padding, paint);
			// 值1
			paint.setColor(resources.getColor(R.color.white));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(textSize2);
			paint.getTextBounds("0", 0, 1, bounds);
			// Baseline that vertically centres a digit in the box: with h3 = 100 and a digit 24
			// high it sits 62 below the box top.
			float valueY = topMargin + padding + (bounds.height() + h3) / 2;
			paint.setTypeface(digitalTypeface);
			canvas.drawText(DurationUtils.formatDuration(duration),
					leftMargin + w / 2, valueY, paint);

			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize(textSize4);
			// Unit is right-aligned at width - 3 * padding and the number right-aligned left of
			// it, separated by half an average unit character; "KM" 40 wide gives a gap of 10, so
			// valueX = unitX - 50.
			float unitX = width - padding * 3;
			canvas.drawText(distanceUnit, unitX, valueY, paint);
			paint.getTextBounds(distanceUnit, 0, distanceUnit.length(), bounds);
			float valueX = unitX - bounds.width() - bounds.width()
					/ distanceUnit.length() * 0.5f;
			numberFormat.applyPattern("0.000");
			paint.setTextSize(textSize2);
			canvas.drawText(numberFormat.format(totalDistance * speedFactor),
					valueX, valueY, paint);
			// 標題
			float labelY;
			paint.setTextAlign(Align.LEFT);
			// 表头文字
			paint.setTypeface(labelTypeface);
			paint.setTextSize(textSize3);
			paint.getTextBounds("D", 0, 1, bounds);
			// Labels sit two "D" heights below the value baseline; the rows below reuse the same
			// offset.
			labelY = valueY + bounds.height() * 2;
			canvas.drawText(resources.getString(R.string.duration),
					leftMargin + padding, labelY, paint);
			canvas.drawText(resources.getString(R.string.distance), width / 2
					+ padding * 2, labelY, paint);

			float y;
			paint.setColor(resources.getColor(R.color.gray));
			paint.setAlpha(80);
			// Row i spans from y + (i + 1) * gap + i * h3 to y + (i + 1) * (gap + h3), so rows are
			// h3 tall with gap between them.
			for (int i = 0; i < count; i++)
			{
				y = this.y + (i + 1) * gap +   i * h3;
				RectF r = new RectF(leftMargin, y, width - padding*2,
						this.y + (i + 1) * (gap + h3));
				canvas.drawRoundRect(r, 6, 6, paint); // 繪製圓角矩形
			}
			paint.setAlpha(255);

			paint.getTextBounds("A", 0, 1, bounds);// 求得標題的高度

			paint.setColor(resources.getColor(R.color.white));
			
			// When all five rows fit, rotation is pointless, so the first row is always start
			// time.
			if(count==5){
				pos=0;
			}
			for (int i = 0; i < count; i++)
			{
				y = this.y + (i + 1) * gap + i * h3;
				// With pos = 3 and count = 3 the rows shown are altitude, heading, start time.
				canvas.drawBitmap(icons[(pos + i) % 5], leftMargin, y, paint);
				paint.setTypeface(labelTypeface);
				paint.setTextSize(textSize4);
				paint.setTextAlign(Align.LEFT);
				// Row i's top lies (i + 1) * (gap + h3) below the top boxes' top, so label and
				// value baselines shift by that same amount.
				canvas.drawText(labels[(pos + i) % 5], leftMargin + padding,
						labelY + (i + 1) * gap + (i + 1) * h3, paint);	
				paint.setTypeface(digitalTypeface);
				paint.setTextSize(textSize2 * 0.9f);
				paint.setTextAlign(Align.CENTER);
				canvas.drawText(values[(pos + i) % 5], width / 2, valueY
						+ (i + 1) * gap + (i + 1) * h3, paint);
			}

			// 用于遮罩左边中指示磁針
			paint.setXfermode(clearMode);
			// Erases the circle of radius r and a 150-degree pie slice of the larger rectf,
			// leaving those regions transparent.
			canvas.drawCircle(rcx, rcy, r, paint);
			canvas.drawArc(rectf, 0, 150, true, paint);
			// Reset so the next frame's drawing paints normally instead of erasing.
			paint.setXfermode(null);

		} catch (Exception e)
		{

		} finally
		{
			if (canvas != null && holder != null)
			{
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Skips null and already recycled bitmaps, so repeated calls are harmless.
	 */
	public void recycleBitmap(Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}

	/**
	 * Takes effect on the next draw, which re-derives factors and unit names from these modes.
	 */
	public void setUnits(int unitMode, int subUnitMode)
	{
		this.unitMode = unitMode;
		this.subUnitMode = subUnitMode;
	}

	/**
	 * Setting stopped to true ends the loop in RefreshThread.run. A frame already in progress
	 * still completes.
	 */
	private void stopRefresh()
	{
		if (refreshThread != null)
		{
			refreshThread.stopped = true;
			refreshThread = null;
		}
	}

	/**
	 * Only one refresh thread exists at a time; a running thread is left as is.
	 */
	private void startRefresh()
	{
		if (refreshThread == null)
		{
			refreshThread = new RefreshThread(1000);
			refreshThread.start();
		}
	}

	/**
	 * Used modulo 5 in draw; when count is 5, draw resets it to 0.
	 */
	public void setCurrentPointer(int p)
	{
		pos = p;
	}

	public int getCurrentPointer()
	{
		return pos;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		final float SOURCE_WIDTH = 640F;
		
		// Zero-sized surfaces are ignored; nothing is laid out or started until real dimensions
		// arrive.
		if (width <= 0 || height <=0 )
		{
			return;
		}
		headingSensor.start();
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(metrics);
		
		int wh = metrics.widthPixels;
		int ht = metrics.heightPixels;
		
		// 确保始终 宽 > 高
		if (wh <= ht){
			int i = ht;
			ht = wh;
			wh = i;
		}
		
		// The cutout is sized from the display's shorter side, not the surface; a 720x1280 display
		// gives scaleWidth 1.125, r ≈ 331.9, rcx ≈ 825.5, rcy ≈ 356.6.
		float scaleWidth = ht / SOURCE_WIDTH;
		
		r = 295 * scaleWidth;
		float mountX = 404f;
		rcx = wh - mountX * scaleWidth;
		rcy = 317 * scaleWidth;
		// The wedge's bounding square extends 1.16 times the circle's radius from the same centre.
		float sz = r * 1.16f;

		rectf = new RectF(rcx - sz, rcy - sz, rcx + sz, rcy + sz); // 用于表示圆角矩形的范围

		this.width = width;
		this.height = height;
		
		// A 1280x720 surface gives scaleY 1.5, scale 2, baseFontSize ≈ 25.4 and padding 20.
		this.scaleY = height / 480f;
		this.scale = width / 640f;
		this.baseFontSize = 16.95f * scaleY;
		this.padding = basePadding * scale;
		
		paint.setTypeface(digitalTypeface);

		textSize1 =  baseFontSize;
		textSize2 =  baseFontSize * 2;
		textSize3 =  baseFontSize * 0.8f;
		textSize4 =  textSize3;

		
		h1 = (100 * scale) / 2;
		
		// 一行的宽度
		w = width / 2 - padding * 3;
		h3 = h1;
		paint.setTextSize(textSize2);
		paint.setFakeBoldText(false);
		paint.setTypeface(digitalTypeface);
		Rect fontBounds = new Rect();
		paint.getTextBounds("0", 0, 1, fontBounds);
		// Box height grows by the digit height at textSize2, then by twice a label letter's
		// height, matching the value and label offsets used in draw.
		h3 += fontBounds.height();

		paint.setTypeface(labelTypeface);
		paint.setTextSize(textSize3);
		paint.getTextBounds("D", 0, 1, fontBounds);
		h3 += fontBounds.height() * 2;
		
		paint.setTextSize(baseFontSize);
		paint.setFakeBoldText(false);
		paint.getTextBounds("0", 0, 1, fontBounds);
		
		leftMargin = padding * 2;
		float topMargin1 = padding * 2;
		// Status line baseline sits one status-text height below the top padding.
		topMargin = topMargin1 + fontBounds.height();
		y = topMargin + padding+h3;
		
		float wy = height-padding;
		float mc = wy - y;
		// mc is the space left under the top boxes; count is how many whole h3 rows fit, capped at
		// 5. With mc = 350 and h3 = 100, count is 3 and gap = (350 - 300) / 4 = 12.5.
		if (mc >= h3 * 5)
		{
			count = 5;
		} else if (mc >= h3 * 4 && mc < h3 * 5)
		{
			count = 4;
		} else if (mc >= h3 * 3 && mc < h3 * 4)
		{
			count = 3;
		} else if (mc >= h3 * 2 && mc < h3 * 3)
		{
			count = 2;
		} else if (mc >= h3 * 1 && mc < h3 * 2)
		{
			count = 1;
		} else
		{
			count = 0;
		}
		// With count 0, gap keeps its old value, but no rows are drawn.
		if(count!=0){
			gap = (mc - h3 * count) / (count + 1);
		}
		
		// surfaceChanged can run repeatedly with new sizes, so icons are rebuilt at the current
		// scale; startRefresh does nothing if a thread is already running.
		this.recycleBitmaps();
		loadBitmaps();
		startRefresh();
	}

	/**
	 * Setup waits for surfaceChanged, which supplies the dimensions.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{

	}

	/**
	 * The thread is only flagged to stop, not joined; recycleBitmaps waits for any frame in
	 * progress, and loaded = false makes later frames return early.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		headingSensor.stop();
		stopRefresh();
		recycleBitmaps();

	}

	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}

	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3)
	{
		return false;
	}

	public void onLongPress(MotionEvent arg0)
	{

	}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3)
	{
		return false;
	}

	public void onShowPress(MotionEvent arg0)
	{

	}

	/**
	 * Advances to the next row only when some rows are hidden, wrapping 4 to 0, and redraws at
	 * once on the calling thread.
	 */
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		if (count < 5)
		{
			pos = ++pos % 5;
			draw();
		}
		return false;
	}

	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		return gestureDetector.onTouchEvent(arg1);
	}

	// 刷新线程
	class RefreshThread extends Thread
	{
		/**
		 * Volatile so the loop sees a stop request written from another thread.
		 */
		public volatile boolean stopped = false;
		private int time = 1000;

		public RefreshThread(int time)
		{
			this.time = time;
		}

		public void run()
		{
			System.out.println("SurfaceViewTrackInfo:thread start");
			// Loops while stopped is false. Sleep interruptions are ignored and the loop
			// continues.
			while (!stopped)
			{
				draw();
				try
				{
					Thread.sleep(time);
				} catch (Exception e)
				{
				}
			}
			System.out.println("SurfaceViewTrackInfo:thread exit");
		}
	}

	/**
	 * Only stored; it appears in the next frame.
	 */
	@Override
	public void onHeadingChanged(float azimuth)
	{
		this.azimuth = azimuth;
	}
}
