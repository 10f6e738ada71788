package uk.co.alverio.nfctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen and saving cards on the add-card screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Activity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsLogoRingsLineAndAddCard() {
        Activity home = launch();
        ImageView logo = firstImage(home.findViewById(android.R.id.content));
        assertEquals(R.drawable.brand_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        Screen.find(home, "Hold a tag to the back of your phone");
        Screen.find(home, "No cards yet.");
        Screen.find(home, "Add card").performClick();
        Screen.find(home, "Save card");
        assertNotEquals(Typeface.DEFAULT, Ui.regular);
        assertNotEquals(Typeface.DEFAULT_BOLD, Ui.bold);
    }

    @Test
    public void savedCardsShowOnHomeAndLastAfterRestart() {
        Activity app = launch();
        Screen.find(app, "Add card").performClick();
        save(app, "Aa12", "Office");
        assertEquals("Saved Office: https://taglinks.example/t/aa12", status(app).getText().toString());
        save(app, "shop.example/menu", "Shop");
        save(app, "Bb34", "  ");
        assertEquals("Type a name for the card.", status(app).getText().toString());
        assertEquals(Ui.RED, status(app).getCurrentTextColor());
        app.onBackPressed();
        Screen.find(app, "Office");
        Screen.find(app, "https://shop.example/menu");

        Activity again = launch();
        Screen.find(again, "https://taglinks.example/t/aa12");
        Screen.find(again, "Shop");
    }

    @Test
    public void badCodeAndSavedLinkAreRefused() {
        Activity app = launch();
        Screen.find(app, "Add card").performClick();
        save(app, "a b", "Office");
        assertEquals("Type a tag code of 4 to 16 letters or digits, or a web link.", status(app).getText().toString());
        save(app, "Aa12", "Office");
        save(app, "https://taglinks.example/t/AA12/", "Desk");
        assertEquals("A card with this link is saved already.", status(app).getText().toString());
        app.onBackPressed();
        assertTrue(Screen.shown(app).contains("Office"));
        assertFalse(Screen.shown(app).contains("Desk"));
    }

    private static void save(Activity app, String code, String name) {
        Screen.find(app, "Tag code or link").setText(code);
        Screen.find(app, "Name").setText(name);
        Screen.find(app, "Save card").performClick();
    }

    private static ImageView firstImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The status line sits right above the button. */
    private static TextView status(Activity app) {
        List<TextView> texts = Screen.texts(app);
        return texts.get(texts.indexOf(Screen.find(app, "Save card")) - 1);
    }
}
