/*
 * Lays out children like a LinearLayout, but clips its drawing to a rounded rectangle inside the
 * padding. The rectangle has square top corners and rounded bottom corners of radius 50. onDraw
 * rebuilds the clip path on every draw, so a change in size or padding takes effect on the next
 * draw.
 */
package com.welrerel.play.wordcloud.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {

	final float cornerRadius = 50.0f;
	// Square top corners, rounded bottom corners
	float[] cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
	Path clipPath;
	RectF bounds;
	
	public RoundedLinearLayout(Context context) {
		super(context);
		init();
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The path and rectangle are made once and reused, so drawing allocates nothing.
	 */
	private void init(){
		
		clipPath = new Path();
		bounds = new RectF();
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The bounds sit inside the padding; for example, width 400 with padding 10 on each side
		// gives 10 to 390.
		bounds.set(getPaddingLeft(), getPaddingTop(), 
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// The reset keeps shapes from earlier draws from piling up in the path.
		clipPath.reset();
		clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CCW);
		
		// The clip is set after the layout's own drawing, so it shapes what is drawn later on this
		// canvas, such as the children.
		canvas.clipPath(clipPath);
		
	}
	
}
