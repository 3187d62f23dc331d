/*
 * Draws the image and, when enabled, an outlined band along the bottom edge instead of a full
 * border.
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

public class UnderLineImageView extends ImageView {
	protected int borderColor = Color.RED;
	protected int borderwidth = 6;
	protected boolean showBoder = false;
	protected Paint mPaint = new Paint();

	public UnderLineImageView(Context context) {
		super(context);
		mPaint.setColor(borderColor);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(borderwidth);
	}

	public UnderLineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(borderColor);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(borderwidth);
	}

	public void setColour(int color) {
		this.borderColor = color;
		mPaint.setColor(color);
	}

	/**
	 * Only the band height changes; the stroke keeps the width set in the constructor.
	 */
	public void setBorderWidth(int width) {
		this.borderwidth = width;
	}

	public void setShowBorder(boolean b) {
		showBoder = b;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBoder) {
			Rect rec = canvas.getClipBounds();
			rec.bottom -= 1;
			rec.right -= 1;
			// For a 100 by 40 view with width 6, the band is the rectangle 0,34 to 100,40,
			// outlined rather than filled because the paint uses STROKE.
			canvas.drawRect(0, getHeight() - borderwidth, getWidth(), getHeight(), mPaint);

		}
	}

}
