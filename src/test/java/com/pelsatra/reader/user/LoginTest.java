/*
 * Checks signing in on the login screen and binding a phone to a WeChat account, driving real
 * screens against the test server. me() reads the server's record of whichever account the app
 * holds, so each test can check what the server stored. The first test tries a wrong SMS code and
 * then signs in through WeChat. The second signs in with WeChat, binds a free number, then tries a
 * number that another account already uses.
 */
package com.pelsatra.reader.user;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookmine.PhoneBindActivity;
import com.pelsatra.reader.bookmine.PhoneWxActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.view.Find;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** Signing in (SMS code, WeChat on the login screen) and binding a phone to a WeChat account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LoginTest {

    /**
     * Runs once before any test of the class, so the server is up before the first screen is
     * started.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void leave() {
        Accounts.leave();
    }

    private Store.User me() {
        // Looks the account up by the cuid the app holds at the time of the call. A test that
        // changes accounts must call it again to see the new one.
        return AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid);
    }

    @Test
    public void wrongCodeIsRefusedThenWeChatSignsIn() throws Exception {
        Accounts.guest(runner);
        Activity login = runner.start(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        EditText phone = login.findViewById(R.id.Phone);
        // Ten digits: the send button stays disabled until the number has eleven, as the next two
        // steps show.
        phone.setText("1380000002");
        assertFalse(login.findViewById(R.id.SendCode).isEnabled());
        phone.setText("13800000021");
        assertTrue(login.findViewById(R.id.SendCode).isEnabled());
        runner.tap("SendCode");
        assertEquals("发送成功!!!", toast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.CountDown).getVisibility());

        ((EditText) login.findViewById(R.id.Code)).setText(AppRunner.startServer().smsCode("13800000021") + "1");
        runner.tap("Bind");
        assertEquals("验证码错误", toast());
        assertFalse(login.isFinishing());
        // The refused code leaves the app with no account and the screen still open.
        assertTrue(UserAccount.isCuidEmpty());

        runner.tap("ThirdPartBinding");
        assertEquals("登录成功！", toast());
        assertTrue(login.isFinishing());
        // The server marks the account that signed in as bound to WeChat.
        assertTrue(me().bindWx);
    }

    @Test
    public void weChatAccountBindsAPhoneButNotOneOfAnotherAccount() throws Exception {
        // Creates an account that owns 13800000022, then switches back to a guest, so that number
        // belongs to another account later in the test.
        Accounts.signedIn(runner, "13800000022");
        Accounts.guest(runner);
        runner.start(PhoneWxActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        runner.tap("rl_wx");
        // Keeps the server record of the WeChat account signed in here, before the bind screen is
        // opened.
        Store.User weChat = me();

        Activity bind = runner.start(PhoneBindActivity.createIntent(RuntimeEnvironment.getApplication()));
        Accounts.signIn(runner, bind, "13800000023");
        assertEquals("绑定成功！", toast());
        assertTrue(bind.isFinishing());
        assertEquals("13800000023", weChat.mobile);

        // a number that already signs in another account: the screen offers to sign in with it
        bind = runner.start(PhoneBindActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The number of the account made at the start of the test, so the server refuses to bind
        // it and the screen shows its dialog.
        Accounts.signIn(runner, bind, "13800000022");
        Find.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该手机号已被其他账号绑定，如需换绑请先登录原账号进行换绑操作");
        runner.tap("DialogConfirm");
        assertEquals(LoginActivity.class, runner.current().getClass());
        // Confirming the dialog opens the login screen and leaves the earlier binding unchanged.
        assertEquals("13800000023", weChat.mobile);
    }
}
