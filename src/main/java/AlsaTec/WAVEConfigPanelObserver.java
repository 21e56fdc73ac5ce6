/*
 * Callback run when Apply is pressed, receiving the panel that raised it.
 */
package AlsaTec;

public interface WAVEConfigPanelObserver
{
	void configPanelUpdated(WAVEConfigPanel configPanel);
}
