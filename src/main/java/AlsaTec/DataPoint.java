/*
 * Holds one sample: an index, a position and a measured value, built either from a given XY or
 * from raw x and y coordinates.
 */
package AlsaTec;

import Data.XY;

public class DataPoint
{
	private long index;
	private XY p;
	private double v;

	public DataPoint(long index, XY p, double v)
	{
		this.index = index;
		this.p = p;
		this.v = v;
	}

	public DataPoint(long index, double x, double y, double v)
	{
		this.index = index;
		p = new XY(x, y);
		this.v = v;
	}

	public long getIndex()
	{
		return index;
	}

	public XY getPosition()
	{
		return p;
	}

	public double getValue()
	{
		return v;
	}

	@Override
	public String toString()
	{
		// Renders as DataPoint[index,position, value] using the position's own toString.
		return String.format("DataPoint[%d,%s, %s]", index, p, v);
	}
}
