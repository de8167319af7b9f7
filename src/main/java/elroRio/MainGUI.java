/*
 * Shows a table of cost entries (date, item, cost, payer) from a database table, next to an
 * overview pane that lists each payer's total, with a toolbar, File and Help menus and a status
 * bar. Connection settings are read from a preferences file in the user's home directory before
 * the components are built. Every toolbar and menu handler checks the shared alreadyConnected flag
 * to decide whether to act or to show an error dialog. Connecting goes through connectDB and then
 * refreshView, which rebuilds the table on the nested result-set model and recomputes the totals;
 * disconnectDB clears both views again.
 */
package elroRio;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MainGUI extends javax.swing.JFrame {

	// variables for starting
	protected String hostname = "";
	protected String database = "";
	protected String port = "";
	
	// needed for DB-connection
	protected String name = "";
	protected String password = "";
	protected String username = "";
	
	/**
	 * Set by readPrefs, true unless both a username and a password were found in the preferences
	 * file; when false, connectDB logs in directly instead of opening ConnectDialog.
	 */
	protected boolean useConnectDialog = true;
	/**
	 * Checked by every handler; within this class it becomes true only after a direct login
	 * succeeds and false only after closeConnection succeeds.
	 */
	protected boolean alreadyConnected = false;
	
	/**
	 * Created in readPrefs and recreated in connectDB, so it is already set when disconnectDB
	 * first uses it.
	 */
	DBConnectivity dbcon;
	/**
	 * Replaced with a model over a fresh result set on every refreshView call.
	 */
	TableModel model;
	JTable table;
	
	/** Creates new form mainGUI */
	public MainGUI() {
		// read params from preference file
		readPrefs();
		// init all the GUI components
		initComponents();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents () {
		// Layout: toolbar at NORTH, status bar at SOUTH, and in the center mainPanel, holding the
		// entries table in its middle and the overview pane at EAST.
		mainPanel = new javax.swing.JPanel();
		scrollPane = new javax.swing.JScrollPane();
		overviewPanel = new javax.swing.JPanel();
		overviewScrollPane = new javax.swing.JScrollPane();
		overviewTextArea = new javax.swing.JTextArea();
		jPanel1 = new javax.swing.JPanel();
		overviewLabel = new javax.swing.JLabel();
		mainToolBar = new javax.swing.JToolBar();
		connectButton = new javax.swing.JButton();
		purchaseButton = new javax.swing.JButton();
		refreshButton = new javax.swing.JButton();
		statusBar = new javax.swing.JLabel();
		mainMenuBar = new javax.swing.JMenuBar();
		fileMenu = new javax.swing.JMenu();
		connectItem = new javax.swing.JMenuItem();
		disconnectItem = new javax.swing.JMenuItem();
		jSeparator1 = new javax.swing.JSeparator();
		preferencesItem = new javax.swing.JMenuItem();
		jSeparator2 = new javax.swing.JSeparator();
		exitItem = new javax.swing.JMenuItem();
		helpMenu = new javax.swing.JMenu();
		aboutItem = new javax.swing.JMenuItem();
		
		setTitle("jMoney@Home");
		setIconImage(Toolkit.getDefaultToolkit() .createImage(MainGUI.class.getResource("/elroRio/pics/icon.gif")));
		setName("mainGUI");
		// Closing the window ends the whole process through exitForm rather than only disposing
		// the frame.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});
		
		mainPanel.setLayout(new java.awt.BorderLayout());
		
		mainPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		mainPanel.setMinimumSize(new java.awt.Dimension(500, 300));
		mainPanel.setPreferredSize(new java.awt.Dimension(700, 450));
		mainPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
		
		overviewPanel.setLayout(new java.awt.BorderLayout(5, 5));
		
		overviewPanel.setMinimumSize(new java.awt.Dimension(100, 100));
		overviewTextArea.setBackground(new java.awt.Color(200, 200, 200));
		overviewTextArea.setEditable(false);
		overviewScrollPane.setViewportView(overviewTextArea);
		
		overviewPanel.add(overviewScrollPane, java.awt.BorderLayout.CENTER);
		
		jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));
		
		overviewLabel.setText("Overview");
		jPanel1.add(overviewLabel);
		
		overviewPanel.add(jPanel1, java.awt.BorderLayout.NORTH);
		
		mainPanel.add(overviewPanel, java.awt.BorderLayout.EAST);
		
		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
		
		mainToolBar.setDoubleBuffered(true);
		// Starts with the disconnected icon; setConnectButtonIcon swaps it whenever
		// alreadyConnected changes.
		connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/elroRio/pics/disconnected.gif")));
		connectButton.setFocusPainted(false);
		connectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				connectButtonActionPerformed(evt);
			}
		});
		
		mainToolBar.add(connectButton);
		
		purchaseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/elroRio/pics/basket.gif")));
		purchaseButton.setFocusPainted(false);
		purchaseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				purchaseButtonActionPerformed(evt);
			}
		});
		
		mainToolBar.add(purchaseButton);
		
		refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/elroRio/pics/refresh.gif")));
		refreshButton.setFocusPainted(false);
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refreshButtonActionPerformed(evt);
			}
		});
		
		mainToolBar.add(refreshButton);
		
		getContentPane().add(mainToolBar, java.awt.BorderLayout.NORTH);
		
		// A single space instead of an empty string gives the label text height, so the status bar
		// is visible before any message is shown.
		statusBar.setText(" ");
		statusBar.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
		statusBar.setDoubleBuffered(true);
		getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
		
		mainMenuBar.setDoubleBuffered(true);
		fileMenu.setText("File");
		
		connectItem.setText("Connect");
		connectItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				connectItemActionPerformed(evt);
			}
		});
		fileMenu.add(connectItem);
		
		disconnectItem.setText("Disconnect");
		disconnectItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				disconnectItemActionPerformed(evt);
			}
		});
		fileMenu.add(disconnectItem);
		
		fileMenu.add(jSeparator1);
		
		preferencesItem.setText("Preferences");
		preferencesItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				preferencesItemActionPerformed(evt);
			}
		});
		fileMenu.add(preferencesItem);
		
		fileMenu.add(jSeparator2);
		
		exitItem.setText("Exit");
		exitItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitItemActionPerformed(evt);
			}
		});
		fileMenu.add(exitItem);
		
		mainMenuBar.add(fileMenu);
		
		helpMenu.setText("Help");
		// The handler this calls has an empty body, so the Help menu does nothing beyond opening
		// its About item.
		helpMenu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				helpMenuActionPerformed(evt);
			}
		});
		
		aboutItem.setText("About");
		aboutItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				aboutItemActionPerformed(evt);
			}
		});
		helpMenu.add(aboutItem);
		
		mainMenuBar.add(helpMenu);
		
		setJMenuBar(mainMenuBar);
		
		// Sizes the frame from its components' preferred sizes, such as mainPanel's 700x450; main
		// centers the window using that size.
		pack();
	}
	
	
	
	private void refreshButtonActionPerformed (ActionEvent evt) {
		// checks for connection then refreshes view	
		if (alreadyConnected)
			refreshView();
		else
			errorDialog("Not connected to DB!");
	}
	
	
	
	private void purchaseButtonActionPerformed (ActionEvent evt) {
		if (alreadyConnected)
		{
			// The dialog gets the open connection and is modal, so show() returns only once it is
			// closed.
			PurchaseDialog dlg = new PurchaseDialog(this, true, dbcon);
			
			Dimension ch = dlg.getSize(), wh = getSize();
			Point wl = getLocation();
			// Centers the dialog over the frame: a 300x200 dialog over a 700x500 frame at (100,50)
			// is placed at (300,200).
			dlg.setLocation((wh.width - ch.width)/2 + wl.x, (wh.height - ch.height)/2 + wl.y);
			dlg.show();
		}
		else
			errorDialog("Not connected to DB!");									
	}
	
	
	/**
	 * refreshView is called even if the connect failed or went through the dialog; it returns
	 * early unless alreadyConnected is true by then.
	 */
	private void connectItemActionPerformed (ActionEvent evt) {
		if (!alreadyConnected)
		{
			connectDB();
			refreshView();
		}
		else
			errorDialog("Already Connected to DB!");
	}
	
	
	private void disconnectItemActionPerformed (ActionEvent evt) {
		if (alreadyConnected)
			disconnectDB();
		else
			errorDialog("There is no connection to DB!");
	}
	
	
	private void preferencesItemActionPerformed (ActionEvent evt) {
		PrefsDialog dlg = new PrefsDialog(this, true);
		// center the dialog over the main window
		Dimension ch = dlg.getSize(), wh = getSize();
		Point wl = getLocation();
		dlg.setLocation((wh.width - ch.width)/2 + wl.x, (wh.height - ch.height)/2 + wl.y);
		dlg.show();		
	}
	
	
	/**
	 * Acts as a toggle: disconnects when connected, otherwise connects and reloads the views.
	 */
	private void connectButtonActionPerformed (ActionEvent evt) {
		if (alreadyConnected)
			disconnectDB();
		else
		{
			connectDB();
			refreshView();
		}
	}
	
	
	// the connect-button-icon must be changed
	protected void setConnectButtonIcon() {
		if (alreadyConnected)
			connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/elroRio/pics/connected.gif")));
		else
			connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/elroRio/pics/disconnected.gif")));
	}
	
	// escapes a value for use inside a double-quoted SQL string literal
	private static String escapeSql(String value) {
		// A null value is returned unchanged.
		if (value == null)
			return value;
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; O"Neil becomes O\"Neil.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	// refresh the overview-area and table-area
	protected void refreshView() {
		ResultSet rsSum;
		String query, whoPaid;
		
		// nothing to show after a refused or cancelled connect
		if (!alreadyConnected)
			return;
		// Because the old table is detached before the query runs, a failing query leaves the area
		// empty rather than showing old rows.
		scrollPane.setViewportView(null);
		model = new MyTableModel(this, dbcon.query("SELECT Date,What,Costs,Who_Paid FROM elroRio ORDER BY Date"));
		table = new JTable(model);
		scrollPane.setViewportView(table);
		
		overviewTextArea.setText("");
		try {
			ResultSet rs;
			// Totals take one SUM query per distinct payer.
			rs = dbcon.query("SELECT DISTINCT Who_paid FROM elroRio");
			while (rs.next()) {
				query = "SELECT SUM(Costs) Costs FROM elroRio WHERE Who_paid=\""+escapeSql(rs.getString("Who_paid"))+"\"";
					whoPaid = rs.getString("Who_paid");
					rsSum = dbcon.query(query);
					while(rsSum.next()) {
						// Each payer adds its name, its total and a blank line; a payer with costs
						// 12.5 and 7.5 shows the name and then 20.0.
						overviewTextArea.append(whoPaid+"\n");
						overviewTextArea.append(Float.toString(rsSum.getFloat("Costs"))+"\n\n");
					}
				}
		}
		catch (Exception e) { System.out.println(e); }
	}
	
	
	// connect to DB
	protected void connectDB() {
		// hostname or database are not set
		if (hostname.length() < 1 || database.length() < 1)
			errorDialog("Hostname or Database not set!");
		else {
			// Preferences may have changed hostname or database since the start
			dbcon = new DBConnectivity(this, hostname, database);
			// On this path the method sets neither alreadyConnected nor the icon itself; only the
			// direct login below changes them.
			if (useConnectDialog) {
				ConnectDialog dlg = new ConnectDialog(this, true);
				// center the dialog over the main window
				Dimension ch = dlg.getSize(), wh = getSize();
				Point wl = getLocation();
				dlg.setLocation((wh.width - ch.width)/2 + wl.x, (wh.height - ch.height)/2 + wl.y);
				dlg.show();
			}
			else {
				// Logs in with the credentials from the preferences file; if the login fails, the
				// state here stays unchanged.
				if (dbcon.establishConnection(username, password)) {
					statusBar.setText("Connection to DB established...");
					alreadyConnected = true;
					setConnectButtonIcon();
				}
			}
		}
	}
	
	
	protected void disconnectDB() {
		// Views and the flag are cleared only when closeConnection reports success; otherwise the
		// frame stays in its connected state.
		if (dbcon.closeConnection()) {
			statusBar.setText("Disconnected from DB...");
			overviewTextArea.setText("");
			scrollPane.setViewportView(null);
			alreadyConnected = false;
			setConnectButtonIcon();
		}
	}
	
	
	private void aboutItemActionPerformed (ActionEvent evt) {
		AboutDialog dlg = new AboutDialog(this, true);
		// center the dialog over the main window
		Dimension ch = dlg.getSize(), wh = getSize();
		Point wl = getLocation();
		dlg.setLocation((wh.width - ch.width)/2 + wl.x, (wh.height - ch.height)/2 + wl.y);
		dlg.show();
	}
	
	
	private void helpMenuActionPerformed (ActionEvent evt) {
	}
	
	
	private void exitItemActionPerformed (ActionEvent evt) {
		System.exit(0);
	}
	
	
	/** Exit the Application */
	final void exitForm(java.awt.event.WindowEvent evt) {
		System.exit(0);
	}
	
	
	private void readPrefs() {
		try {
			// The file is .elroRio in the user's home directory, joined with the platform
			// separator; if it is missing, the IOException is swallowed and every setting stays
			// empty.
			String filename = System.getProperty("user.home")+System.getProperty("file.separator")+".elroRio";
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String line, key;
			int separator;
			
			while ((line = in.readLine()) != null) {
				separator = line.indexOf("=");
				// a line without a key is skipped, as in PrefsDialog
				if (separator < 1)
					continue;
				// The key is the text before the first '=' minus its last character, then trimmed,
				// and the value is everything after '=' trimmed; for "hostname = db" that gives
				// key "hostname" and value "db".
				key = line.substring(0, separator-1).trim();
				if (key.equals("hostname"))
					hostname = line.substring(separator+1, line.length()).trim();
				else if (key.equals("database"))
					database = line.substring(separator+1, line.length()).trim();
				else if (key.equals("port"))
					port = line.substring(separator+1, line.length()).trim();
				else if (key.equals("username"))
					username = line.substring(separator+1, line.length()).trim();
				else if (key.equals("password"))
					password = line.substring(separator+1, line.length()).trim();
				else if (key.equals("name"))
					name = line.substring(separator+1, line.length()).trim();
				
				// Re-evaluated after every line, so the outcome depends on the username and
				// password gathered by the end of the file.
				if (username.length() >= 1 && password.length() >= 1)
					useConnectDialog = false;
				else
					useConnectDialog = true;
			}
			in.close();
		} catch (IOException err) { }
		
		// Runs even when the file could not be read, so after construction dbcon exists, possibly
		// with an empty host and database.
		dbcon = new DBConnectivity(this, hostname, database);
	}
	
	
	
	// opens an simple error window
	protected void errorDialog(String error) {
		// Modal, so the caller waits until the message is dismissed.
		ErrorDlg dlg = new ErrorDlg(this, true, error);
		// center the dialog over the main window
		Dimension ch = dlg.getSize(), wh = getSize();
		Point wl = getLocation();
		dlg.setLocation((wh.width - ch.width)/2 + wl.x, (wh.height - ch.height)/2 + wl.y);
		dlg.show();
	}
	
	
/**
 * @param args the command line arguments
 */
public static void main(String[] args) {
	MainGUI gui = new MainGUI();
	
	// drawing the window centered on the screen
	Dimension sh = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension wh = gui.getSize();
	// Clamping keeps both offsets non-negative, so a window larger than the screen is placed at
	// the top-left corner; for example, 700 wide on a 1280-wide screen gives x = 290. Only the
	// computed position uses the clamped size; the frame keeps its packed size.
	if (wh.height > sh.height) wh.height = sh.height;
	if (wh.width > sh.width) wh.width = sh.width;
	
	gui.setLocation((sh.width - wh.width)/2, (sh.height - wh.height)/2);
	
	gui.show();
}

// class MyTableModel
static class MyTableModel extends AbstractTableModel implements TableModelListener {
	/**
	 * Holds no copy of the rows; every call moves this live result set's cursor to read values
	 * directly.
	 */
	private ResultSet rs;
	private ResultSetMetaData rsmd;
	private final MainGUI mainGui;
	
	public MyTableModel(MainGUI gui, ResultSet rs) {
		super();
		mainGui = gui;
		this.rs = rs;
		try {
			// If reading the metadata fails, rsmd stays null and later column calls fail.
			rsmd = this.rs.getMetaData();
		} catch (SQLException e) {
			System.out.println("Fehler: "+e);
		}
	}
	
	public int getColumnCount() {
		try {
			// Columns come from the query's select list, four for the query refreshView uses.
			return rsmd.getColumnCount();
		} catch (SQLException e) {
			System.out.println("Fehler: "+e);
			return 0;
		}
	}
	
	public java.lang.String getColumnName(int column) {
		try {
			return rsmd.getColumnName(column+1);
		} catch (SQLException e) {
			System.out.println("Fehler: "+e);
			return "";
		}
	}
	
	public int getRowCount() {
		try {
			// Counts rows by jumping to the last one and reading its number; an empty result gives
			// 0, and a result set that cannot scroll throws, which is reported here as 0 rows.
			rs.last();
			return rs.getRow();
		} catch (SQLException e) {
			System.out.println("Fehler: "+e);
			return 0;
		}
	}
	
	public java.lang.Object getValueAt(int row, int column) {
		try {
			// Swing indexes rows and columns from 0 and JDBC from 1, hence the +1; row 0, column 2
			// reads the Costs value of the first entry.
			rs.absolute(row+1);
			return rs.getObject(column+1);
		} catch (SQLException e) {
			System.out.println("Fehler: "+e);
			return null;
		}
	}
	
	public void tableChanged(javax.swing.event.TableModelEvent tableModelEvent) {
		// Passes change events from a watched model on to this model's own listeners.
		fireTableChanged(tableModelEvent);
	}
}


private javax.swing.JMenuItem aboutItem;
private javax.swing.JButton connectButton;
private javax.swing.JMenuItem connectItem;
private javax.swing.JMenuItem disconnectItem;
private javax.swing.JMenu fileMenu;
private javax.swing.JMenuBar mainMenuBar;
private javax.swing.JPanel jPanel1;
private javax.swing.JSeparator jSeparator2;
private javax.swing.JSeparator jSeparator1;
private javax.swing.JTextArea overviewTextArea;
private javax.swing.JScrollPane overviewScrollPane;
private javax.swing.JLabel overviewLabel;
private javax.swing.JButton refreshButton;
private javax.swing.JMenuItem preferencesItem;
private javax.swing.JPanel overviewPanel;
private javax.swing.JToolBar mainToolBar;
/**
 * Protected, unlike most components, so code outside this class in the package or in subclasses
 * can replace the table view.
 */
protected javax.swing.JScrollPane scrollPane;
private javax.swing.JButton purchaseButton;
private javax.swing.JMenuItem exitItem;
private javax.swing.JPanel mainPanel;
/**
 * Protected so that code in the package or in subclasses can post status messages.
 */
protected javax.swing.JLabel statusBar;
private javax.swing.JMenu helpMenu;

}
