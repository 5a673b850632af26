/*
 * Brings a MySQL schema up to date from SQL scripts on the classpath under resourcesRoot.
 * upgradeDb first imports database.sql when a connection to the named database fails, then reads
 * the last row of the version table to get a sequence number. It then applies
 * upgrades/db_upgrade_N.sql for each next N in turn until a script is missing or one fails. Each
 * script is copied to a temp file by getScript, with the script's schema name swapped for the
 * target one, and handed to MySqlConnector.importDatabase. After each success, writeVersion
 * inserts a new version row through its own JDBC connection to dbUrl.
 */
package tv.telvaza.tools.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import tv.telvaza.tools.data.FileTools;
import tv.telvaza.tools.logging.Logger;

public class DatabaseUpgrade {

    /**
     * Driver class loaded by getVersion and writeVersion before they open their connections.
     */
    final String JDBC_DRIVER = "com.mysql.jdbc.Driver";
    private String sqlHost;
    private int sqlPort;
    private String sqlUser;
    private String sqlPass;
    private String sqlDbName;
    private String scriptDbName;
    private String resourcesRoot;
    private String softwareVersion;

    private String dbUrl;

    /**
     * Stores the connection settings and builds dbUrl once; later calls reuse these fields.
     */
    public DatabaseUpgrade(String scriptDbName, String sqlDbName, String sqlHost, String sqlPass, int sqlPort, String sqlUser, String resourcesRoot, String softwareVersion) {
        this.scriptDbName = scriptDbName;
        this.sqlDbName = sqlDbName;
        this.sqlHost = sqlHost;
        this.sqlPass = sqlPass;
        this.sqlPort = sqlPort;
        this.sqlUser = sqlUser;
        this.softwareVersion = softwareVersion;
        // A trailing slash is added so that file names can be appended directly. For example,
        // "/sql" becomes "sql/".
        if (!resourcesRoot.endsWith("/")) {
            resourcesRoot = resourcesRoot + "/";
        }
        // The leading slash is dropped because ClassLoader.getResourceAsStream resolves names
        // relative to the classpath root and would not find "/sql/...".
        if (resourcesRoot.startsWith("/")) {
            resourcesRoot = resourcesRoot.substring(1);
        }
        this.resourcesRoot = resourcesRoot;
        // Used only by getVersion and writeVersion. The port is placed in the URL exactly as
        // given.
        dbUrl = "jdbc:mysql://" + sqlHost + ":" + sqlPort + "/" + sqlDbName;
    }

    /**
     * Reads a classpath resource line by line, joining the lines with CRLF. It writes the text to
     * a new temp file under java.io.tmpdir and returns that file's path. The
     * scriptDbName-to-sqlDbName rename lets scripts written for one schema name target another.
     */
    private Path getScript(String location) {
        String tempSqlFile = FileTools.createTempFile(Paths.get(System.getProperty("java.io.tmpdir")), "sql");
        StringBuilder content = new StringBuilder();
        InputStream in =  DatabaseUpgrade.class.getClassLoader().getResourceAsStream(location);
        BufferedReader input = new BufferedReader(new InputStreamReader(in));
        String line;
        try {
            while ((line = input.readLine()) != null)
                content.append(line).append("\r\n");
            input.close();
        } catch (IOException e) {
            Logger.e(e);
        }
        // The name from FileTools.createTempFile is resolved against the same tmpdir it was
        // created in.
        Path tempSqlPath = Paths.get(System.getProperty("java.io.tmpdir"), tempSqlFile);
        // replaceAll reads scriptDbName as a regular expression and rewrites every match in the
        // text, not just schema references.
        FileTools.writeFileContentsFromString(tempSqlPath.toAbsolutePath().toString(), sqlDbName.equals(scriptDbName) ? content.toString() : content.toString().replaceAll(scriptDbName, sqlDbName));
        return tempSqlPath;
    }

