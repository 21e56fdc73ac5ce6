/*
 * Accepts TCP connections on a fixed port forever and handles each one on its own thread: start
 * runs the preStart hook, binds, then loops on accept, and each socket is wrapped in a Client,
 * passed to the subclass's handleClientRequest and closed afterwards.
 */
package Server._Common;

import Util.UtilSystem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class TCPServer
{
	private int port;
	private ServerSocket server;

	protected void preStart() {}

	protected abstract void handleClientRequest(Client socket, String address);

	public void handleClientRequestAndClose(Socket socket, String address)
	{
		Client client = null;
		try
		{
			client = new Client(socket);
			handleClientRequest(client, address);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs whether the handler returns or throws, so every connection is closed and
			// logged.
			UtilSystem.close(client);
			System.out.printf("[CLOSING] %s\n", address);
		}
	}

	public TCPServer(int port)
	{
		this.port = port;
	}

	public void start()
	{
		preStart();

		try
		{
			System.out.printf("[LISTENING] %d\n", port);
			server = new ServerSocket();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}

		// the reuse option only applies when it is set before the bind
		try
		{
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(port));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			UtilSystem.close(server);
			return;
		}

		while (true)
		{
			try
			{
				Socket socket = server.accept();

				String address = socket.getInetAddress().getHostAddress();

				System.out.printf("[CONNECTED] %s\n", address);
				UtilSystem.startThread(() -> handleClientRequestAndClose(socket, address));
			}
			catch (IOException e)
			{
				// An accept failure is logged and the loop keeps listening.
				e.printStackTrace();
			}
		}
	}
}
