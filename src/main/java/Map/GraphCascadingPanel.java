/*
 * Shows one GraphMasterPanel per name in a single column and feeds each the values passed in,
 * multiplied by that name's render config scale. A daemon thread asks the Swing event thread about
 * every 16 ms to slide each graph's x-range to the last ten seconds, so plots scroll even when no
 * data arrives. Calls must come in order: addGraphMasterPanel before setGraphConfig, and
 * setGraphConfig before addData, because those look up the panel and config by name and use them
 * without a null check.
 */
package Map;

import Config.HeatmapRenderConfig;

import Graphing.GraphPanel;

import Util.UtilSystem;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GraphCascadingPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Width of the scrolling time window shown by every graph.
     */
    private static long MONITORING_INTERVAL_MS = 10000;

    private Map<String, GraphMasterPanel> graphMasterPanels = new LinkedHashMap<>();
    private Map<String, HeatmapRenderConfig> renderConfigs = new LinkedHashMap<>();
    
    public GraphCascadingPanel() {
        setBackground(Color.DARK_GRAY);
        startRealTimeUpdateThread();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
    
    private void startRealTimeUpdateThread() {
        // a daemon: it does not keep the program running once its windows are closed
        Thread thread = new Thread(() -> {
            while (true) {
                // The panel map is read inside invokeLater, so the scan and the repaints run on
                // the Swing event thread rather than on this loop's thread.
                SwingUtilities.invokeLater(() -> {
                    for (String key : graphMasterPanels.keySet()) {
                        updateTimeShift(key);
                    }
                });
                UtilSystem.sleep(16);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
    
    private void refreshConfig(String name) {
        HeatmapRenderConfig config = renderConfigs.get(name);
        
        double dataScale = config.getDataScale();
        
        double scaledDataMin = dataScale * config.getDataMin();
        double scaledDataMax = dataScale * config.getDataMax();
        
        // Builds a printf pattern from the decimal count, e.g. 2 gives "%.2f".
        String barValueFormat = "%." + config.getDecimal() + "f";
        
        GraphMasterPanel graphMasterPanel = graphMasterPanels.get(name);
        
        graphMasterPanel.setValueFormat(barValueFormat);
        // Limits reach the panel already multiplied by the scale, matching the scaled values
        // addData sends.
        graphMasterPanel.setScaledDataMinMaxWithScale(scaledDataMin, scaledDataMax, dataScale);
        
        graphMasterPanel.repaint();
    }
    
    private void updateTimeShift(String name) {
        long timeEnd = System.currentTimeMillis();
        // E.g. at 100000 ms the graph shows x from 90000 to 100000, the same wall-clock units
        // GraphMasterPanel stamps on values.
        long timeStart = timeEnd - MONITORING_INTERVAL_MS;
        
        GraphMasterPanel graphMasterPanel = graphMasterPanels.get(name);
        GraphPanel graphPanel = graphMasterPanel.getGraphPanel();

        graphPanel.setPlotMinMaxX(timeStart, timeEnd);
        
        graphMasterPanel.repaint();
    }
    
    public void addGraphMasterPanel(String name) {
        // A repeated name is ignored, keeping the existing panel and its data.
        if (graphMasterPanels.containsKey(name)) {
            return;
        }
        
        // Remove all panels first.
        for (GraphMasterPanel panel : graphMasterPanels.values()) {
            this.remove(panel);
        }
        
        GraphMasterPanel graphMasterPanel = new GraphMasterPanel(name);
        graphMasterPanels.put(name, graphMasterPanel);

        // One grid row per panel replaces the BoxLayout set in the constructor; removing and
        // re-adding in LinkedHashMap order keeps panels top to bottom in the order they were
        // added.
        setLayout(new GridLayout(graphMasterPanels.size(), 1));
        
        // Add back all panels.
        for (GraphMasterPanel panel : graphMasterPanels.values()) {
            this.add(panel);
        }
        
        revalidate();
        repaint();
    }
    
    public void addData(String name, double value) {
        GraphMasterPanel graphMasterPanel = graphMasterPanels.get(name);
        
        HeatmapRenderConfig config = renderConfigs.get(name);
        double dataScale = config.getDataScale();
        
        // Scaling here makes the graph, bar and text field share the units of the limits set in
        // refreshConfig.
        double scaledValue = dataScale * value;
        
        graphMasterPanel.addValue(scaledValue);
    }
    
    public void setGraphConfig(String name, HeatmapRenderConfig config) {
        renderConfigs.put(name, config);
        
        GraphMasterPanel graphMasterPanel = graphMasterPanels.get(name);
        // History is dropped on every new config, since old points were scaled with the previous
        // factor and range.
        graphMasterPanel.clear();
        
        refreshConfig(name);
    }
    
}
