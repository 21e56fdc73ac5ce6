/*
 * Builds a vertical Swing form of titled sections for editing one heatmap render configuration,
 * and converts between its widgets and a HeatmapRenderConfig. set copies a config into the
 * widgets, and get reads them back into a new config. get first normalises the radius text and
 * returns null if any numeric field fails to parse. The alpha and decimal sliders drive read-only
 * text fields through change listeners. Pressing Apply disables the button and notifies the
 * observer, which can read the panel with get and re-enable the button with unlockApplyButton.
 */
package AlsaTec;

import Config.HeatmapRenderConfig;

import GUIModule.Colors;
import GUIModule.GUIFactory;

import Util.UtilSwing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class WAVEConfigPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by the constructor and only read back through getTitle; the panel never draws it.
	 */
	private String                              title = "";
	
	private JComboBox<String> typeComboBox = GUIFactory.makeComboBox();
	private JCheckBox boundedCheckBox = GUIFactory.makeCheckBox("Bounded");
	private JTextField radiusField = GUIFactory.makeTextField(5);

	private JTextField alphaField = GUIFactory.makeTextField(3);
	/**
	 * Alpha runs from 0 to 255 and starts at 128, the same as the HeatmapRenderConfig default; get
	 * passes the slider value through unchanged.
	 */
	private JSlider alphaSlider = GUIFactory.makeSlider(0, 255, 128);

	private JTextField decimalField = GUIFactory.makeTextField(2);
	/**
	 * Decimal runs from 0 to 9; JSlider's bounded range model clamps any out-of-range value that
	 * set passes in.
	 */
	private JSlider decimalSlider = GUIFactory.makeSlider(0, 9, 0);

	private JLabel dataMinLabel = GUIFactory.makeLabel("Min:");
	private JTextField dataMinField = GUIFactory.makeTextField(10);
	private JLabel dataMaxLabel = GUIFactory.makeLabel("Max:");
	private JTextField dataMaxField = GUIFactory.makeTextField(10);
	private JLabel dataScaleLabel = GUIFactory.makeLabel("Scale:");
	private JTextField dataScaleField = GUIFactory.makeTextField(10);

	private JCheckBox imageCheckBox = GUIFactory.makeCheckBox("Image");
	private JCheckBox heatmapCheckBox = GUIFactory.makeCheckBox("Heatmap");
	private JCheckBox pointCheckBox = GUIFactory.makeCheckBox("Point");
	private JCheckBox valueCheckBox = GUIFactory.makeCheckBox("Value");

	private JComboBox<String> fontNameComboBox = GUIFactory.makeComboBox();
	private JLabel fontSizeLabel = GUIFactory.makeLabel("Size:");
	private JComboBox<Integer> fontSizeComboBox = GUIFactory.makeComboBox();
	private JLabel fontColorLabel = GUIFactory.makeLabel("Color:");
	private ColorPickerButton fontColorButton = new ColorPickerButton();
	
	private JButton applyButton = GUIFactory.makeButton("Apply");

	/**
	 * No widget edits these three; set copies them from a config and get hands them back, so the
	 * location survives a round trip through the panel.
	 */
	private boolean apLocationAvailable = false;
	private int apPixelX = -1;
	private int apPixelY = -1;
	
	/**
	 * Adds the components in argument order to a panel with the shared background colour. A null
	 * title gives a bare row, which the sections below nest as lines inside GridLayout panels.
	 */
	private static JPanel createPanel(LayoutManager layoutManager, String title, JComponent ... components)
	{
		JPanel panel = new JPanel(layoutManager)
		{
			private static final long serialVersionUID = 1L;

			// Keep the panel at its preferred height when stacked in a BoxLayout
			@Override
			public Dimension getMaximumSize()
			{
				Dimension defaultMax = super.getMaximumSize();
				Dimension preferred = this.getPreferredSize();
				return new Dimension(defaultMax.width, preferred.height);
			}
		};
		panel.setBackground(GUIFactory.panelBG);
		for(JComponent component : components)
		{
			panel.add(component);
		}
		if(title != null)
		{
			panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.DARK_GRAY), title, javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.ABOVE_TOP, new Font("ARIAL", Font.PLAIN, 16), Color.WHITE));
		}
		return panel;
	}
	
	/**
	 * Shortcut for a centred FlowLayout, used for the one-row sections.
	 */
	private static JPanel createPanel(String title, JComponent ... components)
	{
		return createPanel(new FlowLayout(FlowLayout.CENTER), title, components);
	}

	/**
	 * Shows the slider's value in the field at once and then on every change, so a later setValue
	 * from set also refreshes the text. The value is padded with a space on each side, so 128
	 * becomes " 128 ".
	 */
	private void synchronizeSliderWithField(JSlider slider, JTextField field)
	{
		field.setText(String.format(" %s ", slider.getValue()));
		slider.addChangeListener(event->
		{
			field.setText(String.format(" %s ", slider.getValue()));
			this.repaint();
		});
		this.repaint();
	}
	
	public String getTitle()
	{
		return title;
	}

	/**
	 * Adds the sections top to bottom in a fixed order, fills the widgets with start values, then
	 * wires the listeners; observer may be null, in which case Apply only disables itself.
	 */
	public WAVEConfigPanel(String title, WAVEConfigPanelObserver observer)
	{
		this.title = title;
		
		this.setBackground(Color.DARK_GRAY);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Only these two type names can be picked; get sends the selected string as the config
		// type.
		typeComboBox.addItem("BLUR");
		typeComboBox.addItem("VORONOI");

		this.add(createPanel("TYPE", typeComboBox));
		this.add(createPanel("RADIUS", boundedCheckBox, radiusField));
		this.add(createPanel(new GridLayout(2, 1), "ALPHA", 
			createPanel(new FlowLayout(FlowLayout.CENTER), null, alphaField),
			alphaSlider));
		this.add(createPanel(new GridLayout(2, 1), "DECIMAL", 
			createPanel(new FlowLayout(FlowLayout.CENTER), null, decimalField),
			decimalSlider));
		this.add(createPanel(new GridLayout(3, 1), "DATA", 
			createPanel(new FlowLayout(FlowLayout.RIGHT), null, dataMinLabel, dataMinField),
			createPanel(new FlowLayout(FlowLayout.RIGHT), null, dataMaxLabel, dataMaxField),
			createPanel(new FlowLayout(FlowLayout.RIGHT), null, dataScaleLabel, dataScaleField)));
		this.add(createPanel(new GridLayout(4, 1), "PLOT OPTIONS", imageCheckBox, heatmapCheckBox, pointCheckBox, valueCheckBox));
		this.add(createPanel(new GridLayout(3, 1), "FONT", 
			createPanel(new FlowLayout(FlowLayout.CENTER), null, fontNameComboBox, fontSizeComboBox),
			createPanel(new FlowLayout(FlowLayout.CENTER), null, fontSizeLabel, fontSizeComboBox),
			createPanel(new FlowLayout(FlowLayout.CENTER), null, fontColorLabel, fontColorButton)));
		this.add(createPanel(null, applyButton));
		
		boundedCheckBox.setForeground(Colors.LIGHTER_GRAY_COLOR);
		imageCheckBox.setForeground(Colors.LIGHTER_GRAY_COLOR);
		heatmapCheckBox.setForeground(Colors.LIGHTER_GRAY_COLOR);
		valueCheckBox.setForeground(Colors.LIGHTER_GRAY_COLOR);
		pointCheckBox.setForeground(Colors.LIGHTER_GRAY_COLOR);
		
		// Start values used until set is called; they differ from the HeatmapRenderConfig
		// defaults, so a panel read before set yields these.
		radiusField.setText("100");
		dataMinField.setText("0");
		dataMaxField.setText("1.15e7");
		dataScaleField.setText("1e-3");
		
		imageCheckBox.setSelected(true);
		heatmapCheckBox.setSelected(true);
		valueCheckBox.setSelected(true);
		pointCheckBox.setSelected(true);
		
		alphaField.setHorizontalAlignment(JTextField.CENTER);
		// The alpha and decimal fields only display values: their text comes from the sliders, and
		// get reads the sliders, not these fields.
		alphaField.setEditable(false);
		decimalField.setHorizontalAlignment(JTextField.CENTER);
		decimalField.setEditable(false);
		
		fontNameComboBox.addItem("SWiSS 3x5");
		fontNameComboBox.addItem("Arial");
		fontNameComboBox.addItem("Courier New");
		fontNameComboBox.addItem("Times New Roman");
		fontNameComboBox.addItem("Verdana");
		// Font sizes 10 through 64 inclusive, 55 entries.
		for(int i = 10; i <= 64; ++i)
		{
			fontSizeComboBox.addItem(i);
		}

		synchronizeSliderWithField(alphaSlider, alphaField);
		synchronizeSliderWithField(decimalSlider, decimalField);
		
		// The size box is disabled while the SWiSS 3x5 entry is selected and enabled again for any
		// other name.
		fontNameComboBox.addActionListener(event ->
		{
			boolean swissFontSelected = UtilSwing.getSelectedItem(fontNameComboBox).equals("SWiSS 3x5");
			fontSizeComboBox.setEnabled(!swissFontSelected);
		});

		// Disabling the button first blocks a second press until outside code calls
		// unlockApplyButton(true); the observer then receives this panel and can call get.
		applyButton.addActionListener(event ->
		{
			unlockApplyButton(false);
			if(observer != null)
			{
				observer.configPanelUpdated(this);
			}
		});
	}
	
	/**
	 * Truncates toward zero before clamping, so 3.9 in [0, 10] gives 3, and -2.5 gives -2 and then
	 * 0. By Java's cast rules, a double beyond the int range becomes Integer.MAX_VALUE or
	 * MIN_VALUE, and NaN becomes 0.
	 */
	private static int clampToRange(double value, int min, int max)
	{
		int intValue = (int)value;
		if(intValue < min)
		{
			return min;
		}
		else if(intValue > max)
		{
			return max;
		}
		else
		{
			return intValue;
		}
	}
	
	/**
	 * Accepts decimal or exponent text such as 2.7 or 1e2 and truncates 2.7 to 2; non-numeric text
	 * throws NumberFormatException.
	 */
	private static int getFieldInt(JTextField field)
	{
		return (int)(Double.parseDouble(field.getText()));
	}
	
	private static double getFieldDouble(JTextField field)
	{
		return Double.parseDouble(field.getText());
	}
	
	/**
	 * Rewrites the field with its clamped integer value; a parse failure propagates to the caller.
	 */
	private static void clampFieldToRange(JTextField field, int min, int max)
	{
		field.setText(String.format("%d", clampToRange(getFieldDouble(field), min, max)));
	}

	/**
	 * Builds a new config from the widgets on each call. Any exception, such as unparseable number
	 * text, is printed and turns into a null result, so callers must check for null. The radius
	 * field may be rewritten as a side effect.
	 */
	public HeatmapRenderConfig get()
	{
		try
		{
			// Rewrites the radius text as an integer first, so "100.7" becomes "100"; the clamp
			// then raises negatives, so "-5" becomes "0" before it is read.
			radiusField.setText(String.format("%d", (int)Double.parseDouble(radiusField.getText())));
			clampFieldToRange(radiusField, 0, Integer.MAX_VALUE);
			HeatmapRenderConfig config = new HeatmapRenderConfig();
			config.setType(UtilSwing.getSelectedItem(typeComboBox));
			config.setBoundedRadius(boundedCheckBox.isSelected());
			config.setRadius(getFieldInt(radiusField));
			config.setAlpha(alphaSlider.getValue());
			config.setDecimal(decimalSlider.getValue());
			config.setDataMin(getFieldDouble(dataMinField));
			config.setDataMax(getFieldDouble(dataMaxField));
			config.setDataScale(getFieldDouble(dataScaleField));
			config.setImagePlotEnabled(imageCheckBox.isSelected());
			config.setHeatmapPlotEnabled(heatmapCheckBox.isSelected());
			config.setPointPlotEnabled(pointCheckBox.isSelected());
			config.setValuePlotEnabled(valueCheckBox.isSelected());
			// setAPLocation also marks the location available, so it is called only when set
			// brought one in; otherwise the new config keeps its unavailable default.
			if(apLocationAvailable)
			{
				config.setAPLocation(apPixelX, apPixelY);
			}
			config.setFontName(UtilSwing.getSelectedItem(fontNameComboBox));
			config.setFontSize(UtilSwing.getSelectedItem(fontSizeComboBox));
			config.setFontColor(fontColorButton.getColor());
			return config;
		}
		catch(Exception e)
		{
			// The stack trace goes to standard error; the panel itself shows nothing.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies every field of config into the widgets and stores its AP location as given; config
	 * must not be null. Setting the sliders fires their sync listeners, so the alpha and decimal
	 * text updates too.
	 */
	public void set(HeatmapRenderConfig config)
	{
		typeComboBox.setSelectedItem(config.getType());
		boundedCheckBox.setSelected(config.getBoundedRadius());
		radiusField.setText(String.format("%d", config.getRadius()));
		alphaSlider.setValue(config.getAlpha());
		decimalSlider.setValue(config.getDecimal());
		// %s on a double uses Double.toString, so 1.15e7 reads back as 1.15E7, which parseDouble
		// in get accepts.
		dataMinField.setText(String.format("%s", config.getDataMin()));
		dataMaxField.setText(String.format("%s", config.getDataMax()));
		dataScaleField.setText(String.format("%s", config.getDataScale()));
		heatmapCheckBox.setSelected(config.getHeatmapPlotEnabled());
		imageCheckBox.setSelected(config.getImagePlotEnabled());
		pointCheckBox.setSelected(config.getPointPlotEnabled());
		valueCheckBox.setSelected(config.getValuePlotEnabled());
		apLocationAvailable = config.getAPLocationAvailable();
		apPixelX = config.getAPPixelX();
		apPixelY = config.getAPPixelY();
		fontNameComboBox.setSelectedItem(config.getFontName());
		fontSizeComboBox.setSelectedItem(config.getFontSize());
		fontColorButton.setColor(config.getFontColor());
	}
	
	/**
	 * true enables Apply again after it disabled itself on a press; false disables it.
	 */
	public void unlockApplyButton(boolean value)
	{
		applyButton.setEnabled(value);
	}
}
