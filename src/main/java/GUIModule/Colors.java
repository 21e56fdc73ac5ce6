/*
 * Shared color constants: 0xff202020 is gray 32,32,32, and 0x0b1020 is opaque because Color(int)
 * ignores alpha.
 */
package GUIModule;

import java.awt.Color;

public class Colors {
	public static final Color DARKER_GRAY_COLOR=new Color(0xff202020);//32,32,32
	public static final Color LIGHTER_GRAY_COLOR=(Color.LIGHT_GRAY).brighter();
	public static final Color DARK_BLUE_COLOR=new Color(0x0b1020);
	public static final Color DARK_GREEN_COLOR=Color.GREEN.darker();
}
