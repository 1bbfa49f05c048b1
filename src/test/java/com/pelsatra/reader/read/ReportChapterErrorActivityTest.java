/*
 * Opens book 1001 at chapter index 1, taps the middle of the page for the menu, then taps navError
 * to open the report form and checks the book title and chapter label it shows. The form is
 * submitted twice: first with no error type, which must leave the form open and send nothing, then
 * with options and text filled in. After the second submit the form finishes and the last report
 * in the server's store carries each field. lastReport reads the server's store directly.
 */
package com.pelsatra.reader.read;

import static com.pelsatra.reader.read.Reader.lastToast;
import static com.pelsatra.reader.read.Reader.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import server.Server;
import server.Store;

/** The chapter error report, opened from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportChapterErrorActivityTest {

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

    /** The reports the server has received (the server keeps them in its store). */
    @SuppressWarnings("unchecked")
    static JsonObject lastReport() throws Exception {
        // Store keeps the received reports in a private field named feedback, so the field is made
        // accessible through reflection.
        Field f = Store.class.getDeclaredField("feedback");
        f.setAccessible(true);
        // The list is read while holding the store object's monitor.
        synchronized (server.store()) {
            List<JsonObject> list = (List<JsonObject>) f.get(server.store());
            // Gives the newest report, or null when the server has received none yet.
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    @Test
    public void aReportOfTheChapterReachesTheServerAndClosesTheForm() throws Exception {
        ReadActivity a = reader.open(1001, 1);
        // A tap in the middle of the page opens the reader's menu, where navError lives.
        reader.tapPage(a, 0.5f, 0.5f);
        reader.runner.tap("navError");
        Activity form = reader.runner.current();
        assertTrue(String.valueOf(form), form instanceof ReportChapterErrorActivity);
        assertEquals("星河渡口", text(form, R.id.readStartBookTitle));
        // The chapter index is 0-based and the label is 1-based: index 1 shows as 第2章.
        assertEquals("第2章", text(form, R.id.chapterSort));

        // Nothing is sent without an error type.
        JsonObject before = lastReport();
        reader.runner.tap("submit");
        assertEquals("请选择错误类型！", lastToast());
        assertFalse(form.isFinishing());
        // Uses == on purpose: a new report object, even one equal in content, would fail this
        // check.
        assertTrue(lastReport() == before);

        ((CompoundButton) form.findViewById(R.id.option3)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.option2)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.option2)).setChecked(false);
        ((CompoundButton) form.findViewById(R.id.option1)).setChecked(true);
        ((EditText) form.findViewById(R.id.suggest)).setText("第二段有错字");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000000");
        // Options 3 and 1 end up ticked and option 2 ends up unticked, which matches the expected
        // err_type "3,1" below in the order they were ticked.
        reader.runner.tap("submit");
        assertTrue(form.isFinishing());
        assertEquals("提交成功！", lastToast());
        JsonObject sent = lastReport();
        assertEquals("1001", sent.get("wid").getAsString());
        assertEquals("100102", sent.get("cid").getAsString());
        assertEquals("3,1", sent.get("err_type").getAsString());
        assertEquals("第二段有错字", sent.get("content").getAsString());
        assertEquals("13800000000", sent.get("phone").getAsString());
    }
}
