/*
 * Runs the main Swing window, which loads a map image, polls a measurement server and plots each
 * named measurement as a heatmap tab while logging rows to a table. The constructor builds the
 * layout and then queues the map file chooser, and loadImage sets map and mercatorConverter,
 * asking for corner coordinates when the image has none. The Connect button sends "HEAD" to create
 * one tab, graph and table column per measurement, then starts a polling thread that sends "GET"
 * every 200 ms and hands each reply to the event thread, in GPS mode or manual-click mode. The
 * connected flag, the connectionThread identity, lastDataTimeMap and the AP/STA markers are the
 * state that the threads and the map tabs share. Save Results writes the table as CSV, a JSON
 * config and a copy of the map image into a new timestamped directory.
 */
package AppSTAT;

import Config.HeatmapRenderConfig;

import Data.XY;

import GUIModule.AnimatedIcons.SatelliteIcon;
import GUIModule.AnimatedIcons.SpinningLEDIcon;
import GUIModule.AnimatedIcons.WiFiIcon;
import GUIModule.DynamicTable.DynamicTable;
import GUIModule.GUIFactory;
import GUIModule.UIGuideBar.UIGuideBarListener;
import GUIModule.UIGuideBar.UIGuideBarPanel;
import GUIModule.ZoomableImageModule.ZoomableImagePanel;
import GUIModule.ZoomableImageModule.ZoomableImageUIObserver;

import Main.AboutPanel;
import Main.GlobalAnimationThread;
import Main.Main_2;

import Map.GraphCascadingPanel;
import Map.MapConfigChangeObserver;
import Map.MapConfigPanel;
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

import Sound.Sound;

import Util.UtilDate;
import Util.UtilSwing;
import Util.UtilTime;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

/**
 * Acts as observer for every zoomable map panel (frame and zoom changes), for heatmap config
 * changes and for the guide bar's fit and zoom actions, so one action is applied to every map
 * view.
 */
public class MainSTAT extends JFrame implements ZoomableImageUIObserver, MapConfigChangeObserver, UIGuideBarListener {
	private static final long serialVersionUID = 1L;
	
	private AboutPanel aboutPanel = new AboutPanel();
	
	/**
	 * Stays null until an image loads; the startup task exits the program if it is still null
	 * after the first chooser.
	 */
	private SatelliteMap map;
	/**
	 * Converts between latitude/longitude and image ratios. When the map has no coordinates,
	 * loadImage replaces it with the converter from a zero-corner call.
	 */
	private WebMercatorConverter mercatorConverter;

	private JPanel openPathPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel openPathLabel = new JLabel();
	/**
	 * Fills the centre until the first successful connect, which removes it and sets the field to
	 * null; the fit and zoom methods check for null for that reason.
	 */
	private ZoomableImagePanel previewMapPanel = new ZoomableImagePanel();
	
	/**
	 * Insertion order matters: it matches the tab index order in satelliteMapPane and the order of
	 * measurement columns in the CSV header and in each row.
	 */
	private Map<String, SatelliteMapMasterPanel> satelliteMapMasterPanels = new LinkedHashMap<>();
	private JTabbedPane satelliteMapPane = new JTabbedPane();
	
	private GraphCascadingPanel graphCascadingPanel = new GraphCascadingPanel();
	
	private JPanel rightPanel = GUIFactory.makeCascadingPanel();
	private JScrollPane rightPane = new JScrollPane(rightPanel);
	
	private JPanel serverPanel = GUIFactory.makePanel(new BorderLayout());
	private JPanel serverTopPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JTextField serverIPField = GUIFactory.makeTextField(12);
	private JLabel serverColonLabel = GUIFactory.makeLabel(":");
	private JTextField serverPortField = GUIFactory.makeTextField(5);
	private JPanel serverCenterPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private WiFiIcon serverWiFiIcon = new WiFiIcon();
	private JButton serverConnectButton = GUIFactory.makeButton("Connect");
	private JButton serverInfoButton = GUIFactory.makeButton("Info");
	
	private JPanel positioningPanel = GUIFactory.makePanel(new BorderLayout());
	private JPanel positioningModePanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private SatelliteIcon positioningGPSIcon = new SatelliteIcon();
	private JRadioButton positioningGPSModeButton = GUIFactory.makeRadioButton("GPS");
	private JRadioButton positioningManualModeButton = GUIFactory.makeRadioButton("Manual");
	private JPanel positioningSatellitesPanel = GUIFactory.makePanel(new BorderLayout());
	private JPanel positioningSatelliteCountPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel positioningSatellitesInViewLabel = GUIFactory.makeLabel("In View:");
	private JTextField positioningSatellitesInViewField = GUIFactory.makeTextField(2);
	private JLabel positioningSatellitesFixedLabel = GUIFactory.makeLabel("Fixed:");
	private JTextField positioningSatellitesFixedField = GUIFactory.makeTextField(2);
	
	private JPanel loggingPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private SpinningLEDIcon loggingIcon = new SpinningLEDIcon();
	private JRadioButton loggingOnButton = GUIFactory.makeRadioButton("On");
	private JRadioButton loggingOffButton = GUIFactory.makeRadioButton("Off");
	
	private JPanel locationPanel = GUIFactory.makeCascadingPanel();
	private JPanel locationMapScalePanel = GUIFactory.makeCascadingPanel();
	private JPanel locationMapScaleLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel locationMapScaleLabel = GUIFactory.makeBorderLabel("Map Scale:");
	private JButton locationMapScaleSetButton = GUIFactory.makeButton("Set");
	private JPanel locationMapScaleFieldPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationMapScaleField = GUIFactory.makeTextField(16);
	private JPanel locationMapScaleUnitLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel locationMapScaleUnitLabel = GUIFactory.makeLabel("Meters per Pixel");
	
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
	
	private JPanel locationAPPanel = GUIFactory.makeCascadingPanel();
	private JPanel locationAPLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel locationAPLabel = GUIFactory.makeBorderLabel("AP:");
	private JButton locationAPSetButton = GUIFactory.makeButton("Set");
	private JButton locationAPClearButton = GUIFactory.makeButton("Clear");
	private JPanel locationAPPixelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationAPPixelField = GUIFactory.makeTextField(8);
	private JLabel locationAPPixelLabel = GUIFactory.makeLabel("pixels");
	private JPanel locationAPLatLonPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationAPLatLonField = GUIFactory.makeTextField(16);
	
	private JPanel locationCurrentPanel = GUIFactory.makeCascadingPanel();
	private JPanel locationCurrentLabelPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel locationCurrentLabel = GUIFactory.makeBorderLabel("GPS Current:");
	private JPanel locationCurrentLatLonPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationCurrentLatLonField = GUIFactory.makeTextField(16);
	private JPanel locationCurrentDistancePanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JTextField locationCurrentDistanceField = GUIFactory.makeTextField(5);
	private JLabel locationCurrentDistanceLabel = GUIFactory.makeLabel("meters");
	private JCheckBox locationCurrentFollowCheckBox = GUIFactory.makeCheckBox("Follow");
	
	private JPanel tablePanel = GUIFactory.makePanel(new BorderLayout());
	
	/**
	 * Holds one SpatialMeasurementNode per row: eight fixed columns, then one column per
	 * measurement name added at connect time.
	 */
	DynamicTable<SpatialMeasurementNode> table = new DynamicTable<>();
	
	/**
	 * Colours cells by column index: column 0 (timestamp) red, columns 1 to 7 (position and
	 * distance) yellow, and every measurement column from 8 on green, on a black background that
	 * turns gray when the row is selected.
	 */
	public class ColoredTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			cellComponent.setForeground(column == 0 ? Color.RED : column < 8 ? Color.YELLOW : Color.GREEN);

			cellComponent.setBackground(isSelected ? Color.GRAY : Color.BLACK);
			
