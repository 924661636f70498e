/*
 * Checks, apart from any running job, the helpers that start-up rests on: input validation, the
 * AES cipher, the activities' portrait orientation, the login states of UserSession, ViewArcList's
 * accessibility event and the word codec.
 */
package com.welrerel.play.wordcloud.social;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.impulse.utils.CodeCodec;
import in.impulse.utils.InputValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the license, login, register and sync jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * Runs one validation rule on a fresh field and also checks its side effect: a null result
     * must come with the error "bad" on the field, and any other result with no error.
     */
    private String validate(int rule, String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        String result = InputValidator.validateInput(rule, field, "bad");
        assertEquals(result == null ? "bad" : null, field.getError() == null ? null : field.getError().toString());
        return result;
    }

    @Test
    public void inputValidatorTrimsAndAppliesEachRule() {
        // Rule 1 returns an email trimmed of spaces. Under rule 2, "Ann 2" passes while a hyphen
        // or empty text fails. Rule 3 passes any text that is not blank, and rule 9 rejects even
        // plain text.
        assertEquals("ann@example.com", validate(1, "  ann@example.com "));
        assertNull(validate(1, "ann@"));
        assertEquals("Ann 2", validate(2, "Ann 2"));
        assertNull(validate(2, "ann-2"));
        assertNull(validate(2, ""));
        assertEquals("x", validate(3, "x"));
        assertNull(validate(3, "   "));
        assertNull(validate(9, "anything"));
    }

    @Test
    public void aesCipherDecryptsWhatItEncryptsUnderTheSameKeyAndIv() throws Exception {
        // The same key and IV decrypt the sealed text back to the plain text, and changing one
        // character of the IV changes the sealed text. Input that does not decrypt gives null
        // rather than an exception.
        AesCipher cipher = new AesCipher("YOUR_PRE_COMMON_KEY", "42ab100");
        String sealed = cipher.encrypt("session-key");
        assertEquals("session-key", new AesCipher("YOUR_PRE_COMMON_KEY", "42ab100").decrypt(sealed));
        assertNotEquals(sealed, new AesCipher("YOUR_PRE_COMMON_KEY", "42ab101").encrypt("session-key"));
        assertNull("a message that does not decrypt", cipher.decrypt("AAAA"));
    }

    /** The fragments keep their state only in fields, so turning the device must not recreate an activity. */
    @Test
    public void everyActivityStaysInPortrait() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (Class<?> activity : new Class<?>[] {LoadingActivity.class, ActivityHome.class, PickFriendsActivity.class})
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(app, activity), 0).screenOrientation);
    }

    @Test
    public void userSessionLoginStatesFollowWhatIsStored() {
        AuricApp app = (AuricApp) RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "id");
        UserSession session = new UserSession(app.getPreferences(), app);
        // The state falls from 3 on an empty store to 1 once the push id is the "-1" that
        // needsGcmId flags, then to 2 with email, name and password, and to 0 with session key,
        // session id and user id.
        assertEquals(3, session.getLoginState());
        session.setGcmId("-1");
        assertTrue(session.needsGcmId());
        assertEquals(1, session.getLoginState());
        session.setEmail("ann@example.com", false);
        session.setScreenName("Ann", false);
        session.setPassword("pw", true);
        assertEquals(2, session.getLoginState());
        session.setSessionKey("k");
        session.setSessionId("s");
        session.setUserId("1");
        assertEquals(0, session.getLoginState());
        session.loadSession();
        assertEquals("the password set with simple=true is not stored", 1, session.getLoginState());
    }

    @Test
    public void viewArcListAnswersAScreenReaderThatAsksForItsSelection() {
        in.impulse.utils.ViewArcList arc = new in.impulse.utils.ViewArcList(RuntimeEnvironment.getApplication());
        android.view.accessibility.AccessibilityEvent event = android.view.accessibility.AccessibilityEvent.obtain();
        arc.onInitializeAccessibilityEvent(event);
        // ViewArcList must mark the accessibility event enabled when it fills it in.
        assertTrue(event.isEnabled());
    }

    @Test
    public void codeCodecPacksWordsAndFindsPrefixes() {
        CodeCodec codec = new CodeCodec();
        // The code of "A" is 1 shifted to bit 55, and a twelve-letter word survives encode and
        // decode.
        assertEquals(1L << 55, codec.encode("A"));
        assertEquals("ABSTRACTIONS", codec.decode(codec.encode("ABSTRACTIONS")));
        long[] codes = {codec.encode("CAT"), codec.encode("CATS"), codec.encode("DOG")};
        java.util.Arrays.sort(codes);
        assertTrue(codec.containsCode(codes, "CATS"));
        // containsCode finds a stored word or any prefix of one, such as DO of DOG. It rejects a
        // word that is neither, such as CAB, and one that sorts past the last code, such as ZEBRA.
        assertTrue(codec.containsCode(codes, "DO"));
        assertFalse(codec.containsCode(codes, "CAB"));
        assertFalse(codec.containsCode(codes, "ZEBRA"));
    }
}
