/*
 * Working replacement for OkHttpFinal (cn.finalteam.okhttpfinal), written from the app's callers:
 * the text fields and files of a multipart post.
 */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    final Map<String, String> texts = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    /** owner: the screen making the request; not used here. */
    public RequestParams(Object owner) {
    }

    public void put(String key, String value) {
        texts.put(key, value);
    }

    public void put(String key, File file) {
        files.put(key, file);
    }
}
