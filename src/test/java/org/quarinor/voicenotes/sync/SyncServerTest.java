/*
 * Drives the sync program end to end by calling SyncServer.main with the stored "sync.dir"
 * preference pointed at a JUnit temporary folder, then asserts on the visible SyncFrame's Swing
 * tree and on port 9005. A recursive component search locates note panels, buttons by action
 * command, and the text field placed after the "Num. Syncs" label. send writes one framed request:
 * magic, name length, name bytes, audio length, audio. Every test must call start first, because
 * close runs after each test and disposes frame, stopping the server if the port still accepts.
 */
package org.quarinor.voicenotes.sync;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the program as SyncServer.main joins it: the real window, buttons
 * and socket server on port 9005.
 */
class SyncServerTest {
	/**
	 * Opening value of a valid request; requests opened with another value, such as 0x12345678,
	 * leave no file.
	 */
	private static final int MAGIC = 0x91827364;

	@TempDir
	File dir;

	/**
	 * Set by start to the showing SyncFrame; close relies on it being set.
	 */
	private SyncFrame frame;

	@Test
	void startListsTheCafFilesOfTheStoredFolder() throws Exception {
		new File(dir, "a.caf").createNewFile();
		new File(dir, "b.caf").createNewFile();
		// Only .caf files are listed: three files are made but two are expected.
		new File(dir, "c.txt").createNewFile();
		start();
		assertEquals(2, notes().size());
		assertEquals("2", count());
	}

	@Test
	void startWithSOpensThePort() throws Exception {
		start("-s");
		assertTrue(accepts());
	}

	@Test
	void serverButtonStartsAndStopsTheServer() throws Exception {
		start();
		AbstractButton serverButton = button(frame, "startserver");
		serverButton.doClick();
		assertTrue(accepts());
		assertEquals("Stop Sync Server", serverButton.getText());
		button(frame, "stopserver").doClick();
		assertFalse(accepts());
		assertEquals("Start Sync Server", serverButton.getText());
		// after a start that fails on a taken port, Stop turns the button back
		try (ServerSocket taken = new ServerSocket(9005)) {
			// Queued on the event thread so the test thread stays free to find and close the error
			// dialog.
			SwingUtilities.invokeLater(serverButton::doClick);
			closeErrorDialog();
			// An empty invokeAndWait returns only after earlier queued event work, including the
			// click, has run.
			SwingUtilities.invokeAndWait(() -> { });
			button(frame, "stopserver").doClick();
		}
		assertEquals("Start Sync Server", serverButton.getText());
	}

	@Test
	void receivedNotesAreSavedAndListed() throws Exception {
		start("-s");
		byte[] audio = { 1, 2, 3, 4, 5 };
		send(MAGIC, 7, "My note", audio);
		// Resending the same name yields "My_note-1.caf" instead of overwriting; the space becomes
		// an underscore.
		send(MAGIC, 7, "My note", audio);
		assertArrayEquals(audio, Files.readAllBytes(new File(dir, "My_note.caf").toPath()));
		assertArrayEquals(audio, Files.readAllBytes(new File(dir, "My_note-1.caf").toPath()));
		assertEquals(2, notes().size());
		assertEquals("2", count());
	}

	@Test
	void badHeadersLeaveNoFile() throws Exception {
		start("-s");
		send(0x12345678, 7, "My note", new byte[] { 1 });
		// A negative name length is rejected as well, so the folder stays empty.
		send(MAGIC, -1, "My note", new byte[] { 1 });
		assertEquals(0, dir.list().length);
		assertEquals("0", count());
	}

	@Test
	void changeFolderRelistsAndStoresIt() throws Exception {
		start();
		File other = new File(dir, "other");
		other.mkdir();
		new File(other, "x.caf").createNewFile();
		new File(other, "y.txt").createNewFile();
		SyncServer.getInstance().setSyncDirectory(other);
		assertEquals(List.of(new File(other, "x.caf")), notes());
		assertEquals("1", count());
		assertEquals(other.getPath(), Preferences.userNodeForPackage(SyncServer.class).get("sync.dir", null));
	}

	@Test
	void deleteRemovesTheFileAndItsPanel() throws Exception {
		File a = new File(dir, "a.caf");
		a.createNewFile();
		new File(dir, "b.caf").createNewFile();
		start();
		NotePanel panel = find(frame, NotePanel.class, p -> p.getNoteFile().equals(a)).get(0);
		button(panel, "deletenote").doClick();
		assertFalse(a.exists());
		assertEquals(List.of(new File(dir, "b.caf")), notes());
		assertEquals("1", count());
	}

	@AfterEach
	void close() {
		if (accepts()) {
			SyncServer.getInstance().setServerStatus(false);
		}
		frame.dispose();
	}

	private void start(String... args) {
		// Must precede main so the program lists this test's folder.
		Preferences.userNodeForPackage(SyncServer.class).put("sync.dir", dir.getPath());
		SyncServer.main(args);
		for (Frame f : Frame.getFrames()) {
			// getFrames also returns frames disposed by earlier tests; isShowing keeps only the
			// live one.
			if (f instanceof SyncFrame && f.isShowing()) {
				frame = (SyncFrame) f;
			}
		}
	}

	/** Sends one request in one write and waits until the server hangs up. */
	private void send(int magic, int nameLength, String name, byte[] audio) throws IOException {
		try (Socket socket = new Socket("localhost", 9005)) {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeInt(magic);
			out.writeInt(nameLength);
			// The length is written separately from the bytes, so a false length such as -1 can be
			// sent.
			out.write(name.getBytes(StandardCharsets.UTF_8));
			out.writeInt(audio.length);
			out.write(audio);
			out.flush();
			try {
				// Reading to end of stream blocks until the server hangs up, so the file exists
				// before assertions run; an IOException is treated the same way.
				while (socket.getInputStream().read() != -1) {
				}
			} catch (IOException closed) {
			}
		}
	}

	private static void closeErrorDialog() throws InterruptedException {
		// Polls every 100 ms with no time limit until a dialog shows, then disposes the first
		// showing JDialog.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					window.dispose();
					return;
				}
			}
			Thread.sleep(100);
		}
	}

	private static boolean accepts() {
		// A successful connect means something is listening on 9005.
		try (Socket socket = new Socket("localhost", 9005)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private List<File> notes() {
		List<File> files = new ArrayList<>();
		for (NotePanel panel : find(frame, NotePanel.class, p -> true)) {
			files.add(panel.getNoteFile());
		}
		return files;
	}

	private String count() {
		JLabel label = find(frame, JLabel.class, l -> "Num. Syncs".equals(l.getText())).get(0);
		Container parent = label.getParent();
		int index = Arrays.asList(parent.getComponents()).indexOf(label);
		// Assumes the count field is the component directly after its label in the same parent.
		return ((JTextField) parent.getComponent(index + 1)).getText();
	}

	private static AbstractButton button(Container root, String command) {
		return find(root, AbstractButton.class, b -> command.equals(b.getActionCommand())).get(0);
	}

	private static <T> List<T> find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			// A matching container is both collected and searched, so nested matches are found
			// too.
			if (c instanceof Container) {
				found.addAll(find((Container) c, type, test));
			}
		}
		return found;
	}
}
