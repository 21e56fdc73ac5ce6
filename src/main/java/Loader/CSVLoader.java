/*
 * Reads a CSV file of indexed samples together with a map image, and builds an index-to-position
 * map and a per-column map of index-to-measurement. Header columns from position 8 onward name the
 * measurement series. A row's position is projected from latitude and longitude (columns 5 and 6)
 * onto image pixels when the image file name carries four GPS numbers; otherwise it comes from
 * columns 1 and 2. Instances are built only through load.
 */
package Loader;

import Data.XY;

import Map.WebMercatorConverter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CSVLoader
{
	
	/**
	 * Fixed column positions in each row; columns 3, 4 and 7 are never read.
	 */
	private static int COL_OFFSET_INDEX = 0;
	
	private static int COL_OFFSET_POSITION_X = 1;
	
	private static int COL_OFFSET_POSITION_Y = 2;
	
	private static int COL_OFFSET_LATITUDE = 5;
	
	private static int COL_OFFSET_LONGITUDE = 6;
	
	private static int COL_OFFSET_DATA = 8;
	
	private Map<Long, XY> coordinates;
	
	private Map<String, Map<Long, Double>> measurements;
	
	private CSVLoader(Map<Long, XY> coordinates, Map<String, Map<Long, Double>> measurements)
	{
		this.coordinates = coordinates;
		this.measurements = measurements;
	}
	
	// reads four comma-separated GPS values placed after the last '$' in the file name
	private static double[] extractMapGPSInfo(File mapImageFile)
	{
		// For example, "map$1.0,2.0,3.0,4.0.png" yields the values 1.0, 2.0, 3.0 and 4.0. The
		// method returns null when there is no '$', when fewer than four fields are present, or
		// when a field does not parse; fields beyond the fourth are ignored.
		double[] ret;
		
		String name = mapImageFile.getName();
		
		try {
			
			int pos, start, end;
			
			pos = name.lastIndexOf("$");
			if (pos == -1) return null;
			start = pos + 1;
			
			pos = name.lastIndexOf(".");
			end = pos;
			
			name = name.substring(start, end);
			
			String[] fields = name.split(",");
			ret = new double[4];
			for (int i = 0; i < 4; i++) {
				ret[i] = Double.parseDouble(fields[i].trim());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
	
	public static CSVLoader load(File csvFile, File mapImageFile) throws IOException
	{
		System.out.println("<LOADING FROM CSV>");
		
		// PASS 0 : load image
		BufferedImage mapImage = ImageIO.read(mapImageFile);
		// ImageIO.read returns null for an unrecognized image format; that case becomes an
		// IOException here.
		if (mapImage == null) throw new IOException("The image could not be decoded: " + mapImageFile);
		final int mapWidth = mapImage.getWidth();
		final int mapHeight = mapImage.getHeight();
		
		// PASS 0.5 : extract map GPS info from file name
		double[] gpsInfo = CSVLoader.extractMapGPSInfo(mapImageFile);
		
		// Stays null without GPS info; it is used only inside the gpsInfo != null branch.
		WebMercatorConverter mercatorConverter = null;
		if (gpsInfo != null) {
			mercatorConverter = new WebMercatorConverter(gpsInfo[0], gpsInfo[1], gpsInfo[2], gpsInfo[3]);
		}
		
		// LinkedHashMap keeps the order in which rows appear in the file.
		Map<Long, XY> coordinates = new LinkedHashMap<Long, XY>();
		Map<String, Map<Long, Double>> measurements = new LinkedHashMap<String, Map<Long, Double>>();
		
		// The whole file is read into memory, and the first line must be the header. An empty file
		// makes lines.next() throw NoSuchElementException.
		Iterator<String> lines = Files.readAllLines(csvFile.toPath()).iterator();

		// PASS 1 : build dataset map
		String[] headerFields = lines.next().split(",");
		
		final int colCount = headerFields.length;
		// For example, 10 header columns give 2 keys, taken from columns 8 and 9. Fewer than 8
		// columns give a negative size, and the array creation throws NegativeArraySizeException.
		final int dataKeyCount = colCount - COL_OFFSET_DATA;
		
		String[] dataKeys = new String[dataKeyCount];
		for (int i = 0; i < dataKeyCount; i++) {
			String dataKey = headerFields[i + COL_OFFSET_DATA].trim();
			dataKeys[i] = dataKey;
			measurements.put(dataKey, new LinkedHashMap<Long, Double>());
		}
		
		// PASS 2 : load data
		while (lines.hasNext()) {
			
			String line = lines.next().trim();
			
			// : consume empty line
			System.out.println(line);
			if (line.isEmpty()) continue;
			
			// The limit of -1 keeps trailing empty fields, so blank cells at the end still occupy
			// positions in the array.
			String[] fields = line.split(",", -1);
			
			System.out.println(line);
			
			// A bad index is not caught and ends the whole load with NumberFormatException.
			long index = Long.parseLong(fields[COL_OFFSET_INDEX]);
			
			// XY from GPS
			double x = -1;
			double y = -1;
			boolean xySetViaGPS = false;
			
			// GPS positions are used only when both cells are non-empty; otherwise the row falls
			// back to columns 1 and 2.
			if (gpsInfo != null) {
				String latString = fields[COL_OFFSET_LATITUDE].trim();
				String lonString = fields[COL_OFFSET_LONGITUDE].trim();
				if (!latString.isEmpty() && !lonString.isEmpty()) {
					double lat = Double.parseDouble(latString);
					double lon = Double.parseDouble(lonString);
					
					// The ratio is scaled by the image size to give pixel coordinates.
					x = mercatorConverter.getRatioX(lon) * mapWidth;
					y = mercatorConverter.getRatioY(lat) * mapHeight;
					
					xySetViaGPS = true;
					System.out.println("GPS Coordinate Available");
				}
			}
			
			// : position
			if (!xySetViaGPS) {
				// Parsed as whole numbers, so a decimal position throws NumberFormatException.
				x = Long.parseLong(fields[COL_OFFSET_POSITION_X]);
				y = Long.parseLong(fields[COL_OFFSET_POSITION_Y]);
			}
			
			XY xy = new XY(x, y);
			// A repeated index replaces the earlier position.
			coordinates.put(index, xy);
			
			// : data
			for (int i = 0; i < dataKeyCount; i++) {
				// Each cell is guarded separately: a bad value, or a row shorter than the header,
				// logs the line and moves on to the next column.
				try {
					String dataKey = headerFields[i + COL_OFFSET_DATA].trim();
					String valueString = fields[i + COL_OFFSET_DATA].trim();
					if (!valueString.isEmpty()) {
						double value = Double.parseDouble(valueString);
						// An empty cell adds no entry, so a series map may lack some indexes.
						measurements.get(dataKey).put(index, value);
					}
				}
				catch (Exception e) {
					System.err.println("[LINE PARSE ERROR] " + line);
				}
			}
		}
		
		return new CSVLoader(coordinates, measurements);
	}
	
	public Map<Long, XY> getCoordinates() { return this.coordinates; }
	
	public Map<String, Map<Long, Double>> getMeasurements() { return this.measurements; }
}
