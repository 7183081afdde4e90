/*
 * Main window for a workstation. It holds the settings, starting from DefaultValues, creates the
 * Workstation with them and offers Work/Start, Work/Stop and Configure menus, a workstation list
 * and a status line. The Start handler checks the settings, passes them to
 * workstation.configureWorkstation and calls workstation.start if that returns true. The public
 * start and stop methods only update the menu states and the status line. Configure opens
 * ConfigureWorkstationDialog, which writes back through configureWorkstation, so edited values
 * reach the Workstation only on the next Start.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.workstation.Workstation;

public class WorkstationGUI extends JFrame {

	private static final long serialVersionUID = -9130700718189925370L;
	
	/**
	 * Holds the frame so that the anonymous listeners, where this is the listener, can reach it.
	 */
	private WorkstationGUI owner;
	private Workstation workstation;

	private Integer connectorPort = DefaultValues.CONNECT_PORT;
	private Integer workstationPort = DefaultValues.WORKSTATION_PORT;
	private Integer maxJobNumber = DefaultValues.MAX_JOB_NUMBER;
	private String directory = DefaultValues.WORKSTATION_FOLDER;
	
	private String serverHost = DefaultValues.HOST;
	private Integer serverPort = DefaultValues.CENTRAL_SERVER_WS_PORT;

	private JMenu menuWork = new JMenu("Work");
	private JMenuItem menuItemStart = new JMenuItem("Start"); 
	private JMenuItem menuItemStop = new JMenuItem("Stop"); 
	private JMenu menuConfigure = new JMenu("Configure");
	private JMenuItem menuItemConfigure = new JMenuItem("Configure");
	
	private JTextField infoLine = new JTextField();
	/**
	 * The JList is built on this Vector, so setListWorkstationsVector replaces only this field and
	 * leaves the list on the original Vector.
	 */
	private Vector<String> listWorkstationsVector = new Vector<String>();
	@SuppressWarnings("unchecked")
	private JList listWorkstations = new JList(listWorkstationsVector);
	
	public WorkstationGUI() {
		super("Workstation");
		setSize(400, 300);
		owner = this;
		
		// The Workstation starts with the default settings. Later edits reach it only through
		// configureWorkstation in the Start handler.
		workstation = new Workstation(this, 
				connectorPort, workstationPort, maxJobNumber,  
				serverHost, serverPort, directory);
		
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				// A running workstation is stopped before the frame is disposed.
				if (workstation.isStarted()) {
					workstation.stop();
				}
				dispose();
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		JMenuBar menuBar = new JMenuBar();
		// Stop starts out disabled because nothing is running yet. start enables it once the
		// workstation reports that it has started.
		menuItemStop.setEnabled(false);
		
		menuItemStart.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Here this is the anonymous listener, not the frame.
				Logger.info(this, "connectorPort=" + connectorPort + ", workstationPort=" + workstationPort);
				// Integer.equals compares values. For example, connectorPort 5000 with
				// workstationPort 5000, or maxJobNumber 0, only sets the error text, and nothing
				// is passed to the Workstation.
				if ( (connectorPort.equals(workstationPort)) || (maxJobNumber.intValue() <= 0) ) {
					infoLine.setText("Wrong parameter - must be: connectorPort != workstationPort and maxJobNumber > 0");
				} else {
					// If configureWorkstation returns false, the workstation stays unstarted and
					// this handler shows no message.
					if (workstation.configureWorkstation(connectorPort, workstationPort, maxJobNumber, serverHost, serverPort, directory)) {
						workstation.start();
					}
				}
			}
		});
		menuItemStop.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				workstation.stop();
			}
		});
		
		menuItemConfigure.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				new ConfigureWorkstationDialog(owner);
				// Disabling the frame makes the dialog act like a modal one, and the dialog
				// re-enables the frame on OK or on close.
				owner.setEnabled(false);
			}
			
		});
		menuWork.add(menuItemStart);
		menuWork.add(menuItemStop);
		menuBar.add(menuWork);
		
		menuConfigure.add(menuItemConfigure);
		menuBar.add(menuConfigure);
		
		panel.add(menuBar, BorderLayout.NORTH);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setColumnHeaderView(new JLabel("Workstations"));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(listWorkstations);
		panel.add(scrollPane, BorderLayout.EAST);
		
		infoLine.setEditable(false);
		JPanel panelSouth = new JPanel();
		panelSouth.setLayout(new GridLayout(1, 1));
		panelSouth.add(infoLine);
		panel.add(panelSouth, BorderLayout.SOUTH);
		
		
		add(panel);
	}

	public static void main(String[] args) {
		new WorkstationGUI().setVisible(true);
	}

	/**
	 * Only stores the values. Validation and forwarding to the Workstation happen in the Start
	 * handler.
	 */
	public void configureWorkstation(Integer connectorPort, Integer workstationPort, 
			Integer maxJobNumber, String serverHost, Integer serverPort, String directory) {
		Logger.info(this, "configureWorkstation START");
		this.connectorPort = connectorPort;
		this.workstationPort = workstationPort;
		this.maxJobNumber = maxJobNumber;
		setServerHost(serverHost);
		setServerPort(serverPort);
		this.directory = directory;
		Logger.info(this, "configureWorkstation END");
	}

	public void start() {
		Logger.info(this, "start START");
		// The branch depends on workstation.isStarted at call time. On success, Start and
		// Configure are disabled so the settings cannot change while the workstation runs.
		if (workstation.isStarted()) {
			menuItemStart.setEnabled(false);
			menuItemStop.setEnabled(true);
			menuConfigure.setEnabled(false);
			infoLine.setText("Started");
		} else {
			infoLine.setText("Not Started");
		}
		Logger.info(this, "start END");
	}

	public void stop() {
		Logger.info(this, "stop START");
		// The menus are restored without checking the workstation's state.
		menuItemStart.setEnabled(true);
		menuItemStop.setEnabled(false);
		menuConfigure.setEnabled(true);
		infoLine.setText("Stoped");
		Logger.info(this, "stop END");
	}

	public Integer getConnectorPort() {
		return connectorPort;
	}


	public void setConnectorPort(Integer connectorPort) {
		this.connectorPort = connectorPort;
	}


	public Integer getWorkstationPort() {
		return workstationPort;
	}


	public void setWorkstationPort(Integer workstationPort) {
		this.workstationPort = workstationPort;
	}


	public Integer getMaxJobNumber() {
		return maxJobNumber;
	}


	public void setMaxJobNumber(Integer maxJobNumber) {
		this.maxJobNumber = maxJobNumber;
	}


	public String getServerHost() {
		return serverHost;
	}


	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}


	public Integer getServerPort() {
		return serverPort;
	}


	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(WorkstationGUI owner) {
		this.owner = owner;
	}

	/**
	 * @return the workstation
	 */
	public Workstation getWorkstation() {
		return workstation;
	}

	/**
	 * @param workstation the workstation to set
	 */
	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	/**
	 * @return the listWorkstationsVector
	 */
	public Vector<String> getListWorkstationsVector() {
		return listWorkstationsVector;
	}

	/**
	 * @param listWorkstationsVector the listWorkstationsVector to set
	 */
	public void setListWorkstationsVector(Vector<String> listWorkstationsVector) {
		this.listWorkstationsVector = listWorkstationsVector;
	}

	/**
	 * @return the listWorkstations
	 */
	public JList getListWorkstations() {
		return listWorkstations;
	}

	/**
	 * @param listWorkstations the listWorkstations to set
	 */
	public void setListWorkstations(JList listWorkstations) {
		this.listWorkstations = listWorkstations;
	}

	/**
	 * @param directory the directory to set
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * @return the infoLine
	 */
	public JTextField getInfoLine() {
		return infoLine;
	}

	/**
	 * @param infoLine the infoLine to set
	 */
	public void setInfoLine(JTextField infoLine) {
		this.infoLine = infoLine;
	}
	
	
}
