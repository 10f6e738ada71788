/*
 * Part of the NFC tag stand-in (see TagStandIn): takes IsoDep over from Robolectric's own shadow,
 * so that IsoDep connects and answers GET_VERSION through ShadowTagTechnology like NfcA and Ndef.
 */
package nfctag;

import android.nfc.tech.IsoDep;
import org.robolectric.annotation.Implements;

@Implements(IsoDep.class)
public class ShadowIsoDep extends ShadowTagTechnology {
}
