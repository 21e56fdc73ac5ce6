/*
 * Parses lines of the form "index,x,y" into an insertion-ordered map from index to XY, skipping
 * blank lines and printing each entry. A repeated index replaces the earlier point.
 */
package Loader;

import Data.XY;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoordinatesFileLoader
{

	public static Map<Long, XY> load(File file) throws IOException
	{
		Map<Long, XY> map = new LinkedHashMap<Long, XY>();

		try {
			
			long number;
			int x;
			int y;
			
			System.out.println("<LOADING COORDINATES>");
			
			List<String> lines = Files.readAllLines(file.toPath());
			for (String line : lines) {

				// : trim
				line = line.trim();

				// : consume empty line
				if (line.isEmpty())
					continue;

				// : get fields
				String[] fields = line.split(",", -1);

				// : get number
				number = Long.parseLong(fields[0]);
				
				// : map
				x = Integer.parseInt(fields[1]);
				// x and y must be integers. A decimal value, a missing field or a bad index throws
				// an exception that is not caught here and leaves load; fields after the third are
				// ignored.
				y = Integer.parseInt(fields[2]);
				
				map.put(number, new XY(x, y));
				System.out.printf("%s\t%s,%s\n", number, x, y);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// the caller reports the file that could not be read
			throw e;
		}

		return map;
	}
}
