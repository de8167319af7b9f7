/*
 * Collects one purchase and stores it as a row through the DBConnectivity passed in. A purchase is
 * a date given as day, month and year fields, a description, a cost in EUR and a necessity flag.
 * The date fields start at the current date taken from the calendar field. On OK the text is
 * parsed, turned into a java.sql.Date and built into one INSERT ... SET statement, with the payer
 * taken from MainGUI's name. The dialog closes and MainGUI refreshes its view only when insertData
 * reports success; a parse failure shows an error and leaves the dialog open.
 */
package elroRio;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * PurchaseDialog starts when the user wants to add a new purchase.
 * 
 * @see MainGUI
 */
public class PurchaseDialog extends JDialog {

    /**
     * The parent must be a MainGUI, since it is cast to one; db is kept and used only when OK is
     * pressed.
     */
    public PurchaseDialog(Frame parent, boolean modal, DBConnectivity db) {
        super(parent, modal);
        
        this.baseFrame = (MainGUI)parent;
        this.dbcon = db;
        initComponents();
    }
    
    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        outerMainPanel = new JPanel();
        mainPanel = new JPanel();
        necessityCheckBox = new JCheckBox();
        labelPanel = new JPanel();
        dateLabel = new JLabel();
        whatLabel = new JLabel();
        costsLabel = new JLabel();
        textFieldPanel = new JPanel();
        dateTextFieldPanel = new JPanel();
        dayTextField = new JTextField();
        dateSeparator1 = new JLabel();
        monthTextField = new JTextField();
        dateSeparator2 = new JLabel();
        yearTextField = new JTextField();
        whatTextFieldPanel = new JPanel();
        whatTextField = new JTextField();
        costsPanel = new JPanel();
        euroTextField = new JTextField();
        currencyLabel = new JLabel();

        setTitle("Purchase");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("OK");
        okButton.setFocusPainted(false);
        // A null preferred size lets each button size itself from its text.
        okButton.setPreferredSize(null);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setFocusPainted(false);
        cancelButton.setPreferredSize(null);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.setLayout(new java.awt.BorderLayout(5, 5));

        necessityCheckBox.setText("Necessity");
        necessityCheckBox.setFocusPainted(false);
        mainPanel.add(necessityCheckBox, java.awt.BorderLayout.SOUTH);

        // Three rows with as many columns as needed, lining up with the three rows of
        // textFieldPanel.
        labelPanel.setLayout(new java.awt.GridLayout(3, 0, 0, 5));

        dateLabel.setText("Date (dd-mm-yy):");
        labelPanel.add(dateLabel);

        whatLabel.setText("What:");
        labelPanel.add(whatLabel);

        costsLabel.setText("Costs:");
        labelPanel.add(costsLabel);

        mainPanel.add(labelPanel, java.awt.BorderLayout.WEST);

        textFieldPanel.setLayout(new java.awt.GridLayout(3, 0));

        dateTextFieldPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        dayTextField.setColumns(2);
        // Calendar.MONTH counts from 0, so 1 is added to show January as 1.
        dayTextField.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        dateTextFieldPanel.add(dayTextField);

        dateSeparator1.setText("-");
        dateTextFieldPanel.add(dateSeparator1);

        monthTextField.setColumns(2);
        monthTextField.setText(Integer.toString(calendar.get(Calendar.MONTH) + 1));
        dateTextFieldPanel.add(monthTextField);

        dateSeparator2.setText("-");
        dateTextFieldPanel.add(dateSeparator2);

        yearTextField.setColumns(4);
        yearTextField.setText(Integer.toString(calendar.get(Calendar.YEAR)));
        dateTextFieldPanel.add(yearTextField);

        textFieldPanel.add(dateTextFieldPanel);

        whatTextFieldPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        whatTextField.setColumns(10);
        whatTextFieldPanel.add(whatTextField);

        textFieldPanel.add(whatTextFieldPanel);

        costsPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        euroTextField.setColumns(7);
        costsPanel.add(euroTextField);

        currencyLabel.setText("EUR");
        costsPanel.add(currencyLabel);

