/*
 * Called by Configurator during loading when the stored version differs from the requested one.
 */
package tv.telvaza.tools.config;

public interface VersionChangeListener {
	void versionChanged(Configurator configurator, String oldVersion, String newVersion);
}
