/*
 * Draws an animated GPS speedometer: an arrow bitmap rotated by a needle reading of 0 to 266
 * degrees, the speed as digital text with its unit, the compass heading, and signal bars for the
 * satellites used in the fix. Two worker threads drive it. DataThread reads the shared GpsData
 * every second and turns the speed into a text and a needle target. RefreshThread calls
 * drawIfActive every 30 ms to step the needle toward that target and paint a frame. Layout values
 * are stored for a 640-wide reference and are rescaled, together with the bitmaps, whenever the
 * surface size changes; the methods that build, recycle or draw them lock this object.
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
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

import luo.app.App;
import luo.digitaldashboardgps.R;
import luo.gps.GpsData;
import luo.gps.SatelliteInfo;
import luo.sensor.LocationHelper;
import luo.util.DurationUtils;

public class SurfaceViewSpeedometerGPSPanel extends SurfaceView implements SurfaceHolder.Callback,
		LocationHelper.HeadingListener {

	// 视图尺寸
	private float viewWidth, viewHeight;
	// 绘画
	private SurfaceHolder holder;
	private Canvas canvas;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	private Typeface typeface;

	/**
	 * Initialised after the SurfaceView constructor has run, so getResources is already available
	 * here.
	 */
	private Resources resources = getResources();
	private Bitmap gpsSignalSource, gpsSignalScaled;
	private Bitmap gpsSignalLightSource, gpsSignalLightScaled;
	private Bitmap gpsTextSource, gpsTextScaled;
	private float scale = 1.0f;
	private SatelliteInfo satellites = null;
	private boolean gpsFixed = false;
	private int satelliteCount = 0;
	/**
	 * One of 1 to 4, chosen by setDisplayMode; updateSpeedText uses it to select the unit and the
	 * full-scale speed.
	 */
	private int unitMode = 1;
	// 辅助指针旋转参数
	private float needleBaseX = 285, needleBaseY = 271;
	private float needleX = needleBaseX, needleY = needleBaseY;
	private float pivotBaseX = 28.5f , pivotBaseY = 27.5f;
	private float pivotX = pivotBaseX, pivotY = pivotBaseY;
	// 显示参数
	private float symbolBaseY = 110;
	private float symbolY = symbolBaseY;
	private float topLabelBaseY = 145;
	private float topLabelY = topLabelBaseY;
	// GPS定位
	private LocationHelper locationHelper = null;
	private float heading = 0;

	// 缩放参数，使布局和大小适配各种设备
	private float defaultCenterX = 306;
	// 卫星信号框
	private float[] satelliteBaseX = new float[] { 58, 72, 88, 106, 124 };
	private float[] satelliteBaseY = new float[] { 492, 506, 520, 534, 548 };

	private float[] satelliteX = new float[5];
	private float[] satelliteY = new float[5];
	// gpstext
	private float gpsTextBaseX = 168, gpsTextBaseY = 568;
	private float gpsTextX = gpsTextBaseX, gpsTextY = gpsTextBaseY;

	// 实际速度
	private float speedMs = 0;
	// 指针读数(浮点值,不一定是实际速度，这样直接关联指针读数)
	private float animTarget = 0;
	// 指针显示速度，每次动画向animTarget靠近
	private float displayedValue = 0;
	// 基于当前显示速度移动指针的步长
	private float animStep = 1;
	// 显示的文本
	private String speedText = "0.0";
	private String unitText = "km/h";

	/**
	 * Needle reading for the latest speed, kept between 0 and 266, and the per-frame step that
	 * closes the gap to it in ten frames.
	 */
	private float targetValue = 0;
	private float targetStep = 1;

	private float unitBaseY = 79;

	private float centerBaseX = defaultCenterX;
	private float centerBaseY = 337;

	private float textBaseSize = 135;
	private float unitTextBaseSize = 75;
	private float unitTextSize = unitTextBaseSize;

	private float unitY = unitBaseY;
	private float centerX = centerBaseX, centerY = centerBaseY;
	private float textSize = textBaseSize;

	private DecimalFormat speedFormat = new DecimalFormat();
	
	// 初始化完毕的第一次启动或结束动画
	private boolean firstFrame = true;
	//初始化完毕的第一次扫描到0
	private boolean sweptToZero = false;
	//初始化完毕的第一次扫描到目标值
	private boolean sweptToTarget = false;

	private Matrix needleMatrix = new Matrix();

	private RefreshThread refreshThread = null;
	private DataThread dataThread = null;
	private App app;
	private GpsData gpsData;

	// ---------------------------------------------------
	public SurfaceViewSpeedometerGPSPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setZOrderOnTop(true); // 设置画布 设置透明
		this.holder = this.getHolder();
		this.holder.addCallback(this); // 设置Surface生命周期回调
		this.holder.setFormat(PixelFormat.TRANSLUCENT);
		this.setFocusable(true); // 设置焦点
		// 创建一个画笔
		paint = new Paint();
		// 启用抗锯齿和使用设备的文本字距
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/digital.ttf");
		// 初始化GPS监听
		app = (App) ((Activity) context).getApplication();
		gpsData = app.getGpsData();
		locationHelper = new LocationHelper(context);
		locationHelper.setHeadingListener(this);
	}

	private boolean drawing = false;


	/**
	 * The scaled bitmaps are built before drawing is enabled, so a frame never draws without them.
	 */
	private synchronized void startDrawing() {
		updateLayout();
		drawing = true;
	}

	/**
	 * drawing is cleared before the bitmaps are recycled. Because drawIfActive holds the same
	 * lock, a running frame finishes first and later frames skip drawing.
	 */
	private synchronized void stopDrawing() {
		drawing = false;
		recycleBitmap(gpsSignalScaled);
		recycleBitmap(gpsSignalLightScaled);
		recycleBitmap(gpsTextScaled);
		recycleBitmap(arrowBitmap);
		System.gc();
	}

	/**
	 * Each thread leaves its loop at its next check of the flag, after its current sleep; clearing
	 * the field lets startThreads create new threads.
	 */
	private void stopThreads() {
		if (refreshThread != null) {
			refreshThread.stopRequested = true;
			refreshThread = null;
		}
		if (dataThread != null) {
			dataThread.stopRequested = true;
			dataThread = null;
		}
	}

	private void startThreads() {
		if (refreshThread == null) {
			// 30 ms between frames is about 33 frames per second, while GPS data is read once
			// every 1000 ms.
			refreshThread = new RefreshThread(30);
			refreshThread.start();
		}
		if (dataThread == null) {
			dataThread = new DataThread(1000);
			dataThread.start();
		}
	}

	private Bitmap arrowBitmap;

	public void updateLayout() {

		// 以640的视图宽度为基准缩放
		scale = viewWidth / 640;

		// 中心点
		centerX = centerBaseX * scale;
		centerY = centerBaseY * scale;

		symbolY = symbolBaseY * scale;
		topLabelY = topLabelBaseY * scale;

		textSize = textBaseSize * scale;
		// 指针位置
		needleX = needleBaseX * scale;
		needleY = needleBaseY * scale;
		// 支点
		pivotX = pivotBaseX * scale;
		pivotY = pivotBaseY * scale;

		// MPH/KMH等信息
		unitY = unitBaseY * scale;

		// 读数
		textSize = textBaseSize * scale;
		unitTextSize = unitTextBaseSize * scale;

		for (int i = 0; i < satelliteBaseX.length; i++) {
			satelliteX[i] = satelliteBaseX[i] * scale;
			satelliteY[i] = satelliteBaseY[i] * scale;
		}
		// gpstext
		gpsTextX = gpsTextBaseX * scale;
		gpsTextY = gpsTextBaseY * scale;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// 加载并缩放位图
		gpsSignalSource = BitmapFactory.decodeResource(resources, R.drawable.gpssignal);
		// createBitmap can hand back the source itself when the matrix changes nothing, so the
		// source is recycled only when a separate scaled copy was made.
		gpsSignalScaled = Bitmap.createBitmap(gpsSignalSource, 0, 0, gpsSignalSource.getWidth(),
				gpsSignalSource.getHeight(), matrix, true);
		if (gpsSignalScaled != gpsSignalSource) {
			recycleBitmap(gpsSignalSource);
		}

		gpsSignalLightSource = BitmapFactory.decodeResource(resources, R.drawable.gpssignallight);
		gpsSignalLightScaled = Bitmap.createBitmap(gpsSignalLightSource, 0, 0,
				gpsSignalLightSource.getWidth(), gpsSignalLightSource.getHeight(), matrix, true);
		if (gpsSignalLightScaled != gpsSignalLightSource) {
			recycleBitmap(gpsSignalLightSource);
		}

		gpsTextSource = BitmapFactory.decodeResource(resources, R.drawable.gps_text);
		gpsTextScaled = Bitmap.createBitmap(gpsTextSource, 0, 0, gpsTextSource.getWidth(),
				gpsTextSource.getHeight(), matrix, true);
		if (gpsTextScaled != gpsTextSource) {
			recycleBitmap(gpsTextSource);
		}

		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.arrow);
		this.arrowBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		if (this.arrowBitmap != bitmap)
			recycleBitmap(bitmap);

		System.gc();
	}

	/**
	 * The rotation is applied first, in bitmap space around (scrX, scrY), and then the bitmap is
	 * moved to (targetX, targetY). The angle is in degrees, clockwise on screen.
	 */
	public void setNeedleMatrix(Matrix matrix, float angle, float targetX, float targetY,
			float scrX, float scrY) {
		matrix.setTranslate(targetX, targetY); // 移动到指针位置
		matrix.preRotate(angle, scrX, scrY);
	}

	/**
	 * Vehicle 1 with unit 2 gives mode 4 (MPH, 52 full scale), and vehicle 1 otherwise gives mode
	 * 3 (km/h, 104). Any other vehicle gives mode 2 (MPH, 140) for unit 2 and mode 1 (km/h, 260)
	 * otherwise.
	 */
	public void setDisplayMode(int vehicle, int unit) {
		if (vehicle == 1) {
			if (unit == 2)
				unitMode = 4;
			else
				unitMode = 3;
		} else {
			if (unit == 2)
				unitMode = 2;
			else
				unitMode = 1;
		}
	}
	
	public void applyDisplayMode(int vehicle, int unit) {
		// Only the mode changes here; the text and the needle follow at the next updateSpeedText,
		// which DataThread runs within a second.
		setDisplayMode(vehicle, unit);
	}

	private synchronized void drawIfActive() {

		if (drawing)
			drawFrame();
	}

	// 根据当前速度和显示模式更新读数文本和指针目标值
	public synchronized void updateSpeedText() {
		// Synchronized like drawIfActive, because a frame uses the same speedFormat.
		// Multiplying m/s by 3.6 gives km/h, and km/h times 0.62137 gives MPH.
		float speedKmh = speedMs * 3.6f;
		// Example: 10 m/s is 36 km/h and about 22.4 MPH. In mode 1 the needle target is 36 ×
		// 1.0230769 ≈ 36.8; in mode 3 it is 36 × 2.5576923 ≈ 92.1.
		float speedMph = speedKmh * 0.62137f;

		speedFormat.applyPattern("0.0");
		// 转换到指定单位，然后生成文本
		switch (unitMode) {
		case 1:
			// 显示相应的速度
			speedText = "" + speedFormat.format(speedKmh);
			unitText = "KM/H";
			// 上限260km/h
			if (speedKmh > 260)
				speedKmh = 260;
			// speed 0 to 260  target position 0 to 266
			targetValue = speedKmh*1.0230769f;
			break;
		case 2:
			speedText = "" + speedFormat.format(speedMph);
			unitText = "MPH";
			if (speedMph > 140)
				speedMph = 140;
			// speed 0 to 140  target position 0 to 266
			targetValue = speedMph*1.9f;
			break;
		case 3:
			speedText = "" + speedFormat.format(speedKmh);
			unitText = "KM/H";
			// speed 0 to 104km/h  target position 0 to 266
			if (speedKmh > 104)
				speedKmh = 104;
			targetValue = speedKmh*2.5576923f;
			
			break;
		case 4:
			speedText = "" + speedFormat.format(speedMph);
			unitText = "MPH";
			// speed 0 to 52MPH  target position 0 to 266
			if (speedMph > 52)
				speedMph = 52;
			targetValue = speedMph*5.1153846f;
			break;
		}
		// target value must stay within 0 to 266
		if (targetValue > 266)
			targetValue = 266;
		else if (targetValue < 0)
			targetValue = 0;

		// Example: a displayedValue of 100 and a new target of 50 give a step of 5, so the needle
		// reaches 50 in ten frames, about 300 ms at the 30 ms refresh rate.
		targetStep = Math.abs((targetValue - displayedValue) / 10);

	}
	
	///////每隔1s加载数据, 在程序启动后被设置
	public void loadGpsData()
	{
			// Runs on DataThread; without a fix the speed is shown as 0.
			gpsFixed = gpsData.isFixed();
			if (!gpsFixed) {
				// 没有定位到,实际速度为0
				speedMs = 0;
			} else
				// 实际速度
				speedMs = gpsData.getSpeed();
			// 卫星数
			satellites = gpsData.getSatellites();
			// Counts only the satellites flagged as used in the fix, reading getCount entries of
			// that flag array.
			satelliteCount = 0;
			if (satellites != null) {
				int satelliteTotal = satellites.getCount();
				boolean[] inFixArray = satellites.getUsedInFix();
				// 有效卫星数目
				for (int i = 0; i < satelliteTotal; i++)
					if (inFixArray[i])
						satelliteCount++;
			}
			updateSpeedText();
	}

	public void resetAnimation()
	{
		// The next frame starts the start-up sweep again.
		firstFrame = true;
	}
	
	public void snapDisplayedSpeed()
	{
		// Jumps the needle to the current target without animating.
		displayedValue = targetValue;
	}

	private void drawSatellites(int scope, Bitmap scaledBitmap) {
			//绘制范围
			for (int i = 0; i < scope; i++)
				canvas.drawBitmap(scaledBitmap, satelliteX[i], satelliteY[i], paint);
	}

	public void drawFrame() {

		// Start-up sweep: the needle rises to 266 at 30 per frame, falls back to 0 at the same
		// step, and then follows targetValue using targetStep. From 0 the rise takes 9 frames (0,
		// 30, … 240, then 266), and the fall also takes 9 frames (266, 236, … 26, then 0).
		if(firstFrame)
		{
			animTarget = 266;
			animStep = 30;
			firstFrame = false;
			sweptToZero = false;
			sweptToTarget = false;
		}
		
		if(sweptToZero && sweptToTarget)
		{
			animTarget = targetValue;
			animStep = targetStep;
		}
		else if(!sweptToZero && !sweptToTarget)
		{
			// The first flag is set once the needle reaches 266, and the target turns to 0.
			if(animTarget == displayedValue)
			{
				sweptToZero = true;
				animTarget = 0;
			}
		}
		else if(animTarget == displayedValue)
		{
			sweptToTarget = true;
			animTarget = targetValue;
		}
			
		// Each step is capped at the target, so the needle never overshoots and stops exactly on
		// it.
		if ((animTarget - displayedValue) >= 0) {
			if ((displayedValue + animStep) >= animTarget)
				displayedValue = animTarget;
			else
				displayedValue += animStep;
		} else {
			if ((displayedValue - animStep) <= animTarget)
				displayedValue = animTarget;
			else
				displayedValue -= animStep;
		}

		try {
			// There is no holder lock here because the caller, drawIfActive, already holds this
			// object's lock.
			canvas = holder.lockCanvas();

			canvas.setDrawFilter(drawFilter);

			// 同步清空画面
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			this.setNeedleMatrix(needleMatrix, displayedValue, needleX, needleY, pivotX, pivotY);
			canvas.drawBitmap(arrowBitmap, needleMatrix, paint);

			paint.setTextAlign(Paint.Align.CENTER);

			// 绘制顶部读数
			paint.setTextSize(textSize * 0.3f);
			
			// The shared formatter switches to whole numbers for the heading; updateSpeedText sets
			// "0.0" again before it formats a speed.
			speedFormat.applyPattern("0");
			
			canvas.drawText(
					DurationUtils.getDirectionName(resources,heading) + " " + speedFormat.format(heading), centerX, centerY - topLabelY, paint);

			canvas.drawText("\ufe3f", centerX, centerY - symbolY, paint);
			// 绘制GPS信号
			drawSatellites(5, gpsSignalLightScaled);
			//给confine赋值
			int confine = satelliteCount;
			if (satelliteCount > 0 && gpsFixed) {
				
				if(confine > 10)
					confine=10;
				drawSatellites((int)Math.ceil(confine/2f), gpsSignalScaled);
			}

			canvas.drawBitmap(gpsTextScaled, gpsTextX, gpsTextY, paint);

			paint.setTypeface(typeface);
			paint.setColor(resources.getColor(R.color.white));

			paint.setTextSize(textSize);

			canvas.drawText(speedText, centerX, centerY, paint);

			paint.setTextSize(unitTextSize);
			canvas.drawText(unitText, centerX, centerY + unitY, paint);
		} catch (Exception ex) {
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}


	// Bitmap对象回收
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// A zero size is ignored. On every size change the old scaled bitmaps are recycled and
		// rebuilt for the new width, and startThreads creates threads only where none are running.
		if (width > 0 && height > 0) {
			locationHelper.start();
			// 获取视图的大小
			viewWidth = width;
			viewHeight = height;
			stopDrawing();
			startDrawing();
			startThreads();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Heading updates and the threads are stopped before the bitmaps are recycled, and
		// stopDrawing's lock waits for any frame in progress.
		locationHelper.stop();
		stopThreads();
		stopDrawing();
	}

	@Override
	public void onHeadingChanged(float degrees) {
		// Read by the next frame's heading label.
		this.heading = degrees;
	}

	// 绘画线程
	class RefreshThread extends Thread {
		/**
		 * volatile so the loop sees a flag that is set from another thread.
		 */
		public volatile boolean stopRequested = false;
		private int delayMillis = 1000;
		public RefreshThread(int delay)
		{
			delayMillis = delay;
		}
		
		@Override
		public void run() {
			while (stopRequested == false) {
				// drawIfActive draws only between startDrawing and stopDrawing; at other times
				// this thread just sleeps.
				drawIfActive();
				try{Thread.sleep(delayMillis);}catch(Exception ex){}
			}
		}
	}
	
	// 数据加载线程
	class DataThread extends Thread {
		public volatile boolean stopRequested = false;
		private int delayMillis = 1000;
		public DataThread(int delay)
		{
			delayMillis = delay;
		}
		
		@Override
		public void run() {
			while (stopRequested == false) 
			{
				loadGpsData();

				try{Thread.sleep(delayMillis);}catch(Exception ex){}				
			}
		}
	};
}
