package Util;

/** Math utilities
 *
 */
public class UtilMath
{
	//--- limit a value to [min, max]
	public static double cap(double value, double min, double max)
	{
		return Math.max(min, Math.min(max, value));
	}

	//--- is x within [min, max]
	public static boolean isBetween(double x, double min, double max)
	{
		return (min <= x && x <= max);
	}

	//--- linear map from [inMin, inMax] to [outMin, outMax]
	public static double map(double value, double inMin, double inMax, double outMin, double outMax)
	{
		return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
	}

	//--- linear map, rounded to the nearest integer
	public static int mapToInt(double value, double inMin, double inMax, double outMin, double outMax)
	{
		return (int)Math.round(map(value, inMin, inMax, outMin, outMax));
	}
}
