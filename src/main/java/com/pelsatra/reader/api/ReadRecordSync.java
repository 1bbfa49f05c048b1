/*
 * Sends one book's reading position to the server, but only while an account is signed in. The
 * fields go into a JSON object, are signed by ApiClient.buildParams and are posted with the raw
 * service. No scheduler is set, so the call runs on the thread that calls sync.
 */
package com.pelsatra.reader.api;

import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.JsonUtil;

import org.json.JSONObject;

import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Sends the reading position of a book to the account's reading history
 * (POST /index/user/add_history, data {wid, cid, order, pos, readtime}: the same fields
 * /index/user/user_history answers with; order is 1-based like there).
 */
public class ReadRecordSync {

    public static void sync(Book book) {
        if (book == null || UserAccount.isLoggedOut()) {
            return;
        }
        JSONObject data = JsonUtil.newObject();
        JsonUtil.put(data, "wid", book.id);
        JsonUtil.put(data, "cid", book.lastId);
        // Local order starts at 0, so a book at lastOrder 0 is sent as order 1.
        JsonUtil.put(data, "order", book.lastOrder + 1);
        JsonUtil.put(data, "pos", book.lastPos);
        JsonUtil.put(data, "readtime", book.lastDate);
        String path = "/index/user/add_history";
        Map<String, String> params = ApiClient.buildParams(path, ApiClient.encode(data));
        // No Disposable is kept, and a network error is only printed.
        ApiClient.getInstance().post(path, params).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String response) {
                // If the parsed root is null the code is "", which handleErrorCode ignores, so
                // that answer stays silent.
                String code = ServerHelper.handleServerNo(JsonUtil.parse(response));
                if (!"SN000".equals(code)) {
                    ApiClient.handleErrorCode(code);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
