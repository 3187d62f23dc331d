/*
 * Draws the normal image and, when enabled, a stroked rectangle just inside the view's clip
 * bounds. The colour and width setters update the shared Paint, so the next draw uses them.
 */
package com.landevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderedImageView extends ImageView {
	protected int borderColor = Color.RED;
	protected int borderwidth = 12;
	protected int paddingwidth = 2;
	protected boolean showBoder = false;
	protected Paint borderPaint = new Paint();

	public BorderedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(borderwidth);
	}
	

	public BorderedImageView(Context context) {
		super(context);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(borderwidth);
	}
	
	public void setColour(int color)
	{
		this.borderColor = color;
		borderPaint.setColor(color);
	}
	
	public void setBorderWidth(int width)
	{
		this.borderwidth = width;
		borderPaint.setStrokeWidth(width);
	}
	
	/**
	 * Only this setter calls invalidate, so colour or width changes appear on the next redraw.
	 */
	public void setShowBorder(boolean b)
	{
		showBoder = b;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBoder)
		{
			// Each edge moves in by half the stroke width because a stroke is centred on the edge.
			// With width 12 the inset is 6, so the stroke covers the outer 12 pixels. Odd widths
			// round down: 5 gives 2.
			Rect rect = canvas.getClipBounds();
			rect.top+= borderwidth/2;
			rect.left += borderwidth/2;
			rect.right -= borderwidth/2;
			rect.bottom -= borderwidth/2;
			canvas.drawRect(rect, borderPaint);
		}
	}
	

}
