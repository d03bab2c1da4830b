package lib.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Glide 3 loader that fetches a url through an OkHttp Call made by the caller's factory, so the
 * caller decides the client, interceptors and progress reporting.
 */
public class CallStreamLoader implements StreamModelLoader<String> {

    public interface CallFactory {
        Call createCall(String url);
    }

    private final CallFactory factory;

    public CallStreamLoader(CallFactory factory) {
        this.factory = factory;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String url, int width, int height) {
        return new DataFetcher<InputStream>() {
            private Call call;
            private Response response;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                call = factory.createCall(url);
                response = call.execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Request failed with code: " + response.code());
                }
                return response.body().byteStream();
            }

            @Override
            public void cleanup() {
                if (response != null) {
                    response.close();
                }
            }

            @Override
            public String getId() {
                return url;
            }

            @Override
            public void cancel() {
                if (call != null) {
                    call.cancel();
                }
            }
        };
    }
}
