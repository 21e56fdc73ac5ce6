/*
 * Shows a zoomable image on which the user places two reference points. Each mouse press moves one
 * point to the clicked spot, converted to image coordinates with getTrueX and getTrueY, then
 * switches to the other point. paint draws a red line between them and small markers, ringing in
 * red the one the next click will move. getDistanceInPixels gives their straight-line distance in
 * image pixels.
 */
package Map;

import GUIModule.ZoomableImageModule.ZoomableImagePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MapScalePanel extends ZoomableImagePanel {

    private static final long serialVersionUID = 1L;

    /**
     * Index of the point the next click replaces; it only ever holds 0 or 1.
     */
    private int selectionIndex = 0;
    
    private int[] xs = new int[2];
    private int[] ys = new int[2];
    
    public MapScalePanel() {
        setPreferredSize(new Dimension(800, 800));
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                xs[selectionIndex] = (int)Math.round(getTrueX(event.getX()));
                ys[selectionIndex] = (int)Math.round(getTrueY(event.getY()));
                
                // 1 - index flips between 0 and 1, so clicks move the two points in turn.
                selectionIndex = 1 - selectionIndex;
                
                repaint();
            }
        });
    }

    @Override
    public void setImage(Image image) {
        super.setImage(image);
        
        for (int i = 0; i < 2; i++) {
            // Both points start at the image centre, so the distance is 0 until a click moves one
            // of them.
            xs[i] = image.getWidth(null) / 2;
            ys[i] = image.getHeight(null) / 2;
        }
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        int radius = 2;
        // Radius 2 gives a 5 px marker with the point's pixel in its middle.
        int diameter = 2 * radius + 1;
        
        g.setColor(Color.RED);
        g.drawLine(xs[0], ys[0], xs[1], ys[1]);
        
        for (int i = 0; i < 2; i++) {
            g.setColor(Color.BLACK);
            g.fillOval(xs[i] - radius, ys[i] - radius, diameter, diameter);
            g.setColor(i == selectionIndex ? Color.RED : Color.DARK_GRAY);
            g.drawOval(xs[i] - radius, ys[i] - radius, diameter, diameter);
        }
    }
    
    /**
     * Only stores the points; it neither repaints nor changes which point the next click moves.
     */
    public void setReferenceLocations(int x0, int y0, int x1, int y1) {
        xs[0] = x0;
        ys[0] = y0;
        xs[1] = x1;
        ys[1] = y1;
    }
    
    public double getDistanceInPixels() {
        double dx = xs[0] - xs[1];
        double dy = ys[0] - ys[1];
        
        // E.g. points (0,0) and (3,4) give dx -3, dy -4 and a distance of 5.
        return Math.sqrt(dx * dx + dy * dy);
    }
    
    public int getReferenceX0() {
        return xs[0];
    }
    
    public int getReferenceY0() {
        return ys[0];
    }
    
    public int getReferenceX1() {
        return xs[1];
    }
    
    public int getReferenceY1() {
        return ys[1];
    }
    
}
