/*
 * Holds helpers that other server tests import: a free port, and a way to start a server on a
 * background thread and wait for its first answer. Its own tests check that an STA server answers
 * HEAD with a version and no measurements, and that an unanswered command gives null. They also
 * check that a taken port ends start rather than hanging, and that a command which cannot start
 * gives a nonzero exit code and empty output.
 */
package Server._Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import AppSTAT.STATNetwork;

import Server.STA.NRC7394Host.SWiSSSTAServer;
import Server.STA.NRC7394Host.SWiSSSTAServerConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// STAT's STATNetwork against a server of this project: one encrypted line each way
public class LineProtocolTest
{
	public static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed on return, so only
		// the number is handed on.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	// start a server in the background and return the first answer to the command
	public static String queryStarted(TCPServer server, String command, int port) throws Exception
	{
		Thread thread = new Thread(server::start);
		// A daemon thread does not keep the JVM alive once the tests end, even while the server is
		// still running.
		thread.setDaemon(true);
		thread.start();
		String line = null;
		// query returns null until the server listens, so this retries every 100 ms up to 100
		// times, about 10 s, before the assert fails and names the port.
		for (int i = 0; i < 100 && line == null; i++)
		{
			Thread.sleep(100);
			line = STATNetwork.query(command, "127.0.0.1", port);
		}
		assertNotNull(line, "no answer on port " + port);
		return line;
	}

	@Test
	void staServerAnswersHeadToSTATNetwork(@TempDir Path dir) throws Exception
	{
		int port = freePort();
		File configFile = dir.resolve("config.json").toFile();
		Files.writeString(configFile.toPath(), "{\"SERVER_PORT\": " + port + "}");
		SWiSSSTAServer server = new SWiSSSTAServer(new SWiSSSTAServerConfig(configFile));

		JsonObject head = JsonParser.parseString(queryStarted(server, STATNetwork.COMMAND_HEAD, port)).getAsJsonObject();
		assertEquals("v1.0", head.get("version").getAsString());
		assertEquals(0, head.getAsJsonObject("measurements").size());

		// a command the server does not answer (as STATUS on the NRC5292 server) gives null, as a refused connection does
		assertNull(STATNetwork.query("NO_SUCH_COMMAND", "127.0.0.1", port));
	}

	@Test
	void aTakenPortAndACommandThatCannotStartAreFailuresNotCrashes(@TempDir Path dir) throws Exception
	{
		try (ServerSocket taken = new ServerSocket(0))
		{
			File configFile = dir.resolve("config.json").toFile();
			Files.writeString(configFile.toPath(), "{\"SERVER_PORT\": " + taken.getLocalPort() + "}");
			SWiSSSTAServer server = new SWiSSSTAServer(new SWiSSSTAServerConfig(configFile));
			// The open socket keeps the port taken, so the bind fails, and start must then return
			// within 10 s rather than block.
			assertTimeoutPreemptively(Duration.ofSeconds(10), server::start);
		}

		Execution execution = new Execution("swiss-no-such-command --version");
		execution.run();
		assertNotEquals(0, execution.exitCode());
		// The static helper returns an empty string, not an exception, when the command does not
		// exist.
		assertEquals("", Execution.executeAndGetSTDOUTAsString("swiss-no-such-command"));
	}
}
