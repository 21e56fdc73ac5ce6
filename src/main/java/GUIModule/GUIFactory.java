/*
 * Static factories build Swing components already colored for a dark theme from the constants
 * below. Each call returns a new component that the caller places and wires up.
 * makeIconLabel(char, String) draws a single character into a 25-pixel image and wraps it in an
 * icon label.
 */
package GUIModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GUIFactory {
	/**
	 * Each factory reads these when it builds a component, so changing one changes every component
	 * made afterwards but not those already made.
	 */
	public static final Color comboBoxBG=Color.LIGHT_GRAY;
	public static final Color panelBG=Color.DARK_GRAY;
	public static final Color buttonBG=Color.LIGHT_GRAY;
	public static final Color labelBG=Color.DARK_GRAY;
	public static final Color textFieldBG=Color.BLACK;
	public static final Color textFieldFG=Color.WHITE;
	public static final Color scrollPaneBG=Color.DARK_GRAY;
	public static final Color textAreaBG=Color.BLACK;
	public static final Color checkBoxBG=Color.DARK_GRAY;
	public static final Color checkBoxFG=Color.WHITE;
	public static final Color sliderBG=Color.DARK_GRAY;
	public static final Color radioButtonBG=Color.DARK_GRAY;
	
	public static JPanel makePanel(LayoutManager layoutManager) {
		JPanel panel=new JPanel(layoutManager);
		panel.setBackground(panelBG);
		return panel;
	}
	public static JButton makeButton(String title) {
		JButton button=new JButton(title);
		button.setBackground(buttonBG);
		return button;
	}
	public static JLabel makeLabel(){
		JLabel label=new JLabel();
		label.setForeground(Color.WHITE);
		// JLabel is not opaque by default, so this background shows only if the caller makes the
		// label opaque.
		label.setBackground(labelBG);
		return label;
	}
	public static JLabel makeBorderLabel(String title){
		JLabel label=new JLabel(title);
		// Differs from makeLabel(String) only by its bold 14-point Arial font.
		label.setFont(new Font("ARIAL", Font.BOLD, 14));
		label.setForeground(Color.WHITE);
		label.setBackground(labelBG);
		return label;
	}
	public static JLabel makeLabel(String title) {
		JLabel label=new JLabel(title);
		label.setForeground(Color.WHITE);
		label.setBackground(labelBG);
		return label;
	}
	/**
	 * T is inferred from the caller's target type, so the same factory serves combo boxes of any
	 * item type.
	 */
	public static <T> JComboBox<T> makeComboBox() {
		JComboBox<T> comboBox=new JComboBox<T>();
		comboBox.setBackground(comboBoxBG);
		return comboBox;
	}
	public static JTextField makeTextField(int carets) {
		// carets is the column count used for the preferred width. The caret is set white so it
		// shows on the black background.
		JTextField field=new JTextField(carets);
		field.setHorizontalAlignment(SwingConstants.CENTER);
		field.setCaretColor(Color.WHITE);
		field.setBackground(textFieldBG);
		field.setForeground(textFieldFG);
		return field;
	}
	public static JScrollPane makeScrollPane(Component view) {
		JScrollPane scrollPane=new JScrollPane(view);
		scrollPane.setBackground(scrollPaneBG);
		return scrollPane;
	}
	public static JTextArea makeTextArea() {
		JTextArea textArea=new JTextArea();
		textArea.setBackground(textAreaBG);
		return textArea;
	}
	public static JTextArea makeTextArea(Color foreground) {
		// The foreground is set after the shared setup, so callers get a black area with text in
		// the given color.
		JTextArea textArea=makeTextArea();
		textArea.setForeground(foreground);
		return textArea;
	}

	public static JLabel makeIconLabel(ImageIcon imageIcon, String text) {
		JLabel label=new JLabel();
		// The empty border adds 20 pixels on the right only, spacing the label from whatever
		// follows it.
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		label.setForeground(Color.WHITE);
		label.setText(text);
		label.setIcon(imageIcon);
		return label;
	}
	public static JLabel makeIconLabel(char c, String text) {
		int size=25;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		g.setFont(new Font("Georgia", Font.PLAIN, size));
		FontMetrics fm = g.getFontMetrics();
		// The horizontal offset centers the width of "A" whatever character is drawn. The vertical
		// offset places the baseline so that ascent plus descent is centered in the 25-pixel
		// square.
		int x = (image.getWidth() - fm.stringWidth("A")) / 2;
		int y = fm.getAscent()+ (image.getHeight() - (fm.getAscent() + fm.getDescent())) / 2;
		g.drawString(Character.toString(c), x, y);
		// The graphics context is released before the image is handed to the icon.
		g.dispose();
		ImageIcon imageIcon=new ImageIcon();
		imageIcon.setImage(image);
		return makeIconLabel(imageIcon, text);
	}
	
	public static JCheckBox makeCheckBox(String title) {
		JCheckBox checkBox=new JCheckBox(title);
		checkBox.setBackground(checkBoxBG);
		checkBox.setForeground(checkBoxFG);
		return checkBox;
	}
	public static JSlider makeSlider(int min,int max,int value) {
		JSlider slider=new JSlider(min,max,value);
		slider.setBackground(sliderBG);
		return slider;
	}
	public static JRadioButton makeRadioButton(String text) {
		JRadioButton radioButton=new JRadioButton(text);
		radioButton.setForeground(Color.WHITE);
		radioButton.setBackground(radioButtonBG);
		return radioButton;
	}
	public static JPanel makeCascadingPanel() {
		JPanel panel=new JPanel();
		// BoxLayout needs the panel it manages as its target, so the layout is set after the panel
		// exists.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(panelBG);
		return panel;
	}
}
