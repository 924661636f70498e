/*
 * Places the views an adapter supplies on a circle around the centre of this view group. On the
 * first layout after an adapter is set, onLayout creates and measures views until the accumulated
 * angle reaches sweepAngle or the items run out; every layout then calls layoutChildrenInCircle to
 * position the existing children. Each child takes an angle worked out from half its smaller side,
 * treated as a chord of the circle, plus angleGap. setAdapter clears the children so that the next
 * layout rebuilds them.
 */
package in.impulse.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewArcList extends AdapterView<Adapter> {
    private float startAngle = 0.0f;    // In Degrees;
    private float sweepAngle = 360.0f;  // In Degrees
    private float angleGap = 0.0f;
    private float radius = 200.0f;
    private Adapter adapter;

    // ========================= Constructors =======================================

    public ViewArcList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor uses 175 raw pixels, while the other two convert 100 dp to pixels.
        radius = 175.0f;
    }

    public ViewArcList(Context context) {
        super(context);
        radius = (float)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
    }

    public ViewArcList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = (float)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
    }

    /**
     * Method to put children in their appropriate positions
     */
    private void layoutChildrenInCircle() {
        // Placement starts at 0 degrees, not at startAngle, at the left of centre, and runs
        // clockwise on screen because x and y are subtracted from the centre.
        double currentAngle = 0.0d;
        double circumference = Math.PI * radius * 2.0f;
        double radiusSq = Math.pow(radius, 2.0);

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            double maxSize = Math.min(width, height) / 2.0;

            double x = radius * Math.cos(Math.toRadians(currentAngle));
            double y = radius * Math.sin(Math.toRadians(currentAngle));

            // By the law of cosines, a chord of length s on a circle of radius r subtends
            // acos((2r² − s²)/(2r²)); for r = 100 and a 100×60 child, s = 30 and the angle is
            // about 0.301 rad, so theta is about 34.5 degrees.
            final double angle = Math.acos((2.0 * radiusSq - Math.pow(maxSize, 2.0)) / (2.0 * radiusSq));
            double theta = Math.toDegrees(2.0 * angle);

            int l = (int) (getWidth() / 2 - x - width / 2);
            int t = (int) (getHeight() / 2 - y - height / 2);
            child.layout(l, t, l+width, t+height);

            currentAngle += theta + angleGap;
        }
    }

    /**
     * Set up each child appropriately.
     *
     * @param child
     */
    private void addAndMeasureChild(View child) {
        LayoutParams params = child.getLayoutParams();
        if (params == null)
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

        // addViewInLayout attaches the child without requesting another layout, which matters
        // because this runs inside onLayout.
        addViewInLayout(child, -1, params, true);
        this.getWidth();
        // Measure the child at its natural size
        child.measure(0, 0);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        // The list has no selection.
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.YELLOW);
        p.setStrokeWidth(1.0f);

        float x = 0.0f;
        float y = 0.0f;
        // Draws a yellow line one pixel wide from the top-left corner to the centre of the view.
        canvas.drawLine(x, y, getWidth() / 2, getHeight() / 2, p);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null)
            return;

        if (getChildCount() == 0) {
            double circumference = 2 * radius * Math.PI;
            double radiusSq = Math.pow(radius, 2);

            int i = 0;
            int adapterCount = adapter.getCount();
            float currentAngle = startAngle;

            // The angle is checked before each item is added, so the last child may reach past
            // sweepAngle.
            while (currentAngle < sweepAngle && i < adapterCount) {
                View child = adapter.getView(i, null, this);
                addAndMeasureChild(child);

                float w = child.getMeasuredWidth();
                float h = child.getMeasuredHeight();

                float maxSize = Math.min(w, h) / 2;
                double angle = Math.acos((2 * radiusSq - Math.pow(maxSize, 2)) / (2 * radiusSq));
                float arcDegrees = (float) ((float) (2.0f * radius * angle) * 180.0f / (Math.PI * radius));

                currentAngle += (float) Math.toDegrees(2.0d * angle) + angleGap;
                ++i;
            }
        }
        layoutChildrenInCircle();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int i) {
        throw new UnsupportedOperationException("Not supported");
    }

}
