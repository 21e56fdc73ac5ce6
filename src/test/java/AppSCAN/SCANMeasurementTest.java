/*
 * A fixed STA_INFO document is run through NodeState, MeasurementKeyManager and
 * SpatialMeasurementNode, and the CSV rows SCAN writes are rebuilt from it. A second test checks
 * that a position set by hand gets a current millisecond time and counts as valid.
 */
package AppSCAN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Map.NodeState;
import Map.SpatialMeasurementNode;

import Util.UtilTime;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

// the AP's STA_INFO as SCAN logs it: new measurements only, one CSV column per key any STA has reported
class SCANMeasurementTest
{
	/**
	 * Every measurement carries an index. SNR's index of -1 is the case that must give no column,
	 * and the two STAs list their keys in different orders.
	 */
	private static final String STA_INFO = "{\"sta_info\":{"
		+ "\"127.0.0.1/02:00:00:00:00:01\":{\"measurements\":{\"RSSI[dBm]\":{\"index\":0,\"time\":5,\"value\":-58.0},\"SNR[dB]\":{\"index\":-1,\"time\":0,\"value\":0.0}}},"
		+ "\"127.0.0.2/02:00:00:00:00:02\":{\"measurements\":{\"RATE[bps]\":{\"index\":2,\"time\":6,\"value\":2400000.0},\"RSSI[dBm]\":{\"index\":4,\"time\":6,\"value\":-61.0}}}}}";

	@Test
	void staInfoMeasurementsBecomeRowsUnderTheSharedKeys()
	{
		JsonObject stas = JsonParser.parseString(STA_INFO).getAsJsonObject().getAsJsonObject("sta_info");
		MeasurementKeyManager keyManager = new MeasurementKeyManager();
		StringBuilder csv = new StringBuilder();
		for (String staKey : stas.keySet())
		{
			NodeState state = new NodeState(staKey);
			JsonObject measurements = stas.getAsJsonObject(staKey).getAsJsonObject("measurements");
			List<String> updated = state.updateMeasurements(measurements);
			// updateMeasurements returns the keys whose index is new, so passing the same object
			// again returns nothing.
			assertTrue(state.updateMeasurements(measurements).isEmpty(), "the same indices again are old data");
			// Iterating a state gives its keys. Registering them STA by STA fixes the shared
			// columns as RSSI, then RATE.
			for (String key : state)
				keyManager.registerMeasurementKey(key);

			// The fixed arguments become the leading CSV fields: 1, the ID, then
			// 10,20,0.1,0.2,37.5,127.0, followed by the distance 7, as row 0 shows.
			SpatialMeasurementNode node = keyManager.createSpatialMeasurementNode(1, 10, 20, 0.1, 0.2, 37.5, 127.0);
			node.setID(staKey);
			node.setDistance(7);
			for (String key : updated)
				node.add(key, state.getMeasurementValue(key));
			// as MainSCAN's getTableAsCSVs
			csv.append(node.coordinateAsCSV()).append(',').append(node.getDistanceAsString());
			// A shared key the node lacks gets an empty field, so every row has one column per
			// registered key.
			for (String sharedKey : keyManager.keySet())
				csv.append(',').append(node.has(sharedKey) ? String.valueOf(node.get(sharedKey)) : "");
			csv.append('\n');
		}

		// SNR never had a valid index, so it is no column
		assertEquals("RSSI[dBm],RATE[bps]", keyManager.getKeysAsCSV());
		String[] rows = csv.toString().split("\n");
		assertTrue(rows[0].startsWith("1,127.0.0.1/02:00:00:00:00:01,10,20,0.1,0.2,37.5,127.0,7,-58.0"), rows[0]);
		// Row 1 lists RSSI before RATE, the registration order, even though its JSON gives RATE
		// first.
		assertTrue(rows[1].endsWith(",7,-61.0,2400000.0"), rows[1]);
	}

	@Test
	void aPositionSetByHandIsTimedInMillisecondsAsReceivedOnesAre()
	{
		NodeState state = new NodeState("127.0.0.1/02:00:00:00:00:01");
		long before = UtilTime.inMilliseconds();
		state.updateGPSManually(37.567, 126.978);
		// SCAN marks a node unsure when this time is more than 10 s old
		assertTrue(UtilTime.inMilliseconds() - state.getGPSTime() < 10000);
		assertTrue(state.getGPSTime() >= before);
		assertTrue(state.getGPSValid());
	}
}
