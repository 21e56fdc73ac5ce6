/*
 * Runs a TCP server that reports radio measurements from a modem reached over a serial port, plus
 * an optional GPS fix. preStart creates and configures the modem link, registers RSSI, SNR and
 * rate measurements, and starts endless background loops: one re-runs the rate sweep, and one
 * reads GPS when enabled. Client requests decode one line and answer "HEAD" or "GET" with encoded
 * JSON built from the shared measurement map and GPS object. preStart must run before updateRate,
 * because initializeDUT is what creates dut and sets payloadSize.
 */
package Server.STA.NRC5292Modem;

import Main.Encryption;

import Server._Common.Client;
import Server._Common.GPSData;
import Server._Common.MeasurementData;
import Server._Common.TCPServer;

import Util.UtilSystem;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SWiSSSTAServer extends TCPServer {
	/*
	 * Configuration: Unchangeable
	 */
	private SWiSSSTAServerConfig config;
	
	/*
	 * Measurement: Changeable
	 */
	private GPSData gps;
	/**
	 * Keyed by measurement name; LinkedHashMap keeps insertion order, so HEAD and GET list RSSI,
	 * SNR and RATE in that order.
	 */
	private Map<String, MeasurementData> measurements = new LinkedHashMap<String, MeasurementData>();
	
	/*
	 * Other: Changeable
	 */
	private Serial dut;
	private int payloadSize;
	private int packetCount;
	private int txpwr;
	
	public SWiSSSTAServer(SWiSSSTAServerConfig config) {
		super(config.getServerPort());
		this.config = config;
	}

	private synchronized void setGPSData(GPSData gps) {
		this.gps = gps;
	}
	
	private synchronized GPSData getGPSData() {
		return this.gps;
	}

	private synchronized void addMeasurementData(MeasurementData measurement) {
		this.measurements.put(measurement.getName(), measurement);
	}

	/**
	 * The inner loop re-runs the task with no pause; an exception breaks out of it, is printed,
	 * and after a 1 s sleep the outer loop resumes, so the thread never ends.
	 */
	private Thread updateAsynchronouslyForever(Runnable runnable) {
		return UtilSystem.startThread(() -> {
			while (true) {
				try {
					while (true) {
						runnable.run();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					UtilSystem.sleep(1000);
				}
			}
		});
	}
	
	/**
	 * One round sweeps the MCS list, keeps the highest rate, then reads RSSI and SNR; an exception
	 * anywhere skips all three updates for that round.
	 */
	private void updateRate(MeasurementData rssiData, MeasurementData snrData, MeasurementData rateData) {
		try {
			/*
			 * Examine all MCS values and keep the highest measured goodput.
			 */
			int[] mcsList = {
					0,
					1,
					2,
					3,
					4,
					5,
					6,
					7,
					10
			};
			StringBuffer output = new StringBuffer();
			List<Integer> rates = new ArrayList<Integer>();
			for(int mcs : mcsList) {
				/*
				 * MCS#10 is only examined with a bandwidth of 1.
				 */
				if(mcs==10) {
					// MCS 10 is skipped unless the bandwidth is 1, so a sweep covers 9 values at 1
					// MHz and 8 otherwise.
					if(config.getBandwidth()!=1) {
						continue;
					}
				}
				/*
				 * Change MCS and measure rate
				 */
				dut.query("set packet mcs %d", mcs);
				output.setLength(0);
				// A single '%' is sent, then bytes are read until the text ends with "Done"; the
				// time from just after the send to "Done" is the test duration.
				dut.write('%');
				long timeInit = System.currentTimeMillis();
				long timeEnd = 0;
				while(true) {
					char c = (char)dut.readBlocking();
					output.append(c);
					System.out.print(c);
					if(output.toString().endsWith("Done")) {
						timeEnd = System.currentTimeMillis();
						break;
					}
				}
				// Any bytes after "Done" are drained too, so that the last line holds the success
				// count.
				while(dut.availableBytesExist()) {
					char c = (char)dut.readBlocking();
					output.append(c);
					System.out.print(c);
				}
				String[] lines = output.toString().trim().split("\n");
				//The success count follows the '=' of the last line.
				String line = lines[lines.length-1];
				String[] fields = line.substring(line.indexOf("=")+1).trim().split("\\s+");
				int successCount = Integer.parseInt(fields[0]);
				// 8000 converts bytes per millisecond to bits per second; for example, 1500-byte
				// packets with 50 successes in 2000 ms give 8000*1500*50/2000 = 300000 bps.
				double bps = 8000.0*payloadSize*successCount/(timeEnd-timeInit);
				rates.add((int)bps);
			}
			// Rates are never negative, so starting at 0 is enough; a sweep with no successes
			// reports 0.
			int rateMax = 0;
			for(int rate : rates) {
				if(rateMax<rate) {
					rateMax = rate;
				}
			}
			/*
			 * RSSI / SNR
			 */
			String rxStatsLine = dut.query("show mac simple_rx").split("\n")[1];
			String[] rxStatsFields = rxStatsLine.split("\\s+");
			int rssi = Integer.parseInt(rxStatsFields[1]);
			int snr = Integer.parseInt(rxStatsFields[11]);
			rssiData.update(rssi);
			snrData.update(snr);
			rateData.update(rateMax);
		}
		catch(Exception e) {
			e.printStackTrace();
			// the same back-off as a failure of the update loop
			UtilSystem.sleep(1000);
		}
	}
	
	private void initializeDUT() {
		payloadSize = 1500;
		// The packet count scales with bandwidth: 50 at 1 MHz and 200 at 4 MHz.
		packetCount = 50*config.getBandwidth();
		txpwr = 3;
		dut = new Serial();
		dut.connect(config.getDUTSerialPort());
		try {
			dut.query("");
			String args = null;
			// Only bandwidths 1, 2 and 4 map to modem arguments; any other value ends the process
			// before the modem is configured.
			switch(config.getBandwidth()) {
			case 1: {
				args = "1m 1m 1";
				break;
			}
			case 2: {
				args = "2m 2m 0";
				break;
			}
			case 4: {
				args = "4m 4m 1";
				break;
			}
			default: {
				System.err.println("[ERROR] Invalid Bandwidth");
				System.exit(1);
				break;
			}
			}
			dut.query("set packet off");
			dut.query("modem freq_bw_prim %.1f %s", config.getFrequency(), args);
			// Gain is 26 plus txpwr, so 29 here.
			dut.query("modem txgain %d", 26+txpwr);
			dut.query("set packet length %d", payloadSize);
			dut.query("set packet count %d", packetCount);
			dut.query("set packet ack on");
		}
		catch(InterruptedException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	@Override
	public void preStart() {
		/*
		 * Configure GPS units.
		 */
		if(config.gpsEnabled()) {
			gps = new GPSData();
			setGPSData(gps);
			String gpsSerialPort = config.gpsSerialPort();
			Serial gpsSerial = new Serial();
			if(!gpsSerial.connect(gpsSerialPort)) {
				System.err.println("[ERROR] Could not connect to the GPS device.");
				System.exit(1);
			}
			gpsSerial.getSerialPort().setComPortTimeouts(
				65536,
				256,
				4096);
			// The GPS object is updated in place by this loop and read by GET through getGPSData.
			updateAsynchronouslyForever(() -> {
				GPSData.updateGPS(gpsSerial.getSerialPort(), gps);
			});
		}
		/*
		 * Configure DUT
		 */
		initializeDUT();
		MeasurementData rssiData = new MeasurementData("RSSI[dBm]", -90.0, -30.0, 1.0, 0);
		MeasurementData snrData = new MeasurementData("SNR[dB]", 0.0, 35.0, 1.0, 0);
		// The rate range scales with bandwidth: 2.5e6 at 1 MHz and 1.0e7 at 4 MHz.
		MeasurementData rateData = new MeasurementData("RATE[bps]", 0.0, config.getBandwidth()*2.5e+6, 1.0, 0);
		addMeasurementData(rssiData);
		addMeasurementData(snrData);
		addMeasurementData(rateData);
		// The lambda holds the same instances stored in the map, so updates from this thread show
		// up in GET replies.
		updateAsynchronouslyForever(() -> {
			updateRate(rssiData, snrData, rateData);
		});
	}
	
	@Override
	public void handleClientRequest(Client client, String address) {
		try {
			String command = client.readLine();
			command = Encryption.decodeLine(command);
			System.out.printf("[COMMAND(%s)] %s\n", address, command);
			JsonObject res = new JsonObject();
			switch(command) {
				case "HEAD": {
					res.addProperty("version", "v1.0");
					res.addProperty("passive_mode", false);
					JsonObject measurementHead = new JsonObject();
					for(String key: this.measurements.keySet()) {
						measurementHead.add(key, this.measurements.get(key).head());
					}
					res.add("measurements", measurementHead);
					break;
				}
				case "GET": {
					/*
					 * GPS
					 */
					GPSData gpsData = getGPSData();
					// gps stays null when GPS is disabled, so the "gps" field is then omitted.
					if(gpsData!=null) res.add("gps", gpsData.get());
					/*
					 * Measurement
					 */
					JsonObject measurementGet = new JsonObject();
					for(String key: measurements.keySet()) {
						measurementGet.add(key, measurements.get(key).get());
					}
					res.add("measurements", measurementGet);
					break;
				}
				default: {
					System.err.printf("[ERROR(%s)] Unknown Command: %s\n", address, command);
					return;
				}
			}
			String line = res.toString();
			line = Encryption.encodeLine(line);
			client.writeLine(line);
			// Waits 100 ms after each reply before returning.
			UtilSystem.sleep(100);
		}
		catch(IOException e) {
			e.printStackTrace();
		}		
	}
}
