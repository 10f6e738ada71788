/*
 * Drives the app's main activity under Robolectric with tags made by TagStandIn, handed over the
 * way Android does, through an NDEF_DISCOVERED intent carrying the tag as EXTRA_TAG. Each test
 * then reads the screen with Screen, clicks buttons, and reads the tag back through Ndef to check
 * what was written. Writes can finish after the click, so the write helper polls the status line
 * while running the main looper until it leaves "Writing…".
 */
package uk.co.alverio.nfctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Looper;
import android.widget.TextView;
import java.util.List;
import nfctag.TagStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A tag handed over by Android opens the tag screen, and its buttons write to it. */
@RunWith(RobolectricTestRunner.class)
public class TagScreenTest {
    /**
     * The same GET_VERSION answer that TagStandIn.kind("ntag215") gives its tags, so this
     * hand-made tag is named as that chip.
     */
    private static final byte[] NTAG215 = {0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x11, 0x03};

    private static Intent found(Tag tag) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static ActivityController<MainActivity> home() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void launchedByATagShowsItsChipAndWhatItHolds() {
        NdefMessage held = new NdefMessage(NdefRecord.createUri("tel:+441234567"), NdefRecord.createTextRecord("en", "Desk 4"));
        Tag tag = TagStandIn.make(new byte[]{0x04, (byte) 0xA1, 0x22, 0x33, 0x44, 0x55, 0x66}, 0x00, NTAG215, null, 492, true, held);
        Activity app = Robolectric.buildActivity(MainActivity.class, found(tag)).setup().get();
        // The expected text comes from Screen.shown: one line per non-empty text, and empty fields
        // as their [hint].
        assertEquals("Tag\nUID\n04:A1:22:33:44:55:66\nMaker\nNXP\nChip\nNTAG215 (504 bytes)\nMemory\n"
                + "Fits everything, including a full contact card or several records together.\n"
                + "Holds\ntel:+441234567\nDesk 4\n[Tag number (optional)]\n[Telephone]\nWrite\nWrite with the time\n",
                Screen.shown(app));
    }

