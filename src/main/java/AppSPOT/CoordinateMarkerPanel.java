/*
 * Draws the loaded image through the zoomable base panel, then overlays each coordinate from a
 * list model it shares with its owner as a ring labelled with its index, plus a blue ring at the
 * mouse position converted to image coordinates. The panel only reads the model, so list edits
 * appear on the next repaint.
 */
package AppSPOT;

import GUIModule.ZoomableImageModule.ZoomableImagePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.DefaultListModel;

public class CoordinateMarkerPanel extends ZoomableImagePanel
{
    private static final long serialVersionUID = 1L;

    private static final Font
        fontPlain = new Font("Courier New", Font.PLAIN,20),
        fontBold = new Font("Courier New", Font.BOLD,20);

    private DefaultListModel<Coordinate> coordinates;

    public CoordinateMarkerPanel(DefaultListModel<Coordinate> coordinates)
    {
        super();
        this.coordinates = coordinates;
        setBackground(Color.BLACK);
    }

    @Override
    public void paint(Graphics g, double frameX, double frameY, double zoom)
    {
        super.paint(g, frameX, frameY, zoom);

        /** It is a temporary marker with radius R and diameter D. */
        final int R = 5, D = 2*R+1;

        int n = coordinates.size();
        for (int i = 0; i < n; i++)
        {
            Coordinate c = coordinates.get(i);
            long index = c.getIndex();
            int x = c.getPixelX();
            int y = c.getPixelY();

            g.setColor(Color.BLACK);
            // Three nested rings: the outer and inner black ones outline the coloured middle ring,
            // which is magenta for the selected coordinate and cyan otherwise; with R=5 the
            // diameters are 11, 9 and 7.
            g.drawOval(x-R, y-R, D, D);
            g.setColor(c.isSelected() ? Color.MAGENTA : Color.CYAN);
            g.drawOval(x-R+1, y-R+1, D-2, D-2);
            g.setColor(Color.BLACK);
            g.drawOval(x-R+2, y-R+2, D-4, D-4);

            String text = Long.toString(index);

            g.setFont(fontPlain);
            // The width is measured in the plain font so the label is centred horizontally over
            // the point, with its baseline R pixels above the centre.
            int textOffsetX = -g.getFontMetrics().stringWidth(text)/2;
            int textOffsetY = -R ;

            g.setColor(Color.BLACK);
            g.setFont(fontBold);
            // A bold black pass is drawn under the plain red pass so the red label gets a dark
            // edge.
            g.drawString(text, x+textOffsetX, y+textOffsetY);

            g.setColor(Color.RED);
            g.setFont(fontPlain);
            g.drawString(text, x+textOffsetX, y+textOffsetY);
        }

        if (getImage() != null && mouseEntered())
        {
            int x = (int) getTrueX(mouseMovedX());
            int y = (int) getTrueY(mouseMovedY());
            g.setColor(Color.BLUE);
            g.drawOval(x-(R), y-(R), D, D);
        }
    }

    @Override
    public void paint(Graphics g)
    {
        paint(g, frameX(), frameY(), getZoom());
    }

    @Override
    public void reset(int resetMode)
    {
        super.reset(resetMode);
    }

}
