/*
 * Splits a sample string at each slash and prints every part on its own line.
 */
package Test;

import java.io.IOException;

public class Test_2
{
	public static void main(String[] args) throws IOException
	{
		String text = "192.168.1.1/ca:fe:ba:be:12:34";
		String[] fields = text.split("/");
		for (String field : fields)
			System.out.println(field);
	}
}
