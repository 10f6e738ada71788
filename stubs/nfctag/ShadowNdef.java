/*
 * Part of the NFC tag stand-in (see TagStandIn): a Robolectric shadow of Ndef that reads and writes
 * the NDEF message that the tag keeps. A read-only tag, or a message larger than the tag's
 * capacity, fails with an IOException as a real tag does.
 */
package nfctag;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowTagTechnology {

    @Implementation
    protected NdefMessage getNdefMessage() throws IOException {
        return chip(true).ndef;
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) throws IOException {
        TagStandIn.Chip chip = chip(true);
        if (!chip.writable) throw new IOException("Tag is read-only.");
        if (message.getByteArrayLength() > chip.capacity) throw new IOException("Message is too large for the tag.");
        chip.ndef = message;
    }
}
