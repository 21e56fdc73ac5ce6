/*
 * Places a button above an APLocatorPanel that moves the AP marker onto the last reported current
 * location. When no location has been set, the panel reports false and an error dialog is shown
 * instead.
 */
package AppSTAT;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class APLocatorMasterPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JPanel buttonPanel;
	private JButton useCurrentLocationButton;
	private APLocatorPanel apLocatorPanel;

	public APLocatorMasterPanel()
	{
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		useCurrentLocationButton = new JButton("Use Current Location");
		apLocatorPanel = new APLocatorPanel();

		setLayout(new BorderLayout());
		buttonPanel.add(useCurrentLocationButton);
		add(buttonPanel, BorderLayout.NORTH);
		add(apLocatorPanel, BorderLayout.CENTER);

		useCurrentLocationButton.addActionListener((event) ->
		{
			if (!apLocatorPanel.setAPLocationToCurrentLocation())
				JOptionPane.showMessageDialog(apLocatorPanel, "GPS location is unavailable.", "Error", JOptionPane.PLAIN_MESSAGE, null);
		});
	}

	/**
	 * Returns the same panel instance the button acts on.
	 */
	public APLocatorPanel getAPLocatorPanel()
	{
		return apLocatorPanel;
	}
}
