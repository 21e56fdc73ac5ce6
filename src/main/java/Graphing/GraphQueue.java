/*
 * First-in-first-out series backed by a LinkedList. add appends at the tail, poll removes the head
 * and peek reads the head. No bounds are stored; each bound getter scans every element, so its
 * cost grows with the queue size.
 */
package Graphing;

import Data.XY;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class GraphQueue
extends GraphIterable
{
	private Queue<XY> queue;
	
	public GraphQueue()
	{
		this.queue = new LinkedList<XY>();
	}
	
	@Override
	public Iterator<XY> iterator()
	{
		return this.queue.iterator();
	}

	@Override
	public int size()
	{
		return this.queue.size();
	}

	@Override
	public void add(XY xy)
	{
		this.queue.add(xy);
	}

	@Override
	public void clear()
	{
		this.queue.clear();
	}

	@Override
	public double getXMin()
	{
		// Seeded from the head element so the scan compares against real data; an empty queue
		// returns 0.
		double xMin = size() == 0 ? 0 : peek().getX();
		
		for (XY xy : this) {
			double x = xy.getX();
			xMin = x < xMin || size() == 0 ? x : xMin;
		}
		
		return xMin;
	}

	@Override
	public double getYMin()
	{
		double yMin = size() == 0 ? 0 : peek().getY();
		
		for (XY xy : this) {
			double y = xy.getY();
			yMin = y < yMin || size() == 0 ? y : yMin;
		}
		
		return yMin;
	}

	@Override
	public double getXMax()
	{
		double xMax = size() == 0 ? 0 : peek().getX();
		
		for (XY xy : this) {
			double x = xy.getX();
			xMax = x > xMax || size() == 0 ? x : xMax;
		}
		
		return xMax;
	}

	@Override
	public double getYMax()
	{
		double yMax = size() == 0 ? 0 : peek().getY();
		
		for (XY xy : this) {
			double y = xy.getY();
			yMax = y > yMax || size() == 0 ? y : yMax;
		}
		
		return yMax;
	}
	
	public XY peek()
	{
		// Returns null when the queue is empty, as Queue.peek does.
		return this.queue.peek();
	}
	
	public XY poll()
	{
		// Removes and returns the oldest element, or returns null when the queue is empty.
		return this.queue.poll();
	}
}
