package Map;

/*
 * This serves as a BONUS feature of SatelliteMap. 
 * The user can use this class to interpolate between two corner coordinates 
 * of a Mercator map and obtain an interpolated latitude and longitude value.
 * 
 * This is an immutable class.
 */
public class WebMercatorConverter {
	private double phi1, psi1, phi2, psi2;
	private double x1, y1, x2, y2;

	/**
	 * When all four values are zero, x1..y2 stay zero. Ratios then come out NaN, and getPsi/getPhi
	 * return -180 and about 85.05.
	 */
	public WebMercatorConverter(double phi1, double psi1, double phi2, double psi2) {
		this.phi1 = phi1;
		this.psi1 = psi1;
		this.phi2 = phi2;
		this.psi2 = psi2;
		
		/*
		 * Compute the normalized resource coordinates eagerly.
		 * Skipped when all coordinates are zero (i.e. using only ratios / pixels)
		 */
		if(phi1 != 0 || psi1 != 0 || phi2 != 0 || psi2 != 0) {
			this.x1 = WebMercator.psiToNormalizedResourceX(psi1);
			this.y1 = WebMercator.phiToNormalizedResourceY(phi1);
			this.x2 = WebMercator.psiToNormalizedResourceX(psi2);
			this.y2 = WebMercator.phiToNormalizedResourceY(phi2);
		}
	}
	
	/*
	 * Get the initial (1st) latitude/longitude.
	 * The values may be zero, which is interpreted by a SatelliteMap
	 * as invalid GPS data.
	 */
	public double getStartPhi() { return phi1; }
	public double getStartPsi() { return psi1; }
	
	/*
	 * Get the final (2nd) latitude/longitude.
	 * The values may be zero, which is interpreted by a SatelliteMap
	 * as invalid GPS data.
	 */
	public double getEndPhi() { return phi2; }
	public double getEndPsi() { return psi2; }
	
	/*
	 * Return the corresponding ratio x/y given a latitude and a longitude.
	 */
	public double getRatioX(double psi) {
		// Corner longitudes must differ, or this divides by zero. Ratio 0 is the first corner and
		// 1 is the second.
		return (WebMercator.psiToNormalizedResourceX(psi) - x1) / (x2 - x1);
	}
	
	public double getRatioY(double phi) {
		// Interpolation is in Mercator Y, not degrees, so the latitude halfway between the corners
		// does not give ratio 0.5.
		return (WebMercator.phiToNormalizedResourceY(phi) - y1) / (y2 - y1);
	}
	
	/*
	 * Return the latitude / longitude given a pair of ratio.
	 */
	public double getPsi(double ratioX) {
		// A ratio outside 0..1 extrapolates beyond the corners.
		return WebMercator.normalizedResourceXToPsi(x1 + ratioX * (x2 - x1));
	}
	
	public double getPhi(double ratioY) {
		return WebMercator.normalizedResourceYToPhi(y1 + ratioY * (y2 - y1));
	}
}
