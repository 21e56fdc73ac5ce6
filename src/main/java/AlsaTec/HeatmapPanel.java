/*
 * Zoomable view that draws a precomputed heatmap image over the base image and places a labeled
 * color bar to its right. Bar labels come from the data range multiplied by dataScale, so min -90
 * and max -30 with scale 0.5 label the bar from -45 to -15.
 */
package AlsaTec;

import GUIModule.ColorGradient;
import GUIModule.ZoomableImageModule.ZoomableImagePanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class HeatmapPanel extends ZoomableImagePanel {
	private static final long serialVersionUID = 1L;
	private BufferedImage heatmap;

	private int decimal;
	private double dataMin;
	private double dataMax;
	private double dataScale;
	private ColorGradient colorGradient = ColorGradient.getRainbowScheme(255);
	
	private static final int COLOR_BAR_OFFSET_X              = 5;
	
	public HeatmapPanel() {
		setBackground(Color.BLACK);
	}
	
	public void setHeatmap(BufferedImage heatmap) {
		this.heatmap = heatmap;
	}
	
	public BufferedImage getHeatmap() {
		return heatmap;
	}
	
	public void setDataMinMaxScale(double dataMin, double dataMax, double dataScale) {
		this.dataMin = dataMin;
		this.dataMax = dataMax;
		this.dataScale = dataScale;
	}
	
	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}
	
	/**
	 * Width an export canvas needs: the 5-pixel gap, the image width, and the end of the widest
	 * label text.
	 */
	public int getCombinedElementWidth() {
		return COLOR_BAR_OFFSET_X + getImage().getWidth(null) + colorGradient.computeMaxColorBarTextEndX(decimal, dataMin * dataScale, dataMax * dataScale);
	}
	
	@Override
	public void paint(Graphics g, double frameX, double frameY, double zoom) {
		super.paint(g, frameX, frameY, zoom);
		
		// super is not drawing beyond the frame
		// => overwrite the color bar area with black after drawing the heatmap
		if (heatmap != null) {
			// The heatmap is drawn at the graphics origin without applying frameX, frameY or zoom.
			g.drawImage(heatmap, 0, 0, null);
			
		    g.setColor(Color.BLACK);
		    g.fillRect( heatmap.getWidth(), 
		    			0, 
		    			COLOR_BAR_OFFSET_X + colorGradient.computeMaxColorBarTextEndX(decimal, dataMin * dataScale, dataMax * dataScale), 
		    			heatmap.getHeight());
			
			colorGradient.drawColorBar(g, 
									   heatmap.getWidth() + COLOR_BAR_OFFSET_X, 
									   0, 
									   heatmap.getHeight(), 
									   decimal, 
									   dataMin * dataScale, 
									   dataMax * dataScale);
		}
	}
	
	@Override
	public void paint(Graphics g) {
		// Swing painting goes through the overload with the panel's current frame and zoom;
		// exports call that overload directly with 0, 0 and 1.
		paint(g, this.frameX(), this.frameY(), this.getZoom());
	}
}
