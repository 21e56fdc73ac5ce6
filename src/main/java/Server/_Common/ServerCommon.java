/*
 * Reports whether a fixed package directory exists on the local file system.
 */
package Server._Common;

import java.io.File;

public class ServerCommon
{
	public static boolean packageExists()
	{
		return new File("/home/pi/nrc_pkg").exists();
	}
}
