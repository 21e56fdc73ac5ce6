/*
 * Callbacks from ZoomableImagePanel when its pan or zoom changes or the mouse enters it.
 */
package GUIModule.ZoomableImageModule;

public interface ZoomableImageUIObserver {

	void frameParameterChanged(ZoomableImagePanel imagePanel);
	
	void mouseEntered();

}
