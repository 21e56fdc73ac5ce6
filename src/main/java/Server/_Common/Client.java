/*
 * Turns one socket into a line-based text channel in the platform default charset, reading lines
 * from its input and writing lines to its output.
 */
package Server._Common;

import Util.UtilSystem;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

public class Client implements Closeable
{
	private Socket socket;
	private BufferedReader reader;
	private Writer writer;

	public Client(Socket socket) throws IOException
	{
		this.socket = socket;
		this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		this.writer = new OutputStreamWriter(socket.getOutputStream());
	}

	public Client(String ip, int port) throws IOException
	{
		this(new Socket(ip, port));
	}

	public String readLine() throws IOException
	{
		// Returns null once the peer has closed its end.
		return reader.readLine();
	}

	// one newline-terminated line, flushed at once
	public void writeLine(String line) throws IOException
	{
		writer.write(line + "\n");
		writer.flush();
	}

	@Override
	public void close()
	{
		// Closing the socket also closes both its streams, so reader and writer need no close of
		// their own.
		UtilSystem.close(socket);
	}
}
