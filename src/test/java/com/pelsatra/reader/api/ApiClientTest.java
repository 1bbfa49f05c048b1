package com.pelsatra.reader.api;

import static org.junit.Assert.assertEquals;

import com.pelsatra.reader.AppInfo;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.JsonUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** A signed request: the server reads the account's credentials and the request data from the fields. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void signedRequestCarriesTheAccountAndTheData() throws Exception {
        UserAccount account = UserAccount.getInstance();
        account.relogin();
        new AppRunner().settle(2000);

        // the token names the account: its profile comes back
        Map<String, String> params = ApiClient.buildParams("/index/user_v0200/index", "");
        JSONObject answer = JsonUtil.parse(ApiClient.getInstance().post("/index/user_v0200/index", params).blockingFirst());
        assertEquals("SN000", ServerHelper.handleServerNo(answer));
        assertEquals(account.uid, JsonUtil.getInt(JsonUtil.getObject(answer, "ResultData"), "uid"));

        // the data field carries the request object
        JSONObject data = JsonUtil.newObject();
        JsonUtil.put(data, "wid", 1002);
        answer = JsonUtil.parse(ApiClient.getInstance().post("/index/work/info",
                ApiClient.buildParams("/index/work/info", ApiClient.encode(data))).blockingFirst());
        assertEquals("剑起青萍", JsonUtil.getString(JsonUtil.getObject(JsonUtil.getObject(answer, "ResultData"), "info"), "title"));

        // the signature covers every other field, sorted by name, with the secret
        TreeMap<String, String> fields = new TreeMap<>(params);
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(ApiClient.md5(text + AppInfo.API_SECRET), sign);
    }
}
