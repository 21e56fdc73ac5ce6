/*
 * Holds a mutable integer pair that prints as text or CSV and sorts by squared distance from the
 * origin.
 */
package Data;

public class IJ implements Comparable<IJ>{
	private int i;
	private int j;
	public IJ(int i,int j) {
		this.i=i;
		this.j=j;
	}
	@Override
	public String toString() {
		return String.format("IJ[%d,%d]", i,j);
	}
	public int getI() {
		return i;
	}
	public int getJ() {
		return j;
	}
	public String toCSV() {
		return String.format("%d,%d", i,j);
	}
	/**
	 * IJs are sorted by squared distance from IJ[0,0]
	 */
	@Override
	public int compareTo(IJ ij) {
		return Double.compare(i*i+j*j,ij.i*ij.i+ij.j*ij.j);
	}
	public void shift(double di, double dj) {
		// The cast truncates toward zero: i=2 and di=-2.5 give -0.5, which is stored as 0.
		i=(int) (i+di);
		j=(int) (j+dj);
	}
}
