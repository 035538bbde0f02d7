package com.alrorex.tpq.sync.backend.core.attr;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * File-specific storage of attributes
 */
public interface IFileAttributes {

    /**
     * Retrieve a file's attribute value
     * @param aFile
     * @param aAttributeName
     * @return null or the string attribute value that is read for provided key / name
     */
	String getAttribute(File aFile, String aAttributeName);
	
	/**
	 * Store string attribute that can be later re-read
	 * @param aFolder
	 * @param aAttributeName
	 * @param aAttributeValue
	 * @throws IOException
	 */
    void setAttribute(File aFolder, String aAttributeName, String aAttributeValue) throws IOException;
    
	/**
	 * Remove string attribute
	 * @param aFolder
	 * @param aAttributeName
	 * @throws IOException
	 * @see {@link #setAttribute(File, String, String)}
	 */
    void removeAttribute(File aFolder, String aAttributeName) throws IOException;

	/**
	 * List attribute names stored in provided file
	 * @param aFile
	 * @return the attribute names
	 * @throws IOException 
	 */
	Collection<String> listAttributeNames(File aFile) throws IOException;
}
