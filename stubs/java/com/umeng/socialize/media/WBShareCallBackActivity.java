// Stand-in for UMeng share/login com.umeng.socialize.media.WBShareCallBackActivity: Weibo's
// share callback screen; with no Weibo app there is no answer to pass on, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
