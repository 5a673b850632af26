/*
 * A mutable holder for one row of the version table. getVersion in DatabaseUpgrade fills it, and
 * writeVersion and the upgrade loop read from it.
 */
package tv.telvaza.tools.db;

public class Version {

    /**
     * Read back from the database. writeVersion does not send it, so it matters only when a row is
     * loaded.
     */
    private int id;
    private String version;
    /**
     * Number of the last applied db_upgrade_N.sql script. 0 is the default for a fresh object and
     * for an empty table.
     */
    private int versionSequence;
    private String updatedBy;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis at the time the row was written.
     */
    private long lastUpdateTime;
    private String reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionSequence() {
        return versionSequence;
    }

    public void setVersionSequence(int versionSequence) {
        this.versionSequence = versionSequence;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "Version{" +
                "id=" + id +
                ", version='" + version + '\'' +
                ", versionSequence=" + versionSequence +
                ", updatedBy='" + updatedBy + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", reason='" + reason + '\'' +
                '}';
    }
}
