/*
 * Writes a multipart/form-data body to a stream the caller supplies: every string field, then
 * every file, then the closing boundary, all framed with the boundary from MultipartParams. Each
 * part and the closing delimiter open with CRLF and --boundary, so the body always begins with an
 * empty line. Header text is converted with the platform default charset, and the stream is
 * neither flushed nor closed here, which leaves that to the caller.
 */
package com.wellenia.cn.core;

import android.util.Log;

import com.wellenia.cn.core.request.MultipartParams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;

public class MultipartWriter {

    private MultipartParams params;
    private DataOutputStream output;
    private String boundary;

    private MultipartWriter(HttpURLConnection connection, DataOutputStream output, MultipartParams params) {
        this.params = params;
        this.output = output;
        this.boundary = params.getBoundary();
    }

    private void writeParts() throws IOException {
        for (Map.Entry<String, String> param : params.getStringParams().entrySet()) {
            writeField(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> param : params.getFileParams().entrySet()) {
            writeFile(param.getKey(), param.getValue());
        }
        // The closing delimiter adds '--' after the boundary to mark the end of the body, and it
        // is written even when there are no parts.
        StringBuffer contentBody = new StringBuffer();
        //结束分割form-data
        contentBody.append("\r\n") // CLRF
                .append("--")
                .append(boundary)
                .append("--").append("\r\n");

        // Prepare form data part body
        output.write(contentBody.toString().getBytes());
    }

    private void writeFile(String name, File file) throws IOException {
        final String filename = file.getName();
        final String contentType = URLConnection.guessContentTypeFromName(filename);
        Log.e("contentType","contentType:"+contentType);
        StringBuffer contentBody = new StringBuffer();

        // File parts carry a filename and a Content-Type guessed from the file name, and the blank
        // line after the headers separates them from the raw bytes.
        contentBody.append("\r\n") // CLRF
                .append("--").append(boundary).append("\r\n");

        // Content-Disposition
        contentBody.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n");
        contentBody.append("Content-Type:" + contentType + "\r\n\r\n");

        // Prepare form data part body
        output.write(contentBody.toString().getBytes());

        //写入文件内容
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = in.read(bufferOut)) != -1) {
                output.write(bufferOut, 0, bytes);
            }
        } finally {
            // Closing in finally releases the file even when writing to the output throws.
            in.close();
        }
    }

    private void writeField(String name, String value) throws IOException {
        StringBuffer contentBody = new StringBuffer();
        contentBody.append("\r\n") // CLRF
                .append("--").append(boundary).append("\r\n");

        // Content-Disposition
        contentBody.append("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // The value is written as-is after the blank line, and the next part's leading CRLF ends
        // it.
        contentBody.append(value);

        // Prepare form data part body
        output.write(contentBody.toString().getBytes());
    }

    /**
     * Builds a new writer on each call, so no state is shared between requests.
     */
    public static void send(HttpURLConnection connection, DataOutputStream output, MultipartParams params) throws IOException {
        new MultipartWriter(connection, output, params).writeParts();
    }


}
