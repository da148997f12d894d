package com.ixtatec.adapter;

/**
 * The type of StoreListActivity's spinnerAdapter field, which is declared but never built or
 * used: the shop filters are NiceSpinners fed with attachDataSource. Not android.widget.SpinnerAdapter.
 */
public class SpinnerAdapter {
}
