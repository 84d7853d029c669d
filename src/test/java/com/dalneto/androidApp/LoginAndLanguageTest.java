/*
 * Checks the LoginWithAmazon and I18n native modules as JS calls them, launching MainActivity only
 * where a test needs an activity. Sign-in results are read from the newest emitted event payload,
 * logout from the resolved promise and the module's log, and the current language from the promise
 * value.
 */
package com.dalneto.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginAndLanguageTest {

    /**
     * Starts a login, then pauses and resumes the activity so the user is back before the result
     * is read. The token comes from the newest OnLoginSuccess payload, so each call sees its own
     * result.
     */
    private static String signIn(ActivityController<MainActivity> controller, LoginWithAmazonModule login) {
        login.login();
        controller.pause().resume();
        return (String) JsSide.lastPayload("OnLoginSuccess").get("accessToken");
    }

    @Test
    public void loginDeliversAFreshTokenWhenTheUserIsBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LoginWithAmazonModule login = JsSide.module("LoginWithAmazon");

        String first = signIn(controller, login);
        String second = signIn(controller, login);

        assertTrue(first != null && !first.isEmpty());
        assertNotEquals(first, second);
    }

    @Test
    public void loginWithoutAnActivityReportsTheError() {
        // No activity is built in this test, so login has none to start from.
        LoginWithAmazonModule login = JsSide.module("LoginWithAmazon");

        login.login();

        assertEquals("activity is null", JsSide.lastPayload("OnLoginError").get("message"));
    }

    @Test
    public void constantsNameTheEventsAndLogoutSignsOut() {
        LoginWithAmazonModule login = JsSide.module("LoginWithAmazon");

        assertEquals(Map.of("OnLoginSuccess", "OnLoginSuccess", "OnLoginError", "OnLoginError"), login.getConstants());
        JsSide.Result loggedOut = new JsSide.Result();
        login.logout(loggedOut);
        assertTrue(loggedOut.resolved);
        assertTrue(ShadowLog.getLogsForTag("LoginWithAmazonModule").stream()
                .anyMatch(log -> log.msg.equals("logout success")));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void currentLanguageIsLanguageAndCountry() {
        // The fr-rCA qualifier sets the locale to French in Canada, which is expected back as
        // language-country.
        JsSide.Result result = new JsSide.Result();
        ((I18nModule) JsSide.module("I18n")).getCurrentLanguage(result);
        assertEquals("fr-CA", result.value);
    }
}
