package net.rendatec.desktop.runtime.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rendatec.desktop.runtime.Constants;
import net.rendatec.desktop.runtime.DesktopException;

import org.apache.log4j.Logger;

/**
 * Wraps one JDBC connection to a local HSQLDB server database; query and update are synchronized
 * so calls sharing that connection run one at a time.
 */
public class DataHelper {

    private static final String DATABASE_NAME = "bacdesktop";

    private Connection conn;

    private static final Logger logger = Logger.getLogger(DataHelper.class);

    public void openDatabase() {
        try {
            Class.forName("org.hsqldb.jdbcDriver");
            // shutdown=true makes the database shut down when the last connection closes.
            conn = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/" + DATABASE_NAME
                    + ";shutdown=true", "SA", "");
        } catch (ClassNotFoundException e) {
            logger.error(Constants.DATABASE_ERROR, e);
            throw new DesktopException(Constants.DATABASE_ERROR);
        } catch (SQLException e) {
            logger.error(Constants.DATABASE_ERROR, e);
            throw new DesktopException(Constants.DATABASE_ERROR);
        }
        // Runs on every open; tables that already exist make CREATE fail, and that failure is
        // treated as "already created".
        initializeBaseTables();
    }

    /**
     * Initializes core database systems required for internal runtime systems.
     * <ul>
     * <li>runtime_modules - downloaded modules, status is marked to {@code N}
     * notinstalled, and {@code S} installed.</li>
     * <li>runtime_tramits - results of module operations.</li>
     * </ul>
     */
    public void initializeBaseTables() {

        // Initialize base tables
        try {
            update("CREATE TABLE runtime_modules " +
                    "(id INTEGER IDENTITY, " +
                    "module VARCHAR(50), " +
                    "installedFlag VARCHAR(1))");
        } catch (SQLException e) {
            // Any SQLException is read as "already exists", so other CREATE failures are hidden
            // here too.
            logger.info("Squema runtime_modules is already created.");
        }

        // Initialize base tables
        try {
            update("CREATE TABLE runtime_tramits " +
                    "(id INTEGER IDENTITY, " +
                    "module VARCHAR(50), " +
                    "tramitId VARCHAR(50), " +
                    "resultCode VARCHAR(20), " +
                    "resultMessage VARCHAR(255), " +
                    "resultContent LONGVARCHAR)");
        } catch (SQLException e) {
            logger.info("Squema runtime_tramits is already created.");
        }
    }

    /**
     * Batch executor for DDL scripts.
     * 
     * @param ddls
     */
    public void batch(String[] ddls) {
        for (String sql : ddls) {
            batchCommand(sql);
        }
    }

    /**
     * Executor for a single DDL script; errors are logged and not rethrown.
     */
    public void batchCommand(String ddl) {
        try {
            update(ddl);
        } catch (SQLException e) {
            // Errors are only logged, so batch() goes on with the remaining scripts after a
            // failure.
            logger.error(Constants.DATABASE_ERROR, e);
        }
    }

    public synchronized QueryResult query(String expression)
            throws SQLException {
        Statement st = null;
        ResultSet rs = null;
        st = conn.createStatement();

        // Rows are copied into memory before the statement is closed, so the result outlives it.
        // If the query throws, the statement is not closed.
        rs = st.executeQuery(expression); // run the query

        List<Map<String, String>> data = resultSetToArrayList(rs);

        st.close();

        return new QueryResult(data);
    }

    public synchronized void update(String expression) throws SQLException {

        Statement st = null;

        st = conn.createStatement();

        int i = st.executeUpdate(expression); // run the query

        // The update count is logged when it is -1; other counts, including 0, are ignored.
        if (i == -1) {
            logger.error(expression);
        }

        st.close();
    } // void update()

    public List resultSetToArrayList(ResultSet rs)
            throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int columns = md.getColumnCount();
        List list = new ArrayList(50);
        while (rs.next()) {
            Map row = new HashMap(columns);
            for (int i = 1; i <= columns; ++i) {
                // Column names come from metadata as the database reports them, so keys are upper
                // case for unquoted names; values are read as text, as the String map type says.
                row.put(md.getColumnName(i), rs.getString(i));
            }
            list.add(row);
        }
        return list;
    }

    public void close()
            throws SQLException {
        conn.close();
    }

}
