/*
 * Shared palette, dp conversion, typefaces, drawable and layout builders, plus four views drawn
 * directly on a Canvas. Call init with a Context before building any UI. It sets the static
 * density that dp() uses and loads the fonts that text() picks from; until then dp treats 1dp as
 * 1px and text uses the platform defaults. The builders pass every size through dp, and the views
 * read the palette and dp on each draw. Rings owns a ValueAnimator that runs only while the view
 * is attached to a window.
 */
package uk.co.alverio.nfctools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small UI helpers plus the custom-drawn views
 * (Bars / CardArt / Spark / Rings).
 */
final class Ui {
    private Ui() {}

    // Palette.
    static final int MINT = 0xFF35D29A;
    static final int SKY = 0xFF9DB2FF;
    static final int SUN = 0xFFFFC94D;
    static final int RED = 0xFFC62828;
    static final int BG = 0xFFF3F5FA;
    static final int BLUE = 0xFF0533F5;
    static final int GREEN = 0xFF0A7D33;
    static final int GREY = 0xFF55606E;
    static final int INK = 0xFF0B1020;
    static final int INK2 = 0xFF1A2138;
    static final int LINE = 0xFFE1E5EE;
    static final int PALE = 0xFFE9EDFF;
    static final int TEXT = 0xFF14161A;
    static final int WHITE = 0xFFFFFFFF;

    /**
     * Stays 1 until init runs, so any value from dp before then is effectively in pixels.
     */
    static float density = 1f;
    static Typeface regular = Typeface.DEFAULT;
    static Typeface semi = Typeface.DEFAULT_BOLD;
    static Typeface bold = Typeface.DEFAULT_BOLD;

    /**
     * Each of the three font assets is loaded on its own, so one missing file only drops that
     * weight back to its default.
     */
    static void init(Context c) {
        density = c.getResources().getDisplayMetrics().density;
        regular = font(c, "Inter-Regular.ttf", Typeface.DEFAULT);
        semi = font(c, "Inter-SemiBold.ttf", Typeface.DEFAULT_BOLD);
        bold = font(c, "Inter-Bold.ttf", Typeface.DEFAULT_BOLD);
    }

    /**
     * Typeface.createFromAsset throws when the asset cannot be read; any exception or null result
     * returns the fallback.
     */
    private static Typeface font(Context c, String asset, Typeface fallback) {
        try {
            Typeface t = Typeface.createFromAsset(c.getAssets(), asset);
            return t != null ? t : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
    /**
     * Rounds to whole pixels, e.g. at density 2.75, dp(4) gives round(11.0) = 11 and dp(1.5) gives
     * round(4.125) = 4.
     */
    static int dp(float v) { return Math.round(v * density); }

    static GradientDrawable box(int color, int stroke, float cornerDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(cornerDp));
        // A stroke colour of 0 means no border. The border width is kept at least one pixel,
        // however the density rounds.
        if (stroke != 0) g.setStroke(Math.max(1, dp(1f)), stroke);
        return g;
    }

    static GradientDrawable hero(int color, float bottomRadiusDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        float r = dp(bottomRadiusDp);
        // The radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the bottom two are rounded.
        g.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
        return g;
    }

    static Drawable ripple(Drawable content, int color) {
        // The content also serves as the mask, so the ripple is clipped to the content's shape and
        // corners.
        return new RippleDrawable(ColorStateList.valueOf(color), content, content);
    }

    static TextView text(Context c, CharSequence s, float sp, int color, int style) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        // Style 2 selects bold, 1 selects semi-bold, and any other value selects regular.
        t.setTypeface(style == 2 ? bold : style == 1 ? semi : regular);
        t.setIncludeFontPadding(false);
        // Adds dp(3) pixels between lines, with the line-height multiplier left at 1.
        t.setLineSpacing(dp(3), 1f);
        return t;
    }

    static ImageView icon(Context c, int resId, int tint) {
        ImageView iv = new ImageView(c);
        Drawable d = c.getDrawable(resId);
        if (d != null) {
            // Mutating first means the tint does not spread to other drawables loaded from the
            // same resource. An unknown resource id leaves the ImageView empty.
            d = d.mutate();
            d.setTint(tint);
            iv.setImageDrawable(d);
        }
        return iv;
    }

