/*
 * Edits the user's emergency contact name and phone number. The form from dialog_urgent_view is
 * filled in from DataConstants.USER_INFO when that is present, and submitting posts both trimmed
 * values as JSON to /api/user/emergency through XHttpClient. The dialog closes on cancel or on a
 * response with code 0. Any other code shows the server message and keeps the form open for
 * another try.
 */
package com.ixtatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.ToastUtil;

public class UrgentDialog extends Dialog {


    public UrgentDialog(Context context) {
        super(context);
    }

    public UrgentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    EditText name;
    EditText phone;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_urgent_view, null);

        name = mView.findViewById(R.id.etUrgentName);
        phone = mView.findViewById(R.id.etUrgentTeil);

        // Each field is filled only when the cached profile exists and holds a non-empty value, so
        // blank values leave the layout's empty field.
        if (DataConstants.USER_INFO != null) {
            if (!TextUtils.isEmpty(DataConstants.USER_INFO.getEmergency_contact())) {
                name.setText(DataConstants.USER_INFO.getEmergency_contact());
            }
            if (!TextUtils.isEmpty(DataConstants.USER_INFO.getEmergency_mobile())) {
                phone.setText(DataConstants.USER_INFO.getEmergency_mobile());
            }
        }

        mView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dismiss();
        });
        mView.findViewById(R.id.btnSubmit).setOnClickListener(v -> {

            http();
        });

        this.setContentView(mView);

    }

    private void http() {
        // Trimming first means input made only of whitespace counts as empty and is rejected with
        // a toast.
        if (TextUtils.isEmpty(name.getText().toString().trim()) || TextUtils.isEmpty(phone.getText().toString().trim())) {
            ToastUtil.showShortToastCenter(getContext(), "姓名和电话不能为空！");
            return;
        }
        // When the user is not logged in, the request is skipped silently: no toast is shown and
        // the dialog stays open.
        if (!DataConstants.IS_LOGIN) {
            return;
        }

        JSONObject params = new JSONObject();
        params.put("emergency_contact", name.getText().toString().trim());
        params.put("emergency_mobile", phone.getText().toString().trim());

        new XHttpClient(true, "/api/user/emergency", params.toJSONString(), HttpRequest.class, request -> {
            // Both branches show the server message as a toast, but only code 0 closes the dialog,
            // and DataConstants.USER_INFO is not updated here.
            if (request.getCode() == 0) {
                ToastUtil.showShortToastCenter(getContext(), request.getMessage());
                dismiss();
            } else {
                ToastUtil.showShortToastCenter(getContext(), request.getMessage());
            }

        });

    }
}
