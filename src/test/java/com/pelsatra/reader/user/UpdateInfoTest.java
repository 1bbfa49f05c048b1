/*
 * Checks the profile screen for a signed-in account: its id and masked phone number, saving with
 * nothing changed, and changing the nickname and avatar. enterNickname opens the nickname dialog,
 * types the name and confirms. The avatar step plays both outside screens, the gallery and the
 * cropper, by answering their started intents in order. It then checks that the uploaded bytes
 * come back from the account's new avatar address.
 */
package com.pelsatra.reader.user;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.view.Find;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.Store;

/** 个人资料: the signed-in account's id and nickname, a new nickname saved on the server, refused names, a new avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class UpdateInfoTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    @After
    public void leave() {
        Accounts.leave();
    }

    /**
     * Must be called while the profile screen is the current one, since it taps that screen's item
     * and then reads the dialog it opens.
     */
    private void enterNickname(String name) throws Exception {
        runner.tap("nickNameItem");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.NicknameInput)).setText(name);
        runner.tap("NicknameConfirm");
    }

    @Test
    public void nicknameIsChangedOnTheServerAndOddNamesAreRefused() throws Exception {
        Accounts.signedIn(runner, "13800000061");
        Store.User me = AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid);
        Activity info = runner.start(UpdateInfoActivity.createIntent(RuntimeEnvironment.getApplication()));
        String page = Find.texts(info.getWindow().getDecorView()).toString();
        // The phone number shows only its first three and last four digits: 13800000061 appears as
        // 138****0061.
        assertTrue(page, page.contains(me.cuid) && page.contains("138****0061"));
        runner.tap("submit");
        // Saving with nothing changed is refused with a message rather than sent to the server.
        assertEquals("个人资料未变化", toast());

        enterNickname("书虫 小王!");
        // The space and "!" count as special characters, so the name is refused.
        assertEquals("昵称不能包含特殊符号！", toast());
        enterNickname("书虫小王");
        assertEquals("修改成功！", toast());
        assertEquals("书虫小王", me.nickname);
        // The new name must reach both the server record and the account the app holds.
        assertEquals("书虫小王", UserAccount.getInstance().nickname);

        // a new avatar: picked from the gallery, cropped, uploaded; the account's avatar address then serves it
        runner.tap("headItem");
        Find.tap(Find.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选取"));
        ShadowActivity screen = shadowOf(info);
        // Answers the gallery intent with a picked image URI; the screen then starts the crop
        // intent read next.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // Starts with the JPEG start-of-image bytes 0xFF 0xD8, followed by three arbitrary bytes.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // Writes the cropped image where the crop intent asked for its output, before the crop
        // result is delivered.
        Files.write(Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg);
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Leaves time for the upload and the server's reply.
        runner.settle(4000);
        assertEquals("修改成功！", toast());
        // Fetching the new avatar address must return exactly the five bytes written above.
        assertArrayEquals(jpeg, new URL(UserAccount.getInstance().avatar).openStream().readAllBytes());
        runner.tap("submit");
        // Once the avatar is saved, nothing is pending, so saving again reports no change.
        assertEquals("个人资料未变化", toast());
    }
}
