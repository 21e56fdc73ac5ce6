/*
 * Runs an external command as a child process and captures its output: run starts the process,
 * drains stdout and stderr on two background threads into byte lists, waits for the process to end
 * and records its exit code. The byte arrays and exit code are meant to be read after run returns;
 * the static helpers do exactly that to return stdout as text.
 */
package Server._Common;

import Util.UtilSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Execution
{
	private String command;
	/**
	 * Filled one byte at a time by a reader thread and read through the synchronized accessors.
	 */
	private List<Byte> stdout = new ArrayList<>();
	private List<Byte> stderr = new ArrayList<>();
	private int exitCode;

	public Execution(String command)
	{
		this.command = command;
	}

	private synchronized void putByte(byte b, List<Byte> container)
	{
		container.add(b);
	}

	private void gobbleStream(String name, InputStream stream, List<Byte> container)
	{
		try
		{
			int b;
			while ((b = stream.read()) != -1)
				putByte((byte)b, container);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void join(int millis, Thread... threads)
	{
		for (Thread thread : threads)
		{
			try
			{
				thread.join(millis);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void run()
	{
		// The command is split on runs of whitespace with no quoting, so "which ls" becomes
		// [which, ls] and no argument can contain a space.
		ProcessBuilder builder = new ProcessBuilder(command.split("\\s+"));
		Process process = null;

		try
		{
			process = builder.start();
		}
		catch (IOException e)
		{
			// the command could not start: no output, a failed exit code
			e.printStackTrace();
			exitCode = -1;
			return;
		}

		InputStream is = process.getInputStream();
		InputStream es = process.getErrorStream();
		// Both streams are drained concurrently so that a full pipe cannot stall the child while
		// the loop below waits on it.
		Thread isThread = UtilSystem.startThread(() -> gobbleStream("IS", is, stdout));
		Thread esThread = UtilSystem.startThread(() -> gobbleStream("ES", es, stderr));

		while (process.isAlive())
			UtilSystem.sleep(1);
		// Each reader thread gets up to one second to finish copying output after the process has
		// ended.
		join(1000, isThread, esThread);

		exitCode = process.exitValue();
	}

	public String command()
	{
		return command;
	}

	public synchronized byte[] stdout()
	{
		int i, n = stdout.size();
		byte[] res = new byte[n];
		for (i = 0; i < n; i++)
			res[i] = stdout.get(i);
		return res;
	}

	public synchronized byte[] stderr()
	{
		int i, n = stderr.size();
		byte[] res = new byte[n];
		for (i = 0; i < n; i++)
			res[i] = stderr.get(i);
		return res;
	}

	public int exitCode()
	{
		return exitCode;
	}

	public static String executeAndGetSTDOUTAsString(String command)
	{
		Execution execution = new Execution(command);
		execution.run();
		return new String(execution.stdout());
	}

	public static String which(String util)
	{
		String stdout = executeAndGetSTDOUTAsString("which " + util);
		return stdout.split("\n")[0].trim();
	}
}
