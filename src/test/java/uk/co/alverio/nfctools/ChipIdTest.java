package uk.co.alverio.nfctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tag links and chip names. */
public class ChipIdTest {

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void aCodeBecomesALinkThatReadsBackAsTheCode() {
        String link = ChipId.toUrl(" Aa12 ");
        assertEquals("https://taglinks.example/t/aa12", link);
        assertEquals("aa12", ChipId.codeFromUrl(link));
        assertTrue(ChipId.sameLink(link + "//", " HTTPS://TAGLINKS.EXAMPLE/t/AA12"));
    }

    @Test
    public void typedLinksAreCheckedAndOnlyOurOwnGiveACode() {
        assertEquals("https://shop.example/a", ChipId.toUrl("shop.example/a"));
        assertEquals("HTTP://Shop.Example", ChipId.toUrl("HTTP://Shop.Example"));
        assertNull(ChipId.toUrl("   "));
        assertNull(ChipId.toUrl("shop .example"));
        assertNull(ChipId.toUrl("mailto:a@b.example"));
        assertNull(ChipId.toUrl("localhost/a"));
        assertNull(ChipId.toUrl("https://localhost"));
        assertNull(ChipId.toUrl(null));
        assertEquals("bb34", ChipId.codeFromUrl("http://www.TagLinks.example/t/BB34/"));
        assertNull(ChipId.codeFromUrl("https://taglinks.example/t/bb34/x"));
        assertNull(ChipId.codeFromUrl("https://taglinks.example/t/bb3"));
        assertFalse(ChipId.sameLink(null, null));
        assertFalse(ChipId.sameLink("https://a.example/x", "https://a.example/y"));
    }

    @Test
    public void chipBytesAreNamed() {
        assertEquals("04:A1", ChipId.hex(bytes(0x04, 0xA1)));
        assertEquals("NXP", ChipId.maker(0x04));
        assertEquals("between 512 bytes and 1K", ChipId.storage(0x13));
        assertEquals("NTAG216 (888 bytes)", ChipId.ntagVersion(bytes(0, 4, 4, 2, 1, 0, 0x13, 3)));
        assertEquals("MIFARE DESFire EV2 between 256 bytes and 512 bytes (v1.2.5)",
                ChipId.desfireVersion(bytes(4, 1, 1, 0x12, 5, 0x11, 5)));
        assertEquals("MIFARE Classic 4K", ChipId.fromSak(0x18));
        assertEquals("likely NTAG215", ChipId.fromNdefSize(504));
    }

    @Test
    public void oddOrShortBytesFallBack() {
        assertEquals("", ChipId.hex(null));
        assertEquals("NXP", ChipId.maker(0x104));
        assertEquals("maker code 99", ChipId.maker(0x99));
        assertEquals("4K", ChipId.storage(0x18));
        assertEquals("256 bytes", ChipId.storage(0x10));
    }

    @Test
    public void type2VersionsAreNamedByFamilyProductAndSize() {
        assertNull(ChipId.ntagVersion(bytes(0, 4, 4, 2, 1, 0, 0x0F)));
        assertEquals("Type 2 chip from Infineon (version 00:05:04:02:01:00:0F:03)",
                ChipId.ntagVersion(bytes(0, 5, 4, 2, 1, 0, 0x0F, 3)));
        assertEquals("NTAG210 (48 bytes)", ChipId.ntagVersion(bytes(0, 4, 4, 1, 1, 0, 0x0B, 3)));
        assertEquals("NTAG family (version 00:04:04:02:01:00:15:03)", ChipId.ntagVersion(bytes(0, 4, 4, 2, 1, 0, 0x15, 3)));
        assertEquals("NTAG213 TT (tamper tag)", ChipId.ntagVersion(bytes(0, 4, 4, 2, 3, 0, 0x0F, 3)));
        assertEquals("NTAG I2C 2K", ChipId.ntagVersion(bytes(0, 4, 4, 5, 2, 1, 0x15, 3)));
        assertEquals("MIFARE Ultralight EV1 (128 bytes, MF0UL21)", ChipId.ntagVersion(bytes(0, 4, 3, 1, 1, 0, 0x0E, 3)));
        assertEquals("NXP Type 2 chip (version 00:04:07:01:01:00:0E:03)", ChipId.ntagVersion(bytes(0, 4, 7, 1, 1, 0, 0x0E, 3)));
    }

    @Test
    public void secureVersionsAreNamedByTypeAndGeneration() {
        assertNull(ChipId.desfireVersion(bytes(4, 1, 1, 0x30, 0, 0x18)));
        assertEquals("Secure chip from STMicroelectronics (4K)", ChipId.desfireVersion(bytes(2, 1, 1, 0x30, 0, 0x18, 5)));
        assertEquals("MIFARE DESFire (first generation, MF3ICD40) 4K (v0.0.0)", ChipId.desfireVersion(bytes(4, 0x81, 1, 0, 0, 0x18, 5)));
        assertEquals("MIFARE DESFire EV3 4K (v3.0.0)", ChipId.desfireVersion(bytes(4, 1, 1, 0x30, 0, 0x18, 5)));
        assertEquals("MIFARE DESFire 4K (v0.2.0)", ChipId.desfireVersion(bytes(4, 1, 1, 0x02, 0, 0x18, 5)));
        assertEquals("MIFARE Ultralight family (secure)", ChipId.desfireVersion(bytes(4, 3, 1, 0x30, 0, 0x18, 5)));
        assertEquals("NTAG 424 DNA / NTAG 413 DNA (256 bytes)", ChipId.desfireVersion(bytes(4, 4, 1, 0x30, 0, 0x10, 5)));
        assertEquals("NTAG DNA family (256 bytes)", ChipId.desfireVersion(bytes(4, 4, 1, 0x20, 0, 0x10, 5)));
        assertEquals("NXP secure chip, type 0A (4K)", ChipId.desfireVersion(bytes(4, 0x0A, 1, 0x30, 0, 0x18, 5)));
    }

    @Test
    public void sakAndCapacityGuesses() {
        assertEquals("MIFARE Classic 1K", ChipId.fromSak(0x108));
        assertEquals("Unknown NFC-A chip (SAK 42)", ChipId.fromSak(0x42));
        assertEquals("likely NTAG213 or NTAG203", ChipId.fromNdefSize(130));
        assertNull(ChipId.fromNdefSize(200));
    }
}
