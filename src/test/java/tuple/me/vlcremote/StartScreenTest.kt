/*
 * Runs the full start path in the real MainApplication. The manifest's launcher must name
 * SplashScreenActivity, the splash must hand over to the players list and finish, and the players
 * list, finding no saved computer, must start AddNewPlayer. That form's window is then drawn into
 * screen.png. NATIVE graphics mode makes Robolectric render real pixels for that screenshot.
 */
package tuple.me.vlcremote

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tuple.me.vlcremote.activity.AddNewPlayer
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.module.splashscreen.SplashScreenActivity

/** The start command: the launcher from the manifest runs in the real MainApplication. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenTest {

    @Test
    fun launcherGoesOnToThePlayersListWithoutASavedComputer() {
        val app = RuntimeEnvironment.getApplication()
        // Confirms the manifest's application class is the one Robolectric created.
        assertTrue(app is MainApplication)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestHost.connectWifi()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launcher.component!!.className)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        // Unlike SplashTest.started, awaitStarted takes the first started intent whatever its
        // component, so the !! and the class check below fail if none came.
        val next = TestHost.awaitStarted(splash)!!
        assertEquals(PlayersListActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // With no computer saved, the players list sends the user on to the add form.
        val players = Robolectric.buildActivity(PlayersListActivity::class.java, next).setup().get()
        val form = TestHost.awaitStarted(players)!!
        assertEquals(AddNewPlayer::class.java.name, form.component!!.className)
        val shown = Robolectric.buildActivity(AddNewPlayer::class.java, form).setup().get()
        // The condition never holds, so this just runs the looper for about 500 ms to let layout
        // and posted work finish before drawing.
        TestHost.idleUntil(500) { false }
        // A non-empty file shows the PNG was written.
        assertTrue(TestHost.screenshot(shown, "screen.png").length() > 0)
    }
}
