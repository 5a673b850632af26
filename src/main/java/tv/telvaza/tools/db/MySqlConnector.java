/*
 * Wraps MySQL access for a connection held in the conn field. connect and isConnected open that
 * connection; getConnection, updateQuery, executeQuery and checkTableExistance use it; disconnect
 * closes it. The static importDatabase applies a SQL file in one of two ways. On non-unix systems
 * it runs the file through iBATIS ScriptRunner on a connection with no default schema. On unix it
 * creates the database and pipes the file to the mysql command-line client through a shell. Port
 * -1 is mapped to 3306 everywhere a URL or command is built.
 */
package tv.telvaza.tools.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.ibatis.common.jdbc.ScriptRunner;

import tv.telvaza.tools.data.FileTools;
import tv.telvaza.tools.logging.Logger;
import tv.telvaza.tools.process.ProcessUtils;

public class MySqlConnector {

    /**
     * Result of connect. unknownDb is reported at most once per instance.
     */
    public enum ConnectionState{connected, wrongParams, unknownDb};

    private String dbName = null;
    /**
     * Set the first time connect sees an "unknown database" error. Later errors of that kind on
     * this instance come back as wrongParams.
     */
    private boolean creationTested = false;

    /**
     * Replaced on each connect or isConnected call. Stays null when a connection attempt fails.
     */
    private Connection conn;

