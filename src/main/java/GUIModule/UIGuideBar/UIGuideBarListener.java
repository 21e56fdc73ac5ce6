package GUIModule.UIGuideBar;

/**
 * 
 * Receives the actions triggered from the guide bar of the ZoomableImagePanel
 * 
 *
 */
public interface UIGuideBarListener {
	/**
	 * Set the image to fit into the ZoomableImagePanel while maintaining the image's aspect ratio; no actual image modification
	 */
	void applyAspectFit();

	/**
	 * Set the image to its original size in the ZoomableImagePanel; no actual image modification
	 */
	void applyOriginalFit();

	/**
	 * Set the current zoom level of the image to be relative to the last zoom level; no actual image modification
	 */
	void adjustZoomRelativeToCurrent(double zoom);
}
