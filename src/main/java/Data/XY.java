/*
 * Holds a mutable double pair that prints to one decimal place, as text or CSV, and sorts by
 * squared distance from the origin.
 */
package Data;

public class XY implements Comparable<XY>{
	private double x;
	private double y;
	public XY(double x,double y) {
		this.x=x;
		this.y=y;
	}
	@Override
	public String toString() {
		return String.format("XY[%.1f,%.1f]", x,y);
	}
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public String toCSV() {
		return String.format("%.1f,%.1f", x,y);
	}
	/**
	 * XYs are sorted by squared distance from the origin
	 */
	@Override
	public int compareTo(XY xy) {
		// Points at the same distance, such as (3,4) and (4,3), compare equal.
		return Double.compare(x*x+y*y,xy.x*xy.x+xy.y*xy.y);
	}
	public void shift(double dx, double dy) {
		x+=dx;
		y+=dy;
	}
}
