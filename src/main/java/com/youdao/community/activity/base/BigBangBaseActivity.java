package com.youdao.community.activity.base;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Community screens: the hooks of the app's own BigBangBaseActivity on top of the AppCompat
 * BaseActivity, so the screens can use a support toolbar as their action bar.
 */
public abstract class BigBangBaseActivity extends BaseActivity {

    /**
     * Shared by all community screens.
     */
    private static RequestQueue sRequestQueue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout is set, then controls, then page data.
        onReadIntent(savedInstanceState);
        setContentView(layoutId());
        onInitControls();
        onInit();
    }

    public final RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection conn = super.createConnection(url);
                    // Redirects are not followed by the connection itself.
                    conn.setInstanceFollowRedirects(false);
                    return conn;
                }
            });
        }
        return sRequestQueue;
    }

    /**
     * 读取 intent 数据
     */
    protected abstract void onReadIntent(Bundle savedInstanceState);

    /**
     * 返回布局的id
     */
    protected abstract int layoutId();

    /**
     * 控件初始化操作
     */
    protected abstract void onInitControls();

    /**
     * 页面数据初始化
     */
    protected abstract void onInit();
}
