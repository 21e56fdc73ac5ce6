/*
 * A rainbow gradient with alpha 0x80 runs from red at 0 through a green shade at 0.5 to magenta at
 * 1, and inputs outside 0..1 are clamped to the ends.
 */
package GUIModule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorGradientTest
{
	@Test
	void rainbowRunsFromRedToMagentaAndCapsOutsideTheScale()
	{
		ColorGradient gradient = ColorGradient.getRainbowScheme(128);
		assertEquals(0x80FF0000, gradient.getARGB(0));
		assertEquals(0x80FF00FF, gradient.getARGB(1));
		assertEquals(0x8000FF7F, gradient.getARGB(0.5));
		assertEquals(gradient.getARGB(0), gradient.getARGB(-3));
		assertEquals(gradient.getARGB(1), gradient.getARGB(7));
	}
}
