/*
 * Entry point: reads config.json from the working directory, builds the server from it and starts
 * it.
 */
package Server.STA.NRC5292Modem;

import java.io.File;
import java.io.IOException;

public class SWiSSSTAServerMain {
	public static void main(String[] args) throws IOException {
		System.out.printf("<SWiSS STA Server> [%s]\n", "v1.0");
		File configFile = new File("config.json");
		SWiSSSTAServerConfig config = new SWiSSSTAServerConfig(configFile);
		SWiSSSTAServer server = new SWiSSSTAServer(config);
		server.start();
	}
}
