package com.pelsatra.reader.read;

import static com.pelsatra.reader.read.Reader.loader;
import static com.pelsatra.reader.read.Reader.page;
import static com.pelsatra.reader.read.Reader.shownDialog;
import static com.pelsatra.reader.read.Reader.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdManager;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookmine.VipCenterActivity;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.read.view.ForceVideoAdDialog;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import server.Server;
import server.Store;

/** What stands between the reader and the text: the VIP chapter limit, the chapter-start ad page, the shelf prompt on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityGatesTest {

    static Server server;
    final Reader reader = new Reader();

    @BeforeClass
    public static void server() {
        server = AppRunner.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        reader.closeAll();
    }

    @Test
    public void theChapterStartAdPageCoversTheNextChapterUntilItsNextButton() throws Exception {
        AdManager.getInstance(RuntimeEnvironment.getApplication()).fetchStrategies();
        for (int i = 0; i < 50 && AdManager.getStrategy(RuntimeEnvironment.getApplication(), "8") == null; i++) {
            reader.runner.settle(100);
        }
        // Place 8 (ads.json chapter_start 3) is due from the 2nd chapter, so it is loaded there for the 3rd.
        ReadActivity a = reader.open(1001, 1);
        reader.runner.settle(3000); // reads the page a while: the ad for the next chapter loads meanwhile
        reader.flip(a, 0.9f, 0.8f);
        assertEquals(2, loader(a).getChapterIndex());
        View adPage = a.findViewById(R.id.read_chapter_start_ad_pageview);
        assertEquals(View.VISIBLE, adPage.getVisibility());
        assertEquals("第三章 回声", text(a, R.id.chapter_start_ad_title));
        assertEquals("本章开始", text(a, R.id.chapter_start_ad_tip));
        // The page under it takes no taps.
        reader.flip(a, 0.9f, 0.8f);
        assertEquals(2, loader(a).getChapterIndex());
        reader.runner.tap("chapter_start_ad_next");
        assertEquals(View.GONE, adPage.getVisibility());
        assertTrue(page(a), page(a).startsWith("第三章 回声|"));
    }

    @Test
    public void leavingABookNotOnTheShelfOffersToShelveIt() throws Exception {
        Book book = new Book();
        book.id = 1003;
        BookShelfRepository.deleteBooks(Collections.singletonList(book));
        reader.runner.settle(300);

        // Close: leave without shelving.
        ReadActivity a = reader.open(1003, 0);
        reader.pressBack(a);
        Dialog prompt = shownDialog();
        assertNotNull(prompt);
        assertEquals("城南旧事务所", Reader.text(prompt.getWindow().getDecorView(), R.id.tv_book_dialog));
        reader.runner.tap("iv_close_dialog");
        assertTrue(a.isFinishing());
        assertFalse(BookShelfRepository.isOnShelf(1003));

        // Confirm: shelve, then leave.
        a = reader.open(1003, 0);
        reader.pressBack(a);
        assertNotNull(shownDialog());
        reader.runner.tap("tv_confirm_dialog");
        assertTrue(a.isFinishing());
        assertTrue(BookShelfRepository.isOnShelf(1003));

        // A shelved book leaves at once.
        a = reader.open(1003, 0);
        Dialog before = ShadowDialog.getLatestDialog();
        reader.pressBack(a);
        assertTrue(a.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void theChapterLimitStopsANonVipReaderUntilTheServerMakesHimVip() throws Exception {
        UserAccount account = UserAccount.getInstance();
        account.login(false);
        // Signed in once the account's own preferences file is open (a device login, or the profile of a signed-in user).
        for (int i = 0; i < 50 && (account.uid <= 0 || account.prefs != IntPreferenceHelper.getPrefs("user_info_" + account.uid)); i++) {
            reader.runner.settle(100);
        }
        assertTrue(account.uid > 0);
        assertFalse(UserAccount.isVip());
        AdManager.getInstance(RuntimeEnvironment.getApplication()).fetchStrategies();
        for (int i = 0; i < 50 && (IntPreferenceHelper.getInt(account.uid, "KEY_ASTRICT_CHAPTER") == 0
                || IntPreferenceHelper.getInt(account.uid, "KEY_ASTRICT_CHAPTER_NO") == 0); i++) {
            reader.runner.settle(100);
        }
        // The server's limits (ads.json): after 10 chapter opens, from the 4th chapter on.
        assertEquals(10, IntPreferenceHelper.getInt(account.uid, "KEY_ASTRICT_CHAPTER"));
        assertEquals(3, IntPreferenceHelper.getInt(account.uid, "KEY_ASTRICT_CHAPTER_NO"));
        // As the version check stores the server's version_check, and a reader who opened 10 chapters already.
        int examine = IntPreferenceHelper.getInt(account.uid, "TO_EXAMINE_STATUS");
        int count = IntPreferenceHelper.getInt(account.uid, "KEY_COUNT_CHAPTER");
        IntPreferenceHelper.putInt(account.uid, "TO_EXAMINE_STATUS", 1);
        IntPreferenceHelper.putInt(account.uid, "KEY_COUNT_CHAPTER", 10);
        Reader.popupJustShown();
        try {
            readUpToTheLimitAndThenAsVip(account);
            IntPreferenceHelper.putInt(account.uid, "KEY_COUNT_CHAPTER", 10);
            watchTheVideoAtTheGate(account);
        } finally {
            IntPreferenceHelper.putInt(account.uid, "TO_EXAMINE_STATUS", examine);
            IntPreferenceHelper.putInt(account.uid, "KEY_COUNT_CHAPTER", count);
        }
    }

    /** The gate's video button plays the reward video; only a rewarded video starts the count again. */
    private void watchTheVideoAtTheGate(UserAccount account) throws Exception {
        reader.closeAll();
        ReadActivity a = reader.open(1001, 3);
        AdData plan = AdManager.getStrategy(a, "23").getAdData().get(0);
        int shown = plan.exposedCnt;
        reader.runner.tap("ll_video_ad");
        assertEquals(shown + 1, plan.exposedCnt);
        assertNull(shownDialog());
        // Nobody was rewarded: the gate is back at the next chapter opened.
        reader.closeAll();
        reader.open(1002, 3);
        assertTrue(String.valueOf(shownDialog()), shownDialog() instanceof ForceVideoAdDialog);
        RewardVideoAD.rewardNextShow();
        reader.runner.tap("ll_video_ad");
        assertNull(shownDialog());
        assertEquals(1, IntPreferenceHelper.getInt(account.uid, "KEY_COUNT_CHAPTER"));
        reader.closeAll();
        reader.open(1004, 3);
        assertNull(shownDialog());
    }

    private void readUpToTheLimitAndThenAsVip(UserAccount account) throws Exception {
        ReadActivity a = reader.open(1001, 2);
        // The chapter shown first counts once.
        assertEquals(11, IntPreferenceHelper.getInt(account.uid, "KEY_COUNT_CHAPTER"));
        assertNull(shownDialog());

        // The menu's next-chapter button opens the 4th chapter: the gate comes at once and Back does not close it.
        reader.tapPage(a, 0.5f, 0.5f);
        reader.tap(a, "navNext");
        assertEquals(3, loader(a).getChapterIndex());
        Dialog gate = shownDialog();
        assertTrue(String.valueOf(gate), gate instanceof ForceVideoAdDialog);
        gate.onBackPressed();
        assertTrue(gate.isShowing());
        reader.runner.tap("ll_reward");
        assertTrue(String.valueOf(reader.runner.current()), reader.runner.current() instanceof VipCenterActivity);

        // Only the server's account opens VIP; the 4th chapter then reads without the gate.
        Store.User user = server.store().user(account.uid);
        user.memberLevel = 1;
        user.vipEnd = (int) (System.currentTimeMillis() / 1000) + 86400;
        try {
            UserAccount.refreshUserInfo();
            reader.runner.settle(1000);
            assertTrue(UserAccount.isVip());
            reader.runner.current().finish();
            a.finish();
            int dialogs = ShadowDialog.getShownDialogs().size();
            ReadActivity b = reader.open(1001, 3);
            assertEquals(3, loader(b).getChapterIndex());
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog d : shown.subList(dialogs, shown.size())) {
                assertFalse(d instanceof ForceVideoAdDialog);
            }
        } finally {
            user.memberLevel = 0;
            user.vipEnd = 0;
            UserAccount.refreshUserInfo();
            reader.runner.settle(1000);
        }
        assertFalse(UserAccount.isVip());
    }
}
