package org.quarinor.voicenotes.sync;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The main window for VoiceNotesSync.
 */
public class SyncFrame extends JFrame {
	/**
	 * The button and menu handler.
	 */
	private FrameListener listener;
	
	/**
	 * The text field providing the server name.
	 */
	private JTextField nameTextField;
	
	/**
	 * The text field providing the server IP.
	 */
	private JTextField ipTextField;
	
	/**
	 * The text field providing the number of synced notes.
	 */
	private JTextField numTextField;
	
	/**
	 * The text field providing the current sync directory name.
	 */
	private JTextField dirTextField;
	
	/**
	 * The status light, which is simulated with a panel.
	 */
	private JPanel lightPanel;
	
	/**
	 * The textual area of the panel.
	 */
	private JTextPane statusTextPane;
	
	/**
	 * The scroll pane holding the list of notes.
	 */
	private JScrollPane listScrollPane;
	
	/**
	 * The actual container for all NotePanels.
	 */
	private JPanel notesListPanel;
	
	/**
	 * The layout for placing the NotePanels.
	 */
	private GridBagLayout listLayout;
	
	/**
	 * Creates a new frame.
	 */
	public SyncFrame() {
		super();
		this.listener = new FrameListener(this);
		createLayout();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationByPlatform(true);
		setSize(500, 420);
		setTitle("VoiceNotesSync");
	}
	
	/**
	 * Invoked when a new note is synced to this server.
	 * 
	 * @param noteFile The file of the synced note.
	 */
	public void noteSynced(File noteFile) {
		numTextField.setText(""+(Integer.parseInt(numTextField.getText())+1));
		NotePanel panel = new NotePanel(noteFile);
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = notesListPanel.getComponentCount();
		listLayout.setConstraints(panel, cons);
		notesListPanel.add(panel);
		notesListPanel.validate();
		listScrollPane.validate();
	}
	
	/**
	 * Invoked when a note is removed from the list.
	 * 
	 * @param noteFile The file of the removed note.
	 */
	public void noteRemoved(File noteFile) {
		numTextField.setText(""+(Integer.parseInt(numTextField.getText())-1));
		populateNotesList(SyncServer.getInstance().getSyncDirectory());
	}
	
	/**
	 * Invoked when the server address is first received by the server
	 * service.
	 * 
	 * @param addr The server address.
	 */
	public void serverAddressChanged(InetAddress addr) {
		this.nameTextField.setText(addr.getHostName());
		this.ipTextField.setText(addr.getHostAddress());
	}
	
	/**
	 * Invoked when the server is turned on or off.
	 * 
	 * @param on The status. <code>true</code> if now on.
	 */
	public void serverStatusChanged(boolean on) {
		if (on) {
			lightPanel.setBackground((Color)lightPanel.getClientProperty("on.color"));
			statusTextPane.setText("The VoiceNotesSync server is currently ON.  VoiceNotes clients can connect using the server " +
				"name or IP address.");
		} else {
			lightPanel.setBackground((Color)lightPanel.getClientProperty("off.color"));
			statusTextPane.setText("The VoiceNotesSync server is currently OFF.");
		}
	}
	
	/**
	 * Invoked when the sync folder is changed.
	 * 
	 * @param folder The new sync folder.
	 */
	public void syncFolderChanged(File folder) {
		dirTextField.setText(folder.getName());
		populateNotesList(folder);
	}
	
