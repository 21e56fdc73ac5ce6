package Util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.Closeable;
import java.io.IOException;

/** System utilities: threads, sleeping, closing and the clipboard
 *
 */
public class UtilSystem
{
	//--- sleep without the checked exception
	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	//--- start a thread running the runnable, and return it
	public static Thread startThread(Runnable runnable)
	{
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}

	//--- close a closeable (null is ignored)
	public static void close(Closeable closeable)
	{
		if (closeable == null)
			return;

		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	//--- put a text into the system clipboard
	public static void copyToClipboard(String text)
	{
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}
}
