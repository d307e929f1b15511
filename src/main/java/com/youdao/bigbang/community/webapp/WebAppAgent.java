/*
 * Carries WebFactory.Options to web screens, into activities as a Serializable intent extra and
 * into fragments as a Serializable argument. Activities and fragments use different keys, so
 * options stored by one path are read back only by its matching getter.
 */
package com.youdao.bigbang.community.webapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.community.webapp.WebFactory;

/**
 * web 相关类配置传递方式
 */
public class WebAppAgent {

	private static final String OPTION_FRAGMENT_TAG = "option_fragment";
	private static final String OPTIONS_BUNDLE = "option_bundle";

	public static WebFactory.Options getOptionsInActivity(WebAppBaseActionBarActivity activity) {
		// Options not put with getIntentWithOptions read back as null; an intent with no extras at
		// all makes getExtras() return null and this line throw.
		return (WebFactory.Options) (activity.getIntent().getExtras().getSerializable(OPTIONS_BUNDLE));
	}

	public static Intent getIntentWithOptions(Context context, WebFactory.Options options, Class<? extends WebAppBaseActionBarActivity> webactivity) {
		Intent i = new Intent(context, webactivity);
		i.putExtra(OPTIONS_BUNDLE, options);
		return i;
	}

	public static void setOptionToFragment(WebAppBaseFragment fragment, WebFactory.Options webOptions) {
		Bundle b = fragment.getArguments();
		if (b == null) {
			b = new Bundle();
		}
		b.putSerializable(OPTION_FRAGMENT_TAG, webOptions);
		fragment.setArguments(b);
	}

	public static WebFactory.Options getOptionFromFragment(WebAppBaseFragment fragment) {
		Bundle b = fragment.getArguments();
		WebFactory.Options opt = null;
		if (b != null) {
			opt = (WebFactory.Options) b.getSerializable(OPTION_FRAGMENT_TAG);
		}
		return opt;
	}
}
