/*
 * Starts the app. It restores a saved login into the DataConstants state that LoginActivity
 * writes, builds the tab array, shows tab 0 and, unless the "privacy" preference is "1", shows a
 * privacy dialog that cannot be cancelled. showTab hides every fragment already created, creates
 * and adds the chosen one on its first use, and shows it, all in one transaction. Fragments are
 * kept in mFragments, so each tab is created once and keeps its state while hidden.
 */
package com.ixtatec.home.app;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.dialog.PrivacyDialog;
import com.ixtatec.utools.SharedPreferencesUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The launcher: asks for the privacy consent on the first start and hosts the four tabs.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tvHome)
    private TextView mTvHome;
    @ViewInject(R.id.tvHouse)
    private TextView mTvHouse;
    @ViewInject(R.id.tvService)
    private TextView mTvService;
    @ViewInject(R.id.tvMy)
    private TextView mTvMy;

    private TextView[] mTvTabs;
    /**
     * Indexed like mTvTabs; a slot stays null until its tab is first shown.
     */
    private final Fragment[] mFragments = new Fragment[4];
    private PrivacyDialog mPrivacyDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // The login that LoginActivity saved survives a restart.
        String token = SharedPreferencesUtils.getString(this, "token", null);
        if (token != null) {
            DataConstants.TOKEN = token;
            DataConstants.IS_LOGIN = true;
            // The same call LoginActivity makes right after a login.
            FragmentMy.httpUserHandle();
        }
        // The order must match createFragment's indices.
        mTvTabs = new TextView[]{mTvHome, mTvHouse, mTvService, mTvMy};
        // The home tab is shown before the dialog, so it sits behind it.
        showTab(0);
        // Agreeing is remembered; refusing closes the app.
        if (!"1".equals(SharedPreferencesUtils.getString(this, "privacy", ""))) {
            mPrivacyDialog = new PrivacyDialog(this, R.style.dialog_style, isComplete -> {
                if (isComplete) {
                    SharedPreferencesUtils.putString(this, "privacy", "1");
                    mPrivacyDialog.dismiss();
                } else {
                    finish();
                }
            });
            // Back cannot close the dialog; only its result closes it or the app.
            mPrivacyDialog.setCancelable(false);
            mPrivacyDialog.show();
        }
    }

    @Event({R.id.tvHome, R.id.tvHouse, R.id.tvService, R.id.tvMy})
    private void onClick(View view) {
        for (int i = 0; i < mTvTabs.length; i++) {
            // The clicked view is compared by reference with the injected tab views.
            if (mTvTabs[i] == view) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < mTvTabs.length; i++) {
            mTvTabs[i].setTextColor(getColor(i == index ? R.color.blue : R.color.text_6));
            if (mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        // Example: the first tap on tab 2 hides the home fragment, then creates, adds and shows
        // FragmentService. Tapping tab 0 later shows the existing FragmentHome again without
        // rebuilding it, so it does not reload.
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            if (mFragments[index] != null) {
                transaction.add(R.id.frameLayout, mFragments[index]);
            }
        }
        if (mFragments[index] != null) {
            transaction.show(mFragments[index]);
        }
        transaction.commit();
    }

    // Home, houses, services and "my".
    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new FragmentHome();
            case 1:
                return new FragmentHouse();
            case 2:
                return new FragmentService();
            // Index 3, or any other value not matched above, gives FragmentMy.
            default:
                return new FragmentMy();
        }
    }
}
