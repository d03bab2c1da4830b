/*
 * Collects request parameters in insertion order as key/value pairs, each tagged as a plain string
 * or a file, and joins them into a query string on request. HttpManager reads the list through
 * getParams to build urls and multipart bodies.
 */
package lib.okhttp.simple;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestParam {

    /**
     * Kept in insertion order; getParams returns this same list, so changes made through it show
     * up in every later build.
     */
    private ArrayList<ParamKV> params = new ArrayList<RequestParam.ParamKV>();

    public void addParam(String key, String value) {
        // Null values are dropped silently, so the key is left out of the request entirely.
        if (value != null)
            params.add(new ParamKV(key, value));
    }

    public void addFile(String key, File value) {
        params.add(new ParamKV(key, value));
    }

    public ArrayList<ParamKV> getParams() {
        return params;
    }

    public String toQueryString() {
        return toQueryString("");
    }

    public String toQueryString(String url) {
        ArrayList<ParamKV> ps = getParams();
        String qustr = url == null ? "" : url;
        for (int i = 0; i < ps.size(); i++) {
            ParamKV p = ps.get(i);
            if (i == 0)
                qustr += p.getKey() + "=" + encodeValue(p.getValue());
            else
                qustr += "&" + p.getKey() + "=" + encodeValue(p.getValue());
        }
        return qustr;
    }

    private static String encodeValue(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @SuppressWarnings("serial")
    public static class ParamKV implements Serializable {

        public static final int FILE = 0;

        public static final int STRING = 1;

        private String key;
        private String value;
        private File file;

        private int tag = STRING;

        public ParamKV() {
        }

        public ParamKV(String key, File file) {
            this.tag = FILE;
            this.setKey(key);
            this.setFile(file);
        }

        public ParamKV(String key, String value) {
            this.tag = STRING;
            this.setKey(key);
            this.setValue(value);
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
