/*
 * Runs a full-screen Swing window that polls an access-point server for its own GPS fix and for
 * per-station information, draws the AP and each station as markers on a map image the user loads,
 * and logs station measurements into a table that can be saved as CSV, JSON and image files. At
 * startup a map file chooser opens, and the program exits if no map is loaded; loadImage then
 * builds the map panel and either takes GPS bounds for the image or falls back to a pixel-based
 * map scale. Connecting starts a worker thread that queries the server every 2000 ms and passes
 * the parsed JSON to the event thread, which updates node states, markers, distances and table
 * rows. The node list, the checkboxes and right- or middle-clicks on the map all act on the same
 * selected NodeState that this update path refreshes.
 */
package AppSCAN;

import AppSTAT.STATNetwork;
import GUIModule.AnimatedIcons.SpinningLEDIcon;
import GUIModule.AnimatedIcons.WiFiIcon;
import GUIModule.Colors;
import GUIModule.DynamicTable.DynamicTable;
import GUIModule.GUIFactory;
import GUIModule.UIGuideBar.UIGuideBarListener;
import GUIModule.UIGuideBar.UIGuideBarPanel;
import GUIModule.ZoomableImageModule.ZoomableImagePanel;
import GUIModule.ZoomableImageModule.ZoomableImageUIObserver;

import Main.AboutPanel;
import Main.GlobalAnimationThread;
import Main.Main_2;

import Map.MapScaleMasterPanel;
import Map.MapScalePanel;
import Map.Marker;
import Map.NodeState;
import Map.SatelliteMap;
import Map.SatelliteMapMasterPanel;
import Map.SatelliteMapPanel;
import Map.SpatialMeasurementNode;
import Map.WebMercator;
import Map.WebMercatorConverter;

