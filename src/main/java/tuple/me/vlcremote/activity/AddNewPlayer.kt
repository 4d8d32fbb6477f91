/*
 * Hosts the add-computer form as the sole content of its window. The fragment is placed into
 * android.R.id.content, the activity's own content frame, so no layout file is needed.
 */
package tuple.me.vlcremote.activity

import android.os.Bundle
import tuple.me.vlcremote.fragment.TutorialConnectFragment

/**
 * Form that adds a computer. TutorialConnectFragment connects to it (the connect task stores it as
 * the default computer) and opens the main screen, finishing this activity.
 */
class AddNewPlayer : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, TutorialConnectFragment())
                    .commit()
        }
    }
}
