package Util;

/** Utility functions
 *
 */
public class UtilString
{
	//--- append spaces at the head of a string buffer
	public static void headPad(StringBuffer markerTextBuffer, int count)
	{
		for (int i = 0 ; i < count ; i++)
			markerTextBuffer.append(' ');
	}

	//--- search the longest text in marker texts
	public static int maxLengthIndex(String[] lines)
	{
		int retIndex = 0;
		int maxLength = 0;
		for (int i = 0, n = lines.length ; i < n ; i++)
		{
			int length = lines[i].length();
			// Strict comparison keeps the first of equally long lines; an empty array still yields
			// index 0.
			if (maxLength < length)
			{
				retIndex = i;
				maxLength = length;
			}
		}
		return retIndex;
	}
}
