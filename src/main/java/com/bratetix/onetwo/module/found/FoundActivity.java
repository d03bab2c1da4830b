/*
 * Hosts a bottom-tab screen that shows only the dynamic-feed fragment in R.id.framelayout.
 * afterOnCreate creates the FragmentSwitcher and shows one DynamicFragment, which is created on
 * first use. Tapping a bottom tab starts a different activity and finishes this one, with two
 * exceptions. Tapping the current tab posts a reused scroll event, and the personal tab first
 * sends a user with no user info to login.
 */
package com.bratetix.onetwo.module.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.application.FragmentSwitcher;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.dynamic.list.DynamicFragment;
import com.bratetix.onetwo.module.dynamic.list.ScrollDynamicTop;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal2Activity;
import com.bratetix.onetwo.module.rank.Rank2Activity;

import org.greenrobot.eventbus.EventBus;

public class FoundActivity extends MainBaseActivity {

	private LinearLayout homeLL, foundLL, shopLL, personalLL;
	private ImageView iv_plus;
	private ImageView iv_home, iv_found, iv_shop, iv_personal;
	private TextView tv_home, tv_found, tv_shop, tv_personal;

	private FragmentSwitcher mFragmentManager;
	private DynamicFragment mDynamicFragment;
	private ScrollDynamicTop scrollDynamicTop;

	/**
	 * Posts a MainTag with 1 on the default EventBus and starts this screen without extras.
	 */
	public static void startFrom(Context context) {
		EventBus.getDefault().post(new MainTag(1));
		Intent intent = new Intent(context, FoundActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_found);
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// The switcher must exist before showDynamicFragment uses it.
		initFragmentManager();
		showDynamicFragment();
	}

	@Override
	protected void onFindView(Bundle savedInstanceState) {
		homeLL = (LinearLayout) findViewById(R.id.homeLL);
		foundLL = (LinearLayout) findViewById(R.id.foundLL);
		shopLL = (LinearLayout) findViewById(R.id.shopLL);
		personalLL = (LinearLayout) findViewById(R.id.personalLL);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);

		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_found = (ImageView) findViewById(R.id.iv_found);
		iv_shop = (ImageView) findViewById(R.id.iv_shop);
		iv_personal = (ImageView) findViewById(R.id.iv_personal);

		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_found = (TextView) findViewById(R.id.tv_found);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_personal = (TextView) findViewById(R.id.tv_personal);
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		super.onInitViews(savedInstanceState);
		iv_plus.setImageBitmap(BitmapCache.getBitmap(R.drawable.main_start));
	}

	@Override
	protected void onSetListener(Bundle savedInstanceState) {
		super.onSetListener(savedInstanceState);
		homeLL.setOnClickListener(this);
		foundLL.setOnClickListener(this);
		shopLL.setOnClickListener(this);
		personalLL.setOnClickListener(this);
		iv_plus.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_plus:
			PlusFunctionActivity.startFrom(this, null);
			break;
		case R.id.homeLL:
			ZhuaWaWaActivity.startFrom(this);
			finish();
			break;
		case R.id.foundLL:
			// Reuses one ScrollDynamicTop for every tap on the current tab rather than relaunching
			// the screen.
			if (scrollDynamicTop == null) {
				scrollDynamicTop = new ScrollDynamicTop();
			}
			EventBus.getDefault().post(scrollDynamicTop);
			break;
		case R.id.shopLL:
			Rank2Activity.startFrom(this);
			finish();
			break;
		case R.id.personalLL:
			// With no user info the login screen opens and the method returns before finish, so
			// this screen stays beneath login.
			if (App.getApp().getUserInfo() == null) {
				LoginActivity.startFrom(this, null);
				return;
			}
			Personal2Activity.startFrom(this);
			// Finishing after the next tab starts keeps tab activities from stacking up.
			finish();
			break;
		}
	}

	private void initFragmentManager() {
		if (mFragmentManager == null) {
			mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
		}
	}

	private void showDynamicFragment() {
		// Creates the fragment on the first call only; later calls pass the same instance to the
		// switcher.
		if (mDynamicFragment == null) {
			mDynamicFragment = new DynamicFragment();
		}
		mFragmentManager.showFragment(mDynamicFragment);
	}
}
