package uk.co.alverio.nfctools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

/** Payloads from typed text, labels back out, tag memory, CSV rows and counted links. */
public class RecTest {

    private static void refused(String message, Runnable build) {
        try {
            build.run();
            fail("Accepted input that should give: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void buildersMakePayloadsFromTypedText() {
        assertEquals("+440207946", Rec.number("+44 (0)20-7946"));
        assertEquals("tel:07700900123", Rec.tel("07700 900123"));
        assertEquals("sms:07700900?body=Hi%20there", Rec.sms("07700 900", "Hi there"));
        assertEquals("mailto:a@b.example?subject=Hi%20you&body=x%2By", Rec.mail(" a@b.example ", "Hi you", "x+y"));
        assertEquals("geo:51.507200,-0.127600", Rec.geo("51,5072", "-0.1276"));
        assertEquals("https://instagram.com/name", Rec.social("instagram", "@name"));
        assertEquals("com.whatsapp", Rec.appPackage("com.whatsapp"));
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann Marie;;;\r\nFN:Ann Marie Lee\r\nORG:A\\;B\\, Ltd\r\n"
                        + "TEL;TYPE=CELL:0207946\r\nEMAIL:ann@x.example\r\nURL:https://x.example\r\nEND:VCARD\r\n",
                Rec.vcard("Ann Marie Lee", "0207 946", "ann@x.example", "A;B, Ltd", "https://x.example"));
        byte[] wifi = Rec.wifi("Home", "");
        // Six inner TLVs of 5, 8, 6, 6, 4 and 10 bytes inside a 0x100E wrapper.
        assertEquals(43, wifi.length);
        assertArrayEquals(new byte[]{0x10, 0x0E, 0x00, 39, 0x10, 0x26, 0x00, 0x01, 0x01, 0x10, 0x45, 0x00, 0x04, 'H'},
                Arrays.copyOf(wifi, 14));
        assertArrayEquals(new byte[]{8, 0, 0x01, (byte) 0xEE, (byte) 0xDD, (byte) 0xCC, (byte) 0xBB, (byte) 0xAA},
                Rec.bluetooth("AA-BB-CC-DD-EE-01"));
        assertEquals("https://search.google.com/local/writereview?placeid=ChIJ0123456789abcdefg",
                Rec.review("ChIJ0123456789abcdefg"));
        assertEquals("https://play.google.com/store/apps/details?id=com.app.x", Rec.playLink("com.app.x"));
        assertEquals("https://paypal.me/AnnLee", Rec.payLink("AnnLee"));
        assertEquals("https://calendar.google.com/calendar/render?action=TEMPLATE&text=Team%20meet"
                        + "&dates=20270315T090500/20270315T100500&location=Room%201",
                Rec.calendar("Team meet", "2027-03-15", "9:05", " Room 1 "));
    }

    @Test
    public void phoneNumbersKeepOnlyALeadingPlus() {
        assertEquals("+123", Rec.number("+12+3"));
        assertEquals("1234", Rec.number("12+34"));
        refused("That phone number does not look right.", () -> Rec.number("+12"));
        refused("Type a phone number.", () -> Rec.tel("  "));
        refused("That phone number does not look right.", () -> Rec.vcard("Ann", "ab", null, null, null));
    }

    @Test
    public void linksTakeTheirOwnShapes() {
        assertEquals("mailto:a@b.example?body=Hello", Rec.mail("a@b.example", null, " Hello "));
        assertEquals("geo:90.000000,-180.000000", Rec.geo("90", "-180"));
        assertEquals("https://wa.me/447700900123", Rec.social("whatsapp", "+44 7700 900123"));
        assertEquals("https://www.tiktok.com/@a.b", Rec.social("tiktok", "a.b"));
        assertEquals("HTTPS://x.example/me", Rec.social("nowhere", "HTTPS://x.example/me"));
        assertEquals("https://x.example/r", Rec.review("https://x.example/r"));
        assertEquals("https://pay.example/x", Rec.payLink("https://pay.example/x"));
        assertEquals("https://calendar.google.com/calendar/render?action=TEMPLATE&text=Late"
                + "&dates=20271231T233000/20271231T235900", Rec.calendar("Late", "2027-12-31", "23:30", null));
    }

    @Test
    public void badInputIsRefusedWithAReadableMessage() {
        refused("That email address does not look right.", () -> Rec.mail("a@b", null, null));
        refused("Latitude and longitude are numbers, for example 51.5072 and -0.1276.", () -> Rec.geo("x", "1"));
        refused("Latitude is between -90 and 90, longitude between -180 and 180.", () -> Rec.geo("91", "0"));
        refused("Use the name only, without spaces.", () -> Rec.social("facebook", "a b"));
        refused("Unknown profile type.", () -> Rec.social("nowhere", "name"));
        refused("A package name looks like com.whatsapp.", () -> Rec.playLink("com.1app"));
        refused("A Wi-Fi name is at most 32 characters.", () -> Rec.wifi("ééééééééééééééééé", ""));
        refused("A Wi-Fi password is 8 to 63 characters. Leave it empty for an open network.", () -> Rec.wifi("Home", "short"));
        refused("A Bluetooth address looks like AA:BB:CC:DD:EE:FF.", () -> Rec.bluetooth("AA:BB"));
        refused("A Place ID is a long code that usually starts with ChIJ. You can also paste a full review link.",
                () -> Rec.review("ChIJshort"));
        refused("Paste a full payment link, or type a PayPal.me name without spaces.", () -> Rec.payLink("https://pay.example/x y"));
        refused("Type a title.", () -> Rec.calendar(" ", "2027-03-15", "9:05", null));
        refused("Type the date as 2027-03-15.", () -> Rec.calendar("A", "15/03/2027", "9:05", null));
        refused("Type the time as 14:30.", () -> Rec.calendar("A", "2027-03-15", "2pm", null));
        refused("Check the date and time.", () -> Rec.calendar("A", "2027-13-15", "9:05", null));
    }

    @Test
    public void labelsReadBackWhatWasBuilt() {
        assertEquals("Lee, Ann", Rec.vcardName(Rec.vcard("Lee, Ann", null, null, null, null)));
        assertEquals("Bo", Rec.vcardName("BEGIN:VCARD\nfn:Bo\n"));
        assertEquals("", Rec.vcardName("BEGIN:VCARD\r\nEND:VCARD\r\n"));
        byte[] wifi = Rec.wifi("Home;1", "secret12");
        assertEquals("Home;1", Rec.wifiName(wifi));
        assertEquals("WIFI:T:WPA;S:Home\\;1;P:secret12;;", Rec.wifiQr(wifi));
        assertEquals("WIFI:T:nopass;S:Home;;", Rec.wifiQr(Rec.wifi("Home", null)));
        assertEquals("", Rec.wifiName(Arrays.copyOf(wifi, 10)));
        assertEquals("", Rec.wifiName(null));
        assertEquals("", Rec.wifiQr(new byte[]{0x10, 0x27, 0x00, 0x01, 'x'}));
    }

    @Test
    public void tagMemoryIsSized() {
        assertEquals("Needs 137 bytes. Fits NTAG213, NTAG215 and NTAG216.", Rec.fit(137));
        assertEquals("Needs 138 bytes. Too big for NTAG213. Fits NTAG215 and NTAG216.", Rec.fit(138));
        assertEquals("Needs 868 bytes. Fits NTAG216 only.", Rec.fit(868));
        assertEquals("Needs 869 bytes. Too big for NTAG213, NTAG215 and NTAG216.", Rec.fit(869));
        assertEquals("This chip did not say how much it holds.", Rec.fits(0));
        assertTrue(Rec.fits(59).startsWith("Very small."));
        assertTrue(Rec.fits(199).startsWith("Fits a link"));
        assertTrue(Rec.fits(200).startsWith("Fits everything"));
        assertTrue(Rec.fits(600).startsWith("Large chip."));

        byte[] small = Rec.tlvPages(new byte[20]);
        assertEquals(24, small.length);
        assertArrayEquals(new byte[]{0x03, 20}, Arrays.copyOf(small, 2));
        assertEquals((byte) 0xFE, small[22]);
        byte[] big = Rec.tlvPages(new byte[255]);
        assertEquals(260, big.length);
        assertArrayEquals(new byte[]{0x03, (byte) 0xFF, 0x00, (byte) 0xFF}, Arrays.copyOf(big, 4));
        assertEquals((byte) 0xFE, big[259]);

        assertEquals(0x83, Rec.ntagCfgPage(0x11));
        assertEquals(0x29, Rec.ntagCfgPage(0x10F));
        assertEquals(-1, Rec.ntagCfgPage(0x12));
        // SHA-256 of "tapmark-tag:abcd" starts 18 1f 90 3b.
        assertArrayEquals(new byte[]{0x18, 0x1f, (byte) 0x90, 0x3b}, Rec.pwdBytes("abcd"));
        refused("Use at least 4 characters.", () -> Rec.pwdBytes(null));
    }

    @Test
    public void csvRowsAndCountedLinks() {
        assertEquals("\"'=SUM(A1)\",\"He said \"\"hi\"\"\",\"\"\r\n", Rec.csv("=SUM(A1)", "He said \"hi\"", null));
        assertEquals("\r\n", Rec.csv());
        assertTrue(Rec.counted("HTTPS://Tapmark.example/T/ab"));
        assertTrue(Rec.counted("https://www.tapmark.example/t/ab"));
        assertTrue(Rec.counted("https://tapmark.example/b/ab"));
        assertFalse(Rec.counted("http://tapmark.example/t/ab"));
        assertFalse(Rec.counted(null));
    }
}
