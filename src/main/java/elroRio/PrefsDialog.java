/*
 * Lets the user edit database connection settings and, optionally, a username and password,
 * keeping them as key = value lines in a file named .elroRio in the user's home directory. The
 * constructor loads that file into the string fields before building the form, so the widgets
 * start with the saved values or with the declared defaults. On OK the entries are checked and
 * copied onto the owning MainGUI. Either the credentials or an empty pair plus the
 * useConnectDialog flag go with them, and the file is rewritten from the widgets before the dialog
 * closes. Cancel and the window close button discard the edits.
 */
package elroRio;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * PrefsDialog saves all user preferences.
 * 
 * @see MainGUI
 */
public class PrefsDialog extends javax.swing.JDialog {

    /**
     * The parent must be a MainGUI, since it is cast to one. readPrefs has to run before
     * initComponents because the widgets are filled from the fields it sets.
     */
    protected PrefsDialog(Frame parent, boolean modal) {
        super(parent, modal);

                baseFrame = (MainGUI)parent;
        readPrefs();
        // The checkbox starts ticked only when both a username and a password were loaded; if
        // either is empty, it starts unticked and the credential widgets start locked.
        if (username.length() >= 1 && password.length() >= 1)
        {
            saveUser = true;
        } else {
            saveUser = false;
        }
        initComponents();
    }
    
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        picturePanel = new javax.swing.JPanel();
        pictureLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        serverPanel = new javax.swing.JPanel();
        hostLabel = new javax.swing.JLabel();
        hostTextField = new javax.swing.JTextField();
        databaseLabel = new javax.swing.JLabel();
        databaseTextField = new javax.swing.JTextField();
        portLabel = new javax.swing.JLabel();
        portTextField = new javax.swing.JTextField();
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        userPanel = new javax.swing.JPanel();
        saveUserCheckBox = new javax.swing.JCheckBox();
        userFieldPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        userTextField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();

        setTitle("Preferences");
        setResizable(false);
        // Closing the window goes through closeDialog, which, like Cancel, hides and disposes the
        // dialog without writing anything.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.setBorder(new javax.swing.border.EtchedBorder());
        okButton.setFocusPainted(false);
        okButton.setMaximumSize(new java.awt.Dimension(100, 30));
        okButton.setPreferredSize(new java.awt.Dimension(70, 21));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setBorder(new javax.swing.border.EtchedBorder());
        cancelButton.setPreferredSize(new java.awt.Dimension(70, 21));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pictureLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/elroRio/pics/prefs.gif")));
        pictureLabel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        picturePanel.add(pictureLabel);

        getContentPane().add(picturePanel, java.awt.BorderLayout.WEST);

        mainPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jPanel2.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel2.setBorder(new javax.swing.border.TitledBorder("Database Connectivity"));
        // Four rows of label/field pairs; the add order below fixes the rows as hostname,
        // database, port, name.
        serverPanel.setLayout(new java.awt.GridLayout(4, 2, 0, 4));

        serverPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        hostLabel.setText("Hostname:");
        serverPanel.add(hostLabel);

        hostTextField.setText(hostname);
        hostTextField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        serverPanel.add(hostTextField);

        databaseLabel.setText("Database:");
        serverPanel.add(databaseLabel);

        databaseTextField.setText(database);
        databaseTextField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        serverPanel.add(databaseTextField);

        portLabel.setText("Port:");
        serverPanel.add(portLabel);

        portTextField.setText(port);
        portTextField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        serverPanel.add(portTextField);

        nameLabel.setText("Your Name:");
        serverPanel.add(nameLabel);

        nameTextField.setText(name);
        serverPanel.add(nameTextField);

        jPanel2.add(serverPanel, java.awt.BorderLayout.NORTH);

        userPanel.setLayout(new java.awt.BorderLayout());