    static LinearLayout col(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    static LinearLayout row(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    static final int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
    static final int MATCH = LinearLayout.LayoutParams.MATCH_PARENT;

    static LinearLayout.LayoutParams lp(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    static LinearLayout.LayoutParams lp(int w, int h, float weight) {
        return new LinearLayout.LayoutParams(w, h, weight);
    }

    /**
     * Full width and wrapped height, with the margin given in dp rather than pixels.
     */
    static LinearLayout.LayoutParams top(int m) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH, WRAP);
        p.topMargin = dp(m);
        return p;
    }

    /**
     * Changes the params it receives and returns them, so calls can be chained. All four margins
     * are in dp.
     */
    static LinearLayout.LayoutParams margins(LinearLayout.LayoutParams p, int l, int t, int r, int b) {
        p.setMargins(dp(l), dp(t), dp(r), dp(b));
        return p;
    }

    /** Bar chart; the last bar is drawn in [highlight]. */
    static final class Bars extends View {
        private final int[] v;
        private final int color;
        private final int highlight;
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();

        Bars(Context c, int[] values, int color, int highlight) {
            super(c);
            // The array is kept as given, so later changes by the caller appear on the next
            // redraw.
            v = values;
            this.color = color;
            this.highlight = highlight;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = v.length;
            if (n == 0) return;
            // Bars are spaced 4dp apart when there are more than 8, otherwise 5dp. At density 1
            // with a width of 300 and five bars, each bar is (300 - 20) / 5 = 56 wide.
            float gap = dp(n > 8 ? 4f : 5f);
            float bw = (getWidth() - gap * (n - 1)) / n;
            float h = getHeight();
            // Starting at 1 avoids dividing by zero when every value is zero or negative.
            int peak = 1;
            for (int x : v) peak = Math.max(peak, x);
            for (int i = 0; i < n; i++) {
                // Heights scale against the largest value, with a 4dp floor so that zero bars
                // still show. For example, h=100, value 3 and peak 12 give 25; a value of 0 gives
                // dp(4).
                float bh = Math.max(dp(4), h * v[i] / peak);
                p.setColor(i == n - 1 ? highlight : color);
                r.set(i * (bw + gap), h - bh, i * (bw + gap) + bw, h);
                // The corner radius is capped at half the bar width, so narrow bars become pills.
                canvas.drawRoundRect(r, Math.min(bw / 2, dp(4)), Math.min(bw / 2, dp(4)), p);
            }
        }
    }

    /** Stylised card, either lying flat or standing on a base. */
    static final class CardArt extends View {
        private final int body;
        private final int accent;
        private final boolean success;
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();

        CardArt(Context c, int body, int accent, boolean success) {
            super(c);
            this.body = body;
            this.accent = accent;
            this.success = success;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float cw, ch, cx, cy;
            // The success layout is an upright card: 78% of the view height, with width capped by
            // 70% of the view width and 72% of the card height. The other layout is a centred
            // landscape card with a 1.586 width-to-height ratio, e.g. a 300x150 view gives a card
            // about 237.9x150.
            if (success) {
                ch = h * 0.78f;
                cw = Math.min(w * 0.7f, ch * 0.72f);
                cx = (w - cw) / 2f;
                cy = h * 0.04f;
            } else {
                cw = Math.min(w, h * 1.586f);
                ch = cw / 1.586f;
                cx = (w - cw) / 2f;
                cy = (h - ch) / 2f;
            }
            // The corner radius follows card width, so the shape keeps its proportions at any
            // size.
            float rad = cw * 0.08f;

            if (success) {
                // Flat stand.
                p.setStyle(Paint.Style.FILL);
                p.setColor(accent);
                // The stand is drawn before the body so the card covers its top edge. It spans 62%
                // of the card width on each side of centre and reaches from one corner radius
                // above the card's bottom to 12% of the view height below it.
                r.set(w / 2f - cw * 0.62f, cy + ch - rad,
                        w / 2f + cw * 0.62f, cy + ch + h * 0.12f);
                canvas.drawRoundRect(r, rad, rad, p);
            }

            // Card body.
            p.setStyle(Paint.Style.FILL);
            p.setColor(body);
            r.set(cx, cy, cx + cw, cy + ch);
            canvas.drawRoundRect(r, rad, rad, p);

            // Chip.
            p.setColor(SUN);
            float chipW = cw * 0.16f, chipH = chipW * 0.78f;
            // The chip sits 10% in from the card's left edge. Its height is 78% of its width, and
            // it sits higher on the upright card.
            r.set(cx + cw * 0.1f, cy + ch * (success ? 0.12f : 0.2f),
                    cx + cw * 0.1f + chipW, cy + ch * (success ? 0.12f : 0.2f) + chipH);
            canvas.drawRoundRect(r, chipW * 0.18f, chipW * 0.18f, p);

            // Contactless rings.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width follows card width but never drops below 1.5px.
            p.setStrokeWidth(Math.max(1.5f, cw * 0.022f));
            p.setColor(accent);
            // Three arcs of radius 5%, 10% and 15% of card width each sweep 90 degrees centred on
            // the 3 o'clock direction.
            float ox = cx + cw * 0.74f, oy = cy + ch * (success ? 0.18f : 0.32f);
            for (int i = 1; i <= 3; i++) {
                float rr = cw * 0.05f * i;
                r.set(ox - rr, oy - rr, ox + rr, oy + rr);
                canvas.drawArc(r, -45, 90, false, p);
            }

            // Name / number placeholder bars.
            p.setStyle(Paint.Style.FILL);
            p.setColor(accent);
            // The alpha is set after setColor because setColor replaces the paint's alpha. It is
            // reset to 255 at the end.
            p.setAlpha(150);
            float y = cy + ch * (success ? 0.55f : 0.66f);
            float bh = Math.max(2f, ch * (success ? 0.035f : 0.06f));
            r.set(cx + cw * 0.1f, y, cx + cw * 0.58f, y + bh);
            canvas.drawRoundRect(r, bh / 2, bh / 2, p);
            // The second, shorter bar starts 2.2 bar heights below the first, leaving a gap of 1.2
            // bar heights.
            r.set(cx + cw * 0.1f, y + bh * 2.2f, cx + cw * 0.4f, y + bh * 3.2f);
            canvas.drawRoundRect(r, bh / 2, bh / 2, p);
            p.setAlpha(255);
        }
    }

    /** Minimal line chart. */
    static final class Spark extends View {
        private final int[] v;
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Spark(Context c, int[] values, int color) {
            super(c);
            v = values;
            p.setColor(color);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(dp(2));
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = v.length;
            // At least two points are needed, because x is spread over n - 1 intervals.
            if (n < 2) return;
            int peak = 1;
            for (int x : v) peak = Math.max(peak, x);
            float pad = dp(3);
            // The 3dp inset keeps the round caps and stroke from being clipped at the view edges.
            float w = getWidth() - pad * 2, h = getHeight() - pad * 2;
            path.reset();
            for (int i = 0; i < n; i++) {
                float x = pad + w * i / (n - 1);
                // Screen y runs downward, so the peak lands on the top inset and zero lands on the
                // bottom. For example, h=40, value 10 and peak 20 give y = pad + 20.
                float y = pad + h - h * v[i] / peak;
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, p);
        }
    }

    /** Three expanding rings, animated while attached. */
    static final class Rings extends View {
        private final int color;
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float phase;
        private ValueAnimator anim;

        Rings(Context c, int color) {
            super(c);
            this.color = color;
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(dp(2));
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A new animator is made on each attach. It loops 0 to 1 every 2.2 seconds and stores
            // the value in phase, and each update triggers a redraw.
            anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(2200);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.addUpdateListener(animator -> {
                phase = (float) animator.getAnimatedValue();
                invalidate();
            });
            anim.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancelling stops further updates and redraws once the view leaves the window.
            if (anim != null) anim.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The outer radius is inset by 2dp so the stroke stays inside the bounds. Rings grow
            // from 38% of that radius out to the full radius.
            float maxR = Math.min(cx, cy) - dp(2);
            float minR = maxR * 0.38f;
            for (int i = 0; i < 3; i++) {
                // The rings are offset by a third of a cycle and wrap at 1. For example, phase 0.8
                // gives t values of 0.8, about 0.133 and about 0.467.
                float t = (phase + i / 3f) % 1f;
                p.setColor(color);
                // Each ring fades from alpha 200 to 0 as it grows. The alpha is set after
                // setColor, which would otherwise reset it.
                p.setAlpha((int) ((1f - t) * 200));
                canvas.drawCircle(cx, cy, minR + (maxR - minR) * t, p);
            }
        }
    }
}
