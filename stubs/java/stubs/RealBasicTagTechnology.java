package stubs;

import org.robolectric.annotation.Implements;

/**
 * Part of the card stand-in. Robolectric's own shadow of BasicTagTechnology fakes connect() with a
 * flag and never reaches the tag's service, so no block could be read. This empty shadow replaces
 * it (robolectric.properties), and the real MifareClassic code talks to {@link CardStub}.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class RealBasicTagTechnology {
}
