/*
 * Checks that every bridge call before setup fails with a not-initialized error. After setup, the
 * accept-all or refuse-all choice made on the notice must be what the queries answer.
 */
package io.fenmelio.appconsent.unity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppConsentAndroidUnityBridgeTest {

    AppConsentAndroidUnityBridge bridge = new AppConsentAndroidUnityBridge();

    /**
     * Clicks the given button on the latest alert dialog and runs its handlers; false when no
     * dialog is showing, which is how the test sees that a notice was not shown again.
     */
    static boolean notice(int button) {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        if(dlg == null || !dlg.isShowing()) return false;

        dlg.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    /**
     * Five answers in a fixed order, compared as whole arrays below.
     */
    boolean[] queries() {
        return new boolean[]{bridge.consentGiven(), bridge.userAcceptAll(), bridge.allConsentablesAllowed(),
                bridge.extraVendorAllowed("v1"), bridge.consentableAllowed(1, 0)};
    }

    @Test
    public void everyCallBeforeSetupThrows() throws Exception {
        for(Method method : AppConsentAndroidUnityBridge.class.getDeclaredMethods()) {
            if(method.getName().equals("setup") || method.getName().contains("$")) continue;

            // Arguments are chosen by parameter count; for example, a two-parameter method gets 1
            // and 0, so every method checked must take none, one string or two ints.
            Object[][] args = {{}, {"v1"}, {1, 0}};
            try {
                method.invoke(bridge, args[method.getParameterCount()]);
                fail(method.getName());
            } catch (InvocationTargetException e) {
                // invoke wraps what the method throws, so the message is read from the cause.
                assertTrue(e.getCause().getMessage().startsWith("The ACNotice native bridge is not yet initialized"));
            }
        }
    }

    @Test
    public void noticeStoresTheChoiceThatTheQueriesAnswer() {
        bridge.setup(RuntimeEnvironment.getApplication(), "key", true);
        assertTrue(bridge.isSubjectToGDPR());
        // new boolean[5] is all false: before any choice, every query is expected false.
        assertArrayEquals(new boolean[5], queries());

        bridge.presentNotice();
        assertTrue(notice(DialogInterface.BUTTON_POSITIVE));
        // After accept-all, everything is true; type codes 0 to 8 are allowed, while 9 and -1 are
        // expected to be refused.
        assertArrayEquals(new boolean[]{true, true, true, true, true}, queries());
        for(int code = 0; code <= 8; code++) assertTrue(bridge.consentableAllowed(7, code));
        assertFalse(bridge.consentableAllowed(7, 9));
        assertFalse(bridge.consentableAllowed(7, -1));

        bridge.presentNotice();
        // Once a choice is stored, presentNotice is expected to show nothing, while
        // presentSettings shows it again; refusing keeps consentGiven true and turns the other
        // queries false.
        assertFalse(notice(DialogInterface.BUTTON_POSITIVE));
        bridge.presentSettings();
        assertTrue(notice(DialogInterface.BUTTON_NEGATIVE));
        assertArrayEquals(new boolean[]{true, false, false, false, false}, queries());

        bridge.clearConsents();
        // clearConsents is expected to drop the stored choice.
        assertFalse(bridge.consentGiven());
    }
}
