/*
 * Sets each screen's theme before its window is built and keeps a process-wide resumed flag.
 * onCreate applies the light or dark base theme from Settings, then layers the activity's own
 * manifest theme on top. onResume and onPause write the flag that the companion exposes.
 */
package tuple.me.vlcremote.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import tuple.me.lily.Settings
import tuple.me.lily.util.CommonUtil
import tuple.me.vlcremote.R

/**
 * Base of every screen of the app. The chosen theme is applied before the views are created, and
 * a shared flag tells VLCService whether one of the app's screens is in the foreground.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Shared across all screens, as getInstance returns one object.
     */
    val commonUtil: CommonUtil = CommonUtil.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, which builds the window from it.
        setTheme(if (Settings.isDarkTheme()) R.style.AppTheme_Dark else R.style.AppTheme)
        // A screen with its own Toolbar names the NoActionBar overlay in the manifest.
        val screenTheme = packageManager.getActivityInfo(componentName, 0).theme
        // With force set to true, the manifest theme's values override those the base theme
        // already set. A value of 0 means the manifest names no theme for this activity.
        if (screenTheme != 0) theme.applyStyle(screenTheme, true)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        appResumed = true
    }

    override fun onPause() {
        super.onPause()
        // Moving between two screens pauses the old one before the new one resumes, so the flag
        // ends up true again.
        appResumed = false
    }

    companion object {
        @Volatile
        private var appResumed = false

        /**
         * True while any screen of the app is resumed. Read as BaseActivity.isResumed(); the field
         * has its own name because every activity already has an instance isResumed().
         */
        fun isResumed(): Boolean = appResumed
    }
}
