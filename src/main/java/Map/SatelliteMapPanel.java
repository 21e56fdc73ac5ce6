/*
 * Draws a satellite image through ZoomableImagePanel and overlays table measurements and markers.
 * Each paint draws the image, a colored square per table row holding the panel's key, the STA
 * markers, the AP marker, then any selected STA markers again so they sit on top. Settings pushed
 * in through the setters take effect on the next paint.
 */
package Map;

import GUIModule.ColorGradient;
import GUIModule.DynamicTable.DynamicTable;
import GUIModule.ZoomableImageModule.ZoomableImagePanel;

import Util.UtilMath;
import Util.UtilString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SatelliteMapPanel extends ZoomableImagePanel {

	private static final long serialVersionUID = 1L;
	
	// Used to map the data ranges between the current color gradient. 
	private double dataMin = 0, dataMax = 100, dataScale = 1.0;
	private boolean valuePlot;
	private int decimalPoint;
	
	private SatelliteMap map;
	private ColorGradient colorGradient = ColorGradient.getRainbowScheme(128);
	
	// Visual data.
	private DynamicTable<SpatialMeasurementNode> table;
	private String key;
	private boolean enableDrawingFromTable = true;
	
	// APMarker is the "center" marker while STAMarkers are supplementary
	// location(s) that the user wishes to visualize.
	private Marker apMarker;
	private List<Marker> staMarkers = new ArrayList<Marker>();

	public SatelliteMapPanel(SatelliteMap satelliteMap, DynamicTable<SpatialMeasurementNode> table, String key) {
		this.map = satelliteMap;
		this.table = table;
		this.key = key;
		this.setImage(map.getImage());
		this.setBackground(Color.BLACK);
	}
	
	public void setAPMarker(Marker apMarker) {
		this.apMarker = apMarker;
	}
	
	public void addSTAMarker(Marker staMarker) {
		this.staMarkers.add(staMarker);
	}
	
	public void setDataMinMax(double dataMin, double dataMax, double dataScale) {
		this.dataMin = dataMin;
		this.dataMax = dataMax;
		this.dataScale = dataScale;
	}
	
	public void setDrawingFromTableEnabled(boolean value) {
		this.enableDrawingFromTable = value;
	}
	
	/*
	 * Draw the nodes from table. This method is kept separate 
	 * so that it can be toggled on/off.
	 */
	private void drawNodesFromTable(Graphics g, int w, int h) {
		// Marker half-size shrinks with zoom: zoom 1 gives rx 5 and an 11-pixel square, while zoom
		// 2 gives Math.round(2.5) = 3 and a 7-pixel square.
		int rx = (int)Math.round(5.0 / getZoom());
		int markerDim = 2 * rx + 1;
		Font valuePlotFont = new Font("ARIAL", Font.PLAIN, (int)Math.round(20.0 / getZoom()));
		Set<Integer> selectedIndex = table.getSelectedIndices();
		int index = 0;
		for(SpatialMeasurementNode node : table) {
			boolean isSelected = selectedIndex.contains(index);
		    // The row index advances before the key check, so it stays aligned with the table row
		    // numbering used by getSelectedIndices even for skipped rows.
		    index++;
			if(!node.has(key)) continue;
			double val = node.get(key);
			// Positions come from the node's ratios times the image width and height, not from its
			// stored pixel coordinates.
			int x = (int)(w * node.ratioX);
			int y = (int)(h * node.ratioY);
			double ratio = UtilMath.map(val, dataMin, dataMax, 0.0, 1.0);
			g.setColor(new Color(colorGradient.getARGB(ratio)));
			g.fillRect(x-rx, y-rx, markerDim, markerDim);
			if(valuePlot) {
				g.setColor(isSelected ? Color.MAGENTA : Color.BLACK);
				g.setFont(valuePlotFont);
				int ox = x, oy = y;
				// Example: val 0.5, dataScale 100 and decimalPoint 1 print "50.0"; the square's
				// color uses the unscaled val.
				String numberText = String.format("%." + decimalPoint + "f", val * dataScale);
				ox -= g.getFontMetrics().stringWidth(numberText) / 2;
				oy += g.getFont().getSize();
				g.drawString(numberText, ox, oy);
			}
		}
	}
	
	private void drawMarker(Graphics g, Marker m) {
		if(! m.isEnabled()) return;
		
		int centerX = m.getPixelX();
		int centerY = m.getPixelY();
		
		// Draw crosshair.
		drawCrossHair(g, centerX, centerY, m.getColor());
		
		// Draw circles.
		if(m.isSelected()) {
			int radius = 12;
			int dim = 2 * radius + 1;
			
			g.setColor(Color.BLACK);
			// Selection ring: circles of radius 12, 11 and 10 in black, white and black, each
			// bounding size shrunk by 2 to stay concentric.
			g.drawOval(centerX-radius, centerY-radius, dim, dim);

			g.setColor(Color.WHITE);
			radius--;
			dim -= 2;
			g.drawOval(centerX-radius, centerY-radius, dim, dim);

			g.setColor(Color.BLACK);
			radius--;
			dim -= 2;
			g.drawOval(centerX-radius, centerY-radius, dim, dim);
		}
		
		// Draw question mark symbol.
		if(m.isLocationUnsure()) {
			int fontSize = 20;
			Font font = new Font("Monospaced", Font.PLAIN, fontSize);
			g.setFont(font.deriveFont(Font.BOLD));
			g.setColor(Color.BLACK);
			int xx = centerX - g.getFontMetrics().stringWidth("?") / 2;
			int yy = centerY - fontSize;
			// The bold black glyph is drawn first and the plain white one over it at the same
			// spot, leaving a black outline around a white question mark.
			g.drawString("?", xx, yy);
			
			g.setFont(font);
			g.setColor(Color.WHITE);
			g.drawString("?", xx, yy);
		}
		
		// Draw text.
		String text = m.getText();
		// getText must not return null here; an empty string skips the label.
		if(! text.isEmpty()) {
			int fontSize = (int)Math.round(16.0 / this.getZoom());
			Font font = new Font("Monospaced", Font.PLAIN, fontSize);
			g.setFont(font);
			String arr[] = text.split("\n");
			int index = UtilString.maxLengthIndex(arr);
			int w = g.getFontMetrics().stringWidth(arr[index]);
			int h = arr.length * fontSize;
			int textX = centerX + 10;
			int textY = centerY;
			// The box starts 10 pixels right of the marker, is as wide as the line chosen by
			// UtilString.maxLengthIndex, one font size tall per line, and more opaque when
			// selected.
			g.setColor(new Color(0, 0, 0, m.isSelected() ? 175 : 100));
			g.fillRect(textX, textY, w, h);
			
			g.setColor(g.getColor().darker());
			g.fillRect(textX, textY, w, fontSize);
			
			int textHeight = arr.length;
			g.setColor(Color.WHITE);
			for(int k = 0; k < textHeight; k++) {
				String s = arr[k];
				// The baseline moves down one font size before each line, so the first baseline
				// lands at the bottom of the darker header band.
				textY += fontSize;
				g.setFont(k == 0 ? font.deriveFont(Font.BOLD) : font);
				g.drawString(s, textX, textY);
			}
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Image img = this.getImage();
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		
		if(enableDrawingFromTable) drawNodesFromTable(g, w, h);
		
		for(Marker m : staMarkers)
			drawMarker(g, m);
		
		if(apMarker != null) drawMarker(g, apMarker);
		
		// Draw the selected markers last. If you draw it first, 
		// the drawing will be obscured by another node nearby.
		for(Marker m : staMarkers) {
			if(m.isSelected()) drawMarker(g, m);
		}
	}

	private void drawCrossHair(Graphics g, int centerX, int centerY, Color nodeColor) {
		int rx = 10, dx = 2 * rx + 1;
		g.setColor(Color.WHITE);
		// White arms are outlined first, then the marker-colored arms, one pixel shorter at each
		// end, are drawn inside them, framing the color in white.
		g.drawRect(centerX - rx, centerY - 1, dx, 3);
		g.drawRect(centerX - 1, centerY - rx, 3, dx);

		g.setColor(nodeColor);
		rx--; dx -= 2;
		g.drawRect(centerX - rx, centerY, dx, 1);
		g.drawRect(centerX, centerY - rx, 1, dx);
	}
	
	public void setValuePlot(boolean valuePlot) {
		this.valuePlot = valuePlot;
	}
	
	public void setDecimal(int decimalPoint) {
		this.decimalPoint = decimalPoint;
	}
	
	public void centerAtAPCoordinate() {
		// Does nothing until an AP marker is set and enabled.
		if(apMarker != null && apMarker.isEnabled()) {
			this.centerAt(apMarker.getPixelX(), apMarker.getPixelY());
		}
	}
}
