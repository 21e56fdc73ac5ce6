package GUIModule.ZoomableImageModule;

import Util.UtilMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows an image scaled by zoom and shifted by (frameX, frameY) in image units. Panel pixel =
 * (image pixel + frame) * zoom. With zoom 2 and frameX 10, image x 5 lands at panel x 30.
 */
public class ZoomableImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private double frameX, frameY;
	
	
	private boolean mouseEntered;
	
	private int mouseMovedX, mouseMovedY;

	/**
	 * Snapshot taken at a left press; a drag moves the frame relative to it.
	 */
	private int mousePressedX, mousePressedY, mousePressedFrameX, mousePressedFrameY;

	private Image image;

	private double zoom = 1;

	private List<ZoomableImageUIObserver> observers = new ArrayList<>();

	/**
	 * Mode for reseting the panel
	 */
	public static final int
	/**
	 * Fit the image into the panel using the image's original size
	 */
	RESET_ORIGINAL_FIT = 0,

	/**
	 * Fit the image into the panel while maintaining the image's aspect ratio
	 */
	RESET_ASPECT_FIT = 1,

	/**
	 * Fit the image into the panel using the panel's preferred size while maintaining the image's aspect ratio
	 */
	RESET_PREFERRED_FIT = 2;

	public ZoomableImagePanel() {


		setBackground(Color.BLACK);

		addMouseListener(new MouseAdapter(){

			@Override
			public void mouseEntered(MouseEvent e){

				mouseEntered = true;
				// Only entering is reported; observers read mouseEntered() to learn about exits.
				notifyMouseEntered();

			}

			@Override
			public void mouseExited(MouseEvent e){

				mouseEntered = false;
				
			}

			@Override
			public void mousePressed(MouseEvent e){

				switch(e.getButton()){

				case MouseEvent.BUTTON1:

					mousePressedX = e.getX();
					mousePressedY = e.getY();

					mousePressedFrameX = (int) Math.round(frameX);
					mousePressedFrameY = (int) Math.round(frameY);
					

					break;

				} // switch

			} // public void mousePressed(MouseEvent)

		});

		addMouseMotionListener(new MouseAdapter(){

			@Override
			public void mouseMoved(MouseEvent e){

				mouseMovedX = e.getX();
				mouseMovedY = e.getY();

				repaint();

			} // public void mouseMoved(MouseEvent)

			@Override
			public void mouseDragged(MouseEvent e){

				switch(e.getButton()){

				case MouseEvent.BUTTON2:
					break;

				case MouseEvent.BUTTON3:
					break;

				default:
					// move origin with the left button; getButton() is unset during drags
					if(!SwingUtilities.isLeftMouseButton(e)) break;
					// Divides by zoom to turn the screen delta into image units: a 40 px drag at
					// zoom 2 shifts the frame by 20.
					frameX = mousePressedFrameX + (e.getX() - mousePressedX) / zoom;
					frameY = mousePressedFrameY + (e.getY() - mousePressedY) / zoom;
					notifyFrameParameterChanged();
					repaint();

					break;

				} // switch

			} // public void mouseDragged(MouseEvent)

		});

		/**
		 * Zoom in and out (0.125x to 8x)
		 */
		
		addMouseWheelListener(new MouseAdapter() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				
				// Negated so that rolling the wheel away from the user (a negative rotation) zooms
				// in.
				double rotation = -e.getPreciseWheelRotation();
				
				// limit the rotation taken from a single wheel event
				rotation = UtilMath.cap(rotation, -1.5, 1.5);
				
				int mouseX = e.getX();
				int mouseY = e.getY();

				// Records the image point under the cursor before the zoom changes, so the frame
				// can be moved to keep that point under the cursor.
				double trueX = getTrueX(mouseX);
				double trueY = getTrueY(mouseY);

				// A rotation of 1 multiplies zoom by exp(0.01), about 1%. The cap keeps one event
				// under about 1.5%.
				zoom = clampZoom(zoom * Math.exp(rotation / 100));
				frameX = mouseX / zoom - trueX;
				frameY = mouseY / zoom - trueY;
				notifyFrameParameterChanged();
				repaint();

			}
		});

	} // public ZoomableImagePanel()



	private double clampZoom(double zoom) {
		return UtilMath.cap(zoom, 0.125, 8);
	}






	/* *********************************************************************** *
	 * Event Methods
	 * *********************************************************************** */

	public void addObserver(ZoomableImageUIObserver observer) {

		observers.add(observer);

	}



	private void notifyMouseEntered(){

		for(ZoomableImageUIObserver observer : observers){

			observer.mouseEntered();

		}

	}


	private void notifyFrameParameterChanged() {

		for(ZoomableImageUIObserver observer : observers) {

			observer.frameParameterChanged(this);

		}

	}






	/* *********************************************************************** *
	 * Public Methods
	 * *********************************************************************** */

	public void centerAt(int pixelX, int pixelY) {
		// Puts image pixel (pixelX, pixelY) at the panel centre. getWidth() / 2 is integer
		// division. There is no repaint or observer notice.
		frameX = (getWidth() / 2) / zoom - pixelX;
		frameY = (getHeight() / 2) / zoom - pixelY;
	}






	public double frameX() {

		return frameX;

	}






	public double frameY() {

		return frameY;

	}






	public boolean mouseEntered() {

		return mouseEntered;

	}






	public int mousePressedX() {

		return mousePressedX;

	}






	public int mousePressedY() {

		return mousePressedY;

	}






	public int mouseMovedX() {

		return mouseMovedX;

	}






	public int mouseMovedY() {

		return mouseMovedY;

	}






	/**
	 * Set the image location relative to the panel
	 */
	public void setFrameLocation(double frameX, double frameY) {
		// Does not repaint or notify observers.
		this.frameX = frameX;
		this.frameY = frameY;
	}






	/**
	 * Unlike wheel and button zooms, this is not clamped to 0.125–8 and does not repaint.
	 */
	public void setZoom(double zoom) {
		this.zoom = zoom;
	}



	public double getZoom() {
		return zoom;
	}




	public void setImage(Image image) {
		this.image = image;
		repaint();
	}


	public Image getImage() {
		return this.image;
	}







	/**
	 * The inverse of the paint transform: at zoom 2 and frameX 10, panel x 30 gives image x 5.
	 */
	public double getTrueX(double px) {

		return px / zoom - frameX;

	}



	public double getTrueY(double py) {

		return py / zoom - frameY;

	}




	/* *********************************************************************** *
	 * Graphic Methods
	 * *********************************************************************** */
	public void paint(Graphics gBase, double frameX, double frameY, double zoom) {

		// The background, border and children are painted before the transform. Scaling before
		// translating puts the frame offset in image units.
		super.paint(gBase);

		Graphics2D g = (Graphics2D) gBase;
		g.scale(zoom, zoom);
		g.translate(frameX, frameY);

		if(image != null) {
			g.drawImage(image, 0, 0, null);
		}


	} // public void paint(Graphics, double, double, double)


	@Override
	public void paint(Graphics g) {
		paint(g, frameX, frameY, zoom);
	}





	/**
	 * RESET MODES:<br>
	 * RESET_ORIGINAL_FIT fits the image into the panel using the image's
	 * original side<br>
	 * RESET_ASPECT_FIT fits the image into the panel while maintaining the
	 * image's apect ratio<br>
	 * RESET_PREFERRED_FIT fits the image into the panel using the panel's
	 * preferred size while maintaining the image's aspect ratio
	 */
	public void reset(int resetMode) {

		// Without an image every mode falls back to the original fit. An unknown mode changes
		// nothing but still repaints.
		if(image == null || resetMode == RESET_ORIGINAL_FIT) {
			frameX = 0;
			frameY = 0;
			zoom = 1;
		} else if(resetMode == RESET_ASPECT_FIT) {
			frameX = 0;
			frameY = 0;
			double frameWidth =  getWidth();
			double frameHeight =  getHeight();
			double imageWidth = getImage().getWidth(null);
			double imageHeight = getImage().getHeight(null);
			double ratioW = frameWidth / imageWidth;
			double ratioH = frameHeight / imageHeight;
			// The smaller ratio makes the whole image fit. This zoom is not clamped to 0.125–8.
			zoom = Math.min(ratioW, ratioH);
		} else if(resetMode == RESET_PREFERRED_FIT) {
			frameX = 0;
			frameY = 0;
			Dimension preferredSize = getPreferredSize();
			double imageWidth = getImage().getWidth(null);
			double imageHeight = getImage().getHeight(null);
			double ratioW = preferredSize.getWidth() / imageWidth;
			double ratioH = preferredSize.getHeight() / imageHeight;
			zoom = Math.min(ratioW, ratioH);
		}

		repaint();

	}

	/**
	 * Set the current zoom level of the image to be relative to the last zoom level; no actual image modification
	 */
	public void adjustZoomRelativeToCurrent(double factor) {

		// Scaling is anchored at the panel's top-left corner, because the frame is unchanged.
		// Observers are not notified.
		zoom = clampZoom(zoom * factor);

		repaint();
	}

}
