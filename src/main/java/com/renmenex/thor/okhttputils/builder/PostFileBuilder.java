package com.renmenex.thor.okhttputils.builder;

import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipart POST: the params as form fields, then one part per file.
 */
public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    private final List<FileInput> files = new ArrayList<>();

    public PostFileBuilder files(List<FileInput> files) {
        if (files != null) {
            // Files accumulate across calls; null is ignored.
            this.files.addAll(files);
        }
        return this;
    }

    @Override
    public OkHttpRequest build() {
        return new OkHttpRequest(OkHttpRequest.METHOD_POST_FILE, baseUrl, url, params, files, isShowToast, isShowDialog);
    }

    /**
     * One file part: form field name, file name sent to the server, and the file.
     */
    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        /**
         * name becomes the multipart field name. The filename is sent to the server and also
         * decides the content type guessed for the part.
         */
        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
