/*
 * List view that clips to a rounded rectangle inset by its padding, with corner radii of 15
 * pixels. Each constructor creates the path and rectangle once, and onDraw rebuilds them from the
 * current size on every draw.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewClipper extends ListView {
	Path clipPath;
	RectF clipBounds;

	private void initShapes()
	{
		clipPath = new Path();
		clipBounds = new RectF();
	}
	
	public ListViewClipper(Context context) {
		super(context);
		initShapes();
	}

	public ListViewClipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShapes();
	}

	public ListViewClipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShapes();
	}
	
    @Override
    protected void onDraw(Canvas canvas) 
    {    	
    	super.onDraw(canvas);
    	
    	// For a 300 by 200 view with 10 padding on every side, the bounds run from 10,10 to
    	// 290,190.
    	clipBounds.set(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
    	clipPath.reset();
    	clipPath.addRoundRect(clipBounds, 15, 15, Path.Direction.CCW);
    	canvas.clipPath(clipPath);
    }
}
