/*
 * Draws the speedometer needle and a compass heading label on a transparent surface placed above
 * the dial view. The dial view sets targetAngle through setSpeedAngle, and each drawFrame moves
 * currentAngle 0.5 degree toward it, so repeated frames from the AnimationThread sweep the needle
 * smoothly. The heading comes from an OrientationSensor: this view registers as its listener in
 * the constructor, starts it in surfaceChanged and stops it in surfaceDestroyed.
 */
package luo.digitaldashboardgps;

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
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

import luo.digitaldashboardgps.sensor.OrientationListener;
import luo.digitaldashboardgps.sensor.OrientationSensor;

public class SurfaceViewSpeedometerGPSPanelPointer extends SurfaceView
		implements SurfaceHolder.Callback, OrientationListener {

	private AnimationThread animationThread = null;
	private boolean running = false;
	private boolean needsLoad = true;

	private SurfaceHolder holder;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;

	private float viewWidth;
	private float scale = 1f;

	private Canvas canvas = null;

	/**
	 * Design-space point, for a 640-pixel width, to which the needle bitmap is translated before
	 * it is drawn.
	 */
	private float pointerBaseX = 285;
	private float pointerBaseY = 271;

	private float scaledPointerX = pointerBaseX;
	private float scaledPointerY = pointerBaseY;

	/**
	 * Once scaled, these become the rotation center inside the needle bitmap, passed in the order
	 * textY, textX as centerX and centerY.
	 */
	private float textBaseY = 28.5f;
	private float textBaseX = 27.5f;

	private float scaledTextY = textBaseY;
	private float scaledTextX = textBaseX;

	private float arrowBaseY = 110;
	private float scaledArrowY = arrowBaseY;

	private float textOffsetBase = 145f;
	private float scaledTextOffset = textOffsetBase;

	private float textCenterX = 306;
	private float textCenterY = 337;
	private float arrowCenterX = 135;

	private float scaledCenterX = textCenterX;
	private float scaledCenterY = textCenterY;
	private float scaledArrowX = arrowCenterX;

	private Bitmap arrowSource;
	private Bitmap arrowBitmap;

	/**
	 * Latest event.values[0] from the sensor, used only for the heading label.
	 */
	private float heading = 0.0f;
	/**
	 * targetAngle is where the needle should end up; currentAngle is where it is drawn in the
	 * current frame.
	 */
	private float targetAngle = 0.0f;
	private float currentAngle = 0.0f;

	private Matrix rotationMatrix = new Matrix();
	private DecimalFormat formatter = new DecimalFormat();
	private Typeface digitalFont;
	private OrientationSensor orientationSensor = null;

	public SurfaceViewSpeedometerGPSPanelPointer(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// Keeps this surface above the dial surface so the needle is not hidden behind it.
		setZOrderOnTop(true);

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
		
		orientationSensor = new OrientationSensor(context);
		orientationSensor.setListener(this);

	}

	/**
	 * Splits the circle into eight 45-degree sectors, each centered on a compass point: 100 gives
	 * E and 350 gives N. Values below 0 or above 360 match no sector and return an empty string.
	 */
	public String directionFor(final float headingDegrees) {
		String value = "";

		if (headingDegrees >= 22.5 && headingDegrees < 67.5) {
			value = getResources().getString(R.string.NE);
		} else if (headingDegrees >= 67.5 && headingDegrees < 112.5) {
			value = getResources().getString(R.string.E);
		} else if (headingDegrees >= 112.5 && headingDegrees < 157.5) {
			value = getResources().getString(R.string.SE);
		} else if (headingDegrees >= 157.5 && headingDegrees < 202.5) {
			value = getResources().getString(R.string.S);
		} else if (headingDegrees >= 202.5 && headingDegrees < 247.5) {
			value = getResources().getString(R.string.SW);
		} else if (headingDegrees >= 247.5 && headingDegrees < 292.5) {
			value = getResources().getString(R.string.W);
		} else if (headingDegrees >= 292.5 && headingDegrees < 337.5) {
			value = getResources().getString(R.string.NW);
		} else if ((headingDegrees >= 337.5 && headingDegrees <= 360)
				|| (headingDegrees >= 0 && headingDegrees < 22.5)) {
			value = getResources().getString(R.string.N);
		}
		return value;
	}

	/**
	 * Jumps the needle straight to its target, skipping the 0.5-degree steps.
	 */
	public void syncAngle() {
		currentAngle = targetAngle;
	}

	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	/**
	 * Translating first and pre-rotating second rotates the bitmap about (centerX, centerY) in its
	 * own coordinates, then moves the result to the pivot point.
	 */
	public void setRotation(Matrix matrix, float angle, float pivotX,
			float pivotY, float centerX, float centerY) {
		matrix.setTranslate(pivotX, pivotY);
		matrix.preRotate(angle, centerX, centerY);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float azimuth = event.values[0];
		// drawFrame reads the azimuth for the heading text.
		this.heading = azimuth;
	}
	public void stopLoop() {
		if (animationThread != null) {
			animationThread.stopped = true;
			animationThread = null;
		}
	}

	public void startLoop() {
		if (animationThread == null) {
			// While the reference is held, at most one animation thread exists per view.
			animationThread = new AnimationThread(this, 30);
			animationThread.start();
		}
	}

	public void rescaleBitmaps() {

		scale = viewWidth / 640f;

		scaledCenterX = textCenterX * scale;
		scaledCenterY = textCenterY * scale;
		scaledArrowY = arrowBaseY * scale;
		scaledTextOffset = textOffsetBase * scale;
		scaledArrowX = arrowCenterX * scale;
		// Only the first call decodes the arrow and sets the needle geometry, so those values keep
		// the first scale; the label positions above are rescaled on every call.
		if (needsLoad) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			arrowSource = BitmapFactory.decodeResource(getResources(),
					R.drawable.arrow);
			arrowBitmap = Bitmap.createBitmap(arrowSource, 0, 0,
					arrowSource.getWidth(), arrowSource.getHeight(), matrix,
					true);
			if (arrowBitmap != arrowSource) {
				recycleBitmap(arrowSource);
			}

			scaledPointerX = pointerBaseX * scale;
			scaledPointerY = pointerBaseY * scale;

			scaledTextY = textBaseY * scale;
			scaledTextX = textBaseX * scale;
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
		// Steps 0.5 degree per frame and snaps once within one step: going from 10 toward 11.2,
		// the needle is drawn at 10.5, 11.0, then 11.2.
		if ((targetAngle - currentAngle) >= 0.0f) {
			if ((currentAngle + 0.5f) >= targetAngle) {
				currentAngle = targetAngle;
			} else {
				currentAngle += 0.5f;
			}
		} else {
			if ((currentAngle - 0.5f) <= targetAngle) {
				currentAngle = targetAngle;
			} else {
				currentAngle -= 0.5f;
			}
		}

		try {
			canvas = holder.lockCanvas();
			canvas.setDrawFilter(drawFilter);
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			paint.setTypeface(digitalFont);
			paint.setColor(getResources().getColor(R.color.white));
			paint.setTextAlign(Paint.Align.CENTER);
			// The label size follows scaledArrowX, so 135 × 0.3 = 40.5 pixels at a 640-wide view.
			paint.setTextSize(scaledArrowX * 0.3f);

			formatter.applyPattern("0");

			// A label such as a direction plus whole-degree heading, drawn 145 design pixels above
			// the text center; the 0 pattern drops the decimals.
			canvas.drawText(
					directionFor(heading) + " " + formatter.format(heading),
					scaledCenterX, scaledCenterY - scaledTextOffset, paint);

			// The glyph sits 110 design pixels above the center, which is below the heading label.
			canvas.drawText("\uFE3F", scaledCenterX, scaledCenterY
					- scaledArrowY, paint);

			setRotation(rotationMatrix, currentAngle, scaledPointerX,
					scaledPointerY, scaledTextY, scaledTextX);
			canvas.drawBitmap(arrowBitmap, rotationMatrix, paint);

		} catch (Exception e) {

		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Call this only once drawing is over: needsLoad stays false, so the arrow is not decoded
	 * again.
	 */
	public void releaseBitmaps() {
		recycleBitmap(arrowBitmap);
		System.gc();
	}

	public void setSpeedAngle(float angle) {
		targetAngle = angle;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		viewWidth = width;

		rescaleBitmaps();
		// The sensor runs only between surfaceChanged and surfaceDestroyed, so the heading updates
		// only while the surface exists.
		orientationSensor.start();
		running = true;
		drawIfReady();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		orientationSensor.stop();
		running = false;
	}
}
