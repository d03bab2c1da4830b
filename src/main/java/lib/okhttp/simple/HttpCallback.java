/*
 * Base callback whose methods all do nothing, so callers override only the events they need;
 * HttpManager invokes them from its request methods.
 */
package lib.okhttp.simple;

public class HttpCallback {

    /**
     * 上传进度更新接口
     */
    public void onUploadProgress(long totalBytes, long remainingBytes, boolean done) {
    };

    /**
     * 下载进度更新接口
     */
    public void onDownloadProgress(long readBytes, long totalBytes, boolean done) {
    };
    
    /**
     *  加载成功回调
     * @param str response string
     */
    public void onSuccess(String str) {
    };
    
    /**
     *  加载失败回调
     * @param t error object
     */
    public void onFailure(Throwable t) {
    };
    
    /**
     *  回调接口
     * @param filePath 文件路径
     */
    public void onFileSaved(String filePath) {
    };
}
