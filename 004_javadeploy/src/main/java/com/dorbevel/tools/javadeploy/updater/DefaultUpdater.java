/*
 * Brings a local installation in the working directory in line with a server listing.
 * executeUpdate sets up logging and proxy settings, stores the updater properties that the private
 * helpers read, and fetches checksum.txt from the "updateUrl" base, parsing each valid line into a
 * FileToDownload. If the listed updater.jar differs from the local one, only updater.jar.new is
 * downloaded and the run ends. Otherwise handleFileUpdates compares the list with the local
 * updater.jar and app tree, asks the user, deletes files the server no longer lists and downloads
 * new or changed ones while reporting progress to the splash screen.
 */
package com.dorbevel.tools.javadeploy.updater;

import com.dorbevel.tools.javadeploy.IUpdater;
import com.dorbevel.tools.javadeploy.deliver.DefaultResourceDeliverer;
import com.dorbevel.tools.javadeploy.updater.proxy.ProxyAuthenticator;
import com.dorbevel.tools.javadeploy.updater.proxy.ProxySettings;
import com.dorbevel.tools.javadeploy.updater.splash.SplashFactory;
import com.dorbevel.tools.javadeploy.updater.ui.AlwaysOnTopOptionPane;
import com.dorbevel.tools.javadeploy.updater.ui.Progress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.LogManager;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultUpdater implements IUpdater {

	private static final Log log = LogFactory.getLog(DefaultUpdater.class);

	/**
	 * Set by executeUpdate before any server access; downloadChecksumFromServer and
	 * createServerUpdateURL read "updateUrl" and "appfolder" from it, so calling them earlier
	 * fails on null.
	 */
	private Properties updaterProperties = null;

	private Properties proxyProperties = null;

	/**
	 * One parsed line of checksum.txt. It does not override equals or hashCode, so a HashSet of
	 * these keeps every parsed line, even repeated paths.
	 */
	public static class FileToDownload {

		protected String pathWithName;

		protected long fileSize;

		protected String checksum;

		/**
		 * Returns null instead of throwing for null, empty, wrong field count or an unparsable
		 * size. For example, "app/x.jar|1024|abc=" gives path app/x.jar and size 1024, while
		 * "app/x.jar|1024|" splits to two fields, because split drops trailing empty strings, and
		 * is rejected.
		 */
		protected static FileToDownload parse(String token) {
			if (token == null || token.length() <= 0)
				return null;

			String[] values = token.split("\\|");
			if (values.length != 3)
				return null;

			try {
				FileToDownload result = new FileToDownload();
				result.pathWithName = values[0];
				result.fileSize = Long.parseLong(values[1]);
				result.checksum = values[2];
				return result;
			} catch (Exception ex) {
				log.warn("Error parsing line " + token, ex);
				return null;
			}
		}

		public String getPathWithName() {
			return pathWithName;
		}

		public void setPathWithName(String pathWithName) {
			this.pathWithName = pathWithName;
		}

		public long getFileSize() {
			return fileSize;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public String getChecksum() {
			return checksum;
		}

		public void setChecksum(String checksum) {
			this.checksum = checksum;
		}

	}

	/**
	 * Reads "<updateUrl>/checksum.txt" line by line and silently skips lines that do not parse.
	 * Every failure is logged and rethrown. If the app folder (property "appfolder", default
	 * "app") does not exist, the German "cannot start" message replaces the original error.
	 */
	private Set<FileToDownload> downloadChecksumFromServer()
			throws Exception {

		Set<FileToDownload> returnValues = new HashSet<FileToDownload>();

		try {
			log.info("Beziehe Checksum-Datei.");
			URL url = new URL(updaterProperties.getProperty("updateUrl")
					+ "/checksum.txt");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// The reader is closed by try-with-resources before finally disconnects the
			// connection.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()))) {

				String currentLine;
				while ((currentLine = reader.readLine()) != null) {
					FileToDownload file = FileToDownload.parse(currentLine);
					if (file != null) {
						returnValues.add(file);
					}
				}
			} finally {
				connection.disconnect();
			}
			log.info("Checksum-Datei heruntergeladen.");
			return returnValues;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			File f = new File(updaterProperties.getProperty("appfolder","app"));
			if(!f.exists()){
				throw new Exception("Das Programm konnte nicht gestartet werden, da die ausführbaren Dateien nicht heruntergeladen werden konnten!");
			}else{
				throw e;
			}
		}
	}

	/**
	 * Joins the base URL and a server path with exactly one added "/". With base B, "app/a.jar"
	 * and "/app/a.jar" both give "B/app/a.jar", and a null or blank path gives B alone.
	 */
	private URL createServerUpdateURL(String filePath) throws Exception {
		StringBuilder url = new StringBuilder();
		url.append(updaterProperties.getProperty("updateUrl"));

		if (filePath != null && !filePath.trim().isEmpty()) {

			if (filePath.startsWith("/")) {
				url.append(filePath);
			} else {
				url.append("/").append(filePath);
			}
		}

		return new URL(url.toString());
	}

	@Override
	public void executeUpdate(
			Properties launcherProperties,
			Properties updaterProperties) throws Exception {

		// Logging configuration is an optional classpath resource beside this class; any failure
		// is only printed, so the update continues.
		try {
			InputStream in = DefaultUpdater.class.getResourceAsStream("logging.properties");
			if (in != null) {
				try {
					LogManager.getLogManager().readConfiguration(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// proxy.properties is looked up in the working directory. If it is missing or unreadable,
		// null is handed to ProxySettings instead.
		Properties proxyProperties = new Properties();
		try {

			File userDir = new File(System.getProperty("user.dir"));
			try (InputStream in = new FileInputStream(new File(userDir,
					"proxy.properties"))) {
				proxyProperties.load(in);
			}
		} catch (Exception ex) {
			log.error("Keine Proxyeinstellungen gefunden, verwende Systemeinstellungen.");
			proxyProperties = null;
		}

		ProxySettings proxySettings = ProxySettings
				.fromProxyProperties(proxyProperties);
		// Auto mode lets the JVM use the operating system proxy. Manual mode sets the HTTP and
		// HTTPS host and port system properties, which affect every later connection in this JVM.
		// Any other mode leaves the existing settings unchanged.
		if (proxySettings.getProxyMode() == ProxySettings.ProxyMode.auto) {
			System.setProperty("java.net.useSystemProxies", "true");
			log.info("Using system proxy settings.");
		} else if (proxySettings.getProxyMode() == ProxySettings.ProxyMode.manual) {
			if (proxySettings.getProxyAuthMode() == ProxySettings.ProxyAuthMode.password) {
				Authenticator
						.setDefault(new ProxyAuthenticator(proxySettings
								.getUsername(), proxySettings.getPassword()));
				// Only whether a non-blank password exists is logged, not the password itself.
				log.info("Benutzer Passwortauthentifizierung für Proxy. Benutzer.: "
								+ proxySettings.getUsername()
								+ " / Using pw: "
								+ (proxySettings.getPassword() != null && !proxySettings
										.getPassword().trim().isEmpty()));
			}
			System.setProperty("http.proxyHost", proxySettings.getHost());
			System.setProperty("http.proxyPort", proxySettings.getPort());
			System.setProperty("https.proxyHost", proxySettings.getHost());
			System.setProperty("https.proxyPort", proxySettings.getPort());
		}
		log.info("HTTP-Proxy: " + System.getProperty("http.proxyHost") + " on port " + System.getProperty("http.proxyPort"));
		log.info("HTTPS-Proxy: " + System.getProperty("https.proxyHost") + " on port " + System.getProperty("https.proxyPort"));

		
		// Must be assigned before downloadChecksumFromServer, which reads this field rather than
		// the parameter.
		this.updaterProperties = updaterProperties;
		
		if(this.updaterProperties == null) {
			throw new Exception("Es wurden keine Einstellungen für die Software übergeben. Sollte das Problem weiterhin bestehen dann installieren Sie die Software neu!");
		}

		if (!this.updaterProperties.containsKey("updateUrl")) {
			throw new Exception("Es wurde keine Url für die Updates angegeben.");
		}

		// If the checksum download fails and no app folder exists, the error propagates. If an
		// installation already exists, the method returns and that installation is left unchanged.
		Set<FileToDownload> filesFromServer = null;
		try {
			
			filesFromServer = downloadChecksumFromServer();

			int numberOfFiles = filesFromServer == null ? 0
					: filesFromServer.size();
			log.info("Checksummen heruntergeladen - " + numberOfFiles
					+ " online verfügbar.");
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);

			if (!new File(updaterProperties.getProperty("appfolder","app")).exists()) {
				throw ex;
			}
			return;
		}

		// An empty or unreadable listing leaves every local file in place, and nothing is deleted.
		if (filesFromServer == null || filesFromServer.isEmpty()) {
			return;
		}

		// A pending updater replacement ends this run, so application files are only compared once
		// the updater matches.
		if (handleUpdaterUpdate(filesFromServer) == true)
			return;

		handleFileUpdates(filesFromServer);
	}

	/**
	 * Picks the last entry whose path ends with "updater.jar"; with several such entries, which
	 * one wins depends on HashSet order. A missing local updater.jar also counts as needing an
	 * update. The download goes to updater.jar.new without progress display, and a partial file is
	 * deleted if the download fails.
	 */
	private boolean handleUpdaterUpdate(Set<FileToDownload> filesFromServer) throws Exception {
		FileToDownload updater = null;
		for (FileToDownload fileToDownload : filesFromServer) {
			if (fileToDownload.getPathWithName().endsWith("updater.jar")) {
				updater = fileToDownload;
			}
		}

		if (updater != null) {
			String checksum = updater.getChecksum();
			if (hasFileUpdate(new File("updater.jar"), checksum)) {
				log.info("Updater muss aktualisiert werden.");
				Progress progress = new Progress();
				URL updaterUrl = createServerUpdateURL(updater
						.getPathWithName());
				// The new updater is stored beside the running one; the other files are not updated in this run
				try {
					updateFile(updaterUrl, new File("updater.jar.new"), progress,0,false);
				} catch (Exception ex) {
					new File("updater.jar.new").delete();
					throw ex;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The splash screen is hidden in finally, whether the user cancels, the run succeeds or it
	 * fails.
	 */
	private void handleFileUpdates(Set<FileToDownload> filesFromServer) throws Exception {
		try {

			long totalBytesToDownload = 0;
			List<String> filesToDelete = new ArrayList<String>();
			List<FileToDownload> filesToUpdate = new ArrayList<FileToDownload>();

			// Local keys are relative to ".", so they match server paths such as "updater.jar" or
			// "app/lib/x.jar".
			Map<String, String> localFiles = DefaultResourceDeliverer.getResourceInfo(new File("."));

			// If the listing names a path twice, the entry iterated last replaces the earlier one.
			Map<String, FileToDownload> remoteFiles = new TreeMap<String, FileToDownload>();
			for (FileToDownload ftd : filesFromServer) {
				remoteFiles.put(ftd.getPathWithName(), ftd);
			}

			// Any local updater.jar or app file without that exact key on the server is marked for
			// deletion; this includes updater.jar itself.
			for (String key : localFiles.keySet()) {
				if (!remoteFiles.containsKey(key))
					filesToDelete.add(key);
			}

			for (String key : remoteFiles.keySet()) {
				FileToDownload value = remoteFiles.get(key);

				// updater.jar is never downloaded here; handleUpdaterUpdate owns it.
				if ("updater.jar".equals(key))
					continue;
				else if (!localFiles.containsKey(key)) {
					totalBytesToDownload += value.getFileSize();
					filesToUpdate.add(value);
				} else
				{
					String checksum = value.getChecksum();
					// The local file is rehashed and compared with the listed checksum, so a file
					// with the same size but different content is still updated.
					if (hasFileUpdate(new File(
							new File(".").getAbsolutePath(), key), checksum)) {
						totalBytesToDownload += value.getFileSize();
						filesToUpdate.add(value);
					}
				}
			}

			log.info("Es müssen " + filesToUpdate.size()
					+ " Dateien aktualisiert werden. " + filesToDelete.size()
					+ " müssen entfernt werden.");


			// Deletions run only inside the confirmed branch, so when nothing needs downloading,
			// local files missing from the server are kept.
			if (!filesToUpdate.isEmpty()) {
				SplashFactory.getInstance().showSplashScreen();
				SplashFactory.getInstance().setTitle(
						updaterProperties.getProperty("updaterName",
								"Anwendungsupdate"));
				if (SplashFactory.getInstance().isCustomSplash()) {
					SplashFactory.getInstance().setLabelColor(
							updaterProperties.getProperty("labelColor",
									"#000000"));
				}

				int option = AlwaysOnTopOptionPane
						.showConfirmDialog(
								null,
								"Updates stehen zum Download bereit. Möchten Sie diese herunterladen?",
								"Updates stehen zum Download bereit...", JOptionPane.OK_CANCEL_OPTION);

				if (option == JOptionPane.OK_OPTION) {


					for (String path : filesToDelete) {
						File f = new File(
								new File("."), path);
						f.delete();
					}

					Progress progress = new Progress();
					progress.setTotalCount(filesToUpdate.size());
					progress.setTotalBytes(totalBytesToDownload);

					updateProgress(progress);

					// File numbers shown in the progress start at 1.
					int filesCount = 1;
					for (FileToDownload ftd : filesToUpdate) {
						progress.setCurrentFileNum(filesCount);
						// Only the name after the last "/" is shown; for example, "app/lib/x.jar"
						// becomes "x.jar".
						progress.setCurrentFileName(ftd
								.getPathWithName()
								.substring(
										ftd.getPathWithName().lastIndexOf("/") + 1,
										ftd.getPathWithName().length()));

						URL fileUrl = createServerUpdateURL(ftd.getPathWithName());
						// The empty-path File resolves to the working directory, the same base
						// that "." gives for the local scan.
						File f = new File(new File("")
								.getAbsoluteFile(), ftd.getPathWithName());
						
						if (!f.getParentFile().exists()) {
							f.getParentFile().mkdirs();
						}
						// Files are overwritten in place, one after another. An exception stops
						// the loop, and files already written stay as they are.
						updateFile(fileUrl, f, progress, ftd.getFileSize(),true);
						filesCount++;
					}

					endUpdate();
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			SplashFactory.getInstance().hideSplashScreen();
		}
	}

	/**
	 * A missing file always counts as changed. Otherwise the Base64 SHA-1 strings must match
	 * exactly.
	 */
	private boolean hasFileUpdate(File file, String checksum) throws IOException {
		if (!file.exists())
			return true;

		String fchecksum = DefaultResourceDeliverer.checksum(file);
		return !fchecksum.equals(checksum);
	}

	/**
	 * totalFileSizeToDownload is the size from checksum.txt and is used only for progress. A
	 * non-200 response, or a byte count that differs from a Content-Length the server sent, raises
	 * "HTTP_ERROR".
	 */
	private void updateFile(URL url, File target, Progress progress,long totalFileSizeToDownload, boolean showProgress) throws Exception {
		HttpURLConnection con = (HttpURLConnection) url
				.openConnection();
		try {
			con.setRequestMethod("GET");
			con.connect();
			try (InputStream is = con.getInputStream()) {
				int code = con.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new Exception("HTTP_ERROR");
				}

				if (code == HttpURLConnection.HTTP_OK) {
					byte buffer[] = new byte[65536];
					try (FileOutputStream outputStream = new FileOutputStream(
							target)) {
						int bytes = 0;
						int sumBytes = 0;
						
						// With showProgress false, as for updater.jar.new, the splash screen is
						// never updated while bytes are read.
						progress.setCurrentFileBytes(totalFileSizeToDownload);
						while ((bytes = is.read(buffer)) > -1) {
							sumBytes += bytes;
							outputStream.write(buffer, 0, bytes);
							if(showProgress){
								progress.setCurrentFileBytesDone(sumBytes);
								progress.addBytesToSum(bytes);
								
								updateProgress(progress);
							}
						}
						outputStream.flush();
						// A Content-Length of -1 means the server sent none, and the length check
						// is skipped.
						if (con.getContentLengthLong() >= 0 && sumBytes != con.getContentLengthLong()) {
							throw new Exception("HTTP_ERROR");
						}
					}
				}
			}
		} finally {
			con.disconnect();
		}
	}

	private void updateProgress(Progress progress) {
		SplashFactory.getInstance().updateProgress(progress);
	}

	/**
	 * The splash screen is also hidden in handleFileUpdates' finally block, so hiding it happens
	 * at least twice on success.
	 */
	private void endUpdate() {
		SplashFactory.getInstance().hideSplashScreen();
	}
}
