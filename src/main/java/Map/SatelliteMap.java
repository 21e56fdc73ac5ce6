package Map;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/*
 * Represents a satellite map consisting of an image file and 
 * optionally the GPS coordinates of the top-left and bottom-right 
 * corners of the image for coordinate interpolation. 
 * 
 * The coordinates are read from the image filename, 
 * using the following naming convention.
 * 	1. When only the ratios are needed:
 * 		MAPNAME
 * 	2. When both top-left and bottom-right coordinates are needed:
 * 		MAPNAME$LATITUDE1,LONGITUDE1,LATITUDE2,LONGITUDE2,
 * 		where
 * 		MAPNAME = Name of the map.
 * 		(LATITUDE1,LONGITUDE1) = GPS coordinate of top-left corner.
 * 		(LATITUDE2,LONGITUDE2) = GPS coordinate of bottom-right corner.
 */
public class SatelliteMap {

	private String name;
	private double phi1, psi1, phi2, psi2; 			// Top-left and bottom-right coordinates 
	
	private BufferedImage image;
	private File imageFile;
	
	private WebMercatorConverter mercatorConverter;

	/*
	 * Private constructor. Use the static load method to create a class instance.
	 */
	private SatelliteMap() {}
	
	/*
	 * Loads the image and parses the map name and coordinates from the filename.
	 * A filename that cannot be parsed leaves the coordinates unset.
	 */
	public static SatelliteMap load(File f) throws Exception {
		SatelliteMap map = new SatelliteMap();
		String filename = f.getName();
		// Only the text after the last dot is removed, so with an extension present the decimal
		// points inside the coordinates survive.
		int index = filename.lastIndexOf('.');
		if(index != -1) filename = filename.substring(0, index);

		map.image = ImageIO.read(f);
		// ImageIO.read returns null when no installed reader can decode the file. Throwing here
		// means load never returns a map without an image.
		if(map.image == null) throw new Exception("Image file is corrupted.");
		
		// A malformed coordinate list is printed and swallowed, so load still returns the map with
		// its name set. Coordinates stay zero and the converter stays null.
		try {
			map.imageFile = f;
			map.name = filename;
			if(filename.contains("$")) {
				// Limit -1 keeps trailing empty strings. The convention's trailing comma yields an
				// empty fifth element, which is ignored.
				String arr[] = filename.split("[$]", -1);
				map.name = arr[0];
				String temp[] = arr[1].split(",", -1);		// Coordinate list.
				double phi1 = Double.parseDouble(temp[0]);	// Latitude of top-left point.
				double psi1 = Double.parseDouble(temp[1]);	// Longitude of top-left point.
				double phi2 = Double.parseDouble(temp[2]);	// Latitude of bottom-right point.
				double psi2 = Double.parseDouble(temp[3]);	// Longitude of bottom-right point.
				
				// The fields are assigned only after all four values have parsed, so the
				// coordinates are either all set or all left at zero.
				map.phi1 = phi1;
				map.psi1 = psi1;
				map.phi2 = phi2;
				map.psi2 = psi2;
				
				map.mercatorConverter = new WebMercatorConverter(phi1, psi1, phi2, psi2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[SatelliteMap]\n");
		sb.append(String.format("NAME         = %s\n", name));
		sb.append(String.format("TOP-LEFT     = (%s, %s)\n", phi1, psi1));
		sb.append(String.format("BOTTOM-RIGHT = (%s, %s)\n", phi2, psi2));
		sb.append("----------------------------------------------------------------\n");
		return sb.toString();
	}
	
	/*
	 * Returns the loaded image.
	 */
	public BufferedImage getImage() {
		return image;
	}
	
	/*
	 * Returns the file representing image.
	 */
	public File getImageFile() {
		return imageFile;
	}
	
	/*
	 * Returns true if at least one GPS coordinate is available, returns false otherwise
	 */
	public boolean gpsCoordinateAvailable() {
		// All four at zero is the "no coordinates" marker. A single nonzero value is enough to
		// count as available.
		if(phi1 == 0 && psi1 == 0 && phi2 == 0 && psi2 == 0) return false;
		return true;
	}
	
	public double getPhi1() {
		return phi1;
	}
	
	public double getPsi1() {
		return psi1;
	}
	
	public double getPhi2() {
		return phi2;
	}
	
	public double getPsi2() {
		return psi2;
	}
	
	public WebMercatorConverter getMercatorConverter() {
		return mercatorConverter;
	}
	
	/**
	 * No check is made on the values. The converter is rebuilt so it always matches the stored
	 * corners.
	 */
	public void setGPSCoordinates(double phi1, double psi1, double phi2, double psi2) {
		this.phi1 = phi1;
		this.psi1 = psi1;
		this.phi2 = phi2;
		this.psi2 = psi2;
		
		this.mercatorConverter = new WebMercatorConverter(phi1, psi1, phi2, psi2);
	}
	
	public String getImageFileExtension() {
		// Without a dot, lastIndexOf gives -1 and the whole filename is returned.
		return imageFile.getName().substring(imageFile.getName().lastIndexOf('.') + 1);
	}
}
