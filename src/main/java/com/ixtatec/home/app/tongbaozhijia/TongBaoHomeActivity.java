/*
 * Hosts four tabs of the community area, each a fragment stacked in ll_content and switched by
 * show and hide. initContentView injects the annotated views, reads the starting tab from the
 * "page" extra and runs initView. initView fills the titles and tab entries, gives each fragment a
 * bundle holding its title, adds all four fragments in one transaction and shows the starting one.
 * Later tab selections go through hideAllFragment, which hides every fragment but the chosen one
 * in its own commit; a second commit then shows the chosen fragment.
 */
package com.ixtatec.home.app.tongbaozhijia;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.TabEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tong_bao_home)
public class TongBaoHomeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.commonTabLayout)
    private CommonTabLayout commonTabLayout;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    private final List<String> mTitles = new ArrayList<>();
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int currentPage = 0;


    private CommunityActivityFragment communityActivityFragment;
    private CommunityOrganizationFragment communityOrganizationFragment;
    private TongtangStoryFragment tongtangStoryFragment;
    private ShareSpacesFragment shareSpacesFragment;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        // The "page" extra selects the opening tab and defaults to 0. It indexes mTitles directly,
        // so a value outside 0 to 3 makes mTitles.get throw IndexOutOfBoundsException.
        currentPage = getIntent().getIntExtra("page",0);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        // The size checks keep the titles and the tab entries from being added twice if initView
        // runs again on the same instance.
        if (mTitles.size() == 0){
            mTitles.add("社群活动");
            mTitles.add("兴趣小组");
            mTitles.add("桐塘故事");
            mTitles.add("共享空间");
        }
        tvTitle.setText(mTitles.get(currentPage));
        if (mTabEntities.size() == 0){
            for (int i = 0; i < mTitles.size(); i++) {
                mTabEntities.add(new TabEntity(mTitles.get(i),0,0));
            }
        }
        commonTabLayout.setTabData(mTabEntities);
        commonTabLayout.setCurrentTab(currentPage);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Each fragment gets a bundle of its own, holding its own tab's title (same index as mTitles).
        Bundle[] bundles = new Bundle[mTitles.size()];
        for (int i = 0; i < bundles.length; i++) {
            bundles[i] = new Bundle();
            bundles[i].putString("title",mTitles.get(i));
        }
        communityActivityFragment = new CommunityActivityFragment();
        communityActivityFragment.setArguments(bundles[0]);
        communityOrganizationFragment = new CommunityOrganizationFragment();
        communityOrganizationFragment.setArguments(bundles[1]);
        tongtangStoryFragment = new TongtangStoryFragment();
        tongtangStoryFragment.setArguments(bundles[2]);
        shareSpacesFragment = new ShareSpacesFragment();
        shareSpacesFragment.setArguments(bundles[3]);
        transaction.add(R.id.ll_content,communityActivityFragment);
        transaction.add(R.id.ll_content,communityOrganizationFragment);
        transaction.add(R.id.ll_content,tongtangStoryFragment);
        transaction.add(R.id.ll_content,shareSpacesFragment);
        // hideAllFragment commits its own transaction before this one, so its hides and the adds
        // and show here run as two separate commits.
        switch (currentPage){
            case 0:
                hideAllFragment(0);
                transaction.show(communityActivityFragment);
                break;
            case 1:
                hideAllFragment(1);
                transaction.show(communityOrganizationFragment);
                break;
            case 2:
                hideAllFragment(2);
                transaction.show(tongtangStoryFragment);
                break;
            case 3:
                hideAllFragment(3);
                transaction.show(shareSpacesFragment);
                break;
        }
        transaction.commit();
        // Selecting a tab hides the others through hideAllFragment, then commits a second
        // transaction that shows the chosen fragment. A position outside 0 to 3 matches no case
        // and commits an empty transaction.
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                switch (position){
                    case 0:
                        hideAllFragment(0);
                        transaction.show(communityActivityFragment);
                        break;
                    case 1:
                        hideAllFragment(1);
                        transaction.show(communityOrganizationFragment);
                        break;
                    case 2:
                        hideAllFragment(2);
                        transaction.show(tongtangStoryFragment);
                        break;
                    case 3:
                        hideAllFragment(3);
                        transaction.show(shareSpacesFragment);
                        break;
                }
                transaction.commit();
            }

            // Reselecting the current tab does nothing.
            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initData() {

    }


    /**
     * Each fragment field is null-checked, so a call made before the fragments are created hides
     * nothing. position names the one fragment to leave alone; any other value hides all four.
     */
    public void hideAllFragment(int position) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (communityActivityFragment != null && position != 0) {
            transaction.hide(communityActivityFragment);
        }
        if (communityOrganizationFragment != null && position != 1) {
            transaction.hide(communityOrganizationFragment);
        }
        if (tongtangStoryFragment != null && position != 2) {
            transaction.hide(tongtangStoryFragment);
        }
        if (shareSpacesFragment != null && position != 3) {
            transaction.hide(shareSpacesFragment);
        }
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack){
            onBackPressed();
        }
    }
}
