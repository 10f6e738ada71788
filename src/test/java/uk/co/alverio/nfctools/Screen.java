/*
 * Reads what a screen shows, for the tests and the start example: the texts of its views and the
 * view that shows a given text.
 */
package uk.co.alverio.nfctools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

final class Screen {
    private Screen() {}

    /** Every text view under the content, in order. */
    static List<TextView> texts(Activity activity) {
        List<TextView> out = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The text view showing exactly this text, or the field with this hint. */
    static TextView find(Activity activity, String text) {
        for (TextView t : texts(activity)) {
            if (text.equals(t.getText().toString()) || text.equals(String.valueOf(t.getHint()))) return t;
        }
        throw new AssertionError("Nothing on screen shows " + text + "; it shows " + shown(activity));
    }

    /** The screen's texts, one a line, fields shown as [hint]. */
    static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (TextView t : texts(activity)) {
            String s = t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : t.getText().toString();
            if (!s.isEmpty()) out.append(s).append('\n');
        }
        return out.toString();
    }
}
