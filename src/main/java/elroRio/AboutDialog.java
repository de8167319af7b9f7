/*
 * Shows a fixed-size dialog with the program title in large bold type above a single OK button.
 * Pressing OK and closing the window both hide and dispose the dialog, so each showing needs a new
 * instance.
 */
package elroRio;

import java.awt.Frame;

/**
 * AboutDialog names the program.
 * 
 * @see MainGUI
 */
public class AboutDialog extends javax.swing.JDialog {

    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();

        setTitle("About");
        setResizable(false);
        // The window's close box goes through closeDialog, so it ends the dialog exactly as the OK
        // button does.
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

        titleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        titleLabel.setText("jMoney@Home");
        // The empty border pads the title by 15 pixels at the top, 30 at each side and 10 at the
        // bottom, and that padding is the margin pack() sizes the dialog around.
        titleLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(15, 30, 10, 30)));
        getContentPane().add(titleLabel, java.awt.BorderLayout.CENTER);

        // pack() has to come after every component is added, because it sizes this non-resizable
        // dialog from their preferred sizes.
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
    private javax.swing.JLabel titleLabel;

}
