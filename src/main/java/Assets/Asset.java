/*
 * Looks up a resource named relative to this class's package, returning its URL or null.
 */
package Assets;

import java.net.URL;

public class Asset
{
	public static URL get(String name)
	{
		return Asset.class.getResource(name);
	}
}
