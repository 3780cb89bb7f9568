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

    private byte[] end() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return body.size() + end().length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeTo(content);
        return new ByteArrayInputStream(content.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        body.writeTo(out);
        out.write(end());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
