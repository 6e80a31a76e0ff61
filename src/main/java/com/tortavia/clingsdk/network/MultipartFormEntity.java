/*
 * Builds a multipart/form-data request body in memory. Each add call appends UTF-8 header text or
 * raw bytes to one byte buffer, in the order the calls are made, and the HTTP client later reads
 * that buffer through getContentLength, getContent or writeTo. A file part needs addFilePart
 * followed directly by addBytes. finish must come last so the closing boundary ends the body.
 * Because the whole body stays in the buffer, it can be read any number of times.
 */
package com.tortavia.clingsdk.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body written part by part: text parts, then one file part whose bytes
 * follow, closed by finish().
 */
public class MultipartFormEntity extends AbstractHttpEntity {
    /**
     * The separator written before every part; the constructor puts the same string in the content
     * type header, and the server splits the parts on it.
     */
    private final String boundary;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public MultipartFormEntity(String boundary) {
        this.boundary = boundary;
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // ByteArrayOutputStream.write(byte[], int, int) declares no IOException, so appending
        // needs no try block.
        content.write(bytes, 0, bytes.length);
    }

    public void addTextPart(String name, String value) {
        // A null value is written as an empty part, not as the text null.
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n");
    }

    /** Starts a file part; its bytes follow with addBytes. A null type is taken from the format. */
    public void addFilePart(String name, String contentType, String filename, String format) {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + filename + "\"\r\nContent-Type: " + (contentType != null ? contentType : "image/" + format) + "\r\n\r\n");
    }

    public void addBytes(byte[] data) {
        content.write(data, 0, data.length);
        // The CRLF after the raw bytes ends the file part before the next boundary line.
        write("\r\n");
    }

    public void finish() {
        // The trailing two dashes after the boundary mark the last part.
        write("--" + boundary + "--\r\n");
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // The size is read at call time, so the length is only right once finish has been called.
        return content.size();
    }

    @Override
    public InputStream getContent() {
        // Each call wraps a fresh copy of the buffer, which is why isRepeatable can answer true.
        return new ByteArrayInputStream(content.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        content.writeTo(out);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public String toString() {
        return "multipart " + boundary + ", " + content.size() + " bytes";
    }
}
