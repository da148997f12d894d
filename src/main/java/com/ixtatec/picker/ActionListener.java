package com.ixtatec.picker;

/**
 * Receives the buttons of a picker dialog.
 */
public interface ActionListener {
    void onDoneClick(BaseDialogFragment dialog);

    void onCancelClick(BaseDialogFragment dialog);
}
