/*
 * Main window: loads a WAVE config, reads measurements and coordinates, and shows one tabbed
 * HeatmapMasterPanel per measurement key. The config comes from the command line via main or from
 * a file chooser; load builds the tabs, and each panel starts its own heatmap computation. The
 * frame observes every HeatmapPanel, so panning or zooming one tab is copied to the others, and
 * the guide bar and the A/O keys fit all panels at once. The File menu exports every tab as a PNG
 * with a footnote, or as numeric CSV, into a chosen directory.
 */
package AlsaTec;

import Config.HeatmapRenderConfig;
import Config.InitConfig;

import Data.XY;

import GUIModule.UIGuideBar.UIGuideBarListener;
import GUIModule.UIGuideBar.UIGuideBarPanel;
import GUIModule.ZoomableImageModule.ZoomableImagePanel;
import GUIModule.ZoomableImageModule.ZoomableImageUIObserver;

import Loader.CSVLoader;
import Loader.CoordinatesFileLoader;
import Loader.DataFileLoader;
import Loader.InitConfigFileLoader;

import Main.AboutPanel;
import Main.Main_2;

import Util.UtilDate;
import Util.UtilSwing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MainWAVE extends JFrame 
						  implements ZoomableImageUIObserver, 
						  			 UIGuideBarListener {
	private static final long serialVersionUID = 1L;

	private AboutPanel                    aboutPanel = new AboutPanel();
	
	private JMenuBar                      menuBar    = new JMenuBar();
	
	private JMenu                         swissMenu                             = new JMenu("SWiSS");
	private JMenuItem                     aboutMenuItem                         = new JMenuItem("About");
	
	private JMenu                         fileMenu                              = new JMenu("File");
	private JMenuItem                     openDataMenuItem                      = new JMenuItem("Open Data");
	private JMenuItem                     exportHeatmapsAsImagesMenuItem        = new JMenuItem("Export Heatmaps As Images");
	private JMenuItem                     exportHeatmapsAsNumericCSVMenuItem    = new JMenuItem("Export Heatmaps As Numeric CSV");
	
	private JPanel                        openPathPanel                         = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel                        openPathLabel                         = new JLabel();
	
	private UIGuideBarPanel               uiGuidePanel                          = new UIGuideBarPanel()
			                                                                         .addAspectFit(this)
			                                                                         .addOriginalFit(this)
			                                                                         .addZoomIn(this)
			                                                                         .addZoomOut(this)
			                                                                         .addMove()
			                                                                         ;

	private JTabbedPane                   heatmapPane                     = new JTabbedPane();
	/**
	 * Tab panels by data key; insertion order follows the sorted keys, so exports and fit actions
	 * walk the tabs in display order.
	 */
	private Map<String, HeatmapMasterPanel> heatmapMasterPanels            = new LinkedHashMap<>();
	/**
	 * Starting directory for the choosers and destination of exports; main sets it to the config
	 * file's folder, and each export directory choice replaces it.
	 */
	private File                          outputDirectory                           = null;

	public MainWAVE(InitConfig initConfig, File outputDirectory) {
		this.outputDirectory = outputDirectory;

		setIconImage(Main_2.swissImageIcon);

		setTitle("Examplecorp WiFi Area Visual Evaluator (WAVE) v1.0");
		// Closing is handled by the confirm listener below, so a cancelled confirmation keeps the
		// window open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// set the size to the max resolution (default)
		setSize(new Window(null).getGraphicsConfiguration().getBounds().getSize());
		
		swissMenu.add(aboutMenuItem);
		menuBar.add(swissMenu);
		
		fileMenu.add(openDataMenuItem);
		
		fileMenu.add(exportHeatmapsAsImagesMenuItem);
		fileMenu.add(exportHeatmapsAsNumericCSVMenuItem);
		
		menuBar.add(fileMenu);
		
		setJMenuBar(menuBar);
		
		aboutMenuItem.addActionListener((event) -> {
			// the animation runs only while the dialog is shown
			aboutPanel.startAnimation();
			// The message dialog is modal, so stopAnimation runs only after the user closes it.
			JOptionPane.showMessageDialog(this, aboutPanel, "About", JOptionPane.PLAIN_MESSAGE, null);
			aboutPanel.stopAnimation();
			aboutPanel.setVisible(true);
		});
		
		openDataMenuItem.addActionListener((event) -> {
			openConfigFileSelector(false);
		});
		
		exportHeatmapsAsImagesMenuItem.addActionListener((event) -> {
			exportHeatmapsAsImagesHandler();
		});
		
		exportHeatmapsAsNumericCSVMenuItem.addActionListener((event) -> {
			exportHeatmapsAsNumericCSVHandler();
		});
		
		setLayout(new BorderLayout());

		openPathPanel.add(openPathLabel);
		add(openPathPanel, BorderLayout.NORTH);
		
		add(uiGuidePanel, BorderLayout.SOUTH);
		
		enableKeyboardUI();
		
		addWindowListener(new WindowAdapter() {
	        @Override
	        public void windowClosing(WindowEvent e) {

	            String title = "Closing the program";
	            String message = "Are you sure you want to close the program?";

	            int option = JOptionPane.showConfirmDialog(MainWAVE.this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);

	            if (option == JOptionPane.OK_OPTION) {
	                dispose();
	                System.exit(0);
	            }
	        }
	    });
		
		if (initConfig != null) {
			if (!load(initConfig)) {
				// as for a config opened from the menu: the error, then the chooser again
				SwingUtilities.invokeLater(() -> {
					UtilSwing.displayErrorMessage(this, "The config file could not be loaded: %s\n", new File(initConfig.getConfigPath()).getName());
					openConfigFileSelector(true);
				});
			}
		} else {
			// Without a config, the chooser is queued so it opens after main has made the frame
			// visible; cancelling it exits.
			SwingUtilities.invokeLater(() -> {
				openConfigFileSelector(true);
			});
		}
	}
	
	/**
	 * Prompts for a config file and loads it; on failure it shows the error and recurses, so it
	 * repeats until a load succeeds or the user cancels. With firstTime true a cancel exits the
	 * program, since nothing is loaded yet; otherwise the current tabs stay.
	 */
	private void openConfigFileSelector(boolean firstTime) {	
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(outputDirectory);
		fileChooser.setDialogTitle("Loading a WAVE Config JSON file");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			if (firstTime) {
				dispose();
				System.exit(0);
			} else {
				return;
			}
		}
	
		File configFile = fileChooser.getSelectedFile();
		
		try {
			InitConfig initConfig = InitConfigFileLoader.loadJSON(configFile);
			
			if (!load(initConfig)) {
				// A false result is turned into an exception so loader errors and load failures
				// take the same error-and-retry path.
				throw new Exception();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			String message = String.format("The config file could not be loaded: %s\n", configFile.getName());
			UtilSwing.displayErrorMessage(this, message);
			openConfigFileSelector(firstTime);
		}
	}
	
	/**
	 * Reads the map image and measurements, rebuilds all tabs, and returns false on any
	 * IOException. Measurements map each key to Long-keyed values, and coordinates map Long keys
	 * to XY positions. Both come either from one CSV loaded together with the image file, or from
	 * separate data and coordinate files. Existing tabs are cleared before the new ones are added.
	 */
	private boolean load(InitConfig initConfig) {

		openPathPanel.setBackground(Color.LIGHT_GRAY);
		openPathLabel.setText(initConfig.getConfigPath());
		
		try {
			File csvFile = null;
			
			File dataFile = null;
			File coordinateFile = null;
			
			
			File imageFile  = null;
			
			Map<String, Map<Long, Double>> measurements = null;
			Map<Long, XY> coordinates                  = null;
			
			final boolean csvAvailable = initConfig.getCSVPath() != null;
			
			imageFile = new File(initConfig.getImagePath());
			

			if (csvAvailable) {
				csvFile = new File(initConfig.getCSVPath());
				
				CSVLoader waveCSVLoader = CSVLoader.load(csvFile, imageFile);
				measurements           = waveCSVLoader.getMeasurements();
				coordinates            = waveCSVLoader.getCoordinates();
			} else {
				dataFile               = new File(initConfig.getDataPath());
				coordinateFile        = new File(initConfig.getCoordinatesPath());
				
				measurements           = DataFileLoader.load(dataFile);
				coordinates            = CoordinatesFileLoader.load(coordinateFile);				 
			}
			

			heatmapPane.removeAll();
			heatmapMasterPanels.clear();
		
			List<String> orderedKeys = new ArrayList<>();		
			orderedKeys.addAll(measurements.keySet());
					
			if (initConfig != null) {
				// Tab order comes from the config's comparator rather than the map's iteration
				// order.
				Collections.sort(orderedKeys, initConfig.getKeyOrderComparator());
			}		
			
			for (String dataKey : orderedKeys) {
				Map<Long, Double> data = measurements.get(dataKey);
				
				// The image is read again for every key, so each panel gets its own BufferedImage;
				// ImageIO.read returns null for an undecodable file, which becomes an IOException
				// so load reports failure.
				BufferedImage mapImage = ImageIO.read(imageFile);
				if (mapImage == null) throw new IOException("The image could not be decoded: " + imageFile);
				DataSet dataSet      = new DataSet(data, coordinates);
				
				HeatmapMasterPanel heatmapMasterPanel = new HeatmapMasterPanel(dataKey, mapImage, dataSet);
				
				heatmapMasterPanel.getHeatmapPanel().addObserver(this);
	
				WAVEConfigPanel configPanel = heatmapMasterPanel.getConfigPanel();
				
				if (initConfig != null) {
					HeatmapRenderConfig renderConfig = initConfig.getHeatmapRenderConfig(dataKey);
					
					// Keys without a render config get no tab; the panel built for them is
					// dropped.
					if (renderConfig == null) {
						// ignore
						continue;
					}
					
					if (initConfig.isAPLocationAvailable()) {
						renderConfig.setAPLocation(initConfig.getAPX(), initConfig.getAPY());
					}
					
					configPanel.set(renderConfig);
				}
				
				heatmapPane.add(dataKey, heatmapMasterPanel);
				heatmapMasterPanels.put(dataKey, heatmapMasterPanel);
				
				// Starts the first heatmap computation for this tab, with its own progress dialog
				// and worker thread, so N keys run N computations at once.
				heatmapMasterPanel.configPanelUpdated(configPanel);
			}
			
			add(heatmapPane, BorderLayout.CENTER);
		
		} catch (IOException ioExcep) {
			ioExcep.printStackTrace();
			return false;
		}
		finally {
			// Runs even on failure: the layout is refreshed and every panel registered so far is
			// fit to its area.
			revalidate();
			repaint();
			
			for (HeatmapMasterPanel heatmapMasterPanel : heatmapMasterPanels.values()) {
				heatmapMasterPanel.getHeatmapPanel().reset(ZoomableImagePanel.RESET_ASPECT_FIT);
			}
		}
		
		return true;
	}
	
	/**
	 * Writes one PNG per tab to outputDirectory, named timestamp_key.png; the single Calendar
	 * taken at the start gives every file of one export the same timestamp. Each canvas is the
	 * panel drawn at origin and zoom 1, widened for the color bar and made 25 pixels taller for a
	 * footnote strip.
	 */
	private void exportToImage() {
		Calendar calendar = Calendar.getInstance();
		
		String format = "png";
		
		for (String dataKey : heatmapMasterPanels.keySet()) {
			HeatmapMasterPanel heatmapMasterPanel = heatmapMasterPanels.get(dataKey);
			HeatmapPanel heatmapPanel           = heatmapMasterPanel.getHeatmapPanel();
			WAVEConfigPanel configPanel           = heatmapMasterPanel.getConfigPanel();
			HeatmapRenderConfig config              = configPanel.get();
			double dataScale                        = config.getDataScale();
			
			int footnoteMargin = 25;
						
			// We must consider the fact that the image can be drawn out of the frame.
			final int imageWidth = heatmapPanel.getImage().getWidth(null);
			// Canvas width covers the image plus the gap and color-bar labels, since the bar sits
			// past the image's right edge.
			final int canvasWidth = heatmapPanel.getCombinedElementWidth();
			final int canvasHeight = heatmapPanel.getImage().getHeight(null);
			
			BufferedImage canvas = new BufferedImage(
												canvasWidth, 
												canvasHeight + footnoteMargin, 
												BufferedImage.TYPE_INT_ARGB);
			
			Graphics g = canvas.createGraphics();	
			heatmapPanel.paint(g, 0, 0, 1.0d);
			
			// draw the footnote
			g.setFont(new Font("COURIER NEW", Font.PLAIN, 20));
			g.setColor(Color.BLACK);
			g.fillRect(0, canvasHeight, canvasWidth, footnoteMargin);
			g.setColor(new Color(240, 134, 16));

			String leftText = "Examplecorp SWiSS Toolkit v1.0";
			int verticalPadding = 2;
			// The text baseline sits 2 pixels above the canvas bottom, inside the 25-pixel strip.
			g.drawString(leftText, 0, canvasHeight + footnoteMargin - verticalPadding);
			
			String rightText = String.format(
					"%s", 
					configPanel.getTitle());
			
			// show the data scale when it is not the identity
			if (dataScale != 1.0d) {
				// For scale 0.5 and title ch1, the footnote reads (scale: 0.5) ch1.
				rightText = String.format("(scale: %s) %s", dataScale, rightText);
			}
					
			// The negative text width right-aligns the title at the image's right edge rather than
			// the canvas edge; e.g. a 120-pixel string on an 800-pixel image starts at x 680.
			int rightTextOffsetX = -g.getFontMetrics().stringWidth(rightText);
			
			g.drawString(rightText, imageWidth + rightTextOffsetX, canvasHeight + footnoteMargin - verticalPadding);
			g.dispose();
			
			String outputPath = String.format("%s/%s_%s.%s", outputDirectory.getAbsolutePath(), UtilDate.getDate_YYYY_MM_DD_hh_mm_ss(calendar), dataKey, format);
							
			try {
				ImageIO.write(canvas, format, new File(outputPath));
			} catch (Exception excep) {
				excep.printStackTrace();
				// A failed write shows an error, but the loop continues with the remaining tabs.
				UtilSwing.displayErrorMessage(this, "Images could not be exported.");
			}
		}
	}
	
	
	/**
	 * Saves each tab's stored Heatmap to timestamp_numeric_key.csv in outputDirectory, again with
	 * one shared timestamp; each failed save shows its own error dialog and the loop goes on.
	 */
	private void exportToNumericCSV() {
		Calendar calendar = Calendar.getInstance();
		
		for (String dataKey : heatmapMasterPanels.keySet()) {
			HeatmapMasterPanel heatmapMasterPanel = heatmapMasterPanels.get(dataKey);
			
			String outputPath = String.format("%s/%s_numeric_%s.csv", outputDirectory.getAbsolutePath(), UtilDate.getDate_YYYY_MM_DD_hh_mm_ss(calendar), dataKey);
			
			File outputFile = new File(outputPath);
			// The heatmap is read through the synchronized getter, so a computation still running
			// yields the previous result, or null if none was stored yet.
			Heatmap heatmap = heatmapMasterPanel.getHeatmap();
			
			if (!Heatmap.saveHeatmap(heatmap, outputFile)) {
				UtilSwing.displayErrorMessage(this, "Numeric CSVs could not be exported.");
			}
		}
	}
	
    /**
     * Asks for an export directory, starting at the current one; on cancel it returns false and
     * leaves outputDirectory unchanged, so callers skip the export.
     */
    private boolean setExportDirectory() {
		JFileChooser fileChooser = new JFileChooser();    	
		
		fileChooser.setCurrentDirectory(outputDirectory);
    	fileChooser.setSelectedFile(outputDirectory);

    	System.out.println(outputDirectory);
		
		fileChooser.setDialogTitle("Select the output directory");
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);	
		
        fileChooser.setSelectedFile(null);
		
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		
		outputDirectory = fileChooser.getSelectedFile();
		
		return true;
    }
    
    private void exportHeatmapsAsImagesHandler() {
   		if (setExportDirectory()) {
   			exportToImage();
   		}
    }
    
    private void exportHeatmapsAsNumericCSVHandler() {
    	if (setExportDirectory()) {
    		exportToNumericCSV();
    	}
    }
    
    
    /**
     * Keys reach the frame only while it holds focus, which is why entering the tab area requests
     * it.
     */
    private void enableKeyboardUI() {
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
    	
    	// Seamless keyboard operation by focusing on the area
    	heatmapPane.addMouseListener(new MouseAdapter() {
    		@Override
			public void mouseEntered(MouseEvent e){
	    		requestFocusInWindow();
			}
		});
    }
    
	// ZoomableImageUIObserver
 	@Override
	public void frameParameterChanged(ZoomableImagePanel source) {
 		// keep all other panels in sync with the source panel
 		for (HeatmapMasterPanel heatmapMasterPanel : heatmapMasterPanels.values()) {
 			HeatmapPanel heatmapPanel = heatmapMasterPanel.getHeatmapPanel();

 			if (heatmapPanel.equals(source)) {
 				continue;
 			}
 			
 			// Both location and zoom are copied, so switching tabs shows the same map region at
 			// the same scale.
 			heatmapPanel.setFrameLocation(source.frameX(), source.frameY());
 			heatmapPanel.setZoom(source.getZoom());
 		}
 		
 		repaint();
	}
 	
 	@Override
 	public void mouseEntered() {
 		requestFocusInWindow();
 	}
 	
 	@Override
	public void applyAspectFit() {
 		for (HeatmapMasterPanel heatmapMasterPanel : heatmapMasterPanels.values()) {
 			heatmapMasterPanel.getHeatmapPanel().reset(ZoomableImagePanel.RESET_ASPECT_FIT);
		}
	}
	
 	@Override
	public void applyOriginalFit() {
 		for (HeatmapMasterPanel heatmapMasterPanel : heatmapMasterPanels.values()) {
 			heatmapMasterPanel.getHeatmapPanel().reset(ZoomableImagePanel.RESET_ORIGINAL_FIT);
		}
	}
 	
 	@Override
	public void adjustZoomRelativeToCurrent(double factor) {
 		for (HeatmapMasterPanel heatmapMasterPanel : heatmapMasterPanels.values()) {
 			// Each panel zooms by the same factor relative to its own current zoom.
 			heatmapMasterPanel.getHeatmapPanel().adjustZoomRelativeToCurrent(factor);
		}
	}


 	private static void printCLIUsageAndExit() {
		System.out.println("WAVE arguments: <Input Config File>");
		
		System.exit(1);
	}

	/**
	 * Running without an input argument is fine (the GUI will appear and prompt for the input).
	 */
	public static void main(String[] args) {	
		// Builds the frame on the event thread. One optional argument names a .json or .cfg
		// config, or a directory whose first .json entry in listing order is used; the config
		// file's folder becomes the output directory. Any other extension, or more than one
		// argument, prints usage and exits with status 1.
		SwingUtilities.invokeLater(() -> {
			InitConfig initConfig = null;
			File outputDirectory = null;

			if (args.length > 0) {
				if (1 <= args.length) {
					// A complete file path expected
					File inputFile = new File(args[0]);
					
					if (inputFile.isDirectory()) {
						// If the directory has no .json entry, inputFile stays the directory, and
						// its own name decides the extension check below.
						for (File file : inputFile.listFiles()) { 
							if (file.getName().toLowerCase().endsWith(".json")) {
								inputFile = file;
								break;
							}
						}
					}
					
					File file = new File(inputFile.getAbsolutePath());
					outputDirectory = file.getParentFile();

					String lowerCaseName = inputFile.getName().toLowerCase();
					
					if (lowerCaseName.endsWith(".json")) {
						initConfig = InitConfigFileLoader.loadJSON(inputFile);
					} 
					else if (lowerCaseName.endsWith(".cfg")) {
						initConfig = InitConfigFileLoader.loadCFG(inputFile);
					} 
					else {
						printCLIUsageAndExit();
					}
				} 
				
				if (args.length > 1) {
					printCLIUsageAndExit();
				}
			}
			
			MainWAVE main = new MainWAVE(initConfig, outputDirectory);
			main.setVisible(true);
		});
	}
}