    public void upgradeDb () {
        MySqlConnector connector = new MySqlConnector();
        // isConnected fails for a missing database and also for any other connection error. Either
        // case leads to a full import of database.sql.
        if (!connector.isConnected(sqlHost, sqlPort, sqlDbName, sqlUser, sqlPass)) {
            Path script = getScript(resourcesRoot + "database.sql");
            MySqlConnector.importDatabase(sqlUser, sqlPass, sqlHost, sqlPort, sqlDbName , script.toFile());
        }
        Version version = getVersion();
        // With no version row, a null result or a stored sequence of 0, counting starts at 1, so
        // the first script tried is db_upgrade_2.sql. A stored sequence of 5 leads to
        // db_upgrade_6.sql.
        int seqNumber = version == null || version.getVersionSequence() == 0 ? 1 : version.getVersionSequence();
        String upgradeScript;
        InputStream stream;
        while (true) {
            // The pre-increment runs before the name is built, so the stored sequence itself is
            // never re-applied.
            upgradeScript = resourcesRoot + "upgrades/db_upgrade_" + ++seqNumber + ".sql";
            stream = DatabaseUpgrade.class.getClassLoader().getResourceAsStream(upgradeScript);
            // The first missing number ends the run. If db_upgrade_7.sql is absent,
            // db_upgrade_8.sql is never looked at.
            if (stream == null) {
                return;
            }
            // The stream from the existence check is not reused, because getScript opens the
            // resource again itself.
            Path script = getScript(upgradeScript);
            try {
                stream.close();
                // On failure, the method returns before writeVersion runs. The stored sequence
                // stays unchanged, so the next run retries the same script.
                if (!MySqlConnector.importDatabase(sqlUser, sqlPass, sqlHost, sqlPort, sqlDbName, script.toFile()))
                    throw new IllegalStateException(upgradeScript + " failed");
            } catch (Exception exp) {
                Logger.e(exp, "Upgrade Error");
                return;
            }
            // Each applied script adds one row, stamped with the current software version and the
            // script's number.
            version = new Version();
            version.setVersion(softwareVersion);
            version.setVersionSequence(seqNumber);
            version.setUpdatedBy("Telvaza Database Upgrade Utility");
            version.setLastUpdateTime(System.currentTimeMillis());
            version.setReason("Database upgrade needs");
            writeVersion(version);
        }
    }

    /**
     * Walks every row ordered by id and overwrites one Version object each time, so the highest id
     * wins. An empty table gives a Version whose sequence is 0. Any exception, such as a missing
     * table or a refused connection, gives null. upgradeDb treats both the same.
     */
    private Version getVersion() {
        Connection conn = null;
        Statement stmt = null;
        try {
            //Register JDBC driver
            Class.forName(JDBC_DRIVER);

            //Open a connection
            Logger.mn("Connecting to database...");
            conn = DriverManager.getConnection(dbUrl, sqlUser, sqlPass);
            Logger.mn("Creating statement...");
            stmt = conn.createStatement();
            String sql = "SELECT id, version, version_sequence, updated_by, last_update_time, reason FROM version order by id";
            ResultSet rs = stmt.executeQuery(sql);
            Version version = new Version();
            while (rs.next()) {
                version.setId(rs.getInt("id"));
                version.setVersion(rs.getString("version"));
                version.setVersionSequence(rs.getInt("version_sequence"));
                version.setUpdatedBy(rs.getString("updated_by"));
                version.setLastUpdateTime(rs.getLong("last_update_time"));
                version.setReason(rs.getString("reason"));
            }
            // These closes repeat the ones in finally. Calling close again on a closed JDBC object
            // has no effect.
            rs.close();
            stmt.close();
            conn.close();
            return version;
        }catch (Exception e){
            Logger.e(e);
            return null;
        } finally {
            try{
                if(stmt!=null) stmt.close();
            }catch(SQLException se2){
                Logger.e(se2);
            }
            try{
                if(conn!=null) conn.close();
            }catch(SQLException se){
                Logger.e(se);
            }
        }

    }

    /**
     * Inserts one row with bound parameters. The id column is not supplied. Exceptions are logged
     * and swallowed, so a failed write does not stop upgradeDb from trying the next script.
     */
    private void writeVersion (Version version) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try{
            //Register JDBC driver
            Class.forName(JDBC_DRIVER);

            //Open a connection
            Logger.mn("Connecting to a selected database...");
            conn = DriverManager.getConnection(dbUrl, sqlUser, sqlPass);
            Logger.mn("Connected database successfully...");

            //Execute a query
            Logger.mn("Inserting records into the table...");
            String sql = "INSERT INTO version (`version`, `version_sequence`, `updated_by`, `last_update_time`, `reason`) VALUES (?, ?, ?, ?, ?);";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, version.getVersion());
            stmt.setInt(2, version.getVersionSequence());
            stmt.setString(3, version.getUpdatedBy());
            stmt.setLong(4, version.getLastUpdateTime());
            stmt.setString(5, version.getReason());

            stmt.executeUpdate();
            System.out.println("Inserted records into the table...");

        }catch (Exception e) {
            Logger.e(e);
        } finally {
            try {
                if (stmt != null) conn.close();
            } catch (SQLException se) {
                Logger.e(se);
            }
            try {
                if (conn != null) conn.close();
            } catch (SQLException se) {
                Logger.e(se);
            }
        }
    }

}
