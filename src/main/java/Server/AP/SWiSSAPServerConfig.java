/*
 * Loads the AP server settings from a file that holds one JSON object. Each recognised top-level
 * key sets one field, and an unknown key only prints an error. Keys missing from the file leave
 * the Java defaults (0, false or null), so for example a missing port gives 0. The getters return
 * the fields, and the address list is returned as a copy.
 */
package Server.AP;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SWiSSAPServerConfig {

   /* ====================================================================== *
    * FIELDS
    * ====================================================================== */

    private int port;
    private boolean gpsEnabled;
    private String gpsPath;

    private boolean monitorRemoteSTA;
    private int remoteSTAServerPort;
    private boolean retrieveSTAIPFromARP;
    private String arpNetworkInterface;
    private List<String> staAddressList;

   /* ====================================================================== *
    * CONSTRUCTOR
    * ====================================================================== */

    public SWiSSAPServerConfig(File file) throws IOException {
        this.staAddressList = new ArrayList<String>();

        // read config file
        String text = new String(Files.readAllBytes(file.toPath()));
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        for (String key : json.keySet()) {
            System.out.println("KEY=["+key+"]");
            JsonElement value = json.get(key);
            System.out.println("VALUE=["+value+"]");
            switch (key) {
            case "AP_SWISS_SERVER_PORT":
                // If a key appears more than once, the JSON parser's handling of the duplicate
                // decides which value is seen here; the later assignment in this loop wins among
                // the keys it yields.
                port = value.getAsInt();
                break;
            case "USE_GPS":
                gpsEnabled = json.get(key).getAsBoolean();
                break;
            case "GPS_PATH":
                gpsPath = json.get(key).getAsString();
                break;
            case "MONITOR_REMOTE_STA":
                monitorRemoteSTA = value.getAsBoolean();
                break;
            case "REMOTE_STA_SWISS_SERVER_PORT":
                remoteSTAServerPort = value.getAsInt();
                break;
            case "RETRIEVE_STA_IP_FROM_ARP":
                retrieveSTAIPFromARP = value.getAsBoolean();
                break;
            case "ARP_NETWORK_INTERFACE":
                arpNetworkInterface = value.getAsString();
                break;
            case "EXPLICIT_STA_ADDRESS_LIST":
                JsonArray array = value.getAsJsonArray();
                // Each element must itself be an array with at least two entries, joined as
                // "first/second" to match the "ip/mac" form getSTAIPFromARP produces; extra
                // entries are ignored and duplicates are kept.
                for (JsonElement element : array) {
                    JsonArray innerArray = element.getAsJsonArray();
                    String identifier = innerArray.get(0).getAsString() + "/" + innerArray.get(1).getAsString();
                    staAddressList.add(identifier);
                }
                break;
            default:
                System.err.printf("[ERROR] Unknown STA configuration parameter: %s\n", key);
                break;
            }
        }
    }


   /* ====================================================================== *
    * GETTER
    * ====================================================================== */

    public int port() {
        return port;
    }

    public boolean gpsEnabled() {
        return gpsEnabled;
    }

    public String gpsPath() {
        return gpsPath;
    }

    public boolean monitorRemoteSTA() {
        return monitorRemoteSTA;
    }

    public int remoteSTAServerPort() {
        return remoteSTAServerPort;
    }

    public boolean retrieveSTAIPFromARP() {
        return retrieveSTAIPFromARP;
    }

    public String arpNetworkInterface() {
        return arpNetworkInterface;
    }

    public List<String> explicitSTAAddressList() {
        // Returns a new list, so callers can change it without affecting the stored addresses.
        List<String> copy = new ArrayList<String>();
        copy.addAll(staAddressList);
        return copy;
    }

}