			return cellComponent;
		}
	}
	
	private JScrollPane tablePane = new JScrollPane(table);
	
	private JPanel controlPanel = GUIFactory.makePanel(new FlowLayout(FlowLayout.CENTER));
	private JButton showHideGraphButton = GUIFactory.makeButton("Hide Graphs");
	private JButton showHideTableButton = GUIFactory.makeButton("Hide Table");
	private JButton showHideControlButton = GUIFactory.makeButton("Hide Control");
	private JButton removeSelectedRowsButton = GUIFactory.makeButton("Remove Selected Rows");
	private JButton clearAllRowsButton = GUIFactory.makeButton("Clear All Rows");
	private JCheckBox autoScrollCheckBox = GUIFactory.makeCheckBox("Auto-Scroll");
	private JCheckBox beepSoundCheckBox = GUIFactory.makeCheckBox("Beep Sound");
	
	private JPanel bottomPanel = GUIFactory.makePanel(new BorderLayout());
	/**
	 * Wires the aspect-fit, original-fit and zoom actions back to this frame. Move and measure are
	 * added without a listener.
	 */
	private UIGuideBarPanel uiGuidePanel = new UIGuideBarPanel().addAspectFit(this).addOriginalFit(this).addZoomIn(this).addZoomOut(this).addMove().addMeasure();
	
	private JMenuBar menuBar = new JMenuBar();
	private JMenu swissMenu = new JMenu("SWiSS");
	private JMenuItem aboutMenuItem = new JMenuItem("About");
	private JMenu fileMenu = new JMenu("File");
	private JMenuItem saveResultsMenuItem = new JMenuItem("Save Results");
	
	/**
	 * Maps each measurement name to the server time of its last accepted sample, starting at -1
	 * when the name first appears in a HEAD reply. Both polling loops also use it as the set of
	 * known names and skip keys that are missing from it.
	 */
	private Map<String, Long> lastDataTimeMap = new HashMap<>();
	
	/**
	 * Written only through the synchronized setConnected, because the polling thread and the event
	 * thread both read it.
	 */
	private boolean connected = false;
	
	/**
	 * Each polling loop runs only while this field refers to its own thread, so clearing or
	 * replacing the field ends an old loop even if connected is set true again.
	 */
	private Thread connectionThread;
	
	private APLocatorMasterPanel apLocatorMasterPanel = new APLocatorMasterPanel();
	
	/**
	 * The AP marker and the STA marker are single objects handed to every map tab, so moving
	 * either marker shows up on all tabs at once.
	 */
	private NodeState apState = new NodeState("AP");
	private NodeState staState = new NodeState("STA");
	
	private MapScaleMasterPanel mapScaleMasterPanel = new MapScaleMasterPanel();
	
	/**
	 * Set true only after a scale dialog passes validation; only manual mode on a map without
	 * coordinates uses it, to turn pixel distance into meters.
	 */
	private boolean mapScaleAvailable = false; 
	private double distancePerPixel;
	
	/**
	 * Index 0 and index 1 hold the two reference endpoints from the last accepted scale dialog;
	 * the next dialog is pre-filled with them.
	 */
	private int[] referenceScaleXs = new int[2];
	private int[] referenceScaleYs = new int[2];
	
	private Sound soundBeep = new Sound("beep.wav");
	private Sound soundDoubleBeep = new Sound("double_beep.wav");
	
	/**
	 * Sleep between polls, so each loop makes at most about five queries per second, fewer when a
	 * query is slow.
	 */
	private static final int DATA_FETCH_PERIOD_MS = 200;
	
	public MainSTAT() {
		// Opened once here so that later play calls from the event thread need no setup.
		soundBeep.open();
		soundDoubleBeep.open();
	
		setIconImage(Main_2.swissImageIcon);
		
		setTitle("Examplecorp Spatial Test Automation Tool (STAT) v1.0");
		// The window listener below decides whether to close, so the frame must not close on its
		// own.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// A throwaway Window is used only to read the default screen bounds, so the frame starts
		// at full screen size.
		Dimension fullSize = new Window(null).getGraphicsConfiguration().getBounds().getSize();
		setSize(fullSize);
		setLocationRelativeTo(null);
		setLayout(new BorderLayout());
		
		previewMapPanel.addObserver(this);
		previewMapPanel.setBackground(Color.BLACK);
		
		serverIPField.setText("172.16.73.94");
		serverPortField.setText("12345");
		
		// These fields show values that the code computes or receives, so the user cannot edit
		// them.
		UtilSwing.setEditable(false, positioningSatellitesInViewField, positioningSatellitesFixedField, locationTopLeftLatLonField, locationBottomRightLatLonField, locationCurrentLatLonField, locationCurrentDistanceField, locationAPPixelField, locationAPLatLonField);
		
		openPathPanel.add(openPathLabel);
		
		add(openPathPanel, BorderLayout.NORTH);
		
		add(previewMapPanel, BorderLayout.CENTER);
		
		add(graphCascadingPanel, BorderLayout.WEST);
	
		UtilSwing.groupRadioButtons(positioningGPSModeButton, positioningManualModeButton);
		// Manual mode is the default; loadImage switches to GPS mode when the loaded map carries
		// coordinates.
		positioningManualModeButton.setSelected(true);
	
		UtilSwing.groupRadioButtons(loggingOnButton, loggingOffButton);
		loggingOffButton.setSelected(true);
		
		serverPanel.add(UtilSwing.add(serverTopPanel, serverIPField, serverColonLabel, serverPortField), BorderLayout.NORTH);
		serverPanel.add(UtilSwing.add(serverCenterPanel, serverWiFiIcon, serverConnectButton, serverInfoButton), BorderLayout.CENTER);
		
		positioningSatellitesPanel.add(UtilSwing.add(positioningSatelliteCountPanel, positioningSatellitesInViewLabel, positioningSatellitesInViewField, positioningSatellitesFixedLabel, positioningSatellitesFixedField), BorderLayout.CENTER);
		positioningPanel.add(UtilSwing.add(positioningModePanel, positioningGPSIcon, positioningGPSModeButton, positioningManualModeButton), BorderLayout.NORTH);
		positioningPanel.add(positioningSatellitesPanel, BorderLayout.CENTER);
		
		UtilSwing.add(locationMapScalePanel,
					  UtilSwing.add(locationMapScaleLabelPanel, locationMapScaleLabel, locationMapScaleSetButton),
					  UtilSwing.add(locationMapScaleFieldPanel, locationMapScaleField),
					  UtilSwing.add(locationMapScaleUnitLabelPanel, locationMapScaleUnitLabel));
				
		UtilSwing.add(locationGPSMapPanel,
					  UtilSwing.add(locationMapTopLabelPanel, locationMapTopLabel),
					  UtilSwing.add(locationTopLeftLatLonPanel, locationTopLeftLatLonField),
					  UtilSwing.add(locationBottomRightLatLonPanel, locationBottomRightLatLonField),
					  UtilSwing.add(locationMapBottomLabelPanel, locationMapBottomLabel));
		
		UtilSwing.add(locationAPPanel,
				  	  UtilSwing.add(locationAPLabelPanel, locationAPLabel, locationAPSetButton, locationAPClearButton),
				  	  UtilSwing.add(locationAPPixelPanel, locationAPPixelField, locationAPPixelLabel),
				  	  UtilSwing.add(locationAPLatLonPanel, locationAPLatLonField));
		
		UtilSwing.add(locationCurrentPanel,
				  	  UtilSwing.add(locationCurrentLabelPanel, locationCurrentLabel, locationCurrentFollowCheckBox),
				  	  UtilSwing.add(locationCurrentLatLonPanel, locationCurrentLatLonField),
				  	  UtilSwing.add(locationCurrentDistancePanel, locationCurrentDistanceField, locationCurrentDistanceLabel));
	
		rightPanel.add(positioningPanel);
		rightPanel.add(serverPanel);
		rightPanel.add(UtilSwing.add(loggingPanel, loggingIcon, loggingOnButton, loggingOffButton));
		rightPanel.add(UtilSwing.add(locationPanel,
				locationCurrentPanel,
				locationAPPanel,
				locationMapScalePanel,
				locationGPSMapPanel));
		
		add(rightPane, BorderLayout.EAST);
	
		tablePane.setPreferredSize(new Dimension(200, 200));
		
		table.getTableHeader().setReorderingAllowed(false);
		table.addColumns("TIMESTAMP", "PIXEL(X)", "PIXEL(Y)", "RATIO(X)", "RATIO(Y)", "LATITUDE[deg]", "LONGITUDE[deg]", "DISTANCE[m]");
		table.setDefaultRenderer(Object.class, new ColoredTableCellRenderer());
		
		tablePane.getViewport().setBackground(Color.BLACK);
		
		tablePanel.add(tablePane, BorderLayout.CENTER);
		
		bottomPanel.add(tablePanel);
		
		UtilSwing.add(controlPanel, showHideControlButton, showHideGraphButton, showHideTableButton, removeSelectedRowsButton, clearAllRowsButton, autoScrollCheckBox, beepSoundCheckBox);
		
		tablePanel.add(controlPanel, BorderLayout.SOUTH);
		
		bottomPanel.add(uiGuidePanel, BorderLayout.SOUTH);
		
		add(bottomPanel, BorderLayout.SOUTH);
		
		autoScrollCheckBox.setSelected(true);
		beepSoundCheckBox.setSelected(false);
		
		// Hidden until loadImage decides which location panels apply to the chosen map.
		positioningSatellitesPanel.setVisible(false);
		locationPanel.setVisible(false);
		locationCurrentPanel.setVisible(false);
		locationMapScalePanel.setVisible(false);
		locationGPSMapPanel.setVisible(false);
		
		Marker apMarker = apState.getMarker();
		
		apMarker.setColor(Color.RED);
		// The AP is placed by hand, so its marker is never drawn as unsure, unlike the STA marker
		// after a stale fix.
		apMarker.setLocationUnsure(false);
		
		// Registering the icons lets the shared animation thread drive their on/off and flashing
		// states.
		GlobalAnimationThread.add(serverWiFiIcon);
		GlobalAnimationThread.add(positioningGPSIcon);
		GlobalAnimationThread.add(loggingIcon);
		
		UtilSwing.setBorder(serverPanel, "STA Server Connection");
		UtilSwing.setBorder(positioningPanel, "Positioning");
		UtilSwing.setBorder(loggingPanel, "Continuous Logging");
		UtilSwing.setBorder(locationPanel, "Location");
		
		locationMapScalePanel.setBorder(BorderFactory.createEtchedBorder());
		locationGPSMapPanel.setBorder(BorderFactory.createEtchedBorder());
		locationBottomRightPanel.setBorder(BorderFactory.createEtchedBorder());
		locationAPPanel.setBorder(BorderFactory.createEtchedBorder());
		locationCurrentPanel.setBorder(BorderFactory.createEtchedBorder());
		
		UtilSwing.fixPreferredHeight(serverPanel);
		UtilSwing.fixPreferredHeight(positioningPanel);
		UtilSwing.fixPreferredHeight(loggingPanel);
		UtilSwing.fixPreferredHeight(locationPanel);
		
		// Listeners must be set up before resetControl derives the first enabled states; with no
		// map yet, the GPS mode button starts disabled.
		setupMenu();
		enableKeyboardMouseUI();
		setupButtonUI();
		
		resetControl();
		
		// Closing asks for confirmation, then disconnect stops the polling loop before the frame
		// is disposed and the process exits.
		addWindowListener(new WindowAdapter() {
			@Override
		    public void windowClosing(WindowEvent event){	    	
				String title = "Closing the program";
				String message = "Are you sure you want to close the program?";
				int option = JOptionPane.showConfirmDialog(MainSTAT.this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
				
				if (option == JOptionPane.OK_OPTION) {
					disconnect();
					dispose();
					
		    		System.exit(0);
				}
		    }
		});
		
		// Queued so that the chooser opens after main has shown the frame. Cancelling without
		// loading a map ends the program, since most handlers use map.
		SwingUtilities.invokeLater(() -> {
			openMapImageFileSelector();
			
			if (map == null) {
	    		dispose();
	    		
	    		System.exit(0);
			}
		});
	}
	
	/**
	 * Builds the export text: a fixed eight-column header plus one column per measurement name in
	 * tab order, then one line per table row. Rows stay aligned because both polling loops add
	 * every known name to each node, with null as a placeholder. With measurements "A" and "B" the
	 * header ends ",A,B"; an empty table yields the header line only.
	 */
	private String getTableAsCSVs() {
		StringBuffer s = new StringBuffer();
		
		s.append("TIMESTAMP,PIXEL(X),PIXEL(Y),RATIO(X),RATIO(Y),LATITUDE[deg],LONGITUDE[deg],DISTANCE[m]");
		
		for (String key : satelliteMapMasterPanels.keySet()) {
			s.append("," + key);
		}
	
		s.append('\n');
		for (SpatialMeasurementNode node : table) {
			s.append(node.asSingleLineCombinedCSV());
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
		
		// showMessageDialog blocks until the dialog closes, so the about animation runs only while
		// the dialog is visible.
		aboutMenuItem.addActionListener(event -> {
			aboutPanel.startAnimation();
			
			JOptionPane.showMessageDialog(this, aboutPanel, "About", JOptionPane.PLAIN_MESSAGE, null);
			
			aboutPanel.stopAnimation();
		});
		
		// Asks for a parent directory, then creates "<timestamp>_swiss_stat_logs" inside it. The
		// CSV, the JSON config and the image copy all share that timestamp prefix.
		saveResultsMenuItem.addActionListener(event -> {
			JFileChooser fileChooser = new JFileChooser();
			
			fileChooser.setCurrentDirectory(new File("~"));
			fileChooser.setDialogTitle("Select the output directory");
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
			if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			String timestamp = UtilDate.getDate_YYYY_MM_DD_hh_mm_ss();
			String logDirectoryName = timestamp + "_swiss_stat_logs";
			
			File directory = new File(fileChooser.getSelectedFile().getAbsolutePath() + "/" + logDirectoryName);
	
			try {
				if (!Files.exists(directory.toPath())) {
					Files.createDirectories(directory.toPath());
				}
				
				String directoryPath = directory.getAbsolutePath();
				
				String csvFileName = timestamp + "_raw.csv";
				String configFileName = timestamp + "_config.json";
				// The copy keeps the loaded image's file name behind the timestamp prefix, and the
				// config refers to it under "path".
				String imageFileName = timestamp + "_" + map.getImageFile().getName();
				
				System.out.println(imageFileName);
				
				File csvFile = new File(directoryPath + "/" + csvFileName);
				// CREATE with TRUNCATE_EXISTING overwrites a file of the same name. The text is
				// encoded with the platform default charset.
				Files.write(csvFile.toPath(), getTableAsCSVs().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
				
				JsonObject config = new JsonObject();
				
				JsonObject appConfig = new JsonObject();
				appConfig.addProperty("name", "STAT");
				appConfig.addProperty("version", "v1.0");
				
				config.add("app", appConfig);
				
				JsonObject pathConfig = new JsonObject();
				// Paths are relative to the log directory, so the three files can be moved
				// together.
				pathConfig.addProperty("csv", "./" + csvFileName);
				pathConfig.addProperty("image", "./" + imageFileName);
				
				config.add("path", pathConfig);
				
				Marker apMarker = apState.getMarker();
				
				// The AP block is written only while the AP marker is enabled. The ratios are
				// pixel over image size; an AP at x=250 on a 1000-pixel-wide image gives ratioX
				// 0.25.
				if (apMarker.isEnabled()) {
					JsonObject apConfig = new JsonObject();
			
					int apX = apMarker.getPixelX();
					int apY = apMarker.getPixelY();
	
					apConfig.addProperty("pixelX", apX);
					apConfig.addProperty("pixelY", apY);
				
					double ratioX = apX / (double)map.getImage().getWidth(null);
					double ratioY = apY / (double)map.getImage().getHeight(null);
					
					double apLatitude = mercatorConverter.getPhi(ratioY);
					double apLongitude = mercatorConverter.getPsi(ratioX);
			
					apConfig.addProperty("ratioX", ratioX);
					apConfig.addProperty("ratioY", ratioY);
					
					// Latitude and longitude are written only for maps with real corner
					// coordinates, because without them the converter was built from zero corners.
					if (map.gpsCoordinateAvailable()) {
						apConfig.addProperty("latitude", apLatitude);
						apConfig.addProperty("longitude", apLongitude);
					}
					
					config.add("ap", apConfig);
				}
				
				JsonObject plotSetConfig = new JsonObject();
				
				// Writes one entry per measurement with the render settings currently set in that
				// tab's config panel.
				for (String key : satelliteMapMasterPanels.keySet()) {
					HeatmapRenderConfig renderConfig = satelliteMapMasterPanels.get(key).getConfigPanel().get();
					JsonObject plotConfig = new JsonObject();
					
					plotConfig.addProperty("decimal", renderConfig.getDecimal());
					plotConfig.addProperty("data_min", renderConfig.getDataMin());
					plotConfig.addProperty("data_max", renderConfig.getDataMax());
					plotConfig.addProperty("data_scale", renderConfig.getDataScale());
					plotConfig.addProperty("plot_value", renderConfig.getValuePlotEnabled());

					plotSetConfig.add(key, plotConfig);
				}
				
				config.add("plot", plotSetConfig);
				
				String configText = new GsonBuilder().setPrettyPrinting().create().toJson(config);
				File configFile = new File(directoryPath + "/" + configFileName);
				Files.write(configFile.toPath(), configText.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	
				File imageFile = new File(directoryPath + "/" + imageFileName);
				// ImageIO.write returns false when no writer exists for the extension; turning
				// that into an IOException sends it to the error dialog below.
				if (!ImageIO.write(map.getImage(), map.getImageFileExtension(), imageFile)) {
					throw new IOException("No image writer for " + map.getImageFileExtension());
				}
			} catch (Exception e) {
				e.printStackTrace();
				UtilSwing.displayErrorMessage(this, "The results could not be saved: %s", e.getMessage());
			}
		});
	}
	
	/**
	 * Derives every connection-dependent control state from four inputs: connected, GPS mode,
	 * logging on and map coordinates. Address, port and manual mode are editable only while
	 * disconnected. GPS mode needs map coordinates and no connection. The logging buttons work
	 * only when connected in GPS mode, and the logging icon turns on only when all three hold.
	 */
	private void resetControl() {
		// Reads through the synchronized getter; this local hides the field of the same name.
		boolean connected = isConnected();
		boolean isGPSMode = positioningGPSModeButton.isSelected();
		boolean measuringInGPSMode = connected && isGPSMode && loggingOnButton.isSelected();
		boolean mapGPSCoordinateAvailable = (map != null) && (map.gpsCoordinateAvailable());
		
		serverConnectButton.setText(connected ? "Disconnect" : "Connect");
		serverInfoButton.setEnabled(connected);
		
		UtilSwing.setEnabled(!connected, serverIPField, serverPortField, positioningManualModeButton);
		
		positioningGPSModeButton.setEnabled(mapGPSCoordinateAvailable && !connected);
		
		UtilSwing.setEnabled(connected && isGPSMode, loggingOnButton, loggingOffButton);
		
		positioningGPSIcon.setAvailable(isGPSMode);
		positioningGPSIcon.setOnOff(connected && isGPSMode);
		
		loggingIcon.setOnOff(measuringInGPSMode);
		
		// Follow only applies to GPS fixes in this check, so switching to manual mode clears it.
		if (!isGPSMode) locationCurrentFollowCheckBox.setSelected(false);
	}

	/**
	 * Does nothing when already disconnected. Interrupting ends the thread's sleep, and the
	 * cleared field and connected=false stop its loop at the next check. Logging is forced off, so
	 * the next session starts without logging.
	 */
	private void disconnect() {
		if (!connected) return;
		
		connectionThread.interrupt();
		connectionThread = null;
		
		setConnected(false);
		
		loggingOffButton.setSelected(true);
		
		resetControl();
		
		repaint();
	}
	
	private void setupButtonUI() {
		serverConnectButton.addActionListener(event -> {
			// Runs for both connect and disconnect, so the live readouts never show values from an
			// earlier session.
			clearFields();
		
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
				
				// The HEAD query runs on the event thread, so the window does not respond until it
				// returns. A null reply is treated as no connection.
				String headLine = STATNetwork.query("HEAD", ip, port);
				
				System.out.println(headLine);
				
				if (headLine == null) {
					UtilSwing.displayErrorMessage(this, "Could not connect to %s:%d.", ip, port);
					return;
				}
		
				try {
					// Expects {"measurements": {name: {...}}}, where data_min, data_max,
					// data_scale and decimal are optional and default to 0, 100, 1 and 1. For
					// example {"measurements":{"A":{"data_max":50}}} gives A the range 0 to 50,
					// scale 1 and one decimal.
					JsonObject head = JsonParser.parseString(headLine).getAsJsonObject();
					JsonObject measurements = head.getAsJsonObject("measurements");
					
					for (String measurementName : measurements.keySet()) {
						graphCascadingPanel.addGraphMasterPanel(measurementName);
						
						JsonObject headValue = measurements.get(measurementName).getAsJsonObject();
						
						// Only the first connect that names a measurement creates its column, tab,
						// marker links and -1 time entry. Reconnecting reuses them, so old rows
						// still match the columns.
						if (!satelliteMapMasterPanels.containsKey(measurementName)) {
							table.addColumn(measurementName);
							
							SatelliteMapMasterPanel satelliteMapMasterPanel = new SatelliteMapMasterPanel(graphCascadingPanel, map, table, measurementName);
							SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
							
							satelliteMapPanel.setAPMarker(apState.getMarker());
							satelliteMapPanel.addSTAMarker(staState.getMarker());
							
							addSatelliteMapMasterPanel(measurementName, satelliteMapMasterPanel);
							
							lastDataTimeMap.put(measurementName, -1L);
						}
			
						// The HEAD values replace whatever config the user set in this tab on
						// every connect.
						SatelliteMapMasterPanel satelliteMapMasterPanel = satelliteMapMasterPanels.get(measurementName);
						MapConfigPanel configPanel = satelliteMapMasterPanel.getConfigPanel();
						HeatmapRenderConfig config = new HeatmapRenderConfig();
						
						config.setDataMin(headValue.get("data_min") == null ? 0 : headValue.get("data_min").getAsDouble());
						config.setDataMax(headValue.get("data_max") == null ? 100 : headValue.get("data_max").getAsDouble());
						config.setDataScale(headValue.get("data_scale") == null ? 1 : headValue.get("data_scale").getAsDouble());
						config.setDecimal(headValue.get("decimal") == null ? 1 : headValue.get("decimal").getAsInt());
						config.setValuePlotEnabled(true);
						
						configPanel.set(config);
						
						graphCascadingPanel.setGraphConfig(measurementName, config);
					}
				} catch (Exception e) {
					UtilSwing.displayErrorMessage(this, "Malformed JSON: %s", headLine);
					
					return;
				}
			
				// After the first connect the tab pane takes the centre for the rest of the
				// program's run.
				if (previewMapPanel != null) {
					remove(previewMapPanel);
					
					previewMapPanel = null;
				}
				
				add(satelliteMapPane, BorderLayout.CENTER);
	
				revalidate();
				repaint();
				
				// The mode is read once at thread start. resetControl disables both mode buttons
				// while connected, so the mode stays fixed for the session.
				connectionThread = new Thread(() -> {
					if (positioningGPSModeButton.isSelected()) {
						startUpdatingDataOnThreadGPSMode(ip, port);
					} else if (positioningManualModeButton.isSelected()) {
						startUpdatingDataOnThreadManualMode(ip, port);
					}
				});
				
				// Set before start, with the thread already stored in the field, so the loop's
				// first check of both connected and thread identity passes.
				setConnected(true);
				
				connectionThread.start();
				
				resetControl();
			}
		});
		
		// Sends "STATUS" and expects a JSON object; each key becomes a tab showing its string
		// value in monospaced text.
		serverInfoButton.addActionListener(event -> {
			String ip = serverIPField.getText().trim();
			int port = Integer.parseInt(serverPortField.getText().trim());
			
			String infoLine = STATNetwork.query("STATUS", ip, port);
			if (infoLine == null) {
				UtilSwing.displayErrorMessage(this, "No answer from %s:%d.", ip, port);
				return;
			}
			JsonObject info = JsonParser.parseString(infoLine).getAsJsonObject();
			
			JTabbedPane infoPane = new JTabbedPane();
			
			for (String key : info.keySet()) {
				JTextArea textArea = new JTextArea();
				
				textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
				textArea.setEditable(false);
				textArea.setText(info.get(key).getAsString());
				
				infoPane.add(key, textArea);
			}
			
			JOptionPane.showMessageDialog(this, infoPane, "Info", JOptionPane.PLAIN_MESSAGE, null);
		});
		
		loggingOnButton.addActionListener(event -> resetControl());
		loggingOffButton.addActionListener(event -> resetControl());
		
		positioningGPSModeButton.addActionListener(event -> resetControl());
		positioningManualModeButton.addActionListener(event -> resetControl());
		
		removeSelectedRowsButton.addActionListener(event -> table.removeSelectedIndices());
		
		clearAllRowsButton.addActionListener(event -> {
			String title = "Warning";
			String message = "Are you sure you want to clear all the rows?";
			
			int option = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
		
			if (option != JOptionPane.OK_OPTION) {
				return;
			}
			
			// Removes every table row after confirmation; the graphs and lastDataTimeMap keep
			// their state.
			clearCoordinates();
		});

		showHideControlButton.addActionListener(event -> {
			rightPane.setVisible(!rightPane.isVisible());
			
			showHideControlButton.setText(rightPane.isVisible() ? "Hide Control" : "Show Control");
			
			revalidate();
			repaint();
		});
		
		showHideGraphButton.addActionListener(event -> {
			graphCascadingPanel.setVisible(!graphCascadingPanel.isVisible());
			
			showHideGraphButton.setText(graphCascadingPanel.isVisible() ? "Hide Graphs" : "Show Graphs");
			
			revalidate();
			repaint();
		});
		
		showHideTableButton.addActionListener(event -> {
			tablePane.setVisible(!tablePane.isVisible());
			
			// The row actions and auto-scroll are disabled while the table is hidden. Clearing the
			// selection fires the selection listener below when rows were selected, which repaints
			// every map tab.
			UtilSwing.setEnabled(tablePane.isVisible(), removeSelectedRowsButton, clearAllRowsButton, autoScrollCheckBox);
			
			showHideTableButton.setText(tablePane.isVisible() ? "Hide Table" : "Show Table");
			
			table.clearSelection();
			
			revalidate();
			repaint();
		});
		
		// Opens the AP locator, pre-marking the current position when the readout is not empty.
		// That readout has the form "lat,lon"; each value goes through the converter to a ratio
		// and is multiplied by the image size and truncated, so ratio 0.4567 on a 1000-pixel width
		// gives pixel 456.
		locationAPSetButton.addActionListener(event -> {
			APLocatorPanel apLocatorPanel = apLocatorMasterPanel.getAPLocatorPanel();
			
			String title = "Setting AP (Access Point) Location";
			String currentLocation = locationCurrentLatLonField.getText().trim();
			
			if (!currentLocation.isEmpty()) {
				String[] fields = currentLocation.split(",");
				
				double latitude = Double.parseDouble(fields[0]);
				double longitude = Double.parseDouble(fields[1]);
				
				double mapRatioX = mercatorConverter.getRatioX(longitude);
				double mapRatioY = mercatorConverter.getRatioY(latitude);
				
				int mapPixelX = (int)(map.getImage().getWidth() * mapRatioX);
				int mapPixelY = (int)(map.getImage().getHeight() * mapRatioY);
				
				apLocatorPanel.setCurrentLocation(mapPixelX, mapPixelY);
			}
			
			int option = JOptionPane.showConfirmDialog(this, apLocatorMasterPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
			
			if (option != JOptionPane.OK_OPTION) {
				return;
			}
	
			Marker apMarker = apState.getMarker();
		
			apMarker.setEnabled(true);
	
			// The locator's position is rounded to whole pixels before it becomes the AP marker
			// position and the "x,y" readout.
			int apX = (int)(Math.round(apLocatorPanel.getAPLocationX()));
			int apY = (int)(Math.round(apLocatorPanel.getAPLocationY()));
	
			apMarker.setPixelPosition(apX, apY);
			
			locationAPPixelField.setText(String.format("%d,%d", apX, apY));
			
			// Only a map with real coordinates can turn the AP pixel into latitude (getPhi of the
			// Y ratio) and longitude (getPsi of the X ratio), shown in "lat,lon" order.
			if (map.gpsCoordinateAvailable()) {
				double apXRatio = ((double)apX / map.getImage().getWidth());
				double apYRatio = ((double)apY / map.getImage().getHeight());
		
				double psi = mercatorConverter.getPsi(apXRatio);
				double phi = mercatorConverter.getPhi(apYRatio);
		
				locationAPLatLonField.setText(String.format("%.6f,%.6f", phi, psi));
			}
			
			repaint();
		});
		
		locationMapScaleSetButton.addActionListener(event -> {
			String title = "Setting Map Scale";
			MapScalePanel mapScalePanel = mapScaleMasterPanel.getMapScalePanel();
			
			// Pre-fills the dialog with the last accepted reference points, so reopening it lets
			// the user adjust instead of starting over.
			if (mapScaleAvailable) {
				mapScalePanel.setReferenceLocations(referenceScaleXs[0], referenceScaleYs[0], referenceScaleXs[1], referenceScaleYs[1]);
			}
			
			int option = JOptionPane.showConfirmDialog(this, mapScaleMasterPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
		
			if (option == JOptionPane.OK_OPTION) {
				// Invalid input leaves the earlier scale in place. The scale is meters divided by
				// pixels, so 30 m across 600 px gives 0.05 meters per pixel.
				if (mapScaleMasterPanel.distanceInMetersInputValid() && mapScaleMasterPanel.distanceInPixelsInputValid()) {
					mapScaleAvailable = true;
	
					referenceScaleXs[0] = mapScalePanel.getReferenceX0();
					referenceScaleYs[0] = mapScalePanel.getReferenceY0();
					referenceScaleXs[1] = mapScalePanel.getReferenceX1();
					referenceScaleYs[1] = mapScalePanel.getReferenceY1();
					
					distancePerPixel = mapScaleMasterPanel.getDistanceInMeters() / mapScaleMasterPanel.getDistanceInPixels();
					
					locationMapScaleField.setText(String.format("%s", distancePerPixel));
					
					repaint();
				} else {
					displayInvalidInputMessage();
				}
			}	
		});
		
		// Disabling the marker hides the AP and also stops distance from being computed or saved.
		locationAPClearButton.addActionListener(event -> {
			apState.getMarker().setEnabled(false);
			
			locationAPPixelField.setText("");
			locationAPLatLonField.setText("");
			
			repaint();
		});
	
		// Every tab is repainted when the row selection changes, since all tabs draw from the same
		// table.
		table.getSelectionModel().addListSelectionListener(event -> {
			for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
				SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
				
				satelliteMapPanel.repaint();
			}
		});
	}


	private void displayInvalidInputMessage() {
		JOptionPane.showMessageDialog(this, "Invalid Input", "Error", JOptionPane.PLAIN_MESSAGE, null);
	}
	
	/**
	 * Clears only the live readouts (satellite counts, current position, distance); the AP, scale
	 * and map corner fields are kept.
	 */
	private void clearFields() {
		positioningSatellitesInViewField.setText("");
		positioningSatellitesFixedField.setText("");
		locationCurrentLatLonField.setText("");
		locationCurrentDistanceField.setText("");
	}
	
	private void clearCoordinates() {
		table.clear();
		
		repaint();
	}
	
	/**
	 * Synchronized because both the event thread and the polling thread call these; the icons
	 * follow the same state.
	 */
	private synchronized void setConnected(boolean value) {
		this.connected = value;
		
		serverWiFiIcon.setOnOff(value);
		positioningGPSIcon.setOnOff(value);
	}
	
	private synchronized void setConnectionStable(boolean value) {
		serverWiFiIcon.setConnectionStable(value);
	}
	
	private synchronized boolean isConnected() {
		return connected;
	}
	
	/**
	 * Runs on the polling thread. Each pass sleeps, sends "GET", parses the reply and hands all
	 * state and UI work to the event thread. Any exception, including the interrupt from
	 * disconnect, no reply or bad JSON, marks the link unstable and the loop continues until its
	 * condition fails.
	 */
	private void startUpdatingDataOnThreadGPSMode(String ip, int port) {
		while (isConnected() && connectionThread == Thread.currentThread()) {
			try {
				Thread.sleep(DATA_FETCH_PERIOD_MS);
				
				String getLine = STATNetwork.query("GET", ip, port);
				JsonObject values = JsonParser.parseString(getLine).getAsJsonObject();

				System.out.println(getLine);
				
				// The captured reply is handled later on the event thread, so one pass can still
				// run just after a disconnect.
				SwingUtilities.invokeLater(() -> {
					setConnectionStable(true);
					
					boolean measurementLoggingEnabled = loggingOnButton.isSelected();
	
					boolean gpsAvailable = false;
					boolean measurementAvailable = false;
					
					// Without a "gps" object the whole pass is skipped: no readouts, row, repaint
					// or sound.
					if (!values.has("gps")) {
						System.out.println("[MESSAGE] GPS not enabled on the server.");
						
						return;
					}
					
					JsonObject gps = values.get("gps").getAsJsonObject();
					
					System.out.println(gps);
					
					// The return value decides whether this pass counts as a fresh fix, which is
					// needed both for moving the marker and for accepting samples.
					boolean gpsCoordinateUpdated = staState.updateGPS(gps);
					boolean gpsValid = staState.getGPSValid();
					int satInView = staState.getSatInView();
					int satFixed = staState.getSatFixed();
					
					// The state reports -1 when a count is unknown, which is shown as "N/A".
					String satInViewText = (satInView == -1) ? "N/A" : String.format("%d", satInView);
					positioningSatellitesInViewField.setText(satInViewText);
					
					String satFixedText = (satFixed == -1) ? "N/A" : String.format("%d", satFixed);
					positioningSatellitesFixedField.setText(satFixedText);
					
					// Before the first lock only the satellite counts update; no marker, row or
					// sound.
					if (!gpsValid) {
						System.out.println("[MESSAGE] GPS not locked yet.");
						
						return;
					}
					
					long gpsTime = staState.getGPSTime();
					double latitude = staState.getGPSLatitude();
					double longitude = staState.getGPSLongitude();
					// Latitude and longitude become image ratios through the converter, then
					// pixels by scaling and truncating; ratioX 0.25 on a 2000-pixel width gives
					// pixel 500.
					double mapRatioX = mercatorConverter.getRatioX(longitude);
					double mapRatioY = mercatorConverter.getRatioY(latitude);
						
					int mapPixelX = (int)(map.getImage().getWidth() * mapRatioX);
					int mapPixelY = (int)(map.getImage().getHeight() * mapRatioY);
					
					String gpsLine = String.format("%s,%s,%s,%s,%s,%s,%s", gpsTime, mapPixelX, mapPixelY, mapRatioX, mapRatioY, latitude, longitude);
				
					System.out.println(gpsLine);
					
					Marker staMarker = staState.getMarker();
				
					if (gpsCoordinateUpdated) {
						gpsAvailable = true;
						
						loggingIcon.flash();
						
						boolean followGPS = locationCurrentFollowCheckBox.isSelected();
						
						locationCurrentLatLonField.setText(String.format("%.6f,%.6f", latitude, longitude));
					
						// With Follow checked, every tab is centred on the new fix so all views
						// track the station together.
						for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
							SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();

							staMarker.setEnabled(true);
							staMarker.setPixelPosition(mapPixelX, mapPixelY);
					
							if (followGPS) {
								satelliteMapPanel.centerAt(mapPixelX, mapPixelY);
							}
						}
					}
					
					// Mark the STA position as unsure once the last GPS fix is older than 5 seconds
					if (gpsCoordinateUpdated) {
						staMarker.setLocationUnsure(false);
					}
					else {
						// The subtraction assumes the fix time and the local clock are both in
						// milliseconds on the same clock, so 5000 means five seconds.
						if (UtilTime.inMilliseconds() - staState.getGPSTime() > 5000) {
							staMarker.setLocationUnsure(true);
						}
					}
						
					// The node is built even without a fresh fix, using the last fix's position;
					// it becomes a row only if a sample is accepted below.
					SpatialMeasurementNode node = new SpatialMeasurementNode(gpsTime, mapPixelX, mapPixelY, mapRatioX, mapRatioY, latitude, longitude);
	
					Marker apMarker = apState.getMarker();
					
					// The AP pixel is turned back into latitude and longitude, and the distance to
					// the fix is rounded to whole meters for the row and readout.
					if (apMarker.isEnabled()) {
						int apX = apMarker.getPixelX();
						int apY = apMarker.getPixelY();
				
						double apXRatio = ((double)apX / map.getImage().getWidth());
						double apYRatio = ((double)apY / map.getImage().getHeight());
						
						double apLatitude = mercatorConverter.getPhi(apYRatio);
						double apLongitude = mercatorConverter.getPsi(apXRatio);
					
						int distance = (int)Math.round(WebMercator.distanceInMeter(latitude, longitude, apLatitude, apLongitude));
					
						node.setDistance(distance);
						
						locationCurrentDistanceField.setText(String.format("%d", distance));
					}
					
					// Adds a null placeholder for every known measurement in tab order, so CSV
					// columns line up even when a measurement has no new sample.
					for (String measKey : satelliteMapMasterPanels.keySet()) {
						node.add(measKey, null);
					}
					
					boolean degenerateNode = true;
				
					// Each entry is expected to carry "index", "time" and "value", where value may
					// be JSON null for no reading.
					JsonObject measurements = values.get("measurements").getAsJsonObject();
					
					for (String measKey : measurements.keySet()) {
						if (!lastDataTimeMap.containsKey(measKey)) continue;
						
						JsonObject value = measurements.get(measKey).getAsJsonObject();
						
						int measIndex = value.get("index").getAsInt();
						long measTime = value.get("time").getAsLong();
						
						JsonElement measPreValue = value.get("value");
						
						if (measPreValue.isJsonNull()) continue;
						
						double measValue = measPreValue.getAsDouble();
						
						String measLine = String.format("%s,%s,%s,%s,%s", gpsTime, measKey, measValue, measIndex, measTime);
						
						System.out.println(measLine);
						
						// A sample is accepted only on a fresh fix and when its time differs from
						// the last accepted one. If the server still reports time 1200 after 1200
						// was accepted, it is skipped. A sample seen during a stale fix is not
						// recorded, so it can still be accepted later, unchanged, on the next
						// fresh fix.
						if (gpsCoordinateUpdated && measTime != lastDataTimeMap.get(measKey)) {
							lastDataTimeMap.put(measKey, measTime);
							
							graphCascadingPanel.addData(measKey, measValue);
							
							node.add(measKey, measValue);
							
							degenerateNode = false;
							
							measurementAvailable = true;
						}
					}
					
					// A row needs logging on and at least one accepted sample, so passes with a
					// fix but no new data add nothing.
					if (measurementLoggingEnabled && !degenerateNode) {
						table.addRow(node);
	
						if (autoScrollCheckBox.isSelected()) {
							table.scrollToBottom();
						}
					}
				
					for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
						SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
						
						satelliteMapPanel.repaint();
					}

					// With beeps enabled, a double beep means a fresh fix with new data and a
					// single beep means a fresh fix only.
					if (beepSoundCheckBox.isSelected()) {
						if (gpsAvailable && measurementAvailable) {
							soundDoubleBeep.play();
						}
						else if (gpsAvailable) {
							soundBeep.play();
						}
					}
				});
			} catch (Exception e) {
				setConnectionStable(false);
				
				e.printStackTrace();
			}
		}
		
		System.out.println("[CONNECTION THREAD EXIT]");
	}
	
	/**
	 * Same polling cycle as GPS mode, but the position comes from a map click instead of a fix.
	 * Each pass takes the pending click and clears it, so every click is handled once. Passes
	 * without a click still update graphs and sounds but never open a dialog or add a row.
	 */
	private void startUpdatingDataOnThreadManualMode(String ip, int port) {
		while (isConnected() && connectionThread == Thread.currentThread()) {
			try {
				Thread.sleep(DATA_FETCH_PERIOD_MS);
			
				String getLine = STATNetwork.query("GET", ip, port);
				JsonObject values = JsonParser.parseString(getLine).getAsJsonObject();
							
				SwingUtilities.invokeLater(() -> {
					boolean measurementAvailable = false;
					setConnectionStable(true);
					
					XY position = getClickedMapPosition();
					
					long time = UtilTime.inMilliseconds();
					// Zeros stand in for position when no click is pending; such a node is never
					// logged because logging needs a click.
					int clickPixelX = 0, clickPixelY = 0;
					double clickRatioX = 0, clickRatioY = 0;
					
					if (position != null) {
						clickPixelX = (int)position.getX();
						clickPixelY = (int)position.getY();
						
						clickRatioX = clickPixelX / (double)map.getImage().getWidth();
						clickRatioY = clickPixelY / (double)map.getImage().getHeight();
					}
					
					JsonObject measurements = values.get("measurements").getAsJsonObject();
					
					// Builds the confirmation text, one block per non-null measurement formatted
					// with its tab's decimal setting; value 3.14159 at index 7 with decimal 2
					// gives "A: (#7)\n3.14\n\n".
					StringBuffer message = new StringBuffer();
					
					for (String measKey : measurements.keySet()) {
						JsonObject measData = measurements.getAsJsonObject(measKey);
						
						// no value to show, as below, where it is not logged
						if (measData.get("value").isJsonNull()) continue;
						
						double value = measData.get("value").getAsDouble();
						int index = measData.get("index").getAsInt();
						
						int decimal = satelliteMapMasterPanels.get(measKey).getConfigPanel().get().getDecimal();
						
						String line = String.format("%s: (#%d)\n%." + decimal + "f\n\n", measKey, index, value);
						
						message.append(line);
					}

					SpatialMeasurementNode node = new SpatialMeasurementNode(time, clickPixelX, clickPixelY, clickRatioX, clickRatioY);
				
					// Position-derived data (lat/lon, distance) is computed only for a click. The
					// AP coordinates are converted even when the marker is disabled but are used
					// only when it is enabled.
					if (position != null) {
						Marker apMarker = apState.getMarker();
					
						int apX = apMarker.getPixelX();
						int apY = apMarker.getPixelY();
				
						double apXRatio = ((double)apX / map.getImage().getWidth());
						double apYRatio = ((double)apY / map.getImage().getHeight());
						
						double apLatitude = mercatorConverter.getPhi(apYRatio);
						double apLongitude = mercatorConverter.getPsi(apXRatio);
						
						// With map coordinates, the click's ratios give latitude and longitude,
						// which are stored in the node and used for the distance to the AP.
						if (map.gpsCoordinateAvailable()) {
							double psi = mercatorConverter.getPsi(clickRatioX);
							double phi = mercatorConverter.getPhi(clickRatioY);
							
							locationCurrentLatLonField.setText(String.format("%.6f,%.6f", phi, psi));
							
							node.updateLatitudeLongitude(phi, psi);
							
							if (apMarker.isEnabled()) {
								int distance = (int)Math.round(WebMercator.distanceInMeter(phi, psi, apLatitude, apLongitude));
								
								node.setDistance(distance);
								
								locationCurrentDistanceField.setText(String.format("%d", distance));
							}
						}
						else {
							// Without GPS coordinates, fall back to the manually set map scale
							if (apMarker.isEnabled() && mapScaleAvailable) {
		                		// Straight-line pixel distance times the scale: dx=30 and dy=40
		                		// give 50 px, which at 0.05 m per pixel is 2.5 m, rounded to 3.
		                		double dx = clickPixelX - apX;
		                		double dy = clickPixelY - apY;
		                		
				              	int distance = (int)Math.round(distancePerPixel * Math.sqrt(dx * dx + dy * dy));
				                	
				              	node.setDistance(distance);
				              	
				              	locationCurrentDistanceField.setText(String.format("%d", distance));
				            }
						}
					}
					
					for (String measKey : satelliteMapMasterPanels.keySet()) {
						node.add(measKey, null);
					}
					
					boolean degenerateNode = true;
				
					// Unlike GPS mode, every non-null known sample goes into the node whatever its
					// time; only graph updates and beeps depend on the time changing, and the last
					// time is always updated.
					for (String measKey : measurements.keySet()) {
						if (!lastDataTimeMap.containsKey(measKey)) continue;
						
						JsonObject measData = measurements.get(measKey).getAsJsonObject();
						
						int measIndex = measData.get("index").getAsInt();
						long measTime = measData.get("time").getAsLong();
						
						JsonElement measPreValue = measData.get("value");
						
						if (measPreValue.isJsonNull()) continue;
						
						double measValue = measPreValue.getAsDouble();

						String measLine = String.format("%s,%s,%s,%s,%s", time, measKey, measValue, measIndex, measTime);

						System.out.println(measLine);
					
						node.add(measKey, measValue);
						
						if (measTime != lastDataTimeMap.get(measKey)) {
							graphCascadingPanel.addData(measKey, measValue);
						
							measurementAvailable = true;
						}
						
						lastDataTimeMap.put(measKey, measTime);
					
						degenerateNode = false;
					}
					
					// The dialog opens only for a click. It is modal, so Swing keeps dispatching
					// events while it is open; later polls still run but find no pending click and
					// open no dialog.
					boolean addLog = position != null && (JOptionPane.showConfirmDialog(this, message.toString(), "Adding measurement data", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) == JOptionPane.OK_OPTION);
				
					if (addLog) {
						String positionLine = String.format("%s,%s,%s,%s,%s", time, clickPixelX, clickPixelY, clickRatioX, clickRatioY);
				
						System.out.println(positionLine);
					}
				
					// A row needs a confirmed click and at least one non-null sample.
					if (addLog && !degenerateNode) {
						table.addRow(node);
						
						if (autoScrollCheckBox.isSelected()) {
							table.scrollToBottom();
						}
					}
				
					// Manual mode has no fix to follow, so Follow centres every tab on the AP
					// marker instead.
					boolean followGPS = locationCurrentFollowCheckBox.isSelected();
					
					for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
						SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
						
						if (followGPS) {
							Marker apMarker = apState.getMarker();
							
							satelliteMapPanel.centerAt(apMarker.getPixelX(), apMarker.getPixelY());
						}
						
						satelliteMapPanel.repaint();
					}
				
					if (beepSoundCheckBox.isSelected()) {
						// In manual mode only new data triggers a sound, always the double beep.
						if (measurementAvailable) {
							soundDoubleBeep.play();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("[CONNECTION THREAD EXIT]");
	}
	
	/**
	 * Re-prompts after each failed load until an image loads or the user cancels, in which case it
	 * returns false. On success the loaded path is shown above the map.
	 */
	private boolean openMapImageFileSelector() {
		JFileChooser fileChooser = new JFileChooser();
	
		fileChooser.setCurrentDirectory(new File("~"));
		fileChooser.setDialogTitle("Opening a map image file");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		
		File imageFile = fileChooser.getSelectedFile();
	
		if (!loadImage(imageFile)) {
			String errorMessage = String.format("The image file could not be loaded: %s", imageFile.getName());
			
			UtilSwing.displayErrorMessage(this, errorMessage);
			
			return openMapImageFileSelector();
		}

		openPathPanel.setBackground(Color.LIGHT_GRAY);
		openPathLabel.setText(imageFile.getAbsolutePath());
		
		return true;
	}
	
	/**
	 * Asks for four comma-separated values: top-left latitude and longitude, then bottom-right
	 * latitude and longitude, such as "37.5,127.0,37.4,127.1". The prompt is pre-filled with the
	 * current corners or placeholders. Cancel leaves the converter as it was. Any parse failure,
	 * including unreplaced placeholders or fewer than four values, prompts again.
	 */
	private void openMapGPSUpdater() {
		try {
			String message = "*If GPS coordinates are not applicable, press CANCEL for manual operation.\n\n";
			message += "FORMAT: (TOP-LEFT) LATITUDE, (TOP-LEFT) LONGTITUDE, (BOTTOM-RIGHT) LATITUDE, (BOTTOM-RIGHT) LONGTIUDE";
			
			String title = "Updating GPS Coordinates for the Input Map";
			
			String sampleText = mercatorConverter == null ? "<REPLACE-THIS>,<REPLACE-THIS>,<REPLACE-THIS>,<REPLACE-THIS>"
					: String.format("%s,%s,%s,%s", mercatorConverter.getStartPhi(), mercatorConverter.getStartPsi(), mercatorConverter.getEndPhi(), mercatorConverter.getEndPsi());
			
			Object input = JOptionPane.showInputDialog(this, message, title, JOptionPane.PLAIN_MESSAGE, null, null, sampleText);
			
			if (input == null) {
				return;
			}
	
			String line = input.toString();
			
			// The -1 limit keeps trailing empty fields, so "1,2,3," gives four values and fails on
			// the empty fourth instead of being treated as three.
			String[] values = line.split(",", -1);
	
			double phi1 = Double.parseDouble(values[0]);
			double psi1 = Double.parseDouble(values[1]);
			double phi2 = Double.parseDouble(values[2]);
			double psi2 = Double.parseDouble(values[3]);
			
			locationTopLeftLatLonField.setText(String.format("%s,%s", phi1, psi1));
			locationBottomRightLatLonField.setText(String.format("%s,%s", phi2, psi2));
			
			// The converter is read again after the corners are set, because the map builds it
			// from them.
			map.setGPSCoordinates(phi1, psi1, phi2, psi2);
			mercatorConverter = map.getMercatorConverter();
		} catch (Exception e) {
			e.printStackTrace();
			
			openMapGPSUpdater();
		}
	}
	
	/**
	 * Loads the image, asks for corners when it has none, and falls back to zero corners so code
	 * that calls the converter unconditionally still works. The location panels follow whether
	 * real coordinates exist: map scale without them, GPS panels and GPS mode with them. Returns
	 * false on any exception. The finally block runs on both paths, so controls, layout and
	 * keyboard focus always refresh.
	 */
	private boolean loadImage(File imageFile) {
		try {
			map = SatelliteMap.load(imageFile);
			mercatorConverter = map.getMercatorConverter();
			
			if (mercatorConverter == null) {
				openMapGPSUpdater();
			}
			
			boolean mapGPSCoordinateAvailable = mercatorConverter != null;
			
			if (!mapGPSCoordinateAvailable) {
				locationTopLeftLatLonField.setText("");
				locationBottomRightLatLonField.setText("");
				
				map.setGPSCoordinates(0, 0, 0, 0);
				
				mercatorConverter = map.getMercatorConverter();
			}
			
			// mapGPSCoordinateAvailable was taken before the zero-corner fallback, so a map
			// without coordinates still counts as lacking them here.
			locationMapScalePanel.setVisible(!mapGPSCoordinateAvailable);
			locationAPLatLonPanel.setVisible(mapGPSCoordinateAvailable);
			locationGPSMapPanel.setVisible(mapGPSCoordinateAvailable);
			positioningGPSModeButton.setSelected(mapGPSCoordinateAvailable);
			positioningSatellitesPanel.setVisible(mapGPSCoordinateAvailable);
			locationCurrentFollowCheckBox.setSelected(mapGPSCoordinateAvailable);
			locationCurrentPanel.setVisible(mapGPSCoordinateAvailable);
			locationPanel.setVisible(true);
	
			// Fills the corner fields from the map, so after the fallback they show zeros.
			locationTopLeftLatLonField.setText(String.format("%.6f,%.6f", map.getPhi1(), map.getPsi1()));
			locationBottomRightLatLonField.setText(String.format("%.6f,%.6f", map.getPhi2(), map.getPsi2()));
	
			APLocatorPanel apLocatorPanel = apLocatorMasterPanel.getAPLocatorPanel();
				
			// The preview, the AP locator and the scale dialog all work on the same image, so
			// pixel positions chosen in any of them match the map tabs.
			previewMapPanel.setImage(map.getImage());
			apLocatorPanel.setImage(map.getImage());
			mapScaleMasterPanel.getMapScalePanel().setImage(map.getImage());

			previewMapPanel.reset(ZoomableImagePanel.RESET_ASPECT_FIT);
			apLocatorPanel.reset(ZoomableImagePanel.RESET_PREFERRED_FIT);
			mapScaleMasterPanel.getMapScalePanel().reset(ZoomableImagePanel.RESET_PREFERRED_FIT);
		} catch (Exception e) {
			return false;
		} finally {
			resetControl();
			
			UtilSwing.fixPreferredHeight(positioningPanel);
			UtilSwing.fixPreferredHeight(locationPanel);
			
			revalidate();
			repaint();
			
			// The frame needs focus for its A and O key shortcuts to work.
			requestFocusInWindow();
		}
	
		return true;
	}
	
	/**
	 * Set by a mouse press and consumed by the manual polling runnable; both run on the event
	 * thread.
	 */
	private XY clickedMapPosition = null;
	
	/**
	 * Moves the STA marker to the clicked pixel and marks it as sure, so the click shows on every
	 * tab before the next poll.
	 */
	private void updateClickedMapPosition(int x, int y) {
		clickedMapPosition = new XY(x, y);
		
		Marker staMarker = staState.getMarker();
		
		int mapPixelX = (int)Math.round(clickedMapPosition.getX());
		int mapPixelY = (int)Math.round(clickedMapPosition.getY());
		
		staMarker.setEnabled(true);
		staMarker.setPixelPosition(mapPixelX, mapPixelY);
		staMarker.setLocationUnsure(false);
	}
	
	/**
	 * Returns the pending click and clears it, so each click feeds at most one poll.
	 */
	private XY getClickedMapPosition() {
		XY position = clickedMapPosition;
		
		clickedMapPosition = null;
		
		return position;
	}
	
	/**
	 * Registers a new measurement tab, syncs it with the other tabs through frameParameterChanged
	 * and lets it set the manual position. It must be called once per name, because the tab label
	 * index is taken from the map size right after the put.
	 */
	private void addSatelliteMapMasterPanel(String name, SatelliteMapMasterPanel satelliteMapMasterPanel) {
		SatelliteMapPanel satelliteMapPanel = satelliteMapMasterPanel.getSatelliteMapPanel();
		
		satelliteMapPanel.addObserver(this);
		
		satelliteMapPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				MainSTAT.this.requestFocusInWindow();
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				// Clicks set a position only in manual mode while connected.
				if (!positioningManualModeButton.isSelected() || !connected) return;
				
				// Middle or right click picks the measurement position on the map
				switch (e.getButton()) {
				case MouseEvent.BUTTON2:
				case MouseEvent.BUTTON3:
					Image image = satelliteMapPanel.getImage();
					
					// Screen coordinates are converted to image pixels. Points outside 0 to width
					// and 0 to height, inclusive, are ignored.
					int x = (int)satelliteMapPanel.getTrueX(e.getX());
					int y = (int)satelliteMapPanel.getTrueY(e.getY());
					
					double imageWidth = image.getWidth(null);
					double imageHeight = image.getHeight(null);
	
					if (x < 0 || imageWidth < x || y < 0 || imageHeight < y) return;
					
					updateClickedMapPosition(x, y);
					
					repaint();
					
					break;
				}
			}
		});
		
		satelliteMapMasterPanels.put(name, satelliteMapMasterPanel);
		satelliteMapPane.add(satelliteMapMasterPanel, name);
		
		JLabel label = new JLabel(name);
		
		label.setForeground(Color.BLACK);
		label.setFont(new Font("ARIAL", Font.PLAIN, 16));
		
		// The new tab is last and the map grew by one, so size() - 1 is its index.
		satelliteMapPane.setTabComponentAt(satelliteMapMasterPanels.size() - 1, label);
	}
	
	/**
	 * Key handling lives on the frame, which is why mouse entry into a map requests focus. A
	 * applies aspect fit, O applies original fit, and any key triggers a repaint.
	 */
	private void enableKeyboardMouseUI() {
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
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
	 * Copies the source panel's frame location and zoom to every other tab so they all show the
	 * same area; the source is skipped because it already holds those values.
	 */
	@Override
	public void frameParameterChanged(ZoomableImagePanel source) {
		for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
			if (satelliteMapMasterPanel.getSatelliteMapPanel().equals(source)) {
				continue;
			}
			
			satelliteMapMasterPanel.getSatelliteMapPanel().setFrameLocation(source.frameX(), source.frameY());
			satelliteMapMasterPanel.getSatelliteMapPanel().setZoom(source.getZoom());
		}
		
		repaint();
	}
	
	@Override
	public void mouseEntered() {
		requestFocusInWindow();
	}

	/**
	 * Forwards a tab's new render config to the graph of the same name so plots and graph share
	 * one scale.
	 */
	@Override
	public void configChanged(String name, HeatmapRenderConfig config) {		
		graphCascadingPanel.setGraphConfig(name, config);
	}
	
	/**
	 * Applies the fit to the preview, if still present, and to every tab.
	 */
	@Override
	public void applyAspectFit() {
		if (previewMapPanel != null) {
			previewMapPanel.reset(ZoomableImagePanel.RESET_ASPECT_FIT);
		}
		
		for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
			satelliteMapMasterPanel.getSatelliteMapPanel().reset(ZoomableImagePanel.RESET_ASPECT_FIT);
		}
	}

	@Override
	public void applyOriginalFit() {
		if (previewMapPanel != null) {
			previewMapPanel.reset(ZoomableImagePanel.RESET_ORIGINAL_FIT);
		}
		
		for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
			satelliteMapMasterPanel.getSatelliteMapPanel().reset(ZoomableImagePanel.RESET_ORIGINAL_FIT);
		}
	}

	/**
	 * The factor scales the current zoom of the preview, if present, and of every tab.
	 */
	@Override
	public void adjustZoomRelativeToCurrent(double factor) {
		if (previewMapPanel != null) {
			previewMapPanel.adjustZoomRelativeToCurrent(factor);
		}
		
		for (SatelliteMapMasterPanel satelliteMapMasterPanel : satelliteMapMasterPanels.values()) {
			satelliteMapMasterPanel.getSatelliteMapPanel().adjustZoomRelativeToCurrent(factor);
		}
	}
	
	/**
	 * The frame is built and shown on the event thread, since Swing components must be created
	 * there.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			MainSTAT main = new MainSTAT();
			
			main.setVisible(true);
		});
	}

}
