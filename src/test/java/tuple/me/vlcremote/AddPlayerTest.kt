/*
 * Robolectric tests of the add-player screen: they type a name, address, password and port, press
 * Connect, and check what gets stored and which screen or dialog follows. Each test starts from an
 * empty player table, and stored() reads it back off the main thread. Two tests reach the network
 * through the VlcHost helpers and wait up to 60 or 90 seconds for the address probe. The last test
 * calls InputValidator and NetworkUtils directly.
 */
package tuple.me.vlcremote

import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tuple.me.lily.util.NetworkUtils
import tuple.me.lily.views.htmldialog.HtmlDialogFragment
import tuple.me.vlcremote.activity.AddNewPlayer
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.util.InputValidator

/** J3: the add form (TutorialConnectFragment in AddNewPlayer), its auto-detect, and the rules under it. */
@RunWith(RobolectricTestRunner::class)
class AddPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var form: AddNewPlayer

    @Before
    fun openForm() {
        // Deletes every stored player so that each test sees only the players it creates.
        VlcHost.offMain { Computer.Companion.getAll().forEach { it.delete() } }
        // setup() drives the activity through create, start and resume, so its views exist.
        form = Robolectric.buildActivity(AddNewPlayer::class.java).setup().get()
    }

    private fun field(id: Int) = form.findViewById<EditText>(id)

    /**
     * Null when the layout shows no error.
     */
    private fun error(id: Int) = form.findViewById<TextInputLayout>(id).error?.toString()

    private fun fill(name: String, ip: String, password: String, port: String) {
        field(R.id.computer_name).setText(name)
        field(R.id.ip_address).setText(ip)
        field(R.id.password).setText(password)
        field(R.id.port).setText(port)
    }

    private fun connect() = form.findViewById<View>(R.id.connect).performClick()

    private fun stored() = VlcHost.offMain { Computer.Companion.getAll() }

    @Test
    fun wrongTypedIpIsFoundOnTheNamespaceAddress() {
        // An existing player is stored first, so the default checks below show that the new player
        // takes over as default rather than being default only because it is alone.
        VlcHost.saveComputer("old")
        // An address of the namespace's /24 where nothing answers; VLC listens on 10.123.0.2.
        fill("lab", "10.123.0.9", VlcHost.password, VlcHost.port.toString())
        connect()
        // Waits up to 60 s for the next started activity, because probing for the right address
        // can take that long.
        val next = TestHost.awaitStarted(form, 60000)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(form.isFinishing)
        val lab = stored().single { it.name == "lab" }
        // The stored address is the one that was found, not the typed 10.123.0.9.
        assertEquals("10.123.0.2", NetworkUtils.longToIp(lab.ipAddress))
        assertEquals(lab.id, VlcHost.offMain { Computer.Companion.findDefault() }.id)
        assertEquals(listOf("lab"), stored().filter { it.isDefault }.map { it.name })
    }

    @Test
    fun failureDialogOffersFindIpHelp() {
        // No IP typed and nothing on this port anywhere: the whole /24 is probed in vain.
        fill("lab", "", VlcHost.password, "8099")
        connect()
        assertTrue(TestHost.idleUntil(90000) { ShadowDialog.getLatestDialog() is MaterialDialog })
        val failed = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Failed to Connect", failed.titleView.text.toString())
        assertTrue(stored().isEmpty())
        failed.getActionButton(DialogAction.NEUTRAL).performClick()
        // Runs the loop for 500 ms with no exit condition, giving the help fragment time to be
        // added.
        TestHost.idleUntil(500) { false }
        val help = form.supportFragmentManager.findFragmentByTag("IP_ADDRESS") as HtmlDialogFragment
        assertEquals("find_ip.html", help.arguments!!.getString("html_file"))
        assertTrue(help.dialog!!.isShowing)
        assertFalse(form.isFinishing)
    }

    @Test
    fun formValidatesEachFieldAndCompletesTheIp() {
        val ip = field(R.id.ip_address) as AutoCompleteTextView
        // The first suggestion is the /24 prefix with its trailing dot, ready for the last octet.
        assertEquals("10.123.0.", ip.adapter.getItem(0))

        // Dots come by themselves once an octet cannot grow; never twice, never after the fourth.
        ip.setText("192")
        assertEquals("192.", ip.text.toString())
        ip.append("16")
        ip.append("8")
        assertEquals("192.168.", ip.text.toString())
        ip.append("1.25")
        assertEquals("192.168.1.25", ip.text.toString())

        fill("", "10.123.0.2", "pw", "8080")
        connect()
        // Each Connect shows the error of one bad field: the empty name here, then the 256 octet,
        // the blank password and port 0.
        assertEquals(app.getString(R.string.enter_valid_name), error(R.id.computer_name_layout))
        fill("lab", "10.123.0.256", "pw", "8080")
        connect()
        // A corrected field loses its error on the next Connect.
        assertNull(error(R.id.computer_name_layout))
        assertEquals(app.getString(R.string.enter_valid_ip), error(R.id.ip_address_layout))
        fill("lab", "10.123.0.2", " ", "8080")
        connect()
        assertEquals(app.getString(R.string.enter_valid_string), error(R.id.password_layout))
        fill("lab", "10.123.0.2", "pw", "0")
        connect()
        assertEquals(app.getString(R.string.enter_valid_port), error(R.id.port_layout))
        // Invalid input stops before any connection is tried: no failure dialog and no next
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() == null)
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun addressAndPortRules() {
        for (ip in listOf("10.123.0.2", "0.0.0.0", "255.255.255.255")) assertTrue(ip, InputValidator.isValidIp(ip))
        // Each input fails a different check: 256 is over range, there are three or five parts, a
        // part is empty, there are letters, a sign or four digits, and the last two are empty and
        // null.
        for (ip in listOf("256.1.1.1", "1.2.3", "1.2.3.4.", "1..3.4", "a.b.c.d", "1.2.3.-4", "1000.1.1.1", "", null))
            assertFalse(ip, InputValidator.isValidIp(ip))
        for (port in listOf("1", "65535")) assertTrue(InputValidator.isValidPort(port))
        for (port in listOf("0", "65536", "-1", "80a", "", null)) assertFalse(port, InputValidator.isValidPort(port))

        // Stored as a long and shown dotted again, across the whole unsigned range.
        assertEquals(175833090L, NetworkUtils.ipToLong("10.123.0.2"))
        // 2^32 - 1 lies beyond Int's range, which is why the value is a Long.
        assertEquals(4294967295L, NetworkUtils.ipToLong("255.255.255.255"))
        for (ip in listOf("10.123.0.2", "192.168.1.255", "255.255.255.255", "0.0.0.0"))
            assertEquals(ip, NetworkUtils.longToIp(NetworkUtils.ipToLong(ip)))
    }
}
