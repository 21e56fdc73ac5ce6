/*
 * A line of JSON plus every printable ASCII character from space to tilde must encode to something
 * different, stay within printable ASCII, and decode back to exactly the same line.
 */
package Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncryptionTest
{
	@Test
	void everyPrintableLineRoundTripsAndStaysPrintable()
	{
		StringBuilder printable = new StringBuilder();
		for (char c = ' '; c < 127; c++)
			printable.append(c);
		String line = "{\"sta_info\":{\"127.0.0.1/02:00:00:00:00:01\":{}}} " + printable;
		String encoded = Encryption.encodeLine(line);
		assertNotEquals(line, encoded);
		assertTrue(encoded.chars().allMatch(c -> ' ' <= c && c < 127));
		assertEquals(line, Encryption.decodeLine(encoded));
	}
}
