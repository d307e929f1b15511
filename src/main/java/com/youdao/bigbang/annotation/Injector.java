package com.youdao.bigbang.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets every {@link ViewId} field of target, in its class and its superclasses up to the framework's, to the view of that
 * id found in root (a View or an Activity); null when there is no such view.
 */
public class Injector {

	public static void inject(Object target, View root) {
		injectFields(target, root, null);
	}

	public static void inject(Object target, Activity root) {
		injectFields(target, null, root);
	}

	private static void injectFields(Object target, View view, Activity activity) {
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
				&& c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewId viewId = field.getAnnotation(ViewId.class);
				if (viewId == null) {
					continue;
				}
				View found = view != null ? view.findViewById(viewId.value())
						: activity.findViewById(viewId.value());
				try {
					field.setAccessible(true);
					field.set(target, found);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot set " + field, e);
				}
			}
		}
	}
}
