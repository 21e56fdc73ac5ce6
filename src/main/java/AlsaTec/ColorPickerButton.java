/*
 * A small square panel that shows its stored color as the background. Clicking it opens a color
 * chooser seeded with the current color. setColor changes the same state from code.
 */
package AlsaTec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorPickerButton extends JPanel
{
	private static final long serialVersionUID = 1L;

	private Color color;

	public ColorPickerButton()
	{
		color = Color.BLACK;

		setPreferredSize(new Dimension(16, 16));
		setBorder(BorderFactory.createEtchedBorder());
		setBackground(color);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event)
			{
				// showDialog returns null when the user cancels, so the old color and background
				// are kept.
				Color newColor = JColorChooser.showDialog(ColorPickerButton.this, "Select the Font Color", color);
				if (newColor != null)
				{
					color = newColor;
					setBackground(color);
					repaint();
				}
			}
		});
	}

	public void setColor(Color color)
	{
		this.color = color;
		setBackground(color);
		repaint();
	}

	public Color getColor()
	{
		return color;
	}
}
