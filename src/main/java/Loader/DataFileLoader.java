/*
 * Reads lines of the form "index,type,value" and groups them into a map from type to (index to
 * value). Types and indexes both keep the order in which they first appear, and blank lines are
 * skipped.
 */
package Loader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataFileLoader
{
	public static Map<String, Map<Long, Double>> load(File file) throws IOException
	{
		Map<String, Map<Long, Double>> database = new LinkedHashMap<String, Map<Long, Double>>();
		
		try {
			System.out.println("<LOADING DATA>");
			
			String type;
			long number;
			double value;
			List<String> lines = Files.readAllLines(file.toPath());
			for (String line : lines) {
				
				// : trim
				line = line.trim();
				
				// : consume empty line
				if (line.isEmpty()) continue;
				
				String[] fields = line.split(",", -1);
				// The index field is not trimmed, so "7 ,temp,1.5" throws. Only IOException is
				// caught, so one malformed line ends the whole load.
				number = Long.parseLong(fields[0]);
				type = fields[1].trim();
				value = Double.parseDouble(fields[2]);
				
				// : initialize map
				if (!database.containsKey(type)) {
					database.put(type, new LinkedHashMap<Long, Double>());
				}
				Map<Long, Double> typeMap = database.get(type);
				
				// : map
				System.out.printf("%s,%s,%s\n", number, type, value);
				// A repeated index within a type keeps the last value read.
				typeMap.put(number, value);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// the caller reports the file that could not be read
			throw e;
		}
		
		return database;
	}
}