	/**
	 * Creates the panel responsible for the top commands for the server.
	 * 
	 * @return The panel holding the commands.
	 */
	private JComponent createCommandsPanel() {
		Font textFont = new Font("Monospaced", Font.PLAIN, 12);
		JPanel commandsPanel = new JPanel();
		commandsPanel.setBorder(BorderFactory.createEtchedBorder());
		commandsPanel.setLayout(new BorderLayout());
		commandsPanel.setPreferredSize(new Dimension(0, 160));
		
		SpringLayout layout = new SpringLayout();
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(BorderFactory.createTitledBorder("Sync Information"));
		infoPanel.setLayout(layout);
		infoPanel.setPreferredSize(new Dimension(240, 0));
		
		JLabel nameLabel = new JLabel();
		nameLabel.setHorizontalAlignment(JLabel.RIGHT);
		nameLabel.setPreferredSize(new Dimension(65, 20));
		nameLabel.setText("Server Name");
		
		this.nameTextField = new JTextField();
		nameTextField.setEditable(false);
		nameTextField.setFont(textFont);
		nameTextField.setPreferredSize(new Dimension(150, 20));
		
		JLabel ipLabel = new JLabel();
		ipLabel.setHorizontalAlignment(JLabel.RIGHT);
		ipLabel.setPreferredSize(new Dimension(65, 20));
		ipLabel.setText("Server IP");
		
		this.ipTextField = new JTextField();
		ipTextField.setEditable(false);
		ipTextField.setFont(textFont);
		ipTextField.setPreferredSize(new Dimension(150, 20));
		
		JLabel numLabel = new JLabel();
		numLabel.setHorizontalAlignment(JLabel.RIGHT);
		numLabel.setPreferredSize(new Dimension(65, 20));
		numLabel.setText("Num. Syncs");
		
		this.numTextField = new JTextField();
		numTextField.setEditable(false);
		numTextField.setFont(textFont);
		numTextField.setPreferredSize(new Dimension(60, 20));
		numTextField.setText("0");
		
		JLabel dirLabel = new JLabel();
		dirLabel.setHorizontalAlignment(JLabel.RIGHT);
		dirLabel.setPreferredSize(new Dimension(65, 20));
		dirLabel.setText("Sync Folder");
		
		this.dirTextField = new JTextField();
		dirTextField.setEditable(false);
		dirTextField.setFont(textFont);
		dirTextField.setPreferredSize(new Dimension(150, 20));
		
		JButton dirButton = new JButton();
		dirButton.addActionListener(listener);
		dirButton.setActionCommand("changedir");
		dirButton.setText("Change");
		
		JButton openButton = new JButton();
		openButton.addActionListener(listener);
		openButton.setActionCommand("opendir");
		openButton.setText("Open");
		openButton.setEnabled(Desktop.isDesktopSupported());
		
		infoPanel.add(nameLabel);
		infoPanel.add(nameTextField);
		infoPanel.add(ipLabel);
		infoPanel.add(ipTextField);
		infoPanel.add(numLabel);
		infoPanel.add(numTextField);
		infoPanel.add(dirLabel);
		infoPanel.add(dirTextField);
		infoPanel.add(dirButton);
		infoPanel.add(openButton);
		
		layout.putConstraint(SpringLayout.NORTH, nameLabel, 5, SpringLayout.NORTH, infoPanel);
		layout.putConstraint(SpringLayout.WEST, nameLabel, 5, SpringLayout.WEST, infoPanel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, nameTextField,
				0, SpringLayout.VERTICAL_CENTER, nameLabel);
		layout.putConstraint(SpringLayout.WEST, nameTextField, 5, SpringLayout.EAST, nameLabel);
		layout.putConstraint(SpringLayout.WEST, ipLabel, 0, SpringLayout.WEST, nameLabel);
		layout.putConstraint(SpringLayout.NORTH, ipLabel, 5, SpringLayout.SOUTH, nameLabel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, ipTextField,
				0, SpringLayout.VERTICAL_CENTER, ipLabel);
		layout.putConstraint(SpringLayout.WEST, ipTextField, 5, SpringLayout.EAST, ipLabel);
		layout.putConstraint(SpringLayout.WEST, numLabel, 0, SpringLayout.WEST, ipLabel);
		layout.putConstraint(SpringLayout.NORTH, numLabel, 5, SpringLayout.SOUTH, ipLabel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, numTextField,
				0, SpringLayout.VERTICAL_CENTER, numLabel);
		layout.putConstraint(SpringLayout.WEST, numTextField, 5, SpringLayout.EAST, numLabel);
		layout.putConstraint(SpringLayout.WEST, dirLabel, 0, SpringLayout.WEST, numLabel);
		layout.putConstraint(SpringLayout.NORTH, dirLabel, 5, SpringLayout.SOUTH, numLabel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, dirTextField,
				0, SpringLayout.VERTICAL_CENTER, dirLabel);
		layout.putConstraint(SpringLayout.WEST, dirTextField, 5, SpringLayout.EAST, dirLabel);
		layout.putConstraint(SpringLayout.NORTH, dirButton, 5, SpringLayout.SOUTH, dirTextField);
		layout.putConstraint(SpringLayout.EAST, dirButton, 0, SpringLayout.EAST, dirTextField);
		layout.putConstraint(SpringLayout.NORTH, openButton, 0, SpringLayout.NORTH, dirButton);
		layout.putConstraint(SpringLayout.EAST, openButton, -5, SpringLayout.WEST, dirButton);
		
		layout = new SpringLayout();
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(BorderFactory.createTitledBorder("Server Status"));
		statusPanel.setLayout(layout);
		statusPanel.setPreferredSize(new Dimension(240, 0));
		
		JButton serverButton = new JButton();
		serverButton.addActionListener(listener);
		serverButton.setActionCommand("startserver");
		serverButton.setText("Start Sync Server");
		
		this.lightPanel = new JPanel();
		lightPanel.putClientProperty("off.color", new Color(240, 64, 64));
		lightPanel.putClientProperty("on.color", new Color(64, 240, 64));
		lightPanel.setBackground((Color)lightPanel.getClientProperty("off.color"));
		lightPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		lightPanel.setPreferredSize(new Dimension(20, 20));
		
		this.statusTextPane = new JTextPane();
		statusTextPane.setBorder(BorderFactory.createEmptyBorder());
		statusTextPane.setEditable(false);
		statusTextPane.setOpaque(false);
		statusTextPane.setPreferredSize(new Dimension(220, 85));
		statusTextPane.setText("The VoiceNotesSync server is currently OFF.");
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
		StyledDocument doc = statusTextPane.getStyledDocument();
		doc.setParagraphAttributes(0, 0, attrs, true);
		
		statusPanel.add(serverButton);
		statusPanel.add(lightPanel);
		statusPanel.add(statusTextPane);
		
		layout.putConstraint(SpringLayout.NORTH, serverButton, 10, SpringLayout.NORTH, statusPanel);
		layout.putConstraint(SpringLayout.WEST, serverButton, 10, SpringLayout.WEST, statusPanel);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, lightPanel,
				0, SpringLayout.VERTICAL_CENTER, serverButton);
		layout.putConstraint(SpringLayout.WEST, lightPanel, 20, SpringLayout.EAST, serverButton);
		layout.putConstraint(SpringLayout.HORIZONTAL_CENTER, statusTextPane,
				0, SpringLayout.HORIZONTAL_CENTER, statusPanel);
		layout.putConstraint(SpringLayout.SOUTH, statusTextPane, -5, SpringLayout.SOUTH, statusPanel);
		
