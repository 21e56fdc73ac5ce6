/*
 * Runs a TCP command server that answers each client with one encrypted JSON line, built from the
 * system's own tools. handleClientRequest decodes the request's first word and hands a shared
 * response object to one helper, which adds a single property: interface and cli_app status,
 * signal values for a MAC, data pulled from remote stations, GPS readings, or nothing after
 * restarting an iperf3 server. Every cli_app call in this class is made while holding lockCliApp,
 * so no two of them overlap. When GPS is enabled, preStart starts a background loop that keeps
 * gpsData filled for getGPSInfo to read.
 */
package Server.AP;

import Main.Encryption;

import Server._Common.Client;
import Server._Common.Execution;
import Server._Common.GPSData;
import Server._Common.TCPServer;

import Util.UtilSystem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class SWiSSAPServer extends TCPServer {

   /* ====================================================================== *
    * FIELDS
    * ====================================================================== */

    private SWiSSAPServerConfig config;
    /**
     * Monitor held around each cli_app invocation in getStatus and getRSSISNR, so "show config",
     * "show uinfo" and "show signal" are never run at the same time from this class.
     */
    private Object lockCliApp;
    /**
     * Written by the background loop started in preStart and read by getGPSInfo; it stays as
     * constructed when GPS is disabled.
     */
    private GPSData gpsData;


   /* ====================================================================== *
    * CONSTRUCTOR
    * ====================================================================== */

    public SWiSSAPServer(SWiSSAPServerConfig config) {
        super(config.port());
        this.lockCliApp = new Object();
        this.gpsData = new GPSData();
        this.config = config;
    }


   /* ====================================================================== *
    * UTILS
    * ====================================================================== */

    private Thread updateAsynchronouslyForever(Runnable runnable) {
        // Runs the task again and again on a new thread with no exit condition. A thrown exception
        // is printed and followed by a one-second pause before the next attempt, so a persistent
        // failure retries once per second. A normal return re-runs at once, so any pacing between
        // updates must come from the runnable itself.
        return UtilSystem.startThread(() -> {
            while (true) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilSystem.sleep(1000);
                }
            }
       });
    }


   /* ====================================================================== *
    * REQUEST PROCESSING
    * ====================================================================== */

    @Override
    public void preStart() {
        // The update loop is started only when GPS is enabled; otherwise gpsData is never updated
        // and getGPSInfo adds nothing to replies.
        if (config.gpsEnabled()) {
            String gpsPath = config.gpsPath();
            updateAsynchronouslyForever(() -> GPSData.updateGPS(gpsPath, gpsData));
        }
    }

    /**
     * Restarts the iperf3 server for one port. It takes the PID from the first ps line that names
     * iperf3 and contains "-p <port>", kills that process, waits one second, and then runs a new
     * server command whether or not a process was found.
     */
    private void resetIperf3Server(int port) {
        System.out.printf("[RESET IPERF3] %s\n", port);
        
        //find iperf3 process and kill it
        String psCommand = "ps -ef";
        Execution executionPS = new Execution(psCommand);
        executionPS.run();
        String outputPS = new String(executionPS.stdout());
        String[] linesPS = outputPS.split("\n");
        int pid = -1;
        for (String line : linesPS) {
            line = line.trim();
            if (line.contains("iperf3") && line.contains("-p "+port)) {
                // The line was trimmed above, so splitting on whitespace puts UID at index 0 and
                // PID at index 1.
                String[] fieldsPS = line.split("\\s+");
                // "ps -ef" columns: UID PID PPID ...
                pid = Integer.parseInt(fieldsPS[1]);
                break;
            }
        }
        // A PID of -1 means no matching process was found; the kill is skipped but the start
        // command below still runs.
        if (pid == -1) {
            System.out.println("[MESSAGE] iperf3 PID undetected.");
        } else {
            String iperf3KillCommand = "sudo kill "+pid;
            Execution executionKillIperf = new Execution(iperf3KillCommand);
            executionKillIperf.run();
            UtilSystem.sleep(1000);
        }
        
        //run iperf3 server
        String iperf3StartCommand = String.format("iperf3 -s -p %d &", port);
        System.out.println("[MESSAGE] "+iperf3StartCommand);
        Execution executionIperf3Start = new Execution(iperf3StartCommand);
        executionIperf3Start.run();
    }

    /**
     * Adds a "status" object holding the raw stdout of ifconfig and of two cli_app queries. Only
     * the cli_app calls are made under the lock.
     */
    private void getStatus(JsonObject buf) {
        JsonObject status = new JsonObject();
        String cli_app_path = "/home/pi/nrc_pkg/script/cli_app";
        status.addProperty("ifconfig", Execution.executeAndGetSTDOUTAsString("ifconfig"));
        synchronized (lockCliApp) {
            status.addProperty("cli_app(config)", Execution.executeAndGetSTDOUTAsString(cli_app_path + " show config"));
            status.addProperty("cli_app(uinfo)", Execution.executeAndGetSTDOUTAsString(cli_app_path + " show uinfo 0"));
        }
        buf.add("status", status);
    }

    /**
     * Takes the first line of "show signal" output that contains the lowercased MAC together with
     * "rssi" and "snr". If no line matches, buf gets no "rssi_snr" key and the client receives an
     * empty object.
     */
    private void getRSSISNR(JsonObject buf, String macAddress) {
        macAddress = macAddress.toLowerCase();
        String command = "/home/pi/nrc_pkg/script/cli_app show signal";
        String stdout = null;
        synchronized (lockCliApp) {
            stdout = Execution.executeAndGetSTDOUTAsString(command);
        }
        String[] lines = stdout.split("\n");
        for (String line : lines) {
            line = line.trim();
            if (line.contains(macAddress) && line.contains("rssi") && line.contains("snr")) {
                line = line.substring(line.indexOf("rssi"));
                // The rssi value is the text between the colon after "rssi" and the word "snr";
                // snr is everything after its own colon. For "rssi: -45 snr: 30" this gives -45
                // and 30. Text that is not an integer throws NumberFormatException, which
                // handleClientRequest catches.
                int rssi = Integer.parseInt(line.substring(line.indexOf(":")+1, line.indexOf("snr")).trim());
                line = line.substring(line.indexOf("snr"));
                int snr = Integer.parseInt(line.substring(line.indexOf(":")+1).trim());
                JsonObject resultRSSISNR = new JsonObject();
                resultRSSISNR.addProperty("rssi", rssi);
                resultRSSISNR.addProperty("snr", snr);
                buf.add("rssi_snr", resultRSSISNR);
                return;
            }
        }
    }


    /**
     * Counts how often c appears; used below as a shape check for IPv4 (three dots) and MAC (five
     * colons) fields.
     */
    private int charCount(String text, char c) {
        int n = 0;
        for (char x : text.toCharArray()) {
            if (x == c) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds "ip/mac" strings from the arp table, using field 0 as the IP, field 2 as the MAC and
     * the last field as the interface. Lines on other interfaces, and lines whose fields fail the
     * dot and colon counts (such as the header), are skipped. A line with fewer than three fields
     * throws, is logged and is skipped.
     */
    private List<String> getSTAIPFromARP() {
        String stdout = Execution.executeAndGetSTDOUTAsString("arp");
        String[] lines = stdout.split("\n");
        List<String> addresses = new ArrayList<String>();
        for (String line : lines) {
            try {
                line = line.trim();
                if (line.isEmpty())	{
                    continue;
                }
                String[] fields = line.split("\\s+");
			        	String ip = fields[0];
			        	String mac = fields[2];
                String interfaceName = fields[fields.length-1];
                if ((!interfaceName.equals(config.arpNetworkInterface())) ||
                    (charCount(ip, '.') != 3) ||
                    (charCount(mac, ':') != 5)) {
                    continue;
                }
                addresses.add(String.format("%s/%s", ip, mac));
            } catch (Exception e) {
				        System.out.printf("[MESSAGE] ARP line (%s) could not be parsed.\n", line);
			        }
        }
        return addresses;
    }


    /**
     * Queries each station in turn: it connects to the IP on the configured port, sends an encoded
     * "GET", and stores the decoded JSON reply under the full "ip/mac" key. A station that fails
     * is logged and left out while the others are still queried, and the client is closed in
     * finally on every path.
     */
    private void getSTAInfo(JsonObject buf) {
        JsonObject staInfo = new JsonObject();
        List<String> staAddresses = null;
        if (config.retrieveSTAIPFromARP()) {
            staAddresses = getSTAIPFromARP();
        } else {
            staAddresses = config.explicitSTAAddressList();
        }
        int port = config.remoteSTAServerPort();
        for (String staAddress : staAddresses) {
            Client client = null;
            try {
                // Only the part before "/" is used as the host; both address sources produce
                // entries in "ip/mac" form.
                String[] fields = staAddress.split("/");
                String ip = fields[0];
                client = new Client(ip, port);
                String request = Encryption.encodeLine("GET");
                client.writeLine(request);
                String response = Encryption.decodeLine(client.readLine());
                JsonObject entry = JsonParser.parseString(response).getAsJsonObject();
                staInfo.add(staAddress, entry);
            } catch (Exception e) {
                System.out.printf("[ERROR] Could not connect to %s.\n", staAddress);
            } finally {
                UtilSystem.close(client);
            }
        }
        buf.add("sta_info", staInfo);
    }


    /**
     * Adds the latest GPS snapshot under "gps"; when GPS is disabled the key is absent.
     */
    private void getGPSInfo(JsonObject buf) {
        if (config.gpsEnabled()) {
            JsonObject gpsInfo = gpsData.get();
            buf.add("gps", gpsInfo);
        }
    }

    /**
     * Reads one encoded request line and splits the decoded text on whitespace. The first word
     * selects the handler, and for RSSI_SNR and IPERF3 the second word is the MAC or the port. A
     * missing argument or non-numeric port throws, and the catch below logs it without sending a
     * reply. IPERF3 replies with an empty object "{}".
     */
    @Override
    public void handleClientRequest(Client client, String address) {
        try {
            JsonObject res = new JsonObject();
            String line = client.readLine();
            line.trim();
            line = Encryption.decodeLine(line);
            String[] fields = line.split("\\s+");
            String command = fields[0];
            System.out.println(command);
            switch (command) {
            case "STATUS":
                getStatus(res);
                break;

            case "STA_INFO":
                getSTAInfo(res);
                break;

            case "RSSI_SNR":
                String macAddress = fields[1];
                getRSSISNR(res, macAddress);
                break;
            case "GPS_INFO":
                getGPSInfo(res);
                break;
            case "IPERF3":
                int iperf3Port = Integer.parseInt(fields[1]);
                resetIperf3Server(iperf3Port);
                break;
            // An unknown command returns before anything is written, so that client receives no
            // response line.
            default:
                System.err.printf("[ERROR(%s)] Unknown Command: %s\n", address, command);
                return;
            }
            System.out.println(res);
            if (res != null) {
                String response = res.toString();
                // The reply is encoded the same way the request was decoded, so the peer must use
                // the matching Encryption routines.
                response = Encryption.encodeLine(response);
                client.writeLine(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.printf("[ERROR] %s", e.toString());
        }
        
    }

}
