/*
 * Entry point: it prints a banner and exits with status 1 if ServerCommon.packageExists reports
 * false. Otherwise it reads config.json from the working directory and starts the AP server with
 * it.
 */
package Server.AP;

import Server._Common.ServerCommon;

import java.io.File;
import java.io.IOException;

public class SWiSSAPServerMain {

   /* ====================================================================== *
    * MAIN
    * ====================================================================== */

    public static void main(String[] args) throws IOException {
        System.out.printf("<SWiSS AP Server> [%s]\n", "v1.0");
        if (!ServerCommon.packageExists()) {
            System.err.println("NRC package is missing.");
            System.exit(1);
            return;
        }

        // config
        File configFile = new File("config.json");
        // A missing or malformed config file throws out of main before any server is created.
        SWiSSAPServerConfig config = new SWiSSAPServerConfig(configFile);

        // run
        SWiSSAPServer server = new SWiSSAPServer(config);
        server.start();
    }


}
