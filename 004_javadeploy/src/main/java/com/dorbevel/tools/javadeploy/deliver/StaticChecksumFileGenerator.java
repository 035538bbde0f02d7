/*
 * Writes a checksum listing for a whole folder tree, one "path|size|checksum" line per file with
 * paths relative to the folder. This is the line format that DefaultUpdater.FileToDownload.parse
 * reads from checksum.txt. Unlike DefaultResourceDeliverer, every file under the folder is
 * included, not only updater.jar and app.
 */
package com.dorbevel.tools.javadeploy.deliver;

import com.dorbevel.tools.javadeploy.tools.ChecksumHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class StaticChecksumFileGenerator {

	/**
	 * Both arguments are required; a null one is rejected with a German message before any file is
	 * read.
	 */
	public static void createChecksumFile(File targetFolder, File targetFile) throws Exception {
		if(targetFolder == null)
			throw new Exception("Bitte geben Sie ein Zielverzeichnis an!");
		if(targetFile == null)
			throw new Exception("Bitte geben Sie eine Zieldatei an!");
		// A HashSet is used, so identical lines collapse into one and the order of lines in the
		// written file is not fixed.
		Set<String> values = new HashSet<String>();
		
		String resDirName = targetFolder.getPath();
		// This works as in DefaultResourceDeliverer: for folder "dist", length 4 + 1 = 5, so
		// "dist/app/a.jar" becomes "app/a.jar".
		int trimDirLength = resDirName.length();
		if (resDirName.endsWith("/") == false)
			trimDirLength++;
		
		addResource(targetFolder, values, trimDirLength);
		
		saveChecksumFile(values, targetFile);
	}
	
	
	/**
	 * Replaces any existing file. Lines end with CRLF, and the writer uses the platform default
	 * charset.
	 */
	protected static void saveChecksumFile(Set<String> values,File out) throws Exception{
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(out));
			for(String line : values) {
				writer.write(line);
				writer.write("\r\n");
				writer.flush();
			}
			writer.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed and the same exception is rethrown, so callers still see
			// the failure; finally closes the writer either way.
			throw e;
		}
		finally {
			if(writer != null){
				writer.close();
			}
		}
	}
	
	
	
	/**
	 * Recurses through directories. Entries that are neither file nor directory are skipped, as is
	 * a directory whose listing fails and returns null.
	 */
	protected static void addResource(File resource, Set<String> data, int trimDirLength) throws IOException {
		if (resource.isFile() == true)
		{
			String path = resource.getPath().substring(trimDirLength);
			if (File.separatorChar != '/')
				path = path.replace(File.separatorChar, '/');

			String value = path + "|" + resource.length() + "|" + ChecksumHelper.createChecksum(resource);
			data.add(value);
		} else if (resource.isDirectory() == true) {
			File[] children = resource.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					addResource(children[i], data, trimDirLength);
				}
			}
		}
	}
	
	
	
}
