package org.quarinor.voicenotes.sync;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * The action listener for the server panel.
 */
class FrameListener implements ActionListener {
	/**
	 * The appication's frame.
	 */
	private SyncFrame frame;
	
	/**
	 * Creates a new listener for the specified <code>frame</code>.
	 * 
	 * @param parent The frame.
	 */
	FrameListener(SyncFrame parent) {
		this.frame = parent;
	}
	
	/**
	 * Responds to the change directory, open directory,
	 * start and stop server actions.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("changedir")) {
			File dir = showDirChooser();
			if (dir != null) {
				SyncServer.getInstance().setSyncDirectory(dir);
			}
		} else if (command.equals("opendir")) {
			try {
				Desktop.getDesktop().open(SyncServer.getInstance().getSyncDirectory());
			} catch (Throwable t) {
				;
			}
		} else if (command.equals("startserver")) {
			SyncServer.getInstance().setServerStatus(true);
			JButton serverButton = (JButton)e.getSource();
			serverButton.setActionCommand("stopserver");
			serverButton.setText("Stop Sync Server");
		} else if (command.equals("stopserver")) {
			SyncServer.getInstance().setServerStatus(false);
			JButton serverButton = (JButton)e.getSource();
			serverButton.setActionCommand("startserver");
			serverButton.setText("Start Sync Server");
		}
	}
	
	/**
	 * Displays a directory chooser dialog and if the user selects an
	 * approved directory it returns the directory, otherwise returns
	 * <code>null</code>.
	 * 
	 * @return A new directory or <code>null</code>.
	 */
	private File showDirChooser() {
		File retVal = null;
		JFileChooser chooser = new JFileChooser(SyncServer.getInstance().getSyncDirectory());
		chooser.setDialogTitle("Select Folder");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		int option = chooser.showDialog(frame, "Select");
		if (option == JFileChooser.APPROVE_OPTION) {
			retVal = chooser.getSelectedFile();
		}
		return retVal;
	}
}
