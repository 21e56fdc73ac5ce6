/*
 * Loads station settings from a JSON file in one pass over its keys, assigning each recognized key
 * to a field and logging any other key to stderr. A key absent from the file leaves its field at
 * the Java default of 0, false or null. A value of the wrong type makes the Gson getter throw,
 * which aborts the constructor. The server reads the settings through plain getters, and it
 * multiplies the period values by 1000 to get sleep times in milliseconds.
 */
package Server.STA.NRC7394Host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SWiSSSTAServerConfig{

	//SWiSSD
	private int port;

	//GPS
	private boolean gpsEnabled;
	/**
	 * Passed to GPSData.updateGPS by the server's GPS thread.
	 */
	private String gpsPath;
	
	//iperf3 server
	private String remoteIP;
	/**
	 * Port of the remote control server, which is sent the IPERF3 and RSSI_SNR requests.
	 */
	private int remoteControlServerPort;

	//iperf3
	private boolean iperf3Enabled;
	private int iperf3RemotePort;
	/**
	 * Seconds passed to iperf3 -O; the server also adds this value to the duration when it sets
	 * the kill timeout.
	 */
	private int iperf3Omission;
	private int iperf3Duration;
	private boolean iperf3TCPUplink;
	private boolean iperf3TCPDownlink;
	private boolean iperf3UDPUplink;
	private boolean iperf3UDPDownlink;
	/**
	 * When true, the server asks the remote side to restart its iperf3 listener before each test.
	 */
	private boolean iperf3RemoteSessionRenewEnabled;

	//NRC7394 rssi and snr
	private boolean localRSSISNREnabled;
	/**
	 * Seconds the local signal thread waits after each reading.
	 */
	private int localRSSISNRPeriod;
	private boolean remoteRSSISNREnabled;
	/**
	 * Seconds the remote signal thread waits before each request.
	 */
	private int remoteRSSISNRPeriod;

	//ping
	private boolean pingEnabled;
	/**
	 * Seconds the ping thread waits after each probe; left at 0 if the key is missing, in which
	 * case probes follow one another with no pause.
	 */
	private int pingPeriod;

	/**
	 * Any IOException from reading the file, and any JsonSyntaxException or IllegalStateException
	 * from parsing or from a non-object root, propagates to the caller.
	 */
	public SWiSSSTAServerConfig(File file) throws IOException{

		//read string
		String text = new String(Files.readAllBytes(file.toPath()));

		//parse the json
		JsonObject json = JsonParser.parseString(text).getAsJsonObject();

		//iterate over parameters
		for(String key : json.keySet()){

			//report
			System.out.println("KEY=[" + key + "]");

			// A key that appears more than once in the file is resolved by Gson's parsing before
			// this loop runs, so each key is handled once here.
			switch(key){

				//swiss configurations
				case "SERVER_PORT": this.port = json.get(key).getAsInt(); break;

				//gps configurations
				case "USE_GPS": this.gpsEnabled = json.get(key).getAsBoolean(); break;
				case "GPS_PATH": this.gpsPath = json.get(key).getAsString(); break;
				
				//iperf3 configurations
				case "REMOTE_IP": this.remoteIP = json.get(key).getAsString(); break;
				case "REMOTE_CONTROL_SERVER_PORT": this.remoteControlServerPort = json.get(key).getAsInt(); break;
				
				//ENABLE_IPERF
				case "ENABLE_IPERF": this.iperf3Enabled = json.get(key).getAsBoolean(); break;

				//protocol tests
				case "IPERF_REMOTE_PORT": this.iperf3RemotePort = json.get(key).getAsInt(); break;
				case "IPERF_OMISSION": this.iperf3Omission = json.get(key).getAsInt(); break;
				case "IPERF_DURATION": this.iperf3Duration = json.get(key).getAsInt(); break;
				case "IPERF_TCP_UPLINK": this.iperf3TCPUplink = json.get(key).getAsBoolean(); break;
				case "IPERF_TCP_DOWNLINK": this.iperf3TCPDownlink = json.get(key).getAsBoolean(); break;
				case "IPERF_UDP_UPLINK": this.iperf3UDPUplink = json.get(key).getAsBoolean(); break;
				case "IPERF_UDP_DOWNLINK": this.iperf3UDPDownlink = json.get(key).getAsBoolean(); break;

				//iperf3 session renew
				case "IPERF_REMOTE_SESSION_RENEW": this.iperf3RemoteSessionRenewEnabled = json.get(key).getAsBoolean(); break;

				//rssi snr configurations
				//local
				case "ENABLE_LOCAL_RSSI_SNR": this.localRSSISNREnabled = json.get(key).getAsBoolean(); break;
				case "LOCAL_RSSI_SNR_PERIOD": this.localRSSISNRPeriod = json.get(key).getAsInt(); break;

				//remote
				case "ENABLE_REMOTE_RSSI_SNR": this.remoteRSSISNREnabled = json.get(key).getAsBoolean(); break;
				case "REMOTE_RSSI_SNR_PERIOD": this.remoteRSSISNRPeriod = json.get(key).getAsInt(); break;
			
				//ping
				case "ENABLE_PING": this.pingEnabled = json.get(key).getAsBoolean(); break;
				case "PING_PERIOD": this.pingPeriod = json.get(key).getAsInt(); break;

				//unknown
				default: System.err.printf("[ERROR] Unknown STA configuration parameter: %s\n", key);
			
			}
			
		}

	}

	//getters
	public int getPort(){
		return this.port;
	}

	public boolean gpsEnabled(){
		return this.gpsEnabled;
	}

	public String gpsPath(){
		return this.gpsPath;
	}

	public String remoteIP(){
		return this.remoteIP;
	}

	public int remoteControlServerPort(){
		return this.remoteControlServerPort;
	}

	public boolean iperf3Enabled(){
		return this.iperf3Enabled;
	}

	public boolean localRSSISNREnabled(){
		return this.localRSSISNREnabled;
	}

	public boolean remoteRSSISNREnabled(){
		return this.remoteRSSISNREnabled;
	}

	public boolean pingEnabled(){
		return this.pingEnabled;
	}

	public int iperf3RemotePort(){
		return this.iperf3RemotePort;
	}

	public int iperf3Omission(){
		return this.iperf3Omission;
	}

	public int iperf3Duration(){
		return this.iperf3Duration;
	}

	public boolean iperf3TCPUplink(){
		return this.iperf3TCPUplink;
	}

	public boolean iperf3TCPDownlink(){
		return this.iperf3TCPDownlink;
	}

	public boolean iperf3UDPUplink(){
		return this.iperf3UDPUplink;
	}

	public boolean iperf3UDPDownlink(){
		return this.iperf3UDPDownlink;
	}

	public boolean iperf3RemoteSessionRenewEnabled(){
		return this.iperf3RemoteSessionRenewEnabled;
	}

	public int localRSSISNRPeriod(){
		return this.localRSSISNRPeriod;
	}

	public int remoteRSSISNRPeriod(){
		return this.remoteRSSISNRPeriod;
	}

	public int pingPeriod(){
		return this.pingPeriod;
	}

}
