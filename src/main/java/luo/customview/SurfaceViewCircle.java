/*
 * Draws a half-ring gauge on a transparent surface: a faint gray track, a colored arc whose sweep
 * is the set angle, a title in the top margin, left and right labels under the arc ends, and a
 * large main value with a unit label in the bottom band. All sizes scale from a 120-pixel-high
 * reference. The setters only store values, and nothing appears until redraw runs. redraw needs
 * updateLayout to have built arcRect first, and surfaceChanged calls them in that order.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import luo.digitaldashboardgps.R;

public class SurfaceViewCircle extends SurfaceView implements SurfaceHolder.Callback 
{		
	private float width, height;	
	private SurfaceHolder holder;
	private Canvas canvas;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	private Resources resources;
	/**
	 * Derived by updateLayout from the view size; arcRect is the bounding box of the circle built
	 * from these three values.
	 */
	private float centerX, arcCenterY, arcRadius;
	//绘制参数
	//所有绘制参数的缩放比率，以视图高度120为基准
	private float scale = 1.0f;		
	//圆环宽度比率，以arcRadius为基准，这不是真正的笔宽
	private float strokeRatio = 0.15f;  		
	//上边距，圆环线不能顶到视图顶端，否则画不全
	private float topMargin = 20;		
	//下边距，在下边距以内的区域放置一些文字
	private float bottomMargin = 20;
	private String title = "Time";
	private String leftValue = "00:00:00";
	private String rightValue = "00:18:56";
	private String unitLabel = "hh:mm:ss";
	private String mainValue = "00:16:56";
	private float textSize = 16;
	private Typeface typeface;
	private int whiteColor, orangeColor, gray, black,circleColor;
	/**
	 * Sweep in degrees, measured clockwise from the ring's left end: 90 fills up to the top and
	 * 180 fills the whole half ring. Values are not clamped.
	 */
	private float angle = 0;
	private RectF arcRect = null;
	
	public SurfaceViewCircle(Context context, AttributeSet attrs) 
	{
		super(context, attrs);		
		
		this.setZOrderOnTop(true);
		holder = this.getHolder();
		holder.addCallback(this);  
		holder.setFormat(PixelFormat.TRANSLUCENT);
		this.setFocusable(true);
		
		//创建一个画笔
		paint = new Paint();
		
		//启用抗锯齿和使用设备的文本字距
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		resources = this.getResources();
		typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/digital.ttf");
		
		this.whiteColor = resources.getColor(R.color.white);
		this.orangeColor = resources.getColor(R.color.orange);	
		this.circleColor = orangeColor;
		this.gray = resources.getColor(R.color.gray);
		this.black = resources.getColor(R.color.black);
	}
	
	public void setValue(String value)
	{
		this.mainValue = value;
	}
	
	public void setValueLabelRight(String value)
	{
		this.rightValue = value;
	}
	
	public void setValueLabelLeft(String value)
	{
		this.leftValue = value;
	}
	
	public void setLabels(String title,
			String left,
			String unit,String right)
	{
		this.title = title;
		this.leftValue = left;
		this.unitLabel = unit;
		this.rightValue = right;
	}
	
	public void setCircleColor(int color)
	{
		circleColor = color;
	}
	
	public void setAngle(float angle)
	{
		this.angle = angle;
	}
	
	public void updateLayout()
	{
		// Example: a view 240 high gives scale 2, so both margins become 40 and textSize becomes
		// 32.
		scale = height/120f;
		
		//缩放上边距，让看起来一直是一样的
		topMargin = 20 * scale;
		bottomMargin = 20 * scale;

		centerX = width / 2;
		
		//根据视图的宽高比和外框大小预留边距
		if ((height - topMargin - bottomMargin) * 2 <= width) {
			//上半圆绘制
			arcRadius = (height - topMargin - bottomMargin)
					/ (1 + strokeRatio);
			arcCenterY = height - bottomMargin;
		} else {
			//宽度不够时按宽度计算半径
			arcRadius = (width / 2) / (1 + strokeRatio);
			// Here the ring's outer edge, arcRadius × (1 + strokeRatio), equals half the width.
			// The centre is lowered by that same amount so that the top edge meets topMargin.
			arcCenterY = topMargin + arcRadius * (1 + strokeRatio);
		}
		
		arcRect = new RectF(centerX - arcRadius, arcCenterY
				- arcRadius, centerX + arcRadius, arcCenterY
				+ arcRadius);
		
		textSize = 16 * scale;
	}
	
	private void drawGauge(Canvas canvas, Paint paint) 
	{	
		paint.setStyle(Paint.Style.STROKE);
		// A Paint stroke straddles its path, so half of this width, arcRadius × strokeRatio, lies
		// outside arcRect; that is the share the (1 + strokeRatio) divisor in updateLayout
		// reserves.
		paint.setStrokeWidth((arcRadius * strokeRatio * 2));
		paint.setColor(resources.getColor(R.color.gray));
		// setColor also replaces the alpha, so the alpha must be set after it; the next setColor
		// restores circleColor's own alpha for the value arc.
		paint.setAlpha(80);
		// Start angle 180 is the left end; a 180-degree clockwise sweep passes over the top and
		// gives the upper half circle.
		canvas.drawArc(arcRect, 180, 180, false, paint); 
		
		paint.setColor(circleColor);
		canvas.drawArc(arcRect, 180, angle, false, paint);
		
		paint.setStyle(Paint.Style.FILL); 
		paint.setColor(gray);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		
		Rect rect = new Rect();
		paint.getTextBounds(title, 0, title.length(), rect);
		// A baseline at (topMargin + text height) / 2 centres the title in the top margin: with a
		// margin of 20 and text 12 high, the baseline is 16 and the text spans 4 to 16.
		canvas.drawText(title, centerX, (topMargin + rect.height()) / 2, paint);
		
		paint.getTextBounds(leftValue, 0, leftValue.length(), rect);
		// A baseline at height − (bottomMargin − h) / 2 centres text of height h in the bottom
		// band; the right label below reuses the height measured here for leftValue.
		canvas.drawText(leftValue, centerX - arcRadius, height - (bottomMargin - rect.height()) / 2, paint);
		
		canvas.drawText(rightValue, centerX + arcRadius, height - (bottomMargin - rect.height()) / 2, paint);
		
		paint.setTextSize(textSize * 0.9f);		
		paint.getTextBounds(unitLabel, 0, unitLabel.length(), rect);
		// The unit label's baseline is one text height below the arc's centre line, so its top
		// edge touches that line.
		canvas.drawText(unitLabel, centerX, height - bottomMargin + rect.height(), paint);
		
		paint.setColor(black);
		float factor = 1.4f;
		paint.setTextSize(textSize*factor);
		
		paint.getTextBounds(mainValue, 0, mainValue.length(), rect);
		// The main value is 1.4 times larger and rests a quarter of its height above the centre
		// line, inside the half ring just above the unit label.
		canvas.drawText(mainValue, centerX, height - bottomMargin - rect.height()*0.25f, paint);
		
	}
	
	
	public void redraw()	
	{
		// Locking on the holder keeps redraw calls from different threads from locking the canvas
		// at the same time.
		synchronized (holder) 
		{
			try
			{
				canvas = holder.lockCanvas();
				
				canvas.setDrawFilter(drawFilter);
				
				//同步清空画面
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
							
				drawGauge(canvas, paint);
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				// lockCanvas returns null when the surface is not ready, so only a canvas that was
				// actually locked is posted back.
				if(canvas != null && holder != null)
					holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{	
	
	}	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		//获取视图的大小
		this.width = width;
		this.height = height;    
				
		// arcRect is null until updateLayout runs, so the layout has to be computed before
		// drawing.
		updateLayout();
		redraw();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{	

	}
}
