/*
 * Reads the installed app's version name and code from its own package info, through a lazily made
 * singleton that holds the application context. openPlayStore is handed on to AppHelper's Market.
 */
package tuple.me.lily.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import me.tuple.lily.async.AppContext;

/**
 * Facts about the installed app, read from its package.
 */
public class CommonUtil
{
    /**
     * Created once, under the synchronized getInstance.
     */
    private static CommonUtil instance;
    private final Context context;

    private CommonUtil(Context context)
    {
        this.context = context;
    }

    public static synchronized CommonUtil getInstance()
    {
        if (instance == null) {
            // Whatever AppContext holds at the first call is kept for the singleton's whole life.
            instance = new CommonUtil(AppContext.INSTANCE.getContext());
        }
        return instance;
    }

    /**
     * The manifest's versionName; null if the package cannot be read.
     */
    public String getVersionName()
    {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * The manifest's versionCode; 0 if the package cannot be read.
     */
    public int getAppVersion()
    {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public void openPlayStore(String packageName)
    {
        AppHelper.getMarket().openStore(packageName);
    }

    private PackageInfo getPackageInfo()
    {
        try {
            // Flags 0 asks for the basic info only, which carries versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
