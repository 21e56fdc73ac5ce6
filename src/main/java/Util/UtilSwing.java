package Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** Utility functions for Swing
 *
 */
public class UtilSwing
{
	//=== CONTAINER UTILITIES ===
      
    //--- add components to the specified container, and return it
	public static Container add(Container container, Component ... components)
	{
		// Components are added in argument order, which sets their order in the container.
		for (Component component : components)
			container.add(component);
		return container;
	}
  
    
	//=== ERROR MESSAGE DIALOG ====
    
    //--- popup a message dialog (an error message is a sort of message)
	public static void displayErrorMessage(Component parent, String format, Object ... args)
	{
		// The args must match the specifiers in format, or String.format throws before any dialog
		// appears.
		String errorMessage = String.format(format, args);
		// PLAIN_MESSAGE with a null icon shows no icon despite the "Error" title.
		JOptionPane.showMessageDialog(parent, errorMessage, "Error", JOptionPane.PLAIN_MESSAGE, null);
	}
	
	
    //=== SWING UTILITIES ===
    
    //--- specify the editability of text components
	public static void setEditable(boolean isEditable, JTextField ... textFields)
	{
		for (JTextField textField : textFields)
			textField.setEditable(isEditable);
	}
	
	//--- collect radio buttons into a group
	public static void groupRadioButtons(JRadioButton ... buttons)
	{
		// The group is not returned; each button's model keeps a reference to it, so selection
		// stays exclusive.
		ButtonGroup buttonGroup = new ButtonGroup();
		for (JRadioButton button : buttons)
			buttonGroup.add(button);
	}
	
	//--- enable or disable components
	public static void setEnabled(boolean isEnabled, Component ... components)
	{
		for (Component component : components)
			component.setEnabled(isEnabled);
	}

    //--- frame border set-up
    static private final Color BORDER_COLOR = Color.ORANGE.darker();
    static private final Font  BORDER_FONT  = new Font("ARIAL", Font.BOLD, 20);
    
    public static void setBorder(JComponent component, String title)
    {
    	component.setBorder(BorderFactory.createTitledBorder(
    		BorderFactory.createEtchedBorder(),
            title,
            TitledBorder.LEFT,
            TitledBorder.ABOVE_TOP,
            BORDER_FONT,
            BORDER_COLOR
    	));
    }
    
    //--- minor frame border set-up
    static private final Color MINOR_BORDER_COLOR = Color.LIGHT_GRAY;
    static private final Font  MINOR_BORDER_FONT  = new Font("ARIAL", Font.PLAIN, 16);
    
    public static void setMinorBorder(JComponent component, String title)
    {
    	component.setBorder(BorderFactory.createTitledBorder(
    		BorderFactory.createEmptyBorder(),
            title,
            TitledBorder.LEFT,
            TitledBorder.ABOVE_TOP,
            MINOR_BORDER_FONT,
            MINOR_BORDER_COLOR
    	));
    }
	
	//--- fix height
    public static void fixPreferredHeight(Component component)
    {
    	Dimension preferredSize = component.getPreferredSize(); 
        // Width stays unbounded so the component can stretch sideways, but never taller than its
        // preferred height read now.
        component.setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredSize.height));
    }
    
    //--- JComboBox utility: get the currently selected item (or null when no item is selected)
    public static <T> T getSelectedItem(JComboBox<T> comboBox)
    {
    	// Index -1 means nothing is selected; getItemAt gives a typed item without casting.
    	int si = comboBox.getSelectedIndex();
    	return (
    		(si == -1)
    		? null
    		: comboBox.getItemAt(si)
    	);
    }
}
