/*
 * Plots a list of track points with one point per horizontal pixel: speed as a translucent filled
 * area, altitude as a line, and a crosshair at a cursor column. The caller sets the data, the
 * maximum speed and the altitude range. updateLayout then turns the surface size into the visible
 * window and the vertical scales, and surfaceChanged runs it only once data is set. Dragging a
 * finger, moveCursorForward or moveCursorBackward moves the cursor. Each redraw scrolls the window
 * by scrollStep when the cursor passes an edge, and reports the cursor's data index to the
 * DrawListener.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import luo.digitaldashboardgps.R;
import luo.util.GpxTrackParser.TrackPoint;

public class SurfaceViewSpeedChartHistory extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener {
	// canvas的宽度和高度
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	// 原始数据集
	private List<TrackPoint> trackData;
	// 速度轴的放缩比例
	private float speedScale = 1;
	// 高度轴参考数据域
	private float minValue, maxValue;
	// 高度轴的放缩比例
	private float valueScale = 1;
	// 坐标原点的坐标
	private float originX, originY;
	// 坐标系内边距
	private int margin = 0;
	// 坐标系内高度和宽度
	private float plotHeight, plotWidth;
	// 坐标系的下右边坐标
	private float plotBottomY, plotRightX;
	// 数据滚动位置索引
	private int scrollIndex = 0;
	// 数据值显示条数
	private int visibleCount;
	// 数据总数
	private int totalCount;
	// 数据滚动步长
	private int scrollStep = 5;
	// 最大速度
	private float maxSpeed = 0;
	private Paint paint;
	private Canvas canvas;
	private PaintFlagsDrawFilter drawFilter;
	private SurfaceHolder holder;
	private int speedColor, elevationColor, cursorColor, elevationCursorColor;
	private int cursorX = 0;
	private int cursorPadding = 0;
	/**
	 * Index into trackData of the point under the cursor, recomputed on every draw.
	 */
	private int cursorDataIndex;

	public SurfaceViewSpeedChartHistory(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setZOrderOnTop(true);
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);

		this.setFocusable(true);
		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		Resources resources = this.getResources();
		speedColor = resources.getColor(R.color.blue);
		elevationColor = resources.getColor(R.color.black);
		cursorColor = resources.getColor(R.color.red);
		elevationCursorColor = resources.getColor(R.color.aqua);

		this.setOnTouchListener(this);
		this.setFocusable(true);
		this.setClickable(true);
		this.setLongClickable(true);
	}

	private DrawListener drawListener;

	public void setDrawListener(DrawListener drawListener) {
		this.drawListener = drawListener;
	}

	/**
	 * Called at the end of each drawn frame, on whichever thread triggered the redraw, with the
	 * clamped cursor data index.
	 */
	public interface DrawListener {
		void onCursorChanged(int index);
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	/**
	 * Altitudes in this range map onto the full plot height; the maximum is the first argument.
	 */
	public void setValueRange(float maxValue, float minValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setSrcTrackDatas(List<TrackPoint> trackDatas) {
		this.trackData = trackDatas;
	}

	public void refresh() {

		redrawChart();
	}

	public void moveCursorForward() {
		cursorX++;
		refresh();
	}

	public void moveCursorBackward() {
		cursorX--;
		refresh();
	}

	private void drawChartContent() {
		// 光标超出显示范围时滚动数据
		if (totalCount > visibleCount) {
			// When the cursor passes the right edge, the window moves forward by scrollStep but
			// never beyond the last full window. Example: with 1000 points, 480 visible,
			// scrollIndex 518 and the cursor at 480, scrollIndex becomes 520, the cap.
			if (cursorX > margin + visibleCount - 1) {
				scrollIndex += scrollStep;
				if (scrollIndex + visibleCount > totalCount)
					scrollIndex = totalCount - visibleCount;
			} else if (cursorX < margin) {
				scrollIndex -= scrollStep;
				if (scrollIndex < 0)
					scrollIndex = 0;
			}
		}
		// The cursor is then pinned inside the window; in the example it returns to column 479 and
		// points at data index 520 + 479 = 999.
		if (cursorX < margin)
			cursorX = margin;
		else if (cursorX > margin + visibleCount - 1)
			cursorX = margin + visibleCount - 1;

		// 计算实际数据索引
		cursorDataIndex = scrollIndex + cursorX - margin;
		if (cursorDataIndex > totalCount - 1)
			cursorDataIndex = totalCount - 1;

		// --------绘画区域--------
		Path path = new Path();
		// Speeds are scaled so that maxSpeed reaches the plot top. With plotHeight 200 and
		// maxSpeed 40 the scale is 5, and a speed of 12 lands at plotBottomY − 60.
		float speed = trackData.get(scrollIndex + 0).speed * speedScale;
		// 超过绘图高度的值要截取
		if (speed > plotHeight)
			speed = plotHeight;
		path.moveTo(originX + 0, plotBottomY - speed);
		int i;
		for (i = 1; i < visibleCount; i++) {
			float speedCur = trackData.get(scrollIndex + i).speed * speedScale;
			if (speedCur > plotHeight)
				speedCur = plotHeight;
			path.lineTo(originX + i, plotBottomY - speedCur);
		}
		// After the last point the path drops to the baseline, so the stroked outline includes the
		// right edge. Closing it back to the origin's baseline then turns the same path into the
		// area filled at alpha 80.
		path.lineTo(originX + i - 1, plotBottomY);
		paint.setColor(speedColor);
		paint.setStyle(Paint.Style.STROKE);
		// Width 0 draws hairlines one pixel wide.
		paint.setStrokeWidth(0);
		canvas.drawPath(path, paint);
		path.lineTo(originX + 0, plotBottomY);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(80);
		canvas.drawPath(path, paint);

		paint.setColor(elevationColor);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		path.reset();
		// 计算第一个点海拔值
		float elevation = (trackData.get(scrollIndex + 0).altitude - minValue) * valueScale;
		if (elevation > plotHeight)
			elevation = plotHeight;
		path.moveTo(originX + 0, plotBottomY - elevation);
		for (i = 1; i < visibleCount; i++) {
			float elevationCur = (trackData.get(scrollIndex + i).altitude - minValue) * valueScale;
			if (elevationCur > plotHeight)
				elevationCur = plotHeight;
			path.lineTo(originX + i, plotBottomY - elevationCur);
		}
		canvas.drawPath(path, paint);

		// --------恢复参数--------
		paint.setAlpha(255);
		paint.setStrokeWidth(0);
		// --------十字光标---------
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(cursorColor);
		// 竖线
		canvas.drawLine(cursorX, plotBottomY, cursorX, originY, paint);
		// 跟踪速度横线
		float cursorSpeed = trackData.get(scrollIndex + cursorX - margin).speed * speedScale;
		if (cursorSpeed > plotHeight)
			cursorSpeed = plotHeight;
		canvas.drawLine(originX, plotBottomY - cursorSpeed, plotRightX, plotBottomY - cursorSpeed, paint);
		paint.setColor(elevationCursorColor);
		// 跟踪海拔横线
		float cursorElevation = (trackData.get(scrollIndex + cursorX - margin).altitude - minValue) * valueScale;
		if (cursorElevation > plotHeight)
			cursorElevation = plotHeight;
		canvas.drawLine(originX, plotBottomY - cursorElevation, plotRightX, plotBottomY - cursorElevation, paint);

		if (drawListener != null)
			this.drawListener.onCursorChanged(cursorDataIndex);

	}

	public void redrawChart() {
		synchronized (holder) {
			try {
				canvas = holder.lockCanvas();
				canvas.setDrawFilter(drawFilter);
				// 同步清空画面
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				drawChartContent();

			} catch (Exception ex) {
			} finally {
				if (canvas != null && holder != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 获取视图的大小
		surfaceWidth = width;
		surfaceHeight = height;
		System.out.println("surfaceChanged");
		if (trackData != null) {
			updateLayout();
			refresh();
		}
	}

	// 如果确定了原始数据，更新布局参数
	public void updateLayout() {
		// One data point per pixel column: the window holds as many points as the plot is wide, or
		// all points if there are fewer, in which case scrolling stays at 0.
		visibleCount = surfaceWidth - margin * 2;
		totalCount = trackData.size();
		if (totalCount > visibleCount) {
			// Keeps the window inside the data after a resize or a shorter list: 1000 points,
			// width 480 and scrollIndex 700 give scrollIndex 520.
			if (scrollIndex + visibleCount > totalCount) {
				scrollIndex = totalCount - visibleCount;
			}
		} else {
			scrollIndex = 0;
			visibleCount = totalCount;
		}
		
		// 重新计算原点坐标
		originX = margin;
		originY = margin;
		plotRightX = surfaceWidth - margin - 1;
		// Minus 1 because the last pixel column and row are at width − 1 and height − 1.
		plotBottomY = surfaceHeight - margin - 1;
		plotHeight = plotBottomY - originY;
		plotWidth = plotRightX - originX;
		// 重新计算放缩比例
		if (maxSpeed != 0)
			speedScale = plotHeight / maxSpeed;
		if (maxValue - minValue != 0)
			valueScale = plotHeight / (maxValue - minValue);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// With one point per column, the touch x picks the data point directly; range checks
			// and scrolling happen in drawChartContent.
			cursorX = (int) e.getX();
			refresh();
		}
			break;
		}
		// Returning false lets the view's own touch handling run as well.
		return false;
	}
}
