/*
 * Turns typed text into the payloads an NFC tag writer stores: URI strings for phone, SMS, mail,
 * geo, profile and web links, vCard text, and binary Wi-Fi credential and Bluetooth records. Each
 * builder trims and checks its input through need() and format patterns, and throws
 * IllegalArgumentException with a readable message when the input is rejected. vcardName, wifiName
 * and wifiQr go the other way: they pull a label or a QR string back out of a stored payload, and
 * they return "" when nothing is found. Other helpers size a message against NTAG capacities, wrap
 * it in the chip memory layout, derive a 4-byte tag password and format CSV rows. Every method is
 * static and no state is shared between calls.
 */
package uk.co.alverio.nfctools;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Pure tag record builders, with no Android classes.
 */
public final class Rec {

    /**
     * A private constructor keeps the class from being instantiated outside itself.
     */
    private Rec() {}

    /**
     * Returns the trimmed value, or throws "Type <what>." when the value is null or blank, so
     * need("  ", "a name") throws "Type a name.".
     */
    private static String need(String v, String what) {
        String s = v == null ? "" : v.trim();
        if (s.isEmpty()) throw new IllegalArgumentException("Type " + what + ".");
        return s;
    }

    /** Percent-encode so text survives trips through a URI. */
    private static String enc(String s) {
        try {
            // URLEncoder does form encoding, which turns spaces into '+'. A literal plus has
            // already become %2B at that point, so this replace only changes spaces, and "a b"
            // comes out as "a%20b".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return "";
        }
    }

    /** Escape text for a vCard value. */
    private static String vesc(String s) {
        // Backslashes are doubled first so the backslashes added for ; and , are not doubled
        // again. Line feeds become the two-character \n escape so the value stays on one line, and
        // "A;B" becomes "A\;B".
        return s.trim()
                .replace("\\", "\\\\")
                .replace(";", "\\;")
                .replace(",", "\\,")
                .replace("\r", "")
                .replace("\n", "\\n");
    }

    /** Keep digits and a leading plus. Fails if nothing usable is left. */
    public static String number(String raw) {
        // Everything but digits and plus signs is dropped, so "+44 (0)20-7946" becomes
        // "+440207946".
        String n = need(raw, "a phone number").replaceAll("[^0-9+]", "");
        // Only a leading plus is meaningful.
        if (n.lastIndexOf('+') > 0) {
            // The first character is kept and later pluses are removed, so "+1+2" becomes "+12"
            // and "12+34" becomes "1234".
            n = n.charAt(0) + n.substring(1).replace("+", "");
        }
        // At least three digits are needed and pluses are not counted, so "+12" fails and "123"
        // passes. Input with no digits at all, such as "abc", is stripped to "" and fails here.
        if (n.replace("+", "").length() < 3) {
            throw new IllegalArgumentException("That phone number does not look right.");
        }
        return n;
    }

    public static String tel(String raw) {
        return "tel:" + number(raw);
    }

    public static String sms(String raw, String body) {
        // A body is added only when it is non-blank, trimmed and percent-encoded, so ("07700 900",
        // "Hi there") gives "sms:07700900?body=Hi%20there".
        String extra = (body == null || body.trim().isEmpty())
                ? ""
                : "?body=" + enc(body.trim());
        return "sms:" + number(raw) + extra;
    }

    public static String mail(String raw, String subject, String body) {
        String addr = need(raw, "an email address");
        if (!addr.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new IllegalArgumentException("That email address does not look right.");
        }
        String s = subject == null ? "" : subject.trim();
        String b = body == null ? "" : body.trim();
        String q = "";
        if (!s.isEmpty()) q = "subject=" + enc(s);
        // With only a body the query is "?body=..."; with both it is "?subject=...&body=...".
        if (!b.isEmpty()) q += (q.isEmpty() ? "" : "&") + "body=" + enc(b);
        return "mailto:" + addr + (q.isEmpty() ? "" : "?" + q);
    }

