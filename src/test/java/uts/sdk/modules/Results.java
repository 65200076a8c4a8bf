/*
 * Each callback it hands out appends its name, a colon and its first argument to the shared list
 * got, in call order; other arguments are dropped.
 */
package uts.sdk.modules;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.uts.UTSCallback;

/** What a page's JS callbacks received, in order. */
public class Results {
	public final List<Object> got = new ArrayList<>();

	public UTSCallback callback(final String name) {
		return new UTSCallback() {
			@Override
			public Object invoke(Object... args) {
				got.add(name + ":" + args[0]);
				return null;
			}
		};
	}
}
