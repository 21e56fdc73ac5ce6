/*
 * Builds one titled monitor: a header with the name and the latest value, a time graph in the
 * centre and a BarPanel level meter on the right. addValue stamps each value with the current time
 * into the queue the graph plots and updates the bar and the text field. setValueFormat and
 * setScaledDataMinMaxWithScale keep graph, bar and text on the same number format and range. The
 * graph's x-range is driven from outside through getGraphPanel.
 */
package Map;

import GUIModule.GUIFactory;

import Graphing.GraphIterables;
import Graphing.GraphPanel;
import Graphing.GraphQueue;

import Util.UtilSwing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GraphMasterPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final String title;
    
    private JPanel topPanel = GUIFactory.makePanel(new BorderLayout());
    private JPanel titlePanel = GUIFactory.makePanel(new GridBagLayout());
    private JLabel titleLabel = GUIFactory.makeLabel();
    private JPanel valuePanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
    private JTextField valueField = GUIFactory.makeTextField(8);
    
    private GraphPanel graphPanel = new GraphPanel();
    private BarPanel barPanel = new BarPanel();
    
    private GraphIterables graphIterables = new GraphIterables();
    private GraphQueue graphQueue = new GraphQueue();
    
    /**
     * Zero decimals until setValueFormat is called.
     */
    private String valueFormat = "%.0f";
    
    public GraphMasterPanel(String title) {
        this.title = title;
        
        setBackground(Color.BLACK);
        
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(300, 1));
        
        titleLabel.setText(title);
        titleLabel.setFont(new Font("ARIAL", Font.BOLD, 14));
        
        valueField.setEditable(false);
        
        // The graph reads its points from the queue through this collection, so values added to
        // graphQueue appear without further wiring.
        graphIterables.add(graphQueue);
        graphPanel.setIterables(graphIterables);
        
        topPanel.add(UtilSwing.add(titlePanel, titleLabel), BorderLayout.CENTER);
        topPanel.add(UtilSwing.add(valuePanel, valueField), BorderLayout.EAST);
        
        add(topPanel, BorderLayout.NORTH);
        add(graphPanel, BorderLayout.CENTER);
        add(barPanel, BorderLayout.EAST);
    }
    
    public void clear() {
        barPanel.clear();
        valueField.setText("");
        graphQueue.clear();
    }
    
    public void addValue(double value) {
        // The x value is wall-clock milliseconds, the unit of the plot window set from outside.
        graphQueue.add(System.currentTimeMillis(), value);
        barPanel.setValue(value);
        
        valueField.setText(String.format(valueFormat, value));
    }
    
    public GraphPanel getGraphPanel() {
        return graphPanel;
    }
    
    public void setValueFormat(String format) {
        this.valueFormat = format;
        graphPanel.setPlotBarFormat(format);
    }

    public void setScaledDataMinMaxWithScale(double scaledMin, double scaledMax, double dataScale) {
        graphPanel.setPlotMinMaxY(scaledMin, scaledMax);
        // A factor other than 1 is appended to the title, e.g. scale 0.5 gives "Temp(x0.5)".
        titleLabel.setText(title + (dataScale == 1 ? "" : String.format("(x%s)", dataScale)));
        
        barPanel.setMinMax(scaledMin, scaledMax);
    }
    
}
