/*
 * Downloads a firmware file over HTTP into a "firmware" folder under the app's files directory and
 * names it after the last segment of the URL path. fromCallable delays all work until subscription
 * and runs it on the subscriber's scheduler. Failures reach the subscriber as onError.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a firmware file into the app's files and emits its size and the file.
 */
public class UpdateFileAccess {
    private final OkHttpClient client = new OkHttpClient();

    public Observable<Pair<Long, File>> download(String url, Context context) {
        return Observable.fromCallable(() -> {
            File dir = new File(context.getFilesDir(), "firmware");
            // mkdirs is tried only when the folder is missing; false means it could not be made.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // Keeps the text after the last slash and drops any query, for example a/b/fw.zip?x=1
            // gives fw.zip.
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (name.contains("?")) {
                name = name.substring(0, name.indexOf('?'));
            }
            File file = new File(dir, name);
            // An existing file with the same name is overwritten. The response is closed even when
            // the copy fails.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("download of " + url + " failed: " + response.code());
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // The length is read after the output stream is closed, so it counts every written
            // byte.
            return new Pair<>(file.length(), file);
        });
    }
}
