/*
 * Paints an ARGB image in up to four layers, in this order: heatmap cells, data-point markers,
 * value labels and an AP marker. Each layer draws over the earlier ones. Heatmap cells and markers
 * both pass values through UtilMath.map with valueMin and valueMax, then into a rainbow
 * ColorGradient.
 */
package AlsaTec;

import GUIModule.ColorGradient;

import Util.UtilMath;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class HeatmapImageGenerator
{
	// 3x5 pixel glyphs for the digits 0-9, each glyph 4 columns wide
	private static final String[] FONT_3x5 = {
		" #   #  ##  ### # # ###  ## ### ###  #  ",
		"# # ##    #   # # # #   #     # # # # # ",
		"# #  #   #  ### ### ##  ###  #  ### ### ",
		"# #  #  #     #   #   # # #  #  # #   # ",
		" #  ### ### ###   # ##   #   #  ### ##  ",
	};

	public static BufferedImage generateImage(int w, int h, DataSet dataSet, Heatmap heatmap,
		double valueMin, double valueMax, double scale, int alpha, int decimalPoint,
		boolean heatmapPlot, boolean pointPlot, boolean valuePlot,
		boolean apLocationAvailable, int apX, int apY,
		String fontName, int fontSize, Color fontColor)
	{
		BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		Graphics g = canvas.getGraphics();

		// The heatmap layer writes pixels directly with setRGB, so it must run before the Graphics
		// drawing or it would overwrite those layers.
		if (heatmap != null && heatmapPlot)
		{
			ColorGradient alphaRGBMapper = ColorGradient.getRainbowScheme(alpha);
			double[][] values = heatmap.getValues();
			boolean[][] mask = heatmap.getMask();

			for (int i = 0; i < w; i++)
			{
				for (int j = 0; j < h; j++)
				{
					// An unmasked cell gets only the alpha byte with zero RGB, so it shows as
					// black at the chosen alpha.
					int rgb = (alpha << 24);

					if (mask[i][j])
					{
						double intensity = UtilMath.map(values[i][j], valueMin, valueMax, 0.0, 1.0);
						rgb = alphaRGBMapper.getARGB(intensity);
					}

					canvas.setRGB(i, j, rgb);
				}
			}
		}

		if (pointPlot)
		{
			ColorGradient pointRGBMapper = ColorGradient.getRainbowScheme(255);
			// Each marker is a 3x3 filled square. drawRect with the same size spans one extra
			// pixel right and down, so the outline frames a 4x4 box.
			int r = 1;
			for (DataPoint dataPoint : dataSet)
			{
				int x = (int)dataPoint.getPosition().getX();
				int y = (int)dataPoint.getPosition().getY();
				double intensity = UtilMath.map(dataPoint.getValue(), valueMin, valueMax, 0.0, 1.0);
				int rgb = pointRGBMapper.getARGB(intensity);
				g.setColor(new Color(rgb));
				g.fillRect(x - r, y - r, 2 * r + 1, 2 * r + 1);
				g.setColor(Color.BLACK);
				g.drawRect(x - r, y - r, 2 * r + 1, 2 * r + 1);
			}
		}

		if (valuePlot)
		{
			g.setFont(new Font("ARIAL", Font.PLAIN, 10));
			for (DataPoint dataPoint : dataSet)
			{
				int x = (int)dataPoint.getPosition().getX();
				int y = (int)dataPoint.getPosition().getY();
				g.setColor(Color.BLACK);
				// scale multiplies the value and decimalPoint sets the digits after the point;
				// value 0.456 with scale 100 and decimalPoint 1 gives "45.6". The default locale
				// applies, so any character other than a digit, '.' or '-' is left as a blank
				// 4-pixel cell by the 3x5 path.
				String text = String.format("%." + decimalPoint + "f", scale * dataPoint.getValue());
				boolean useFont3x5 = fontName.equals("SWiSS 3x5");
				if (useFont3x5)
				{
					int textLength = text.length();
					// Each glyph advances 4 pixels, so n characters span 4n. Shifting by 2-2n
					// centres the label on the point: for "45.6", x moves left by 6, and the label
					// sits 6 pixels above.
					x += 2 - 2 * textLength;
					y -= 6;
					g.setColor(Color.BLACK);
					g.fillRect(x - 1, y, 4 * textLength + 1, 5);
					g.setColor(Color.WHITE);
					for (char c : text.toCharArray())
					{
						if (c == '.')
						{
							int px = x + 1;
							int py = y + 4;
							g.drawLine(px, py, px, py);
						}

						else if (c == '-')
						{
							int px = x;
							int py = y + 2;
							g.drawLine(px, py, px + 2, py);
						}

						else if ('0' <= c && c <= '9')
						{
							for (int i = 0; i < 3; i++)
							{
								for (int j = 0; j < 5; j++)
								{
									int digit = c - '0';
									int px = x + i;
									int py = y + j;
									// Digit d occupies columns 4d to 4d+2 of each FONT_3x5 row;
									// any non-space there is drawn as a single pixel.
									if (FONT_3x5[j].charAt(4 * digit + i) != ' ')
										g.drawLine(px, py, px, py);
								}
							}
						}

						x += 4;
					}
				}

				else
				{
					g.setFont(new Font(fontName, Font.PLAIN, fontSize));
					g.setColor(fontColor);
					// Centres the label horizontally; drawString's y is the baseline, so the text
					// sits above the point.
					x -= g.getFontMetrics().stringWidth(text) / 2;
					y -= 6;
					g.drawString(text, x, y);
				}
			}
		}

		if (apLocationAvailable)
		{
			int apRadius = 2;
			int apDiameter = 2 * apRadius + 1;
			g.setColor(Color.DARK_GRAY);
			g.fillOval(apX - apRadius, apY - apRadius, apDiameter, apDiameter);
			g.setColor(Color.BLACK);
			g.drawOval(apX - apRadius, apY - apRadius, apDiameter, apDiameter);
			g.setFont(new Font(fontName, Font.PLAIN, fontSize));
			String apText = "AP";
			// The label is centred horizontally and its baseline sits one font size below the
			// point. The eight offset black copies drawn first form its outline.
			int apTextOffsetX = -g.getFontMetrics().stringWidth(apText) / 2;
			int apTextOffsetY = g.getFont().getSize();
			g.setColor(Color.BLACK);
			// Black outline around the white label
			for (int i = -1; i <= 1; i++)
				for (int j = -1; j <= 1; j++)
					g.drawString(apText, apX + apTextOffsetX + i, apY + apTextOffsetY + j);
			g.setColor(Color.WHITE);
			g.drawString(apText, apX + apTextOffsetX, apY + apTextOffsetY);
		}

		g.dispose();
		return canvas;
	}
}
