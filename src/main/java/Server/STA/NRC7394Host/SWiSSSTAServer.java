/*
 * Runs a TCP control server on a station host that gathers link measurements and returns them to
 * clients as encoded JSON. preStart registers one MeasurementData per enabled metric in a shared
 * map and starts a background thread per group. The GPS thread refreshes continuously, while the
 * iperf3, local RSSI/SNR, remote RSSI/SNR and ping threads each run once whenever a GET request
 * advances a shared counter. handleClientRequest decodes one command line per connection and
 * answers HEAD with each measurement's head, GET with current values and GPS, and STATUS with tool
 * output. Calls to the cli_app tool from the measurement and STATUS paths are serialized on one
 * common lock.
 */
package Server.STA.NRC7394Host;

import Main.Encryption;

import Server._Common.Client;
import Server._Common.Execution;
import Server._Common.GPSData;
import Server._Common.MeasurementData;
import Server._Common.TCPServer;

import Util.UtilSystem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SWiSSSTAServer extends TCPServer{

	/**
	 * Read-only after construction; supplies the port, the remote peer address and every enable
	 * flag and period used below.
	 */
	private SWiSSSTAServerConfig config;

	//for gps measurements
	private GPSData gps;

	//for normal measurements
	private Map<String, MeasurementData> measurements;

	//sync
	private Object lockCliApp;

	//used for enabling passive mode
	private int getIndex;

	/**
	 * The counter starts at -1 so that passive threads, whose last-seen value also starts at -1,
	 * take no measurement until the first GET arrives.
	 */
	public SWiSSSTAServer(SWiSSSTAServerConfig config){
		super(config.getPort());
		this.measurements = new LinkedHashMap<String, MeasurementData>();
		this.lockCliApp = new Object();
		this.getIndex = -1;
		this.config = config;
	}

	//synchronization
	private synchronized void setGPSData(GPSData gps){
		// Setter and getter are synchronized on this object because the GPS reference is read by
		// client-handler threads.
		this.gps = gps;
	}
	private synchronized GPSData getGPSData(){
		return this.gps;
	}
	/**
	 * Keyed by name in a LinkedHashMap, so HEAD and GET list measurements in registration order; a
	 * duplicate name replaces the earlier entry.
	 */
	private synchronized void addMeasurementData(MeasurementData measurement){
		this.measurements.put(measurement.getName(), measurement);
	}

	//measurement activation functions
	private Thread updateAsynchronouslyForever(Runnable runnable){

		// Runs the task back to back with no pause; any exception is printed and the loop resumes
		// after 1 second, so the thread never ends.
		return UtilSystem.startThread(() -> {

			while(true){

				try{

					//loop and run
					while(true){
						runnable.run();
					}

				}catch(Exception e){

					//report
					e.printStackTrace();

					//restart the runnable after 1 second
					UtilSystem.sleep(1000);

				}

			}

		}); //end of thread

	}

	/**
	 * Like the method above, but the task runs only when the GET counter differs from the last
	 * value this thread acted on.
	 */
	private Thread updateAsynchronouslyForeverPassively(Runnable runnable){

		return UtilSystem.startThread(() -> {

			// Declared outside the retry loop, so if the task throws before the index is recorded,
			// it is retried for the same GET after the 1-second pause.
			int lastGetIndex = -1;

			while(true){

				try{

					//loop
					while(true){

						//if there is previous GET message
						int getIndex = this.getGetIndex();
						// Several GETs between two checks trigger one run, not one run per GET;
						// for example, a counter going from 3 to 6 while a run is in progress
						// leads to a single further run.
						if(getIndex != lastGetIndex){

							//take measurements
							runnable.run();
							// Recorded only after a successful run, so a failed run does not
							// consume the GET.
							lastGetIndex = getIndex;

						}

						//do not sleep

					}

				}catch(Exception e){

					//report
					e.printStackTrace();

					//restart the runnable after1 second
					UtilSystem.sleep(1000);

				}

			}

		});

	}

	private synchronized int getGetIndex(){
		return this.getIndex;
	}

	/**
	 * Incremented on each GET; the passive threads compare against it under the same monitor.
	 */
	private synchronized void incrementGetIndex(){
		this.getIndex += 1;
	}

	//MeasurementData
	private void updateIperf3(MeasurementData tcpUl, MeasurementData tcpDl, MeasurementData udpUl, MeasurementData udpDl){

		// Runs up to four iperf3 tests in order TCP-UL, TCP-DL, UDP-UL, UDP-DL, skipping null
		// slots, and stores each rate in bits per second. The kill timeout adds 5 seconds to
		// duration plus omission; for example, 10 and 2 give timeout 17.
		String timeoutPath = Execution.which("timeout");
		String iperf3Path = Execution.which("iperf3");

		//timeout
		int timeout = this.config.iperf3Duration() + this.config.iperf3Omission() + 5; //more than the duration including omission

		//iperf3 options
		String baseCommand = String.format(
			"%s %d %s -c %s -p %s -t %d -f k -O %s --json",
			timeoutPath,
			timeout,
			iperf3Path,
			this.config.remoteIP(),
			this.config.iperf3RemotePort(),
			this.config.iperf3Duration(),
			this.config.iperf3Omission()
		);
		
		//test
		MeasurementData[] dataList = {tcpUl, tcpDl, udpUl, udpDl};
		// Indexed in step with dataList: -R reverses direction for downlink, and the UDP tests use
		// -u with a 15 Mbit/s target.
		String[] protoDirArgs = {" ", " -R", " -u -b 15m", " -u -b 15m -R"};
		String[] protoDirNames = {"TCP-UL", "TCP-DL", "UDP-UL", "UDP-DL"};

		for(int i = 0; i < 4; i++){

			//shorthand
			MeasurementData data = dataList[i];
			// Indexes 2 and 3 are the UDP entries in the arrays above.
			boolean isUDP = (i >= 2);

			//run
			if(data != null){

				//command for iperf3
				String command = baseCommand + protoDirArgs[i];

				//initial iperf3 session activation or session renewal
				if(this.config.iperf3RemoteSessionRenewEnabled()){

					// Asks the remote control server to (re)start its iperf3 listener before each
					// test and repeats until the request is written without an IOException.
					while(true){

						//re-run the session until the request succeeds
						{

							//Client
							Client client = null;

							try {

								//connection
								client = new Client(this.config.remoteIP(), this.config.remoteControlServerPort());
			
								//command
								String comm = "IPERF3 " + this.config.iperf3RemotePort();

								//write
								String line = Encryption.encodeLine(comm);
								client.writeLine(line);
								client.close();
			
							} catch (IOException e) {
			
								e.printStackTrace();
								// The finally block still runs before the loop repeats, so each
								// failed attempt also waits 2 seconds.
								continue;
								
							}finally {
			
								// Gives the remote side time to bring the listener up before the
								// test starts.
								UtilSystem.sleep(2000);
								if(client != null) {
									client.close();
								}
			
							}

						}

						break;

					}

				}

				// Any failure, whether a bad run, non-JSON output or a missing field, falls to the
				// catch and records 0 bps for that test.
				try{

					//get iperf3 results
					String jsonOutput = Execution.executeAndGetSTDOUTAsString(command);
						
					//parse
					JsonObject json = JsonParser.parseString(jsonOutput).getAsJsonObject();

					System.out.println(command);
					System.out.println(json);
					
					//end
					json = json.getAsJsonObject("end");

					//obtain "sum"
					json = json.getAsJsonObject(isUDP && json.has("sum") ? "sum" : "sum_received");

					//get bps
					double rate = json.get("bits_per_second").getAsDouble();

					//set
					data.update(rate);

					//report
					System.out.printf("[UPDATE] %s=%.1f\n", protoDirNames[i], rate);
			
				} catch(Exception e){

					//report
					e.printStackTrace();
					// Records a rate of zero so the measurement still advances for this round.
					data.update(0.0); //0 bps

				}
			
			}

		}

		//wait for other tests to end
		UtilSystem.sleep(2000);

	}

	//MeasurementData
	private void updateLocalRSSISNR(MeasurementData localRSSIData, MeasurementData localSNRData){
		
		//command
		String command = "/home/pi/nrc_pkg/script/cli_app show signal";
		
		// Reads signal data from cli_app, updates both measurements from the first matching line,
		// then sleeps localRSSISNRPeriod seconds. Parse errors are printed and the sleep still
		// happens.
		try {
	
			String stdout = null;
			// Shares the lock with getStatus so two cli_app invocations never overlap.
			synchronized(this.lockCliApp) {
				stdout = Execution.executeAndGetSTDOUTAsString(command);
			}

			//split lines
			String[] lines = stdout.split("\n");

			//find rssi and snr line
			for(String line : lines){

				//trim
				line = line.trim();

				// Every line holding both words triggers an update, not only the first one.
				if(line.contains("rssi") && line.contains("snr")){
					
					//rssi
					line = line.substring(line.indexOf("rssi"));
					// For example, "rssi : -45  snr : 30" is cut to start at "rssi", and the text
					// between ':' and "snr" trims to -45.
					int rssi = Integer.parseInt(line.substring(line.indexOf(":")+1, line.indexOf("snr")).trim());

					//snr
					line = line.substring(line.indexOf("snr"));
					// After cutting to "snr : 30", the text after ':' parses to 30.
					int snr = Integer.parseInt(line.substring(line.indexOf(":")+1).trim());

					//update
					localRSSIData.update(rssi);
					localSNRData.update(snr);

					System.out.printf("[UPDATE] RSSI(LOCAL)=%d SNR(LOCAL)=%d\n", rssi, snr);

				}

			}
	
		} catch (Exception e) {
	
			e.printStackTrace();
	
		}
	
		//wait
		UtilSystem.sleep(this.config.localRSSISNRPeriod() * 1000);

	}

	/**
	 * Throws NumberFormatException on any non-integer element.
	 */
	private int[] stringsToInts(String[] strings){
		int[] ints = new int[strings.length];
		for(int i = 0; i < strings.length; i++) {
			ints[i] = Integer.parseInt(strings[i]);
		}
		return ints;
	}

	private String getNetworkAddress(String ip, String netmask) {

		//shorthand
		int[] splitIP = this.stringsToInts(ip.split("[.]"));
		int[] splitNetmask = this.stringsToInts(netmask.split("[.]"));
		int[] splitAnd = new int[4];

		//And
		for(int i = 0; i < 4; i++) {
			splitAnd[i] = splitIP[i] & splitNetmask[i];
		}

		//format
		String networkAddress = String.format(
			"%d.%d.%d.%d",
			splitAnd[0], splitAnd[1], splitAnd[2], splitAnd[3]
		);

		//return
		return networkAddress;

	}

	/**
	 * Parses ifconfig output block by block and returns the ether address of the first interface
	 * whose subnet also contains the remote IP, or null if none does.
	 */
	private String getLocalMACAddress() {

		//command
		String command = "ifconfig";
		Execution execution = new Execution(command);
		execution.run();

		//lines
		String stdout = new String(execution.stdout());
		String[] lines = stdout.split("\n");

		//ifconfig parser
		String interfaceName = null;
		String ip = null;
		String netmask = null;
		String ether = null;

		//remote IP
		String remoteIP = this.config.remoteIP();

		for(String line : lines) {

			//reset
			if(line.contains(": ")) {
				// A line holding ": " starts a new interface block, so the values collected for
				// the previous interface are discarded.
				interfaceName = line.substring(0, line.indexOf(':'));
				ip = null; netmask = null; ether = null;

			//netmask line
			} else if(line.contains("netmask")) {

				//split by spaces
				String[] fields = line.trim().split("\\s+");

				//assign
				ip = fields[1];
				netmask = fields[3];

			//ether line
			} else if(line.contains("ether")) {

				String[] fields = line.trim().split("\\s+");
				ether = fields[1];

			}

			//completed?
			if(ip != null && netmask != null && ether != null) {

				//compare network address
				String networkAddressLocal = this.getNetworkAddress(ip, netmask);
				// The remote address is masked with the local netmask, so both sides are compared
				// on the same subnet size.
				String networkAddressRemote = this.getNetworkAddress(remoteIP, netmask);

				//report
				System.out.printf("%s/%s/%s/%s\n", interfaceName, ip, netmask, ether);

				//check equality
				if(networkAddressLocal.equals(networkAddressRemote)) {

					//found
					return ether;

				}

			}

		}

		//not found
		return null;

	}

	/**
	 * Sleeps the configured period first, then sends "RSSI_SNR <local MAC>" to the remote control
	 * server and expects a reply of the form {"rssi_snr":{"rssi":n,"snr":n}}.
	 */
	private void updateRemoteRSSISNR(MeasurementData remoteRSSIData, MeasurementData remoteSNRData) {

		//wait
		UtilSystem.sleep(this.config.remoteRSSISNRPeriod() * 1000);
		
		//get the local MAC address
		String localMACAddress = this.getLocalMACAddress();

		//if not found
		if(localMACAddress == null) {

			// Returns after a short pause without updating, so this GET's round yields no remote
			// values.
			System.out.println("[MESSAGE] Local MAC address not found.");
			UtilSystem.sleep(1000);
			return;

		}
	
		//TCP
		Client client = null;
		
		try {
	
			//connection
			client = new Client(this.config.remoteIP(), this.config.remoteControlServerPort());
	
			//write
			String line = Encryption.encodeLine("RSSI_SNR " + localMACAddress);
			client.writeLine(line);
	
			//read
			String response = Encryption.decodeLine(client.readLine());
	
			//parse
			JsonObject jsonRSSISNR = JsonParser.parseString(response).getAsJsonObject();
			// Only IOException is caught here; a malformed reply throws out to the passive runner,
			// which prints it and retries after 1 second.
			jsonRSSISNR = jsonRSSISNR.get("rssi_snr").getAsJsonObject();
	
			//getters
			int rssi = jsonRSSISNR.get("rssi").getAsInt();
			int snr = jsonRSSISNR.get("snr").getAsInt();
	
			//update
			remoteRSSIData.update(rssi);
			remoteSNRData.update(snr);
	
			System.out.printf("[UPDATE] RSSI(REMOTE)=%d SNR(REMOTE)=%d\n", rssi, snr);
	
		} catch (IOException e) {
	
			e.printStackTrace();
			UtilSystem.sleep(2000);
			
		}finally {
	
			if(client != null) {
				client.close();
			}
	
		}
	
	}

	//rtt
	private void updatePing(MeasurementData rttData) {

		//ping path
		String pingPath = Execution.which("ping");
		// Sends one echo request to the remote IP, parses the round trip from the reply line, and
		// then sleeps pingPeriod seconds whether or not a reply was parsed.
		String command = String.format("%s %s -c 1", pingPath, this.config.remoteIP());

		try {

			//command
			Execution execution = new Execution(command);
			execution.run();
			byte[] stdout = execution.stdout();

			//split lines
			String[] lines = (new String(stdout)).split("\n");

			//output
			for(String line : lines) {

				//trim
				line = line.trim();

				//available
				if(line.contains("time=") && line.endsWith("ms")) {

					// For example, "... time=12.3 ms" yields the text between "time=" and the
					// trailing "ms", trimmed to 12.3.
					line = line.substring(line.indexOf("time=")+5, line.length()-2).trim(); //time= and ms
					double rtt = Double.parseDouble(line);

					//update
					rttData.update(rtt);

					//report
					System.out.printf("[UPDATE] RTT=%s\n", rtt);

				}

			}

		}catch(Exception e){

			e.printStackTrace();

		}

		//wait
		UtilSystem.sleep(this.config.pingPeriod() * 1000);

	}

	/**
	 * The order matters only for output: each block adds its measurements to the map before
	 * starting its thread, and HEAD and GET follow that insertion order.
	 */
	@Override
	public void preStart(){

		//GPS
		if(this.config.gpsEnabled()){
			
			//GPS instance
			this.gps = new GPSData();
			this.setGPSData(this.gps);

			//update continuously
			String path = this.config.gpsPath();
			// GPS is refreshed continuously, not once per GET, so GET always returns the latest
			// fix.
			this.updateAsynchronouslyForever(() -> {
				GPSData.updateGPS(path, gps);
			});

		}

		//iperf3
		if(this.config.iperf3Enabled()){	

			// Disabled directions stay null, and updateIperf3 skips them.
			MeasurementData tcpUl = null;
			MeasurementData tcpDl = null;
			MeasurementData udpUl = null;
			MeasurementData udpDl = null;

			if(this.config.iperf3TCPUplink()){
				tcpUl = new MeasurementData("TCP-UL[bps]", 0, 1e7, 1e-6, 1);
				this.addMeasurementData(tcpUl);
			}

			if(this.config.iperf3TCPDownlink()){
				tcpDl = new MeasurementData("TCP-DL[bps]", 0, 1e7, 1e-6, 1);
				this.addMeasurementData(tcpDl);
			}

			if(this.config.iperf3UDPUplink()){
				udpUl = new MeasurementData("UDP-UL[bps]", 0, 1e7, 1e-6, 1);
				this.addMeasurementData(udpUl);
			}

			if(this.config.iperf3UDPDownlink()){
				udpDl = new MeasurementData("UDP-DL[bps]", 0, 1e7, 1e-6, 1);
				this.addMeasurementData(udpDl);
			}
			
			// Copies into variables that are never reassigned, as the lambda below requires; the
			// originals above are reassigned after their null initialization.
			MeasurementData tu = tcpUl;
			MeasurementData td = tcpDl;
			MeasurementData uu = udpUl;
			MeasurementData ud = udpDl;

			this.updateAsynchronouslyForeverPassively(() -> {
				this.updateIperf3(tu, td, uu, ud);
			});

		}

		//local RSSI and SNR
		if(this.config.localRSSISNREnabled()){
			
			MeasurementData localRSSIData = new MeasurementData("RSSI(LOCAL)[dBm]", -80, 0, 1, 0);
			MeasurementData localSNRData = new MeasurementData("SNR(LOCAL)[dB]", 0, 35, 1, 0);

			this.addMeasurementData(localRSSIData);
			this.addMeasurementData(localSNRData);

			this.updateAsynchronouslyForeverPassively(() -> {
				this.updateLocalRSSISNR(localRSSIData, localSNRData);
			});

		}

		//remote RSSI and SNR
		if(this.config.remoteRSSISNREnabled()){
		
			MeasurementData remoteRSSIData = new MeasurementData("RSSI(REMOTE)[dBm]", -80, 0, 1, 0);
			MeasurementData remoteSNRData = new MeasurementData("SNR(REMOTE)[dB]", 0, 35, 1, 0);

			this.addMeasurementData(remoteRSSIData);
			this.addMeasurementData(remoteSNRData);

			this.updateAsynchronouslyForeverPassively(() -> {
				this.updateRemoteRSSISNR(remoteRSSIData, remoteSNRData);
			});

		}

		//ping
		if(this.config.pingEnabled()) {

			// Captured by the lambda below, so it is not reassigned after this line.
			MeasurementData rttData = new MeasurementData("RTT[ms]", 1000, 0, 1, 0);
			this.addMeasurementData(rttData);

			this.updateAsynchronouslyForeverPassively(() -> {
				this.updatePing(rttData);
			});

		}

	}

	//handle STATUS message
	private void getStatus(JsonObject buf){

		//cli_app path
		String cli_app_path = "/home/pi/nrc_pkg/script/cli_app";

		//ifconfig
		buf.addProperty("ifconfig", Execution.executeAndGetSTDOUTAsString("ifconfig"));

		//cli_app
		synchronized(this.lockCliApp){
			// Both cli_app queries run under the lock used by updateLocalRSSISNR, so neither
			// overlaps a signal reading.
			buf.addProperty("cli_app(config)", Execution.executeAndGetSTDOUTAsString(cli_app_path + " show config"));
			buf.addProperty("cli_app(uinfo)", Execution.executeAndGetSTDOUTAsString(cli_app_path + " show uinfo 0"));
		}

	}

	/**
	 * Handles one command per connection: decodes the line, builds a JSON reply and writes it back
	 * encoded. An IOException is printed and no reply is sent.
	 */
	@Override
	public void handleClientRequest(Client client, String address) {

		try{

			//command
			String command = client.readLine();
			
			//decrypt
			command = Encryption.decodeLine(command);

			//report
			System.out.printf("[COMMAND(%s)] %s\n", address, command);
			
			//to send back
			JsonObject res = new JsonObject();

			//command switch
			switch(command){

				//simple status for pre-check
				case "HEAD":

					//version
					res.addProperty("version", "v1.0");
					// Reported as a fixed value here, independent of how the measurement threads
					// are started.
					res.addProperty("passive_mode", false);

					//data
					JsonObject measurementHead = new JsonObject();
					for(String key : this.measurements.keySet()){

						// Each entry is the measurement's own head() JSON, keyed by its name.
						measurementHead.add(key, this.measurements.get(key).head());

					}

					//"measurements" object
					res.add("measurements", measurementHead);

					break;

				//measurement values
				case "GET":

					//increment GET index
					this.incrementGetIndex();
					
					//GPS
					GPSData gpsData = this.getGPSData();
					// GPS is null when GPS is disabled in the configuration, and then the "gps"
					// key is omitted.
					if(gpsData != null){
						res.add("gps", gpsData.get());
					}
					
					//Measurement values
					JsonObject measurementGet = new JsonObject();
					for(String key : this.measurements.keySet()){
						
						// Measurements triggered by the counter increment above run on other
						// threads and are not awaited, so these are the values already stored.
						measurementGet.add(key, this.measurements.get(key).get());

					}

					//"measurements" object
					res.add("measurements", measurementGet);

					break;

				//status
				case "STATUS":
					
					//get status
					this.getStatus(res);
					break;

				//unknown
				default:
					System.err.printf("[ERROR(%s)] Unknown Command: %s\n", address, command);
					// Unknown commands get no reply at all; the client only sees the connection
					// end.
					return;

			}

			//to line
			String line = res.toString();

			//encrypt
			line = Encryption.encodeLine(line);

			//write
			client.writeLine(line);

		}catch(IOException e){

			e.printStackTrace();

		}

	}

}
