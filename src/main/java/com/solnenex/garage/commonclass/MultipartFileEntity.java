package com.solnenex.garage.commonclass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body of file parts, each added with its field name and file name.
 */
public class MultipartFileEntity extends AbstractHttpEntity {

    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartFileEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String name, String fileName, InputStream in) {
        try {
            write("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            write("\r\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] content() {
        byte[] parts = body.toByteArray();
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[parts.length + end.length];
        System.arraycopy(parts, 0, all, 0, parts.length);
        System.arraycopy(end, 0, all, parts.length, end.length);
        return all;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return content().length;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(content());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
