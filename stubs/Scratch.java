// A stand-in for Scratch's remote sensor server, not Scratch. It listens on localhost port 42001,
// sends each line of its standard input as one message, then prints each message it receives.
import java.io.*;
import java.net.*;

public class Scratch {
	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(42001, 1, InetAddress.getLoopbackAddress());
				Socket client = server.accept()) {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = lines.readLine()) != null;) {
				byte[] data = line.getBytes("ISO-8859-1");
				out.writeInt(data.length);
				out.write(data);
			}
			client.shutdownOutput();
			DataInputStream in = new DataInputStream(client.getInputStream());
			while (true) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				System.out.println(new String(data, "ISO-8859-1"));
			}
		} catch (EOFException closed) {
		}
	}
}
