/*
 * Click listener that keeps the busy flag array, two text fields and a status view given to its
 * constructor, and on each click hands them with the clicked view to MainActivity's
 * _lambda$addCard$132$uk_co_alverio_nfctools_MainActivity. It does no work of its own.
 */
package uk.co.alverio.nfctools;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/* synthetic */ public final class MainActivity$244 implements View.OnClickListener {
    public final /* synthetic */ MainActivity this$0;
    /**
     * Held as an array, so writes to its elements made through any holder of the same array are
     * seen on later clicks.
     */
    public final /* synthetic */ boolean[] val$busy;
    public final /* synthetic */ EditText val$code;
    public final /* synthetic */ EditText val$name;
    public final /* synthetic */ TextView val$status;

    public MainActivity$244(
        MainActivity mainActivity,
        boolean[] busy,
        EditText code,
        EditText name,
        TextView status
    ) {
        this.this$0 = mainActivity;
        this.val$busy = busy;
        this.val$code = code;
        this.val$name = name;
        this.val$status = status;
    }

    @Override
    public final void onClick(View view) {
        this.this$0._lambda$addCard$132$uk_co_alverio_nfctools_MainActivity(this.val$busy, this.val$code, this.val$name, this.val$status, view);
    }
}
