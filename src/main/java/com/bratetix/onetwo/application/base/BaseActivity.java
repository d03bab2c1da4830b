package com.bratetix.onetwo.application.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's screens. onCreate runs the hooks in order: onGetIntent, onSetContentView,
 * onFindView, onInitViews, onSetListener, afterOnCreate. Toasts and the progress dialog may be
 * called from any thread; they run on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private int progressCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onGetIntent(getIntent());
        onSetContentView(savedInstanceState);
        onFindView(savedInstanceState);
        onInitViews(savedInstanceState);
        onSetListener(savedInstanceState);
        afterOnCreate(savedInstanceState);
    }

    protected void onGetIntent(Intent intent) {
    }

    protected abstract void onSetContentView(Bundle savedInstanceState);

    protected abstract void onFindView(Bundle savedInstanceState);

    protected void onInitViews(Bundle savedInstanceState) {
    }

    protected void onSetListener(Bundle savedInstanceState) {
    }

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {
    }

    public void showToastShort(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToastLong(final String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, duration).show();
            }
        });
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Each call counts once; dismissProgress takes one count back and hides the dialog at zero.
     */
    public void showProgress(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(text);
                progressCount++;
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressCount > 0) {
                    progressCount--;
                }
                if (progressCount == 0 && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void dismissProgressAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressCount = 0;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
