/*
 * Single activity class that hosts one BasePage, chosen by the "activity_proxy" intent extra, and
 * relays Android lifecycle, key, result and title calls to it. onCreate reads the caller's pid
 * from the "CallingPid" extra and registers this activity with PayProcessHelper under that pid. It
 * then builds, attaches and creates the page, and onPostCreate wires the title bar buttons and
 * restores the page. Every startActivity and startActivityForResult stamps the same pid onto the
 * outgoing intent, so the next BaseActivity looks up the same PaymentSession in
 * PaySessionRegistry. Back presses the page does not consume open an exit confirmation whose
 * buttons are handled by listener classes in this package.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.bankcard.AgreementPage;
import com.zenbevio.secure.bankcard.BankCardListPage;
import com.zenbevio.secure.bankcard.BankCardPage;
import com.zenbevio.secure.bankcard.BankListWebPage;
import com.zenbevio.secure.bankcard.BasePage;
import com.zenbevio.secure.bankcard.CardPayPage;
import com.zenbevio.secure.bankcard.PatternLockPage;
import com.zenbevio.secure.bankcard.PayAuthIdCardPage;
import com.zenbevio.secure.bankcard.PayAuthSmsPage;
import com.zenbevio.secure.bankcard.PayBankListPage;
import com.zenbevio.secure.bankcard.PayFailurePage;
import com.zenbevio.secure.bankcard.PluginPage;
import com.zenbevio.secure.bankcard.SignCardPage;
import com.zenbevio.secure.bankcard.WebPage;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.PayProcessHelper;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.dialogs.DialogFactory;

public class BaseActivity extends Activity {
	
	/**
	 * Registered per request code through addResultListener; onActivityResult calls it before
	 * forwarding the result to the page.
	 */
	public static interface ActivityResultListener {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Pid read from the "CallingPid" extra, or 0 when the extra is absent; it is the key into both
	 * PaySessionRegistry and PayProcessHelper.
	 */
	public int callingPid = 0;
	
	/**
	 * Dialog currently shown by showExitDialog; package-visible so CancelClickListener and
	 * DialogDismissListener can dismiss it.
	 */
	Dialog loadingDialog = null;
	
	/**
	 * The hosted page; it stays null when onCreate takes the restore branch.
	 */
	private BasePage page;
	
	/**
	 * Maps request codes to ActivityResultListener instances; registering a second listener for
	 * the same code replaces the first.
	 */
	private SparseArray resultListeners = new SparseArray();
	
	/**
	 * Exact, case-sensitive tag match, so "PayMain" gives a BankCardPage but "paymain" gives null.
	 * An unknown tag returns null, which onCreate replaces with a PluginPage. pageTag must not be
	 * null, since equals is called on it.
	 */
	public BasePage createPage(String pageTag) {
		BasePage t = null;
		if (pageTag.equals("Agreement"))
			t = new AgreementPage();
		else if (pageTag.equals("BankCardManager"))
			t = new BankCardListPage();
		else if (pageTag.equals("PatternLock"))
			t = new PatternLockPage();
		else if (pageTag.equals("PayAuthIdCard"))
			t = new PayAuthIdCardPage();
		else if (pageTag.equals("PayAuthSms"))
			t = new PayAuthSmsPage();
		else if (pageTag.equals("PayBankList"))
			t = new PayBankListPage();
		else if (pageTag.equals("PayFailure"))
			t = new PayFailurePage();
		else if (pageTag.equals("PayIntro"))
			t = new WebPage();
		else if (pageTag.equals("PayMain"))
			t = new BankCardPage();
		else if (pageTag.equals("Plugin"))
			t = new PluginPage();
		else if (pageTag.equals("BankSupport"))
			t = new BankListWebPage();
		else if (pageTag.equals("SignCard"))
			t = new SignCardPage();
		else if (pageTag.equals("SignQuickCard")) 
			t = new CardPayPage();

		return t;
	}
	
	/**
	 * Opens a new instance of this activity hosting the "PayIntro" page, a WebPage; the pid extra
	 * is added by the startActivity override below.
	 */
	protected void startIntro() {
		if (null != page)
			page.onStart();
		
		Intent introIntent = new Intent(this, BaseActivity.class);
		introIntent.putExtra("activity_proxy", "PayIntro");
		startActivity(introIntent);
	}
	
	/**
	 * A drawableId of 0 clears the icon left of the title; nothing happens when the layout has no
	 * title view.
	 */
	public void setTitleDrawableRes(int drawableId) {
		TextView textView = (TextView)findViewById(ResIds.titleText);
		if (null != textView) {
			if (drawableId == 0)
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			else
				textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableId), null, null, null);
		}
	}

	
	public void addResultListener(int reqCode, ActivityResultListener listener) {
		if (resultListeners != null)
			resultListeners.put(reqCode, listener);
	}
	
	/**
	 * Same as setTitleDrawableRes but takes a Drawable; null clears the icon.
	 */
	public void setTitleDrawable(Drawable drawable) {
		TextView textView = (TextView)findViewById(ResIds.titleText);
		if (null != textView) {
			if (drawable == null)
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			else
				textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
	
	/**
	 * Toggles the rightButton view, the one onPostCreate binds to HelpClickListener; GONE also
	 * frees its layout space.
	 */
	public void setBackButtonVisible(boolean visible) {
		View v = findViewById(ResIds.rightButton);
		if (null != v)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Called by BackClickListener for the title bar back button.
	 */
	protected void handleBack() {
		if (null != page)
			page.goBack();
	}
	
	/**
	 * If the pid is not registered, the activity just finishes. Otherwise the open dialog is
	 * dismissed and a confirm dialog is shown, with the tip text chosen by the order's signMode.
	 * One of its listeners only dismisses it, and the other also records a cancellation result on
	 * the session.
	 */
	public void showExitDialog(){
		PaymentSession s = PaySessionRegistry.get(callingPid);
		if(!PayProcessHelper.isRegistered(callingPid))
			BaseActivity.this.finish();
		else {
			// Dismissed before loadingDialog is reassigned, otherwise the old dialog would stay on
			// screen with no reference left to close it.
			ImageLoader.dismissDialog(loadingDialog);
			
			OrderInfo o = s.getOrderInfo();
			boolean isSignCardPay = o.signMode;
			
			if (isSignCardPay)
				loadingDialog = DialogFactory.showConfirmDialog(this, Strings.exitSignPayTip, new DialogDismissListener(this), new CancelClickListener(this, s));
			else
				loadingDialog = DialogFactory.showConfirmDialog(this, Strings.exitPayTip, new DialogDismissListener(this), new CancelClickListener(this, s));
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Suppresses the exit animation; it has to follow finish to take effect.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener for this request code runs first, and the page then receives the same
		// result as well.
		ActivityResultListener listener = (ActivityResultListener)this.resultListeners.get(requestCode);
		if (listener != null) {
			listener.onResult(requestCode, resultCode, data);
		}
        page.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
        	// On a fresh start the pid comes from the launching intent, which startActivity in
        	// another BaseActivity fills in.
        	callingPid = getIntent().getIntExtra("CallingPid", 0);
        	
        	// This registration is what showExitDialog checks with isRegistered; onDestroy undoes
        	// it.
        	PayProcessHelper.register(callingPid, this);

        	String pageTag = getIntent().getStringExtra("activity_proxy");
        	page = createPage(pageTag);
        	
           	if(page==null) page = new PluginPage();
        	
        	// attach comes before onCreate so the page is bound to this activity before it builds
        	// its content.
        	page.attach(this);

        	page.onCreate(savedInstanceState);
        }
        else
        {
        	// 从保存的状态重建时直接结束并清理
            finish();
        	PayProcessHelper.releaseAll();
        	PaySessionRegistry.clearAll();
        }
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // page is null only after the restore branch of onCreate, where nothing was registered, so
        // there is nothing to undo.
        if (page == null) {
        	return;
        }
        page.onDestroy();
        // Pairs with the register call in onCreate.
        PayProcessHelper.unregister(callingPid, this);

        if (resultListeners != null)
		    resultListeners.clear();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page gets the key first; WebPage, for example, consumes BACK while its WebView has
        // history.
        boolean handled = page.onKeyDown(keyCode, event);
        
        if (!handled) {
            // An unconsumed first BACK press opens the exit dialog instead of closing the
            // activity; auto-repeat events from a held key fall through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                showExitDialog();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return handled;
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	
    	// leftButton acts as back and rightButton as help; either may be missing from a page's
    	// layout, hence the null checks.
    	View backView = findViewById(ResIds.leftButton);
    	View helpView = findViewById(ResIds.rightButton);
    	if (null != backView)
    		backView.setOnClickListener(new BackClickListener(this));
    	if (null != helpView)
    		helpView.setOnClickListener(new HelpClickListener(this));
    	
    	// savedInstanceState is null here on a fresh start.
    	page.onRestore(savedInstanceState);
    }
	
	@Override
	protected void onResume() {
        super.onResume();

        page.onPause();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onStart() {
        super.onStart();

        page.onResume();
    }
	
	@Override
	public void setTitle(int title_id) {
		// Writes to the custom title bar when the layout has one, else to the window title.
		TextView textView = (TextView)findViewById(ResIds.titleText);
		if (null != textView) {
			textView.setText(title_id);
		}
		else {
			super.setTitle(title_id);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView textView = (TextView)findViewById(ResIds.titleText);
		if (null != textView) {
			textView.setText(title);
		}
		else {
			super.setTitle(title);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Propagates the pid to every launched activity so a nested BaseActivity reads the same
		// callingPid; the enter animation is then disabled.
		intent.putExtra("CallingPid", this.callingPid);
	    super.startActivity(intent);
	    
	    overridePendingTransition(0, 0);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Same pid propagation as startActivity, but no transition is overridden here.
		intent.putExtra("CallingPid", this.callingPid);
		
	    super.startActivityForResult(intent, requestCode);
	}
}
