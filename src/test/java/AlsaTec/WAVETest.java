/*
 * Resource files under /wave/ are run through the whole heatmap path: the JSON or CFG config
 * points to the data, coordinate and image files, and the loaders turn them into per-key value
 * maps and pixel positions. Each key's panel takes that key's render config. The tests then check
 * the value grid, the mask and the CSV export. Two tests build panels by hand to check the radius
 * cap and the number format under another locale.
 */
package AlsaTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Config.HeatmapRenderConfig;
import Config.InitConfig;

import Data.XY;

import Loader.CSVLoader;
import Loader.CoordinatesFileLoader;
import Loader.DataFileLoader;
import Loader.InitConfigFileLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// WAVE as MainWAVE.load joins it: config, loaders, one HeatmapMasterPanel per key, heatmap, numeric export
class WAVETest
{
	private static File resource(String name) throws Exception
	{
		// Going through a URI lets a path with escaped characters resolve; a missing resource
		// makes getResource return null, so the call fails at once.
		return new File(WAVETest.class.getResource("/wave/" + name).toURI());
	}

	// the heatmap of one tab, generated from the config panel that MainWAVE fills
	private static Heatmap heatmapOf(InitConfig initConfig, String key, Map<String, Map<Long, Double>> measurements, Map<Long, XY> coordinates) throws Exception
	{
		DataSet dataSet = new DataSet(measurements.get(key), coordinates);
		HeatmapMasterPanel panel = new HeatmapMasterPanel(key, ImageIO.read(new File(initConfig.getImagePath())), dataSet);
		panel.getConfigPanel().set(initConfig.getHeatmapRenderConfig(key));
		return panel.generateHeatmap(null);
	}

	private static List<String> orderedKeys(InitConfig initConfig, Map<String, Map<Long, Double>> measurements)
	{
		// The keys are copied into a list so they can be sorted without touching the measurement
		// map.
		List<String> keys = new ArrayList<>(measurements.keySet());
		keys.sort(initConfig.getKeyOrderComparator());
		return keys;
	}

	@Test
	void jsonConfigWithCSVGivesVoronoiAndBlurHeatmapsAndNumericExport(@TempDir Path dir) throws Exception
	{
		InitConfig initConfig = InitConfigFileLoader.loadJSON(resource("config.json"));
		assertTrue(initConfig.isAPLocationAvailable());
		assertEquals(32, initConfig.getAPX());
		CSVLoader csv = CSVLoader.load(new File(initConfig.getCSVPath()), new File(initConfig.getImagePath()));
		assertEquals(List.of("TCP-UL[bps]", "RSSI[dBm]"), orderedKeys(initConfig, csv.getMeasurements()));
		assertEquals(50, csv.getCoordinates().get(2L).getX());

		// VORONOI, radius 20: the nearest point's value, nothing beyond the radius; row 2 has no TCP-UL value
		Heatmap voronoi = heatmapOf(initConfig, "TCP-UL[bps]", csv.getMeasurements(), csv.getCoordinates());
		assertEquals(9000000, voronoi.getValues()[12][10]);
		assertEquals(4000000, voronoi.getValues()[30][35]);
		// A false mask marks a pixel that no point covers; the export check below shows that such
		// pixels are left out of the CSV.
		assertFalse(voronoi.getMask()[50][12]);

		// BLUR: exact at a data point, weighted in between
		Heatmap blur = heatmapOf(initConfig, "RSSI[dBm]", csv.getMeasurements(), csv.getCoordinates());
		assertEquals(-40, blur.getValues()[10][10]);
		double between = blur.getValues()[30][11];
		assertTrue(-70 < between && between < -40, "blurred value " + between);

		File output = dir.resolve("numeric.csv").toFile();
		// The export is an X,Y,VALUE header followed by a line per covered pixel, with six
		// decimals.
		Heatmap.saveHeatmap(voronoi, output);
		List<String> lines = Files.readAllLines(output.toPath());
		assertEquals("X,Y,VALUE", lines.get(0));
		assertTrue(lines.contains("12,10,9000000.000000"));
		assertFalse(lines.stream().anyMatch(line -> line.startsWith("50,12,")));
	}

	@Test
	void cfgConfigWithDataAndCoordinatesFilesKeepsConfigOrderAndOptions() throws Exception
	{
		InitConfig initConfig = InitConfigFileLoader.loadCFG(resource("config.cfg"));
		Map<String, Map<Long, Double>> measurements = DataFileLoader.load(new File(initConfig.getDataPath()));
		Map<Long, XY> coordinates = CoordinatesFileLoader.load(new File(initConfig.getCoordinatesPath()));
		// SNR comes before RSSI because the cfg's comparator sets the order.
		assertEquals(List.of("SNR", "RSSI"), orderedKeys(initConfig, measurements));

		HeatmapRenderConfig rssi = initConfig.getHeatmapRenderConfig("RSSI");
		assertEquals(-80, rssi.getDataMin());
		assertFalse(rssi.getBoundedRadius());
		assertTrue(rssi.getValuePlotEnabled());

		// SNR only has points 1 and 3
		Heatmap snr = heatmapOf(initConfig, "SNR", measurements, coordinates);
		assertEquals(30, snr.getValues()[10][10]);
		assertEquals(10, snr.getValues()[30][40]);

		// unbounded: the radius becomes the larger image side (64), not the default 25, so far corners are covered
		Heatmap unbounded = heatmapOf(initConfig, "RSSI", measurements, coordinates);
		assertTrue(unbounded.getMask()[0][47]);
		assertTrue(unbounded.getMask()[63][47]);
	}

	@Test
	void boundedRadiusLargerThanTheImageIsCappedToTheImage() throws Exception
	{
		// A single point at (0,0) with a huge radius: (63,0) lies 63 pixels away and is covered,
		// while (63,47) lies about 78.6 away and is not, which fits a radius capped at the larger
		// image side of 64.
		Map<Long, Double> data = Map.of(1L, 5.0);
		Map<Long, XY> coordinates = Map.of(1L, new XY(0, 0));
		HeatmapMasterPanel panel = new HeatmapMasterPanel("KEY", ImageIO.read(resource("map.png")), new DataSet(data, coordinates));
		HeatmapRenderConfig config = new HeatmapRenderConfig();
		config.setType(Heatmap.VORONOI);
		config.setRadius(1000000);
		panel.getConfigPanel().set(config);
		Heatmap heatmap = panel.generateHeatmap(null);
		assertTrue(heatmap.getMask()[63][0]);
		assertFalse(heatmap.getMask()[63][47]);
	}

	@Test
	void numericExportKeepsDecimalPointsUnderACommaLocale(@TempDir Path dir) throws Exception
	{
		// The default render config is used, with one value of 2.5 at pixel (3,4).
		HeatmapMasterPanel panel = new HeatmapMasterPanel("KEY", ImageIO.read(resource("map.png")), new DataSet(Map.of(1L, 2.5), Map.of(1L, new XY(3, 4))));
		Heatmap heatmap = panel.generateHeatmap(null);
		File output = dir.resolve("numeric.csv").toFile();
		Locale locale = Locale.getDefault();
		// A German default locale writes decimal commas, so this checks that the export still
		// writes 2.500000. The finally restores the old default so later tests in the same JVM are
		// not affected.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			Heatmap.saveHeatmap(heatmap, output);
		}
		finally
		{
			Locale.setDefault(locale);
		}
		assertTrue(Files.readAllLines(output.toPath()).contains("3,4,2.500000"));
	}
}
