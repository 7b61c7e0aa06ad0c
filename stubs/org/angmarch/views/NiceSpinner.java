// Stand-in for the NiceSpinner library view (org.angmarch.views), which no registry here serves:
// a plain Spinner with the members the app calls.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * A Spinner here; NiceSpinner itself is a TextView showing a popup list.
 */
public class NiceSpinner extends Spinner {

    private int textColor = 0xFF000000;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
    }

    /**
     * Shows the items, the first one selected.
     */
    public <T> void a(List<T> items) {
        setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_spinner_dropdown_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(textColor);
                return view;
            }
        });
    }

    public void setTextColor(int color) {
        textColor = color;
        View selected = getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setTextColor(color);
        }
    }
}
