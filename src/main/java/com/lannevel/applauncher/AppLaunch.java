/*
 * Static helpers, called from Unity, that build Android intents to open other apps, the dialer,
 * SMS, contacts, gallery, system settings and Play Store pages. Most methods report the result
 * back to Unity through UnitySendMessage on the "AppLauncherEvent" object, calling its "OnSuccess"
 * or "OnError" method with a short text. Many launchers first check that the target package is
 * present, using getPackageInfo, getLaunchIntentForPackage or queryIntentActivities. When it is
 * absent and the redirect flag is true, they fall back to InstallFromPlayStore. No state is kept
 * between calls.
 */
package com.lannevel.applauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * Holds no fields, and every method takes the Activity that starts the intents, so calls are
 * independent and need no setup order.
 */
public class AppLaunch {
	
	//Facebook application
	public static void LaunchFB(Activity a, boolean redirectToAppStoreIfNotInstalled) {
		
		Intent mFbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile"));
		
		try{
			a.startActivity(mFbIntent);
			// Reached only when startActivity returned without throwing, so OnSuccess means the
			// intent was dispatched, not that the app finished opening.
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Facebook Launched.");
			
		}  catch (Exception e){
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Facebook not installed.");
			if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, "com.facebook.katana");
			}
		}
	}
	
	public static void LaunchDialPad(Activity a, String numberToDial) {
		 Intent callIntent = new Intent(Intent.ACTION_DIAL);
		 // The number is concatenated as given, so "5551234" becomes tel:5551234; ACTION_DIAL
		 // prefills the dialer without placing a call, and any exception from startActivity
		 // propagates because nothing here catches it.
		 callIntent.setData(Uri.parse("tel:" + numberToDial));
		 a.startActivity(callIntent);
		 UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "DialPad Launched.");
	}
	
	public static void LaunchGmail(Activity a, String emailId, String emailSubject, String emailText, boolean redirectToAppStoreIfNotInstalled) {
		
		try {
			//Check whether Gmail app is installed on device or not.
			  a.getPackageManager().getPackageInfo("com.google.android.gm", PackageManager.GET_META_DATA); 
			  
			  Intent intent = new Intent(Intent.ACTION_VIEW);
			  intent.setType("plain/text");
			  // emailId is used unchanged as the whole data URI, so the caller supplies the
			  // complete URI string.
			  intent.setData(Uri.parse(emailId));
			  // The explicit component pins the intent to the compose activity inside the package
			  // that was just checked.
			  intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"); 
			  intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			  intent.putExtra(Intent.EXTRA_TEXT, emailText);
			  
			  a.startActivity(intent);
			  
			  UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Gmail Launched.");
			  
		} catch (PackageManager.NameNotFoundException e) {
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Gmail not installed.");
			if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, "com.google.android.gm");
			}
		}
	}
	
	public static void LaunchApp(Activity a, String appPakageName, boolean redirectToAppStoreIfNotInstalled) {
		
		// getLaunchIntentForPackage returns null when the package is absent or has no launchable
		// activity, and both cases take the not-installed branch.
		Intent mIntent = a.getPackageManager().getLaunchIntentForPackage(appPakageName);
		
		if (mIntent != null) {	
				try{
					a.startActivity(mIntent);
					UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", appPakageName + " Launched.");
				} catch (Exception e){
					UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", appPakageName + " not launched.");
				}
		} else {
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", appPakageName + " not installed.");
			if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, appPakageName);
			}
		}
	}
	
	public static void LaunchTwitter(Activity a, String twitterId, boolean redirectToAppStoreIfNotInstalled) {
		
		try { 
			a.getPackageManager().getPackageInfo("com.twitter.android", 0);
			
			Intent intent; 
			// Comparing from the literal side keeps a null id from throwing; only the exact empty
			// string picks the generic user URI.
			if (!"".equals(twitterId)) 
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id="+ twitterId)); 
			else 
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user/"));
			
			// FLAG_ACTIVITY_NEW_TASK starts the target activity in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			
		    a.startActivity(intent);
		    UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Twitter Launched.");
		} catch (PackageManager.NameNotFoundException e){
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Twitter not installed.");
			if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, "com.twitter.android");
			}
		}
	}

	public static void LaunchPhonebook(Activity a){
		// Opens the contacts list by its content URI; unlike most launchers, it sends no message
		// to Unity.
		Intent mIntent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
		a.startActivity(mIntent);
	}
	
	public static void InstallFromPlayStore(Activity a, String appPackage) {
		try {
			// Launch the Market app
			a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
		  } catch (ActivityNotFoundException e) {
		    // Launch the browser
			  a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
		  }
	}
	
	/**
	 * searchTerms is appended as given, with no URL encoding applied here.
	 */
	public static void SearchOnPlayStore(Activity a, String searchTerms) {
		try {
			// Launch the Market app
			a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + searchTerms)));
		  } catch (ActivityNotFoundException e) {
		    // Launch the browser
			  a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=" + searchTerms)));
		  }
	}
	
	public static void LaunchGallery(Activity a) {
		Intent galleryIntent = new Intent();
		galleryIntent.setAction(Intent.ACTION_VIEW);
		// Only a MIME type is set, with no data URI, so resolution depends on the type and the
		// VIEW action alone.
		galleryIntent.setType("image/*");
		
		a.startActivity(galleryIntent);
		UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Gallery Launched.");
	}
	
	public static void LaunchSkype(Activity a, String skypeId, boolean redirectToAppStoreIfNotInstalled) {

	    try {

	    	a.getPackageManager().getPackageInfo("com.skype.raider", PackageManager.GET_META_DATA); 
	    	Intent intent = new Intent(Intent.ACTION_VIEW); 
	    	intent.setClassName("com.skype.raider", "com.skype.raider.Main"); 
	    	// The id follows the "skype:" scheme directly, and the explicit class name targets the
	    	// main activity of the checked package.
	    	intent.setData(Uri.parse("skype:" + skypeId)); 
	    	a.startActivity(intent);
	    	UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Skype Launched.");
	    } 
	    catch (PackageManager.NameNotFoundException e) {
	    	UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Skype not installed.");
	    	if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, "com.skype.raider");
			}
	    }
	}
	
	public static void ShareWithTwitter(Activity a, String tweetText, boolean redirectToAppStoreIfNotInstalled) {
		
		boolean isAppInstalled = false;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
		shareIntent.setType("text/plain");

		final PackageManager pm = a.getPackageManager();
		// MATCH_DEFAULT_ONLY limits results to activities with CATEGORY_DEFAULT, the ones an
		// implicit startActivity could reach.
		final List<ResolveInfo> appList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (final ResolveInfo res : appList) {
			
		    // startsWith also accepts packages whose names extend this prefix; the break keeps the
		    // first match, and setClassName makes the share intent explicit.
		    if (res.activityInfo.packageName.startsWith("com.twitter.android")) {
		    	
		    	shareIntent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
		    	isAppInstalled = true;
		        break;

		    }
		}
		if (isAppInstalled) {
			a.startActivity(shareIntent);
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Twitter Launched.");
		} else {
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "Twitter not installed.");
			if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, "com.twitter.android");
			}
		}
	}
	
	public static void ShareWithWhatsApp(Activity a, String message, boolean redirectToAppStoreIfNotInstalled) {
		try {
			  Intent waIntent = new Intent(Intent.ACTION_SEND);
			  waIntent.setType("text/plain");
			  // The package check comes before setPackage; a missing package jumps to the catch
			  // before any extras are added.
			  a.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA); 
			  waIntent.setPackage("com.whatsapp");
			  waIntent.putExtra(Intent.EXTRA_TEXT, message);
			  // Because setPackage restricts the intent, the chooser offers only activities from
			  // that package.
			  a.startActivity(Intent.createChooser(waIntent, "Share with"));
			  UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "WhatsApp Launched.");
			} catch (PackageManager.NameNotFoundException e) {
				UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "WhatsApp not installed.");
				if (redirectToAppStoreIfNotInstalled)
				{
					AppLaunch.InstallFromPlayStore(a, "com.whatsapp");
				}
			}
	}
	
	public static void LaunchWhatsAppToChat(Activity a, String numberWithCountryCode, boolean redirectToAppStoreIfNotInstalled) {
		// Catching every Exception means a failure after the package check, such as in
		// startActivity, is also reported as "not installed" and may redirect to the store.
		try {
			
			a.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA); 
			Uri uri = Uri.parse("smsto:" + numberWithCountryCode);
		    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		    i.setPackage("com.whatsapp");
		    a.startActivity(Intent.createChooser(i, ""));
		    UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "WhatsApp Launched.");
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnError", "WhatsApp not installed.");
			if (redirectToAppStoreIfNotInstalled)
			{
				AppLaunch.InstallFromPlayStore(a, "com.whatsapp");
			}
		}
	}
	
	public static void LaunchSMS(Activity a, String telNumber, String smsText) {
		    
			Intent smsIntent = new Intent();
			smsIntent.setAction(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("sms:"+telNumber));
			// "sms_body" carries the prefilled text for messaging apps that read that extra, and
			// telNumber is appended unencoded.
			smsIntent.putExtra("sms_body", smsText);
			
			a.startActivity(smsIntent);
			 UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "SMS Launched.");
		}
	
	public static void LaunchSettings(Activity a, int settingCode) {
		
		Intent intent = new Intent();
		
		// Codes 0 to 10 each select one Settings action; for example, 7 opens Bluetooth settings.
		switch (settingCode) {
		case 0: //General settings page
			intent.setAction(Settings.ACTION_SETTINGS);
			break;
		case 1:  //Search settings page
			intent.setAction(Settings.ACTION_SEARCH_SETTINGS);
			break;
		case 2:  //Security settings page
			intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
			break;
		case 3:  //Sound settings page
			intent.setAction(Settings.ACTION_SOUND_SETTINGS);
			break;
		case 4:  //Accessibility settings page
			intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			break;
		case 5:  //Airplane mode page
			intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			break;
		case 6:  //Date settings page
			intent.setAction(Settings.ACTION_DATE_SETTINGS);
			break;
		case 7:  //Bluetooth settings page
			intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			break;
		case 8:  //Display settings page
			intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
			break;
		case 9:  //Sync settings page
			intent.setAction(Settings.ACTION_SYNC_SETTINGS);
			break;
		case 10:  //Applications settings page
			intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
			break;
		default:
			break;
		}
		
		a.startActivity(intent);
		
		// Sent only if startActivity did not throw; exceptions from it propagate to the caller,
		// since there is no catch.
		UnityPlayer.UnitySendMessage("AppLauncherEvent", "OnSuccess", "Setting Launched.");
	
	}
}
