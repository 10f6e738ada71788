/*
 * Click listener that stores seven values at construction and passes them, with the clicked view,
 * to MainActivity's _lambda$tagScreen$39$uk_co_alverio_nfctools_MainActivity on every click.
 */
package uk.co.alverio.nfctools;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/* synthetic */ public final class MainActivity$47 implements View.OnClickListener {
    public final /* synthetic */ MainActivity this$0;
    public final /* synthetic */ boolean[] val$busy;
    public final /* synthetic */ EditText val$number;
    public final /* synthetic */ TextView val$status;
    public final /* synthetic */ String val$tagUid;
    public final /* synthetic */ EditText val$telephone;
    /**
     * Copied once at construction, so unlike the busy array it cannot change between clicks.
     */
    public final /* synthetic */ boolean val$timestamped;

    public MainActivity$47(
        MainActivity mainActivity,
        boolean[] busy,
        EditText number,
        boolean timestamped,
        EditText telephone,
        TextView status,
        String tagUid
    ) {
        this.this$0 = mainActivity;
        this.val$busy = busy;
        this.val$number = number;
        this.val$timestamped = timestamped;
        this.val$telephone = telephone;
        this.val$status = status;
        this.val$tagUid = tagUid;
    }

    @Override
    public final void onClick(View view) {
        // Arguments follow the constructor's parameter order, not the field declaration order, so
        // a change to either signature must keep this call matching.
        this.this$0._lambda$tagScreen$39$uk_co_alverio_nfctools_MainActivity(this.val$busy, this.val$number, this.val$timestamped, this.val$telephone, this.val$status, this.val$tagUid, view);
    }
}
