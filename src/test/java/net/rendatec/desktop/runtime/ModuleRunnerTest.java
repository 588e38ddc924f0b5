/*
 * Runs ModuleRunner.install against the in-memory HSQLDB server and reads the runtime_modules
 * table back over a separate JDBC connection to check what was recorded. The server, the
 * DataHelper and the runner are shared by every test in the class, opened once before and closed
 * after, so each test uses its own module name to keep its rows apart.
 */
package net.rendatec.desktop.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import net.rendatec.desktop.runtime.database.DataHelper;
import net.rendatec.desktop.runtime.database.QueryResult;

import org.hsqldb.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModuleRunnerTest {

    private static Server server;
    private static DataHelper dataHelper;
    private static ModuleRunner runner;

    /** A module whose installer answers from a list and counts its runs. */
    static class CountingModule extends Module {
        /**
         * Counts install calls and also indexes results, so each call takes the next answer in the
         * list and a call past its end throws ArrayIndexOutOfBoundsException.
         */
        int runs;
        boolean[] results;

        CountingModule(boolean... results) {
            this.results = results;
        }

        @Override
        public ModuleInstaller getInstaller() {
            return new ModuleInstaller() {
                @Override
                public boolean install() {
                    // The post-increment reads the current answer before counting the call: the
                    // first call reads results[0] and leaves runs at 1.
                    return results[runs++];
                }
            };
        }
    }

    @BeforeClass
    public static void openDatabase() {
        server = DesktopTestSupport.startDatabase();
        dataHelper = new DataHelper();
        dataHelper.openDatabase();
        runner = new ModuleRunner(dataHelper);
    }

    @AfterClass
    public static void closeDatabase() throws Exception {
        dataHelper.close();
        server.stop();
    }

    @Test
    public void moduleIsRecordedOnceAndInstalledOnce() throws Exception {
        CountingModule module = new CountingModule(true);
        assertTrue(runner.install("once", module));
        // The second call on an installed name still returns true, yet runs stays at 1, so the
        // installer is not asked again.
        assertTrue(runner.install("once", module));
        assertEquals(1, module.runs);
        // Exactly "S" and not "SS": the flags of every matching row are joined, so this also
        // proves the name has one row.
        assertEquals("S", installedFlags("once"));
    }

    @Test
    public void failedInstallationIsRetriedUntilItSucceeds() throws Exception {
        CountingModule module = new CountingModule(false, true);
        // A false answer is recorded as "N", and the next call on the same name runs the installer
        // again rather than skipping it.
        assertFalse(runner.install("retried", module));
        assertEquals("N", installedFlags("retried"));
        assertTrue(runner.install("retried", module));
        assertEquals(2, module.runs);
        assertEquals("S", installedFlags("retried"));
    }

    @Test
    public void queryRowsHoldNumberColumnsAsText() throws Exception {
        runner.install("numbered", new CountingModule(true));
        QueryResult modules = dataHelper.query("SELECT * FROM runtime_modules");
        Map<String, String> row = modules.iterator().next();
        // The id column comes back from the query as digit text in the row map.
        assertTrue(modules.extract(row, "id").matches("\\d+"));
    }

    /**
     * Joins installedFlag over every row for the module, so a duplicate row would show as two
     * flags.
     */
    private static String installedFlags(String module) throws Exception {
        StringBuilder flags = new StringBuilder();
        try (Connection conn = DesktopTestSupport.connect();
                ResultSet rs = conn.createStatement().executeQuery(
                        "SELECT installedFlag FROM runtime_modules WHERE module = '" + module + "'")) {
            while (rs.next()) {
                flags.append(rs.getString(1));
            }
        }
        return flags.toString();
    }
}
