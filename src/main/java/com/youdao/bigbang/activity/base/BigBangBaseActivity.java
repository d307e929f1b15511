/*
 * Sets the order of startup steps for subclasses in onCreate: read intent data, set the layout,
 * run Injector, init controls, then init page data. All instances share one Volley request queue.
 */
package com.youdao.bigbang.activity.base;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.youdao.bigbang.annotation.Injector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BigBangBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onReadIntent(savedInstanceState);
		setContentView(layoutId());
		// Runs after setContentView, so the layout is in place, and before onInitControls, which
		// can rely on what it sets.
		Injector.inject(this, this);
		onInitControls();
		onInit();
	}

	/**
	 * Static, so the first activity that asks creates the queue with its own context and later
	 * activities reuse it.
	 */
	private static  RequestQueue mRequestQueue = null;

	public final RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this,new HurlStack(){
				@Override
				protected HttpURLConnection createConnection(URL url) throws IOException {

					HttpURLConnection conn = super.createConnection(url);
					// The connection does not follow redirects, so a 3xx response goes back to
					// Volley as is.
					conn.setInstanceFollowRedirects(false);
					return conn;
				}
			});
		}

		return mRequestQueue;
	}

	/**
	 * 读取 intent 数据
	 * @param savedInstanceState
	 */
	protected abstract void onReadIntent(Bundle savedInstanceState);

	/**
	 * 返回布局的id
	 * @return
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
