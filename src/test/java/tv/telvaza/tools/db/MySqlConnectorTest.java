/*
 * Tests MySqlConnector against a live MySQL server and holds the connection settings and the drop
 * helper that DatabaseUpgradeTest also uses. Each setting comes from a system property, then an
 * environment variable, then a default. Tests import a SQL script into a database named per
 * process, query and update it, and check the connection states reported for a missing database
 * and for wrong parameters. The database is dropped after each test.
 */
package tv.telvaza.tools.db;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.telvaza.tools.db.MySqlConnector.ConnectionState.connected;
import static tv.telvaza.tools.db.MySqlConnector.ConnectionState.unknownDb;
import static tv.telvaza.tools.db.MySqlConnector.ConnectionState.wrongParams;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MySqlConnectorTest {

    /**
     * These fields are package-private so DatabaseUpgradeTest can import them statically.
     */
    static final String HOST = setting("db.host", "DB_HOST", "127.0.0.1");
    static final int PORT = Integer.parseInt(setting("db.port", "DB_PORT", "3306"));
    static final String USER = setting("db.user", "DB_USER", "tools");
    static final String PASS = setting("db.password", "DB_PASSWORD", "tools");

    /**
     * A system property wins over the environment variable, which wins over the default, and an
     * empty string is used as given.
     */
    static String setting(String property, String env, String def) {
        String value = System.getProperty(property);
        if (value == null)
            value = System.getenv(env);
        return value == null ? def : value;
    }

    static void drop(String db) throws SQLException {
        // The URL names no database, so the connection works even if the target was never created.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/", USER, PASS);
             Statement st = c.createStatement()) {
            // IF EXISTS lets a test drop a database it never made.
            st.executeUpdate("DROP DATABASE IF EXISTS `" + db + "`");
        }
    }

    private final String db = "dbtest_connector_" + ProcessHandle.current().pid();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropDb() throws SQLException {
        drop(db);
    }

    @Test
    public void importsAScriptThenQueriesIt() throws Exception {
        File script = tmp.newFile("s.sql");
        Files.write(script.toPath(), "CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20));\nINSERT INTO t VALUES (1, 'one');\n".getBytes(UTF_8));
        // The database does not exist before this call and connect succeeds afterwards, so the
        // import also creates it.
        MySqlConnector.importDatabase(USER, PASS, HOST, PORT, db, script);

        MySqlConnector c = new MySqlConnector();
        assertEquals(connected, c.connect(HOST, PORT, db, USER, PASS));
        assertTrue(c.checkTableExistance("t"));
        assertFalse(c.checkTableExistance("missing"));
        // updateQuery returns the affected row count, or -1 when the statement fails.
        assertEquals(1, c.updateQuery("INSERT INTO t VALUES (2, 'two')"));
        ResultSet rs = c.executeQuery("SELECT name FROM t ORDER BY id");
        assertTrue(rs.next());
        assertEquals("one", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("two", rs.getString(1));
        assertFalse(rs.next());
        assertEquals(-1, c.updateQuery("INSERT INTO missing VALUES (1)"));
        // executeQuery returns null instead of throwing when the query fails.
        assertNull(c.executeQuery("SELECT * FROM missing"));
        c.disconnect();
    }

    @Test
    public void connectTellsAnUnknownDatabaseOnceAndWrongParameters() {
        MySqlConnector c = new MySqlConnector();
        // On this connector the first attempt on a missing database reports unknownDb, and the
        // repeat reports wrongParams.
        assertEquals(unknownDb, c.connect(HOST, PORT, db, USER, PASS));
        assertEquals(wrongParams, c.connect(HOST, PORT, db, USER, PASS));
        assertFalse(c.isConnected(HOST, PORT, db, USER, PASS));
        // A null database with a wrong password also gives wrongParams.
        assertEquals(wrongParams, new MySqlConnector().connect(HOST, PORT, null, USER, PASS + "x"));

        // createDatabase leaves the connector connected to the new database.
        c.createDatabase(HOST, PORT, db, USER, PASS);
        assertTrue(c.isConnected(HOST, PORT, db, USER, PASS));
        c.disconnect();
    }
}
