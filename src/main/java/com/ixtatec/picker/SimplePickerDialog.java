/*
 * The items' texts go on a NumberPicker inside an AlertDialog, starting at the position stored in
 * the arguments. Pressing 确定 copies the wheel's value into selected before onDoneClick runs, so
 * the listener reads the choice through getSelectedItem. Items must be set before the dialog is
 * created, because their texts are copied while it is built.
 */
package com.ixtatec.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the given items with a wheel; 确定 and 取消 go to the ActionListener.
 */
public class SimplePickerDialog extends BaseDialogFragment {

    private static final String SELECTED = "selected";

    /**
     * Never null: setPickerItems turns null into an empty list.
     */
    private List<MyPickerItem> items = new ArrayList<>();

    /**
     * Starts as the argument position and becomes the wheel's value when 确定 is pressed.
     */
    private int selected;

    /**
     * @param selected the position shown first
     */
    public static SimplePickerDialog newInstance(int selected, ActionListener listener) {
        SimplePickerDialog dialog = new SimplePickerDialog();
        Bundle args = new Bundle();
        args.putInt(SELECTED, selected);
        dialog.setArguments(args);
        // The listener lives in a field, not the arguments, so an instance recreated by the system
        // has no listener and no items.
        dialog.actionListener = listener;
        return dialog;
    }

    public void setPickerItems(List<MyPickerItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    /**
     * The item chosen when 确定 was pressed; null when there are no items.
     */
    public MyPickerItem getSelectedItem() {
        // Covers an empty list and a start position left unclamped because 确定 was not pressed.
        if (selected < 0 || selected >= items.size()) {
            return null;
        }
        return items.get(selected);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        selected = getArguments() == null ? 0 : getArguments().getInt(SELECTED);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        NumberPicker picker = new NumberPicker(getActivity());
        if (items.isEmpty()) {
            builder.setMessage("暂无数据");
        } else {
            String[] texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = items.get(i).getText();
            }
            picker.setDisplayedValues(null);
            // The range is set before the texts, whose count must cover max - min + 1 values.
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Clamps the start position, e.g. 5 with three items shows index 2, and -1 shows 0.
            picker.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
            builder.setView(picker);
        }
        builder.setPositiveButton("确定", (dialog, which) -> {
            // With no items the wheel was never given a range, so this stores 0 and
            // getSelectedItem returns null.
            selected = picker.getValue();
            // with no items there is nothing to report
            if (actionListener != null && !items.isEmpty()) {
                actionListener.onDoneClick(this);
            }
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            if (actionListener != null) {
                actionListener.onCancelClick(this);
            }
        });
        return builder.create();
    }
}
