/*
 * Starts the real application through MainGUI.main, with a temporary home directory and a live
 * MariaDB database. It then drives the window by clicking its buttons and menu items, reached by
 * reflection, as a user would. Each test first empties the purchase table. Afterwards it closes
 * any open connection, disposes every window, and fails if an exception went uncaught. The helpers
 * wait for dialogs to appear, type into fields by name, read and dismiss error dialogs, and read
 * the table on the event thread.
 */
package elroRio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the window as main() builds it, against the test database of the README.
 */
class MainGUITest {

    /**
     * These are preference lines in key = value form. The padded spacing matters, because the
     * preferences test compares the file it expects written back character for character.
     */
    static final String PREFS = "hostname = localhost\ndatabase = jmoney\nport     = 3306\nname     = Alice\n";
    /**
     * The login lines are kept apart, so a test can start with a saved password or without one;
     * without one, connecting opens the connect dialog.
     */
    static final String LOGIN = "username = jmoney\npassword = jmoney\n";

    // exceptions the window throws and nobody catches
    static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    static {
        // Set once for the class. Exceptions thrown on the event thread are collected here, and
        // closeAll fails the test if any were caught.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    /**
     * JUnit makes a fresh directory for every test, so each test starts without a preferences file
     * unless start writes one.
     */
    @TempDir
    Path home;
    MainGUI gui;

    @BeforeEach
    void emptyTable() throws Exception {
        uncaught.clear();
        // Every test expects the table to hold only the rows it inserts itself.
        sql("DELETE FROM elroRio");
    }

    @AfterEach
    void closeAll() throws Exception {
        // The connection is closed only when the window reports being connected, because
        // closeConnection calls close on the stored connection.
        if (gui != null && gui.alreadyConnected)
            gui.dbcon.closeConnection();
        // Each dispose runs on the event thread and is waited for, so no window or dialog from one
        // test lingers into the next.
        for (Window w : Window.getWindows())
            SwingUtilities.invokeAndWait(w::dispose);
        // Comparing against an empty list makes a failure print every collected exception.
        assertEquals(List.of(), uncaught);
    }

    static void sql(String sql) throws Exception {
        // Opens a short-lived connection of its own, separate from the window's, to change data
        // behind the window's back.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/jmoney", "jmoney", "jmoney")) {
            c.createStatement().executeUpdate(sql);
        }
    }

    static void purchase(String date, String what, String costs, String who) throws Exception {
        // Builds the row by string concatenation. Costs goes in unquoted as a number, Necessity is
        // always 0, and the quoted values must not contain a single quote.
        sql("INSERT INTO elroRio SET Date='" + date + "', What='" + what + "', Costs=" + costs + ", Who_Paid='" + who + "', Necessity=0");
    }

