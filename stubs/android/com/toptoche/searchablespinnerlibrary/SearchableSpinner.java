// Stand-in for the SearchableSpinner library (no registry serves it): a Spinner whose picking
// dialog carries the given title and a button with the given label that closes it.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Shows a plain list with no search field, unlike the library, whose dialog filters the items
     * by typed text.
     */
    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext()).setTitle(title)
                .setAdapter((ListAdapter) getAdapter(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setSelection(which);
                    }
                })
                .setPositiveButton(positiveButton, null).show();
        return true;
    }
}
