/*
 * Exercises NewtonToken against the real preferences of the Robolectric application. The tests
 * cover which stored token a new instance adopts, how a saved or deleted autologin token only
 * takes effect at logout, and how the token type follows the prefix. Robolectric clears
 * preferences between tests, so each test starts with no stored token.
 */
package com.mileren.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mileren.newton.NewtonToken.NewtonTokenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewtonTokenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NewtonUtils utils = new NewtonUtils();

    @Test
    public void usesTheStoredAutologinTokenElseAnAnonymousOne() {
        NewtonToken anonymous = new NewtonToken(context, utils);
        assertTrue(anonymous.getCurrentUserToken().startsWith("A_"));

        // The preferences file preffile and the key AUTOLOGIN_TOKEN are where NewtonToken is
        // expected to find a saved token.
        utils.setPreferenceValueStr(context, "preffile", "AUTOLOGIN_TOKEN", "U_42");
        assertEquals("U_42", new NewtonToken(context, utils).getCurrentUserToken());

        // A bare U with no underscore is expected to be rejected, so the new instance falls back
        // to an anonymous token.
        utils.setPreferenceValueStr(context, "preffile", "AUTOLOGIN_TOKEN", "U");
        assertTrue(new NewtonToken(context, utils).getCurrentUserToken().startsWith("A_"));
    }

    @Test
    public void savedTokenTakesEffectAtLogoutAndDeletedOneLeavesAnAnonymousToken() {
        NewtonToken token = new NewtonToken(context, utils);
        String anonymous = token.getCurrentUserToken();

        // The surrounding spaces are expected to be trimmed, since after logout the token is
        // exactly U_7.
        token.saveAutologinToken("  U_7  ");
        assertEquals(anonymous, token.getCurrentUserToken());
        token.logout();
        assertEquals("U_7", token.getCurrentUserToken());

        token.deleteAutologinToken();
        token.logout();
        assertTrue(token.getCurrentUserToken().startsWith("A_"));
        // A new anonymous token is generated rather than the first one reused.
        assertNotEquals(anonymous, token.getCurrentUserToken());
    }

    @Test
    public void theTypeComesFromThePrefix() {
        NewtonToken token = new NewtonToken(context, utils);
        String[] prefixes = {"A_", "U_", "C_", "N_", "E_", "X_"};
        NewtonTokenType[] types = {NewtonTokenType.A_TOKEN, NewtonTokenType.U_TOKEN, NewtonTokenType.C_TOKEN,
                NewtonTokenType.N_TOKEN, NewtonTokenType.E_TOKEN, NewtonTokenType.A_TOKEN};
        for (int i = 0; i < prefixes.length; i++) {
            // X_ is not a known prefix and is expected to count as A_TOKEN; prefixes[i] labels the
            // assertion if it fails.
            token.setCurrentUserToken(prefixes[i] + "1");
            assertEquals(prefixes[i], types[i], token.getCurrentUserTokenType());
        }
    }
}
