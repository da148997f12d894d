/*
 * Hosts three invoice fragments in one container and switches between them from a bottom
 * navigation bar. The static currentPage (0, 1 or 2) picks the tab. initView creates and adds all
 * three fragments, then selects the matching nav item. The nav listener records the new page,
 * hides the other two through hideAllFragment and shows the chosen one. onResume shows the
 * fragment for currentPage again, resyncs the nav selection and asks each fragment to refresh its
 * data, and onDestroy resets currentPage to 0 so the next instance opens on the first tab.
 */
package com.ixtatec.home.invoice;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoice_tab)
public class InvoiceTabActivity extends BaseActivity {

    /**
     * Static, so the value outlives this activity instance and is shared with any other instance.
     * initView and onResume read it and the nav listener writes it. A value other than 0, 1 or 2
     * matches no branch, so no fragment is shown and no item is selected.
     */
    public static int currentPage;

    @ViewInject(R.id.nav_view)
    private BottomNavigationView navView;
    @ViewInject(R.id.layout_container)
    FrameLayout layout_container;

    private InvoicingFragment invoicingFragment;//可申请发票
    private InvoiceHistoryFragment invoiceHistoryFragment;//申请历史
    private InvoiceHeaderFragment invoiceHeaderFragment;//发票抬头维护

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection has to run before initView, which dereferences navView without a null check.
        x.view().inject(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null checks skip any fragment that has not been created yet.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (currentPage == 0) {
            if (invoicingFragment != null)
                fragmentTransaction.show(invoicingFragment);
        } else if (currentPage == 1) {
            if (invoiceHistoryFragment != null)
                fragmentTransaction.show(invoiceHistoryFragment);
        } else if (currentPage == 2) {
            if (invoiceHeaderFragment != null)
                fragmentTransaction.show(invoiceHeaderFragment);
        }
        fragmentTransaction.commit();

        if (navView != null) {
            if (currentPage == 0) {
                navView.setSelectedItemId(R.id.ic_tab_home_invoice);
            } else if (currentPage == 1) {
                navView.setSelectedItemId(R.id.ic_tab_history);
            } else if (currentPage == 2) {
                navView.setSelectedItemId(R.id.ic_tab_manager);
            }
        }

        // Every created fragment reloads on each resume, not only the visible one; for
        // InvoicingFragment this restarts its list at page 1.
        if (invoicingFragment != null)
            invoicingFragment.refreshData();
        if (invoiceHistoryFragment != null)
            invoiceHistoryFragment.refreshData();
        if (invoiceHeaderFragment != null)
            invoiceHeaderFragment.refreshData();
    }

    private void initView() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        invoicingFragment = new InvoicingFragment();
        invoiceHistoryFragment = new InvoiceHistoryFragment();
        invoiceHeaderFragment = new InvoiceHeaderFragment();
        // All three fragments share one container. The ones not on currentPage stay visible until
        // hideAllFragment runs for the chosen tab. replace drops the fragments a recreated
        // activity restored there, so only these three are in the container.
        fragmentTransaction.replace(R.id.layout_container, invoicingFragment);
        fragmentTransaction.add(R.id.layout_container, invoiceHistoryFragment);
        fragmentTransaction.add(R.id.layout_container, invoiceHeaderFragment);
        if (currentPage == 0) {
            fragmentTransaction.show(invoicingFragment);
        } else if (currentPage == 1) {
            fragmentTransaction.show(invoiceHistoryFragment);
        } else if (currentPage == 2) {
            fragmentTransaction.show(invoiceHeaderFragment);
        }
        fragmentTransaction.commit();

        navView.setItemHorizontalTranslationEnabled(false);
        // A null tint list lets each icon keep its own colours instead of the bar's tint.
        navView.setItemIconTintList(null);

        // The ids must be in the same order as the menu items, because
        // clearBottomNavigationViewToast pairs the i-th id with the i-th item view.
        int[] toClearViewID = {R.id.ic_tab_home_invoice, R.id.ic_tab_history, R.id.ic_tab_manager};
        clearBottomNavigationViewToast(navView, toClearViewID);

        // On each tap, hideAllFragment commits its own transaction hiding the other two, then this
        // transaction shows the chosen fragment. Returning true lets the bar mark the item as
        // selected.
        navView.setOnNavigationItemSelectedListener(item -> {
            FragmentTransaction fragmentTransactionLocal = getFragmentManager().beginTransaction();
            switch (item.getItemId()) {
                case R.id.ic_tab_home_invoice:
                    currentPage = 0;
                    hideAllFragment(0);
                    fragmentTransactionLocal.show(invoicingFragment);
                    break;
                case R.id.ic_tab_history:
                    currentPage = 1;
                    hideAllFragment(1);
                    fragmentTransactionLocal.show(invoiceHistoryFragment);
                    break;
                case R.id.ic_tab_manager:
                    currentPage = 2;
                    hideAllFragment(2);
                    fragmentTransactionLocal.show(invoiceHeaderFragment);
                    break;
            }
            fragmentTransactionLocal.commit();
            return true;
        });
        // This runs after the listener is registered, so selecting the saved tab also goes through
        // the hide-and-show logic above.
        if (currentPage == 0) {
            navView.setSelectedItemId(R.id.ic_tab_home_invoice);
        } else if (currentPage == 1) {
            navView.setSelectedItemId(R.id.ic_tab_history);
        } else if (currentPage == 2) {
            navView.setSelectedItemId(R.id.ic_tab_manager);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared tab so a later instance starts on the first tab.
        currentPage = 0;
    }

    private void initData() {
    }

    // Swallows long clicks on the tab items so no tooltip toast appears
    public void clearBottomNavigationViewToast(BottomNavigationView bottomNavigationView, int[] itemIds) {
        // Child 0 of the bar is taken as the menu view and its i-th child as the i-th item. If
        // there are fewer items than ids, getChildAt returns null and the next call throws.
        ViewGroup bottomNavigationMenuView = (ViewGroup) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < itemIds.length; i++) {
            final int index = i;
            View view = bottomNavigationMenuView.getChildAt(index);
            View itemView = view.findViewById(itemIds[index]);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * Hides every created fragment except the one at page, in a separately committed transaction.
     * For example, page 1 hides the first and third fragments, and a page outside 0 to 2 hides all
     * three.
     */
    public void hideAllFragment(int page) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (invoicingFragment != null && page != 0) {
            fragmentTransaction.hide(invoicingFragment);
        }
        if (invoiceHistoryFragment != null && page != 1) {
            fragmentTransaction.hide(invoiceHistoryFragment);
        }
        if (invoiceHeaderFragment != null && page != 2) {
            fragmentTransaction.hide(invoiceHeaderFragment);
        }
        fragmentTransaction.commit();
    }

}
