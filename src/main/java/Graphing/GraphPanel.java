/*
 * Swing panel that paints every series of a GraphIterables into its own area. Data coordinates are
 * mapped to pixels through a plot window that the caller sets, and that defaults to -1..1 on both
 * axes. paintComponent clears the panel and calls draw, which paints each series and then a frame.
 * For each series, line segments, bars with value labels and points are drawn in that order,
 * depending on flags; only bars are on by default. Colors come either from the series or from a
 * rainbow gradient chosen by where y sits inside the window. The two corner texts are painted
 * after every series.
 */
package Graphing;

import Data.XY;

import GUIModule.ColorGradient;

import Util.UtilGraphics;
import Util.UtilMath;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public class GraphPanel
extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * May be null until setIterables is called; drawIterables then paints no series.
	 */
	private GraphIterables iterables;
	
	private String topLeftText;
	
	private String topRightText;
	
	/**
	 * The plot window is not derived from the data; it changes only through setPlotMinMaxX and
	 * setPlotMinMaxY.
	 */
	private double plotXMin;
	
	private double plotXMax;
	
	private double plotYMin;
	
	private double plotYMax;
	
	/**
	 * Half-width of each bar and the size passed for each point square.
	 */
	private int pointRadius;
	
	private boolean plotPoint;
	
	private boolean plotLine;
	
	private boolean plotBar;
	
	private boolean useDynamicColor;
	
	/**
	 * Applied to each bar's y value to make its label; "%.0f" turns 12.6 into "13".
	 */
	private String plotBarFormat;
	
	private Color topLeftTextColor;
	
	private Color topRightTextColor;
	
	private Font font;
	
	/**
	 * With marginTop at 0, getPixelY maps the top of the window to the top pixel row.
	 */
	private static final int marginTop = 0;
	
	// space reserved below the plot area for bar labels
	private static final int marginBottom = 16;
	
	public GraphPanel()
	{
		this.topLeftText = "";
		this.topRightText = "";
		this.plotXMin = -1;
		this.plotXMax = 1;
		this.plotYMin = -1;
		this.plotYMax = 1;
		this.pointRadius = 5;
		this.plotPoint = false;
		this.plotLine = false;
		this.plotBar = true;
		this.useDynamicColor = true;
		this.plotBarFormat = "%.0f";
		this.topLeftTextColor = Color.WHITE;
		this.topRightTextColor = Color.white;
		this.font = new Font("ARIAL", Font.PLAIN, 16);
		this.setBackground(Color.BLACK);
	}
	
	public void setTopLeftTextColor(Color color) { topLeftTextColor = color; }
	
	public void setTopRightTextColor(Color color) { topRightTextColor = color; }
	
	public void setIterables(GraphIterables iterables)
	{
		this.iterables = iterables;
	}
	
	public GraphIterables getGraphIterables()
	{
		return this.iterables;
	}
	
	public void setPlotMinMaxX(double xMin, double xMax)
	{
		this.plotXMin = xMin;
		this.plotXMax = xMax;
	}
	
	public void setPlotMinMaxY(double yMin, double yMax)
	{
		this.plotYMin = yMin;
		this.plotYMax = yMax;
	}
	
	public void setPlotPoint(boolean value)
	{
		this.plotPoint = value;
	}
	
	public void setPlotBarFormat(String barFormat)
	{
		this.plotBarFormat = barFormat;
	}
	
	public String getPlotBarFormat()
	{
		return this.plotBarFormat;
	}
	
	public boolean getPlotPoint()
	{
		return this.plotPoint;
	}
	
	public void setDynamicColor(boolean value)
	{
		this.useDynamicColor = value;
	}
	
	public boolean getDynamicColor()
	{
		return this.useDynamicColor;
	}
	
	public void setPointRadius(int pointRadius)
	{
		this.pointRadius = pointRadius;
	}
	
	public int getPointRadius()
	{
		return this.pointRadius;
	}
	
	public void setPlotLine(boolean value)
	{
		plotLine = value;
	}
	
	public boolean getPlotLine()
	{
		return plotLine;
	}
	
	/**
	 * Bounds are inclusive, so a value lying exactly on a window edge counts as inside.
	 */
	private boolean isOutOfBound(XY xy)
	{
		double x = xy.getX();
		double y = xy.getY();
		
		if (x < plotXMin || plotXMax < x) return true;
		if (y < plotYMin || plotYMax < y) return true;
		
		return false;
	}
	
	/**
	 * Bars test only x, so a bar whose y lies outside the window is still drawn.
	 */
	private boolean isOutOfBoundX(XY xy)
	{
		double x = xy.getX();
		
		if (x < plotXMin || plotXMax < x) return true;
		return false;
	}
	
	private int getPixelX(double x)
	{
		final int w = this.getWidth();
		// The window range plotXMin..plotXMax is passed to UtilMath.mapToInt with target 0..w, the
		// current panel width.
		return UtilMath.mapToInt(x, plotXMin, plotXMax, 0, w);
	}
	
	private int getPixelY(double y)
	{
		final int h = this.getHeight();
		// The target range is reversed (from h - marginBottom down to 0), so larger y values sit
		// higher on screen, and the bottom 16 px stay free for labels. For example, height 216
		// gives a target of 200..0.
		return marginTop + UtilMath.mapToInt(y, plotYMin, plotYMax, h - marginTop - marginBottom, 0);
	}
	
	
	/**
	 * w and h are passed in rather than read here. h sets the bar baseline and w places the
	 * right-hand text. The 128-step gradient is rebuilt on every call.
	 */
	private void drawIterable(Graphics g, GraphIterable iterable, int w, int h)
	{
		final ColorGradient gradient = ColorGradient.getRainbowScheme(128);
		
		// Joins consecutive points. A segment is drawn when at least one of its endpoints is
		// inside the window.
		if (this.plotLine) {
			g.setColor(iterable.getColor().darker());
			XY xy0 = null;
			XY xy1 = null;
			for (XY xy : iterable) {
				// On the first point xy0 is still null, so drawing starts with the second point,
				// once a pair exists.
				xy0 = xy1;
				xy1 = xy;
				if (xy0 == null || xy1 == null) continue;
				
				if (this.isOutOfBound(xy0) == false || this.isOutOfBound(xy1) == false) {
					final int px0 = this.getPixelX(xy0.getX());
					final int px1 = this.getPixelX(xy1.getX());
					final int py0 = this.getPixelY(xy0.getY());
					final int py1 = this.getPixelY(xy1.getY());

					// color for line segment
					if (this.useDynamicColor) {
						// Despite its name, this is the average y of the two endpoints. It is
						// mapped across the window to 0..1 to choose the gradient color; with ys 0
						// and 1 in a window of -1..1, the average is 0.5 and the mapped value is
						// 0.75.
						final double ratio = (xy0.getY() + xy1.getY()) / 2;
						g.setColor(new Color(gradient.getARGB(UtilMath.map(ratio, plotYMin, plotYMax, 0, 1))));
					}

					g.drawLine(px0, py0, px1, py1);
				}
			}
		}
		
		if (this.plotBar) {
			g.setFont(new Font("ARIAL", Font.PLAIN, 12));
			g.setColor(iterable.getColor());
			for (XY xy : iterable) {

				// A bar is skipped only when its x lies outside the window.
				if (this.isOutOfBoundX(xy)) continue;

				// : process coordinates
				final int px = getPixelX(xy.getX());
				// py is the bar top. The bar runs down to the plot bottom at h - marginBottom and
				// is 2*pointRadius+1 wide, centred on px; radius 5 gives 11 px.
				final int py = getPixelY(xy.getY());
				
				// : set color
				if (this.useDynamicColor) {
					g.setColor(new Color(gradient.getARGB(UtilMath.map(xy.getY(), plotYMin, plotYMax, 0, 1))));
				}
				
				// : draw filled rectangle (bar)
				UtilGraphics.fillRect(g, px - this.pointRadius, py, 2 * this.pointRadius + 1, h - marginBottom - py);
				
				// : draw text
				g.setColor(g.getColor().brighter().brighter());
				// The label is drawn in a color brightened twice from whatever color was last set.
				final String barText = String.format(this.plotBarFormat, xy.getY());
				// The label is centred under the bar, with its baseline one font size below the
				// plot bottom, inside the bottom margin.
				g.drawString(barText, px - g.getFontMetrics().stringWidth(barText) / 2, h - marginBottom + g.getFont().getSize());
			}
		}
		
		if (this.plotPoint) {
			g.setColor(iterable.getColor());
			for (XY xy : iterable) {
				
				// Points, unlike bars, need both x and y inside the window.
				if (this.isOutOfBound(xy)) continue;

				// : process coordinates
				final int px = this.getPixelX(xy.getX());
				final int py = this.getPixelY(xy.getY());
				
				// : set color
				if (this.useDynamicColor) {
					g.setColor(new Color(gradient.getARGB(UtilMath.map(xy.getY(), plotYMin, plotYMax, 0, 1))));
				}
				
				// : draw filled rectangle
				UtilGraphics.fillCenteredSquare(g, px, py, this.pointRadius);
			}
		}
		
		// Switches back to the panel font after the 12-point bar font.
		g.setFont(this.font);
		int fontSize = g.getFont().getSize();
		
		// : draw texts
		g.setColor(this.topLeftTextColor);
		// The baseline at the font size keeps the text inside the top edge. Because this runs once
		// per series, the texts are drawn over the same spot each time.
		g.drawString(this.topLeftText, 5, fontSize);
		
		g.setColor(this.topRightTextColor);
		g.drawString(this.topRightText, w - 5 - g.getFontMetrics().stringWidth(this.topRightText), fontSize);
	}
	
	
	
	private void drawIterables(Graphics g, int w, int h)
	{
		if (this.iterables == null)
			return;
		
		for (GraphIterable iterable : iterables) {
			this.drawIterable(g, iterable, w, h);
		}
	}
	
	/**
	 * Draws dark gray lines along the panel edges, plus one line that separates the plot from the
	 * label margin.
	 */
	private void drawFrame(Graphics g, int w, int h)
	{
		final Color color = Color.DARK_GRAY;
		
		g.setColor(color);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, h - marginBottom, w, h - marginBottom);
		// top
		g.drawLine(0, 0, w, 0);
		// bottom
		g.drawLine(0, h, w, h);
		// left
		g.drawLine(0, 0, 0, h);
		// right
		g.drawLine(w, 0, w, h);
	}
	
	
	/**
	 * Public and given explicit sizes, so the same drawing can target any Graphics. The frame is
	 * drawn last so it lies on top of the series.
	 */
	public void draw(Graphics g, int w, int h)
	{
		this.drawIterables(g, w, h);
		this.drawFrame(g, w, h);
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		// Fills the panel with the black background set in the constructor before painting.
		super.paintComponent(g);
		this.draw(g, this.getWidth(), this.getHeight());
	}
	
	public void setTopLeftText(String text)
	{
		this.topLeftText = text;
	}
	
	public void setTopRightText(String text)
	{
		this.topRightText = text;
	}
}
