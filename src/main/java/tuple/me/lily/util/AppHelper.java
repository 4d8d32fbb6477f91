/*
 * Groups the app's outward actions: sharing, e-mail, store pages, links, ending its own process
 * and the trial check. Static methods work from a passed Activity. Instance methods and Market
 * start activities from AppContext's application context, so they add FLAG_ACTIVITY_NEW_TASK. A
 * single AppHelper and a single Market are created at class load and handed out by the getters;
 * rateApp and CommonUtil.openPlayStore both end in Market.openStore.
 */
package tuple.me.lily.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import me.tuple.lily.async.AppContext;

/**
 * Store, sharing and e-mail shortcuts, and the trial period. The instance works on the
 * application context of AppContext, so its screens open in a new task.
 */
public class AppHelper
{
    /**
     * The package name is appended to form a page address; shareApp and the browser fallback of
     * openStore use it.
     */
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * The publisher name of this app's maker on the store.
     */
    private static final String PUBLISHER = "Tuple";
    /**
     * Days after the first start during which the trial is active.
     */
    private static final long TRIAL_DAYS = 1;

    /**
     * getInstance and instance both return this same object.
     */
    private static final AppHelper instance = new AppHelper();
    private static final Market market = new Market();

    public static AppHelper getInstance()
    {
        return instance;
    }

    public static AppHelper instance()
    {
        return instance;
    }

    public static Market getMarket()
    {
        return market;
    }

    /**
     * Opens the chooser to share the app's name and store link.
     */
    public static void shareApp(Activity activity)
    {
        // The label comes from the application info, so it is the app's name rather than this
        // activity's title.
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The shared text is the name, a space, then the store web address for this package.
        intent.putExtra(Intent.EXTRA_TEXT, appName + " " + STORE_WEB_URL + activity.getPackageName());
        // Started from the passed activity, so no new-task flag is needed.
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    /**
     * Opens the chooser of e-mail apps with a message to email.
     */
    public static void sendEmail(Activity activity, String chooserTitle, String subject, String body, String email)
    {
        // ACTION_SENDTO with a mailto URI lets only apps that handle mailto answer. The address
        // travels in the URI rather than in an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Feedback goes out as an e-mail to the given address.
     */
    public static void sendFeedback(Activity activity, String chooserTitle, String subject, String body, String email)
    {
        sendEmail(activity, chooserTitle, subject, body, email);
    }

    /**
     * Dangerous permissions are granted at run time from Android 6.0 on.
     */
    public static boolean needsRuntimePermissions()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasStoragePermission(Activity activity)
    {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void rateApp(String packageName)
    {
        getMarket().openStore(packageName);
    }

    /**
     * Shows the maker's other apps on the store.
     */
    public void openOtherApps()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER));
        // Starting an activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContext.INSTANCE.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead
            openUrl("https://play.google.com/store/search?q=pub:" + PUBLISHER);
        }
    }

    public void openUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to show the URL, ActivityNotFoundException reaches the caller, since
        // nothing here catches it.
        AppContext.INSTANCE.getContext().startActivity(intent);
    }

    /**
     * Ends this app's own process; other packages cannot be ended from here and are left alone.
     */
    public void killProcess(String packageName)
    {
        // A null packageName simply fails the equals test.
        if (AppContext.INSTANCE.getContext().getPackageName().equals(packageName)) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * True during the first TRIAL_DAYS after the first start that Trial.init recorded; false
     * before it was recorded.
     */
    public boolean isTrialActive()
    {
        // A value of 0, the default for a missing key, is taken to mean nothing was recorded.
        long installed = new Prefs(AppContext.INSTANCE.getContext(), "Lily").getLong("tr_when_installed", 0);
        if (installed == 0)
            return false;

        // toDays truncates, so with TRIAL_DAYS = 1 the trial holds for the first 24 hours. For
        // example, 23 hours elapsed gives 0 days and is active, while 25 hours gives 1 and is not.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installed) < TRIAL_DAYS;
    }

    /**
     * The app store of the device.
     */
    public static class Market
    {
        /**
         * Opens the package's store page, in the store app or else in the browser.
         */
        public void openStore(String packageName)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.INSTANCE.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The browser fallback opens the web address of the same package page.
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName));
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.INSTANCE.getContext().startActivity(web);
            }
        }
    }
}
