/*
 * Helpers that show a Swing component for manual inspection, either in a borderless always-on-top
 * frame of a given size or inside a modal message dialog.
 */
package Test;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TestComponent
{
	public static JFrame testFrame(Component component, LayoutManager layout, int w, int h)
	{
		JFrame frame = new JFrame();
		frame.setAlwaysOnTop(true);
		frame.setSize(w, h);
		// Closing the frame ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(layout);
		frame.add(component);
		frame.setUndecorated(true);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		return frame;
	}

	public static void testDialog(Component component)
	{
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);

		// showMessageDialog blocks until the dialog is dismissed; the empty visible frame serves
		// as its parent.
		JOptionPane.showMessageDialog(frame, component, "", JOptionPane.PLAIN_MESSAGE, null);
	}
}
