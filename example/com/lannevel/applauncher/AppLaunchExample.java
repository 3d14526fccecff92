/*
 * The start: plays Unity's part. It makes an Activity with Robolectric, installs the packages named in
 * -Dinstalled (comma-separated), calls the AppLaunch method named in -Dcall with the -Dargs (split at |)
 * converted as Unity's CallStatic does, and prints every activity that the job started.
 *
 *   mvn -q test -Dtest=AppLaunchExample -Dcall=LaunchGmail -Dargs='someone@example.com|Hello|Hi|true' -Dinstalled=com.google.android.gm
 *
 * Every implicit intent is answered, as on a device with a dialer, a store and the like.
 */
package com.lannevel.applauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchExample {

	@Test
	public void run() throws Exception {
		// Robolectric builds, starts and resumes a real Activity. It is passed as the first
		// argument to whichever AppLaunch method is called, and its shadow records every activity
		// that method starts.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		for (String pkg : System.getProperty("installed", "").split(",")) {
			if (pkg.isEmpty()) continue;
			pm.addPackage(pkg);
			// Each installed package gets a launcher activity pkg.Main and a text/plain share
			// activity pkg.Share. A launch-style call and a share-style call can therefore both
			// resolve to it.
			install(pm, new ComponentName(pkg, pkg + ".Main"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
			install(pm, new ComponentName(pkg, pkg + ".Share"), Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "text/plain");
		}

		String call = System.getProperty("call");
		String given = System.getProperty("args", "");
		// The limit -1 keeps trailing empty fields, so "a||" gives three args. An empty -Dargs
		// gives zero args rather than one empty string.
		String[] args = given.isEmpty() ? new String[0] : given.split("\\|", -1);
		Method job = null;
		for (Method m : AppLaunch.class.getMethods()) {
			// Matches by name and by arity, where the extra parameter is the Activity. If several
			// overloads match, the last one found wins.
			if (m.getName().equals(call) && m.getParameterCount() == args.length + 1) job = m;
		}
		if (job == null) throw new IllegalArgumentException("AppLaunch has no " + call + " that takes " + args.length + " args");
		Class<?>[] types = job.getParameterTypes();
		Object[] values = new Object[types.length];
		values[0] = a;
		for (int i = 0; i < args.length; i++) {
			Class<?> type = types[i + 1];
			// A boolean parameter takes Boolean.valueOf, so anything other than "true" in any case
			// is false. An int takes Integer.valueOf, which throws on "abc". Everything else is
			// passed as the raw string.
			values[i + 1] = type == boolean.class ? Boolean.valueOf(args[i]) : type == int.class ? Integer.valueOf(args[i]) : args[i];
		}
		try {
			// The AppLaunch methods are static, so the receiver is null. An exception thrown
			// inside the job is printed rather than rethrown, so the activities started before it
			// still get listed.
			job.invoke(null, values);
		} catch (InvocationTargetException e) {
			System.out.println(call + " threw " + e.getCause());
		}

		List<Intent> started = new ArrayList<>();
		// Drains the shadow until it returns null. Each intent is put at the front, so the printed
		// order is the reverse of the order getNextStartedActivity hands them out.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) started.add(0, i);
		for (Intent i : started) {
			System.out.println("Started:");
			print("  ", i);
		}
	}

	/**
	 * A null type adds no data type, so the launcher filter matches intents that carry no MIME
	 * type. addDataType can throw MalformedMimeTypeException, hence the throws clause.
	 */
	private static void install(ShadowPackageManager pm, ComponentName cn, String action, String category, String type) throws Exception {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		if (type != null) filter.addDataType(type);
		pm.addActivityIfNotPresent(cn);
		pm.addIntentFilterForActivity(cn, filter);
	}

	/**
	 * Prints recursively: an extra that is itself an Intent, such as a chooser's wrapped intent,
	 * is printed under it with four more spaces of indent. Flags are shown in hex.
	 */
	private static void print(String indent, Intent i) {
		System.out.println(indent + "action=" + i.getAction() + " data=" + i.getDataString() + " type=" + i.getType()
				+ " package=" + i.getPackage() + " component=" + i.getComponent() + " flags=0x" + Integer.toHexString(i.getFlags()));
		Bundle extras = i.getExtras();
		if (extras == null) return;
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			System.out.println(indent + "  " + key + (value instanceof Intent ? " wraps:" : "=" + value));
			if (value instanceof Intent) print(indent + "    ", (Intent) value);
		}
	}
}
