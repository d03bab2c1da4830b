package com.bratetix.onetwo.application.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments, with the hooks of BaseActivity: onGetBundle(arguments) in onCreate;
 * onSetContentView, onFindView, onInitViews, onSetListener, afterOnCreate in onCreateView. Loading
 * waits for visibility: onFirstVisible runs the first time the fragment is shown, and
 * afterOnCreateAndFirstVisible once each view of it exists and is shown (ViewPager page or
 * FragmentSwitcher show). Toasts, progress and getSelfUserInfo go to the hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;
    private boolean viewCreated;
    private boolean firstVisibleDone;
    private boolean loadDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onGetBundle(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onSetContentView(savedInstanceState);
        onFindView(savedInstanceState);
        onInitViews(savedInstanceState);
        onSetListener(savedInstanceState);
        afterOnCreate(savedInstanceState);
        viewCreated = true;
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // a new view loads again once it is shown
        viewCreated = false;
        loadDone = false;
        super.onDestroyView();
    }

    protected void onGetBundle(Bundle bundle) {
    }

    protected abstract void onSetContentView(Bundle savedInstanceState);

    protected abstract void onFindView(Bundle savedInstanceState);

    protected void onInitViews(Bundle savedInstanceState) {
    }

    protected void onSetListener(Bundle savedInstanceState) {
    }

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    public void onFirstVisible() {
    }

    public void afterOnCreateAndFirstVisible() {
    }

    @Override
    public void onClick(View v) {
    }

    public void setContentView(int layoutResId) {
        contentView = inflater.inflate(layoutResId, container, false);
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkVisible();
    }

    private void checkVisible() {
        if (!getUserVisibleHint() || isHidden()) {
            return;
        }
        if (!firstVisibleDone) {
            firstVisibleDone = true;
            onFirstVisible();
        }
        if (viewCreated && isResumed() && !loadDone) {
            loadDone = true;
            afterOnCreateAndFirstVisible();
        }
    }

    private BaseActivity host() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showToastShort(String text) {
        BaseActivity host = host();
        if (host != null) {
            host.showToastShort(text);
        }
    }

    public void showProgress() {
        BaseActivity host = host();
        if (host != null) {
            host.showProgress();
        }
    }

    public void dismissProgress() {
        BaseActivity host = host();
        if (host != null) {
            host.dismissProgress();
        }
    }

    public void getSelfUserInfo() {
        BaseActivity host = host();
        if (host != null) {
            host.getSelfUserInfo();
        }
    }
}
