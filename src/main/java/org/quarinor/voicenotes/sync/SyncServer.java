package org.quarinor.voicenotes.sync;

import java.io.File;
import java.net.InetAddress;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Controller for the synchronization server.
 */
public class SyncServer {
	/**
	 * The static singleton instance of {@link SyncServer}.
	 */
	private static SyncServer instance;
	
	/**
	 * Preferences holds the sync directory.
	 */
	private Preferences prefs;
	
	/**
	 * The main window.
	 */
	private SyncFrame frame;
	
	/**
	 * The sync service responsible for receiving the requests.
	 */
	private SyncService service;
	
	/**
	 * Constructs the synchronization server and UI.
	 */
	private SyncServer() {
		try {
			UIManager.setLookAndFeel("com.lipstikLF.LipstikLookAndFeel");
		} catch (Throwable t) {
			setDefaultLookAndFeel();
		}
		try {
			prefs = Preferences.userNodeForPackage(this.getClass());
			service = new SyncService();
			frame = new SyncFrame();
			frame.setVisible(true);
			File syncDir = new File(prefs.get("sync.dir", "."));
			setSyncDirectory(syncDir);
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Error starting VoiceNotesSync:\n"+t.getMessage(), "Fatal Error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}
	
	/**
	 * Returns the instance of {@link SyncServer}.
	 * 
	 * @return An instance.
	 */
	public static SyncServer getInstance() {
		return instance;
	}
	
	/**
	 * Adds a new sync to the frame.
	 * 
	 * @param syncFile The sync file.
	 */
	public void addSync(File syncFile) {
		frame.noteSynced(syncFile);
	}
	
	/**
	 * The directory currently being used to store files.
	 * 
	 * @return A directory.
	 */
	public File getSyncDirectory() {
		return service.getSyncDir();
	}
	
	/**
	 * Removes the specified <code>syncFile</code> from disk and from
	 * the view.
	 * 
	 * @param syncFile The file to delete.
	 */
	public void removeSync(File syncFile) {
		boolean deleted = syncFile.delete();
		if (deleted) {
			frame.noteRemoved(syncFile);
		}
	}
	
	/**
	 * Sets the server address.
	 * 
	 * @param addr The server address.
	 */
	public void setServerAddress(InetAddress addr) {
		frame.serverAddressChanged(addr);
	}
	
	/**
	 * Sets whether the sync service is on or off.
	 * 
	 * @param on <code>true</code> to turn the service on.
	 */
	public void setServerStatus(boolean on) {
		if (on) {
			try {
				service.start();
			} catch (Throwable t) {
				t.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error starting server:\n"+t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else {
			service.stop();
		}
		frame.serverStatusChanged(on);
	}
	
	/**
	 * Sets the synchronization directory to the specified <code>dir</code>.
	 * 
	 * @param dir The directory.
	 */
	public void setSyncDirectory(File dir) {
		File newDir = dir.getAbsoluteFile();
		service.setSyncDir(newDir);
		frame.syncFolderChanged(newDir);
		prefs.put("sync.dir", newDir.getPath());
	}
	
	private void setDefaultLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			System.err.println("Cannot set look and feel.");
			System.exit(-1);
		}
	}
	
	/**
	 * Constructs the view and controller of the synchronization server.
	 * If the first argument is <i>-s</i>, then the server starts up
	 * with the associated synchronization service running.
	 * 
	 * @param args First command line argument may be <i>-s</i> to
	 * startup the service.
	 */
	public static void main(String[] args) {
		instance = new SyncServer();
		if (args.length > 0 && args[0].equals("-s")) {
			instance.setServerStatus(true);
		}
	}	
}
