/*
 * Draws one launcher menu entry as a panel whose title reveals itself with a layered colour sweep
 * while hovered. Mouse enter and exit only set the step direction; the owner must call nextFrame
 * on a timer and repaint, and paint draws from the current frame held within 0 to 32.
 */
package Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class SwissMainMenuButton extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private static int BIG_FONT_SIZE = 32;
	private static int SMALL_FONT_SIZE = 16;

	private static int MAX_FRAME_INDEX = 32;
	private int animationFrame;
	/**
	 * Set to +1 while hovered and -2 after exit, so the reveal takes 32 steps and the retreat only
	 * 16; it starts at 0, so an untouched button never moves.
	 */
	private int animationDelta;
	
	
	private String title;
	
	private static final String FONT_NAME = "COURIER NEW";
	public SwissMainMenuButton(String title) {
		this.title = title;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				animationDelta = 1;
			}
			@Override
			public void mouseExited(MouseEvent e) {
				animationDelta = -2;
			}
		});
	}
	
	//Square root of the golden ratio and its powers, used as reveal speeds.
	private static final double PHI = Math.sqrt((1 + Math.sqrt(5)) / 2);
	private static final double PHI0 = 1;
	private static final double PHI1 = PHI;
	private static final double PHI2 = PHI * PHI;
	private static final double PHI3 = PHI * PHI * PHI;
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		int w = getWidth();
		int h = getHeight();

		// Bold text and the grey background show only while the pointer is on the button and the
		// frame has advanced; during the retreat the button already looks idle.
		boolean highlight = animationFrame > 0 && animationDelta > 0;
		
		//big font for the first character.
		String firstChar = title.substring(0, 1);
		// The title must have at least one character, since splitting off the first character
		// throws on an empty string.
		Font firstCharFont = new Font(FONT_NAME, highlight ? Font.BOLD : Font.PLAIN, BIG_FONT_SIZE);
		g.setFont(firstCharFont);
		int firstCharWidth = g.getFontMetrics().stringWidth(firstChar);
		
		//small font for the rest.
		String rest = title.substring(1);
		Font restFont = new Font(FONT_NAME, highlight ? Font.BOLD : Font.PLAIN, SMALL_FONT_SIZE);
		g.setFont(restFont);
		
		int x = 10;
		// The text baseline sits two thirds of the way down the panel.
		int y = h * 2 / 3;
		
		//background
		g.setColor(highlight ? Color.DARK_GRAY : Color.BLACK);
		g.fillRect(0, 0, w, h);
		//big white text.
		g.setColor(Color.WHITE);
		g.setFont(firstCharFont);
		g.drawString(firstChar, x, y);
		x += firstCharWidth;
		//gradient text.
		g.setFont(restFont);
		g.setColor(Color.LIGHT_GRAY);
		g.drawString(rest, x, y);
		
		int n = rest.length();
		
		g.setColor(Color.RED);
		// Four prefixes are drawn over the grey full text from longest to shortest, each growing
		// at a different rate, so the leading edge shows red, green and cyan bands behind the
		// white. For 30 rest characters at frame 8 the lengths are 15, 12, 9 and 7; Math.min caps
		// each at n, and white covers the whole text only at frame 32.
		g.drawString(rest.substring(0, (int)Math.min(n, animationFrame * PHI3 * n / MAX_FRAME_INDEX)), x, y);
		
		g.setColor(Color.GREEN);
		g.drawString(rest.substring(0, (int)Math.min(n, animationFrame * PHI2 * n / MAX_FRAME_INDEX)), x, y);
		
		g.setColor(Color.CYAN);
		g.drawString(rest.substring(0, (int)Math.min(n, animationFrame * PHI1 * n / MAX_FRAME_INDEX)), x, y);
		
		g.setColor(Color.WHITE);
		g.drawString(rest.substring(0, (int)Math.min(n, animationFrame * PHI0 * n / MAX_FRAME_INDEX)), x, y);
		
		g.setColor(Color.DARK_GRAY);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, h, w, h);

		g.setColor(Color.WHITE);
		// The white edge lines grow 2.5 times faster than the frame count, e.g. frame 8 on a
		// 400-wide panel gives 250 pixels, and they reach full width from frame 13.
		g.drawLine(0, 0, (int)Math.min(w, 2.5 * w * animationFrame / MAX_FRAME_INDEX), 0);
		g.drawLine(0, h - 1, (int)Math.min(w, 2.5 * w * animationFrame / MAX_FRAME_INDEX), h - 1);
	}

	/**
	 * Moves one step by animationDelta and clamps to 0 through MAX_FRAME_INDEX, so an idle button
	 * rests at frame 0 and a hovered one at 32.
	 */
	public void nextFrame() {
		int nextAnimationFrame = animationFrame + animationDelta;
		if(nextAnimationFrame < 0) {
			animationFrame = 0;
		}
		else if(nextAnimationFrame > MAX_FRAME_INDEX) {
			animationFrame = MAX_FRAME_INDEX;
		}
		else {
			animationFrame = nextAnimationFrame;
		}
	}
}