import Util.UtilDate;
import Util.UtilString;
import Util.UtilSwing;
import Util.UtilTime;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class MainSCAN extends JFrame implements ZoomableImageUIObserver, UIGuideBarListener {
	private static final long serialVersionUID = 1L;

	private AboutPanel aboutPanel = new AboutPanel();
	private SatelliteMap map;
	private WebMercatorConverter mercatorConverter;

	// CENTER.NORTH
	private JPanel openPathPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	/**
	 * Shows the absolute path of the loaded map image; openMapImageFileSelector fills it and greys
	 * the strip behind it once an image loads.
	 */
	private JLabel openPathLabel = new JLabel();

	// MAIN MASTER PANEL
	private SatelliteMapMasterPanel satelliteMapMasterPanel = null;

	// EAST
	private JPanel rightPanel = GUIFactory.makeCascadingPanel();
	/**
	 * The whole control column scrolls as one pane, so the "Hide Control" button can hide every
	 * control group at once.
	 */
	private JScrollPane rightPane = new JScrollPane(rightPanel);

	// RIGHT.SERVER
	private JPanel serverPanel = GUIFactory.makePanel(new BorderLayout());
	private JPanel serverTopPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JTextField serverIPField = GUIFactory.makeTextField(12);
	private JLabel serverColonLabel = GUIFactory.makeLabel(":");
	private JTextField serverPortField = GUIFactory.makeTextField(5);
	private JPanel serverCenterPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * The WiFi icon mirrors connection state: setConnected turns it on or off, and
	 * setConnectionStable marks whether the latest poll succeeded.
	 */
	private WiFiIcon serverWiFiIcon = new WiFiIcon();
	private JButton serverConnectButton = GUIFactory.makeButton("Connect");
	private JButton serverStatusButton = GUIFactory.makeButton("Status");

	// RIGHT.MEASUREMENT
	private JPanel loggingPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * Spins only while connected with logging On (see resetControl) and flashes on each fresh AP
	 * GPS fix.
	 */
	private SpinningLEDIcon loggingIcon = new SpinningLEDIcon();
	private JRadioButton loggingOnButton = GUIFactory.makeRadioButton("On");
	private JRadioButton loggingOffButton = GUIFactory.makeRadioButton("Off");

	// RIGHT.LOCATION
	private JPanel locationPanel = GUIFactory.makeCascadingPanel();

	// RIGHT.LOCATION.MAP_SCALE
	private JPanel locationMapScalePanel = GUIFactory.makeCascadingPanel();
	private JPanel locationMapScaleLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel locationMapScaleLabel = GUIFactory.makeBorderLabel("Map Scale:");
	private JButton locationMapScaleSetButton = GUIFactory.makeButton("Set");
	private JPanel locationMapScaleFieldPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	/**
	 * Displays distancePerPixel after a map scale is confirmed; this group is shown only when the
	 * map has no GPS bounds.
	 */
	private JTextField locationMapScaleField = GUIFactory.makeTextField(16);
	private JPanel locationMapScaleUnitLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel locationMapScaleUnitLabel = GUIFactory.makeLabel("Meters per Pixel");

	// RIGHT.LOCATION.GPS_MAP
	private JPanel locationGPSMapPanel = GUIFactory.makeCascadingPanel();
	private JPanel locationMapTopLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel locationMapTopLabel = GUIFactory.makeBorderLabel("Map GPS Coordinates:");
	private JPanel locationTopLeftLatLonPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationTopLeftLatLonField = GUIFactory.makeTextField(16);
	private JPanel locationBottomRightPanel = GUIFactory.makePanel(new BorderLayout());
	private JPanel locationBottomRightLatLonPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationBottomRightLatLonField = GUIFactory.makeTextField(16);
	private JPanel locationMapBottomLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel locationMapBottomLabel = GUIFactory.makeLabel("Top-Left/Bottom-Right");

	// RIGHT.LOCATION.NODE
	private JPanel locationNodePanel = GUIFactory.makeCascadingPanel();
	private JPanel locationNodeLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel locationNodeLabel = GUIFactory.makeBorderLabel("Node:");
	/**
	 * Follow and Use GPS stay disabled until a node is first selected in the list, because both
	 * act on the selected node's state.
	 */
	private JCheckBox locationNodeFollowCheckBox = GUIFactory.makeCheckBox("Follow");
	private JCheckBox locationNodeUseGPSCheckBox = GUIFactory.makeCheckBox("Use GPS");
	private JPanel locationNodeIDPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationNodeIDField = GUIFactory.makeTextField(20);
	private JPanel locationNodeLatLonPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationNodeLatLonField = GUIFactory.makeTextField(16);
	private JPanel locationNodeDistancePanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationNodeDistanceField = GUIFactory.makeTextField(5);
	private JLabel locationNodeDistanceLabel = GUIFactory.makeLabel("m");
	private JPanel locationNodeBottomLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel locationNodeBottomLabel = GUIFactory.makeLabel("ID/Location/Distance");

	// SOUTH.EACH
	private JPanel tablePanel = GUIFactory.makePanel(new BorderLayout());
	/**
	 * Rows are logged station measurements; the same table object is handed to the map panel in
	 * loadImage, so row selection also affects what the map draws.
	 */
	DynamicTable<SpatialMeasurementNode> table = new DynamicTable<>();

	/**
	 * Renders every table cell with a black background (grey when selected) and a colour chosen by
	 * column index.
	 */
	public class ColoredTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			// Column 0 (TIMESTAMP) is red, columns 1 to 7 (ID through LONGITUDE) are yellow, and
			// column 8 (DISTANCE) plus any measurement columns added later are green.
			cellComponent.setForeground(column == 0 ? Color.RED : ((column < 8) ? Color.YELLOW : Color.GREEN));
			cellComponent.setBackground(isSelected ? Color.GRAY : Color.BLACK);
			return cellComponent;
		}
	}

	private JScrollPane tablePane = new JScrollPane(table);
	private JPanel controlPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JButton showHideTableButton = GUIFactory.makeButton("Hide Table");
	private JButton showHideControlButton = GUIFactory.makeButton("Hide Control");
	private JButton removeSelectedRowsButton = GUIFactory.makeButton("Remove Selected Rows");
	private JButton clearAllRowsButton = GUIFactory.makeButton("Clear All Rows");
	/**
	 * When checked, each newly logged row scrolls the table to the bottom; it is selected by
	 * default in the constructor.
	 */
	private JCheckBox autoScrollCheckBox = GUIFactory.makeCheckBox("Auto-Scroll");

	// BOTTOM.SOUTH
	private JPanel bottomPanel = GUIFactory.makePanel(new BorderLayout());
	/**
	 * The guide bar calls back into this frame for aspect fit, original fit and zoom, which is why
	 * the frame implements the observer and listener interfaces.
	 */
	private UIGuideBarPanel uiGuidePanel = new UIGuideBarPanel()
			.addAspectFit(this)
			.addOriginalFit(this)
			.addZoomIn(this)
			.addZoomOut(this)
			.addMove()
			.addPosition();

	// MENU BAR
	private JMenuBar menuBar = new JMenuBar();
	private JMenu swissMenu = new JMenu("SWiSS");
	private JMenuItem aboutMenuItem = new JMenuItem("About");

	private JMenu fileMenu = new JMenu("File");
	private JMenuItem saveResultsMenuItem = new JMenuItem("Save Results");

	// OPERATION VARIABLES
	private boolean connected = false;
	/**
	 * The worker loop keeps running only while connected is true and this field still refers to
	 * the running thread, so clearing or replacing it ends the old worker after its current step.
	 */
	private Thread connectionThread;

	// MAP SCALE VARIABLES
	private MapScaleMasterPanel mapScaleMasterPanel = new MapScaleMasterPanel();
	/**
	 * Becomes true only after a valid scale is entered; pixel-based station distances are computed
	 * only while it is true.
	 */
	private boolean mapScaleAvailable = false;
	/**
	 * Meters per image pixel, from the scale dialog's meter distance divided by its pixel
	 * distance.
	 */
	private double distancePerPixel;
	/**
	 * Two reference points (x0,y0) and (x1,y1) from the last accepted scale, fed back into the
	 * scale dialog when it is reopened.
	 */
	private int[] referenceScaleXs = new int[2];
	private int[] referenceScaleYs = new int[2];

	// NODE VARIABLES
	private JPanel nodePanel = GUIFactory.makePanel(new BorderLayout());
	private DefaultListModel<NodeState> nodeModel = new DefaultListModel<>();
	private JList<NodeState> nodeList = new JList<>(nodeModel);
	private JScrollPane nodePane = GUIFactory.makeScrollPane(nodePanel);
	/**
	 * Collects the union of measurement keys seen from all stations; it supplies the CSV header's
	 * extra columns and builds table rows that share those keys.
	 */
	private MeasurementKeyManager sharedMeasurementKeyManager = new MeasurementKeyManager();
	/**
	 * The AP node is created once, added first to the node list and drawn with a red marker;
	 * stations are appended after it as they appear.
	 */
	private NodeState apState = new NodeState("AP");
	/**
	 * Lookup used by the worker update so each station key creates its NodeState, list entry and
	 * map marker only once.
	 */
	private Map<String, NodeState> staStates = new HashMap<>(); // KEY: IP/ID

	// FETCHER THREAD VARIABLES
	private static final int DATA_FETCH_PERIOD_MS = 2000;
	
	public MainSCAN() {
		setIconImage(Main_2.swissImageIcon);
		setTitle("Station Control & Activity Nexus (SCAN) v1.0");

		// Closing the window does nothing by default so the window listener below can ask for
		// confirmation and disconnect first.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Sizes the frame to the bounds of the default screen configuration taken from a throwaway
		// Window.
		Dimension fullSize = new Window(null).getGraphicsConfiguration().getBounds().getSize();
		setSize(fullSize);
		setLocationRelativeTo(null);
		setLayout(new BorderLayout());
		getContentPane().setBackground(Color.BLACK);

		// PRELOADED TEXTFIELDS
		serverIPField.setText("172.16.73.94");
		// Prefills a default server address and port; both fields are editable only while
		// disconnected.
		serverPortField.setText("12346");
		UtilSwing.setEditable(
				false,
				locationTopLeftLatLonField,
				locationBottomRightLatLonField,
				locationNodeLatLonField,
				locationNodeIDField);

		// CENTER.NORTH
		openPathPanel.add(openPathLabel);
		add(openPathPanel, BorderLayout.NORTH);

		// EAST
		UtilSwing.groupRadioButtons(loggingOnButton, loggingOffButton);
		// Logging starts Off, and the two radio buttons are mutually exclusive through the group.
		loggingOffButton.setSelected(true);

		serverPanel.add(
				UtilSwing.add(
						serverTopPanel,
						serverIPField,
						serverColonLabel,
						serverPortField),
				BorderLayout.NORTH);
		serverPanel.add(
				UtilSwing.add(
						serverCenterPanel,
						serverWiFiIcon,
						serverConnectButton,
						serverStatusButton),
				BorderLayout.CENTER);

		UtilSwing.add(
				locationMapScalePanel,
				UtilSwing.add(
						locationMapScaleLabelPanel,
						locationMapScaleLabel,
						locationMapScaleSetButton),
				UtilSwing.add(
						locationMapScaleFieldPanel,
						locationMapScaleField),
				UtilSwing.add(
						locationMapScaleUnitLabelPanel,
						locationMapScaleUnitLabel));

		UtilSwing.add(
				locationGPSMapPanel,
				UtilSwing.add(
						locationMapTopLabelPanel,
						locationMapTopLabel),
				UtilSwing.add(
						locationTopLeftLatLonPanel,
						locationTopLeftLatLonField),
				UtilSwing.add(
						locationBottomRightLatLonPanel,
						locationBottomRightLatLonField),
				UtilSwing.add(
						locationMapBottomLabelPanel,
						locationMapBottomLabel));

		UtilSwing.add(
				locationNodePanel,
				UtilSwing.add(
						locationNodeLabelPanel,
						locationNodeLabel,
						locationNodeFollowCheckBox,
						locationNodeUseGPSCheckBox),
				UtilSwing.add(
						locationNodeIDPanel,
						locationNodeIDField),
				UtilSwing.add(
						locationNodeLatLonPanel,
						locationNodeLatLonField),
				UtilSwing.add(
						locationNodeDistancePanel,
						locationNodeDistanceField,
						locationNodeDistanceLabel),
				UtilSwing.add(
						locationNodeBottomLabelPanel,
						locationNodeBottomLabel));

		rightPanel.add(serverPanel);
		rightPanel.add(UtilSwing.add(
				loggingPanel,
				loggingIcon,
				loggingOnButton,
				loggingOffButton));
		rightPanel.add(UtilSwing.add(
				locationPanel,
				locationNodePanel,
				locationMapScalePanel,
				locationGPSMapPanel));
		add(rightPane, BorderLayout.EAST);

		// WEST
		nodePanel.add(nodeList, BorderLayout.CENTER);
		add(nodePane, BorderLayout.WEST);

		// The AP marker is coloured red so it stands apart from station markers added later.
		apState.getMarker().setColor(Color.RED);
		nodeModel.addElement(apState);
		nodeList.setBackground(Colors.DARKER_GRAY_COLOR);
		nodeList.setForeground(Color.ORANGE);
		nodePane.setPreferredSize(new Dimension(200, 200));

		// SOUTH.CENTER
		tablePane.setPreferredSize(new Dimension(200, 200));
		// Column reordering is turned off because the renderer colours cells by column index.
		table.getTableHeader().setReorderingAllowed(false);
		table.addColumns(
				"TIMESTAMP",
				"ID",
				"PIXEL(X)",
				"PIXEL(Y)",
				"RATIO(X)",
				"RATIO(Y)",
				"LATITUDE[deg]",
				"LONGITUDE[deg]",
				"DISTANCE[m]");
		// Registering for Object.class applies this renderer to every column without its own
		// renderer.
		table.setDefaultRenderer(Object.class, new ColoredTableCellRenderer());
		tablePane.getViewport().setBackground(Color.BLACK);
		tablePanel.add(tablePane, BorderLayout.CENTER);
		bottomPanel.add(tablePanel);

		// SOUTH.SOUTH
		UtilSwing.add(
				controlPanel,
				showHideControlButton,
				showHideTableButton,
				removeSelectedRowsButton,
				clearAllRowsButton,
				autoScrollCheckBox);
		tablePanel.add(controlPanel, BorderLayout.SOUTH);
		bottomPanel.add(uiGuidePanel, BorderLayout.SOUTH);

		add(bottomPanel, BorderLayout.SOUTH);

		// FINAL ADJUSTMENTS
		locationNodeFollowCheckBox.setEnabled(false);
		// Location panels start hidden and are revealed by loadImage once it knows whether the map
		// has GPS bounds.
		locationNodeUseGPSCheckBox.setEnabled(false);
		autoScrollCheckBox.setSelected(true);
		locationPanel.setVisible(false);
		locationMapScalePanel.setVisible(false);
		locationGPSMapPanel.setVisible(false);

		// OTHER
		GlobalAnimationThread.add(serverWiFiIcon);
		// The shared animation thread drives both animated icons.
		GlobalAnimationThread.add(loggingIcon);

		UtilSwing.setBorder(serverPanel, "AP Server Connection");
		UtilSwing.setBorder(loggingPanel, "Continuous Logging");
		UtilSwing.setBorder(locationPanel, "Location");
		UtilSwing.setBorder(nodePanel, "Nodes");
		locationMapScalePanel.setBorder(BorderFactory.createEtchedBorder());
		locationGPSMapPanel.setBorder(BorderFactory.createEtchedBorder());
		locationBottomRightPanel.setBorder(BorderFactory.createEtchedBorder());
		locationNodePanel.setBorder(BorderFactory.createEtchedBorder());

		// Fixing the preferred height keeps these groups from stretching inside the cascading
		// control column.
		UtilSwing.fixPreferredHeight(serverPanel);
		UtilSwing.fixPreferredHeight(loggingPanel);
		UtilSwing.fixPreferredHeight(locationPanel);

		// SETUP UI AND CONTROL
		setupMenu();
		// resetControl must run after the listeners are in place so the buttons start in the
		// disconnected state.
		setupButtonUI();
		resetControl();

		// DEFAULT UI
		enableKeyboardMouseUI();
		// Focus on the frame lets the A and O key shortcuts work without clicking first.
		requestFocusInWindow();

		// GENERAL ACTION LISTENERS
		nodeList.addListSelectionListener(event -> {
			// Clears the node fields and every node's selected flag first, so an empty selection
			// leaves nothing shown or marked as selected.
			locationNodeIDField.setText("");
			locationNodeLatLonField.setText("");
			locationNodeDistanceField.setText("");

			Enumeration<NodeState> nodes = nodeModel.elements();
			while (nodes.hasMoreElements())
				nodes.nextElement().setSelected(false);

			// With several rows selected, only the lowest index is treated as the current node.
			int[] selectedIndices = nodeList.getSelectedIndices();

			if (selectedIndices.length == 0)
				return;

			// Selecting a node also enables Follow and Use GPS, which stay enabled from then on.
			int topSelectedIndex = selectedIndices[0];
			locationNodeFollowCheckBox.setEnabled(true);
			locationNodeUseGPSCheckBox.setEnabled(true);
			NodeState topState = nodeModel.get(topSelectedIndex);
			locationNodeIDField.setText(topState.getID());
			topState.setSelected(true);
			locationNodeLatLonField.setText(String.format(
					"%.6f,%.6f",
					topState.getGPSLatitude(),
					topState.getGPSLongitude()));
			locationNodeDistanceField.setText(String.format(
					"%d",
					topState.getDistance()));

			// AUTO CENTERING
			if (locationNodeFollowCheckBox.isSelected()) {
				// With Follow checked, the map centers on the node only if its marker has been
				// placed; a node without a position does not move the view.
				Marker marker = topState.getMarker();
				if (marker.isEnabled()) {
					SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
					satelliteMapPanel.centerAt(marker.getPixelX(), marker.getPixelY());
				}
			}

			// Syncs the checkbox to the chosen node's own GPS flag, so switching nodes shows that
			// node's setting.
			locationNodeUseGPSCheckBox.setSelected(topState.isGPSEnabled());
			repaint();
		});
		
		// getSelectedIndex returns the lowest selected index, the same node the selection listener
		// shows, so the checkbox always edits the node on display.
		locationNodeUseGPSCheckBox.addActionListener(event -> {
			int selectedIndex = nodeList.getSelectedIndex();
			if (selectedIndex == -1)
				return;
			
			NodeState state = nodeModel.get(selectedIndex);
			state.setGPSEnabled(
					locationNodeUseGPSCheckBox.isSelected());
		});

		// Confirming with OK disconnects (stopping the worker thread) before disposing and
		// exiting; Cancel leaves the program running.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				String title = "Closing the program";
				String message = "Are you sure you want to close the program?";
				int option = JOptionPane.showConfirmDialog(MainSCAN.this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
						null);
				// OK and YES share the same option value, so this test matches the OK button of
				// the OK/Cancel dialog.
				if (option == JOptionPane.YES_OPTION) {
					disconnect();
					dispose();
					System.exit(0);
				}
			}
		});

		// Deferred so the frame exists before the chooser opens; if the user cancels without
		// loading a map the program exits, so the rest of the code can rely on map being set.
		SwingUtilities.invokeLater(() -> {
			openMapImageFileSelector();
			if (map == null) {
				dispose();
				System.exit(0);
			}
		});
	}

	/**
	 * Builds the full CSV text in memory: a header of fixed columns followed by the shared
	 * measurement keys, then one line per table row.
	 */
	private String getTableAsCSVs() {
		StringBuffer s = new StringBuffer();
		// The trailing comma separates the fixed header from the shared measurement keys appended
		// next.
		s.append("TIMESTAMP,ID,PIXEL(X),PIXEL(Y),RATIO(X),RATIO(Y),LATITUDE[deg],LONGITUDE[deg],DISTANCE[m],");
		s.append(sharedMeasurementKeyManager.getKeysAsCSV());
		s.append('\n');

		// Every row emits one cell per shared key, empty where the row lacks that key, so all rows
		// have the same number of fields even when stations report different measurements.
		Set<String> sharedMeasurementKeySet = sharedMeasurementKeyManager.keySet();

		// Each row starts with its coordinate fields, then its distance text, matching the fixed
		// header columns.
		for (SpatialMeasurementNode node : table) {
			s.append(node.coordinateAsCSV());
			s.append(",");
			s.append(node.getDistanceAsString());

			for (String sharedKey : sharedMeasurementKeySet) {
				s.append(",");
				if (node.has(sharedKey))
					s.append(node.get(sharedKey));
			}

			s.append('\n');
		}
		return s.toString();
	}

	private void setupMenu() {
		swissMenu.add(aboutMenuItem);
		menuBar.add(swissMenu);

		fileMenu.add(saveResultsMenuItem);
		menuBar.add(fileMenu);

		setJMenuBar(menuBar);

		aboutMenuItem.addActionListener(event -> {
			aboutPanel.startAnimation();
			JOptionPane.showMessageDialog(this, aboutPanel, "About", JOptionPane.PLAIN_MESSAGE, null);
			aboutPanel.stopAnimation();
		});

		// Saves into a new subfolder of the chosen directory, named with a timestamp, holding the
		// CSV, a JSON config and a copy of the map image.
		saveResultsMenuItem.addActionListener(event -> {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setCurrentDirectory(new File("~"));
			fileChooser.setDialogTitle("Select the output directory");
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;

			// One timestamp is used for the folder and every file name, so a save's files carry
			// the same prefix; for example, timestamp T yields T_raw.csv and T_config.json inside
			// T_swiss_stat_logs.
			String timestamp = UtilDate.getDate_YYYY_MM_DD_hh_mm_ss();
			String logDirectoryName = timestamp + "_swiss_stat_logs";
			File directory = new File(fileChooser.getSelectedFile().getAbsolutePath() + "/" + logDirectoryName);
			try {
				if (!Files.exists(directory.toPath()))
					Files.createDirectories(directory.toPath());

				String directoryPath = directory.getAbsolutePath();
				String csvFileName = timestamp + "_raw.csv";
				String configFileName = timestamp + "_config.json";
				// The copied image keeps the loaded file's name behind the timestamp, so its
				// extension matches the format it is re-encoded in below.
				String imageFileName = timestamp + "_" + map.getImageFile().getName();

				System.out.println(imageFileName);

				// WRITE CSV
				File csvFile = new File(directoryPath + "/" + csvFileName);
				// CREATE with TRUNCATE_EXISTING overwrites a same-named file instead of appending
				// to it.
				Files.write(
						csvFile.toPath(),
						getTableAsCSVs().getBytes(),
						StandardOpenOption.CREATE,
						StandardOpenOption.TRUNCATE_EXISTING);

				// JSON GENERATION
				JsonObject config = new JsonObject();
				// The config records the app name and version and the CSV and image paths relative
				// to the config file's own folder.
				JsonObject appConfig = new JsonObject();
				appConfig.addProperty("name", "SCAN");
				appConfig.addProperty("version", "v1.0");
				config.add("app", appConfig);

				JsonObject pathConfig = new JsonObject();
				pathConfig.addProperty("csv", "./" + csvFileName);
				pathConfig.addProperty("image", "./" + imageFileName);
				config.add("path", pathConfig);

				String configText = new GsonBuilder().setPrettyPrinting().create().toJson(config);
				File configFile = new File(directoryPath + "/" + configFileName);
				Files.write(
						configFile.toPath(),
						configText.getBytes(),
						StandardOpenOption.CREATE,
						StandardOpenOption.TRUNCATE_EXISTING);

				// IMAGE REGENERATION
				File imageFile = new File(directoryPath + "/" + imageFileName);
				// ImageIO.write returns false when no writer exists for the format; turning that
				// into an IOException routes it to the same error dialog as other failures.
				if (!ImageIO.write(
						map.getImage(),
						map.getImageFileExtension(),
						imageFile))
					throw new IOException("No image writer for " + map.getImageFileExtension());

			} catch (Exception e) {
				// Any failure during the save lands here, and files written before the failure
				// stay on disk.
				e.printStackTrace();
				UtilSwing.displayErrorMessage(this, "The results could not be saved: %s", e.getMessage());
			}

		});
	}

	/**
	 * Derives all connection-dependent control states from isConnected and the logging buttons;
	 * call it after any change to either.
	 */
	private void resetControl() {
		boolean connected = isConnected();
		// The logging icon spins only when both connected and logging is On; for example,
		// selecting On while disconnected leaves it off.
		boolean measuringInGPSMode = connected && loggingOnButton.isSelected();

		serverConnectButton.setText(connected ? "Disconnect" : "Connect");
		serverStatusButton.setEnabled(connected);
		// Server address fields lock while connected, and the logging choice unlocks only while
		// connected.
		UtilSwing.setEnabled(!connected, serverIPField, serverPortField);
		UtilSwing.setEnabled(connected, loggingOnButton, loggingOffButton);

		loggingIcon.setOnOff(measuringInGPSMode);
	}

	/**
	 * Does nothing when already disconnected, so the close handler can always call it.
	 */
	private void disconnect() {
		if (!connected)
			return;

		// Interrupting wakes the worker from its sleep, and nulling the field makes the worker's
		// thread-identity check fail so its loop exits.
		connectionThread.interrupt();
		connectionThread = null;
		setConnected(false);
		loggingOffButton.setSelected(true);
		resetControl();
		repaint();
	}

	private void setupButtonUI() {

		// SERVER CONTROL
		serverConnectButton.addActionListener(event -> {
			// The same button toggles: it disconnects when connected and otherwise parses the port
			// and starts a worker.
			if (connected) {
				disconnect();
			} else {
				String ip = serverIPField.getText().trim();
				int port;
				try {
					port = Integer.parseInt(serverPortField.getText().trim());
				} catch (NumberFormatException e) {
					displayInvalidInputMessage();
					return;
				}

				// The thread is stored before it starts and connected is set true before start, so
				// the worker's loop condition already holds when it first runs.
				connectionThread = new Thread(() -> startUpdatingDataOnThreadGPSMode(ip, port));
				setConnected(true);
				connectionThread.start();
				resetControl();
			}
		});

		// Sends a STATUS query and shows each entry of the response's "status" object as its own
		// read-only tab.
		serverStatusButton.addActionListener(event -> {
			String ip = serverIPField.getText().trim();
			int port = Integer.parseInt(serverPortField.getText().trim());

			// A null response means the server gave no answer, reported as an error without
			// parsing.
			String responseText = STATNetwork.query("STATUS", ip, port);
			if (responseText == null) {
				UtilSwing.displayErrorMessage(this, "No answer from %s:%d.", ip, port);
				return;
			}
			JsonObject response = JsonParser.parseString(responseText).getAsJsonObject();
			JsonObject status = response.get("status").getAsJsonObject();

			JTabbedPane statusPane = new JTabbedPane();
			// One tab per status key, each holding that entry's string value in a monospaced text
			// area.
			for (String key : status.keySet()) {
				JTextArea textArea = new JTextArea();
				textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
				textArea.setEditable(false);
				textArea.setText(status.get(key).getAsString());
				statusPane.add(key, textArea);
			}

			JOptionPane.showMessageDialog(this, statusPane, "Status", JOptionPane.PLAIN_MESSAGE, null);
		});

		// RECORDING
		loggingOnButton.addActionListener(event -> resetControl());
		// Both logging buttons only refresh derived control state; the worker reads
		// loggingOnButton directly on each update.
		loggingOffButton.addActionListener(event -> resetControl());

		// COORDINATE CONTROL
		removeSelectedRowsButton.addActionListener(event -> table.removeSelectedIndices());
		// Clearing all rows needs confirmation; removing selected rows does not.
		clearAllRowsButton.addActionListener(event -> {
			String title = "Warning";
			String message = "Are you sure you want to clear all the rows?";
			int option = JOptionPane.showConfirmDialog(
					this,
					message,
					title,
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null);
			if (option != JOptionPane.YES_OPTION)
				return;

			clearCoordinates();
		});

		// Hiding the control column changes layout, so revalidate is needed before repaint.
		showHideControlButton.addActionListener(event -> {
			rightPane.setVisible(!rightPane.isVisible());
			showHideControlButton.setText(rightPane.isVisible() ? "Hide Control" : "Show Control");

			revalidate();
			repaint();
		});

		showHideTableButton.addActionListener(event -> {
			tablePane.setVisible(!tablePane.isVisible());
			// Row-editing controls are usable only while the table is visible.
			UtilSwing.setEnabled(
					tablePane.isVisible(),
					removeSelectedRowsButton,
					clearAllRowsButton,
					autoScrollCheckBox);
			showHideTableButton.setText(tablePane.isVisible() ? "Hide Table" : "Show Table");

			// Clearing the selection when toggling keeps the map from showing a selection the user
			// can no longer see.
			table.clearSelection();
			revalidate();
			repaint();
		});

		// MAP SCALE
		locationMapScaleSetButton.addActionListener(event -> {
			// Opens the scale dialog over the map image; a previously accepted scale preloads its
			// reference points so they can be adjusted rather than redrawn.
			String title = "Setting Map Scale";
			MapScalePanel mapScalePanel = mapScaleMasterPanel.getMapScalePanel();

			if (mapScaleAvailable)
				mapScalePanel.setReferenceLocations(
						referenceScaleXs[0],
						referenceScaleYs[0],
						referenceScaleXs[1],
						referenceScaleYs[1]);

			int option = JOptionPane.showConfirmDialog(
					this,
					mapScaleMasterPanel,
					title,
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null);
			// Cancel keeps the previous scale unchanged.
			if (option != JOptionPane.YES_OPTION)
				return;

			// Both the meter and pixel inputs must be valid; otherwise the old scale is kept and
			// an error is shown.
			if (mapScaleMasterPanel.distanceInMetersInputValid() && mapScaleMasterPanel.distanceInPixelsInputValid()) {
				mapScaleAvailable = true;
				referenceScaleXs[0] = mapScalePanel.getReferenceX0();
				referenceScaleYs[0] = mapScalePanel.getReferenceY0();
				referenceScaleXs[1] = mapScalePanel.getReferenceX1();
				referenceScaleYs[1] = mapScalePanel.getReferenceY1();
				// For example, 100 meters across 400 pixels gives 0.25 meters per pixel, later
				// multiplied by pixel distances between markers.
				distancePerPixel = mapScaleMasterPanel.getDistanceInMeters() / mapScaleMasterPanel.getDistanceInPixels();

				locationMapScaleField.setText(String.format(
						"%s",
						distancePerPixel));
				repaint();
			} else {
				displayInvalidInputMessage();
			}
		});

		// The map panel was given the table in loadImage, so a row selection change repaints the
		// map.
		table.getSelectionModel().addListSelectionListener(event -> {
			SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
			satelliteMapPanel.repaint();
		});
	}

	private void displayInvalidInputMessage() {
		JOptionPane.showMessageDialog(this, "Invalid Input", "Error", JOptionPane.PLAIN_MESSAGE, null);
	}

	private void clearCoordinates() {
		table.clear();
		repaint();
	}

	/**
	 * Synchronized with isConnected because the worker thread reads the flag while the event
	 * thread writes it; the WiFi icon is switched together with the flag.
	 */
	private synchronized void setConnected(boolean value) {
		connected = value;
		serverWiFiIcon.setOnOff(value);
	}

	/**
	 * Called from the event thread after a successful poll and from the worker thread after a
	 * failed one.
	 */
	private synchronized void setConnectionStable(boolean value) {
		serverWiFiIcon.setConnectionStable(value);
	}

	private synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Worker loop: waits DATA_FETCH_PERIOD_MS, queries GPS_INFO and STA_INFO, and posts a UI
	 * update to the event thread; it stops once disconnected or once it is no longer the current
	 * connection thread.
	 */
	private void startUpdatingDataOnThreadGPSMode(String ip, int port) {
		// The identity check ends a thread that disconnect replaced or cleared, even if a new
		// connection set connected true again.
		while (isConnected() && connectionThread == Thread.currentThread()) {
			try {
				// Sleeping first means the first update arrives one period after connecting; an
				// interrupt from disconnect throws here and is handled by the catch below.
				Thread.sleep(DATA_FETCH_PERIOD_MS);

				// AP: GPS DATA
				String gpsInfoLine = STATNetwork.query("GPS_INFO", ip, port);
				// A null or malformed response fails to parse and throws, skipping this cycle's UI
				// update.
				JsonObject gpsInfo = JsonParser.parseString(gpsInfoLine).getAsJsonObject();
				System.out.println(gpsInfo);

				// STAs: STATION INFORMATION
				String staInfoLine = STATNetwork.query("STA_INFO", ip, port);
				JsonObject staInfo = JsonParser.parseString(staInfoLine).getAsJsonObject();
				System.out.println(staInfo);

				// All node, marker, table and field changes run on the event thread; gpsInfo and
				// staInfo are effectively final copies captured for it.
				SwingUtilities.invokeLater(() -> {
					setConnectionStable(true);

					// MAP INFORMATION
					int mapWidth = map.getImage().getWidth();
					// Image dimensions turn mercator ratios into pixels; for example, a ratio of
					// 0.25 on a 2000-pixel-wide map gives pixel 500.
					int mapHeight = map.getImage().getHeight();
					SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();

					// UPDATE GPS COORDINATE FOR AP
					boolean apGPSEnabled = apState.isGPSEnabled();
					// A missing "gps" object leaves the AP's previous position and marker as they
					// were.
					boolean apGPSAvailable = gpsInfo.has("gps");
					boolean apGPSUpdated = false;
					Marker apMarker = apState.getMarker();
					// With GPS enabled the marker starts each cycle as unsure; only a fresh fix
					// below clears it.
					apMarker.setLocationUnsure(apGPSEnabled);

					if (apGPSEnabled && apGPSAvailable) {
						JsonObject apGPSObject = gpsInfo.get("gps").getAsJsonObject();
						// updateGPS returns whether this fix is new, which decides whether the
						// marker moves and the fields refresh.
						apGPSUpdated = apState.updateGPS(apGPSObject);
						// Without a new fix the marker stays unsure; the else branch clears it
						// when the fix was new or GPS is no longer enabled on the AP state.
						if (!apGPSUpdated && apState.isGPSEnabled()) {
							if ((UtilTime.inMilliseconds() - apState.getGPSTime()) > 5000) {
								apMarker.setLocationUnsure(true);
							}
						} else {
							apMarker.setLocationUnsure(false);
						}

						long apGPSTime = apState.getGPSTime();
						double apLatitude = apState.getGPSLatitude();
						double apLongitude = apState.getGPSLongitude();

						// Pixel positions come from ratios of the map's GPS bounds, truncated
						// toward zero when cast to int.
						double apMapRatioX = mercatorConverter.getRatioX(apState.getGPSLongitude());
						double apMapRatioY = mercatorConverter.getRatioY(apState.getGPSLatitude());

						int apMapPixelX = (int) (mapWidth * apMapRatioX);
						int apMapPixelY = (int) (mapHeight * apMapRatioY);

						String apGPSLine = String.format(
								"%s,%s,%s,%s,%s,%s,%s",
								apGPSTime,
								apMapPixelX, apMapPixelY,
								apMapRatioX, apMapRatioY,
								apLatitude, apLongitude);
						System.out.println(apGPSLine);

						// Only a new fix flashes the logging icon, updates the selected-node
						// fields, follows the AP and moves its marker.
						if (apGPSUpdated) {
							loggingIcon.flash();

							if (apState.isSelected()) {
								locationNodeLatLonField.setText(String.format("%.6f,%.6f", apLatitude, apLongitude));
								// The AP's distance to itself is shown as 0.
								locationNodeDistanceField.setText("0");
								if (locationNodeFollowCheckBox.isSelected())
									satelliteMapPanel.centerAt(apMapPixelX, apMapPixelY);
							}

							// The AP marker becomes visible only after its first new GPS fix.
							apMarker.setEnabled(true);
							apMarker.setPixelPosition(apMapPixelX, apMapPixelY);
						}
					}

					// AP: ADJUST TEXT ONLY
					String apMarkerTextTitle = "[AP]";
					if (apState.isGPSEnabled())
						apMarkerTextTitle += " (GPS)";
					apMarker.setText(apMarkerTextTitle);

					// UPDATE GPS COORDINATE FOR STA
					JsonObject stas = staInfo.get("sta_info").getAsJsonObject();
					// Keys of "sta_info" identify stations; each key is expected in the IP/ID form
					// noted on staStates.
					for (String staKey : stas.keySet()) {
						NodeState staState = staStates.get(staKey);
						// A station seen for the first time gets a NodeState, a map entry, a list
						// entry and a map marker, in that order.
						if (staState == null) {
							// CREATE STATE NEW DEVICE (STA)
							staState = new NodeState(staKey);
							staStates.put(staKey, staState);
							nodeModel.addElement(staState);
							satelliteMapMasterPanel.getSatelliteMapPanel().addSTAMarker(staState.getMarker());
						}

						JsonObject staValue = stas.get(staKey).getAsJsonObject();
						// The position values start from the last known state, and staGPSTime
						// starts at now, so a logged row uses the previous position when no new
						// fix arrives.
						boolean staGPSEnabled = staState.isGPSEnabled();
						boolean staGPSUpdated = false;
						Marker staMarker = staState.getMarker();
						// As for the AP, a GPS-enabled station's marker starts each cycle as
						// unsure.
						staMarker.setLocationUnsure(staGPSEnabled);
						long staGPSTime = UtilTime.inMilliseconds();
						double staLatitude = staState.getGPSLatitude();
						double staLongitude = staState.getGPSLongitude();
						double staMapRatioX = mercatorConverter.getRatioX(staLongitude);
						double staMapRatioY = mercatorConverter.getRatioY(staLatitude);
						int staMapPixelX = (int) (mapWidth * staMapRatioX);
						int staMapPixelY = (int) (mapHeight * staMapRatioY);

						// GPS data is read only for stations with Use GPS on; other stations keep
						// positions placed by clicking on the map.
						if (staGPSEnabled && staValue.has("gps")) {
							JsonObject staGPSObject = staValue.get("gps").getAsJsonObject();
							staGPSUpdated = staState.updateGPS(staGPSObject);
							
							// A new fix clears the unsure mark; otherwise the mark stays until the
							// next update.
							if (staGPSUpdated || !staState.isGPSEnabled())
								staMarker.setLocationUnsure(false);

							// The marker is shown only while the state reports a valid fix, and is
							// moved only when the fix is new.
							staMarker.setEnabled(staState.getGPSValid());
							if (staGPSUpdated) {

								staGPSTime = UtilTime.inMilliseconds();
								staLatitude = staState.getGPSLatitude();
								staLongitude = staState.getGPSLongitude();
								staMapRatioX = mercatorConverter.getRatioX(staLongitude);
								staMapRatioY = mercatorConverter.getRatioY(staLatitude);
								staMapPixelX = (int) (mapWidth * staMapRatioX);
								staMapPixelY = (int) (mapHeight * staMapRatioY);

								staMarker.setEnabled(true);
								staMarker.setPixelPosition(staMapPixelX, staMapPixelY);

								if (staState.isSelected()) {
									locationNodeLatLonField.setText(String.format("%.6f,%.6f", staLatitude,
											staLongitude));
									if (locationNodeFollowCheckBox.isSelected())
										satelliteMapPanel.centerAt(staMapPixelX, staMapPixelY);
								}
							}
						}

						// STA: DISTANCE UPDATE
						if (map.gpsCoordinateAvailable()) {
							// With GPS map bounds, distance needs valid fixes for both AP and
							// station and is the WebMercator distance rounded to whole meters.
							if (apState.getGPSValid() && staState.getGPSValid()) {
								double phi1 = apState.getGPSLatitude();
								double psi1 = apState.getGPSLongitude();
								double phi2 = staState.getGPSLatitude();
								double psi2 = staState.getGPSLongitude();

								int distance = (int) Math.round(
										WebMercator.distanceInMeter(phi1, psi1, phi2, psi2));

								staState.setDistance(distance);
								if (staState.isSelected())
									locationNodeDistanceField.setText(String.format("%d", staState.getDistance()));

							}
						} else {
							// Without GPS bounds, distance needs a confirmed map scale and both
							// markers placed.
							if (mapScaleAvailable && apMarker.isEnabled() && staMarker.isEnabled()) {
								int apX = apMarker.getPixelX();
								int apY = apMarker.getPixelY();
								int staX = staMarker.getPixelX();
								int staY = staMarker.getPixelY();

								// CALCULATE THE DISTANCE (PIXELS TO METERS)
								int dx = (staX - apX);
								int dy = (staY - apY);
								// Euclidean pixel distance times meters per pixel, truncated; for
								// example, dx 30 and dy 40 give 50 pixels, and at 0.5 m/px that is
								// 25 m.
								int distance = (int) (Math.sqrt(dx * dx + dy * dy) * distancePerPixel);

								// UPDATE
								staState.setDistance(distance);
								if (staState.isSelected())
									locationNodeDistanceField.setText(String.format("%d", staState.getDistance()));
							}
						}

						// STA: MEASUREMENT UPDATE
						if (staValue.has("measurements")) {
							// Marker text and logging happen only when the station reports a
							// "measurements" object.
							JsonObject staMeasurementObject = staValue.get("measurements").getAsJsonObject();
							// updateMeasurements returns the keys whose values changed; an empty
							// list means nothing new to log.
							List<String> updatedMeasurementKeys = staState.updateMeasurements(staMeasurementObject);
							// The longest key length lets each marker line be padded so the values
							// line up.
							int maxKeyLength = staState.getMaxKeyLength();

							StringBuffer markerTextBuffer = new StringBuffer();
							// The key is split at "/" into the IP for the title line and the ID
							// for the second line.
							String[] staKeySplit = staKey.split("/");
							String staIP = staKeySplit[0];
							String staID = staKeySplit[1];
							String staMarkerTextTitle = "[" + staIP + "]";
							if (staState.isGPSEnabled())
								staMarkerTextTitle += " (GPS)";

							markerTextBuffer.append(staMarkerTextTitle + "\n");
							markerTextBuffer.append(staID + "\n");

							// Iterating the state walks its measurement keys; each key the shared
							// manager reports as new also gets its own table column.
							for (String staMeasurementKey : staState) {
								if (sharedMeasurementKeyManager.registerMeasurementKey(staMeasurementKey))
									table.addColumn(staMeasurementKey);
								double staMeasurementValue = staState.getMeasurementValue(staMeasurementKey);
								String staMarkerLine = String.format("%s: %.0f\n", staMeasurementKey,
										staMeasurementValue);

								// Pads by the longest key length minus this key's length; for
								// example, a four-character key under a six-character longest key
								// gets 2 pad characters.
								UtilString.headPad(markerTextBuffer, maxKeyLength - staMeasurementKey.length());
								markerTextBuffer.append(staMarkerLine);
							}

							String markerText = markerTextBuffer.toString().trim();
							staMarker.setText(markerText);

							// Rows are logged only while logging is On and at least one
							// measurement changed, so an unchanged poll adds no row.
							if (loggingOnButton.isSelected()) {
								if (!updatedMeasurementKeys.isEmpty()) {
									// The node carries the station's position values from above:
									// updated values after a new fix, otherwise the last known
									// ones.
									SpatialMeasurementNode node = sharedMeasurementKeyManager.createSpatialMeasurementNode(
											staGPSTime,
											staMapPixelX, staMapPixelY,
											staMapRatioX, staMapRatioY,
											staLatitude, staLongitude);
									node.setID(staKey);

									// Distance is attached only when the AP has a valid fix.
									if (apState.getGPSValid())
										node.setDistance(staState.getDistance());

									// Only the changed keys are written into the row; other
									// shared-key cells stay empty in the table and CSV.
									for (String updatedMeasurementKey : updatedMeasurementKeys)
										node.add(
												updatedMeasurementKey,
												staState.getMeasurementValue(updatedMeasurementKey));
									table.addRow(node);

									if (autoScrollCheckBox.isSelected())
										table.scrollToBottom();
								}
							}
						}
					}

					// MARK THE LOCATION UNSURE FOR ANY GPS DEVICE WITHOUT AN UPDATE FOR 10 SECONDS
					for (NodeState staState : staStates.values()) {
						// Checks every known station, including those missing from this response,
						// against the time of its last GPS fix.
						if (staState.isGPSEnabled() &&
								(UtilTime.inMilliseconds() - staState.getGPSTime()) > 10000) {
							staState.getMarker().setLocationUnsure(true);
						}
					}

					// A single repaint after all state changes redraws the markers and fields once
					// per cycle.
					repaint();
				});

			} catch (Exception e) {
				// Query or parse failures, and the interrupt from disconnect, land here; the loop
				// then re-checks its condition and either polls again or exits. Exceptions inside
				// the posted UI block are raised later on the event thread, not here.
				setConnectionStable(false);
				e.printStackTrace();
			}
		}
		System.out.println("[CONNECTION THREAD EXIT]");
	}

	/**
	 * Returns false only when the chooser is cancelled; a file that fails to load shows an error
	 * and opens the chooser again until one loads or the user cancels.
	 */
	private boolean openMapImageFileSelector() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File("~"));
		fileChooser.setDialogTitle("Opening a map image file");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Returning false here leaves map unset if nothing was loaded before, which makes the
		// startup code exit.
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return false;

		File imageFile = fileChooser.getSelectedFile();

		// UPDATE IMAGE
		if (!loadImage(imageFile)) {
			String errorMessage = String.format("The image file could not be loaded: %s", imageFile.getName());
			UtilSwing.displayErrorMessage(this, errorMessage);
			// Recursion repeats the prompt; each failed attempt adds one nested call.
			return openMapImageFileSelector();
		}

		openPathPanel.setBackground(Color.LIGHT_GRAY);
		openPathLabel.setText(imageFile.getAbsolutePath());

		return true;
	}

	/**
	 * Asks for the map's top-left and bottom-right latitude and longitude; Cancel returns with
	 * mercatorConverter unchanged, and any parse error reopens the dialog.
	 */
	private void openMapGPSUpdater() {
		try {
			String message = "";
			message += "*If GPS coordinates are not applicable, press CANCEL for manual operation.\n\n";
			message += "FORMAT: (TOP-LEFT) LATITUDE, (TOP-LEFT) LONGTITUDE, (BOTTOM-RIGHT) LATITUDE, (BOTTOM-RIGHT) LONGTIUDE";
			String title = "Updating GPS Coordinates for the Input Map";
			// Prefills the current bounds when a converter exists, otherwise a template of four
			// fields to replace.
			String sampleText = (mercatorConverter == null)
					? "<REPLACE-THIS>,<REPLACE-THIS>,<REPLACE-THIS>,<REPLACE-THIS>"
					: String.format(
							"%s,%s,%s,%s",
							mercatorConverter.getStartPhi(),
							mercatorConverter.getStartPsi(),
							mercatorConverter.getEndPhi(),
							mercatorConverter.getEndPsi());
			Object input = JOptionPane.showInputDialog(
					this,
					message,
					title,
					JOptionPane.PLAIN_MESSAGE,
					null, null,
					sampleText);
			// A null input means Cancel, which loadImage treats as choosing manual, scale-based
			// operation.
			if (input == null)
				return;

			// UPDATE THE MAP GPS COORDINATES
			String line = input.toString();
			// Input needs four comma-separated numbers, e.g. "1.5,2.5,1.0,3.0" gives top-left
			// (1.5, 2.5) and bottom-right (1.0, 3.0); fewer fields or non-numbers throw and lead
			// to another prompt.
			String[] values = line.split(",", -1);
			double phi1 = Double.parseDouble(values[0]);
			double psi1 = Double.parseDouble(values[1]);
			double phi2 = Double.parseDouble(values[2]);
			double psi2 = Double.parseDouble(values[3]);
			locationTopLeftLatLonField.setText(String.format("%s,%s", phi1, psi1));
			locationBottomRightLatLonField.setText(String.format("%s,%s", phi2, psi2));

			// Setting the coordinates on the map supplies the converter used for all ratio and
			// pixel conversions.
			map.setGPSCoordinates(phi1, psi1, phi2, psi2);
			mercatorConverter = map.getMercatorConverter();

		} catch (Exception e) {
			e.printStackTrace();
			// Each invalid entry re-opens the dialog through another nested call until valid input
			// or Cancel.
			openMapGPSUpdater();
		}
	}

	/**
	 * Loads the image into a new map panel, hooks the mouse, settles GPS bounds or manual mode,
	 * and updates the location panels; returns false if any step throws, while the finally block
	 * refreshes controls and layout either way.
	 */
	private boolean loadImage(File imageFile) {
		try {
			// LOAD IMAGE
			map = SatelliteMap.load(imageFile);
			// The panel is given the shared table, and the AP marker is attached below so it is
			// drawn on the new map.
			satelliteMapMasterPanel = new SatelliteMapMasterPanel(
					null, map, table, null, false);

			SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
			satelliteMapPanel.setAPMarker(apState.getMarker());
			satelliteMapPanel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					requestFocusInWindow();
				}

				@Override
				public void mousePressed(MouseEvent e) {
					// Placing markers by clicking works only while connected.
					if (!connected)
						return;

					// Middle and right buttons fall through to the same placement code; left
					// clicks do nothing here.
					switch (e.getButton()) {
					case MouseEvent.BUTTON2:
					case MouseEvent.BUTTON3:
						Image image = satelliteMapPanel.getImage();
						// Converts the click from screen coordinates to image pixels using the
						// panel's current zoom and offset.
						int mapPixelX = (int) satelliteMapPanel.getTrueX(e.getX());
						int mapPixelY = (int) satelliteMapPanel.getTrueY(e.getY());
						double imageWidth = image.getWidth(null);
						double imageHeight = image.getHeight(null);

						// Clicks outside the image bounds are ignored.
						if (mapPixelX < 0 || imageWidth <= mapPixelX ||
								mapPixelY < 0 || imageHeight <= mapPixelY)
							return;

						// A node must be selected in the list to receive the placed position.
						int selectedIndex = nodeList.getSelectedIndex();
						if (selectedIndex == -1)
							return;

						NodeState state = nodeModel.get(selectedIndex);

						// IN CASE GPS IS NOT ENABLED
						if (!state.isGPSEnabled()) {
							// Manual placement applies only to nodes with Use GPS off; GPS nodes
							// keep their received positions.
							Marker marker = state.getMarker();
							marker.setEnabled(true);
							marker.setPixelPosition(mapPixelX, mapPixelY);

							int mapWidth = map.getImage().getWidth();
							int mapHeight = map.getImage().getHeight();
							// Pixel to ratio to coordinates, the reverse of the worker's mapping;
							// for example, pixel 500 on a 2000-pixel-wide map gives ratio 0.25 for
							// longitude.
							double mapRatioX = (double) mapPixelX / mapWidth;
							double mapRatioY = (double) mapPixelY / mapHeight;

							// Latitude comes from the vertical ratio and longitude from the
							// horizontal ratio.
							double latitude = mercatorConverter.getPhi(mapRatioY);
							double longitude = mercatorConverter.getPsi(mapRatioX);

							state.updateGPSManually(latitude, longitude);
							locationNodeLatLonField.setText(String.format(
									"%.6f,%.6f",
									latitude,
									longitude));

							// Distance to the AP is updated only when the AP has a valid fix.
							if (apState.getGPSValid()) {
								// AP CURRENT
								double apLatitude = apState.getGPSLatitude();
								double apLongitude = apState.getGPSLongitude();

								int distance = (int) Math.round(WebMercator.distanceInMeter(
										apLatitude, apLongitude, latitude, longitude));

								// UPDATE
								state.setDistance(distance);
								if (state.isSelected())
									locationNodeDistanceField.setText(String.format("%d", state.getDistance()));
							}
						}

						repaint();

					default:
						break;
					}
				}
			});

			// The new map panel takes the window's center region.
			add(satelliteMapMasterPanel, BorderLayout.CENTER);

			// OPEN THE UPDATER
			mercatorConverter = map.getMercatorConverter();
			// A map without stored GPS bounds prompts the user for them.
			if (mercatorConverter == null)
				openMapGPSUpdater();

			// Whether the map has GPS bounds decides between GPS mode and manual scale mode.
			boolean mapGPSCoordinateAvailable = mercatorConverter != null;
			if (!mapGPSCoordinateAvailable) {
				locationTopLeftLatLonField.setText("");
				locationBottomRightLatLonField.setText("");
				// In manual mode the map still gets zero bounds so mercatorConverter is non-null
				// for the later ratio calls.
				map.setGPSCoordinates(0, 0, 0, 0);
				mercatorConverter = map.getMercatorConverter();
			}

			// UPDATE THE VISUAL COMPONENTS
			locationMapScalePanel.setVisible(!mapGPSCoordinateAvailable);
			// The scale group shows only in manual mode, and the GPS and node latitude/longitude
			// groups only in GPS mode.
			locationNodeLatLonPanel.setVisible(mapGPSCoordinateAvailable);
			locationGPSMapPanel.setVisible(mapGPSCoordinateAvailable);
			locationPanel.setVisible(true);
			locationTopLeftLatLonField.setText(String.format("%.6f,%.6f", map.getPhi1(), map.getPsi1()));
			locationBottomRightLatLonField.setText(String.format("%.6f,%.6f", map.getPhi2(), map.getPsi2()));

			// UPDATE MAP SCALE PANEL
			mapScaleMasterPanel.getMapScalePanel().setImage(map.getImage());
			// The scale dialog works on the same map image, reset to its preferred fit.
			mapScaleMasterPanel.getMapScalePanel().reset(ZoomableImagePanel.RESET_PREFERRED_FIT);

		} catch (Exception e) {
			// Any exception counts as a failed load; the caller then reports it and asks for
			// another file.
			return false;
		} finally {
			// Runs on success and failure alike, refreshing control state and the location panel's
			// fixed height after its visibility changed.
			resetControl();
			UtilSwing.fixPreferredHeight(locationPanel);
			revalidate();
			repaint();
			requestFocusInWindow();
		}
		return true;
	}

	/**
	 * Keyboard shortcuts on the frame: A applies aspect fit, O applies original fit, and any key
	 * press repaints.
	 */
	private void enableKeyboardMouseUI() {
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				System.out.println(e);
				// Keys other than A and O do nothing except the repaint below.
				switch (e.getKeyCode()) {
				case KeyEvent.VK_A:
					applyAspectFit();
					break;
				case KeyEvent.VK_O:
					applyOriginalFit();
					break;
				}
				repaint();
			}
		});
	}

	/**
	 * Copies the source panel's frame location and zoom onto the map panel, except when the map
	 * panel itself is the source, so it does not re-apply its own values.
	 */
	@Override
	public void frameParameterChanged(ZoomableImagePanel source) {
		// The map panel exists only after loadImage, so callbacks before that just repaint.
		if (satelliteMapMasterPanel != null) {
			SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
			if (satelliteMapPanel.equals(source))
				return;
			satelliteMapPanel.setFrameLocation(source.frameX(), source.frameY());
			satelliteMapPanel.setZoom(source.getZoom());
		}
		repaint();
	}

	// SatelliteMapPanel: MOUSE LISTENER
	@Override
	public void mouseEntered() {
		// Taking focus when the mouse enters keeps the keyboard shortcuts active over the map.
		requestFocusInWindow();
	}

	// SatelliteMapPanel: ASPECT FIT
	@Override
	public void applyAspectFit() {
		// Does nothing until a map is loaded.
		if (satelliteMapMasterPanel != null)
			satelliteMapMasterPanel.getSatelliteMapPanel().reset(ZoomableImagePanel.RESET_ASPECT_FIT);
	}

	// SatelliteMapPanel: ORIGINAL FIT
	@Override
	public void applyOriginalFit() {
		// Does nothing until a map is loaded.
		if (satelliteMapMasterPanel != null)
			satelliteMapMasterPanel.getSatelliteMapPanel().reset(ZoomableImagePanel.RESET_ORIGINAL_FIT);
	}

	// SatelliteMapPanel: ADJUST ZOOM
	@Override
	public void adjustZoomRelativeToCurrent(double factor) {
		// factor is passed through to the map panel as a multiplier of its current zoom, and does
		// nothing until a map is loaded.
		if (satelliteMapMasterPanel != null)
			satelliteMapMasterPanel
					.getSatelliteMapPanel()
					.adjustZoomRelativeToCurrent(factor);
	}

	/**
	 * Builds and shows the frame on the event thread, where Swing components must be created.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			MainSCAN main = new MainSCAN();
			main.setVisible(true);
		});
	}
}
