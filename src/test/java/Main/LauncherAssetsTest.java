/*
 * Checks that the launcher's five static image icons, four PNG and two WAV assets load through
 * Asset.get. It also checks that docs/index.html exists; that path is resolved against the working
 * directory, so the test must run from the project root.
 */
package Main;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Assets.Asset;

import java.io.File;

import org.junit.jupiter.api.Test;

// the launcher's pictures, the guide bar's icons, STAT's sounds and the INST page
class LauncherAssetsTest
{
	@Test
	void launcherPicturesAndToolAssetsLoad()
	{
		assertNotNull(Main_2.swissImageIcon);
		assertNotNull(Main_2.statImageIcon);
		assertNotNull(Main_2.waveImageIcon);
		assertNotNull(Main_2.spotImageIcon);
		assertNotNull(Main_2.scanImageIcon);
		for (String name : new String[] {"backspace.png", "mouse_wheel.png", "mouse_left.png", "mouse_right.png", "beep.wav", "double_beep.wav"})
			assertNotNull(Asset.get(name), name);
		assertTrue(new File("docs/index.html").isFile());
	}
}