    void start(String prefs) throws Exception {
        // With null no file is written, which covers starting without saved preferences.
        if (prefs != null)
            Files.writeString(home.resolve(".elroRio"), prefs);
        // Pointing user.home at the temporary directory makes the window read and write its
        // preferences file there.
        System.setProperty("user.home", home.toString());
        MainGUI.main(new String[0]);
        // main does not return the window, so it is looked up among all frames, and only one that
        // is showing counts.
        for (java.awt.Frame f : java.awt.Frame.getFrames())
            if (f instanceof MainGUI && f.isShowing())
                gui = (MainGUI) f;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches the object's own class only, not its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // clicks as a user would; returns when done, or when a modal dialog is open
    static void click(Object o, String button) throws Exception {
        AbstractButton b = (AbstractButton) field(o, button);
        // The click is posted instead of run here, so a modal dialog it opens blocks that event
        // and not the test thread.
        SwingUtilities.invokeLater(b::doClick);
        // Waiting on an empty task returns once the click has finished. If the click opened a
        // modal dialog, it returns as soon as that dialog's own event loop runs the task.
        SwingUtilities.invokeAndWait(() -> { });
    }

    static <T extends Window> T shown(Class<T> type) throws Exception {
        // Polls up to 100 times, 50 ms apart, which is about five seconds, because a dialog opened
        // by a posted click may not be showing yet.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
        // fail always throws. Writing it as a return lets the generic method end without producing
        // a value of its own.
        return fail(type.getSimpleName() + " not shown");
    }

    // field name, text, field name, text ...
    static void type(Object dlg, String... fieldsAndTexts) throws Exception {
        // The arguments come in pairs, so an odd count fails with an index error on the last name.
        for (int i = 0; i < fieldsAndTexts.length; i += 2)
            ((JTextComponent) field(dlg, fieldsAndTexts[i])).setText(fieldsAndTexts[i + 1]);
    }

    // the message of the error dialog that is open, which is then closed
    static String error() throws Exception {
        ErrorDlg dlg = shown(ErrorDlg.class);
        // The text is read before OK is clicked, because that click disposes the dialog.
        String message = ((JLabel) field(dlg, "messageLabel")).getText();
        click(dlg, "okButton");
        return message;
    }

    String status() {
        return gui.statusBar.getText();
    }

    // the table model moves the cursor of its result set, so it is read where the window paints it
    static <T> T edt(Callable<T> read) throws Exception {
        // The FutureTask carries the result, or the exception, back from the event thread to this
        // thread through get.
        FutureTask<T> task = new FutureTask<>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    String overview() throws Exception {
        return ((JTextArea) field(gui, "overviewTextArea")).getText();
    }

    void connected(int rows) throws Exception {
        // Being connected is checked four ways: the flag, the status text, the icon and the number
        // of rows the table shows.
        assertTrue(gui.alreadyConnected);
        assertEquals("Connection to DB established...", status());
        // The icon's description ends with its image path, and that path is what tells the
        // connected icon from the disconnected one.
        assertTrue(((ImageIcon) ((AbstractButton) field(gui, "connectButton")).getIcon()).getDescription().endsWith("/connected.gif"));
        assertEquals(rows, edt(gui.table::getRowCount));
    }

    @Test
    void startOpensCentredWindowWithSavedPrefs() throws Exception {
        // a blank line is skipped
        start(PREFS + "\n" + LOGIN);
        assertEquals("jMoney@Home", gui.getTitle());
        Dimension sh = Toolkit.getDefaultToolkit().getScreenSize();
        // This is the expected top-left corner. For a 1920 by 1080 screen and a 600 by 400 window
        // it is (660, 340). A window larger than the screen is clamped to the screen size, which
        // gives 0.
        Point centred = new Point((sh.width - Math.min(gui.getWidth(), sh.width)) / 2, (sh.height - Math.min(gui.getHeight(), sh.height)) / 2);
        // the display may report a passing location first
        for (int i = 0; i < 40 && !centred.equals(gui.getLocation()); i++)
            Thread.sleep(50);
        assertEquals(centred, gui.getLocation());
        assertEquals("jmoney", gui.database);
        assertEquals("Alice", gui.name);
        // A saved username and password mean connecting needs no dialog.
        assertFalse(gui.useConnectDialog);
    }

    @Test
    void preferencesOkWritesFileAndNextConnectUsesIt() throws Exception {
        start(null);
        click(gui, "preferencesItem");
        PrefsDialog prefs = shown(PrefsDialog.class);
        // The box is ticked before typing, so the login is saved along with the other settings.
        click(prefs, "saveUserCheckBox");
        type(prefs, "databaseTextField", "jmoney", "nameTextField", "Bob", "userTextField", "jmoney", "passwordField", "jmoney");
        click(prefs, "okButton");
        assertFalse(prefs.isShowing());
        // Hostname and port are never typed, yet the file is expected to hold them, so the dialog
        // has to supply them itself.
        assertEquals("hostname = localhost\ndatabase = jmoney\nport     = 3306\nname     = Bob\nusername = jmoney\npassword = jmoney\n",
                Files.readString(home.resolve(".elroRio")));
        // it holds the password: nobody else may read it
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(home.resolve(".elroRio"));
        // Only group and other read permission are checked. This needs a file system that supports
        // POSIX permissions.
        assertFalse(perms.contains(PosixFilePermission.GROUP_READ) || perms.contains(PosixFilePermission.OTHERS_READ));
        click(gui, "connectItem");
        // The table has zero rows because emptyTable ran first. The name typed in the dialog is
        // also expected to reach the window.
        connected(0);
        assertEquals("Bob", gui.name);
    }

    @Test
    void preferencesChecksAndCancelLeaveAllAsItWas() throws Exception {
        start(null);
        click(gui, "connectItem");
        // The main window's message capitalises Database, while the preferences dialog's message
        // further down does not; each is matched exactly.
        assertEquals("Hostname or Database not set!", error());
        click(gui, "preferencesItem");
        PrefsDialog prefs = shown(PrefsDialog.class);
        type(prefs, "databaseTextField", "jmoney");
        click(prefs, "cancelButton");
        assertFalse(prefs.isShowing());
        // Cancel must not carry the database name typed in the dialog over to the window.
        assertEquals("", gui.database);
        click(gui, "preferencesItem");
        prefs = shown(PrefsDialog.class);
        click(prefs, "okButton");
        assertEquals("Hostname or database not set!", error());
        type(prefs, "databaseTextField", "jmoney");
        click(prefs, "saveUserCheckBox");
        type(prefs, "userTextField", "jmoney");
        click(prefs, "okButton");
        // With the box ticked but no password, OK is refused, the dialog stays open and no file is
        // written.
        assertEquals("Username or password not set!", error());
        assertTrue(prefs.isShowing());
        assertFalse(Files.exists(home.resolve(".elroRio")));
    }

    @Test
    void connectWithSavedPasswordShowsPurchases() throws Exception {
        purchase("2026-12-01", "Milk", "2.50", "Bob");
        start(PREFS + LOGIN);
        click(gui, "connectButton");
        connected(1);
    }

    @Test
    void viewListsPurchasesByDateAndSumsEachPayer() throws Exception {
        purchase("2026-12-10", "Bread", "3.00", "Alice");
        purchase("2026-12-01", "Milk", "2.50", "Bob");
        purchase("2026-11-30", "Tea", "1.25", "Alice");
        start(PREFS + LOGIN);
        click(gui, "connectItem");
        // Column 3 holds the payer, which the test of adding a purchase also relies on.
        assertEquals("Who_Paid", gui.table.getColumnName(3));
        // Rows come back in date order, earliest first, whatever order they were inserted in.
        assertEquals("Tea", edt(() -> gui.table.getValueAt(0, 1)));
        assertEquals("Milk", edt(() -> gui.table.getValueAt(1, 1)));
        assertEquals("Bread", edt(() -> gui.table.getValueAt(2, 1)));
        // Each payer yields a name line, a sum line and a blank line, with payers in name order.
        // The sum 3.00 + 1.25 shows as 4.25, and 2.50 shows as 2.5, without trailing zeros.
        assertEquals("Alice\n4.25\n\nBob\n2.5\n\n", overview());
    }

    @Test
    void addPurchaseInsertsRowWithYourName() throws Exception {
        start(PREFS + LOGIN);
        click(gui, "connectButton");
        click(gui, "purchaseButton");
        PurchaseDialog dlg = shown(PurchaseDialog.class);
        // Day, month and year are typed separately and are expected to come back as one
        // year-month-day value. No payer is typed, so the name from the preferences is expected.
        type(dlg, "dayTextField", "24", "monthTextField", "12", "yearTextField", "2026", "whatTextField", "Goose", "euroTextField", "30.5");
        click(dlg, "okButton");
        assertFalse(dlg.isShowing());
        // getValueAt returns an Object, so its text is what gets compared.
        assertEquals("2026-12-24", edt(() -> gui.table.getValueAt(0, 0)).toString());
        assertEquals("Alice", edt(() -> gui.table.getValueAt(0, 3)));
        assertEquals("Alice\n30.5\n\n", overview());
    }

    @Test
    void wrongNumberFormatInsertsNothing() throws Exception {
        start(PREFS + LOGIN);
        click(gui, "connectButton");
        click(gui, "purchaseButton");
        PurchaseDialog dlg = shown(PurchaseDialog.class);
        type(dlg, "whatTextField", "Bread", "euroTextField", "3x");
        click(dlg, "okButton");
        // Only the start of the message is fixed; what follows it is not checked.
        assertTrue(error().startsWith("Wrong number format!"));
        click(dlg, "cancelButton");
        // An empty table after Cancel shows that the refused OK inserted nothing.
        assertEquals(0, edt(gui.table::getRowCount));
    }

    @Test
    void refreshShowsPurchasesAddedElsewhere() throws Exception {
        start(PREFS + LOGIN);
        click(gui, "connectButton");
        // The row is inserted through the test's own connection after the window has connected, so
        // only the refresh can bring it into view.
        purchase("2026-12-01", "Milk", "2.50", "Bob");
        click(gui, "refreshButton");
        assertEquals(1, edt(gui.table::getRowCount));
        assertEquals("Bob\n2.5\n\n", overview());
    }

    @Test
    void notConnectedRefreshAndPurchaseAreRefused() throws Exception {
        start(PREFS + LOGIN);
        click(gui, "refreshButton");
        assertEquals("Not connected to DB!", error());
        click(gui, "purchaseButton");
        assertEquals("Not connected to DB!", error());
    }

    @Test
    void disconnectEmptiesTableAndOverview() throws Exception {
        purchase("2026-12-01", "Milk", "2.50", "Bob");
        start(PREFS + LOGIN);
        click(gui, "connectButton");
        // A second click on the same button disconnects.
        click(gui, "connectButton");
        assertFalse(gui.alreadyConnected);
        assertEquals("Disconnected from DB...", status());
        assertTrue(((ImageIcon) ((AbstractButton) field(gui, "connectButton")).getIcon()).getDescription().endsWith("/disconnected.gif"));
        // After disconnecting, the scroll pane shows no view at all rather than an empty table.
        assertNull(gui.scrollPane.getViewport().getView());
        assertEquals("", overview());
    }

    @Test
    void connectTwiceAndDisconnectTwiceAreRefused() throws Exception {
        start(PREFS + LOGIN);
        click(gui, "connectItem");
        click(gui, "connectItem");
        assertEquals("Already Connected to DB!", error());
        click(gui, "disconnectItem");
        assertEquals("Disconnected from DB...", status());
        click(gui, "disconnectItem");
        assertEquals("There is no connection to DB!", error());
    }

    @Test
    void connectDialogLogsInWithoutSavedPassword() throws Exception {
        purchase("2026-12-01", "Milk", "2.50", "Bob");
        start(PREFS);
        click(gui, "connectButton");
        ConnectDialog dlg = shown(ConnectDialog.class);
        type(dlg, "userTextField", "jmoney", "passwordField", "jmoney");
        click(dlg, "okButton");
        assertFalse(dlg.isShowing());
        connected(1);
    }

    @Test
    void connectDialogWrongPasswordStaysDisconnected() throws Exception {
        start(PREFS);
        click(gui, "connectItem");
        ConnectDialog dlg = shown(ConnectDialog.class);
        type(dlg, "userTextField", "jmoney", "passwordField", "wrong");
        click(dlg, "okButton");
        // The database's own refusal message is what appears in the error dialog.
        assertTrue(error().contains("Access denied"));
        click(dlg, "cancelButton");
        assertFalse(gui.alreadyConnected);
        // The status bar is expected to still hold a single space, which shows the failed login
        // never wrote the connected message.
        assertEquals(" ", status());
        assertNull(gui.scrollPane.getViewport().getView());
        click(gui, "refreshButton");
        assertEquals("Not connected to DB!", error());
    }

    @Test
    void aboutNamesTheProgramAndCloses() throws Exception {
        start(PREFS);
        click(gui, "aboutItem");
        AboutDialog dlg = shown(AboutDialog.class);
        assertEquals("jMoney@Home", ((JLabel) field(dlg, "titleLabel")).getText());
        click(dlg, "okButton");
        assertFalse(dlg.isShowing());
    }
}
