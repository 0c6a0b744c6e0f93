/*
 * Adds add to java.awt.Point, which returns a shifted clone and leaves this point unchanged.
 */
package lib.awt;

public class Point extends java.awt.Point {

	private static final long serialVersionUID = -4729270629234517830L;

	public Point(int x, int y) {
		super(x, y);
	}

	public Point(java.awt.Point point) {
		this(point.x, point.y);
	}

	public Point add(int dx, int dy) {
		Point p = (Point) clone();
		p.x += dx;
		p.y += dy;
		return p;
	}

}
