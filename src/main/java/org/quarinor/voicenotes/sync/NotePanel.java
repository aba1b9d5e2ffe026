/*
 * Shows one note file as a fixed-size row: its file name, its last-modified time in the default
 * locale date-time style, and Play and Delete buttons. The constructor stores the file and the
 * format, then builds the row. Both buttons route to actionPerformed through their action
 * commands. Play hands the file to the desktop's default opener. Delete asks the SyncServer
 * singleton to remove the file; on a successful delete, the frame rebuilds its whole list from the
 * directory.
 */
package org.quarinor.voicenotes.sync;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * The view for a synchronized note.
 */
public class NotePanel extends JPanel implements ActionListener {
	/**
	 * The label providing the note name.
	 */
	private JLabel noteNameLabel;
	
	/**
	 * The label providing the note synchronization time and date.
	 */
	private JLabel syncDateLabel;
	
	/**
	 * The date and time format.
	 */
	private DateFormat dateFormat;
	
	/**
	 * The note file.
	 */
	private File noteFile;
	
	/**
	 * Creates a new view for the specified <code>note</code>.
	 * 
	 * @param note The note file.
	 */
	public NotePanel(File note) {
		this.dateFormat = DateFormat.getDateTimeInstance();
		this.noteFile = note;
		// createLayout reads both noteFile and dateFormat, so they must be assigned first or
		// filling the labels would throw a NullPointerException.
		createLayout();
		// The same preferred and minimum size keeps every row alike in the frame's stacked list;
		// 55 pixels fits a 5-pixel top gap plus two 20-pixel label rows.
		setPreferredSize(new Dimension(450, 55));
		setMinimumSize(new Dimension(450, 55));
	}
	
	/**
	 * Responds to the play and delete action events.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("playnote")) {
			// The Play button is disabled when the Desktop API is unsupported, and any other
			// failure to open the file is ignored, so the user sees no error.
			try {
				Desktop.getDesktop().open(noteFile);
			} catch (Throwable t) {
				;
			}
		} else if (command.equals("deletenote")) {
			// The panel does not remove itself; after a successful delete the frame clears and
			// repopulates the list, which drops this panel.
			SyncServer.getInstance().removeSync(noteFile);
		}
	}
	
	/**
	 * Returns the underlying note file for this panel.
	 * 
	 * @return The note file.
	 */
	public File getNoteFile() {
		return noteFile;
	}
	
	/**
	 * Create a spring layout managed panel for the representation of a
	 * single note.
	 */
	private void createLayout() {
		setBackground(new Color(240, 255, 200));
		setBorder(BorderFactory.createEtchedBorder());
		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);
		
		JLabel nameLabel = new JLabel();
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		nameLabel.setHorizontalAlignment(JLabel.RIGHT);
		nameLabel.setPreferredSize(new Dimension(65, 20));
		nameLabel.setText("Note Name");
		
		noteNameLabel = new JLabel();
		noteNameLabel.setHorizontalAlignment(JLabel.LEFT);
		noteNameLabel.setPreferredSize(new Dimension(150, 20));
		noteNameLabel.setText(noteFile.getName());
		
		JLabel dateLabel = new JLabel();
		dateLabel.setFont(dateLabel.getFont().deriveFont(Font.BOLD));
		dateLabel.setHorizontalAlignment(JLabel.RIGHT);
		dateLabel.setPreferredSize(new Dimension(64, 20));
		dateLabel.setText("Synced On");
		
		syncDateLabel = new JLabel();
		syncDateLabel.setHorizontalAlignment(JLabel.LEFT);
		syncDateLabel.setPreferredSize(new Dimension(150, 20));
		// The date comes from the file's last-modified time, so it is the time the note was
		// written to disk; File.lastModified gives 0 for a missing file, which would show the
		// epoch.
		syncDateLabel.setText(dateFormat.format(new Date(noteFile.lastModified())));
		
		JButton playButton = new JButton();
		playButton.addActionListener(this);
		playButton.setActionCommand("playnote");
		// Play is enabled only where the Desktop API exists, matching the frame's Open button.
		playButton.setEnabled(Desktop.isDesktopSupported());
		playButton.setText("Play");
		
		JButton deleteButton = new JButton();
		deleteButton.addActionListener(this);
		deleteButton.setActionCommand("deletenote");
		deleteButton.setText("Delete");
		
		this.add(nameLabel);
		this.add(noteNameLabel);
		this.add(dateLabel);
		this.add(syncDateLabel);
		this.add(playButton);
		this.add(deleteButton);
		
		// The name row sits 5 pixels below the top and 10 from the left edge, each value label 5
		// pixels right of its caption and centred on it, and the date row directly beneath the
		// name row.
		layout.putConstraint(SpringLayout.NORTH, nameLabel, 5, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, nameLabel, 10, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, noteNameLabel,
				0, SpringLayout.VERTICAL_CENTER, nameLabel);
		layout.putConstraint(SpringLayout.WEST, noteNameLabel, 5, SpringLayout.EAST, nameLabel);
		layout.putConstraint(SpringLayout.NORTH, dateLabel, 0, SpringLayout.SOUTH, nameLabel);
		layout.putConstraint(SpringLayout.WEST, dateLabel, 0, SpringLayout.WEST, nameLabel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, syncDateLabel,
				0, SpringLayout.VERTICAL_CENTER, dateLabel);
		layout.putConstraint(SpringLayout.WEST, syncDateLabel, 5, SpringLayout.EAST, dateLabel);
		// The buttons are centred vertically, with Play 20 pixels in from the right edge and
		// Delete 5 pixels to its left.
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, playButton,
				0, SpringLayout.VERTICAL_CENTER, this);
		layout.putConstraint(SpringLayout.EAST, playButton, -20, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, deleteButton,
				0, SpringLayout.VERTICAL_CENTER, playButton);
		layout.putConstraint(SpringLayout.EAST, deleteButton, -5, SpringLayout.WEST, playButton);
	}
}
