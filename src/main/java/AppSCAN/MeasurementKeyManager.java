package AppSCAN;

import Map.SpatialMeasurementNode;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Assigns each distinct measurement key a column index in registration order. The LinkedHashMap
 * keeps iteration order the same as index order.
 */
public class MeasurementKeyManager
{
    private Map<String, Integer> keyIndices;

    public MeasurementKeyManager()
    {
        keyIndices = new LinkedHashMap<>();
    }

    public boolean registerMeasurementKey(String measurementKey)
    {
        if (keyIndices.containsKey(measurementKey))
            return false;
        // The new index is the count before insertion, so indices run 0, 1, 2, ... with no gaps.
        keyIndices.put(measurementKey, keyIndices.size());
        return true;
    }

    public String getKeysAsCSV()
    {
        // Returning early avoids substring(0, -1) on an empty buffer.
        if (keyIndices.isEmpty())
            return "";

        StringBuffer s = new StringBuffer();
        for (String key : keyIndices.keySet())
        {
            s.append(key);
            s.append(',');
        }
        // Drops the trailing comma: keys a and b build "a,b," and return "a,b".
        return s.toString().substring(0, s.length()-1);
    }

    public int getMeasurementKeyIndex(String measurementKey)
    {
        // The key must already be registered; unboxing a missing entry throws
        // NullPointerException.
        return keyIndices.get(measurementKey);
    }

    /**
     * Create a spatial measurement entry for the program session.
     * It also sets up the measurement data map with initialized data values.
     * @param timestamp The timestamp when the entry is created.
     * @param pixelX The x-value of the user's mouse in pixel coordinates.
     * @param pixelY The y-value of the user's mouse in pixel coordinates.
     * @param ratioX The x-value of the user's mouse in pixel/width ratio coordinates.
     * @param ratioY The y-value of the user's mouse in pixel/height ratio coordinates.
     * @param latitude The estimated user position's latitude of the spatial measurement entry to be created.
     * @param longitude The estimated longitude of the spatial measurement entry to be created.
     */
    public SpatialMeasurementNode createSpatialMeasurementNode(
        long timestamp, int pixelX, int pixelY, double ratioX, double ratioY, double latitude, double longitude)
    {
        SpatialMeasurementNode node = new SpatialMeasurementNode(timestamp, pixelX, pixelY, ratioX, ratioY, latitude, longitude);
        // Every registered key starts with a null value, in index order.
        for (String key : keyIndices.keySet())
            node.add(key, null);
        return node;
    }

    public Set<String> keySet()
    {
        // Returns an ordered copy, so changing it leaves the registry untouched.
        Set<String> copy = new LinkedHashSet<>();
        copy.addAll(keyIndices.keySet());
        return copy;
    }

}
