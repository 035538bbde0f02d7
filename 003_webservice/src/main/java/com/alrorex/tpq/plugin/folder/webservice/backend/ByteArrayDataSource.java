/*
 * Exposes a window of a byte array, given by offset and length, as a read-only binary DataSource.
 * Each getInputStream call returns a fresh stream over the same window, so the data can be read
 * more than once. The array is held, not copied, so later changes to it show through.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource {

    protected byte[] data;

    protected int offset;

    protected int length;

    public ByteArrayDataSource(byte[] data, int offset, int length) {
        super();
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(data, offset, length);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

}