        textFieldPanel.add(costsPanel);

        mainPanel.add(textFieldPanel, java.awt.BorderLayout.CENTER);

        outerMainPanel.add(mainPanel);

        getContentPane().add(outerMainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * okButton gets pressed.
     * Calculate the money double.
     * Calculate the date.
     * SQL insert statement gets made
     * 
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
        // A blank or non-numeric field makes a parse call throw NumberFormatException, which is
        // caught below; costs also accepts forms such as 12.5 or 1e3.
        double costs = Double.parseDouble(euroTextField.getText());
        int day = Integer.parseInt(dayTextField.getText());
        // The shown month counts from 1, and subtracting 1 gives Calendar's 0-based month, so an
        // entered 3 becomes 2, meaning March.
        int month = Integer.parseInt(monthTextField.getText()) - 1;
        int year = Integer.parseInt(yearTextField.getText());
        // GregorianCalendar is lenient by default, so out-of-range values roll over: day 32 of
        // month 1 becomes the first of February rather than an error. The time of day from
        // construction is kept, but java.sql.Date.toString prints only yyyy-mm-dd.
        calendar.set(year, month, day);
        date = new java.sql.Date(calendar.getTimeInMillis());
        String sqlcmd;
        // The two statements differ only in the necessity value, 1 or 0.
        if (necessityCheckBox.isSelected() == true)
        {
            // The what and who_paid values pass through escapeSql and sit inside double quotes.
            // costs goes in unquoted as Double.toString, so 12.5 gives 12.5 and 1e3 gives 1000.0.
            sqlcmd = "insert into elroRio set date=\"" + date.toString()
            + "\", what=\"" + escapeSql(whatTextField.getText()) + "\", costs=" + Double.toString(costs) + ", who_paid=\""
            + escapeSql(baseFrame.name) + "\"" + ", necessity=1";
        } else {
            sqlcmd = "insert into elroRio set date=\"" + date.toString()
            + "\", what=\"" + escapeSql(whatTextField.getText()) + "\", costs=" + Double.toString(costs) + ", who_paid=\""
            + escapeSql(baseFrame.name) + "\"" + ", necessity=0";
        }
        // When insertData returns false, the dialog stays open with the input kept.
        if (dbcon.insertData(sqlcmd) == true)
        {
            baseFrame.refreshView();
            setVisible(false);
            dispose();
        }
        } catch(NumberFormatException e) {
            baseFrame.errorDialog("Wrong number format! There must be a letter in one of the number textfields!");
        }
    }

    /**
     * Escapes backslashes and double quotes for use inside a double-quoted SQL string.
     * 
     */
    private static String escapeSql(String value)
    {
        // A null value is passed through unchanged.
        if (value == null)
        {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added in front of quotes are not
        // doubled again. For example, a"b becomes a\"b, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * cancelButton gets pressed
     * 
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
    /**
     * Behaves the same as Cancel: the dialog is hidden and disposed, and nothing is inserted.
     */
    final void closeDialog(java.awt.event.WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
    /**
     * Set from calendar on each OK press and still held after the dialog closes.
     */
    java.sql.Date date;
    MainGUI baseFrame;
    
    DBConnectivity dbcon;
    
    /**
     * Holds the date and time of construction; initComponents reads it for the defaults, and
     * okButtonActionPerformed overwrites its year, month and day.
     */
    Calendar calendar = new GregorianCalendar();

    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel outerMainPanel;
    private JPanel mainPanel;
    private JCheckBox necessityCheckBox;
    private JPanel labelPanel;
    private JLabel dateLabel;
    private JLabel whatLabel;
    private JLabel costsLabel;
    private JPanel textFieldPanel;
    private JPanel dateTextFieldPanel;
    private JTextField dayTextField;
    private JLabel dateSeparator1;
    private JTextField monthTextField;
    private JLabel dateSeparator2;
    private JTextField yearTextField;
    private JPanel whatTextFieldPanel;
    private JTextField whatTextField;
    private JPanel costsPanel;
    private JTextField euroTextField;
    private JLabel currencyLabel;

}
