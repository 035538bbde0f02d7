/*
 * Reads and writes string attributes through the platform's user-defined file attribute view,
 * encoding values with UTF-8 when available and otherwise the default charset. Reads go through a
 * fixed-size buffer, so values longer than the configured byte limit, missing attributes and read
 * errors all come back as null instead of an exception. Removal is routed through setAttribute
 * with a null value, which deletes the attribute.
 */
package com.alrorex.tpq.sync.backend.core.attr;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.Collection;

/**
 * Access to attributes set with {@link UserDefinedFileAttributeView}
 */
public class Nio2FileAttributes implements IFileAttributes {

    protected final int attributeValueMaxLength;
    protected final Charset attributeCharset;
    
    /**
     * Create with standard max length of 512 bytes
     */
    public Nio2FileAttributes() {
        this(512);
    }

    /**
     * Method getAttribute(File,String) returns null for values that exceed the provided length in bytes  
     * @param aMaxAttributeValueLength
     */
    public Nio2FileAttributes(int aMaxAttributeValueLength) {
        this.attributeValueMaxLength = aMaxAttributeValueLength;
        this.attributeCharset = Charset.isSupported("UTF-8") ? Charset.forName("UTF-8") : Charset.defaultCharset();
    }
    
    public static boolean isSupportedFor(File aFolder) {
        // True when the folder's file system reports the "user" view, which is the precondition
        // for getAttributeView returning a view here.
        return aFolder.toPath().getFileSystem().supportedFileAttributeViews().contains("user");
    }

    protected UserDefinedFileAttributeView getAttributeView(File aFile) {
        return Files.getFileAttributeView(aFile.toPath(), UserDefinedFileAttributeView.class);
    }
    
    @Override
    public String getAttribute(File aFile, String aAttributeName) {
        String theResult = null;
        if(aFile == null)
            return theResult;
        UserDefinedFileAttributeView theView = getAttributeView(aFile);
        // read fails with an IOException when the value does not fit in the remaining space, so
        // with the default 512 a 600-byte value yields null.
        ByteBuffer theBuf = ByteBuffer.allocate(attributeValueMaxLength);
        try {
            if(theView == null)
                return null;
            theView.read(aAttributeName, theBuf);
            // Flipping switches the buffer from written to readable, limiting decoding to the
            // bytes actually read.
            theBuf.flip();
            theResult = attributeCharset.decode(theBuf).toString();
        } catch (IOException ex) {
        } 
        return theResult;
    }

    @Override
    public void removeAttribute(File aFolder, String aAttributeName) throws IOException {
        setAttribute(aFolder, aAttributeName, null);
    }

    @Override
    public void setAttribute(File aFolder, String aAttributeName, String aAttributeValue) throws IOException {
        UserDefinedFileAttributeView theView = getAttributeView(aFolder);
        if(aAttributeValue == null)
            theView.delete(aAttributeName);
        else
            theView.write(aAttributeName, attributeCharset.encode(aAttributeValue));
    }

    @Override
    public Collection<String> listAttributeNames(File aFile) throws IOException {
        return getAttributeView(aFile).list();
    }
    
}
