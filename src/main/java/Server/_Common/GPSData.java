/*
 * Holds the latest GPS position and satellite counts and fills them by parsing NMEA sentences line
 * by line, either from a file path or from a serial port. The two static updateGPS methods share
 * the same parsing: $GPGLL lines set the position, $GPGSV lines set the satellites in view and
 * $GPGSA lines set the satellites used in the fix. All setters and get are synchronized, so a
 * reader thread can update while another thread serializes the state to JSON.
 */
package Server._Common;

import Util.UtilSystem;

import com.fazecast.jSerialComm.SerialPort;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

public class GPSData
{
	/**
	 * index starts at -1 and rises by one per position update, so -1 means no position yet; time
	 * is the clock in milliseconds at that update.
	 */
	private long index = -1, time;
	private boolean locationAvailable;
	private double latitude, longitude;
	private int satInView, satFixed;

	public synchronized void update(double latitude, double longitude)
	{
		index++;
		time = System.currentTimeMillis();
		locationAvailable = true;
		this.latitude = latitude;
		this.longitude = longitude;

		System.out.printf("[GPS] %s %s\n", latitude, longitude);
	}

	public synchronized void updateSatInView(int count)
	{
		satInView = count;

		System.out.printf("[SAT] %s %s\n", satInView, satFixed);
	}

	public synchronized void updateSatFixed(int count)
	{
		satFixed = count;

		System.out.printf("[SAT] %s %s\n", satInView, satFixed);
	}

	public synchronized JsonObject get()
	{
		JsonObject res = new JsonObject();
		res.addProperty("index", index);
		res.addProperty("time", time);
		res.addProperty("elapsed", System.currentTimeMillis() - time);
		// Before the first position these are JSON nulls rather than zeros.
		res.addProperty("latitude", locationAvailable ? latitude : null);
		res.addProperty("longitude", locationAvailable ? longitude : null);
		res.addProperty("sat_in_view", satInView);
		res.addProperty("sat_fixed", satFixed);

		System.out.println("[GET] " + res);

		return res;
	}

	@Override
	public String toString()
	{
		return get().toString();
	}

	public static void updateGPS(String gpsPath, GPSData gps)
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(gpsPath));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				System.out.println(line);
				try
				{
					String[] z = line.split(",");
					if (line.startsWith("$GPGLL"))
					{
						// NMEA positions are (d)ddmm.mmmm; convert to decimal degrees
						String latString = z[1]; if (latString.isEmpty()) continue;
						// Latitude has two degree digits and longitude three: "4807.038","N" gives
						// 48 + 7.038/60 = 48.1173 and "01131.000","E" gives 11 + 31/60 = 11.5167.
						double latDegree = Double.parseDouble(latString.substring(0, 2));
						double latMinute = Double.parseDouble(latString.substring(2));
						String latDirection = z[2];
						double lat = latDegree + latMinute / 60;
						if (latDirection.equals("S")) lat = -lat;
						String lonString = z[3];
						double lonDegree = Double.parseDouble(lonString.substring(0, 3));
						double lonMinute = Double.parseDouble(lonString.substring(3));
						String lonDirection = z[4];
						double lon = lonDegree + lonMinute / 60;
						if (lonDirection.equals("W")) lon = -lon;
						gps.update(lat, lon);
					}
					else if (line.startsWith("$GPGSV"))
					{
						// Field 3 of $GPGSV is the total number of satellites in view.
						int satInView = Integer.parseInt(z[3]);
						gps.updateSatInView(satInView);
					}
					else if (line.startsWith("$GPGSA"))
					{
						// fields 3..14 hold the IDs of satellites used in the fix
						int satFixed = 0;
						// split drops trailing empty fields, so a line with fewer fields throws
						// here and the exception is only logged by the catch below.
						for (int i = 3; i < 15; ++i)
							if (!z[i].isEmpty())
								satFixed++;
						gps.updateSatFixed(satFixed);
					}
				}
				catch (Exception e)
				{
					// A malformed sentence is logged and skipped, so the loop goes on with the
					// next line.
					e.printStackTrace();
				}
			}
			// Reached when the file ends; the method then returns.
			UtilSystem.close(reader);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			UtilSystem.close(reader);
			// On failure the reader is closed and the method pauses before returning, leaving any
			// retry to the caller.
			UtilSystem.sleep(1000);
		}
	}

	/**
	 * Same parsing as the file variant, reading lines from the serial port's input stream until it
	 * ends.
	 */
	public static void updateGPS(SerialPort serial, GPSData gps)
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(serial.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				System.out.println(line);
				try
				{
					String[] z = line.split(",");
					if (line.startsWith("$GPGLL"))
					{
						// NMEA positions are (d)ddmm.mmmm; convert to decimal degrees
						String latString = z[1]; if (latString.isEmpty()) continue;
						double latDegree = Double.parseDouble(latString.substring(0, 2));
						double latMinute = Double.parseDouble(latString.substring(2));
						String latDirection = z[2];
						double lat = latDegree + latMinute / 60;
						if (latDirection.equals("S")) lat = -lat;
						String lonString = z[3];
						double lonDegree = Double.parseDouble(lonString.substring(0, 3));
						double lonMinute = Double.parseDouble(lonString.substring(3));
						String lonDirection = z[4];
						double lon = lonDegree + lonMinute / 60;
						if (lonDirection.equals("W")) lon = -lon;
						gps.update(lat, lon);
					}
					else if (line.startsWith("$GPGSV"))
					{
						int satInView = Integer.parseInt(z[3]);
						gps.updateSatInView(satInView);
					}
					else if (line.startsWith("$GPGSA"))
					{
						// fields 3..14 hold the IDs of satellites used in the fix
						int satFixed = 0;
						for (int i = 3; i < 15; ++i)
							if (!z[i].isEmpty())
								satFixed++;
						gps.updateSatFixed(satFixed);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			UtilSystem.close(reader);
			UtilSystem.sleep(1000);
		}
	}
}
