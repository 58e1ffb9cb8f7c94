/*
 * Wraps an AlertDialog builder as a simple action sheet that reports clicks to one listener.
 */
package com.m2.m2mod.avatar;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An action sheet: the items in a list with a cancel button below.
 */
public class AlertView {
    public enum Style {
        ActionSheet
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        // An item click reports its index in others and the cancel button reports -1, each passing
        // this AlertView as the item.
        builder = new AlertDialog.Builder(context).setTitle(title)
                .setItems(others, (dialog, which) -> onItemClickListener.onItemClick(this, which))
                .setNegativeButton(cancel, (dialog, which) -> onItemClickListener.onItemClick(this, -1));
    }

    public void show() {
        builder.show();
    }
}
