/*
 * Asks for a database username and password and tries them through the main window's connection
 * object. On OK it calls dbcon.establishConnection. On success it marks the main window as
 * connected, updates that window's status bar and connect-button icon, and then disposes itself.
 * On failure it stays open so the user can retry or cancel. Cancel and the window's close box only
 * dispose the dialog.
 */
package elroRio;

import java.awt.Frame;

/**
 * ConnectDialog asks for username and password when they are not saved.
 * 
 * @see MainGUI
 */
public class ConnectDialog extends javax.swing.JDialog {

    public ConnectDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // The parent must be the MainGUI window, because any other Frame makes this cast throw
        // ClassCastException. The reference is kept so that the OK handler can reach the main
        // window's connection, status bar and connected flag.
        baseFrame = (MainGUI)parent;
        initComponents();
    }

    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        userFieldPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        userTextField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();

        setTitle("Connect");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("OK");
        okButton.setFocusPainted(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setFocusPainted(false);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // A 2 by 2 grid with a 5 pixel vertical gap sets each label beside its field, and the
        // order of the add calls below decides the cells: username in the first row, password in
        // the second.
        userFieldPanel.setLayout(new java.awt.GridLayout(2, 2, 0, 5));

        userFieldPanel.setBorder(new javax.swing.border.TitledBorder("Database Login"));
        userLabel.setText("Username:");
        userFieldPanel.add(userLabel);

        userTextField.setColumns(10);
        userFieldPanel.add(userTextField);

        passwordLabel.setText("Password:");
        userFieldPanel.add(passwordLabel);

        passwordField.setColumns(10);
        userFieldPanel.add(passwordField);

        getContentPane().add(userFieldPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * okButton gets pressed.
     * On success the main window is left connected, as with a saved password.
     * 
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // getPassword returns a char array, and it is turned into a String because
        // establishConnection takes the password as one.
        String password = new String(passwordField.getPassword());
        // On a failed login establishConnection shows the SQL error itself and returns false, so
        // nothing more happens here and the dialog stays open with both fields still filled in.
        if (baseFrame.dbcon.establishConnection(userTextField.getText(), password) == true)
        {
            baseFrame.statusBar.setText("Connection to DB established...");
            // These three updates bring the main window into its connected state, the same state a
            // saved password leads to. The dialog is disposed only after them.
            baseFrame.alreadyConnected = true;
            baseFrame.setConnectButtonIcon();
            setVisible(false);
            dispose();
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

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel userFieldPanel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField userTextField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JPasswordField passwordField;

    MainGUI baseFrame;

}
