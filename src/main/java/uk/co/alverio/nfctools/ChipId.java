/*
 * Turns the raw bytes an NFC tag reports into readable chip descriptions, and converts between
 * typed input, tag links and tag codes, all through static helpers with no shared state. The two
 * version parsers fall back on maker() when the vendor byte is not 0x04 and on hex() to show
 * version bytes they do not recognise; desfireVersion also passes its size byte through storage().
 * fromSak and fromNdefSize give coarser guesses from other tag data, and fromNdefSize returns null
 * when no range fits. A link built by toUrl from a bare code is one that codeFromUrl turns back
 * into that code, and sameLink compares links loosely.
 */
package uk.co.alverio.nfctools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Works out which chip a tag is from the bytes it reports, and builds and
// reads the tag links.
public final class ChipId {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private ChipId() {}

    // Bytes as upper-case hex, separated by colons.
    public static String hex(byte[] bytes) {
        // Null gives an empty string, as does an empty array because the loop never runs.
        if (bytes == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) out.append(':');
            // Masking with 0xff keeps negative bytes to two digits, so (byte)0xA1 prints as "A1"
            // and the pair {0x04, 0xA1} becomes "04:A1".
            out.append(String.format("%02X", bytes[i] & 0xff));
        }
        return out.toString();
    }

    // Name of the chip maker for a manufacturer code.
    public static String maker(int code) {
        // Only the low 8 bits count, so 0x104 is treated as 0x04; unknown codes are shown as two
        // hex digits.
        switch (code & 0xff) {
            case 0x02: return "STMicroelectronics";
            case 0x04: return "NXP";
            case 0x05: return "Infineon";
            case 0x07: return "Texas Instruments";
            case 0x16: return "EM Microelectronic";
            case 0x28: return "LEGIC";
            case 0x39: return "Silicon Craft";
            default:   return "maker code " + String.format("%02X", code & 0xff);
        }
    }

    // Describes a storage size byte: 2^(n >> 1) bytes, or a range up to twice
    // that when the lowest bit is set.
    public static String storage(int sizeByte) {
        // Example: 0x13 gives 0x13 >> 1 = 9 and 1 << 9 = 512 bytes; its low bit is set, so the
        // result is "between 512 bytes and 1K". 0x18 gives 4096, shown as "4K".
        int bytes = 1 << ((sizeByte & 0xff) >> 1);
        String base = (bytes >= 1024) ? (bytes / 1024) + "K" : bytes + " bytes";
        if ((sizeByte & 0x01) == 0x01) {
            String next = (bytes >= 512) ? ((bytes << 1) / 1024) + "K"
                                         : (bytes << 1) + " bytes";
            base = "between " + base + " and " + next;
        }
        return base;
    }

    // Names a Type 2 chip from its version bytes.
    public static String ntagVersion(byte[] v) {
        // Reads indices 1 to 4 and 6 but insists on at least 8 bytes; shorter or null input gives
        // null, not a label.
        if (v == null || v.length < 8) return null;
        int vendor = v[1] & 0xff;
        int family = v[2] & 0xff;
        int prod   = v[3] & 0xff;
        int sub    = v[4] & 0xff;
        int size   = v[6] & 0xff;

        if (vendor != 0x04) return "Type 2 chip from " + maker(vendor)
                + " (version " + hex(v) + ")";

        if (family == 0x04) { // NTAG
            // A matching product and sub-type with an unlisted size byte falls through the later
            // checks to the generic family label on the last line of this block.
            if (prod == 0x02 && sub == 0x01) {
                if (size == 0x0F) return "NTAG213 (144 bytes)";
                if (size == 0x11) return "NTAG215 (504 bytes)";
                if (size == 0x13) return "NTAG216 (888 bytes)";
            }
            if (prod == 0x01 && sub == 0x01) {
                if (size == 0x0B) return "NTAG210 (48 bytes)";
                if (size == 0x0E) return "NTAG212 (128 bytes)";
            }
            if (prod == 0x02 && sub == 0x03) return "NTAG213 TT (tamper tag)";
            if (prod == 0x04)                return "NTAG213F / NTAG216F";
            if (prod == 0x05) {
                String s = (size == 0x13) ? " 1K" : (size == 0x15) ? " 2K" : "";
                return "NTAG I2C" + s;
            }
            if (prod == 0x02 && sub == 0x04) return "NTAG213 / 215 / 216 (newer revision)";
            return "NTAG family (version " + hex(v) + ")";
        }
        if (family == 0x03) { // MIFARE Ultralight family
            if (size == 0x0B) return "MIFARE Ultralight EV1 (48 bytes, MF0UL11)";
            if (size == 0x0E) return "MIFARE Ultralight EV1 (128 bytes, MF0UL21)";
            return "MIFARE Ultralight EV1 / Nano (version " + hex(v) + ")";
        }
        return "NXP Type 2 chip (version " + hex(v) + ")";
    }

    // Names a secure chip (DESFire, MIFARE Plus, NTAG DNA and the like) from its
    // version bytes.
    public static String desfireVersion(byte[] v) {
        // Needs at least 7 bytes because it reads indices 0, 1 and 3 to 5; otherwise returns null.
        if (v == null || v.length < 7) return null;
        int vendor = v[0] & 0xff;
        int type   = v[1] & 0xff;
        int major  = v[3] & 0xff;
        int minor  = v[4] & 0xff;
        String storage = storage(v[5] & 0xff);

        if (vendor != 0x04) return "Secure chip from " + maker(vendor) + " (" + storage + ")";

        // The major byte splits into nibbles and the minor byte is appended whole: major 0x12 with
        // minor 0x05 gives "v1.2.5".
        String rev = "v" + ((major >> 4) & 0xF) + "." + (major & 0xF) + "." + minor;
        switch (type) {
            case 0x01:
            case 0x81:
                // The high nibble of the major version tells the generation.
                String name;
                // Majors 0x00 and 0x01 are matched exactly first; any other major with a zero high
                // nibble, such as 0x02, gets the plain name. Major 0x30 has gen 0x30 and takes the
                // fifth label.
                int gen = major & 0xF0;
                if      (major == 0x00) name = "MIFARE DESFire (first generation, MF3ICD40)";
                else if (major == 0x01) name = "MIFARE DESFire EV1";
                else if (gen  == 0x10) name = "MIFARE DESFire EV2";
                else if (gen  == 0x20) name = "MIFARE DESFire EV2 XL";
                else if (gen  == 0x30) name = "MIFARE DESFire EV3";
                else if (gen  == 0xA0) name = "MIFARE DESFire EV3C";
                else                   name = "MIFARE DESFire";
                return name + " " + storage + " (" + rev + ")";
            // Types 0x02 and 0x03 ignore the version numbers, and 0x03 also drops the storage
            // text.
            case 0x02: return "MIFARE Plus EV1 / EV2 " + storage;
            case 0x03: return "MIFARE Ultralight family (secure)";
            case 0x04:
                return ((major >= 0x30) ? "NTAG 424 DNA / NTAG 413 DNA (" : "NTAG DNA family (")
                       + storage + ")";
            case 0x08: return "MIFARE DESFire Light (" + storage + ")";
            default:
                return "NXP secure chip, type " + String.format("%02X", type) + " (" + storage + ")";
        }
    }

    // Names an NFC-A chip from its SAK byte.
    public static String fromSak(int sak) {
        // Masking means only the low 8 bits of the SAK are matched; unlisted values are echoed as
        // two hex digits.
        switch (sak & 0xff) {
            case 0x09: return "MIFARE Mini";
            case 0x08: return "MIFARE Classic 1K";
            case 0x18: return "MIFARE Classic 4K";
            case 0x10: return "MIFARE Plus 2K (security level 2)";
            case 0x11: return "MIFARE Plus 4K (security level 2)";
            case 0x20: return "ISO 14443-4 smart card (DESFire, MIFARE Plus, bank card or similar)";
            case 0x28: return "MIFARE Classic 1K on a smart card (emulated)";
            case 0x38: return "MIFARE Classic 4K on a smart card (emulated)";
            case 0x88: return "MIFARE Classic 1K (Infineon)";
            case 0x98: return "ISO 14443-4 smart card that also supports NFC-DEP (often a phone)";
            case 0x00: return "MIFARE Ultralight or NTAG family";
            default:   return "Unknown NFC-A chip (SAK " + String.format("%02X", sak & 0xff) + ")";
        }
    }

    // Last resort with nothing else to go on: guesses the chip from the NDEF
    // capacity in bytes.
    public static String fromNdefSize(int bytes) {
        // Ranges are inclusive and do not overlap, so order does not matter; a size between them,
        // such as 200, gives null.
        if (bytes >= 860 && bytes <= 888) return "likely NTAG216";
        if (bytes >= 480 && bytes <= 504) return "likely NTAG215";
        if (bytes >= 130 && bytes <= 144) return "likely NTAG213 or NTAG203";
        if (bytes >= 40  && bytes <= 48)  return "likely MIFARE Ultralight or NTAG210";
        return null;
    }

    // Accepts what was typed in. A bare code becomes a tag link and a bare host
    // name gets 'https://' in front of it.
    public static String toUrl(String typed) {
        if (typed == null) return null;
        String v = typed.trim();
        // Blank input or any whitespace inside the trimmed text is rejected.
        if (v.isEmpty() || v.matches(".*\\s.*")) return null;
        // This runs before any host check, so a plain word of 4 to 16 letters or digits such as
        // "Aa12" always becomes a tag link, lower-cased to "aa12".
        if (v.matches("[A-Za-z0-9]{4,16}")) {
            return "https://taglinks.example/t/" + v.toLowerCase();
        }
        if (!v.matches("(?i)^https?://.*")) {
            if (v.matches("(?i)^[a-z][a-z0-9+.-]*:.*")) return null; // other schemes: mailto:, tel: etc
            if (!v.matches("^[^/]+\\.[^/]+.*")) return null;          // needs a dot somewhere
            v = "https://" + v;
        }
        // A final check that the host part holds a dot; a link typed with its own scheme keeps its
        // original case.
        return v.matches("(?i)^https?://[^/\\s]+\\.[^/\\s]+.*") ? v : null;
    }

    // The tag code, if the link is one of ours. The "www." is optional.
    public static String codeFromUrl(String url) {
        if (url == null) return null;
        // Accepts only a single path segment with an optional trailing slash, ignoring case; the
        // pattern is compiled on every call.
        Matcher m = Pattern.compile(
                "(?i)^https?://(?:www\\.)?taglinks\\.example/t/([a-z0-9]{4,16})/?$"
        ).matcher(url.trim());
        return m.matches() ? m.group(1).toLowerCase() : null;
    }

    public static boolean sameLink(String a, String b) {
        // A null on either side, even both, counts as different.
        if (a == null || b == null) return false;
        String x = a.trim().replaceAll("/+$", "");
        String y = b.trim().replaceAll("/+$", "");
        return x.equalsIgnoreCase(y);
    }
}
