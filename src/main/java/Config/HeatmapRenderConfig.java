/*
 * Holds the settings for rendering one heatmap as a mutable bean with plain getters and setters
 * and no validation. Each field starts at a default, so a new instance is already complete. The AP
 * location is the one exception to plain setters: setAPLocation sets both coordinates and raises
 * the availability flag together, and no method lowers the flag again.
 */
package Config;

import java.awt.Color;

public class HeatmapRenderConfig
{
	/**
	 * The type is a free string; the config panel offers only BLUR and VORONOI.
	 */
	private String type = "BLUR";
	private boolean boundedRadius = true;
	private int radius = 25;
	/**
	 * The panel's slider limits alpha to 0 through 255, but this setter accepts any int.
	 */
	private int alpha = 128;
	private int decimal = 1;
	private double dataMin = 0.0;
	private double dataMax = 100.0;
	private double dataScale = 1.0;
	private boolean imagePlot = true;
	private boolean heatmapPlot = true;
	private boolean pointPlot = true;
	private boolean valuePlot = false;
	
	private String fontName = "Arial";
	private int fontSize = 16;
	private Color fontColor = Color.BLACK;
	
	/**
	 * Until setAPLocation runs, the flag is false and both coordinates hold -1, so readers should
	 * check the flag before using the coordinates.
	 */
	private boolean apLocationAvailable = false;
	private int apPixelX = -1;
	private int apPixelY = -1;
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public boolean getBoundedRadius()
	{
		return boundedRadius;
	}
	
	public void setBoundedRadius(boolean boundedRadius)
	{
		this.boundedRadius = boundedRadius;
	}
	
	public int getRadius()
	{
		return radius;
	}
	
	public void setRadius(int radius)
	{
		this.radius = radius;
	}
	
	public int getAlpha()
	{
		return alpha;
	}
	
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}
	
	public double getDataMin()
	{
		return dataMin;
	}
	
	public void setDataMin(double dataMin)
	{
		this.dataMin = dataMin;
	}
	
	public double getDataMax()
	{
		return dataMax;
	}
	
	public void setDataMax(double dataMax)
	{
		this.dataMax = dataMax;
	}
	
	public double getDataScale()
	{
		return dataScale;
	}
	
	public void setDataScale(double dataScale)
	{
		this.dataScale = dataScale;
	}
	
	public int getDecimal()
	{
		return decimal;
	}
	
	public void setDecimal(int decimal)
	{
		this.decimal = decimal;
	}
	
	public void setImagePlotEnabled(boolean imagePlot)
	{
		this.imagePlot = imagePlot;
	}
	
	public boolean getImagePlotEnabled()
	{
		return imagePlot;
	}
	
	public void setHeatmapPlotEnabled(boolean heatmapPlot)
	{
		this.heatmapPlot = heatmapPlot;
	}
	
	public boolean getHeatmapPlotEnabled()
	{
		return heatmapPlot;
	}
	
	public void setPointPlotEnabled(boolean pointPlot)
	{
		this.pointPlot = pointPlot;
	}
	
	public boolean getPointPlotEnabled()
	{
		return pointPlot;
	}

	public void setValuePlotEnabled(boolean valuePlot)
	{
		this.valuePlot = valuePlot;
	}
	
	public boolean getValuePlotEnabled()
	{
		return valuePlot;
	}
	
	public boolean getAPLocationAvailable()
	{
		return apLocationAvailable;
	}
	
	public int getAPPixelX()
	{
		return apPixelX;
	}
	
	public int getAPPixelY()
	{
		return apPixelY;
	}
	
	/**
	 * Sets both coordinates and the flag in one step, so a location can't be stored without being
	 * marked available; an existing instance has no way to clear it.
	 */
	public void setAPLocation(int apPixelX, int apPixelY)
	{
		this.apLocationAvailable = true;
		this.apPixelX = apPixelX;
		this.apPixelY = apPixelY;
	}
	
	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}
	
	public String getFontName()
	{
		return fontName;
	}
	
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
	
	public int getFontSize()
	{
		return fontSize;
	}
	
	public void setFontColor(Color fontColor)
	{
		this.fontColor = fontColor;
	}
	
	public Color getFontColor()
	{
		return fontColor;
	}
}
