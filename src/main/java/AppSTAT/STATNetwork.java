/*
 * Sends one command line over a new TCP connection and returns the single reply line. Both lines
 * pass through Encryption.encodeLine and decodeLine. Connecting and reading each time out after
 * 3000 ms. An IOException or a closed connection yields null, and the socket is closed in every
 * case.
 */
package AppSTAT;

import Main.Encryption;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class STATNetwork
{
	public static final String
		COMMAND_HEAD = "HEAD",
		COMMAND_GET = "GET",
		COMMAND_STATUS = "STATUS";
	
	/**
	 * Prints rather than rethrows a close failure, so it can run inside finally without replacing
	 * the query's result.
	 */
	private static void close(Closeable closeable)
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
	
	public static String query(String command, String ip, int port)
	{
		Socket socket = new Socket();
		
		try
		{
			socket.setSoTimeout(3000);
			SocketAddress remoteAddress = new InetSocketAddress(ip, port);
			socket.connect(remoteAddress, 3000);
			
			// Autoflush makes println send the command at once, before the blocking readLine.
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			command = Encryption.encodeLine(command);
			writer.println(command);
			String line = reader.readLine();
			if (line == null)
				return null;
			line = Encryption.decodeLine(line);
			System.out.println(line);
			
			return line;
		}

		catch (IOException e)
		{
			System.err.println(e);
			return null;
		}

		finally
		{
			close(socket);
		}
	}
}
