/*
 * Stand-in for an NFC tag and the phone's tag reader, for tests and the start example only: no tag
 * or NFC controller is on these machines. make() builds a Tag as Android hands one to an app, with
 * its tech extras (UID, NfcA ATQA and SAK, IsoDep, Ndef capacity, type and state); the shadows in
 * this folder answer the calls that the app makes on it. Each tag keeps its NDEF message by UID, so
 * what is read is what was written, and NfcA and IsoDep answer GET_VERSION with the version bytes
 * the tag was made with.
 */
package nfctag;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class TagStandIn {
    private TagStandIn() {}

    /** What one tag holds, by UID. */
    static final Map<String, Chip> CHIPS = new HashMap<>();

    static final class Chip {
        final byte[] nfcaVersion;
        final byte[] isoDepVersion;
        final int capacity;
        final boolean writable;
        NdefMessage ndef;

        Chip(byte[] nfcaVersion, byte[] isoDepVersion, int capacity, boolean writable, NdefMessage ndef) {
            this.nfcaVersion = nfcaVersion;
            this.isoDepVersion = isoDepVersion;
            this.capacity = capacity;
            this.writable = writable;
            this.ndef = ndef;
        }
    }

    static Chip chip(Tag tag) {
        return CHIPS.get(Arrays.toString(tag.getId()));
    }

    /**
     * A tag with NfcA, with IsoDep when it has IsoDep version bytes, and with Ndef when its capacity
     * is above 0. A version left null is a command that the tag does not answer.
     */
    public static Tag make(byte[] uid, int sak, byte[] nfcaVersion, byte[] isoDepVersion,
                           int capacity, boolean writable, NdefMessage held) {
        int[] techs = new int[3];
        Bundle[] extras = new Bundle[3];
        int n = 0;
        Bundle a = new Bundle();
        a.putShort(NfcA.EXTRA_SAK, (short) sak);
        a.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        techs[n] = TagTechnology.NFC_A;
        extras[n++] = a;
        if (isoDepVersion != null) {
            techs[n] = TagTechnology.ISO_DEP;
            extras[n++] = new Bundle();
        }
        if (capacity > 0) {
            Bundle ndef = new Bundle();
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, capacity);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, isoDepVersion != null ? Ndef.TYPE_4 : Ndef.TYPE_2);
            ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, held);
            techs[n] = TagTechnology.NDEF;
            extras[n++] = ndef;
        }
        CHIPS.put(Arrays.toString(uid), new Chip(nfcaVersion, isoDepVersion, capacity, writable, held));
        return Tag.createMockTag(uid, Arrays.copyOf(techs, n), Arrays.copyOf(extras, n), 0);
    }

    /** A new, empty tag of a kind: ntag213, ntag215, ntag216, desfire or classic. */
    public static Tag kind(String name) {
        switch (name) {
            case "ntag213": return ntag(0x0F, 137);
            case "ntag215": return ntag(0x11, 492);
            case "ntag216": return ntag(0x13, 868);
            case "desfire":
                return make(new byte[]{0x04, 0x52, 0x61, 0x2A, 0x33, 0x6F, (byte) 0x80}, 0x20, null,
                        new byte[]{0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05}, 0, true, null);
            case "classic":
                return make(new byte[]{(byte) 0xC3, 0x5A, 0x10, 0x7E}, 0x08, null, null, 0, true, null);
            default:
                throw new IllegalArgumentException("No tag kind " + name
                        + "; the kinds are ntag213, ntag215, ntag216, desfire and classic.");
        }
    }

    private static Tag ntag(int size, int capacity) {
        return make(new byte[]{0x04, (byte) size, 0x3B, 0x5C, 0x7D, 0x1E, (byte) 0x80}, 0x00,
                new byte[]{0x00, 0x04, 0x04, 0x02, 0x01, 0x00, (byte) size, 0x03}, null, capacity, true, null);
    }
}
