/*
 * One logged reading makes the round trip. The map image's file name gives its corners, and the
 * GPS fix becomes a ratio and a pixel through the map's Web Mercator converter. The node is then
 * written as a CSV row under a header, and CSVLoader reads it back against the same image. The
 * position must match within a pixel and the value exactly; a key that never got a value ends up
 * with an empty map.
 */
package Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.XY;

import Loader.CSVLoader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// a STA server's GET, logged by STAT in GPS mode and saved as _raw.csv, is what WAVE's CSVLoader reads back
class STATToWAVETest
{
	@Test
	void loggedGetRowIsReadBackByWAVEAtTheSamePositionWithTheSameValues(@TempDir Path dir) throws Exception
	{
		// The part of the name after $ gives the corner coordinates, which gpsCoordinateAvailable
		// then confirms were read.
		File image = dir.resolve("campus$37.5680,126.9760,37.5655,126.9800.png").toFile();
		Files.copy(Path.of(STATToWAVETest.class.getResource("/wave/map.png").toURI()), image.toPath());
		SatelliteMap map = SatelliteMap.load(image);
		WebMercatorConverter mercatorConverter = map.getMercatorConverter();
		assertTrue(map.gpsCoordinateAvailable());

		JsonObject get = JsonParser.parseString("{\"gps\":{\"index\":3,\"time\":1,\"elapsed\":5,\"latitude\":37.5670,\"longitude\":126.9785,"
			+ "\"sat_in_view\":9,\"sat_fixed\":6},\"measurements\":{\"RSSI[dBm]\":{\"index\":0,\"time\":7,\"value\":-58.0},"
			+ "\"RATE[bps]\":{\"index\":-1,\"time\":0,\"value\":0.0}}}").getAsJsonObject();
		NodeState staState = new NodeState("STA");
		assertTrue(staState.updateGPS(get.getAsJsonObject("gps")));
		// updateGPS accepts a reading only when its index is new, so the same object a second time
		// is rejected.
		assertFalse(staState.updateGPS(get.getAsJsonObject("gps")));

		// as MainSTAT's GPS mode: pixel from the GPS, every key of the session, the values that came
		double latitude = staState.getGPSLatitude();
		double longitude = staState.getGPSLongitude();
		double ratioX = mercatorConverter.getRatioX(longitude);
		double ratioY = mercatorConverter.getRatioY(latitude);
		// The pixel is truncated to an int, and the read-back asserts allow one pixel either way.
		int pixelX = (int)(map.getImage().getWidth() * ratioX);
		int pixelY = (int)(map.getImage().getHeight() * ratioY);
		SpatialMeasurementNode node = new SpatialMeasurementNode(staState.getGPSTime(), pixelX, pixelY, ratioX, ratioY, latitude, longitude);
		node.setDistance(42);
		// Both keys are first added with null, one for each key of the session. The later RSSI add
		// supplies its value, while RATE stays null, and the loader ends up with no RATE entry for
		// this row.
		node.add("RSSI[dBm]", null);
		node.add("RATE[bps]", null);
		node.add("RSSI[dBm]", get.getAsJsonObject("measurements").getAsJsonObject("RSSI[dBm]").get("value").getAsDouble());

		File csv = dir.resolve("raw.csv").toFile();
		Files.writeString(csv.toPath(), "TIMESTAMP,PIXEL(X),PIXEL(Y),RATIO(X),RATIO(Y),LATITUDE[deg],LONGITUDE[deg],DISTANCE[m],RSSI[dBm],RATE[bps]\n"
			+ node.asSingleLineCombinedCSV() + "\n");

		CSVLoader loaded = CSVLoader.load(csv, image);
		// The loader keys each row by its timestamp, which here is the GPS time.
		XY position = loaded.getCoordinates().get(staState.getGPSTime());
		assertEquals(pixelX, position.getX(), 1);
		assertEquals(pixelY, position.getY(), 1);
		Map<String, Map<Long, Double>> measurements = loaded.getMeasurements();
		assertEquals(-58.0, measurements.get("RSSI[dBm]").get(staState.getGPSTime()));
		assertTrue(measurements.get("RATE[bps]").isEmpty());
	}
}
