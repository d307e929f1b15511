/*
 * Runs the two blocking HTTP steps of a third-party login: getRpResult fetches pc and pci for a
 * key and nickname, and getCqResult sends that pc back to obtain the session and login cookies.
 */
package com.youdao.bigbang.util;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.CqResult;
import com.youdao.bigbang.data.RpResult;
import com.youdao.bigbang.http.DictHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * Returns null on any non-200 status; network and JSON errors, including a missing pc or pci
     * key, are thrown to the caller.
     */
    public static RpResult getRpResult(String thirdPartKey, String nickName) throws Exception {
        RpResult rpResult = null;
        String url = String.format(LoginConsts.RP_URL, thirdPartKey, nickName);
        HttpResponse response = DictHttpClient.getResponse(url, null, null);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
            String pc = jsonObject.getString("pc");
            String pci = jsonObject.getString("pci");
            rpResult = new RpResult(pc, pci);
        }
        return rpResult;
    }

    /**
     * Every exception is swallowed, so null means either a non-200 status or a failure anywhere in
     * the exchange.
     */
    public static CqResult getCqResult(String pc) {
        try {
            Map<String, String> headParams = new HashMap<String, String>();
            headParams.put("DICT-PC", pc);
            HttpResponse response = DictHttpClient
                    .getResponse(LoginConsts.CQ_URL, headParams, null);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String dict_sess = DictHttpClient.parseCookie(response.getAllHeaders(), "DICT_SESS");
                String dict_login = DictHttpClient.parseCookie(response.getAllHeaders(),
                        "DICT_LOGIN");
                return new CqResult(dict_sess, dict_login);
            }
        } catch (Exception e) {
        }
        return null;
    }

}
