/*
 * Form for editing one render config: a decimal count on a slider mirrored into a read-only field,
 * text fields for min, max and scale, and a value-plot checkbox. get builds a HeatmapRenderConfig
 * from the controls and set loads one into them. The observer gets the panel title and the result
 * of get when Apply is pressed, and once right after construction, so a listener starts with the
 * defaults min 0, max 100, scale 1. When a field does not parse, get returns null and the observer
 * receives that null.
 */
package Map;

import Config.HeatmapRenderConfig;

import GUIModule.Colors;
import GUIModule.GUIFactory;

import Util.UtilSwing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MapConfigPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The anonymous subclass caps the maximum height at the preferred height, so the vertical
     * BoxLayout does not stretch a group to fill spare space while width can still grow; a null
     * title skips the border.
     */
    private static JPanel wrapComponents(LayoutManager layoutManager, String title, JComponent... components) {
        JPanel panel = new JPanel(layoutManager) {
            
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getMaximumSize() {
                Dimension defaultMax = super.getMaximumSize();
                Dimension preferred = getPreferredSize();
                return new Dimension(defaultMax.width, preferred.height);
            }
            
        };
        
        panel.setBackground(Color.DARK_GRAY);
        
        for (JComponent component : components) {
            panel.add(component);
        }
        
        if (title != null) {
            UtilSwing.setBorder(panel, title);
        }
        
        return panel;
    }
    
    /**
     * Shortcut that lays the components out in one centred row.
     */
    private static JPanel wrapComponents(String title, JComponent... components) {
        return wrapComponents(new FlowLayout(FlowLayout.CENTER), title, components);
    }
    
    private String title;
    
    private JTextField decimalField = GUIFactory.makeTextField(2);
    private JSlider decimalSlider = GUIFactory.makeSlider(0, 9, 0);

    private JLabel dataMinLabel = GUIFactory.makeLabel("Min:");
    private JTextField dataMinField = GUIFactory.makeTextField(10);
    
    private JLabel dataMaxLabel = GUIFactory.makeLabel("Max:");
    private JTextField dataMaxField = GUIFactory.makeTextField(10);
    
    private JLabel dataScaleLabel = GUIFactory.makeLabel("Scale:");
    private JTextField dataScaleField = GUIFactory.makeTextField(10);
    
    private JCheckBox valueCheckBox = GUIFactory.makeCheckBox("Value");
    
    private JButton applyButton = GUIFactory.makeButton("Apply");
    
    private void synchronizeSliderWithField(JSlider slider, JTextField field) {
        // The spaces only pad the display; get reads the slider, never this field.
        field.setText(String.format(" %s ", slider.getValue()));
        // Any later slider change, including one made by set, rewrites the field.
        slider.addChangeListener((event) -> {
            field.setText(String.format(" %s ", slider.getValue()));
            repaint();
        });
        
        repaint();
    }
    
    public MapConfigPanel(String title, MapConfigChangeObserver observer) {
        this.title = title;
        
        setBackground(Color.GRAY);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        add(wrapComponents(new GridLayout(2, 1), "DECIMAL",
                wrapComponents(new FlowLayout(FlowLayout.CENTER), null, decimalField),
                decimalSlider
        ));
        add(wrapComponents(new GridLayout(3, 1), "DATA",
                wrapComponents(new FlowLayout(FlowLayout.RIGHT), null, dataMinLabel, dataMinField),
                wrapComponents(new FlowLayout(FlowLayout.RIGHT), null, dataMaxLabel, dataMaxField),
                wrapComponents(new FlowLayout(FlowLayout.RIGHT), null, dataScaleLabel, dataScaleField))
        );
        add(wrapComponents(new GridLayout(1, 1), "PLOT OPTIONS",
                valueCheckBox
        ));

        // Apply sits in its own untitled centred row.
        add(wrapComponents(null, applyButton));
        
        valueCheckBox.setForeground(Colors.LIGHTER_GRAY_COLOR);
        
        decimalField.setHorizontalAlignment(JTextField.CENTER);
        decimalField.setEditable(false);
        
        dataMinField.setText("0");
        dataMaxField.setText("100");
        dataScaleField.setText("1");
        
        valueCheckBox.setSelected(true);
        
        // Connect Synchronization between Slider and TextField.
        synchronizeSliderWithField(decimalSlider, decimalField);
        
        applyButton.addActionListener((event) -> {
            if (observer != null) {
                observer.configChanged(getTitle(), get());
            }
        });
        
        // Initial invoke.
        SwingUtilities.invokeLater(() -> {
            if (observer != null) {
                observer.configChanged(getTitle(), get());
            }
        });
    }
    
    private String getTitle() {
        return title;
    }
    
    private static double parseFieldValue(JTextField field) {
        // Throws NumberFormatException on empty or non-numeric text, which get catches.
        return Double.parseDouble(field.getText());
    }
    
    public HeatmapRenderConfig get() {
        // Any failure while reading the controls prints the trace and yields null instead of a
        // partial config.
        try {
            HeatmapRenderConfig config = new HeatmapRenderConfig();
            
            config.setDecimal(decimalSlider.getValue());
            config.setDataMin(parseFieldValue(dataMinField));
            config.setDataMax(parseFieldValue(dataMaxField));
            config.setDataScale(parseFieldValue(dataScaleField));
            config.setValuePlotEnabled(valueCheckBox.isSelected());
            
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public void set(HeatmapRenderConfig config) {
        // Moving the slider fires the listener from synchronizeSliderWithField, which updates the
        // decimal field too.
        decimalSlider.setValue(config.getDecimal());
        // Formatting a double with %s gives text such as "100.0", which parseFieldValue reads back
        // unchanged.
        dataMinField.setText(String.format("%s", config.getDataMin()));
        dataMaxField.setText(String.format("%s", config.getDataMax()));
        dataScaleField.setText(String.format("%s", config.getDataScale()));
        valueCheckBox.setSelected(config.getValuePlotEnabled());
    }
    
}
