/*
 * Click listener that keeps the busy flag array, two text fields and a status view given to its
 * constructor, and on each click hands them with the clicked view to MainActivity's
 * saveCard. It does no work of its own.
 */
package uk.co.alverio.nfctools;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class MainActivity$244 implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Held as an array, so writes to its elements made through any holder of the same array are
     * seen on later clicks.
     */
    public final boolean[] busy;
    public final EditText code;
    public final EditText name;
    public final TextView status;

    public MainActivity$244(
        MainActivity activity,
        boolean[] busy,
        EditText code,
        EditText name,
        TextView status
    ) {
        this.activity = activity;
        this.busy = busy;
        this.code = code;
        this.name = name;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveCard(this.busy, this.code, this.name, this.status, view);
    }
}
