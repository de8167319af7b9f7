package elroRio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DBConnectivity holds the connection to the MariaDB database.
 * 
 * @see MainGUI
 */
public class DBConnectivity {

    /**
     * No connection is opened here. Until establishConnection succeeds, connection is null, and
     * closeConnection, query and insertData must not be called.
     */
    public DBConnectivity(MainGUI parent, String hostname, String database) {
        this.baseFrame = parent;
        this.hostname = hostname;
        this.database = database;
    }

    /**
     * Connects to the database at hostname, port and database.
     * 
     */
    public boolean establishConnection(String user, String password)
    {
        String port = baseFrame.port.length() >= 1 ? ":" + baseFrame.port : "";
        try {
            connection = DriverManager.getConnection("jdbc:mariadb://" + hostname + port + "/" + database, user, password);
            return true;
        } catch(SQLException e) {
            // Errors are shown to the user here; callers only see the false.
            baseFrame.errorDialog(e.getMessage());
            return false;
        }
    }

    public boolean closeConnection()
    {
        try {
            connection.close();
            return true;
        } catch(SQLException e) {
            baseFrame.errorDialog(e.getMessage());
            return false;
        }
    }

    /**
     * Runs a select. Every query gets its own statement, so that earlier
     * result sets stay readable; they can be scrolled for the table.
     * 
     */
    public ResultSet query(String sql)
    {
        try {
            // The result set is a snapshot. Rows added later appear only after a new query.
            return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
        } catch(SQLException e) {
            baseFrame.errorDialog(e.getMessage());
            // Callers must check for null; the error has already been shown.
            return null;
        }
    }

    public boolean insertData(String sql)
    {
        try {
            connection.createStatement().executeUpdate(sql);
            return true;
        } catch(SQLException e) {
            baseFrame.errorDialog(e.getMessage());
            return false;
        }
    }

    MainGUI baseFrame;
    Connection connection;

    private String hostname;
    private String database;

}
