/*
 * Axis-aligned rectangle stored as normalized, inclusive edges; every edge set to
 * Integer.MIN_VALUE means empty.
 */
package unnamed;

public final class Rect {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect() {
		clear();
	}

	public Rect(final int x1, final int y1, final int x2, final int y2) {
		set(x1, y1, x2, y2);
	}

	/**
	 * Edges are ordered so left <= right and top <= bottom whatever corners are given, so
	 * (5,8,1,2) gives left 1, right 5, top 2, bottom 8.
	 */
	public final void set(final int x1, final int y1, final int x2, final int y2) {
		if (x1 < x2) {
			left = x1;
			right = x2;
		} else {
			left = x2;
			right = x1;
		}

		if (y1 < y2) {
			top = y1;
			bottom = y2;
		} else {
			top = y2;
			bottom = y1;
		}
	}

	// Integer.MIN_VALUE in left marks an empty rectangle
	public final void clear() {
		 left = Integer.MIN_VALUE;
		 right = Integer.MIN_VALUE;
		 top = Integer.MIN_VALUE;
		 bottom = Integer.MIN_VALUE;
	}

	public final boolean isEmpty() {
		return left == Integer.MIN_VALUE;
	}
	
	public final void translate(final int x, final int y) {
		if (left == Integer.MIN_VALUE) {
			return;
		}

		left += x;
		right += x;
		top += y;
		bottom += y;
	}

	public final boolean intersects(final Rect rect) {
		if (isEmpty() || rect.isEmpty()) return false;
		
		// Edges are inclusive, so rectangles that only share a border count as intersecting.
		return !((left > rect.right) || (rect.left > right) || (top > rect.bottom) || (rect.top > bottom));
	}

	public final int overlapWidth(final Rect rect) {
		// Measured from one rect's right edge to the other's left edge, so spans 0-10 and 4-20
		// give 6.
		if (!(intersects(rect))) return 0;
		
		if (left < rect.left)
			return right - rect.left;
		
		return rect.right - left;
	}
	
	public final int overlapHeight(final Rect rect) {
		if (!(intersects(rect))) return 0;
		
		if (top < rect.top)
			return bottom - rect.top;
		
		return rect.bottom - top;
	}
	
	public final boolean contains(final int x, final int y) {
		return ((x >= left) && (x <= right) && (y >= top) && (y <= bottom));
	}

	public final int width() {
		// This is the edge difference, so a 0-10 span gives 10 although 11 points are contained.
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}
}
