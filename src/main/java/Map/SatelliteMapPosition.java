/*
 * Immutable snapshot of one map point: a measured value, its pixel position, its position as a
 * fraction of the image size, and optionally latitude and longitude.
 */
package Map;

public class SatelliteMapPosition {
    
    public final double value;
    public final int pixelX, pixelY;
    public final double ratioX, ratioY;
    public final boolean latitudeLongitudeValid;
    public final double latitude, longitude;
    
    public SatelliteMapPosition(double value, int pixelX, int pixelY, double ratioX, double ratioY, boolean latitudeLongitudeValid, double latitude, double longitude) {
        this.value = value;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.latitudeLongitudeValid = latitudeLongitudeValid;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public SatelliteMapPosition(double value, int pixelX, int pixelY, double ratioX, double ratioY) {
        // Without GPS data the validity flag is false and latitude and longitude stay 0, so check
        // latitudeLongitudeValid before reading them.
        this(value, pixelX, pixelY, ratioX, ratioY, false, 0, 0);
    }
    
    @Override
    public String toString() {
        return String.format("SatelliteMapPosition[value=%s,pixelX=%s,pixelY=%s,ratioX=%s,ratioY=%s,latitudeLongitudeValid=%s,latitude=%s,longitude=%s]", value, pixelX, pixelY, ratioX, ratioY, latitudeLongitudeValid, latitude, longitude);
    }
}
