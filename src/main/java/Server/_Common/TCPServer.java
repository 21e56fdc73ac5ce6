package Server._Common;

import Util.UtilSystem;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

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
			server = new ServerSocket(port);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			server.setReuseAddress(true);
		}
		catch (SocketException e)
		{
			e.printStackTrace();
			UtilSystem.close(server);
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
				e.printStackTrace();
			}
		}
	}
}
