/*
 * Starts an STA server and then an AP server on free local ports, each set up by a small JSON
 * file. The AP is told to use one explicit STA address rather than the ARP table. STA_INFO must
 * return one entry keyed by IP/MAC with measurements, and RSSI_SNR must answer from the signal
 * rows written to the file named by CLI_APP_SIGNAL.
 */
package Server.AP;

import static Server._Common.LineProtocolTest.freePort;
import static Server._Common.LineProtocolTest.queryStarted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AppSTAT.STATNetwork;

import Server.STA.NRC7394Host.SWiSSSTAServer;
import Server.STA.NRC7394Host.SWiSSSTAServerConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the AP server as SCAN and the STA servers use it; RSSI_SNR runs the cli_app stand-in at /home/pi/nrc_pkg
class APServerTest
{
	@Test
	void staInfoGathersTheSTAServersGetAndRssiSnrReadsCliApp(@TempDir Path dir) throws Exception
	{
		// Each row holds a MAC, an RSSI and an SNR; the second MAC is in upper case for the case
		// check below.
		Files.writeString(Path.of(System.getenv("CLI_APP_SIGNAL")), "02:00:00:00:00:01 -52 27\n0A:00:00:00:00:02 -61 19\n");

		int staPort = freePort();
		File staConfig = dir.resolve("sta.json").toFile();
		Files.writeString(staConfig.toPath(), "{\"SERVER_PORT\": " + staPort + "}");
		// queryStarted returns only once the STA server answers, so it is listening before the AP
		// queries it.
		queryStarted(new SWiSSSTAServer(new SWiSSSTAServerConfig(staConfig)), "HEAD", staPort);

		int apPort = freePort();
		File apConfig = dir.resolve("ap.json").toFile();
		Files.writeString(apConfig.toPath(), String.format(
			"{\"AP_SWISS_SERVER_PORT\": %d, \"USE_GPS\": false, \"REMOTE_STA_SWISS_SERVER_PORT\": %d, "
			+ "\"RETRIEVE_STA_IP_FROM_ARP\": false, \"EXPLICIT_STA_ADDRESS_LIST\": [[\"127.0.0.1\", \"02:00:00:00:00:01\"]]}",
			apPort, staPort));
		String staInfoLine = queryStarted(new SWiSSAPServer(new SWiSSAPServerConfig(apConfig)), "STA_INFO", apPort);
		JsonObject staInfo = JsonParser.parseString(staInfoLine).getAsJsonObject().getAsJsonObject("sta_info");
		assertEquals(1, staInfo.size());
		assertTrue(staInfo.getAsJsonObject("127.0.0.1/02:00:00:00:00:01").has("measurements"));

		// the MAC is matched in lower case, whatever case the request has
		String rssiSNRLine = STATNetwork.query("RSSI_SNR 0a:00:00:00:00:02", "127.0.0.1", apPort);
		JsonObject rssiSNR = JsonParser.parseString(rssiSNRLine).getAsJsonObject().getAsJsonObject("rssi_snr");
		assertEquals(-61, rssiSNR.get("rssi").getAsInt());
		assertEquals(19, rssiSNR.get("snr").getAsInt());
		// An unknown MAC gets an empty JSON object rather than null.
		assertEquals("{}", STATNetwork.query("RSSI_SNR 02:00:00:00:00:99", "127.0.0.1", apPort));
	}
}