		commandsPanel.add(infoPanel, BorderLayout.WEST);
		commandsPanel.add(statusPanel, BorderLayout.EAST);
		
		return commandsPanel;
	}
	
	/**
	 * Builds the content pane with the commands panel on top and the
	 * scrollable notes list below.
	 */
	private void createLayout() {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		
		JComponent commandsPanel = createCommandsPanel();
		
		this.listLayout = new GridBagLayout();
		this.notesListPanel = new JPanel();
		notesListPanel.setBackground(Color.WHITE);
		notesListPanel.setLayout(listLayout);
		listScrollPane = new JScrollPane(notesListPanel);
		
		contentPanel.add(commandsPanel, BorderLayout.NORTH);
		contentPanel.add(listScrollPane, BorderLayout.CENTER);
		
		this.setContentPane(contentPanel);
	}
		
	/**
	 * Clears the notes list and repopulates it with the contents of the
	 * specified <code>notesDir</code>.
	 * 
	 * @param notesDir The directory containing the notes.
	 */
	private void populateNotesList(File notesDir) {
		notesListPanel.removeAll();
		numTextField.setText("0");
		File[] files = notesDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".caf")) {
					noteSynced(f);
				}
			}
		}
		notesListPanel.validate();
		listScrollPane.validate();
		listScrollPane.repaint();
	}
}
