package com.ixtatec.picker;

import android.app.DialogFragment;

/**
 * A dialog that reports its done and cancel buttons to an ActionListener.
 */
public class BaseDialogFragment extends DialogFragment {

    protected ActionListener actionListener;
}
