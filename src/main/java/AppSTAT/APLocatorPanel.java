/*
 * A zoomable image panel where a mouse press places the AP marker. The click is first passed
 * through the inherited getTrueX and getTrueY. Once setCurrentLocation has been called, a gray
 * crosshair shows that location, and setAPLocationToCurrentLocation copies it to the marker.
 * Loading an image recentres the marker.
 */
package AppSTAT;

import GUIModule.ZoomableImageModule.ZoomableImagePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class APLocatorPanel extends ZoomableImagePanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set true by setCurrentLocation and never reset in this class.
	 */
	private boolean currentLocationAvailable;
	private double currentX, currentY;
	private double apX, apY;

	public APLocatorPanel()
	{
		currentLocationAvailable = false;
		currentX = currentY = 0.0;
		apX = apY = 0.0;

		setPreferredSize(new Dimension(800, 800));

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event)
			{
				apX = getTrueX(event.getX());
				apY = getTrueY(event.getY());
				repaint();
			}
		});
	}

	public void setAPLocation(double x, double y)
	{
		apX = x;
		apY = y;
		repaint();
	}

	public double getAPLocationX()
	{
		return apX;
	}

	public double getAPLocationY()
	{
		return apY;
	}

	@Override
	public void setImage(Image image)
	{
		super.setImage(image);
		// Integer division happens before widening, so a 101-pixel-wide image puts the marker at
		// 50.0.
		apX = image.getWidth(null) / 2;
		apY = image.getHeight(null) / 2;
	}

	/**
	 * A wider white plus is drawn first, then a thinner colored plus inside it, leaving a white
	 * edge around the colored cross.
	 */
	private void drawCrossHair(Graphics g, int x, int y, Color color)
	{
		int crossHairRadius = 5;
		int crossHairDiameter = crossHairRadius * 2 + 1;
		g.setColor(Color.WHITE);
		g.drawRect(x - crossHairRadius, y - 1, crossHairDiameter, 3);
		g.drawRect(x - 1, y - crossHairRadius, 3, crossHairDiameter);
		g.setColor(color);
		crossHairRadius--;
		crossHairDiameter -= 2;
		g.drawRect(x - crossHairRadius, y, crossHairDiameter, 1);
		g.drawRect(x, y - crossHairRadius, 1, crossHairDiameter);
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		// The gray crosshair is drawn first so the red AP crosshair lies on top when they overlap.
		if (currentLocationAvailable)
			drawCrossHair(g, (int)Math.round(currentX), (int)Math.round(currentY), Color.GRAY);
		
		drawCrossHair(g, (int)Math.round(apX), (int)Math.round(apY), Color.RED);
	}

	public void setCurrentLocation(double x, double y)
	{
		currentLocationAvailable = true;
		currentX = x;
		currentY = y;
		repaint();
	}

	public boolean setAPLocationToCurrentLocation()
	{
		if (currentLocationAvailable)
			setAPLocation(currentX, currentY);

		return currentLocationAvailable;
	}
}
