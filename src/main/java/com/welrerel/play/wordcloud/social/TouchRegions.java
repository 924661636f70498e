/*
 * Builds touch hit areas for a list of buttons from their on-screen positions and tests a screen
 * point against one button's areas. updateButtonRegions must run first; it stores, by each
 * button's position in the list, four corner rectangles and four corner triangles, plus the
 * button's centre and full bounds. hitTest then reports a hit if the point falls in any of that
 * button's eight areas. The region and triangle arrays have 16 slots, one per button.
 */
package com.welrerel.play.wordcloud.social;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class TouchRegions {

	/**
	 * Corner rectangles per button: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, each a
	 * third of the width and height.
	 */
	protected RectF[][] regions = new RectF[16][4];
	/**
	 * Corner triangles per button: 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right, each
	 * given by three vertices. This order differs from regions, which is harmless because hitTest
	 * checks all four.
	 */
	protected PointF[][][] triangles = new PointF[16][4][3];
	protected ArrayList<Rect> rects = new ArrayList<Rect>();
	protected ArrayList<Point> centers = new ArrayList<Point>();
	/**
	 * Width of the last button examined, including a zero-width one that stopped the update.
	 */
	protected float buttonWidth;

	public TouchRegions() {

	}

	/**
	 * Sign tells which side of the line through v3 and v2 the point v1 lies on, e.g. v1=(0,1),
	 * v2=(1,0), v3=(0,0) gives 0*0 - 1*1 = -1.
	 */
	private float crossProduct(PointF v1, PointF v2, PointF v3) {

		return ((v1.x - v3.x) * (v2.y - v3.y) - (v2.x - v3.x) * (v1.y - v3.y));
	}

	private boolean isInsideTriangle(PointF pt, PointF p1, PointF p2, PointF p3) {
		boolean b1, b2, b3;

		// The point is inside when all three edges give the same sign, which works for either
		// vertex winding; a zero counts as non-negative.
		b1 = crossProduct(pt, p1, p2) < 0.0f;
		b2 = crossProduct(pt, p2, p3) < 0.0f;
		b3 = crossProduct(pt, p3, p1) < 0.0f;

		return ((b1 == b2) && (b2 == b3));

	}

	/**
	 * Right angle at (left, top); passing bottom as top, as buildTriangles does, puts it at the
	 * bottom-left instead.
	 */
	private PointF[] cornerTriangleTopLeft(float left, float top,
			float right, float bottom) {
		PointF A = new PointF(left, top);
		PointF B = new PointF(right, top);
		PointF C = new PointF(left, bottom);

		return new PointF[] { A, B, C };
	}

	private PointF[] cornerTriangleTopRight(float left, float top,
			float right, float bottom) {
		PointF A = new PointF(left, top);
		PointF B = new PointF(right, top);
		PointF C = new PointF(right, bottom);

		return new PointF[] { A, B, C };
	}

	private PointF[][] buildTriangles(float left, float left_inside,
			float right_inside, float right, float top, float top_inside,
			float bottom_inside, float bottom) {

		PointF[][] triangles = new PointF[4][3];

		triangles[0] = cornerTriangleTopLeft(left, top, left_inside,
				top_inside);
		triangles[1] = cornerTriangleTopLeft(left, bottom, left_inside,
				bottom_inside);

		triangles[2] = cornerTriangleTopRight(right_inside, top, right,
				top_inside);
		triangles[3] = cornerTriangleTopRight(right_inside, bottom, right,
				bottom_inside);

		return triangles;
	}

	private boolean regionContains(PointF point, int tileIndex, int regionIndex) {
		// The point is truncated to whole pixels before the test.
		return regions[tileIndex][regionIndex].contains((int) point.x,
				(int) point.y);
	}

	protected boolean hitTriangles(PointF point, int tileIndex, int regionIndex) {
		PointF p1 = triangles[tileIndex][regionIndex][0];
		PointF p2 = triangles[tileIndex][regionIndex][1];
		PointF p3 = triangles[tileIndex][regionIndex][2];

		return isInsideTriangle(point, p1, p2, p3);
	}

	protected float getButtonWidth() {
		return buttonWidth;
	}

	/**
	 * tileIndex must be below the number of buttons stored by the last update, or the slot may be
	 * empty.
	 */
	public boolean hitTest(float x, float y, int tileIndex) {
		boolean hit = false;
		for (int i = 0; i < 4; i++) {
			PointF point = new PointF(x, y);
			hit = (this.hitTriangles(point, tileIndex, i) || regionContains(
					point, tileIndex, i));
			if (hit)
				break;
		}
		return hit;
	}

	/**
	 * This returns false at the first button with zero width. buttons stored before it keep their
	 * entries.
	 */
	public boolean updateButtonRegions(List<CustomButton> buttons) {
		// Receives the button's on-screen x and y from getLocationOnScreen.
		int[] locations = new int[2];

		// Only the lists are cleared; regions and triangles slots are overwritten by index.
		centers.clear();
		rects.clear();

		for (Button b : buttons) {
			b.getLocationOnScreen(locations);

			float w = b.getWidth();
			float h = b.getHeight();
			buttonWidth = w;
			if (w == 0)
				return false;

			// Integer division, so a 101-pixel-wide button at x=0 gets centre x 50.
			centers.add(new Point(b.getWidth() / 2 + locations[0], b.getHeight()
					/ 2 + locations[1]));

			float tw6 = (6.0f * w) / 10.0f;
			float tw4 = (4.0f * w) / 10.0f;
			float th6 = (6.0f * h) / 10.0f;
			float th4 = (4.0f * h) / 10.0f;

			// triangle
			float triangleLeft = locations[0];
			// Each triangle leg is 60% of the size, so for w=100 at x=0 the left triangles span x
			// 0 to 60 and the right ones 40 to 100, overlapping in the middle.
			float triangleLeftInside = locations[0] + tw6;
			float triangleRightInside = locations[0] + tw4;
			float triangleRight = locations[0] + w;

			float triangleTop = locations[1];
			float triangleTopInside = locations[1] + th6;
			float triangleBottomInside = locations[1] + th4;
			float triangleBottom = locations[1] + h;

			// squares: the four corner thirds of the button
			float left_r0 = locations[0];
			// For w=90 at x=0 the left rectangles span x 0 to 30 and the right ones 60 to 90.
			float left_r1 = left_r0 + 1f * w / 3f;
			float right_r0 = left_r0 + 2f * w / 3f;
			float right_r1 = left_r0 + w;

			float top_r0 = locations[1];
			float top_r1 = top_r0 + 1f * h / 3f;
			float bottom_r0 = top_r0 + 2f * h / 3f;
			float bottom_r1 = top_r0 + h;

			RectF r0r = new RectF(left_r0, top_r0, left_r1, top_r1);
			RectF r1r = new RectF(right_r0, top_r0, right_r1, top_r1);
			RectF r2r = new RectF(left_r0, bottom_r0, left_r1, bottom_r1);
			RectF r3r = new RectF(right_r0, bottom_r0, right_r1, bottom_r1);

			PointF[][] triangs = buildTriangles(triangleLeft,
					triangleLeftInside, triangleRightInside, triangleRight,
					triangleTop, triangleTopInside, triangleBottomInside,
					triangleBottom);

			// rects.size() equals this button's index only because the rect is added after the
			// regions are stored; adding it earlier would shift every index by one.
			triangles[rects.size()] = triangs;

			regions[rects.size()][0] = r0r;
			regions[rects.size()][1] = r1r;
			regions[rects.size()][2] = r2r;
			regions[rects.size()][3] = r3r;

			rects.add(new Rect(locations[0], locations[1], locations[0]
					+ b.getWidth(), locations[1] + b.getHeight()));

		}

		return true;
	}
}
