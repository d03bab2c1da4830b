package com.zenbevio.secure.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.PayConfig;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.widget.dialogs.TaskHandle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * A request to the plug-in's pay server: the order (and the session token) with the request's
 * fields, POSTed as a form to the server of PayConfig; the JSON answer comes back on the main
 * thread. The base request removes a saved card (args: its agreement no., whether it is a
 * special card); subclasses name other actions.
 */
public class BaseRequestTask extends AsyncTask<String, Void, JSONObject> implements TaskHandle {
    protected final Context context;
    public final PaymentSession session;
    private final String progressMessage;
    private ProgressDialog progress;
    protected String[] args = new String[0];

    public BaseRequestTask(Context context, PaymentSession session, String progressMessage) {
        this.context = context;
        this.session = session;
        this.progressMessage = progressMessage;
    }

    /** Runs the request with these arguments. */
    public void start(String... args) {
        this.args = args;
        executeOnExecutor(THREAD_POOL_EXECUTOR, args);
    }

    protected String action() {
        return "unbind";
    }

    protected void putParams(JSONObject request) throws Exception {
        request.put("no_agree", args[0]);
        request.put("card_kind", args[1]);
    }

    @Override
    protected void onPreExecute() {
        if (progressMessage != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            progress = ProgressDialog.show(context, null, progressMessage, true, false);
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            JSONObject request = session != null && session.getOrderInfo() != null && session.getOrderInfo().json != null
                    ? new JSONObject(session.getOrderInfo().json.toString()) : new JSONObject();
            BankConfig config = session == null ? null : session.getBankSupport();
            if (config != null) {
                request.put("token", config.token);
            }
            putParams(request);
            PayConfig server = session != null && session.getConfig() != null ? session.getConfig() : PayConfig.load(context);
            HttpURLConnection c = (HttpURLConnection) new URL(server.url(action())).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            StringBuilder form = new StringBuilder();
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(request.get(key)), "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        ImageLoader.dismissDialog(progress);
        if (json == null) {
            json = new JSONObject();
            try {
                json.put("ret_code", "9999").put("ret_msg", Strings.networkError);
            } catch (Exception e) {
                // a constant pair
            }
        }
        onResponse(json);
    }

    @Override
    protected void onCancelled() {
        ImageLoader.dismissDialog(progress);
    }

    protected void onResponse(Object result) {
        onJsonResponse((JSONObject) result);
    }

    protected void onJsonResponse(JSONObject json) {
        String code = json.optString("ret_code");
        if ("0000".equals(code)) {
            onSuccess(json);
        } else {
            onFailure(json, code, json.optString("ret_msg"));
        }
    }

    public void onSuccess(JSONObject json) {
    }

    public void onFailure(JSONObject json, String code, String message) {
        ImageLoader.showToast(context, message, 0);
    }

    @Override
    public void cancel() {
        cancel(true);
    }
}
