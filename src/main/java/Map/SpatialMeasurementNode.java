package Map;

import GUIModule.DynamicTable.DynamicTableEntry;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Represent a node of the given measurement/data value (key) at a position given by the coordinate
 * ID: Optional identifier shown in the table.
 * 
 * Multiple measurements (keys) can be included here, although 
 * only one will be shown at any given time.
 * 
 */
public class SpatialMeasurementNode implements DynamicTableEntry {

    /**
     * A null id means there is no ID column. Every later column in toArray and the CSV outputs
     * then shifts left by one.
     */
    private String id;		// ID to distinguish in the table.
    public final long timestamp;
    public final int pixelX, pixelY;
    public final double ratioX, ratioY;
    private boolean latitudeLongitudeAvailable;
    private double latitude, longitude;
    private boolean distanceAvailable;
    private int distance;	// Distance to another point (unit = meter)
    
    /*
     * LinkedHashMap instead of HashMap is used so that the insertion order can be retained.
     */
    private Map<String, Object> measurementMap = new LinkedHashMap<String, Object>();		
    
    /*
     * Constructor with no support for location services such as latitude/longitude.
     * This is still useful if the user doesn't pass GPS data but still wishes to use 
     * everything else.
     */
    public SpatialMeasurementNode(long timestamp, int pixelX, int pixelY, double ratioX, double ratioY) {
        this.timestamp = timestamp;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }
    
    /*
     * Constructor with support for location services such as latitude and longitude
     */
    public SpatialMeasurementNode(long timestamp, int pixelX, int pixelY, double ratioX, double ratioY, double lat, double lon) {
        this(timestamp, pixelX, pixelY, ratioX, ratioY);
        this.latitudeLongitudeAvailable = true;
        this.latitude = lat;
        this.longitude = lon;
    }
    
    public void setID(String s) {
    	this.id = s;
    }
    
    /*
     * Insert key-value data into the node.
     * If the same key is inserted more than once, the old values are overwritten by the new value.
     */
    public void add(String key, Object value) {
        measurementMap.put(key, value);
    }
    
    public boolean has(String key) {
    	// A key mapped to null counts as absent.
    	if(measurementMap.containsKey(key) && measurementMap.get(key) != null) return true;
    	return false;
    }
    
    /*
     * Retrieve the value for a given key.
     */
    public double get(String key) {
        // The value must be a Number. Call has(key) first, because a missing or null entry fails
        // on unboxing.
        return ((Number)measurementMap.get(key)).doubleValue();
    }
    
	public boolean dataIsEmpty() {
		return measurementMap.isEmpty();
	}
	
    /**
     * Returns an empty string until setDistance has been called.
     */
    public String getDistanceAsString() {	return distanceAvailable ? Integer.toString(distance) : ""; }
    
	@Override
	public Object[] toArray() {
		// Count how many columns are needed.
		// Basic columns are time, x, y, ratio-x, ratio-y, lat-long, lat-long, range
		int n = 8 + measurementMap.keySet().size();		
		// For example, 3 measurements plus an ID give 12 entries.
		if(id != null) n += 1;
		
		// Insert row entries.
		Object[] arr = new Object[n];
		int index = 0;
		arr[index++] = timestamp;
		
		// Insert ID into table if ID is provided
		if(id != null) arr[index++] = id;
		
		arr[index++] = pixelX;
		arr[index++] = pixelY;
		arr[index++] = String.format("%.6f", ratioX);
		arr[index++] = String.format("%.6f", ratioY);
		// Unavailable fields become null cells rather than zero.
		arr[index++] = latitudeLongitudeAvailable ? String.format("%.6f", latitude) : null;
		arr[index++] = latitudeLongitudeAvailable ? String.format("%.6f", longitude) : null;
		arr[index++] = distanceAvailable ? distance : null;
		
		// Values follow insertion order, nulls included. Columns line up across nodes only when
		// every node received its keys in the same order.
		for(Object object : measurementMap.values())
			arr[index++] = object;

		return arr;
	}
	
