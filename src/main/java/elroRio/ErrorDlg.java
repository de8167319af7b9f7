/*
 * Shows one message, given at construction, in a fixed-size dialog with an OK button. The text
 * goes into a label and pack() sizes the dialog to fit it. Pressing OK and closing the window both
 * hide and dispose the dialog.
 */
package elroRio;

import java.awt.Frame;

/**
 * ErrorDlg shows an error message.
 * 
 * @see MainGUI
 */
public class ErrorDlg extends javax.swing.JDialog {

    public ErrorDlg(Frame parent, boolean modal, String message) {
        super(parent, modal);
        // The message is passed on to initComponents, because that is where the label showing it
        // is built.
        initComponents(message);
    }

    private void initComponents(String message) {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        messageLabel = new javax.swing.JLabel();

        setTitle("Error");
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

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        messageLabel.setText(message);
        // The padding is 10 pixels on the top and sides and 5 at the bottom, above the button
        // panel.
        messageLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 5, 10)));
        getContentPane().add(messageLabel, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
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
    private javax.swing.JLabel messageLabel;

}
