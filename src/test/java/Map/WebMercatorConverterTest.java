package Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// the corners of a map named NAME$lat1,lon1,lat2,lon2 and the ratios in between, as STAT and SCAN place nodes and the AP
class WebMercatorConverterTest
{
	@Test
	void ratiosAndCoordinatesConvertBothWays()
	{
		// The corners are top-left then bottom-right: ratio 0 at the first longitude, and Y ratio
		// 1 at the second latitude.
		WebMercatorConverter converter = new WebMercatorConverter(37.5680, 126.9760, 37.5655, 126.9800);
		assertEquals(0, converter.getRatioX(126.9760), 1e-9);
		assertEquals(1, converter.getRatioY(37.5655), 1e-9);
		assertEquals(37.5680, converter.getPhi(0), 1e-9);
		assertEquals(126.9800, converter.getPsi(1), 1e-9);

		// an AP at pixel (238, 414) of an 800x600 map: the ratio, not the pixel, gives its position
		double latitude = converter.getPhi(414 / 600.0);
		double longitude = converter.getPsi(238 / 800.0);
		// Longitude is linear in the ratio: 126.9760 + 0.0040 * 238 / 800 = 126.97719. Latitude is
		// not linear, so it is only bounded and round-tripped.
		assertEquals(126.97719, longitude, 1e-6);
		assertTrue(37.5655 < latitude && latitude < 37.5680);
		assertEquals(414 / 600.0, converter.getRatioY(latitude), 1e-9);

		// 0.0004 degrees of latitude (44.5 m) and 0.0003 of longitude (26.4 m at 37.57 degrees north)
		assertEquals(52, Math.round(WebMercator.distanceInMeter(37.5670, 126.9785, 37.5666, 126.9782)));
	}
}
