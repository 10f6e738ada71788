/*
 * Part of the NFC tag stand-in (see TagStandIn): a Robolectric shadow of the class behind NfcA,
 * IsoDep and Ndef. It connects to a tag made by TagStandIn and answers GET_VERSION (NfcA 60,
 * IsoDep 90 60 00 00 00) with the version bytes that the tag was made with.
 */
package nfctag;

import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import java.io.IOException;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowTagTechnology {
    @RealObject
    private Object real;
    private boolean connected;

    /** The tag's state; a tag that was not made here is one that left the field. */
    TagStandIn.Chip chip(boolean mustBeConnected) throws IOException {
        if (mustBeConnected && !connected) throw new IllegalStateException("Call connect() first!");
        TagStandIn.Chip chip = TagStandIn.chip(((TagTechnology) real).getTag());
        if (chip == null) throw new IOException("Tag was lost.");
        return chip;
    }

    @Implementation
    protected void connect() throws IOException {
        chip(false);
        connected = true;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        TagStandIn.Chip chip = chip(true);
        boolean nfcA = real instanceof NfcA;
        byte[] getVersion = nfcA ? new byte[]{0x60} : new byte[]{(byte) 0x90, 0x60, 0x00, 0x00, 0x00};
        byte[] version = nfcA ? chip.nfcaVersion : chip.isoDepVersion;
        if (version == null || !Arrays.equals(data, getVersion)) throw new IOException("Transceive failed");
        return version.clone();
    }
}
