package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RemoteViews;

/**
 * An ImageView that preserves aspect ratio when the width/height are not known.
 * 1) You can specify one dimension, the other will be computed according to the aspect ratio.
 * 2) You can let each dimension be computed according to the aspect ratio with a max value
 */
@RemoteViews.RemoteView public class ScaleImageView extends ImageView {
	/**
	 * The limits start at Integer.MAX_VALUE, so the min() calls in resolveBoundedSize change
	 * nothing until setMaxWidth or setMaxHeight is called.
	 */
	private int maxWidthLimit, maxHeightLimit;
	/**
	 * This field has no initializer, so a value assigned while the superclass constructor runs is
	 * kept.
	 */
	private boolean adjustBounds;

	public ScaleImageView(Context context) {
		super(context);
		maxWidthLimit = Integer.MAX_VALUE;
		maxHeightLimit = Integer.MAX_VALUE;
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxWidthLimit = Integer.MAX_VALUE;
		maxHeightLimit = Integer.MAX_VALUE;
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxWidthLimit = Integer.MAX_VALUE;
		maxHeightLimit = Integer.MAX_VALUE;
	}

	/**
	 * AT_MOST caps at the smallest of content, spec and limit. EXACTLY ignores the limit.
	 * UNSPECIFIED caps only at the limit. Example: content 300, AT_MOST 200, limit 250 gives 200.
	 */
	private int resolveBoundedSize(int contentSize, int maxSizeLimit, int measureSpec) {
		int measuredSize = contentSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch(specMode) {
		case MeasureSpec.AT_MOST:
			measuredSize = Math.min(Math.min(measuredSize, specSize), maxSizeLimit);
			break;
		case MeasureSpec.EXACTLY:
			measuredSize = specSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			measuredSize = Math.min(measuredSize, maxSizeLimit);
			break;
		}
		return measuredSize;
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		int drawableWidth, drawableHeight;
		boolean resizeWidth = false;
		boolean resizeHeight = false;

		// Get the measure modes of this view
		int myWidthSpec = MeasureSpec.getMode(widthMeasureSpec);
		int myHeightSpec = MeasureSpec.getMode(heightMeasureSpec);

		// get the intrinsic dimensions of the drawable
		float aspectRatio = 0;
		if(d==null) {
			aspectRatio = 0;
			drawableWidth = 0;
			drawableHeight = 0;
		} else {
			drawableWidth = d.getIntrinsicWidth();
			drawableHeight = d.getIntrinsicHeight();
			// A drawable with no intrinsic size reports -1. Forcing 1 keeps the aspect ratio
			// finite and nonzero.
			if(drawableWidth<=0) drawableWidth = 1;
			if(drawableHeight<=0) drawableHeight = 1;
			if(adjustBounds) {
				// A dimension given EXACTLY is fixed by the parent and is never resized.
				resizeWidth = myWidthSpec!=MeasureSpec.EXACTLY;
				resizeHeight = myHeightSpec!=MeasureSpec.EXACTLY;
				aspectRatio = (float) drawableWidth / (float) drawableHeight;
			}
		}

		//calculate required paddings
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();

		int widthSize;
		int heightSize;

		//if neither dimension may be resized,
		//measure the traditional way.
		if(!resizeWidth && !resizeHeight) {
			widthSize = resolveSize(Math.max(pleft + pright + drawableWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
			heightSize = resolveSize(Math.max(ptop + pbottom + drawableHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
		} else {
			// At least one dimension may be resized
			widthSize = resolveBoundedSize(pleft+drawableWidth+pright, maxWidthLimit, widthMeasureSpec);
			heightSize = resolveBoundedSize(ptop+drawableHeight+pbottom, maxHeightLimit, heightMeasureSpec);
			// Constrain to the aspect ratio?
			if(aspectRatio!=0) {
				float actualAspectRatio = (float) (widthSize-pleft-pright) / (float) (heightSize-ptop-pbottom);
				// The tolerance stops float rounding from triggering a readjustment.
				if(Math.abs(actualAspectRatio - aspectRatio) > 1e-07) {
					// The current size doesn't match our aspect ratio so
					// we need to adjust one of the sizes. Try the width first,
					// then the height if the width could not be adjusted
					boolean adjusted = false;
					if(resizeWidth) {
						// Example: height 220 with 10+10 padding and ratio 1.5 gives 300 content
						// plus 20 padding, 320.
						int desiredWidthSize = pleft+pright+(int)((heightSize-ptop-pbottom)*aspectRatio);
						// When the height is also resizable, the width from the first pass remains
						// the upper bound.
						if(!resizeHeight) {
							widthSize = resolveBoundedSize(desiredWidthSize, maxWidthLimit, widthMeasureSpec);
						}
						// Allowed to resize to the desired width
						if(desiredWidthSize<=widthSize) {
							widthSize = desiredWidthSize;						
							adjusted = true;
							}
					}
	
					// The height is tried only when the width could not be fitted.
					if(!adjusted && resizeHeight) {
						int desiredHeightSize = ptop+pbottom+(int)((widthSize-pleft-pright)/aspectRatio);
						if(!resizeWidth) {
							heightSize = resolveBoundedSize(desiredHeightSize, maxHeightLimit, heightMeasureSpec);
						}
						if(desiredHeightSize<=heightSize) {
							heightSize = desiredHeightSize;
						}
						}
					}
				}
			}
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		// A copy is kept because onMeasure reads adjustBounds.
		super.setAdjustViewBounds(adjustViewBounds);
		this.adjustBounds = adjustViewBounds;
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		this.maxHeightLimit = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		this.maxWidthLimit = maxWidth;
	}
}
