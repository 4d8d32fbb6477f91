/*
 * Hosts the settings fragment alone in the activity's content frame. As a BaseActivity, it picks
 * up the stored theme in onCreate, before its views exist.
 */
package tuple.me.vlcremote.activity

import android.os.Bundle
import tuple.me.vlcremote.fragment.SettingsFragment

/**
 * Hosts the settings screen. SettingsFragment reopens this activity after a theme or color change,
 * so the new activity is created with the new theme.
 */
class PreferenceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // android.R.id.content is the window's own content frame, so no layout is inflated.
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, SettingsFragment())
                    .commit()
        }
    }
}
