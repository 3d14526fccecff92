/*
 * Unit tests for AppLaunch. Each test calls one static AppLaunch method with a Robolectric
 * Activity, pops the intent it started and checks its action, data, component and extras. It then
 * checks the event line that the stubbed UnitySendMessage printed to the redirected standard
 * output. setUp swaps System.out and builds a fresh Activity before every test, and tearDown
 * restores the output. install and filter register fake activities in the shadow package manager.
 * answerOnly switches on activity checking, so an intent that no activity answers fails to start.
 */
package com.lannevel.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

	/**
	 * Collects everything printed during a test, so assertSent can search it.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private PrintStream stdout;
	private Activity a;
	private ShadowPackageManager pm;

	@Before
	public void setUp() {
		// The real stream is kept so tearDown can put it back. Otherwise later tests and JUnit's
		// own output would be swallowed.
		stdout = System.out;
		// The true argument turns on autoflush, so each println is in sent before the assertion
		// reads it.
		System.setOut(new PrintStream(sent, true));
		// A new Activity per test keeps the started-intent queue and the package manager state
		// from leaking between tests.
		a = Robolectric.buildActivity(Activity.class).setup().get();
		pm = shadowOf(a.getPackageManager());
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	private void install(String pkg, String activity, IntentFilter filter) {
		ComponentName cn = new ComponentName(pkg, activity);
		pm.addActivityIfNotPresent(cn);
		pm.addIntentFilterForActivity(cn, filter);
	}

	/**
	 * A null type leaves the filter without a data type, as launcher entries have. addDataType can
	 * throw, hence throws Exception.
	 */
	private static IntentFilter filter(String action, String category, String type) throws Exception {
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		if (type != null) f.addDataType(type);
		return f;
	}

	/** Makes an unanswered startActivity throw, as a device does, with only the given scheme answered. */
	private void answerOnly(String scheme) {
		shadowOf(a.getApplication()).checkActivities(true);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme(scheme);
		// The viewer answers any ACTION_VIEW intent with that scheme, whatever its host or path.
		// The package name is only a label.
		install("store.or.browser", "Viewer", f);
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	private void assertSent(String line) {
		// The stub prints "gameObject.methodName: message", so assertSent("OnSuccess: SMS
		// Launched.") looks for "AppLauncherEvent.OnSuccess: SMS Launched." followed by a newline.
		// The failure message shows the whole output.
		assertTrue(sent.toString(), sent.toString().contains("AppLauncherEvent." + line + "\n"));
	}

	@Test
	public void launchFBOpensProfile() {
		AppLaunch.LaunchFB(a, true);
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("fb://profile", i.getDataString());
		assertSent("OnSuccess: Facebook Launched.");
	}

	@Test
	public void launchDialPadFillsNumber() {
		AppLaunch.LaunchDialPad(a, "5551234");
		Intent i = next();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:5551234", i.getDataString());
		assertSent("OnSuccess: DialPad Launched.");
	}

	@Test
	public void launchGmailOpensCompose() {
		// Adding the package makes Gmail count as installed. The test then expects an explicit
		// component, not an implicit intent.
		pm.addPackage("com.google.android.gm");
		AppLaunch.LaunchGmail(a, "someone@example.com", "Hello", "See you", true);
		Intent i = next();
		assertEquals("com.google.android.gm.ComposeActivityGmail", i.getComponent().getClassName());
		// The address is the raw data string, with no mailto: scheme.
		assertEquals("someone@example.com", i.getDataString());
		assertEquals("Hello", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you", i.getStringExtra(Intent.EXTRA_TEXT));
		assertSent("OnSuccess: Gmail Launched.");
	}

	@Test
	public void launchAppStartsLauncherActivity() throws Exception {
		install("com.example.game", "com.example.game.Main", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
		AppLaunch.LaunchApp(a, "com.example.game", true);
		assertEquals("com.example.game.Main", next().getComponent().getClassName());
		assertSent("OnSuccess: com.example.game Launched.");
	}

	@Test
	public void launchTwitterOpensUserInNewTask() {
		pm.addPackage("com.twitter.android");
		// With redirect false the launch still succeeds because the package is present. The flag
		// is tested by masking, since other flags may be set too.
		AppLaunch.LaunchTwitter(a, "42", false);
		Intent i = next();
		assertEquals("twitter://user?user_id=42", i.getDataString());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertSent("OnSuccess: Twitter Launched.");
	}

	@Test
	public void launchPhonebookOpensContacts() {
		AppLaunch.LaunchPhonebook(a);
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, i.getData());
	}

	@Test
	public void installFromPlayStoreOpensMarketDetails() {
		AppLaunch.InstallFromPlayStore(a, "com.example.game");
		assertEquals("market://details?id=com.example.game", next().getDataString());
	}

	@Test
	public void searchOnPlayStoreOpensMarketSearch() {
		AppLaunch.SearchOnPlayStore(a, "puzzle");
		assertEquals("market://search?q=puzzle", next().getDataString());
	}

	@Test
	public void launchGalleryViewsImages() {
		AppLaunch.LaunchGallery(a);
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("image/*", i.getType());
		assertSent("OnSuccess: Gallery Launched.");
	}

	@Test
	public void launchSkypeOpensContact() {
		pm.addPackage("com.skype.raider");
		AppLaunch.LaunchSkype(a, "echo123", false);
		Intent i = next();
		assertEquals("com.skype.raider.Main", i.getComponent().getClassName());
		assertEquals("skype:echo123", i.getDataString());
		assertSent("OnSuccess: Skype Launched.");
	}

	@Test
	public void shareWithTwitterGoesStraightToItsShareActivity() throws Exception {
		install("com.twitter.android", "com.twitter.Composer", filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "text/plain"));
		AppLaunch.ShareWithTwitter(a, "Top score!", false);
		Intent i = next();
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.Composer"), i.getComponent());
		assertEquals("Top score!", i.getStringExtra(Intent.EXTRA_TEXT));
		assertSent("OnSuccess: Twitter Launched.");
	}

	@Test
	public void shareWithWhatsAppUsesChooserKeptToWhatsApp() {
		pm.addPackage("com.whatsapp");
		AppLaunch.ShareWithWhatsApp(a, "Join me", false);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real share intent under EXTRA_INTENT. The package restriction is
		// on that inner intent, not on the chooser.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals("Join me", share.getStringExtra(Intent.EXTRA_TEXT));
		assertSent("OnSuccess: WhatsApp Launched.");
	}

	@Test
	public void launchWhatsAppToChatAddressesNumber() {
		pm.addPackage("com.whatsapp");
		AppLaunch.LaunchWhatsAppToChat(a, "4915112345678", false);
		// next() returns the chooser, so the chat intent is read from its EXTRA_INTENT.
		Intent chat = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, chat.getAction());
		assertEquals("smsto:4915112345678", chat.getDataString());
		assertEquals("com.whatsapp", chat.getPackage());
		assertSent("OnSuccess: WhatsApp Launched.");
	}

	@Test
	public void launchSMSFillsNumberAndText() {
		AppLaunch.LaunchSMS(a, "5551234", "Hi");
		Intent i = next();
		assertEquals("sms:5551234", i.getDataString());
		assertEquals("Hi", i.getStringExtra("sms_body"));
		assertSent("OnSuccess: SMS Launched.");
	}

	@Test
	public void launchSettingsOpensPageByCode() {
		AppLaunch.LaunchSettings(a, 7);
		// Code 7 selects the Bluetooth settings page.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next().getAction());
		assertSent("OnSuccess: Setting Launched.");
	}

	@Test
	public void launchSettingsWithUnknownCodeStartsIntentWithoutAction() {
		AppLaunch.LaunchSettings(a, 11);
		// An unmapped code such as 11 still starts an intent, just one with no action.
		assertNull(next().getAction());
	}

	@Test
	public void launchTwitterWithEmptyIdOpensUserRoot() {
		pm.addPackage("com.twitter.android");
		AppLaunch.LaunchTwitter(a, "", false);
		assertEquals("twitter://user/", next().getDataString());
	}

	/**
	 * Wraps one AppLaunch call so the loop below can run it with redirect false and then true.
	 */
	interface Job {
		void run(boolean redirect);
	}

	@Test
	public void missingAppReportsNotInstalledAndOpensStoreOnlyWhenAsked() throws Exception {
		// Only market: URIs resolve, so starting any app-specific intent fails. com.example.notes
		// answers text/plain SEND, so a share target exists while none of the listed packages is
		// installed.
		answerOnly("market");
		install("com.example.notes", "com.example.notes.Share", filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "text/plain"));
		Object[][] cases = {
			{ (Job) r -> AppLaunch.LaunchFB(a, r), "Facebook", "com.facebook.katana" },
			{ (Job) r -> AppLaunch.LaunchGmail(a, "x@y.z", "s", "t", r), "Gmail", "com.google.android.gm" },
			{ (Job) r -> AppLaunch.LaunchApp(a, "com.example.game", r), "com.example.game", "com.example.game" },
			{ (Job) r -> AppLaunch.LaunchTwitter(a, "42", r), "Twitter", "com.twitter.android" },
			{ (Job) r -> AppLaunch.LaunchSkype(a, "echo123", r), "Skype", "com.skype.raider" },
			{ (Job) r -> AppLaunch.ShareWithTwitter(a, "t", r), "Twitter", "com.twitter.android" },
			{ (Job) r -> AppLaunch.ShareWithWhatsApp(a, "m", r), "WhatsApp", "com.whatsapp" },
			{ (Job) r -> AppLaunch.LaunchWhatsAppToChat(a, "49", r), "WhatsApp", "com.whatsapp" },
		};
		for (Object[] c : cases) {
			// Cleared for each case, so assertSent sees only that case's output.
			sent.reset();
			((Job) c[0]).run(false);
			assertSent("OnError: " + c[1] + " not installed.");
			// With redirect false nothing may start. The label is used as the message so a failure
			// names the case.
			assertNull(String.valueOf(c[1]), next());
			((Job) c[0]).run(true);
			assertEquals("market://details?id=" + c[2], next().getDataString());
		}
	}

	@Test
	public void storeFallsBackToWebWhenNoMarketAppAnswers() {
		// Only https: answers, so market: links fail and the Play Store web URLs are expected
		// instead.
		answerOnly("https");
		AppLaunch.InstallFromPlayStore(a, "com.example.game");
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game", next().getDataString());
		AppLaunch.SearchOnPlayStore(a, "puzzle");
		assertEquals("https://play.google.com/store/apps/search?q=puzzle", next().getDataString());
	}

	@Test
	public void launchAppReportsNotLaunchedWhenStartFails() {
		shadowOf(a.getApplication()).checkActivities(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
		// The launcher entry names an activity that the package doesn't hold, so starting it fails.
		ResolveInfo stale = new ResolveInfo();
		stale.activityInfo = new ActivityInfo();
		stale.activityInfo.packageName = "com.example.game";
		stale.activityInfo.name = "com.example.game.Gone";
		// The launcher query for the package now returns com.example.game.Gone. The package itself
		// is never added.
		pm.addResolveInfoForIntent(launcher, stale);
		AppLaunch.LaunchApp(a, "com.example.game", true);
		assertSent("OnError: com.example.game not launched.");
		assertNull(next());
	}
}
