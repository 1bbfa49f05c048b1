/*
 * Robolectric tests of the ranking screen and the category screen, run against the test server
 * started once per class. page finds the view of the attached fragment of a given type, and titles
 * reads the first text of each row of that view's list. titles reads getChildAt rather than the
 * adapter, so it depends on the tall w400dp-h3000dp window, which keeps every row of these short
 * lists laid out as a child. Each tap is followed by runner.settle so that the server's reply is
 * shown before it is read.
 */
package com.pelsatra.reader.rank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** 排行榜 (boys' and girls' charts, four rankings each) and 分类 (category grids, then the books of one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RankTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    /**
     * Returns the view of the first attached fragment of the type; when none is found, an
     * AssertionError names the type.
     */
    private View page(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Book titles of a ranking, in rank order. */
    private static List<String> titles(View page) {
        RecyclerView list = page.findViewById(R.id.RecyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(Find.texts(list.getChildAt(i)).get(0));
        }
        return out;
    }

    private Activity open(View v) throws Exception {
        Find.tap(v);
        runner.settle(2000);
        return runner.current();
    }

    @Test
    public void chartsShowEachRankingOfEachSex() throws Exception {
        UserAccount.getInstance().preferSex = 1;
        Activity rank = runner.start(RankActivity.newIntent(RuntimeEnvironment.getApplication()));
        View boys = page(rank, BoyRankFragment.class);
        assertEquals("[剑起青萍, 星河渡口, 城南旧事务所, 长安花事]", titles(boys).toString());
        // rb_update switches the boys' page to another ranking, which lists three titles in its
        // own order.
        Find.tap(boys.findViewById(R.id.rb_update));
        runner.settle(1000);
        assertEquals("[城南旧事务所, 剑起青萍, 星河渡口]", titles(boys).toString());

        // Tapping the 女生榜 label brings up the girls' page, which is found afterwards by its
        // fragment type.
        Find.tap(Find.text(rank.getWindow().getDecorView(), "女生榜"));
        runner.settle(1000);
        View girls = page(rank, GirlRankFragment.class);
        assertEquals("[长安花事, 雨停在周五, The Lighthouse Keeper's Ledger, 星河渡口]", titles(girls).toString());
        // rb_pursue narrows the girls' page to a two-title ranking.
        Find.tap(girls.findViewById(R.id.rb_pursue));
        runner.settle(1000);
        assertEquals("[长安花事, The Lighthouse Keeper's Ledger]", titles(girls).toString());

        assertEquals(BookDetailActivity.class, open(Find.text(girls, "长安花事")).getClass());
    }

    @Test
    public void categoriesOfEachSexOpenTheirBooks() throws Exception {
        Activity sort = runner.start(SortActivity.createIntent(RuntimeEnvironment.getApplication()));
        View root = sort.getWindow().getDecorView();
        Find.text(root, " · 男生分类 · ");
        Find.text(root, "都市");
        Find.tap(root.findViewById(R.id.girl));
        runner.settle(1000);
        Find.text(root, " · 女生分类 · ");
        // Tapping 现言 in the girls' category grid opens SortListActivity for that category, which
        // lists the single book 雨停在周五.
        Activity books = open(Find.text(page(sort, GirlSortFragment.class), "现言"));
        assertEquals(SortListActivity.class, books.getClass());
        Find.text(books.getWindow().getDecorView(), "现言");
        Find.text(books.getWindow().getDecorView(), "雨停在周五");
        assertEquals(1, Find.count(books.findViewById(R.id.RecyclerView)));
    }
}
