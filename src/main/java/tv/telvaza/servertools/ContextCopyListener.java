package tv.telvaza.servertools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads its parameters from the servlet context init parameters. Be careful not to reverse the parameters of source
 * and destination.
 */
public class ContextCopyListener implements ServletContextListener {
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		final boolean copyAlways = Boolean.parseBoolean(sce.getServletContext().getInitParameter("copy-always"));
		final String version = sce.getServletContext().getInitParameter("copy-version");
		// The destination is resolved under the user's home directory, while the source is
		// resolved under the web application's root.
		final Path destination = Paths.get(System.getProperty("user.home"), sce.getServletContext().getInitParameter("copy-destination"));
		final Path source = Paths.get(sce.getServletContext().getRealPath("/"), sce.getServletContext().getInitParameter("copy-source"));
		// A copy happens when copy-always is set, when the destination or its .version is missing,
		// or when its stored .version text differs from copy-version.
		if (copyAlways || !Files.exists(destination.resolve(".version")) || !readVersion(destination).equals(version)) {
			// With copy-always, nothing is moved aside, so the source is copied over the existing
			// destination in place. Otherwise, any versioned destination is moved away first.
			final Path backup = copyAlways ? null : backup(destination);
			// An upgrade is only offered when a backup exists. The backup's .version file still
			// holds the old version.
			if (backup != null && upgrade(readVersion(backup), version, backup.toAbsolutePath().toString(), destination.toAbsolutePath().toString())) {
				// version upgrade
			} else {
				// fresh copy
				copy(source, destination);
			}
			// This is written last, so the next startup skips the copy until copy-version changes.
			writeVersion(destination, version);
		}
	}

	private String readVersion(Path folder) {
		try {
			return FileUtils.readFileToString(folder.resolve(".version").toFile());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void writeVersion(Path folder, String version) {
		try {
			FileUtils.writeStringToFile(folder.resolve(".version").toFile(), version);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void copy(Path source, Path destination) {
		try {
			Files.createDirectories(destination);
			FileUtils.copyDirectory(source.toFile(), destination.toFile());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private Path backup(Path folder) {
		if (Files.exists(folder) && Files.exists(folder.resolve(".version"))) {
			try {
				String version = readVersion(folder);
				final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS");
				// The name is the folder name, its old version and a millisecond timestamp. For
				// example, a folder "data" at version 2 becomes a sibling "data-2-" followed by 17
				// digits.
				String backupName = String.format("%s-%s-%s", folder.getFileName().toString(), version, fmt.print(new DateTime()));
				Path backup = folder.getParent().resolve(backupName);
				if (Files.exists(backup)) {
					Files.delete(backup);
				}
				FileUtils.moveDirectory(folder.toFile(), backup.toFile());
				return backup;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

	}

	/**
	 * Hook for subclasses; returning true skips the fresh copy of the source folder.
	 */
	public boolean upgrade(String oldVersion, String newVersion, String backup, String destination) {
		return false;
	}

}
