/*
 * Tests whether two axis-aligned squares overlap. Each square is given by its corner point and
 * side length. The test checks whether a horizontal edge of either square crosses a vertical edge
 * of the other.
 */
package com.alnora.yndl.data;

import android.graphics.Point;

public class Algorithm {
	// 判断图形否相交
	public static boolean checkIsCross(Point p1, int w1, Point p2, int w2) {
		return checkIsCross(p1.x, p1.y, w1, p2.x, p2.y, w2);
	}

	public static boolean checkIsCross(int ax, int ay, int aw, int bx, int by,
			int aw_b) {

		// 判断点b是否在a的包围内警告重复线段不会判断到
		int arx = ax + aw;
		int bry = by + aw_b;
		if (check(ax, ay, arx, ay, bx, by, bx, bry)
				|| check(ax, ay, arx, ay, bx + aw_b, by, bx + aw_b, bry)) {
			return true;
		}
		int allay = ay + aw;
		if (check(ax, allay, arx, allay, bx, by, bx, bry)
				|| check(ax, allay, arx, allay, bx + aw_b, by, bx + aw_b, bry)) {
			return true;
		}

		// 判断点a是否在b的包围内警告重复线段不会判断到
		if (check(bx, by, bx + aw_b, by, ax, ay, ax, allay)
				|| check(bx, by, bx + aw_b, by, arx, ay, arx, allay)
				|| check(bx, bry, bx + aw_b, bry, ax, ay, ax, allay)
				|| check(bx, bry, bx + aw_b, bry, arx, ay, arx, allay)) {
			return true;
		}

		return false;
	}

	// 判断水平线段(a,b)与竖直线段(c,d)是否相交
	public static boolean check(int ax, int ay, int bx, int by, int cx, int cy,
			int dx, int dy) {
		// The horizontal segment's y is taken from by, so callers pass equal ay and by. Endpoints
		// count, so edges that only touch still report a crossing.
		return cx >= ax && cx <= bx && by >= cy && by <= dy;
	}
}
