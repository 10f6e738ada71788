/*
 * Click listener that stores seven values at construction and passes them, with the clicked view,
 * to MainActivity's writeTag on every click.
 */
package uk.co.alverio.nfctools;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class MainActivity$47 implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean[] busy;
    public final EditText number;
    public final TextView status;
    public final String tagUid;
    public final EditText telephone;
    /**
     * Copied once at construction, so unlike the busy array it cannot change between clicks.
     */
    public final boolean timestamped;

    public MainActivity$47(
        MainActivity activity,
        boolean[] busy,
        EditText number,
        boolean timestamped,
        EditText telephone,
        TextView status,
        String tagUid
    ) {
        this.activity = activity;
        this.busy = busy;
        this.number = number;
        this.timestamped = timestamped;
        this.telephone = telephone;
        this.status = status;
        this.tagUid = tagUid;
    }

    @Override
    public final void onClick(View view) {
        // Arguments follow the constructor's parameter order, not the field declaration order, so
        // a change to either signature must keep this call matching.
        this.activity.writeTag(this.busy, this.number, this.timestamped, this.telephone, this.status, this.tagUid, view);
    }
}
