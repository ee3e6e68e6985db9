import ttree.scratch.ScratchConnection;

// Sends each argument as one message, then reads (so prints) each message until Scratch closes.
public class ScratchExample {
	public static void main(String[] args) throws java.io.IOException {
		ScratchConnection scratch = new ScratchConnection();
		for (String message : args) scratch.writeLine(message);
		while (scratch.readLine() != null);
	}
}
