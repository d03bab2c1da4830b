package com.altavel.adsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** What an ad activity shows, how it is laid out, and what is done when it closes. */
public abstract class AdActivityContentWrapper {

    public abstract View getContentView(Activity activity);

    /** Called once the content is shown. */
    public abstract void done();

    public ViewGroup.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Called when the activity closes: the content leaves its parent so it can be shown again. */
    public void stopContent() {
        View view = getContentView(null);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
