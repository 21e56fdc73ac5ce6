/*
 * Builds a centred, dark horizontal strip of labelled icons that show how to control an image
 * panel. Each add method appends one label and returns the panel, so calls can be chained, and
 * labels appear in call order. Only the fit and zoom methods attach a mouse-press handler that
 * forwards to a UIGuideBarListener. The delete, move, mark, measure and position labels are hints
 * only and react to nothing.
 */
package GUIModule.UIGuideBar;

import Assets.Asset;

import GUIModule.Colors;
import GUIModule.GUIFactory;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Guide bar to tell the user how to interact with the ZoomableImagePanel
 * 
 *
 */
public class UIGuideBarPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public UIGuideBarPanel() {
		setLayout(new FlowLayout(FlowLayout.CENTER));
		setBackground(Colors.DARKER_GRAY_COLOR);
	}


	/**
	 * Set the image to fit into the ZoomableImagePanel while maintaining the image's aspect ratio; no actual image modification
	 */
	public UIGuideBarPanel addAspectFit(UIGuideBarListener listener) {
		JLabel label = GUIFactory.makeIconLabel('A', "Aspect fit");
		// Fires on button-down with any mouse button, not on a completed click.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				listener.applyAspectFit();
			}
		});
		add(label);
		return this;
	}

	/**
	 * Set the image to its original size in the ZoomableImagePanel; no actual image modification
	 */
	public UIGuideBarPanel addOriginalFit(UIGuideBarListener listener) {
		JLabel label = GUIFactory.makeIconLabel('O', "Original fit");
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				listener.applyOriginalFit();
			}
		});
		add(label);
		return this;
	}



	/**
	 * Adds a hint label only; no listener is taken or attached.
	 */
	public UIGuideBarPanel addDeleteLastCoordinate() {
		ImageIcon imageIconBackspace = new ImageIcon(Asset.get("backspace.png"));
		add(GUIFactory.makeIconLabel(imageIconBackspace, "Delete last coordinate"));
		return this;
	}


	public UIGuideBarPanel addZoomIn(UIGuideBarListener listener) {
		ImageIcon imageIconMouseWheel = new ImageIcon(Asset.get("mouse_wheel.png"));
		JLabel label = GUIFactory.makeIconLabel(imageIconMouseWheel, "Zoom in");
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// A factor of 2 doubles the current zoom, for example from 1.0 to 2.0.
				listener.adjustZoomRelativeToCurrent(2);
			}
		});
		add(label);
		return this;
	}

	public UIGuideBarPanel addZoomOut(UIGuideBarListener listener) {
		ImageIcon imageIconMouseWheel = new ImageIcon(Asset.get("mouse_wheel.png"));
		JLabel label = GUIFactory.makeIconLabel(imageIconMouseWheel, "Zoom Out");
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// A factor of 0.5 halves the zoom, so one press here undoes one zoom-in press.
				listener.adjustZoomRelativeToCurrent(0.5);
			}
		});
		add(label);
		return this;
	}

	/**
	 * The left-mouse icon pairs with dragging to move the image.
	 */
	public UIGuideBarPanel addMove() {
		ImageIcon imageIconMouseLeft = new ImageIcon(Asset.get("mouse_left.png"));
		add(GUIFactory.makeIconLabel(imageIconMouseLeft, "Move"));
		return this;
	}


	public UIGuideBarPanel addMarkCoordinate() {
		// The right-mouse icon is shared by the mark, measure and position hints.
		ImageIcon imageIconMouseLeft = new ImageIcon(Asset.get("mouse_right.png"));
		add(GUIFactory.makeIconLabel(imageIconMouseLeft, "Mark coordinate"));
		return this;
	}

	public UIGuideBarPanel addMeasure() {
		ImageIcon imageIconMouseLeft = new ImageIcon(Asset.get("mouse_right.png"));
		add(GUIFactory.makeIconLabel(imageIconMouseLeft, "Measure (Manual Mode Only)"));
		return this;
	}
	
	public UIGuideBarPanel addPosition() {
		ImageIcon imageIconMouseLeft = new ImageIcon(Asset.get("mouse_right.png"));
		add(GUIFactory.makeIconLabel(imageIconMouseLeft, "Position (Non-GPS Only)"));
		return this;
	}	

}
