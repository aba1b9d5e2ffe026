/*
 * Stand-in for the phone client: sends one voice note to a running sync
 * server as the client would, the way SyncService.Responder reads it.
 *
 * Usage: java stubs/SendNote.java HOST NOTE-NAME FILE
 */
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SendNote {
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: java stubs/SendNote.java HOST NOTE-NAME FILE");
			System.exit(2);
		}
		byte[] name = args[1].getBytes(StandardCharsets.UTF_8);
		byte[] note = Files.readAllBytes(Path.of(args[2]));
		try (Socket socket = new Socket(args[0], 9005)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(0x91827364);
			out.writeInt(name.length);
			out.write(name);
			out.writeInt(note.length);
			out.write(note);
			out.flush();
		}
	}
}
