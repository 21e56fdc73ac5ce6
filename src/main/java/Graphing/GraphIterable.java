package Graphing;

import Data.XY;

import java.awt.Color;
import java.util.Iterator;

public abstract class GraphIterable
implements Iterable<XY>
{
	private String title;
	
	private Color color;
	
	public GraphIterable()
	{
		this.title = "";
		this.color = Color.WHITE;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public Color getColor()
	{
		return this.color;
	}
	
	public void add(double x, double y)
	{
		this.add(new XY(x, y));
	}
	
	@Override
	public abstract Iterator<XY> iterator();
	
	public abstract int size();
	
	public abstract void add(XY xy);
	
	public abstract void clear();
	
	public abstract double getXMin();
	
	public abstract double getYMin();
	
	public abstract double getXMax();
	
	public abstract double getYMax();
}