    @Test
    public void writesPlainAndTimedMessagesToTheHeldTag() throws Exception {
        Tag tag = TagStandIn.kind("ntag213");
        ActivityController<MainActivity> app = home();
        // Here the tag reaches an activity that is already running, through newIntent, rather than
        // launching it as in the first test.
        app.newIntent(found(tag));
        Activity a = app.get();
        // The padding checks that the tag number is trimmed: the record written below reads "7".
        Screen.find(a, "Tag number (optional)").setText(" 7 ");
        Screen.find(a, "Telephone").setText("+44 20 7946 0000");
        // tel record 4 + 14 bytes, text record 4 + 4 bytes.
        assertEquals("Needs 26 bytes. Fits NTAG213, NTAG215 and NTAG216.", write(a, "Write"));
        assertEquals(Ui.GREEN, status(a).getCurrentTextColor());
        NdefRecord[] r = read(tag).getRecords();
        assertEquals("tel:+442079460000", r[0].toUri().toString());
        assertEquals("7", text(r[1]));

        write(a, "Write with the time");
        // The timed write adds " written " and a date and minute to the tag number in the second
        // record.
        assertTrue(text(read(tag).getRecords()[1]).matches("7 written \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        Screen.find(a, "Telephone").setText("12");
        // A refused phone number leaves the tag as it was. The second record still holds the timed
        // text from the previous write.
        assertEquals("That phone number does not look right.", write(a, "Write"));
        assertEquals(Ui.RED, status(a).getCurrentTextColor());
        assertTrue(text(read(tag).getRecords()[1]).startsWith("7 written"));
    }

    @Test
    public void chipIsNamedFromIsoDepThenSakAndAnNdeflessTagIsNotWritten() {
        ActivityController<MainActivity> app = home();
        app.newIntent(found(TagStandIn.kind("desfire")));
        // The desfire kind has IsoDep version bytes and no NfcA ones, so its name can only come
        // from the IsoDep GET_VERSION answer.
        Screen.find(app.get(), "MIFARE DESFire EV1 4K (v0.1.0)");
        // The classic kind answers no GET_VERSION and has capacity 0, so it gets no Ndef tech;
        // only its SAK of 0x08 is left to name it.
        Tag classic = TagStandIn.kind("classic");
        app.newIntent(found(classic));
        Screen.find(app.get(), "MIFARE Classic 1K");
        Screen.find(app.get(), "maker code C3");
        Screen.find(app.get(), "This chip did not say how much it holds.");
        Screen.find(app.get(), "No NDEF records: this tag holds no links or text.");
        Screen.find(app.get(), "Telephone").setText("0123");
        assertEquals("This tag does not take NDEF records.", write(app.get(), "Write"));
    }

    @Test
    public void aTextRecordTooShortForItsLanguageIsNamedNotRead() {
        // The status byte 0x05 claims a five-byte language code, but only one byte follows. The
        // screen falls back to naming the record by its type.
        NdefRecord bad = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null, new byte[]{0x05, 'e'});
        Tag tag = TagStandIn.make(new byte[]{0x04, 0x09}, 0x00, null, null, 137, true, new NdefMessage(bad));
        Screen.find(Robolectric.buildActivity(MainActivity.class, found(tag)).setup().get(), "A record of type T");
    }

    @Test
    public void writesGoOnlyToTheTagShownOneAtATimeAndFailuresAreSaid() {
        ActivityController<MainActivity> app = home();
        Tag locked = TagStandIn.make(new byte[]{0x04, 0x01, 0x02, 0x03}, 0x00, null, null, 137, false, null);
        app.newIntent(found(locked));
        Activity a = app.get();
        Screen.find(a, "Telephone").setText("0123");
        assertEquals("This tag is locked and cannot be written.", write(a, "Write"));

        TextView oldWrite = Screen.find(a, "Write");
        TextView oldStatus = status(a);
        app.newIntent(found(TagStandIn.kind("ntag213")));
        // This button was found before the second tag arrived, so the click is checked against the
        // tag the earlier screen showed.
        oldWrite.performClick();
        assertEquals("This is another tag. Hold the tag 04:01:02:03 to the phone to write to it.", oldStatus.getText().toString());

        Screen.find(a, "Telephone").setText("0123");
        // 140 characters cannot fit in ntag213's 137 bytes, so ShadowNdef throws on this write.
        Screen.find(a, "Tag number (optional)").setText(new String(new char[140]).replace('\0', 'x'));
        Screen.find(a, "Write").performClick();
        Screen.find(a, "Telephone").setText("1");
        // "1" is a phone number that would be refused. The final status is not that refusal, so
        // this second click did not start a write while the first was still running.
        Screen.find(a, "Write with the time").performClick();
        assertEquals("Writing…", status(a).getText().toString());
        assertEquals("The tag was not written. Hold it still against the phone and try again.", write(a, null));
    }

    /** Clicks the button (none: only waits) and gives the status once the write is done. */
    private static String write(Activity a, String button) {
        if (button != null) Screen.find(a, button).performClick();
        // Up to 500 rounds of 10 ms, about five seconds. Each round runs the main looper so that
        // the result posted from the write reaches the status line.
        for (int i = 0; i < 500 && "Writing…".equals(status(a).getText().toString()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status(a).getText().toString();
    }

    /** The status line sits right above the buttons. */
    private static TextView status(Activity a) {
        List<TextView> texts = Screen.texts(a);
        // Relies on tree order: the status view comes just before the Write button in
        // Screen.texts.
        return texts.get(texts.indexOf(Screen.find(a, "Write")) - 1);
    }

    private static NdefMessage read(Tag tag) throws Exception {
        Ndef ndef = Ndef.get(tag);
        // ShadowTagTechnology refuses reads before connect(). Closing in finally clears its
        // connected flag again.
        ndef.connect();
        try {
            return ndef.getNdefMessage();
        } finally {
            ndef.close();
        }
    }

    private static String text(NdefRecord r) {
        byte[] p = r.getPayload();
        // The low six bits of the status byte give the language-code length. For "en" the byte is
        // 0x02, so the text starts at byte 3.
        return new String(p, 1 + (p[0] & 0x3f), p.length - 1 - (p[0] & 0x3f));
    }
}