        // saveUser sets the starting state of the checkbox and of the credential labels and fields
        // below; after that only saveUserCheckBoxActionPerformed changes them.
        saveUserCheckBox.setSelected(saveUser);
        saveUserCheckBox.setText("Save Username and Password");
        saveUserCheckBox.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        saveUserCheckBox.setDoubleBuffered(true);
        saveUserCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveUserCheckBoxActionPerformed(evt);
            }
        });

        userPanel.add(saveUserCheckBox, java.awt.BorderLayout.NORTH);

        userFieldPanel.setLayout(new java.awt.GridLayout(2, 2, 0, 5));

        userLabel.setText("Username:");
        userLabel.setDoubleBuffered(true);
        userLabel.setEnabled(saveUser);
        userFieldPanel.add(userLabel);

        // Locking uses setEditable rather than setEnabled on the fields, so loaded text stays
        // visible while the checkbox is unticked.
        userTextField.setEditable(saveUser);
        userTextField.setText(username);
        userTextField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        userTextField.setDoubleBuffered(true);
        userFieldPanel.add(userTextField);

        passwordLabel.setText("Password:");
        passwordLabel.setDoubleBuffered(true);
        passwordLabel.setEnabled(saveUser);
        userFieldPanel.add(passwordLabel);

        passwordField.setEditable(saveUser);
        passwordField.setText(password);
        passwordField.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        passwordField.setDoubleBuffered(true);
        userFieldPanel.add(passwordField);

        userPanel.add(userFieldPanel, java.awt.BorderLayout.SOUTH);

        jPanel2.add(userPanel, java.awt.BorderLayout.CENTER);

        mainPanel.add(jPanel2);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        titlePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        titleLabel.setText("Preferences");
        titlePanel.add(titleLabel);

        getContentPane().add(titlePanel, java.awt.BorderLayout.NORTH);

        // pack sizes this non-resizable dialog to the preferred sizes of its panels.
        pack();
    }

    /**
     * okButton gets pressed.
     * 
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The widget text is copied into the fields first, so they change even when the checks
        // below fail and the dialog stays open.
        hostname = hostTextField.getText();
        database = databaseTextField.getText();
        port = portTextField.getText();
        name = nameTextField.getText();
        // Only hostname and database must be non-empty; port and name may be blank and are passed
        // on as they are.
        if (hostname.length() >= 1 && database.length() >= 1)
        {
            // MainGUI gets the server settings before the credential check, so a missing username
            // or password still leaves the new server values on baseFrame while nothing is written
            // to the file.
            baseFrame.hostname = hostname;
            baseFrame.database = database;
            baseFrame.port = port;
            baseFrame.name = name;
            if (saveUserCheckBox.isSelected() == true)
            {
                username = userTextField.getText();
                password = new String(passwordField.getPassword());
                if (username.length() >= 1 && password.length() >= 1)
                {
                    // With stored credentials, MainGUI is told not to use its connect dialog and
                    // to take these values instead.
                    baseFrame.useConnectDialog = false;
                    baseFrame.username = username;
                    baseFrame.password = password;
                    writePrefs();
                    setVisible(false);
                    dispose();
                } else {
                    baseFrame.errorDialog("Username or password not set!");
                }
            } else {
                // Without stored credentials, MainGUI's username and password are cleared and
                // useConnectDialog is set. writePrefs then stores empty entries, so the next
                // readPrefs leaves the checkbox unticked.
                baseFrame.useConnectDialog = true;
                baseFrame.username = "";
                baseFrame.password = "";
                writePrefs();
                setVisible(false);
                dispose();
            }
        }
        else
        {
            baseFrame.errorDialog("Hostname or database not set!");
        }
    }

    /**
     * saveUserCheckbox gets pressed. The input fields are enabled or disabled.
     * 
     */
    private void saveUserCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Only the widgets' editability changes here; the checkbox state itself is read again in
        // okButtonActionPerformed and in writePrefs.
        if (saveUserCheckBox.isSelected() == true)
        {
            userTextField.setEditable(true);
            passwordField.setEditable(true);
            userLabel.setEnabled(true);
            passwordLabel.setEnabled(true);
        } else {
            userTextField.setEditable(false);
            passwordField.setEditable(false);
            userLabel.setEnabled(false);
            passwordLabel.setEnabled(false);
        }
    }

    /**
     * cancelButton gets pressed.
     * 
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        setVisible(false);
        dispose();
    }

    final void closeDialog(java.awt.event.WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
    /**
     * Reads the "key = value" lines of ~/.elroRio into the fields.
     * 
     */
    private void readPrefs()
    {
    // A missing or unreadable file throws IOException, which is ignored, so every field keeps its
    // declared default, for example hostname localhost and port 3306.
    try {
      String filesep = System.getProperty("file.separator");
      String filename = System.getProperty("user.home") + filesep + ".elroRio";
      BufferedReader input = new BufferedReader(new FileReader(filename));
      String line;
      while((line = input.readLine()) != null)
      {
          // Lines without '=' (indexOf gives -1) or starting with it (0) are skipped.
          int position = line.indexOf("=");
          if (position < 1)
          {
              continue;
          }
          // The key is the text before the character in front of '=', then trimmed. For the
          // written line 'port     = 3306', '=' is at 9, substring(0, 8) is 'port' plus four
          // spaces, and trimming gives 'port'. The value is everything after '=', trimmed. Unknown
          // keys are ignored, and a repeated key keeps its last value.
          String key = line.substring(0, position - 1).trim();
          if (key.equals("hostname"))
          {
              hostname = line.substring(position + 1, line.length()).trim();
          } else if (key.equals("database")) {
              database = line.substring(position + 1, line.length()).trim();
          } else if (key.equals("port")) {
              port = line.substring(position + 1, line.length()).trim();
          } else if (key.equals("username")) {
              username = line.substring(position + 1, line.length()).trim();
          } else if (key.equals("password")) {
              password = line.substring(position + 1, line.length()).trim();
          } else if (key.equals("name")) {
              name = line.substring(position + 1, line.length()).trim();
          }
      }
      input.close();
    } catch(IOException e) {
    }
    }
    
    /**
     * Writes the current field values to ~/.elroRio.
     * 
     */
    private void writePrefs()
    {
     try {
      String filesep = System.getProperty("file.separator");
      String filename = System.getProperty("user.home") + filesep + ".elroRio";
      // the file may hold the password: only its owner may read it
      File file = new File(filename);
      // createNewFile makes an empty file only if none exists, so the permission calls have a file
      // to act on before FileWriter opens it. Read access is first cleared for everyone and then
      // granted to the owner alone. FileWriter then replaces any old contents.
      file.createNewFile();
      file.setReadable(false, false);
      file.setReadable(true, true);
      BufferedWriter output = new BufferedWriter(new FileWriter(filename));
      // Values come straight from the widgets, not from the string fields. Each key is padded so
      // that a space always sits before '=', which is the character readPrefs drops when cutting
      // the key.
      output.write("hostname = " + hostTextField.getText());
      output.newLine();
      output.write("database = " + databaseTextField.getText());
      output.newLine();
      output.write("port     = " + portTextField.getText());
      output.newLine();
      output.write("name     = " + nameTextField.getText());
      output.newLine();
      if (saveUserCheckBox.isSelected() == true)
      {
                  output.write("username = " + userTextField.getText());
                  output.newLine();
                  // The password field's text is also copied back into the password field of this
                  // object.
                  password = new String(passwordField.getPassword());
                  output.write("password = " + password);
                  output.newLine();
      } else {
                  // The keys are written with empty values so that readPrefs later loads empty
                  // strings for them.
                  output.write("username = ");
                  output.newLine();
                  output.write("password = ");
                  output.newLine();
      }
      output.close();
    } catch(IOException e) {
      // A write failure is only printed; okButtonActionPerformed still closes the dialog, and
      // MainGUI already holds the new values.
      System.out.println(e);
    }
    }
    
    /**
     * Read only while initComponents builds the credential widgets; later changes are tracked by
     * the checkbox state alone.
     */
    private boolean saveUser = false;
    
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel picturePanel;
    private javax.swing.JLabel pictureLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel serverPanel;
    private javax.swing.JLabel hostLabel;
    private javax.swing.JTextField hostTextField;
    private javax.swing.JLabel databaseLabel;
    private javax.swing.JTextField databaseTextField;
    private javax.swing.JLabel portLabel;
    private javax.swing.JTextField portTextField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JPanel userPanel;
    private javax.swing.JCheckBox saveUserCheckBox;
    private javax.swing.JPanel userFieldPanel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField userTextField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JLabel titleLabel;

    /**
     * The owning window, which receives accepted values and shows error dialogs for this one.
     */
    MainGUI baseFrame;
    
    /**
     * Defaults for any key the file lacks. readPrefs overwrites them, and okButtonActionPerformed
     * replaces them with the widget text.
     */
    private String hostname = "localhost";
    private String database = "";
    private String port = "3306";
    private String username = "";
    private String password = "";
    private String name = "";

}
