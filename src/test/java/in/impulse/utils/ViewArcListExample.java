/*
 * Gives ViewArcList an adapter of four fixed-size labels, lays it out in a 500 px square, and
 * prints and checks each label's place against the square's middle.
 */
package in.impulse.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The example of ViewArcList: four 90 px square labels laid round a circle of radius 175, and where they stand. */
@RunWith(RobolectricTestRunner.class)
public class ViewArcListExample {
    @Test
    public void laysViewsRoundItsCircle() {
        final Context context = RuntimeEnvironment.getApplication();
        ViewArcList arc = new ViewArcList(context, null);
        arc.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 4;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView label = new TextView(context);
                label.setText("Item " + position);
                label.setWidth(90);
                label.setHeight(90);
                return label;
            }
        });
        // EXACTLY specs fix the size at 500 px, so every child centre is measured from (250, 250).
        arc.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 500, 500);
        assertEquals(4, arc.getChildCount());
        for (int i = 0; i < arc.getChildCount(); i++) {
            View child = arc.getChildAt(i);
            // x and y are the child's centre relative to that middle.
            double x = child.getLeft() + child.getWidth() / 2.0 - 250, y = child.getTop() + child.getHeight() / 2.0 - 250;
            System.out.printf("%s stands at (%d, %d), %.0f from the centre%n",
                    ((TextView) child).getText(), child.getLeft(), child.getTop(), Math.hypot(x, y));
            // Each centre must lie 175 px from the middle, within 2 px.
            assertEquals(175, Math.hypot(x, y), 2);
            // Corners about 90 px apart on a radius of 175 mean a step of 2 asin(45 / 175), near
            // 29.8 degrees, so the four labels cover about 89 degrees of the circle rather than
            // all of it.
            if (i > 0) // each stands about its own size from the one before
                assertEquals(90, Math.hypot(child.getLeft() - arc.getChildAt(i - 1).getLeft(),
                        child.getTop() - arc.getChildAt(i - 1).getTop()), 3);
        }
    }
}
