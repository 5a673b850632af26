/*
 * Runs DatabaseUpgrade against a live MySQL server, using the connection settings from
 * MySqlConnectorTest and a database name per process. The scripts are written for another database
 * name but must be applied to this one. The tests check that each upgrade step is recorded once in
 * the version table, that a failing step is not recorded and runs again, and that a port with no
 * listener leaves the database untouched. Each test points java.io.tmpdir at a temporary folder,
 * and the database is dropped afterwards.
 */
package tv.telvaza.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.telvaza.tools.db.MySqlConnectorTest.HOST;
import static tv.telvaza.tools.db.MySqlConnectorTest.PASS;
import static tv.telvaza.tools.db.MySqlConnectorTest.PORT;
import static tv.telvaza.tools.db.MySqlConnectorTest.USER;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Scripts: src/test/resources/dbtest, written for the database `dbtest_script`. */
public class DatabaseUpgradeTest {

    /**
     * The process id keeps concurrent runs against one server from sharing a database.
     */
    private final String db = "dbtest_upgrade_" + ProcessHandle.current().pid();
    private String tmpdir;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void scriptsInTempFolder() {
        // setProperty returns the previous value, which is kept for restoring, and any temporary
        // files the upgrade writes land in the rule's folder.
        tmpdir = System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    }

    @After
    public void dropDb() throws Exception {
        System.setProperty("java.io.tmpdir", tmpdir);
        MySqlConnectorTest.drop(db);
    }

    private void upgrade(int port) {
        // The arguments are the scripts' database name, the real target, host, password, port,
        // user, the resource folder and the target version 2.0.
        new DatabaseUpgrade("dbtest_script", db, HOST, PASS, port, USER, "/dbtest", "2.0").upgradeDb();
    }

    private static List<String> rows(MySqlConnector c, String sql) throws Exception {
        // Collects the first column of each row as a string.
        List<String> res = new ArrayList<>();
        ResultSet rs = c.executeQuery(sql);
        while (rs.next())
            res.add(rs.getString(1));
        return res;
    }

    @Test
    public void createsTheDatabaseAndAppliesEachUpgradeOnce() throws Exception {
        upgrade(PORT);
        // The second run must change nothing, or the version and item rows checked below would
        // appear twice.
        upgrade(PORT);

        MySqlConnector c = new MySqlConnector();
        assertEquals(MySqlConnector.ConnectionState.connected, c.connect(HOST, PORT, db, USER, PASS));
        // Three steps are recorded, one at 1.0 and two at 2.0, each with its own sequence number.
        assertEquals(Arrays.asList("1 1.0", "2 2.0", "3 2.0"),
                rows(c, "SELECT CONCAT(version_sequence, ' ', version) FROM version ORDER BY id"));
        assertEquals(Arrays.asList("two", "three"), rows(c, "SELECT name FROM item ORDER BY id"));
        // The scripts' own database name must not turn into a real database.
        assertTrue("the script's database name is replaced", rows(c, "SHOW DATABASES LIKE 'dbtest_script'").isEmpty());
        c.disconnect();
    }

    @Test
    public void aFailedUpgradeIsNotRecordedAndRunsAgain() throws Exception {
        MySqlConnector c = new MySqlConnector();
        c.createDatabase(HOST, PORT, db, USER, PASS);
        c.connect(HOST, PORT, db, USER, PASS);
        // The version table exists but item does not, so the step that writes items fails.
        c.updateQuery("CREATE TABLE version (id INT AUTO_INCREMENT PRIMARY KEY, version VARCHAR(50), version_sequence INT,"
                + " updated_by VARCHAR(100), last_update_time BIGINT, reason VARCHAR(200))");
        upgrade(PORT);
        // The failed run records no version at all; once item exists, the next run fills it
        // exactly once.
        assertTrue("the item table is missing", rows(c, "SELECT id FROM version").isEmpty());
        c.updateQuery("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(50))");
        upgrade(PORT);
        assertEquals(Arrays.asList("two", "three"), rows(c, "SELECT name FROM item ORDER BY id"));
        c.disconnect();
    }

    @Test
    public void anUnreachablePortTouchesNoOtherServer() throws Exception {
        int closed;
        // Binding to port 0 gets a free loopback port, and closing the socket leaves that port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        MySqlConnector c = new MySqlConnector();
        c.createDatabase(HOST, PORT, db, USER, PASS);
        // The upgrade against the closed port must not fall back to another server or port, so the
        // database created on PORT stays empty.
        upgrade(closed);

        assertEquals(MySqlConnector.ConnectionState.connected, c.connect(HOST, PORT, db, USER, PASS));
        assertFalse("nothing imported", c.checkTableExistance("version"));
        c.updateQuery("CREATE TABLE version (id INT AUTO_INCREMENT PRIMARY KEY, version VARCHAR(50), version_sequence INT,"
                + " updated_by VARCHAR(100), last_update_time BIGINT, reason VARCHAR(200))");
        // Even with the version table present, a run that cannot connect records no version.
        upgrade(closed);
        assertTrue("no version recorded", rows(c, "SELECT id FROM version").isEmpty());
        c.disconnect();
    }
}
