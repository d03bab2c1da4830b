package lib.okhttp;

/**
 * Told of the bytes moved so far of a request or response body.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
