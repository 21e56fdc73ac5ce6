/*
 * Checks that the NRC package exists and exits with status 1 if not, then loads config.json from
 * the working directory and starts the station server with it.
 */
package Server.STA.NRC7394Host;

import Server._Common.ServerCommon;

import java.io.File;
import java.io.IOException;

public class SWiSSSTAServerMain {
	public static void main(String[] args) throws IOException {
		
		//version
		System.out.printf("<SWiSS STA Server> [%s]\n", "v1.0");

		//check package
		if(!ServerCommon.packageExists()){

			System.err.println("NRC package is missing.");
			System.exit(1);
			return;

		}

		//configuration
		File configFile = new File("config.json");
		SWiSSSTAServerConfig config = new SWiSSSTAServerConfig(configFile);

		//server
		SWiSSSTAServer server = new SWiSSSTAServer(config);
		server.start();

	}
}
