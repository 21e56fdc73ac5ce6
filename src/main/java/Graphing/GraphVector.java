/*
 * Indexed series backed by an ArrayList. The four bounds are updated on each add, so the getters
 * return them without scanning. clear resets every bound to 0.
 */
package Graphing;

import Data.XY;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphVector
extends GraphIterable
{
	
	private List<XY> values;
	
	// bounds tracked incrementally on add
	private double xMin;
	
	private double yMin;
	
	private double xMax;
	
	private double yMax;
	
	public GraphVector()
	{
		this.values = new ArrayList<XY>();
	}

	
	@Override
	public String toString()
	{
		return String.format("GraphVector[title=%s,size=%d]", this.getTitle(), this.size());
	}
	
	@Override
	public int size()
	{
		return this.values.size();
	}

	@Override
	public void add(XY xy)
	{
		// n is read before appending, so the first element (n == 0) sets all four bounds directly
		// instead of being compared with the default 0. For example, a first add of (3, -2) gives
		// xMin = xMax = 3 and yMin = yMax = -2.
		final int n = this.size();
		
		double x = xy.getX();
		double y = xy.getY();
		
		xMin = x < xMin || n == 0 ? x : xMin;
		yMin = y < yMin || n == 0 ? y : yMin;
		xMax = x > xMax || n == 0 ? x : xMax;
		yMax = y > yMax || n == 0 ? y : yMax;
		
		this.values.add(xy);
	}

	@Override
	public void clear()
	{
		this.values.clear();
		
		// After a clear, the getters report 0 until the next add.
		xMax = yMax = xMin = yMin = 0;
	}

	@Override
	public double getXMin() { return xMin; }

	@Override
	public double getYMin() { return yMin; }

	@Override
	public double getXMax() { return xMax; }

	@Override
	public double getYMax() { return yMax; }
	
	public XY get(int index)
	{
		// An index outside 0..size()-1 throws IndexOutOfBoundsException from the list.
		return this.values.get(index);
	}

	@Override
	public Iterator<XY> iterator()
	{
		return this.values.iterator();
	}

}