    /**
     * Returns true once the script has run. A missing file or a ScriptRunner error ends the JVM
     * instead of returning false.
     */
    public static boolean importDatabase(String sqlUsername, String sqlPassword, String sqlHost, int sqlPort, String sqlDatabaseName, File file) {
        if (!file.exists()) {
            Logger.u("database is not existed! and database.sql file is not exist too. Exiting ..");
            System.exit(0);
        }
        MySqlConnector connector =  new MySqlConnector();
        // Every OS other than unix takes the in-process path, which passes no database name to
        // connect. The script itself must select or create its schema there.
        if (ProcessUtils.getOs() != ProcessUtils.OS.unix) {
            String sqlString = FileTools.getFileContentsAsString(file.getAbsolutePath());
            Logger.mn(sqlString);
            connector.connect(sqlHost, sqlPort, null, sqlUsername, sqlPassword);
            // The two flags ask ScriptRunner for auto-commit and to stop at the first failing
            // statement.
            ScriptRunner runner = new ScriptRunner(connector.getConnection(), true, true);
            try {
                runner.runScript(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            } catch (Exception ex) {
                Logger.e(ex);
                Logger.d("I couldn't import data base from script! Exiting ...");
                System.exit(1);
            }
            connector.disconnect();

            Logger.u("data base has been imported!!");
            return true;
        } else {
            // createDatabase uses its own connection and logs an error if the database already
            // exists, so this is safe to call on an existing schema before the restore.
            connector.createDatabase(sqlHost, sqlPort, sqlDatabaseName, sqlUsername, sqlPassword);
            connector.disconnect();
            try {
                String quotedPassword = shellQuote(sqlPassword);
                // Every value that comes from outside is single-quoted so the shell passes it to
                // mysql as one word. -p is joined to the password with no space because the mysql
                // client needs it that way.
                String sqlRestoreString = "mysql -u " + shellQuote(sqlUsername) + " -h " + shellQuote(sqlHost) + " -P " + portOrDefault(sqlPort) + " -p" + quotedPassword + " " + shellQuote(sqlDatabaseName) + " < " + shellQuote(file.getAbsolutePath());
                // the password is masked in the logged command
                Logger.u("restoring database :\n" + sqlRestoreString.replace(" -p" + quotedPassword + " ", " -p**** "));
                // the shell prints "import failed" last when the mysql client fails
                String output = ProcessUtils.runCommand(sqlRestoreString + " || echo import failed");
                Logger.u(output);
                // "|| echo import failed" prints the marker only when mysql exits non-zero, so
                // output ending with it means failure.
                return !output.endsWith("import failed\n");
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        // Reached only when building or running the unix command threw an exception.
        return false;
    }

    /**
     * A port of -1 stands for the default MySQL port, 3306.
     */
    private static int portOrDefault(int port) {
        return port == -1 ? 3306 : port;
    }

    /**
     * Inside single quotes, each embedded quote becomes '\'' (close, escaped quote, reopen). For
     * example, ab'c becomes 'ab'\''c'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Returns true only if a JDBC connection to the named database opens. On success the
     * connection is left open in conn; any exception gives false.
     */
    public boolean isConnected (String host, int port, String dbName, String userName, String password) {
        conn = null;
        this.dbName = dbName;
        String url = "jdbc:mysql://" + host + ":" + portOrDefault(port) + "/";
        String driver = "com.mysql.jdbc.Driver";

        try {
            Class.forName(driver);
            // The UTF-8 parameters ask Connector/J to use Unicode for both sending and reading
            // character data.
            conn = DriverManager.getConnection(url + dbName + "?characterSetResults=UTF-8" + "&characterEncoding=UTF-8" + "&useUnicode=yes", userName, password);
            Logger.a("Connected to the database successfully!");
            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * A null dbName connects to the server with no default schema. importDatabase relies on this
     * to run scripts that create their own database.
     */
    public ConnectionState connect (String host, int port, String dbName, String userName, String password) {
        conn = null;
        this.dbName = dbName;
        String url = "jdbc:mysql://" + host + ":" + portOrDefault(port) + "/";
        String driver = "com.mysql.jdbc.Driver";

        try {
            Class.forName(driver);
            conn = DriverManager.getConnection(url + (dbName == null ?
                    "?characterSetResults=UTF-8" + "&characterEncoding=UTF-8" + "&useUnicode=yes" :
                    dbName + "?characterSetResults=UTF-8" + "&characterEncoding=UTF-8" + "&useUnicode=yes"), userName, password);
            Logger.a("Connected to the database successfully!");
            return ConnectionState.connected;
        } catch (Exception e) {
            // The driver's message text is the only signal used to tell a missing schema apart
            // from other failures.
            if (e.getMessage().toLowerCase().contains("unknown database") && !creationTested) {
                creationTested = true;
                return ConnectionState.unknownDb;
            }
            Logger.e(e);
        }
        return ConnectionState.wrongParams;
    }

    public Connection getConnection () {
        return conn;
    }

    /**
     * Any close error is logged rather than thrown, including when conn is still null.
     */
    public void disconnect () {
        try { conn.close(); } catch (Exception e) {Logger.e(e);}
    }

    /**
     * Returns the driver's affected-row count, or -1 when there is no usable connection or the
     * statement fails.
     */
    public int updateQuery (String query) {
        try {
            Statement st = conn.createStatement();
            int ret = st.executeUpdate(query);
            st.close();
            return ret;
        }catch (Exception e) {
            Logger.e(e);
        }
        return -1;
    }

    /**
     * closeOnCompletion lets the caller close only the ResultSet; that also closes the Statement.
     * Returns null on any error.
     */
    public ResultSet executeQuery (String query) {
        try {
            Statement st = conn.createStatement();
            st.closeOnCompletion();
            return st.executeQuery(query);
        }catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }

    public boolean checkTableExistance (String tableName) {
        // Uses the dbName stored by the last connect or isConnected call. Because this is a LIKE
        // pattern, _ and % in tableName act as wildcards.
        String sql = "SHOW TABLES FROM `" + dbName + "` LIKE '" + tableName + "'";
        ResultSet results = executeQuery(sql);
        if (results == null)
            return false;
        try {
            if (results.next()) {
                results.close();
                return true;
            }
            results.close();
        } catch(SQLException ex){
            Logger.e(ex);
        }
        return false;
    }

    /**
     * Connects with no schema in the URL so the database can be created before it exists. A
     * failing CREATE, for example because the database already exists, is logged and the
     * connection is still closed.
     */
    public void createDatabase (String host, int port, String dbName, String userName, String password) {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            Connection con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + portOrDefault(port), userName, password);
            try {
                Statement st = con.createStatement();
                st.executeUpdate("CREATE DATABASE `" + dbName +
                        "` DEFAULT CHARACTER SET ucs2");
            }catch (SQLException s){
                Logger.e(s);
            }
            con.close();
        }catch (Exception e){
            Logger.e(e);
        }
    }

    public String getDbName () {
        return dbName;
    }

}
