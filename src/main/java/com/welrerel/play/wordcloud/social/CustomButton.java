/*
 * Button that draws an extra small string near its lower-right corner, on top of the normal button
 * rendering. initPaints sets up two anti-aliased paints and sets the small string to "10"; the
 * three-argument constructor then clears both strings to empty. setSubString stores new text and
 * requests a redraw, and onDraw recomputes the size and position on every frame.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

public class CustomButton extends Button 
{
	/**
	 * Pixel text size applied in initPaints; onDraw replaces it on each draw.
	 */
	final float defaultSubSize =  22.5f;
	private int subScale = 15;
	 private Paint subPaint, superPaint;
	 private String subString, superString;
	 
	public CustomButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initPaints();
		
		// Set after initPaints, so this constructor starts with no sub text, while the other two
		// keep "10".
		subString = "";
		superString = "";
		
	}
	
    private void initPaints() 
    {
    	
	    subPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	    superPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	    
        setSubColor(Color.BLACK);
        setSuperColor(Color.BLACK);
        setSubSize(defaultSubSize);
        setSubString("10");
	}
    
	public CustomButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initPaints();
	}

	public CustomButton(Context context) 
	{
		super(context);
		initPaints();
	}
	
	protected String getSubString()
	{
		return this.subString;
	}
	
	protected String getSuperString()
	{
		return this.superString;
	}
	
	public float getSubSize()
	{
		return this.subPaint.getTextSize();
	}
		
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
        final float width = getWidth();
        final float height = getHeight();		
        final DisplayMetrics metrics = getResources().getDisplayMetrics(); 
        
        // Resets the sub text size to 15 times the screen density on every draw, so a size set
        // earlier through setSubSize does not last.
        setSubSize(15*metrics.density);
        if (subString!=null)
        {
    	    // x moves left by an estimate of the string's width, then takes 87.5 percent of what
    	    // remains. For width 200, density 2 and "10": 15/1.5*2*2 = 40, and (200-40)*0.875 =
    	    // 140. The baseline sits at 87.5 percent of the height.
    	    canvas.drawText(subString, (width-(subScale/1.5f*metrics.density*this.subString.length()))*.875f, height*.875f,  subPaint );
        }
	}
	  
	  @Override
	  public void setText (CharSequence text, TextView.BufferType type)
	  {
		  super.setText(text, type);
	  }

      public void setSubColor( int color )
      {
          subPaint.setColor( color );
      }
	  
      public void setSubSize( float textSize )
      {
          subPaint.setTextSize( textSize );
      }
      
	  protected void setSubString(String subText)
	  {
		  this.subString = subText;
		  invalidate();
	  }
	  
      public void setSuperColor( int color )
      {
          superPaint.setColor( color );
      }
      
      public void setSuperSize( int textSize )
      {
          superPaint.setTextSize( textSize );
      }
	  
	  protected void setSuperString(String superText)
	  {
		  this.superString = superText;
		  invalidate();
	  }

}
