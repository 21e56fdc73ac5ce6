/*
 * A Python script from stubs/ creates a serial link at a temp path and answers from an input file.
 * An STA server is pointed at that link, and GET is polled until the rate measurement has a valid
 * index. RSSI, SNR and rate must then match what the input file implies.
 */
package Server.STA.NRC5292Modem;

import static Server._Common.LineProtocolTest.freePort;
import static Server._Common.LineProtocolTest.queryStarted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import AppSTAT.STATNetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the STA server on the EVK console stand-in from stubs/ (a pseudo-terminal opened by jSerialComm)
class ModemServerTest
{
	@Test
	void getReturnsRSSISNRAndTheBestRateOfThePacketTests(@TempDir Path dir) throws Exception
	{
		Path link = dir.resolve("evk");
		Path input = dir.resolve("input");
		// The test expects rssi and snr back unchanged, and the rate derived from success and
		// duration.
		Files.writeString(input, "success=30\nduration=0.1\nrssi=-58\nsnr=21\n");
		Process console = new ProcessBuilder("python3", "stubs/evk_modem.py", link.toString(), input.toString()).inheritIO().start();
		try
		{
			// Waits up to 5 s, 50 tries of 100 ms, for the script to create the link; if it never
			// appears, the server start is what fails.
			for (int i = 0; i < 50 && !Files.exists(link); i++)
				Thread.sleep(100);

			int port = freePort();
			File config = dir.resolve("config.json").toFile();
			Files.writeString(config.toPath(), String.format(
				"{\"SERVER_PORT\": %d, \"DUT_SERIAL_PORT\": \"%s\", \"USE_GPS\": false, \"FREQ\": 920.0, \"BW\": 2}", port, link));
			JsonObject head = JsonParser.parseString(queryStarted(new SWiSSSTAServer(new SWiSSSTAServerConfig(config)), "HEAD", port)).getAsJsonObject();
			assertEquals("[RSSI[dBm], SNR[dB], RATE[bps]]", head.getAsJsonObject("measurements").keySet().toString());

			for (int i = 0; i < 100; i++)
			{
				JsonObject measurements = JsonParser.parseString(STATNetwork.query("GET", "127.0.0.1", port)).getAsJsonObject().getAsJsonObject("measurements");
				// A negative index means no rate has been measured yet; polling stops after 100
				// tries 200 ms apart, about 20 s.
				if (measurements.getAsJsonObject("RATE[bps]").get("index").getAsInt() >= 0)
				{
					assertEquals(-58, measurements.getAsJsonObject("RSSI[dBm]").get("value").getAsInt());
					assertEquals(21, measurements.getAsJsonObject("SNR[dB]").get("value").getAsInt());
					// 30 packets of 1500 bytes in about 100 ms: about 3.6 Mbps
					assertEquals(3.6e6, measurements.getAsJsonObject("RATE[bps]").get("value").getAsDouble(), 0.4e6);
					return;
				}
				Thread.sleep(200);
			}
			fail("no rate measured");
		}
		finally
		{
			console.destroy();
			// the link would dangle once the pseudo-terminal closes, and @TempDir's cleanup cannot resolve it
			Files.deleteIfExists(link);
		}
	}
}
