/*
 * Joins a value map and a coordinate map on their shared index into a list of DataPoints. It
 * tracks the smallest and largest value as points are added, so callers can iterate or scale by
 * that range.
 */
package AlsaTec;

import Data.XY;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<DataPoint>
{
	private List<DataPoint> dataPoints;

	private double minValue, maxValue;

	public DataSet(Map<Long, Double> dataMap, Map<Long, XY> coordinatesMap)
	{
		dataPoints = new ArrayList<>();
		minValue = maxValue = 0.0;

		for (long index : dataMap.keySet())
		{
			// An index with a value but no coordinates is skipped, so the set can be smaller than
			// dataMap.
			if (!coordinatesMap.containsKey(index))
				continue;

			double value = dataMap.get(index);
			XY xy = coordinatesMap.get(index);
			add(new DataPoint(index, xy, value));
		}
	}

	public void add(DataPoint dataPoint)
	{
		double value = dataPoint.getValue();
		// The first point seeds both bounds; otherwise all-positive values would leave the minimum
		// stuck at 0.0. An empty set reports 0.0 for both.
		if (dataPoints.isEmpty())
			minValue = maxValue = value;
		minValue = (value < minValue ? value : minValue);
		maxValue = (value > maxValue ? value : maxValue);
		dataPoints.add(dataPoint);
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("[DATA SET]\n");
		for (DataPoint dataPoint : dataPoints)
			s.append(String.format("%s\n", dataPoint));
		return s.toString();
	}

	@Override
	public Iterator<DataPoint> iterator()
	{
		return dataPoints.iterator();
	}

	public int size()
	{
		return dataPoints.size();
	}

	public DataPoint get(int index)
	{
		return dataPoints.get(index);
	}

	public double getMinValue()
	{
		return minValue;
	}

	public double getMaxValue()
	{
		return maxValue;
	}
}
