/*
 * Holds the latest known state of one node: its GPS fix, a value per measurement key, a selection
 * flag, a distance and a Marker built with the same id. updateGPS and updateMeasurements read JSON
 * and accept a reading only when its index is not -1 and differs from the last stored index, so
 * repeated polls of the same sample are ignored and callers learn what changed. GPS and
 * measurement access is synchronized on the instance, so another thread sees each update whole;
 * the selection, distance and GPS-enabled fields are not synchronized.
 */
package Map;

import Util.UtilTime;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NodeState implements Iterable<String> {

    private String id;

    /**
     * -1 means no reading yet; since index -1 is rejected, any first accepted index differs from
     * it.
     */
    private int gpsIndex = -1;
    private long gpsTime = -1;
    
    private double gpsLatitude;
    private double gpsLongitude;
    
    private int gpsSatInView = -1;
    private int gpsSatFixed = -1;
    
    private boolean gpsValid;

    private int distance;

    private boolean gpsEnabled = true;
    
    private Marker marker;
    
    private boolean selected;
    
    private Map<String, Integer> measurementIndices = new LinkedHashMap<>();
    private Map<String, Double> measurementValues = new LinkedHashMap<>();
    
    public NodeState(String id) {
        this.id = id;
        marker = new Marker(id);
    }
    
    @Override
    public String toString() {
        return id;
    }
    
    public String getID() {
        return id;
    }
    
    public void setGPSEnabled(boolean value) {
        gpsEnabled = value;
    }
    
    public boolean isGPSEnabled() {
        return gpsEnabled;
    }
    
    public synchronized boolean updateGPS(JsonObject gps) {
        try {

            int index = gps.get("index").getAsInt();
            
            // Invalid GPS data.
            if (index == -1) {
                // Marks the fix invalid but keeps the last index, time and coordinates.
                gpsValid = false;
                
                return false;
            }
            
            if (gpsIndex == index) {
                // Same index as last time means the same sample, so nothing changes, not even
                // gpsValid.
                return false;
            }
            
            // Time of receipt on this machine; the JSON carries no time.
            long time = UtilTime.inMilliseconds();
            double latitude = gps.get("latitude").getAsDouble();
            double longitude = gps.get("longitude").getAsDouble();
            
            int satInView = gps.get("sat_in_view").getAsInt();
            int satFixed = gps.get("sat_fixed").getAsInt();
            
            // State is written only after every key has been read, so a missing or mistyped key
            // throws first, leaves the old fix untouched and makes the method return false.
            gpsIndex = index;
            gpsTime = time;
            
            gpsLatitude = latitude;
            gpsLongitude = longitude;
            
            gpsSatInView = satInView;
            gpsSatFixed = satFixed;
            
            gpsValid = true;
            // Only the JSON path clears the marker's unsure flag; updateGPSManually leaves the
            // marker as it is.
            marker.setLocationUnsure(false);
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public synchronized void updateGPSManually(double latitude, double longitude) {
        // Moves the stored index on by one, e.g. 5 to 6, and records zero satellites for a
        // hand-entered position.
        gpsIndex++;
        gpsTime = UtilTime.inMilliseconds();
        
        gpsLatitude = latitude;
        gpsLongitude = longitude;
        
        gpsSatInView = 0;
        gpsSatFixed = 0;
        
        gpsValid = true;
    }
    
    public void setSelected(boolean value) {
        selected = value;
        marker.setSelected(value);
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public synchronized boolean getGPSValid() {
        return gpsValid;
    }
    
    public synchronized long getGPSTime() {
        return gpsTime;
    }
    
    public synchronized double getGPSLatitude() {
        return gpsLatitude;
    }
    
    public synchronized double getGPSLongitude() {
        return gpsLongitude;
    }
    
    public synchronized int getSatInView() {
        return gpsSatInView;
    }
    
    public synchronized int getSatFixed() {
        return gpsSatFixed;
    }
    
    public synchronized List<String> updateMeasurements(JsonObject measurements) {
        List<String> newMeasurementKeys = new ArrayList<>();
        
        for (String measurementKey : measurements.keySet()) {
            // A value that is not a JSON object throws here, outside the per-key try, and ends the
            // whole call.
            JsonObject measurementValue = measurements.get(measurementKey).getAsJsonObject();
            
            try {
                int index = measurementValue.get("index").getAsInt();
                
                // Reject invalid measurement data.
                if (index == -1) {
                    continue;
                }
                
                double value = measurementValue.get("value").getAsDouble();
                
                // Reject old data.
                if (measurementIndices.containsKey(measurementKey) && measurementIndices.get(measurementKey) == index) {
                    continue;
                }
                
                measurementIndices.put(measurementKey, index);
                measurementValues.put(measurementKey, value);
                
                // The returned list holds, in JSON order, only the keys that got a new value in
                // this call.
                newMeasurementKeys.add(measurementKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return newMeasurementKeys;
    }
    
    public synchronized double getMeasurementValue(String measurementKey) {
        // Unboxing makes this throw NullPointerException for a key that has never had a value.
        return measurementValues.get(measurementKey);
    }
    
    @Override
    public synchronized Iterator<String> iterator() {
        // Copies the keys while holding the lock, so a caller iterating outside it cannot be
        // disturbed by a concurrent update; order is the order keys first arrived.
        return new ArrayList<>(measurementIndices.keySet()).iterator();
    }
    
    /**
     * Returns 0 when the node has no measurements yet.
     */
    public int getMaxKeyLength() {
        int max = 0;
        for (String key : this) {
            int length = key.length();
            if (max < length) {
                max = length;
            }
        }
        
        return max;
    }
    
    public Marker getMarker() {
        return marker;
    }
    
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
    
}
