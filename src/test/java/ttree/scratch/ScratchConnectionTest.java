/*
 * Tests ScratchConnection against a ServerSocket on SENSOR_PORT that plays Scratch. Setup opens
 * the server, then builds the connection, then accepts it. Each test swaps length-prefixed
 * ISO-8859-1 frames over that socket, and teardown closes both sockets.
 */
package ttree.scratch;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each test plays Scratch's side of the connection that new ScratchConnection() makes. */
public class ScratchConnectionTest {
	private ServerSocket server;
	private Socket scratch;
	private ScratchConnection connection;
	
	@Before
	public void connect() throws IOException {
		// The server must already be listening when the constructor connects.
		server = new ServerSocket(ScratchConnection.SENSOR_PORT);
		connection = new ScratchConnection();
		scratch = server.accept();
	}
	
	@After
	public void close() throws IOException {
		scratch.close();
		server.close();
	}
	
	@Test
	public void writeLineSendsOneFramePerMessage() throws IOException {
		connection.writeLine("caf\u00e9");
		connection.writeLine("\uD83D\uDE00");
		connection.writeLine("broadcast \"go\"");
		DataInputStream in = new DataInputStream(scratch.getInputStream());
		// The emoji has no ISO-8859-1 byte, so it is expected to arrive as "?".
		for (String expected : new String[] {"caf\u00e9", "?", "broadcast \"go\""}) {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			assertEquals(expected, new String(data, "ISO-8859-1"));
		}
	}
	
	@Test
	public void readLineReturnsEachMessageThenNullOnClose() throws IOException {
		// Covers a non-ASCII character, an empty frame of length 0, and a 20000-character frame.
		String[] messages = {"sensor-update \"caf\u00e9\" 5", "", "0123456789".repeat(2000)};
		DataOutputStream out = new DataOutputStream(scratch.getOutputStream());
		for (String message : messages) {
			// writeBytes sends one byte per char, so length() equals the byte count.
			out.writeInt(message.length());
			out.writeBytes(message);
		}
		// Closing first lets readLine reach end of stream after the queued frames.
		scratch.close();
		for (String message : messages) assertEquals(message, connection.readLine());
		assertNull(connection.readLine());
	}
	
	@Test(expected = IOException.class)
	public void readLineThrowsOnNegativeLength() throws IOException {
		new DataOutputStream(scratch.getOutputStream()).writeInt(-1);
		connection.readLine();
	}
}
