/*
 * Keeps a titled, ordered list of GraphIterable series and reports bounds that cover all of them
 * together. Series are handed out by the iterator in the order they were added. Each bound starts
 * from zero, so the combined range always includes zero.
 */
package Graphing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphIterables
implements Iterable<GraphIterable>
{
	private String title;
	
	private List<GraphIterable> iterables;
	
	public GraphIterables(String title)
	{
		this.iterables = new ArrayList<GraphIterable>();
		this.title = title;
	}
	
	public GraphIterables()
	{
		this("");
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	@Override
	public String toString()
	{
		return String.format("GraphIterables[title=%s,size=%d]", this.title, this.iterables.size());
	}
	
	public void add(GraphIterable iterable)
	{
		this.iterables.add(iterable);
	}
	
	public int size()
	{
		return this.iterables.size();
	}
	
	public double getXMin()
	{
		// Starting at 0 means the result is never above 0. For example, series whose x values lie
		// in [3, 8] give xMin 0, and an empty collection also gives 0.
		double xMin = 0;
		
		for (GraphIterable iterable : this.iterables) {
			double iterableXMin = iterable.getXMin();
			xMin = iterableXMin < xMin ? iterableXMin : xMin;
		}
		
		return xMin;
	}
	
	public double getYMin()
	{
		double yMin = 0;
		
		for (GraphIterable iterable : this.iterables) {
			double iterableYMin = iterable.getYMin();
			yMin = iterableYMin < yMin ? iterableYMin : yMin;
		}
		
		return yMin;
	}
	
	public double getXMax()
	{
		// Starting at 0 means the result is never below 0. For example, series whose x values lie
		// in [-8, -3] give xMax 0.
		double xMax = 0;
		
		for (GraphIterable iterable : this.iterables) {
			double iterableXMax = iterable.getXMax();
			xMax = iterableXMax > xMax ? iterableXMax : xMax;
		}
		
		return xMax;
	}
	
	public double getYMax()
	{
		double yMax = 0;
		
		for (GraphIterable iterable : this.iterables) {
			double iterableYMax = iterable.getYMax();
			yMax = iterableYMax > yMax ? iterableYMax : yMax;
		}
		
		return yMax;
	}

	@Override
	public Iterator<GraphIterable> iterator()
	{
		return this.iterables.iterator();
	}

}
