/*
 * Paints a labelled colour legend for a gradient by handing it to ColorGradient.drawColorBar with
 * the data range multiplied by the scale factor. Nothing is drawn until setColorGradient has
 * supplied a gradient.
 */
package Map;

import GUIModule.ColorGradient;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class ColorBarPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private ColorGradient colorGradient;
    
    private double dataMin;
    private double dataMax;
    private double dataScale;
    private int decimalPoint;
    
    public ColorBarPanel() {
        setBackground(Color.DARK_GRAY);
    }
    
    public void setColorGradient(ColorGradient colorGradient, double dataMin, double dataMax, double dataScale, int decimalPoint) {
        this.colorGradient = colorGradient;
        this.dataMin = dataMin;
        this.dataMax = dataMax;
        this.dataScale = dataScale;
        this.decimalPoint = decimalPoint;
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        if (colorGradient == null) {
            return;
        }
        
        int offsetX = 20;
        int offsetY = 20;

        // Labels show scaled values, e.g. min 0, max 5, scale 10 give a 0 to 50 legend; the bar
        // starts 20 px in and its length is the panel height less the top offset.
        colorGradient.drawColorBar(g, offsetX, offsetY, getHeight() - offsetY, decimalPoint, dataScale * dataMin, dataScale * dataMax);
    }
    
}
