/*
 * Base for screens that run inside a BaseActivity rather than being activities themselves. Every
 * helper forwards to the activity field, so attach must be called before any of them. Subclasses
 * implement the abstract lifecycle and key callbacks.
 */
package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenbevio.secure.activity.BaseActivity;

public abstract class BasePage
{

    public View findView(int i)
    {
        return activity.getWindow().findViewById(i);
    }

    public void finishPage()
    {
        activity.finish();
    }

    public void goBack()
    {
        // Going back does not finish the page directly; it asks the activity to show its exit
        // dialog.
        activity.showExitDialog();
    }

    public abstract void onActivityResult(int i, int j, Intent intent);

    public void startPage(Intent intent)
    {
        activity.startActivity(intent);
    }

    public void startPageForResult(Intent intent, int i)
    {
        activity.startActivityForResult(intent, i);
    }

    public void setIcon(Drawable drawable)
    {
        activity.setTitleDrawable(drawable);
    }

    public abstract void onCreate(Bundle bundle);

    public void setContent(View view)
    {
        activity.setContentView(view);
    }

    public void attach(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    public void setTitle(CharSequence charsequence)
    {
        activity.setTitle(charsequence);
    }

    protected void setProgressVisible(boolean flag)
    {
        // Sets the activity's back button visibility from the flag.
        activity.setBackButtonVisible(flag);
    }

    public abstract boolean onKeyDown(int i, KeyEvent keyevent);

    public void onStart()
    {
    }

    public abstract void onResume();

    public void setNavMode(int i)
    {
        // Forwards the int to the activity as a title drawable resource id.
        activity.setTitleDrawableRes(i);
    }

    public abstract void onRestore(Bundle bundle);

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * Public and set only by attach; null until then.
     */
    public BaseActivity activity;
}
