/*
 * Pairs a MapScalePanel, where two points are picked on an image, with a text field for the real
 * distance between them in meters, so a caller can relate image pixels to meters. The two validity
 * checks are meant to be called before the getters: getDistanceInMeters throws on text that is not
 * a number.
 */
package Map;

import GUIModule.GUIFactory;

import Util.UtilSwing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MapScaleMasterPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private JPanel distancePanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));

    private JLabel distanceLabel = GUIFactory.makeLabel("Distance (m):");
    private JTextField distanceField = GUIFactory.makeTextField(5);
    
    private MapScalePanel mapScalePanel = new MapScalePanel();
    
    public MapScaleMasterPanel() {
        setLayout(new BorderLayout());
        
        add(UtilSwing.add(distancePanel, distanceLabel, distanceField), BorderLayout.NORTH);
        add(mapScalePanel, BorderLayout.CENTER);
    }
    
    public MapScalePanel getMapScalePanel() {
        return mapScalePanel;
    }
    
    public boolean distanceInPixelsInputValid() {
        // Valid only when the two points differ; equal points give a distance of 0.
        if (getDistanceInPixels() > 0) {
            return true;
        }
        return false;
    }
    
    public double getDistanceInPixels() {
        return mapScalePanel.getDistanceInPixels();
    }
    
    public boolean distanceInMetersInputValid() {
        try {
            // Zero or negative numbers fail the test, and empty or non-numeric text ends in the
            // catch; either way the result is false.
            if (Double.parseDouble(distanceField.getText()) > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    
    public double getDistanceInMeters() {
        return Double.parseDouble(distanceField.getText());
    }
    
}
