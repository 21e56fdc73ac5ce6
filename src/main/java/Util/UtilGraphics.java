package Util;

import java.awt.Graphics;

/** Drawing utilities
 *
 */
public class UtilGraphics
{
	//--- fill a rectangle; a negative width or height extends it to the left or upwards
	public static void fillRect(Graphics g, int x, int y, int w, int h)
	{
		if (w < 0)
		{
			x += w;
			w = -w;
		}
		if (h < 0)
		{
			y += h;
			h = -h;
		}
		g.fillRect(x, y, w, h);
	}

	//--- fill a square of half-width r centered at (x, y)
	public static void fillCenteredSquare(Graphics g, int x, int y, int r)
	{
		g.fillRect(x - r, y - r, 2 * r + 1, 2 * r + 1);
	}
}
