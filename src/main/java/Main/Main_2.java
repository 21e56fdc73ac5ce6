/*
 * Builds the launcher window: a title on top, a centre area that shows either the intro animation
 * or a tool's picture, and a bottom strip with a description beside five animated menu buttons.
 * Hovering a button swaps the centre picture and the description text, and leaving restores the
 * animation and the general text. Releasing the mouse runs that tool's main method in this same
 * JVM. A background thread steps every button's animation and repaints on the Swing event thread
 * until a launch with dispose set clears the shared flag and closes this window. Closing the
 * window asks for confirmation and then exits the whole process.
 */
package Main;

import AppSCAN.MainSCAN;

import AppSPOT.MainSPOT;

import AppSTAT.MainSTAT;

import AlsaTec.MainWAVE;

import Assets.Asset;

import GUIModule.Art.IntroAnimationPanel;
import GUIModule.Colors;

import Util.UtilSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

//[Main Execution Function]
public class Main_2 extends JFrame {
	
	public static final String VERSION = "v1.0";
	public static final String AUTHOR = "Jordan Vale";
	
	private static final long serialVersionUID = 1L;
	
	private JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JLabel titleLabel = new JLabel("Exemplar SWiSS (Spatial WiFi Site Survey) Toolkit");
	
	/**
	 * Loaded once when the class initializes; an image that fails to read stays null, and
	 * setButtonInterface then shows the intro animation instead of a picture.
	 */
	public static BufferedImage swissImageIcon = loadImageFromURL(Asset.get("intro_swiss.png"));
	public static BufferedImage statImageIcon = loadImageFromURL(Asset.get("intro_stat.png"));
	public static BufferedImage waveImageIcon = loadImageFromURL(Asset.get("intro_wave.png"));
	public static BufferedImage spotImageIcon = loadImageFromURL(Asset.get("intro_spot.png"));
	public static BufferedImage scanImageIcon = loadImageFromURL(Asset.get("intro_scan.png"));
	
	private IntroAnimationPanel introAnimationPanel = new IntroAnimationPanel();
	
	private ImagePanel imagePanel = new ImagePanel();
	
	private JPanel bottomPanel = new JPanel(new BorderLayout());
		
