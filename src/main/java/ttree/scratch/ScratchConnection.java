/*
 * Exchanges length-prefixed text messages with port 42001 on localhost over a blocking socket
 * channel. writeLine sends a four-byte big-endian length followed by ISO-8859-1 bytes, and
 * readLine reads that same framing back through readBytes. End of stream closes the channel and
 * makes readLine return null.
 */
package ttree.scratch;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class ScratchConnection {
	public static final int SENSOR_PORT = 42001;
	
	private static Charset charset = Charset.forName("ISO-8859-1");
	
	private static final int READ_CHUNK_SIZE = 8192;
	
	private final SocketChannel sc;
	
	public ScratchConnection() throws IOException {
        sc = SocketChannel.open();
        sc.connect(new InetSocketAddress("localhost", SENSOR_PORT));
        sc.configureBlocking(true);
    }
	
	public void writeLine(String outLine) throws IOException {
		ByteBuffer lineData = charset.encode(outLine);
		int lineDataSize = lineData.remaining();

		ByteBuffer message = ByteBuffer.allocate(4 + lineDataSize);
		message.putInt(lineDataSize);
		message.put(lineData);
		message.flip();
		
		sc.write(message);
	}
	
	public String readLine() throws IOException {
		ByteBuffer header = readBytes(4);
		if (header == null) return null; 

		header.flip();
		// ByteBuffer defaults to big-endian, so header bytes 00 00 00 05 give a length of 5.
		int lineLen = header.asIntBuffer().get();
		// A negative length means the header cannot be used, so the channel is closed before
		// failing.
		if (lineLen < 0) {
			sc.close();
			throw new IOException("Invalid message length: " + lineLen);
		}

		ByteBuffer data = readBytes(lineLen);
		if (data == null) {
			sc.close();
			return null;
		}
		data.flip();

		CharBuffer line = charset.decode(data);
		System.out.println(line);
		return line.toString();
	}
	
	private ByteBuffer readBytes(int num) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(Math.min(num, READ_CHUNK_SIZE));
		// The loop ends with position equal to num, so callers must flip before reading.
		while (buf.position() < num) {
			if (!buf.hasRemaining()) {
				// Capacity doubles up to num, so 20000 grows 8192, 16384, 20000; the long cast
				// keeps the doubling from overflowing.
				int newCapacity = (int) Math.min(num, (long) buf.capacity() * 2);
				ByteBuffer grown = ByteBuffer.allocate(newCapacity);
				buf.flip();
				grown.put(buf);
				buf = grown;
			}
			int bytesRead = sc.read(buf);
			if (bytesRead == -1) {
				sc.close();
				return null;
			}
		}
		return buf;
	}
	
	public void close() throws IOException {
		sc.close();
	}
}
