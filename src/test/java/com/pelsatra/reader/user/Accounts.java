package com.pelsatra.reader.user;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.UserAccount;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user's account as the tests need it: a fresh guest, a sign-in by SMS code, the last toast. */
public final class Accounts {
    private Accounts() {
    }

    /** This device as a guest: no cloud account, a new device login (as the splash makes it). */
    public static void guest(AppRunner runner) throws Exception {
        UserAccount.getInstance().cuid = "";
        UserAccount.getInstance().relogin();
        for (int i = 0; i < 20 && UserAccount.isLoggedOut(); i++) {
            runner.settle(500);
        }
    }

    /** Types the mobile and the code the server sent into the login screen and signs in. */
    public static void signIn(AppRunner runner, Activity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.Phone)).setText(mobile);
        runner.tap("SendCode");
        ((EditText) login.findViewById(R.id.Code)).setText(AppRunner.startServer().smsCode(mobile));
        runner.tap("Bind");
    }

    /** A guest who signs in by SMS code on the login screen. */
    public static void signedIn(AppRunner runner, String mobile) throws Exception {
        guest(runner);
        signIn(runner, runner.start(LoginActivity.createIntent(RuntimeEnvironment.getApplication())), mobile);
    }

    /** Leaves this device a guest without VIP: the account lives on in memory for the tests that follow. */
    public static void leave() {
        UserAccount.getInstance().cuid = "";
        UserAccount.getInstance().vip = 0;
        UserAccount.getInstance().svip = 0;
        UserAccount.getInstance().vipEnd = 0;
    }

    /** The text of the last toast shown. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ShadowToast.getLatestToast().getView() instanceof TextView
                ? ((TextView) ShadowToast.getLatestToast().getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
