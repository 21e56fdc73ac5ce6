/*
 * Keeps one map marker's display state in plain mutable fields, with getters and setters and no
 * checks: a colour, enabled and selected flags, a pixel position, an uncertain-location flag and a
 * label.
 */
package Map;

import java.awt.Color;

// A node's crosshair on the map: not drawn until it is enabled.
public class Marker {

    private String id;

    private Color color = Color.GREEN;

    /**
     * Starts false, as do the selected and uncertain-location flags.
     */
    private boolean enabled;

    /**
     * Both coordinates start at 0 until setPixelPosition sets them together.
     */
    private int pixelX;
    private int pixelY;

    private boolean selected;

    private boolean locationUnsure;

    /**
     * Empty rather than null, so getText never returns null unless null is passed to setText.
     */
    private String text = "";

    public Marker(String id) {
        this.id = id;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPixelPosition(int x, int y) {
        pixelX = x;
        pixelY = y;
    }

    public int getPixelX() {
        return pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLocationUnsure(boolean value) {
        locationUnsure = value;
    }

    public boolean isLocationUnsure() {
        return locationUnsure;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