	/**
	 * Draws its current image at natural size over the normal panel background; with no image set
	 * only the background is painted.
	 */
	private class ImagePanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private Image image;
		public void setImage(Image image) {
			this.image = image;
		}
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			int w = this.getWidth();
			int h = this.getHeight();
			if(image != null) {
				int imageWidth = image.getWidth(null);
				int imageHeight = image.getHeight(null);
				// Centres the image without scaling, e.g. a 900-wide panel and a 600-wide image
				// give offsetX 150; a larger image gets a negative offset and is cropped evenly on
				// both sides.
				int offsetX = (w - imageWidth) / 2;
				int offsetY = (h - imageHeight) / 2;
				g.drawImage(image, offsetX, offsetY, null);
			}
		}
	}
	
	/**
	 * Read errors are printed and swallowed and null is returned, so every caller must cope with a
	 * missing image.
	 */
	private static BufferedImage loadImageFromURL(URL url) {
		try {
			return ImageIO.read(url);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Must stay declared before the button fields below: field initializers run in textual order,
	 * and createButton adds each button to this list, which the animation loop walks.
	 */
	private List<SwissMainMenuButton> swissMainMenuButtons = new ArrayList<>();
	private SwissMainMenuButton statButton = createButton("STAT: Spatial Test Automation Tool");
	private SwissMainMenuButton waveButton = createButton("WAVE: WiFi Area Visual Evaluator"); 
	private SwissMainMenuButton instButton = createButton("instructions");
	private SwissMainMenuButton spotButton = createButton("SPOT: Spatial Position Organizing Tool");
	private SwissMainMenuButton scanButton = createButton("SCAN: Station Control & Activity Nexus");
	private SwissMainMenuButton createButton(String title) {
		SwissMainMenuButton button = new SwissMainMenuButton(title);
		swissMainMenuButtons.add(button);
		return button;
	}
	/**
	 * Five rows, one per menu button, filled in the order the constructor adds them.
	 */
	private JPanel buttonPanel = new JPanel(new GridLayout(5, 1));
	
	private JPanel descriptionPanel = new JPanel(new BorderLayout());
	private JTextArea descriptionTextArea = new JTextArea();
	public static final String SWISS_DESCRIPTION =
			"Exemplar SWiSS (Spatial WiFi Site Survey)\n" +
			"v1.0\n\n" +
			"by Jordan Vale\n\n" +
			"[Helpful Feedback and Suggestions]\n" + 
			" - Alex Rowan\n" +
			" - Sam Hollis\n" +
			" - Casey Moore\n";
	private static final String STAT_DESCRIPTION = 
			"STAT (Spatial Test Automation Tool) automates real-time throughput and RSSI/SNR data collection for GPS-mounted stations. The tool also supports non-GPS-assisted operation.";
	private static final String WAVE_DESCRIPTION = 
			"WAVE (WiFi Area Visual Evaluator) is a post-processing tool that turns STAT data logs into heatmaps.";
	private static final String INST_DESCRIPTION = 
			"Documentation on SWiSS usage";
	private static final String SPOT_DESCRIPTION =
			"SPOT (Spatial Position Organizing Tool) is a helper tool to manually create an indexed list of spatial coordinates on a map image file.";
	private static final String SCAN_DESCRIPTION =
			"SCAN (Station Control & Activity Nexus) is a centralized station monitoring tool for the access point.";
	
	public static final String SWISS_3x5_FONT = "SWiSS 3x5";
	
	
	/**
	 * Shared between the event thread, which clears it when a tool is launched, and the animation
	 * thread, which polls it; the synchronized accessors make the change visible to the polling
	 * loop.
	 */
	private boolean buttonAnimationOn;
	private synchronized boolean isButtonAnimationOn() {
		return buttonAnimationOn;
	}
	private synchronized void setButtonAnimation(boolean buttonAnimationOn) {
		this.buttonAnimationOn = buttonAnimationOn;
	}
	/**
	 * Each pass posts one frame step for every button plus a repaint to the event thread, so
	 * button state is only changed there, then sleeps 16 ms, giving about 60 frames a second.
	 */
	private void startButtonAnimation() {
		setButtonAnimation(true);
		(new Thread(() -> {
			while(isButtonAnimationOn()) {
				SwingUtilities.invokeLater(() -> {
					for(SwissMainMenuButton button : swissMainMenuButtons) {
						button.nextFrame();
					}
					buttonPanel.repaint();
				});
				UtilSystem.sleep(16);
			}
		})).start();
	}
	
	public Main_2() {
		
		//Initialize layout.
		setLayout(new BorderLayout());
		// The close button does nothing by itself; the window listener added at the end of the
		// constructor decides whether to exit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		Dimension minimumWindowSize = new Dimension(900, 900);
		setMinimumSize(minimumWindowSize);
		
		//Setup initial position.
		setLocationRelativeTo(null);
		
		//Insert new title to window bar.
		setTitle("Spatial WiFi Signal Survey (SWiSS) Toolkit " + VERSION);
		
		//Insert title and icon.
		{
			titlePanel.add(titleLabel);
			setIconImage(swissImageIcon);
			add(titlePanel, BorderLayout.NORTH);
		}
		
		//Intro animation.
		{
			introAnimationPanel.startAnimation();
			add(introAnimationPanel, BorderLayout.CENTER);
		}
		
		//SWiSS main menu button panel.
		{
			descriptionPanel.add(descriptionTextArea);
			descriptionPanel.setPreferredSize(new Dimension(450, 200));
			bottomPanel.add(descriptionPanel, BorderLayout.WEST);
			
			//Adding buttons.
			buttonPanel.add(statButton);
			buttonPanel.add(waveButton);
			buttonPanel.add(instButton);
			buttonPanel.add(spotButton);
			buttonPanel.add(scanButton);
			
			// The width of 1 has no effect because BorderLayout stretches the centre component;
			// only the 200 height counts when the bottom strip is sized.
			buttonPanel.setPreferredSize(new Dimension(1, 200));
			bottomPanel.add(buttonPanel, BorderLayout.CENTER);
			startButtonAnimation();
			add(bottomPanel, BorderLayout.SOUTH);
		}
		
		//Generate description text.
		{
			descriptionTextArea.setText(SWISS_DESCRIPTION);
			descriptionTextArea.setEditable(false);
			descriptionTextArea.setLineWrap(true);
			descriptionTextArea.setWrapStyleWord(true);
		}
		
		scanButton.setEnabled(false);

		setBackground(Colors.DARK_BLUE_COLOR);
		titlePanel.setBackground(Colors.DARKER_GRAY_COLOR.darker());
		titleLabel.setFont(new Font("ARIAL", Font.BOLD, 20));
		titleLabel.setForeground(new Color(240, 134, 16));
		imagePanel.setBackground(Colors.DARK_BLUE_COLOR);
		buttonPanel.setBackground(Color.DARK_GRAY);
		descriptionTextArea.setFont(new Font("COURIER NEW", Font.PLAIN, 16));
		descriptionTextArea.setForeground(Color.GREEN);
		descriptionTextArea.setBackground(Colors.DARKER_GRAY_COLOR);
		
		
		//=== BUTTON COMPONENTS ===
		{
			// STAT button
			setButtonInterface(statButton, statImageIcon, STAT_DESCRIPTION, () -> statHandler(), true);
			
			// WAVE button
			setButtonInterface(waveButton, waveImageIcon, WAVE_DESCRIPTION, () -> waveHandler(), true);
			
			// INST button
			setButtonInterface(instButton, swissImageIcon, INST_DESCRIPTION, () -> instHandler(), false);
			
			// SPOT button
			setButtonInterface(spotButton, spotImageIcon, SPOT_DESCRIPTION, () -> spotHandler(), true);
			
			// SCAN button
			setButtonInterface(scanButton, scanImageIcon, SCAN_DESCRIPTION, () -> scanHandler(), true);
		}
		
		//Ask for confirmation before closing.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				String title = "Closing the program";
				String message = "Are you sure you want to close the program?\n\nAny opened tool instances will also close.";
				// OK exits the JVM, which also ends every tool window opened from this menu since
				// they run in this process; Cancel or dismissing the dialog leaves everything
				// open.
				int option = JOptionPane.showConfirmDialog(Main_2.this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
				if(option == JOptionPane.OK_OPTION) {
					System.exit(0);
				}
			}
		});
	}

	//STAT Execution Handler.
	private void statHandler() {
		// Runs the tool's entry point in this JVM with no arguments; after it returns, the mouse
		// listener may dispose this window.
		MainSTAT.main(new String[0]);
	}
	
	//WAVE Execution Handler.
	private void waveHandler() {
		MainWAVE.main(new String[0]);
	}
	
	//INST Execution Handler.
	private void instHandler() {
		try {
			// The path is relative to the process working directory, so the program must be
			// started from the folder that holds docs; any failure, including a platform without
			// desktop support, is only printed.
			Desktop.getDesktop().open(new File("./docs/index.html"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//SPOT Execution Handler.
	private void spotHandler() {
		MainSPOT.main(new String[0]);
	}

	//SCAN Execution Handler.
	private void scanHandler() {
		MainSCAN.main(new String[0]);
	}

	
	/**
	 * Wires one menu button: hover swaps the centre area and description, exit restores the
	 * defaults, and mouse release runs the tool. The dispose flag picks whether the launcher
	 * closes after the launch; only the instructions button passes false, so the menu stays open
	 * while the docs are shown.
	 */
	private void setButtonInterface(SwissMainMenuButton button, BufferedImage imageIcon, String description, Runnable clickHandler, boolean dispose) {
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent event) {
				// Both panels are removed first so only one component ever holds the CENTER slot;
				// a null image falls back to the intro animation and a null description keeps the
				// current text.
				Main_2.this.remove(imagePanel);
				Main_2.this.remove(introAnimationPanel);
				if(imageIcon != null) {
					Main_2.this.add(imagePanel, BorderLayout.CENTER);
					imagePanel.setImage(imageIcon);
				}
				else {
					Main_2.this.add(introAnimationPanel, BorderLayout.CENTER);
				}
				if(description != null) {
					descriptionTextArea.setText(description);
				}
				// Needed because components were swapped while the window is showing; without it
				// the layout would not update.
				Main_2.this.revalidate();
				Main_2.this.repaint();
			}
			@Override
			public void mouseExited(MouseEvent event) {
				Main_2.this.remove(imagePanel);
				Main_2.this.remove(introAnimationPanel);
				Main_2.this.add(introAnimationPanel, BorderLayout.CENTER);
				descriptionTextArea.setText(SWISS_DESCRIPTION);
				Main_2.this.revalidate();
				Main_2.this.repaint();
			}
			@Override
			public void mouseReleased(MouseEvent event) {
				// The tool is started before the animations stop and this frame is disposed, so
				// the tool's window opens while the launcher still exists.
				clickHandler.run();
				
				if(dispose) {
					// Clearing the flag lets the button animation thread's loop end instead of
					// posting repaints to a disposed window.
					introAnimationPanel.stopAnimation();
					setButtonAnimation(false);
					dispose();
				}
			}
		});
	}
	
	
	@SuppressWarnings("unused")
	public static void main(String[] args) {
		
		// The frame is built and shown on the Swing event thread.
		SwingUtilities.invokeLater( () -> {
			Main_2 main = new Main_2();
			main.setVisible(true);
		});
	}
}
