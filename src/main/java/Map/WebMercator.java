/*
 * Static helpers for Web Mercator math: great-circle distance in meters and conversion between
 * degrees and normalized coordinates in 0..1, with the inverse functions undoing the forward ones.
 */
package Map;

public class WebMercator {
	
    private static final double PI = Math.PI;
    private static final double NRSC_TO_GEOLOC = 2 * PI;
    private static final double GEOLOC_TO_NRSC = 1 / NRSC_TO_GEOLOC;
    private static final double DEG_TO_RAD = PI / 180.0;
    private static final double RAD_TO_DEG = 180.0 / PI;
    private static final double EARTH_RADIUS_IN_METERS = 6371000.0D;

    public static double distanceInMeter(double phi1, double psi1, double phi2, double psi2) {
    	phi1 *= DEG_TO_RAD;
    	phi2 *= DEG_TO_RAD;
    	psi1 *= DEG_TO_RAD;
    	psi2 *= DEG_TO_RAD;
    	double deltaPhi = phi2 - phi1;
    	double deltaPsi = psi2 - psi1;

        double p = Math.sin(deltaPhi / 2);
        double q = Math.sin(deltaPsi / 2);
        double a = p * p + Math.cos(phi1) * Math.cos(phi2) * q * q;
        // Haversine formula with a 6371 km mean earth radius; points one degree of latitude apart
        // on one meridian give c ≈ 0.017453 rad and about 111195 m.
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return EARTH_RADIUS_IN_METERS * c;
    }

    /*
     *  Converts a geolocalized (latitude, longitude) pair to a
     *  "Normalized Resource Coordinate" (NRSC) pair (x,y) instead: 
     *
     *  Note that: 
     *      (0 <= x <= 1) and  (0 <= y <= 1).
     * 
     */
    public static double psiToNormalizedResourceX(double psi) {
        // Longitudes -180, 0 and 180 map to 0, 0.5 and 1.
        return GEOLOC_TO_NRSC * (DEG_TO_RAD * psi + PI);
    }
    
    public static double phiToNormalizedResourceY(double phi) {
        // Latitude 0 gives 0.5 and y falls toward 0 going north; the 0..1 range holds only for
        // latitudes within about ±85.05 degrees, and ±90 diverges.
        return GEOLOC_TO_NRSC * (PI - Math.log(Math.tan(PI/4 + (DEG_TO_RAD * phi)/2)));
    }
    
    //------------------------------------------------------------------------------------------- 
    
    /* Converts a Normalized Resource Coordinate pair (x,y) 
     * pair to a geolocalized (latitude, longitude) pair. 
     */   
    public static double normalizedResourceXToPsi(double normalizedResourceX) {
        return RAD_TO_DEG * (NRSC_TO_GEOLOC * normalizedResourceX - PI);
    }
    
    public static double normalizedResourceYToPhi(double normalizedResourceY) {
        return RAD_TO_DEG * 2.0 * (Math.atan(Math.exp(PI-(normalizedResourceY * NRSC_TO_GEOLOC))) - PI/4.0);
    }
}