    /**
     * Coordinates as a geo URI.
     */
    public static String geo(String latIn, String lonIn) {
        double lat;
        double lon;
        try {
            // Commas become dots before parsing, so "51,5072" reads as 51.5072, and an unparseable
            // value from either field becomes the single message below.
            lat = Double.parseDouble(need(latIn, "the latitude").replace(',', '.'));
            lon = Double.parseDouble(need(lonIn, "the longitude").replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Latitude and longitude are numbers, for example 51.5072 and -0.1276.");
        }
        // The bounds are inclusive, so 90 and -180 are accepted. Six decimals are written, so
        // -0.1276 becomes -0.127600.
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
            throw new IllegalArgumentException("Latitude is between -90 and 90, longitude between -180 and 180.");
        }
        // US locale keeps the decimal point a dot on every phone.
        return String.format(Locale.US, "geo:%.6f,%.6f", lat, lon);
    }

    /**
     * A social profile link from a username or number. A full web link is
     * used as is.
     */
    public static String social(String network, String raw) {
        // One leading @ is removed, so "@name" and "name" give the same link. A value that is
        // already an http(s) link, in any case, is returned before the network is even checked.
        String v = need(raw, "the name or number").replaceAll("^@", "");
        if (v.matches("(?i)^https?://.*")) return v;
        if ("whatsapp".equals(network)) {
            return "https://wa.me/" + number(v).replace("+", "");
        }
        // The other networks take 1 to 60 letters, digits, dots, underscores or hyphens. An
        // unlisted network reaches the final exception only after the name has passed this check.
        if (!v.matches("[A-Za-z0-9._-]{1,60}")) {
            throw new IllegalArgumentException("Use the name only, without spaces.");
        }
        if ("instagram".equals(network)) return "https://instagram.com/" + v;
        if ("facebook".equals(network)) return "https://facebook.com/" + v;
        if ("tiktok".equals(network)) return "https://www.tiktok.com/@" + v;
        throw new IllegalArgumentException("Unknown profile type.");
    }

    /** Open a specific Android app by its package name. */
    public static String appPackage(String raw) {
        String pkg = need(raw, "the app's package name");
        // At least two dot-separated segments are needed, each starting with a letter:
        // "com.whatsapp" passes, while "whatsapp" and "com.1app" fail.
        if (!pkg.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")) {
            throw new IllegalArgumentException("A package name looks like com.whatsapp.");
        }
        return pkg;
    }

    /**
     * A vCard 3.0 contact. Only the fields that were filled in are written,
     * so nothing blank gets stored.
     */
    public static String vcard(String name, String phone, String email,
                               String org, String url) {
        String fn = need(name, "a name");
        // Split on the last space: everything before is first/middle, the
        // last word is the surname.
        StringBuilder out = new StringBuilder();
        // Every line ends in CRLF. vcardName accepts both CRLF and bare LF when reading.
        out.append("BEGIN:VCARD\r\n");
        out.append("VERSION:3.0\r\n");
        String given = fn;
        String family = "";
        // The check is sp > 0, so a single word becomes the given name with an empty surname, and
        // "Ann Marie Lee" gives the line N:Lee;Ann Marie;;;.
        int sp = fn.lastIndexOf(' ');
        if (sp > 0) {
            given = fn.substring(0, sp);
            family = fn.substring(sp + 1);
        }
        // N holds five semicolon-separated parts: surname, then given name, then three empty
        // parts.
        out.append("N:").append(vesc(family)).append(';').append(vesc(given)).append(";;;\r\n");
        out.append("FN:").append(vesc(fn)).append("\r\n");
        if (org != null && !org.trim().isEmpty()) {
            out.append("ORG:").append(vesc(org)).append("\r\n");
        }
        if (phone != null && !phone.trim().isEmpty()) {
            // The phone goes through number(), so a phone that is filled in but unusable throws
            // and no card is built at all.
            out.append("TEL;TYPE=CELL:").append(number(phone)).append("\r\n");
        }
        if (email != null && !email.trim().isEmpty()) {
            // The email is escaped with vesc but is not checked against the pattern that mail()
            // uses.
            out.append("EMAIL:").append(vesc(email)).append("\r\n");
        }
        if (url != null && !url.trim().isEmpty()) {
            out.append("URL:").append(url.trim()).append("\r\n");
        }
        out.append("END:VCARD\r\n");
        return out.toString();
    }

