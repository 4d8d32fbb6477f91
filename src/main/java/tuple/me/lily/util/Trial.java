package tuple.me.lily.util;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import me.tuple.lily.async.AppContext;

public class Trial
{
    private static Prefs prefs;
    private static HashSet<Integer> seenHashes;
    static private boolean trialEnabled;

    static {
        // Needs AppContext's context to be available when Trial is first used.
        prefs = new Prefs(AppContext.INSTANCE.getContext(), "Lily");
        trialEnabled = false;
        seenHashes = new HashSet<>();
    }

    public static void init()
    {
        // The install time is saved only once; later init calls keep the first value.
        if (!prefs.contains("tr_when_installed"))
            prefs.saveLong("tr_when_installed", System.currentTimeMillis());

        trialEnabled = AppHelper.getInstance().isTrialActive();
    }

    public static boolean shouldRun(String section)
    {
        // True once per section per process, and only while the trial is enabled; sections with
        // equal hashCode share one slot.
        return trialEnabled && seenHashes.add(section.hashCode());
    }

    /**
     * A missing key starts at 1, so the first call stores and returns 2.
     */
    public static int incrementCount(String section)
    {
        section = "tr_" + section;

        // Increase the stored count
        return prefs.setInt(section, prefs.getInt(section, 1) + 1);
    }

    /**
     * A missing key reads as 0, so a section never marked is always due; toDays truncates, so
     * 23h59m counts as 0.
     */
    public static boolean isDue(String section)
    {
        section = "tr_" + section;

        // Now check when this was last shown
        long whenShown = prefs.getLong(section, 0);

        // If it's been 24 hours we should re-run it
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - whenShown) >= 1;
    }

    public static void markNow(String section)
    {
        section = "tr_" + section;

        // Save it so we don't show it for at least 24 hours
        prefs.saveLong(section, System.currentTimeMillis());
    }
}
