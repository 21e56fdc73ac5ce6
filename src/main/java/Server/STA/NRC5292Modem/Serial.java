/*
 * Wraps a jSerialComm port as a text console. Writes go one character at a time with a pause after
 * each character and after each line. Reads take one byte at a time through a shared one-byte
 * buffer, so an instance is meant for one thread at a time. query combines both: it sends a
 * command and collects the reply until the prompt text appears or the line falls silent.
 */
package Server.STA.NRC5292Modem;

import com.fazecast.jSerialComm.SerialPort;

public class Serial {
	private SerialPort port;
	private boolean isConnected;
	/**
	 * A line "abc" with the default "\r" terminator takes at least 4*1 + 10 = 14 ms to send.
	 */
	private int CHAR_DELAY = 1; //ms
	private int LINE_DELAY = 10; //ms
	private byte[] READ_BUFFER = new byte[1];
	private byte[] WRITE_BUFFER = new byte[1];
	
	public SerialPort getSerialPort() {
		return this.port;
	}
	
	/*
	 * Getter
	 */
	
	public int getCharDelay() {
		return CHAR_DELAY;
	}
	
	public int getLineDelay() {
		return LINE_DELAY;
	}
	
	/*
	 * Setter
	 */
	public void setCharDelay(int value) {
		CHAR_DELAY = value;
	}
	
	public void setLineDelay(int value) {
		LINE_DELAY = value;
	}
		
	/*
	 * Connect / Disconnect
	 */
	
	public boolean connect(String name, int baudrate) {
		try {
			port = SerialPort.getCommPort(name);
			port.setBaudRate(baudrate);
			// isConnected mirrors the result of openPort; on an exception it keeps its previous
			// value.
			isConnected = port.openPort();
			return isConnected;
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			return false;
		}
	}
	
	public boolean connect(String name) {
		return connect(name, 115200);
	}

	public void disconnect() {
		if(port != null) {
			port.closePort();
		}
		isConnected = false;
	}
	
	public boolean isConnected() {
		return isConnected;
	}
	
	public static String[] getSerialPortNames() {
		SerialPort[] ports = SerialPort.getCommPorts();
		String[] names = new String[ports.length];
		for(int i=0; i<ports.length; i++) {
			names[i] = ports[i].getSystemPortName();
		}
		return names;
	}

	/*
	 * Write
	 */
	
	public void writeRaw(byte b) {
		WRITE_BUFFER[0] = b;
		port.writeBytes(WRITE_BUFFER, WRITE_BUFFER.length);
	}
	
	public void write(char c) throws InterruptedException {
		writeRaw((byte)c);
		System.out.print(c); //echo to System.out
		Thread.sleep(getCharDelay());
	}
	
	public void delay(int millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void writeLine(String line, String terminator) throws InterruptedException {
		int n = line.length();
		for(int i=0; i<n; i++) {
			write(line.charAt(i));
		}
		int m = terminator.length();
		for(int i=0; i<m; i++) {
			write(terminator.charAt(i));
		}
		Thread.sleep(getLineDelay());
	}
	
	public void writeLine(String line) throws InterruptedException {
		writeLine(line, "\r");
	}
	
	/*
	 * Read
	 */
	
	public int bytesAvailable() {
		return port.bytesAvailable();
	}
	
	public boolean availableBytesExist() {
		if(bytesAvailable()>0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void blockUntilAvailableBytesExist() {
		while(true) {
			if(availableBytesExist()) {
				break;
			}
		}
	}
	
	/**
	 * Masking with 0xFF maps byte 0xFF to 255, so -1 can only mean that no byte was read.
	 */
	public int readNonBlocking() {
		if(port.bytesAvailable()>0) {
			if(port.readBytes(READ_BUFFER, 1)>0) {
				byte b = READ_BUFFER[0];
				return b & 0xFF;
			}
			else {
				return -1;
			}
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Spins without sleeping until a byte arrives, then returns it as a signed byte; the count
	 * returned by readBytes is not checked.
	 */
	public byte readBlocking() {
		this.blockUntilAvailableBytesExist();
		port.readBytes(READ_BUFFER, 1);
		byte b = READ_BUFFER[0];
		return b;
	}
	
	/**
	 * Polls once per millisecond; it returns false, appending nothing, once more than timeout ms
	 * pass with no byte, and otherwise appends exactly one byte.
	 */
	public boolean read(StringBuffer buffer, int timeout) throws InterruptedException {
		long initTime = System.currentTimeMillis();
		while(true) {
			if(availableBytesExist()) {
				break;
			}
			if(System.currentTimeMillis()-initTime > timeout) {
				return false;
			}
			Thread.sleep(1);
		}
		port.readBytes(READ_BUFFER, 1);
		byte b = READ_BUFFER[0];
		buffer.append((char)b);
		System.out.print((char)b); //echo
		return true;
	}
		
	/**
	 * Discards whatever is buffered now and returns the number of bytes dropped.
	 */
	public int flush() throws InterruptedException {
		int count = 0;
		while(availableBytesExist()) {
			port.readBytes(READ_BUFFER, 1);
			byte b = READ_BUFFER[0];
			System.out.print((char)b);
			count++;
		}
		return count;
	}
	
	/**
	 * Collection stops once the reply ends with "_evk>" or no byte arrives within 10 ms; the bytes
	 * still buffered are then drained too. The returned text is everything received, not just the
	 * command's result.
	 */
	public String query(String format, Object... args) throws InterruptedException {
		String terminator = "_evk>";
		int timeout = 10; //ms
		String line = String.format(format, args);
		StringBuffer buffer = new StringBuffer();
		writeLine(line);
		while(true) {
			if(buffer.toString().endsWith(terminator)) {
				break;
			}
			if(!read(buffer, timeout)) {
				break;
			}
		}
		while(availableBytesExist()) {
			read(buffer, timeout);
		}
		System.out.printf("query(%s,%s,%d)\n", line, terminator, timeout);
		System.out.printf("<%s>\n", buffer.toString());
		return buffer.toString();
	}
}
