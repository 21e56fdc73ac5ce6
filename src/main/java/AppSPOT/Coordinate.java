/*
 * Holds one marked point: a mutable numeric label, its position in image pixels and as a fraction
 * of the image size, and a selection flag that drives highlighting. toString writes the
 * comma-separated row that the copy and save actions emit and the load action parses back.
 */
package AppSPOT;

import Data.XY;

public class Coordinate
{
    private long index;
    private XY positionPixel;
    private XY positionRatio;
    private boolean selected;

    public Coordinate(long index, int pixelX, int pixelY, double ratioX, double ratioY)
    {
        this.index = index;
        positionPixel = new XY(pixelX, pixelY);
        positionRatio = new XY(ratioX, ratioY);
    }

    @Override
    public String toString()
    {
        // index,pixelX,pixelY,ratioX,ratioY
        return String.format("%d,%d,%d,%f,%f",
                index, (int)positionPixel.getX(), (int)positionPixel.getY(), positionRatio.getX(), positionRatio.getY());
    }

    public long getIndex()
    {
        return index;
    }

    public int getPixelX()
    {
        return (int) positionPixel.getX();
    }

    public int getPixelY()
    {
        return (int) positionPixel.getY();
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Moves the label by delta; the delete action passes -1 to renumber the points after a removed
     * one.
     */
    public void shiftIndex(int delta)
    {
        this.index += delta;
    }

    public void setIndex(long index)
    {
        this.index = index;
    }

}
