/*
 * Combines a SatelliteMapPanel in the center with an optional scrollable left column holding a
 * color bar and a MapConfigPanel. The config panel receives this object as its observer, so a
 * config change flows through configChanged into the map panel, the color bar and, when one was
 * given, the GraphCascadingPanel, followed by a repaint.
 */
package Map;

import Config.HeatmapRenderConfig;

import GUIModule.ColorGradient;
import GUIModule.DynamicTable.DynamicTable;

import Util.UtilSwing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * This class is not meant for anything complicated. 
 * (e.g. exposing functionality to modify the internal)
 */
public class SatelliteMapMasterPanel extends JPanel implements MapConfigChangeObserver {

	private static final long serialVersionUID = 1L;

	private GraphCascadingPanel cascadingPanel;
	private String key;

	private JPanel leftPanel = new JPanel(new BorderLayout());
	private ColorBarPanel colorBarPanel = new ColorBarPanel();
	private MapConfigPanel configPanel;
	private SatelliteMapPanel satelliteMapPanel;

	public SatelliteMapMasterPanel(GraphCascadingPanel cascadingPanel, SatelliteMap satelliteMap,
			DynamicTable<SpatialMeasurementNode> table, String key) {
		// Delegates with the control column shown.
		this(cascadingPanel, satelliteMap, table, key, true);
	}

	public SatelliteMapMasterPanel(GraphCascadingPanel cascadingPanel, SatelliteMap satelliteMap,
			DynamicTable<SpatialMeasurementNode> table, String key, boolean includeControlPanel) {
		this.cascadingPanel = cascadingPanel;
		this.key = key;

		this.satelliteMapPanel = new SatelliteMapPanel(satelliteMap, table, key);
		this.configPanel = new MapConfigPanel(key, this);

		this.setLayout(new BorderLayout());

		// When false, configPanel is still built and returned by getConfigPanel, but neither it
		// nor the color bar is placed in the layout.
		if(includeControlPanel) {
			leftPanel.add(colorBarPanel, BorderLayout.CENTER);
			leftPanel.add(configPanel, BorderLayout.SOUTH);
			this.add(new JScrollPane(leftPanel), BorderLayout.WEST);
		}

		this.add(satelliteMapPanel, BorderLayout.CENTER);

		// Setup borders
		UtilSwing.setBorder(colorBarPanel, "COLOR BAR");
	}

	@Override
	public String toString() {
		return String.format("SatelliteMapMasterPanel[key=%s]", key);
	}

	public SatelliteMapPanel getSatelliteMapPanel() {
		return satelliteMapPanel;
	}

	/*
	 * Implement MapConfigChangeObserver interface
	 */
	@Override
	public void configChanged(String key, HeatmapRenderConfig config) {
		// The map panel and the color bar get the same data min, max and scale; the key forwarded
		// below is the argument, which may differ from the key field.
		satelliteMapPanel.setDecimal(config.getDecimal());
		satelliteMapPanel.setDataMinMax(config.getDataMin(), config.getDataMax(), config.getDataScale());
		satelliteMapPanel.setValuePlot(config.getValuePlotEnabled());
		colorBarPanel.setColorGradient(ColorGradient.getRainbowScheme(0), config.getDataMin(), config.getDataMax(), config.getDataScale(), config.getDecimal());

		if(cascadingPanel != null) cascadingPanel.setGraphConfig(key, config);
		repaint();
	}

	public MapConfigPanel getConfigPanel() {
		return configPanel;
	}
}
