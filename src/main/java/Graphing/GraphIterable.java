package Graphing;

import Data.XY;

import java.awt.Color;
import java.util.Iterator;

public abstract class GraphIterable
implements Iterable<XY>
{
	// nothing sets a title or a colour: every graph is untitled and drawn in white
	public String getTitle()
	{
		return "";
	}
	
	public Color getColor()
	{
		return Color.WHITE;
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