    /** The FN line of a stored vCard, for showing a label. */
    public static String vcardName(String vcard) {
        if (vcard == null) return "";
        // The split allows an optional CR, so either line ending works, and the first line
        // starting with FN in any case wins.
        for (String line : vcard.split("\r?\n")) {
            if (line.toUpperCase(Locale.UK).startsWith("FN")) {
                int c = line.indexOf(':');
                if (c > 0) {
                    // The text after the first colon is returned with \, and \; turned back into ,
                    // and ;.
                    return line.substring(c + 1).replace("\\,", ",").replace("\\;", ";").trim();
                }
            }
        }
        return "";
    }

    /** Add one TLV: two byte tag, two byte length, value. */
    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        // Tag and length are written high byte first, so tag 0x1045 with a 5-byte value writes 10
        // 45 00 05 and then the value.
        out.write((tag >> 8) & 0xff);
        out.write(tag & 0xff);
        int n = value.length;
        out.write((n >> 8) & 0xff);
        out.write(n & 0xff);
        out.write(value, 0, n);
    }

    /**
     * A Wi-Fi credential payload. An empty password means an open network.
     */
    public static byte[] wifi(String ssidIn, String pass) {
        try {
            byte[] ssid = need(ssidIn, "the Wi-Fi network name").getBytes("UTF-8");
            String p = pass == null ? "" : pass;
            // The 32 limit counts UTF-8 bytes, so eleven three-byte characters (33 bytes) fail.
            if (ssid.length > 32) {
                throw new IllegalArgumentException("A Wi-Fi name is at most 32 characters.");
            }
            boolean open = p.isEmpty();
            // The password length counts Java chars, so "password" at 8 chars is the shortest
            // accepted.
            if (!open && (p.length() < 8 || p.length() > 63)) {
                throw new IllegalArgumentException("A Wi-Fi password is 8 to 63 characters. Leave it empty for an open network.");
            }
            // The inner TLVs are collected first so their total length is known when they are
            // wrapped in the 0x100E TLV below.
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            tlv(in, 0x1026, new byte[]{0x01});                       // network index
            tlv(in, 0x1045, ssid);                                   // SSID
            tlv(in, 0x1003, new byte[]{0, (byte) (open ? 0x01 : 0x20)}); // authentication: open or WPA2-PSK
            tlv(in, 0x100F, new byte[]{0, (byte) (open ? 0x01 : 0x08)}); // encryption: open or AES
            tlv(in, 0x1027, p.getBytes("UTF-8"));                    // password
            tlv(in, 0x1020, new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}); // any MAC
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // find() and findKey() descend into this 0x100E wrapper to read the SSID and password
            // back out.
            tlv(out, 0x100E, in.toByteArray());
            return out.toByteArray();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Could not build the Wi-Fi record.");
        }
    }

    /** The network name inside a wifi() payload, used to label it. */
    public static String wifiName(byte[] payload) {
        try {
            // A null payload or any out-of-range read ends in the catch and gives "".
            return find(payload, 0, payload.length, 0);
        } catch (Exception e) {
            return "";
        }
    }

    /** Walk the TLV stream for the SSID, looking into a credential wrapper. */
    private static String find(byte[] b, int pos, int end, int depth) throws Exception {
        // Each step needs a full four-byte header. A declared length that runs past end stops the
        // walk, and the first 0x1045 value found is decoded as UTF-8.
        while (pos + 4 <= end) {
            int tag = ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
            int len = ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
            pos += 4;
            if (pos + len > end) break;
            if (tag == 0x1045) {
                return new String(b, pos, len, "UTF-8");
            }
            // The walk descends into 0x100E wrappers at most two levels deep. An empty inner
            // result lets the scan go on to the sibling TLVs.
            if (tag == 0x100E && depth < 2) {
                String inner = find(b, pos, pos + len, depth + 1);
                if (!inner.isEmpty()) return inner;
            }
            pos += len;
        }
        return "";
    }

    /** Which NTAG chips a message of the given size in bytes fits on. */
    public static String fit(int bytes) {
        // Each cut-off is inclusive: 137 bytes fits all three chips, 138 to 492 starts at NTAG215,
        // 493 to 868 fits NTAG216 only, and 869 fits none.
        if (bytes <= 137) {
            return "Needs " + bytes + " bytes. Fits NTAG213, NTAG215 and NTAG216.";
        }
        if (bytes <= 492) {
            return "Needs " + bytes + " bytes. Too big for NTAG213. Fits NTAG215 and NTAG216.";
        }
        if (bytes <= 868) {
            return "Needs " + bytes + " bytes. Fits NTAG216 only.";
        }
        return "Needs " + bytes + " bytes. Too big for NTAG213, NTAG215 and NTAG216.";
    }

    /**
     * A 4 byte NTAG password derived from the typed one with SHA-256.
     */
    public static byte[] pwdBytes(String password) {
        // A null password is treated as empty and rejected by the length check.
        String s = password == null ? "" : password;
        if (s.length() < 4) {
            throw new IllegalArgumentException("Use at least 4 characters.");
        }
        try {
            // A fixed prefix is added before hashing, and the first four digest bytes are kept.
            // The same typed password therefore always gives the same four bytes.
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(("tapmark-tag:" + s).getBytes("UTF-8"));
            return new byte[]{d[0], d[1], d[2], d[3]};
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not make the password.");
        }
    }

    /**
     * The NDEF bytes wrapped as a TLV for the chip's user memory: a 0x03
     * block, the terminator, padding to a page boundary.
     */
    public static byte[] tlvPages(byte[] msg) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x03);
        int n = msg.length;
        // Lengths up to 254 take one byte; 255 and above take 0xFF followed by a two-byte
        // big-endian length. A 20-byte message gives 03 14, then the 20 bytes, then FE, which is
        // 23 bytes, padded to 24.
        if (n < 0xff) {
            o.write(n);
        } else {
            o.write(0xff);
            o.write((n >> 8) & 0xff);
            o.write(n & 0xff);
        }
        o.write(msg, 0, n);
        o.write(0xfe); // end of message
        while (o.size() % 4 != 0) o.write(0x00);
        return o.toByteArray();
    }

    /**
     * A Bluetooth pairing payload: a two byte little endian length followed
     * by the address in reversed byte order.
     */
    public static byte[] bluetooth(String address) {
        // Colons, hyphens and whitespace are removed, so "AA:BB:CC:DD:EE:FF", "AA-BB-CC-DD-EE-FF"
        // and "AABBCCDDEEFF" are the same input.
        String mac = need(address, "the Bluetooth address").replaceAll("[:\\-\\s]", "");
        if (!mac.matches("[0-9A-Fa-f]{12}")) {
            throw new IllegalArgumentException("A Bluetooth address looks like AA:BB:CC:DD:EE:FF.");
        }
        byte[] out = new byte[8];
        out[0] = 8; // total length, low byte
        out[1] = 0; // total length, high byte
        // Reverse the address bytes.
        for (int i = 0; i < 6; i++) {
            int h = 5 - i;
            // When i is 0 the loop reads the hex pair at h = 5, so "AABBCCDDEEFF" fills out[2..7]
            // with FF EE DD CC BB AA.
            out[i + 2] = (byte) Integer.parseInt(mac.substring(h * 2, h * 2 + 2), 16);
        }
        return out;
    }

    /**
     * A Google review link. A full link is used as is; a bare Place ID
     * becomes the review address.
     */
    public static String review(String raw) {
        String v = need(raw, "the Google Place ID");
        if (v.matches("(?i)^https?://.*")) return v;
        // A Place ID here is 20 to 300 letters, digits, underscores or hyphens.
        if (!v.matches("[A-Za-z0-9_-]{20,300}")) {
            throw new IllegalArgumentException("A Place ID is a long code that usually starts with ChIJ. You can also paste a full review link.");
        }
        return "https://search.google.com/local/writereview?placeid=" + v;
    }

    /** The Play Store page for an app, from its package name. */
    public static String playLink(String raw) {
        // This reuses appPackage, so an invalid name throws the same message.
        return "https://play.google.com/store/apps/details?id=" + appPackage(raw);
    }

    /** A payment link: pasted as is, or from a PayPal.me name. */
    public static String payLink(String raw) {
        String v = need(raw, "a payment link or PayPal.me name");
        // A link here must have no whitespace after the scheme, unlike social() and review(),
        // which accept any text after http(s)://. Otherwise the value must be 2 to 40 letters or
        // digits.
        if (v.matches("(?i)^https?://\\S+")) return v;
        if (!v.matches("[A-Za-z0-9]{2,40}")) {
            throw new IllegalArgumentException("Paste a full payment link, or type a PayPal.me name without spaces.");
        }
        return "https://paypal.me/" + v;
    }

    /**
     * A calendar event link. The date is plain YYYY-MM-DD and the time a
     * 24 hour HH:MM. The event runs to the next hour.
     */
    public static String calendar(String title, String date, String time, String where) {
        String t = need(title, "a title");
        String d = need(date, "the date");
        String tm = need(time, "the start time");
        if (!d.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new IllegalArgumentException("Type the date as 2027-03-15.");
        }
        // These patterns check only the shape, and the range check follows. A one-digit hour is
        // allowed, so "9:05" on "2027-03-15" starts at "20270315T090500".
        if (!tm.matches("\\d{1,2}:\\d{2}")) {
            throw new IllegalArgumentException("Type the time as 14:30.");
        }
        int hh = Integer.parseInt(tm.substring(0, tm.indexOf(':')));
        int mm = Integer.parseInt(tm.substring(tm.indexOf(':') + 1));
        int month = Integer.parseInt(d.substring(5, 7));
        int day = Integer.parseInt(d.substring(8, 10));
        if (hh > 23 || mm > 59 || month < 1 || month > 12 || day < 1 || day > 31) {
            throw new IllegalArgumentException("Check the date and time.");
        }
        String start = d.replace("-", "") + "T" + String.format(Locale.UK, "%02d%02d00", hh, mm);
        // One hour later, cut off at the end of the day.
        String end;
        // An event at 23:xx ends at 23:59:00 instead of running into the next day, so 23:30 gives
        // a 29-minute event, while 14:30 ends at "T153000". No time zone suffix is written.
        if (hh == 23) {
            end = d.replace("-", "") + "T235900";
        } else {
            end = d.replace("-", "") + "T" + String.format(Locale.UK, "%02d%02d00", hh + 1, mm);
        }
        // Start and end are joined by a slash. The title is percent-encoded, and a location is
        // added only when it is non-blank.
        String url = "https://calendar.google.com/calendar/render?action=TEMPLATE"
                + "&text=" + enc(t) + "&dates=" + start + "/" + end;
        if (where != null && !where.trim().isEmpty()) {
            url += "&location=" + enc(where.trim());
        }
        return url;
    }

    /**
     * A Wi-Fi payload as the classic WIFI: QR string, so the recipient can
     * scan it straight from the screen instead of holding the tag.
     */
    public static String wifiQr(byte[] payload) {
        try {
            // With SSID "Home;1" and password "secret12" the result is
            // "WIFI:T:WPA;S:Home\;1;P:secret12;;". An open network gives "WIFI:T:nopass;S:Home;;",
            // and a missing SSID gives "".
            String ssid = find(payload, 0, payload.length, 0);
            String pass = findKey(payload, 0, payload.length, 0);
            if (ssid.isEmpty()) return "";
            return "WIFI:T:" + (pass.isEmpty() ? "nopass" : "WPA")
                    + ";S:" + qesc(ssid) + ";"
                    + (pass.isEmpty() ? "" : "P:" + qesc(pass) + ";") + ";";
        } catch (Exception e) {
            return "";
        }
    }

    /** Escape a value for the WIFI: string: backslash, ;, ,, : and ". */
    private static String qesc(String s) {
        // Backslashes go first so the backslashes added by the later escapes are not doubled.
        return s.replace("\\", "\\\\")
                .replace(";", "\\;")
                .replace(",", "\\,")
                .replace(":", "\\:")
                .replace("\"", "\\\"");
    }

    /** Like find(), but looking for the password (0x1027) instead. */
    private static String findKey(byte[] b, int pos, int end, int depth) throws Exception {
        // The bounds and depth rules match find(). The first 0x1027 found is returned even when it
        // is empty, and wifiQr reads that as an open network.
        while (pos + 4 <= end) {
            int tag = ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
            int len = ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
            pos += 4;
            if (pos + len > end) break;
            if (tag == 0x1027) {
                return new String(b, pos, len, "UTF-8");
            }
            if (tag == 0x100E && depth < 2) {
                String inner = findKey(b, pos, pos + len, depth + 1);
                if (!inner.isEmpty()) return inner;
            }
            pos += len;
        }
        return "";
    }

    /**
     * One CSV row, ready to append: every field in quotes, the old Excel
     * trick of a leading apostrophe for anything that looks like a formula.
     */
    public static String csv(String... fields) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // A null field is written as an empty quoted field, and with no fields at all the row
            // is just CRLF.
            String f = fields[i] == null ? "" : fields[i];
            // "=SUM(A1)" is written as "'=SUM(A1)". Inner quotes are doubled, so He said "hi"
            // becomes "He said ""hi""".
            if (f.length() > 0 && "=+-@".indexOf(f.charAt(0)) >= 0) {
                f = "'" + f; // spreadsheets will not run it as a formula
            }
            if (i > 0) b.append(',');
            b.append('"').append(f.replace("\"", "\"\"")).append('"');
        }
        return b.append("\r\n").toString();
    }

    /**
     * What a chip of the given capacity in bytes can hold, in plain words.
     */
    public static String fits(int capacity) {
        // Zero or below means the size is unknown. The bands are under 60, 60 to 199, 200 to 599,
        // and 600 and above.
        if (capacity <= 0) {
            return "This chip did not say how much it holds.";
        }
        if (capacity < 60) {
            return "Very small. A short link fits. Use a short Tapmark tag link for anything longer.";
        }
        if (capacity < 200) {
            return "Fits a link, phone number, short text, email or Wi-Fi. A full contact card is usually too big: write a link to a contact or business page instead.";
        }
        if (capacity < 600) {
            return "Fits everything, including a full contact card or several records together.";
        }
        return "Large chip. Fits everything, including a long contact card with notes and several records.";
    }

    /**
     * Whether a link goes through the scan counter's /t/ or /b/ paths.
     */
    public static boolean counted(String url) {
        if (url == null) return false;
        // The link is lowercased with the ROOT locale so mixed case still matches. Only these
        // three https prefixes count, so plain http links return false.
        String u = url.toLowerCase(Locale.ROOT);
        return u.startsWith("https://tapmark.example/t/") || u.startsWith("https://www.tapmark.example/t/") || u.startsWith("https://tapmark.example/b/");
    }

    /** NTAG config page number for an NTAG21x ID byte, -1 if unknown. */
    public static int ntagCfgPage(int id) {
        // Only the low byte of id is compared, and any other value gives -1.
        switch (id & 0xff) {
            case 0x0F: return 0x29;
            case 0x11: return 0x83;
            case 0x13: return 0xE3;
            default: return -1;
        }
    }
}
