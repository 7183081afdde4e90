/*
 * Shows the workstation settings, read from the owning WorkstationGUI, as labelled text fields in
 * a two-column grid. OK parses the fields and passes them to owner.configureWorkstation. Both OK
 * and closing the window re-enable the owner, which the menu handler disabled when it opened this
 * dialog, and then dispose the dialog.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigureWorkstationDialog extends JDialog {

	private static final long serialVersionUID = -7124963137434134231L;
	private WorkstationGUI owner;
	
	public ConfigureWorkstationDialog(WorkstationGUI owner) {
		super(owner, "Configure");
		setSize(300, 200);
		setLocationRelativeTo(owner);
		this.owner = owner;
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing without OK discards the edits, but it must still re-enable the owner, or
				// the main window stays unusable.
				ConfigureWorkstationDialog.this.owner.setEnabled(true);
				dispose();
			}
		});
		
		JPanel panel = new JPanel();
		// 9 rows by 2 columns gives 18 cells: six label/field pairs, two blank spacer rows and the
		// row holding the OK button.
		panel.setLayout(new GridLayout(9, 2));
		
		final JTextField connectorPort = new JTextField(owner.getConnectorPort().toString());
		final JTextField workstationPort = new JTextField(owner.getWorkstationPort().toString());
		final JTextField maxJobNumber = new JTextField(owner.getMaxJobNumber().toString());

		final JTextField serverHost = new JTextField(owner.getServerHost());
		final JTextField serverPort = new JTextField(owner.getServerPort().toString());
		
		final JTextField directory = new JTextField(owner.getDirectory());
		
		panel.add(new JLabel("connectorPort"));
		panel.add(connectorPort);
		panel.add(new JLabel("workstationPort"));
		panel.add(workstationPort);
		panel.add(new JLabel("maxJobNumber"));
		panel.add(maxJobNumber);
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel("serverHost"));
		panel.add(serverHost);
		panel.add(new JLabel("serverPort"));
		panel.add(serverPort);
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel("work directory"));
		panel.add(directory);
		
		JButton buttonSet = new JButton("OK");
		buttonSet.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// parseInt throws NumberFormatException on non-numeric or empty text, so the
				// handler stops before configureWorkstation and the dialog stays open.
				Integer connectorPortValue = Integer.parseInt(connectorPort.getText());
				Integer workstationPortValue = Integer.parseInt(workstationPort.getText());
				Integer maxJobNumberValue = Integer.parseInt(maxJobNumber.getText());
				String directoryValue = directory.getText();
				String serverHostValue = serverHost.getText();
				Integer serverPortValue = Integer.parseInt(serverPort.getText());
				
				// The arguments follow configureWorkstation's signature, so directory goes last
				// even though it is read earlier.
				ConfigureWorkstationDialog.this.owner.configureWorkstation(connectorPortValue, workstationPortValue, 
						maxJobNumberValue, serverHostValue, serverPortValue, directoryValue);
				
				ConfigureWorkstationDialog.this.owner.setEnabled(true);
				dispose();
			}
		});
		panel.add(new JLabel(""));
		panel.add(buttonSet);
		
		add(panel);
		// Because setVisible is called in the constructor, creating the dialog also shows it.
		setVisible(true);
	}
}
