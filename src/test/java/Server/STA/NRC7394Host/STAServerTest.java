/*
 * An STA server with local RSSI/SNR enabled and a period of 0 must report the values in the
 * CLI_APP_SIGNAL file, and pick up new ones once the file is rewritten. The same file is written
 * by the AP server test, so each test writes it before use.
 */
package Server.STA.NRC7394Host;

import static Server._Common.LineProtocolTest.freePort;
import static Server._Common.LineProtocolTest.queryStarted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import AppSTAT.STATNetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the local RSSI/SNR of the cli_app stand-in, measured again after each GET
class STAServerTest
{
	private static final Path SIGNAL = Path.of(System.getenv("CLI_APP_SIGNAL"));

	/**
	 * Polls GET up to 50 times, 100 ms apart, until the local RSSI equals the wanted value; the
	 * values are whole numbers, so == on doubles matches exactly. fail always throws, and
	 * returning it only gives the method a value on every path.
	 */
	private static JsonObject getUntilLocalRSSI(int port, double rssi) throws Exception
	{
		for (int i = 0; i < 50; i++)
		{
			JsonObject measurements = JsonParser.parseString(STATNetwork.query("GET", "127.0.0.1", port)).getAsJsonObject().getAsJsonObject("measurements");
			if (measurements.getAsJsonObject("RSSI(LOCAL)[dBm]").get("value").getAsDouble() == rssi)
				return measurements;
			Thread.sleep(100);
		}
		return fail("no GET gave the local RSSI " + rssi);
	}

	@Test
	void getReturnsLocalRSSIAndSNRThatFollowCliApp(@TempDir Path dir) throws Exception
	{
		Files.writeString(SIGNAL, "0A:00:00:00:00:02 -61 19\n");
		int port = freePort();
		File config = dir.resolve("config.json").toFile();
		Files.writeString(config.toPath(), "{\"SERVER_PORT\": " + port + ", \"ENABLE_LOCAL_RSSI_SNR\": true, \"LOCAL_RSSI_SNR_PERIOD\": 0}");

		JsonObject head = JsonParser.parseString(queryStarted(new SWiSSSTAServer(new SWiSSSTAServerConfig(config)), "HEAD", port)).getAsJsonObject();
		assertEquals("[RSSI(LOCAL)[dBm], SNR(LOCAL)[dB]]", head.getAsJsonObject("measurements").keySet().toString());

		assertEquals(19, getUntilLocalRSSI(port, -61).getAsJsonObject("SNR(LOCAL)[dB]").get("value").getAsInt());

		Files.writeString(SIGNAL, "0A:00:00:00:00:02 -70 8\n");
		JsonObject changed = getUntilLocalRSSI(port, -70);
		assertEquals(8, changed.getAsJsonObject("SNR(LOCAL)[dB]").get("value").getAsInt());
		// A positive index shows that at least one measurement came after the first.
		assertTrue(changed.getAsJsonObject("RSSI(LOCAL)[dBm]").get("index").getAsInt() > 0);
	}
}
