/*
 * Returns the current time from the wall clock in seconds or milliseconds, or from System.nanoTime
 * in microseconds or nanoseconds.
 */
package Util;

/** Time measurement utilities
 *
 */
public class UtilTime
{
	public static long inSeconds()
	{
		return (System.currentTimeMillis() / 1000);
	}

	public static long inMilliseconds()
	{
		return System.currentTimeMillis();
	}

	/**
	 * nanoTime has an arbitrary origin, so these values are only meaningful as differences between
	 * two calls.
	 */
	public static long inMicroseconds()
	{
		return (System.nanoTime() / 1000);
	}

	public static long inNanoseconds()
	{
		return System.nanoTime();
	}

}
