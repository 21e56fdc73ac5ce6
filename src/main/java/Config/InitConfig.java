/*
 * Holds the startup settings: several file paths, one HeatmapRenderConfig per data key and an
 * optional AP position. The constructor numbers the map's keys in its keySet iteration order. The
 * iterator and getKeyOrderComparator both follow that order, so keys sort the way the map listed
 * them. The numbering is fixed at construction.
 */
package Config;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InitConfig implements Iterable<String> 
{
	private String configPath;
	private String csvPath;
	private String dataPath;
	private String coordinatesPath;
	private String imagePath;
	private Map<String, HeatmapRenderConfig> heatmapRenderConfigMap;
	/**
	 * Position of each key in the map's iteration order at construction, starting at 0.
	 */
	private Map<String, Integer> keyOrdinal = new HashMap<>();
	private boolean apLocationAvailable;
	private int apX;
	private int apY;
	
	public InitConfig(String configPath, String csvPath, String dataPath, String coordinatesPath, String imagePath, Map<String, HeatmapRenderConfig> heatmapRenderConfigMap, boolean apLocationAvailable, int apX, int apY)
	{
		this.configPath = configPath;
		this.csvPath = csvPath;
		this.dataPath = dataPath;
		this.coordinatesPath = coordinatesPath;
		this.imagePath = imagePath;
		this.heatmapRenderConfigMap = heatmapRenderConfigMap;
		int keyOrdinalIndex = 0;
		for(String key : heatmapRenderConfigMap.keySet())
		{
			keyOrdinal.put(key, keyOrdinalIndex++);
		}
		this.apLocationAvailable = apLocationAvailable;
		this.apX = apX;
		this.apY = apY;
	}
	
	public String getConfigPath()
	{
		return configPath;
	}
	
	public String getCSVPath()
	{
		return csvPath;
	}
	
	public String getDataPath()
	{
		return dataPath;
	}
	
	public String getCoordinatesPath()
	{
		return coordinatesPath;
	}
	
	public String getImagePath()
	{
		return imagePath;
	}
	
	/**
	 * Returns null for a key that is not in the map.
	 */
	public HeatmapRenderConfig getHeatmapRenderConfig(String dataKey)
	{
		return heatmapRenderConfigMap.get(dataKey);
	}
	
	/**
	 * Example with a at 0 and b at 1: compare(b, a) gives 1, compare(a, x) gives -1 for an unknown
	 * x, and two unknown keys compare equal, so a stable sort keeps them in input order.
	 */
	public Comparator<String> getKeyOrderComparator()
	{
		return new Comparator<String>()
		{
			@Override
			public int compare(String key1, String key2)
			{
				if(keyOrdinal.containsKey(key1) && keyOrdinal.containsKey(key2))
				{
					return Integer.compare(keyOrdinal.get(key1), keyOrdinal.get(key2));
				}
				else
				{
					// keys of the config first, in its order; the others after them
					return Boolean.compare(!keyOrdinal.containsKey(key1), !keyOrdinal.containsKey(key2));
				}
			}
		};
	}
	
	@Override
	public Iterator<String> iterator()
	{
		// Iterates the keys in the map's own order, which matches the ordinals while the map is
		// unchanged.
		return heatmapRenderConfigMap.keySet().iterator();
	}
	
	public boolean isAPLocationAvailable()
	{
		return apLocationAvailable;
	}
	
	public int getAPX()
	{
		return apX;
	}
	
	public int getAPY()
	{
		return apY;
	}
}
