/*
 * Confirms that an invoice request was submitted. Both the back action and the next button close
 * every activity with this task's affinity. The button also sets InvoiceTabActivity.currentPage to
 * 0 before finishing.
 */
package com.ixtatec.home.invoice;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoice_submit_success)
public class InvoiceSubmitSuccessActivity extends BaseActivity {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(R.id.btnNext)
    private Button btnNext;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });
        btnNext.setOnClickListener(view -> {
            ActivityCompat.finishAffinity(InvoiceSubmitSuccessActivity.this);
            // currentPage is a static field, so any code that reads it later sees the reset to tab
            // 0.
            InvoiceTabActivity.currentPage = 0;
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        ActivityCompat.finishAffinity(InvoiceSubmitSuccessActivity.this);
        super.onBackPressed();
    }

    private void initData() {
    }
}
