/*
 * Draws the speedometer background, dial face, digital speed and unit text, and GPS satellite
 * ticks on a translucent SurfaceView, and passes the needle angle to a separate pointer view.
 * surfaceChanged records the size, scales the positions and, once, the bitmaps from a
 * 640-pixel-wide design, sets running and draws a frame. drawFrame reads speed, fix state and
 * satellites from the GpsManager, turns them into text and an angle in updateReadout, then paints.
 * startLoop and stopLoop manage a RedrawThread, and surfaceDestroyed clears running so drawIfReady
 * stops painting.
 */
package luo.digitaldashboardgps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

import luo.digitaldashboardgps.gps.GpsManager;
import luo.digitaldashboardgps.gps.SatelliteInfo;

public class SurfaceViewSpeedometerGPSPanel extends SurfaceView implements
		SurfaceHolder.Callback {

	private RedrawThread redrawThread = null;
	private App app;
	private boolean running = false;
	/**
	 * True until the first rescale decodes the bitmaps; later size changes rescale positions only,
	 * so the bitmaps keep the scale of the first surface size.
	 */
	private boolean needsLoad = true;

	private SurfaceHolder holder;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * Optional partner view; drawFrame gives it the clamped needle angle each frame.
	 */
	private SurfaceViewSpeedometerGPSPanelPointer pointer;

	private float viewWidth;
	private float viewHeight;

	private float scale = 1f;

	private Canvas canvas = null;

	private Bitmap backSource;
	private Bitmap backBitmap;
	private Bitmap nwCircleSource;
	private Bitmap nwCircleBitmap;

	private Bitmap carKmhSource;
	private Bitmap carKmhBitmap;

	private Bitmap carMphSource;
	private Bitmap carMphBitmap;

	private Bitmap bikeKmhSource;
	private Bitmap bikeKmhBitmap;

	private Bitmap bikeMphSource;
	private Bitmap bikeMphBitmap;
	private Bitmap currentModeBitmap;

	private Bitmap gpsSignalSource;
	private Bitmap gpsSignalBitmap;

	private Bitmap panelTopSource;
	private Bitmap panelTopBitmap;

	private Bitmap panelBottomSource;
	private Bitmap panelBottomBitmap;

	private float basePosX = 52;
	private float basePosY = 34;

	private float scaledBaseX = basePosX;
	private float scaledBaseY = basePosY;

	/**
	 * Design-space value scaled into scaledDialY, the y where panelTopBitmap is drawn and below
	 * which panelBottomBitmap stretches.
	 */
	private float dialBaseX = 564;
	private float scaledDialY = dialBaseX;

	private float pointerBaseY = 306;
	private float pointerBaseX = 143;

	private float nwBaseY = 130;

	private float scaledPointerY = pointerBaseX;
	private float nwScaledY = nwBaseY;

	private SatelliteInfo satellites = null;
	private boolean hasFix = false;
	private int fixedSatelliteCount = 0;
	/**
	 * Design-space positions of the five satellite ticks; drawSatellites uses the first n scaled
	 * pairs.
	 */
	private float[] tickXs = new float[] { 58, 72, 88, 106, 124 };
	private float[] tickYs = new float[] { 492, 506, 520, 534, 548 };
	private float[] scaledTickXs = new float[5];
	private float[] scaledTickYs = new float[5];

	private float speed = 0.0f;
	private float speedAngle = 0.0f;
	private String speedText = "0.0";
	private String unitText = "km/h";
	// 1 = car km/h, 2 = car mph, 3 = bike km/h, 4 = bike mph
	private int unitMode = 1;

	/**
	 * speedTextX is scaled into scaledUnitTextY, the drop from the speed text to the unit text;
	 * the speed text's x comes from unitTextX, which starts equal to pointerBaseY (306).
	 */
	private float speedTextX = 79;
	private float unitTextX = pointerBaseY;
	private float speedTextY = 337;

	private float speedTextSize = 135;
	private float unitTextSize = 75;

	private float scaledUnitTextSize = unitTextSize;
	private float scaledUnitTextY = speedTextX;
	
	private float scaledSpeedTextX = unitTextX;
	private float scaledSpeedTextY = speedTextY;
	private float scaledSpeedTextSize = speedTextSize;
	
	private DecimalFormat formatter = new DecimalFormat();
	private Typeface digitalFont;
	private GpsManager gps;

	public SurfaceViewSpeedometerGPSPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		setFocusable(true);

		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		digitalFont = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/digital.ttf");

		// The context must be an Activity whose application is App, or this cast throws.
		app = (App) ((Activity) context).getApplication();
		gps = app.getGpsManager();
	}

	/**
	 * times must be at most 5, the length of the tick arrays; drawFrame caps it.
	 */
	private void drawSatellites(int times) {
		for (int i = 0; i < times; i++) {
			canvas.drawBitmap(gpsSignalBitmap, scaledTickXs[i],
					scaledTickYs[i], paint);
		}
	}

	private void updateReadout() {
		// Speed is treated as meters per second: 10 m/s gives 36.0 km/h and 22.4 mph, and with no
		// fix the readout shows 0.0.
		float speedKmh = hasFix ? speed * 3.6f : 0.0f;
		float speedMph = speedKmh * 0.621370f;

		formatter.applyPattern("0.0");

		float correctedSpeed;
		// Each mode caps speed at its dial maximum and scales it so that maximum maps to 266
		// degrees: 260 × 1.0230769, 140 × 1.9, 104 × 2.5576923 and 52 × 5.1153846 all give 266.
		// For example, 36 km/h in car mode gives 36.8 degrees. Any other unitMode leaves the
		// previous text, bitmap and angle in place.
		switch (unitMode) {
		case 1:
			speedText = "" + formatter.format(speedKmh);
			currentModeBitmap = carKmhBitmap;

			correctedSpeed = speedKmh > 260 ? 260 : speedKmh;

			unitText = "KM/H";
			speedAngle = 1.02307692307692307692f * correctedSpeed;
			break;
		case 2:
			speedText = "" + formatter.format(speedMph);
			currentModeBitmap = carMphBitmap;

			correctedSpeed = speedMph > 140f ? 140 : speedMph;

			unitText = "MPH";
			speedAngle = 1.9f * correctedSpeed;
			break;
		case 3:
			speedText = "" + formatter.format(speedKmh);
			currentModeBitmap = bikeKmhBitmap;
			correctedSpeed = speedKmh > 104 ? 104 : speedKmh;
			unitText = "KM/H";
			speedAngle = 2.55769230769230769230f * correctedSpeed;
			break;
		case 4:
			speedText = "" + formatter.format(speedMph);
			currentModeBitmap = bikeMphBitmap;

			correctedSpeed = speedMph > 52f ? 52 : speedMph;
			unitText = "MPH";
			speedAngle = 5.11538461538461538461f * correctedSpeed;
			break;
		}
	}

	/**
	 * Dropping the reference lets a later startLoop build a new thread.
	 */
	public void stopLoop() {
		if (redrawThread != null) {
			redrawThread.stopped = true;
			redrawThread = null;
		}
	}

	public void chooseMode(int vehicle, int unit) {
		// vehicle 1 selects the bike dials, unit 2 selects miles
		if (vehicle == 1) {
			if (unit == 2) {
				unitMode = 4;
			} else {
				unitMode = 3;
			}
		} else {
			if (unit == 2) {
				unitMode = 2;
			} else {
				unitMode = 1;
			}
		}
	}

	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	public void startLoop() {
		// While the reference is held, at most one redraw thread exists per view.
		if (redrawThread == null) {
			redrawThread = new RedrawThread(this, 1000);
			redrawThread.start();
		}
	}

	public void applyMode(int vehicle, int unit) {
		chooseMode(vehicle, unit);
	}

	public void rescaleBitmaps() {
		// All geometry is designed for a 640-pixel-wide view: a 1080-wide surface gives scale
		// 1.6875, so the first tick at x 58 lands at 97.9.
		scale = viewWidth / 640f;
		scaledDialY = dialBaseX * scale;
		scaledPointerY = pointerBaseX * scale;
		nwScaledY = nwBaseY * scale;

		scaledBaseX = basePosX * scale;
		scaledBaseY = basePosY * scale;
		
		scaledSpeedTextX = unitTextX * scale;
		scaledSpeedTextY = speedTextY * scale;
		scaledUnitTextY = speedTextX * scale;
		
		scaledSpeedTextSize = speedTextSize * scale;
		scaledUnitTextSize = unitTextSize * scale;

		for (int i = 0; i < tickXs.length; i++) {
			scaledTickXs[i] = tickXs[i] * scale;
			scaledTickYs[i] = tickYs[i] * scale;
		}

		if (needsLoad) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			backSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.back);
			backBitmap = Bitmap.createBitmap(backSource, 0, 0,
					backSource.getWidth(), backSource.getHeight(), matrix, true);

			// createBitmap can return the source itself when nothing changes, so the source is
			// recycled only when a separate scaled copy was made.
			if (backBitmap != backSource) {
				recycleBitmap(backSource);
			}

			nwCircleSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.nwcircle);
			nwCircleBitmap = Bitmap.createBitmap(nwCircleSource, 0, 0,
					nwCircleSource.getWidth(), nwCircleSource.getHeight(),
					matrix, true);
			if (nwCircleBitmap != nwCircleSource) {
				recycleBitmap(nwCircleSource);
			}

			carKmhSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.carkmh);
			carKmhBitmap = Bitmap.createBitmap(carKmhSource, 0, 0,
					carKmhSource.getWidth(), carKmhSource.getHeight(), matrix,
					true);
			if (carKmhBitmap != carKmhSource) {
				recycleBitmap(carKmhSource);
			}

			carMphSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.carmph);
			carMphBitmap = Bitmap.createBitmap(carMphSource, 0, 0,
					carMphSource.getWidth(), carMphSource.getHeight(), matrix,
					true);
			if (carMphBitmap != carMphSource) {
				recycleBitmap(carMphSource);
			}

			bikeKmhSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.bikekmh);
			bikeKmhBitmap = Bitmap.createBitmap(bikeKmhSource, 0, 0,
					bikeKmhSource.getWidth(), bikeKmhSource.getHeight(), matrix,
					true);
			if (bikeKmhBitmap != bikeKmhSource) {
				recycleBitmap(bikeKmhSource);
			}

			bikeMphSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.bikemph);
			bikeMphBitmap = Bitmap.createBitmap(bikeMphSource, 0, 0,
					bikeMphSource.getWidth(), bikeMphSource.getHeight(), matrix,
					true);
			if (bikeMphBitmap != bikeMphSource) {
				recycleBitmap(bikeMphSource);
			}

			gpsSignalSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.gpssignal);
			gpsSignalBitmap = Bitmap.createBitmap(gpsSignalSource, 0, 0,
					gpsSignalSource.getWidth(), gpsSignalSource.getHeight(),
					matrix, true);
			if (gpsSignalBitmap != gpsSignalSource) {
				recycleBitmap(gpsSignalSource);
			}

			panelTopSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.panel_back_top);
			panelTopBitmap = Bitmap.createBitmap(panelTopSource, 0, 0,
					panelTopSource.getWidth(), panelTopSource.getHeight(),
					matrix, true);
			if (panelTopBitmap != panelTopSource) {
				recycleBitmap(panelTopSource);
			}

			panelBottomSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.panel_back_bottom);

			// scale differently to fill whitespace
			matrix.reset();
			// Width follows scale, while height stretches the bottom panel from under the top
			// panel to the view's bottom. This is why panelTopBitmap must be built first. With
			// viewHeight 1000, scaledDialY 564 and a 100-pixel top panel, a 200-pixel source is
			// scaled by 336/200 = 1.68.
			matrix.postScale(scale,
					(viewHeight - scaledDialY - panelTopBitmap.getHeight())
							/ panelBottomSource.getHeight());
			panelBottomBitmap = Bitmap.createBitmap(panelBottomSource, 0, 0,
					panelBottomSource.getWidth(),
					panelBottomSource.getHeight(), matrix, true);
			if (panelBottomBitmap != panelBottomSource) {
				recycleBitmap(panelBottomSource);
			}

			System.gc();

			needsLoad = false;
		}
	}

	public void drawIfReady() {
		if (running) {
			drawFrame();
		}
	}

	public void drawFrame() {
		// Each frame pulls fresh values; satellite info may be null, which leaves the fixed count
		// at 0.
		speed = gps.getSpeed();
		hasFix = gps.hasFix();
		satellites = gps.getSatelliteInfo();
		fixedSatelliteCount = 0;

		if (satellites != null) {

			final int count = satellites.getCount();
			final boolean[] fixes = satellites.getFixFlags();

			// Counts the entries flagged true among the first count entries of the flag array.
			for (int i = 0; i < count; i++) {
				if (fixes[i]) {
					fixedSatelliteCount++;
				}
			}
		}

		updateReadout();

		// Keeps the angle within the dial's 0 to 266 degrees, including for negative speeds.
		if (speedAngle > 266) {
			speedAngle = 266;
		} else if (speedAngle < 0.0f) {
			speedAngle = 0.0f;
		}

		// The pointer view only stores this as its target; its own drawFrame eases the needle
		// toward it.
		if (pointer != null) {
			pointer.setSpeedAngle(speedAngle);
		}

		try {
			canvas = holder.lockCanvas();
			canvas.setDrawFilter(drawFilter);
			// Clears to transparent because the surface is translucent and is redrawn in full each
			// frame.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			// The panels are drawn first, so the background, dial and circle drawn after them
			// cover them where they overlap.
			canvas.drawBitmap(panelTopBitmap, 0, scaledDialY, paint);
			canvas.drawBitmap(panelBottomBitmap, 0, scaledDialY
					+ panelTopBitmap.getHeight(), paint);

			canvas.drawBitmap(backBitmap, 0, 0, paint);
			canvas.drawBitmap(currentModeBitmap, scaledBaseX, scaledBaseY,
					paint);
			canvas.drawBitmap(nwCircleBitmap, scaledPointerY, nwScaledY, paint);

			int count = fixedSatelliteCount;

			// Ticks show only with a fix, one tick per two fixed satellites rounded up, with the
			// count capped at 10: 7 satellites give ceil(3.5) = 4 ticks, and 12 give 5.
			if (count > 0 && hasFix) {
				if (count > 10) {
					count = 10;
				}
				float filas = (float) count / 2;
				drawSatellites((int) Math.ceil(filas));
			}

			paint.setTypeface(digitalFont);
			paint.setColor(getResources().getColor(R.color.white));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(scaledSpeedTextSize);

			canvas.drawText(speedText, scaledSpeedTextX, scaledSpeedTextY,
					paint);

			paint.setTextSize(scaledUnitTextSize);
			// The unit text shares the speed text's centered x and sits scaledUnitTextY lower.
			canvas.drawText(unitText, scaledSpeedTextX, scaledSpeedTextY
					+ scaledUnitTextY, paint);

		} catch (Exception e) {

		} finally {

			// Posting in finally releases the surface lock even when drawing throws.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	/**
	 * Call this only once drawing is over: needsLoad stays false, so rescaleBitmaps will not
	 * decode replacements.
	 */
	public void releaseBitmaps() {
		recycleBitmap(backBitmap);
		recycleBitmap(carKmhBitmap);
		recycleBitmap(carMphBitmap);
		recycleBitmap(bikeKmhBitmap);
		recycleBitmap(bikeMphBitmap);
		recycleBitmap(gpsSignalBitmap);
		recycleBitmap(nwCircleBitmap);
		recycleBitmap(panelTopBitmap);
		recycleBitmap(panelBottomBitmap);
		System.gc();
	}

	public void setPointer(SurfaceViewSpeedometerGPSPanelPointer pointerView) {
		pointer = pointerView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		viewWidth = width;
		viewHeight = height;

		// Scaling happens before running is set, so the first frame already uses the scaled
		// positions and bitmaps.
		rescaleBitmaps();
		running = true;
		drawIfReady();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The redraw thread reference is left alone; stopLoop ends it.
		running = false;
	}

}
