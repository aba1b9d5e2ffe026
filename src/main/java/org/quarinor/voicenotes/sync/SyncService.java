/*
 * Receives uploaded recordings over TCP on port 9005 and writes each one as a new file in the sync
 * directory. start opens the server socket with a 5-second accept timeout and runs run() on a
 * background thread. That thread accepts clients until it is interrupted and gives each socket its
 * own Responder thread. A Responder reads a big-endian header (a magic int, the name length, the
 * name bytes and the note length), then the note bytes. It then reports the finished file to
 * SyncServer, which adds it to the frame.
 */
package org.quarinor.voicenotes.sync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A multi-threaded socket structure service to receive synchronization
 * requests from the client.
 */
public class SyncService implements Runnable {
	private Thread acceptThread;
	private ServerSocket server;
	private File syncDir;
	
	public File getSyncDir() {
		return syncDir;
	}
	
	public boolean isRunning() {
		// True only while the accept thread is alive; stop sets the field to null.
		return acceptThread != null && acceptThread.isAlive();
	}
	
	public void run() {
		while (true) {
			// The interrupt flag is checked between accepts, so a stop takes effect only after the
			// current accept returns or times out, up to about 5 seconds.
			if (Thread.interrupted())
				break;
			try {
				Socket clientSocket = server.accept();
				Responder responder = new Responder(clientSocket);
				responder.start();
			} catch (SocketTimeoutException e) {
				;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setSyncDir(File dir) {
		this.syncDir = dir;
	}
	
	public void start() throws IOException {
		// A restart stops the old thread first, which closes its socket so the port can be bound
		// again.
		if(isRunning()) {
			stop();
		}
		// A backlog of 0 takes the default, and a null bind address listens on all local
		// addresses.
		server = new ServerSocket(9005, 0, null);
		server.setSoTimeout(5000);
		SyncServer.getInstance().setServerAddress(InetAddress.getLocalHost());
		acceptThread = new Thread(this, "SyncService");
		acceptThread.start();
	}
	
	public void stop() {
		if (acceptThread == null)
			return;
		acceptThread.interrupt();
		try {
			// The method waits up to 10 seconds for the loop to exit, then closes the socket. The
			// finally block clears acceptThread, so a repeated stop returns at once.
			acceptThread.join(10000);
			server.close();
		} catch (Exception e) {
			;
		} finally {
			acceptThread = null;
		}
	}
	
	/**
	 * This class receives the client request and creates a new file for the
	 * uploaded recording.
	 */
	class Responder extends Thread {
		private Socket clientSocket;
		
		Responder(Socket client) {
			super("SyncService.Responder");
			if (client == null)
				throw new IllegalArgumentException("Null socket");
			this.clientSocket = client;
		}
		
		public void disconnect() {
			try {
				clientSocket.close();
			} catch (IOException ex) {
				;
			}
		}
		
		public void run() {
			try {
				DataInputStream dataInput = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
				int magicNumber = dataInput.readInt();
				// A connection whose first int differs is closed without writing any file.
				if (magicNumber == 0x91827364) {
					// read the name, size, and data
					int nameLength = dataInput.readInt();
					if (nameLength < 0)
						throw new IOException("Invalid name length: " + nameLength);
					byte[] nameBuffer = readBytes(dataInput, nameLength);
					int noteLength = dataInput.readInt();
					if (noteLength < 0)
						throw new IOException("Invalid note length: " + noteLength);
					String noteName = new String(nameBuffer, "UTF-8");
					// replace punctuation and whitespace with underscores
					noteName = noteName.replaceAll("[\\p{Punct}\\p{Space}]", "_");
					// create the file, adjusted if necessary
					File noteFile = new File(syncDir, noteName+".caf");
					// createNewFile succeeds only for a new name. If "a.caf" and "a-1.caf" already
					// exist, the note is saved as "a-2.caf".
					int appendix = 1;
					while (!noteFile.createNewFile()) {
						noteFile = new File(syncDir, noteName+"-"+appendix+".caf");
						appendix++;
					}
					try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(noteFile))) {
						int toRead = noteLength;
						while (toRead != 0) {
							// The note is copied in chunks of at most 4096 bytes; a length of
							// 10000 reads 4096, 4096, then 1808. A stream that ends early makes
							// readFully throw, which deletes the partial file.
							int nextRead = 4096;
							if (toRead < 4096)
								nextRead = toRead;
							byte[] fileBuffer = new byte[nextRead];
							dataInput.readFully(fileBuffer);
							fileOut.write(fileBuffer);
							toRead -= nextRead;
						}
					} catch (IOException e) {
						// drop the partly received note
						noteFile.delete();
						throw e;
					}
					// This is reached only after every note byte has been written and the file
					// stream has closed.
					SyncServer.getInstance().addSync(noteFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The socket is closed on success, on a wrong magic number and on any I/O error.
				disconnect();
			}
		}
		
		private byte[] readBytes(DataInputStream in, int length) throws IOException {
			// The buffer is capped at 4096 bytes, so a large claimed length grows memory only as
			// bytes actually arrive. A length of 0 returns an empty array.
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
			byte[] chunk = new byte[Math.min(length, 4096)];
			int remaining = length;
			while (remaining > 0) {
				int next = Math.min(remaining, chunk.length);
				in.readFully(chunk, 0, next);
				out.write(chunk, 0, next);
				remaining -= next;
			}
			return out.toByteArray();
		}
	}
}
