/*
 * Pairs a render-settings panel with a heatmap view for one data set drawn over one map image.
 * Whenever the settings panel reports an update, configPanelUpdated opens a small progress dialog
 * and computes a Heatmap on a new background thread. Back on the event thread, it turns that
 * Heatmap into an image and calls refresh, which pushes display options and images into the
 * HeatmapPanel. The computed Heatmap is kept behind synchronized accessors because the worker
 * thread writes it while other callers, such as numeric export, read it.
 */
package AlsaTec;

import Config.HeatmapRenderConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class HeatmapMasterPanel extends JPanel implements WAVEConfigPanelObserver {
	private static final long serialVersionUID = 1L;
	private HeatmapPanel heatmapPanel = new HeatmapPanel();
	
	private WAVEConfigPanel configPanel;

	/**
	 * Map image size in pixels; the heatmap computation and the rendered image both use these
	 * dimensions.
	 */
	private int w;
	private int h;
	private BufferedImage mapImage;
	private BufferedImage heatmapImage;
	private DataSet dataSet;
	/**
	 * Last stored heatmap; the worker thread writes it, so access goes through the synchronized
	 * setter and getter.
	 */
	private Heatmap heatmap;
	
	public HeatmapMasterPanel(String title, BufferedImage mapImage, DataSet dataSet) {
		w = mapImage.getWidth();
		h = mapImage.getHeight();
		this.mapImage = mapImage;
		this.dataSet = dataSet;
		this.configPanel = new WAVEConfigPanel(title, this);
		
		setLayout(new BorderLayout());
		add(new JScrollPane(configPanel), BorderLayout.WEST);
		add(heatmapPanel, BorderLayout.CENTER);
	}
	
	public Heatmap generateHeatmap(HeatmapProgressObserver observer) {
		final HeatmapRenderConfig config = configPanel.get();
		final int maxR = Math.max(w, h);
		// The radius is capped at the larger map side: for an 800x600 map, a bounded radius of 200
		// stays 200, a bounded 1000 becomes 800, and an unbounded setting uses 800.
		final int r = (config.getBoundedRadius()) ? Math.min(config.getRadius(), maxR) : maxR;
				
		return Heatmap.generate(config.getType(), dataSet, w, h, r, observer);
	}
	
	private void refresh() {
		HeatmapRenderConfig config = configPanel.get();
		double dataMin = config.getDataMin();
		double dataMax = config.getDataMax();
		double dataScale = config.getDataScale();
		int decimal = config.getDecimal();
		
		heatmapPanel.setDataMinMaxScale(dataMin, dataMax, dataScale);
		heatmapPanel.setDecimal(decimal);
		// Null hides a layer: unchecking the image or heatmap plot clears it from the view without
		// discarding mapImage or heatmapImage.
		heatmapPanel.setImage((config.getImagePlotEnabled()) ? mapImage : null);
		heatmapPanel.setHeatmap((config.getHeatmapPlotEnabled()) ? heatmapImage : null);
		repaint();
	}
	
	private synchronized void setHeatmap(Heatmap heatmap) {
		this.heatmap = heatmap;
	}
	
	public synchronized Heatmap getHeatmap() {
		return heatmap;
	}
	
	@Override
	public void configPanelUpdated(WAVEConfigPanel configPanel) {
		HeatmapRenderConfig config = configPanel.get();
		
		JDialog dialog = new JDialog();
		dialog.setTitle("Generating Heatmap: " + configPanel.getTitle());
		Dimension dialogSize = new Dimension(300, 100);
		dialog.setMinimumSize(dialogSize);
		dialog.setMaximumSize(dialogSize);
		dialog.setLocationRelativeTo(null);
		dialog.setLayout(new BorderLayout());
		dialog.setAlwaysOnTop(true);
		
		JProgressBar progressBar = new JProgressBar(0, 100);
		dialog.setContentPane(progressBar);
		progressBar.setValue(0);
		dialog.setVisible(true);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		

		// Accessible by WindowEvent
		final AtomicBoolean aborted = new AtomicBoolean(false);
		
		// Generation runs off the event thread so the progress dialog keeps repainting; the dialog
		// is not modal, so this method returns right after starting the thread.
		Thread thread = new Thread(() -> {
			HeatmapProgressObserver observer = new HeatmapProgressObserver() {

				@Override
				public AtomicBoolean communicateHeatmapProgress(double value) {
					SwingUtilities.invokeLater(() -> {
						// Progress arrives as a fraction from 0 to 1 and is scaled to the bar's
						// 0..100 range, e.g. 0.42 becomes 42; the update is queued onto the event
						// thread.
						progressBar.setValue((int)(100 * value));
						progressBar.repaint();
					});

					return aborted;
				}
				
			};
			
			Heatmap generated = generateHeatmap(observer); // might be interrupted: null, and the previous heatmap stays
			if (generated != null) setHeatmap(generated);
			// Read back through the getter so the image reflects the newest stored heatmap, which
			// is the earlier one when this run returned null.
			Heatmap heatmap = getHeatmap();

			// back on the EDT to render the image and update the UI
			SwingUtilities.invokeLater(() -> {
				heatmapImage = HeatmapImageGenerator.generateImage(w, h, dataSet, heatmap,
						config.getDataMin(), config.getDataMax(), config.getDataScale(), config.getAlpha(), config.getDecimal(),
						config.getHeatmapPlotEnabled(), config.getPointPlotEnabled(), config.getValuePlotEnabled(), config.getAPLocationAvailable(), config.getAPPixelX(), config.getAPPixelY(), 
						config.getFontName(), config.getFontSize(), config.getFontColor());
	
				dialog.dispose();
				configPanel.unlockApplyButton(true);
				refresh();
			});
		});
		thread.start();
		
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				aborted.set(true); // notify
				dialog.dispose();
			}
		});
	}
	
	public WAVEConfigPanel getConfigPanel() {
		return configPanel;
	}
	
	public HeatmapPanel getHeatmapPanel() {
		return heatmapPanel;
	}
}