    /* 
     * Returns CSV: Timestamp, Node-ID, X, Y, Ratio-X, Ratio-Y, LATITUDE, LONGITUDE
     */
    public String coordinateAsCSV()
    {
    	// Unlike the combined CSV, this output has no distance field.
    	StringBuffer sb = new StringBuffer();
    	sb.append(timestamp);
    	
    	if(id != null) { sb.append(','); sb.append(id); }
    	
    	sb.append(',');
    	sb.append(pixelX);
    	sb.append(',');
    	sb.append(pixelY);
    	sb.append(',');
    	sb.append(ratioX);
    	sb.append(',');
    	sb.append(ratioY);
    	sb.append(',');
    	sb.append(latitudeLongitudeAvailable ? latitude : "");
    	sb.append(',');
    	sb.append(latitudeLongitudeAvailable ? longitude : "");
    	
    	return sb.toString();
    }

    /*
     * Returns CSV: Timestamp, Key, Data, X, Y
     * One line per "record". Can be long and has repetition of timestamp and location.
     */
    public String dataAsMultiCSV() {
        StringBuffer sb = new StringBuffer();
        
        // This uses the same insertion order as toArray.
        for(String key : this.measurementMap.keySet()) {
            Object value = this.measurementMap.get(key);
            
            /*
             * Do not write if no value is associated with the given key.
             */
            if(value == null) continue;
            
            // Every record starts with a newline, and the first one is removed at the end.
            sb.append('\n');
            sb.append(timestamp);
            sb.append(',');
            sb.append(key);
            sb.append(',');
            sb.append(value);
            sb.append(',');
            sb.append(pixelX);
            sb.append(',');
            sb.append(pixelY);
        }
        
        String temp = sb.toString();
        // Empty when no key has a non-null value.
        return temp.isEmpty() ? "" : temp.substring(1);
    }
    
    /*
     * Returns CSV: Timestamp, ID, X, Y, Ratio-X, Ratio-Y, Latitude, Longitude, Distance, [DATA-VALUES]
     * This is just one line per "record". 
     * Therefore, this is more compact than dataAsMultiCSV()
     */
    public String asSingleLineCombinedCSV() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(timestamp);
        
        if(id != null) {
        	sb.append(',');
        	sb.append(id);
        }
        
        sb.append(',');
        sb.append(pixelX);
        sb.append(',');
        sb.append(pixelY);
        sb.append(',');
    	sb.append(ratioX);
    	sb.append(',');
    	sb.append(ratioY);
    	sb.append(',');
    	// Written at full double precision, unlike the six-decimal strings in toArray.
    	sb.append(latitudeLongitudeAvailable ? latitude : "");
    	sb.append(',');
    	sb.append(latitudeLongitudeAvailable ? longitude : "");
    	sb.append(',');
    	sb.append(distanceAvailable ? distance : "");

        for(String key : this.measurementMap.keySet()) {
            Object value = this.measurementMap.get(key);
            sb.append(',');
            // A null is written as an empty field, so the column count stays fixed. dataAsMultiCSV
            // instead skips it.
            sb.append(value == null ? "" : value.toString());
        }
        
        return sb.toString();
    }
    
    /*
     * Set the distance of this node to another point.
     * A sample use case is measuring distance between the AP location and this node.
     */
    public void setDistance(int distanceInMeter) {
    	// Once set, the distance stays available.
    	this.distanceAvailable = true;
    	this.distance = distanceInMeter;
    }
    
    /*
     * Allow latitude/longitude to be updated (changed) from their initial values.
     */
    public void updateLatitudeLongitude(double lat, double lon) {
    	// This also turns on coordinates for a node built without them.
    	this.latitudeLongitudeAvailable = true;
    	this.latitude = lat;
    	this.longitude = lon;
    }
}
