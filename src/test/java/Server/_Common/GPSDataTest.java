/*
 * NMEA resource files are parsed through GPSData.updateGPS, and the JSON it holds is checked: the
 * position index, signed decimal latitude and longitude, and the satellites in view and fixed, for
 * one north-east and one south-west fix.
 */
package Server._Common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.jupiter.api.Test;

class GPSDataTest
{
	private static JsonObject read(String name) throws Exception
	{
		GPSData gps = new GPSData();
		// updateGPS takes a file path and fills the given GPSData, whose get then gives the parsed
		// fields as JSON.
		GPSData.updateGPS(new File(GPSDataTest.class.getResource("/gps/" + name).toURI()).getPath(), gps);
		return gps.get();
	}

	@Test
	void nmeaPositionsSignsAndSatellites() throws Exception
	{
		// a GLL without a fix is skipped: one position only
		JsonObject northEast = read("north_east.nmea");
		assertEquals(0, northEast.get("index").getAsInt());
		assertEquals(37.5665, northEast.get("latitude").getAsDouble(), 1e-9);
		assertEquals(126.978, northEast.get("longitude").getAsDouble(), 1e-9);
		assertEquals(8, northEast.get("sat_in_view").getAsInt());
		assertEquals(5, northEast.get("sat_fixed").getAsInt());

		JsonObject southWest = read("south_west.nmea");
		// South and west hemispheres come out as negative degrees.
		assertEquals(-33.8688, southWest.get("latitude").getAsDouble(), 1e-9);
		assertEquals(-151.2093, southWest.get("longitude").getAsDouble(), 1e-9);
		assertEquals(7, southWest.get("sat_in_view").getAsInt());
		assertEquals(4, southWest.get("sat_fixed").getAsInt());
	}
}
