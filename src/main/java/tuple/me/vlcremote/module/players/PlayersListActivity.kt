/*
 * Shows the saved VLC player computers in a list and lets the user connect to one, mark it
 * default, edit it in a dialog or delete it, while also hosting a navigation drawer. onResume
 * loads all computers on a background thread and either fills the shared computerAdapter or opens
 * AddNewPlayer when none exist. Edit, delete and set-default each change the record in the
 * background, reload the whole list and hand it to computerAdapter inside runIfAlive. Tapping a
 * row opens a bottom sheet whose choice leads to one of those actions. A successful connect opens
 * MainActivity and finishes this screen.
 */
package tuple.me.vlcremote.module.players

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.lazyFindView
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.toast.Toaster
import tuple.me.lily.Settings
import tuple.me.lily.util.AppHelper
import tuple.me.lily.util.NetworkUtils
import tuple.me.lily.views.TextWatcherAdapter as SimpleTextWatcher
import tuple.me.lily.views.bottomsheet.BottomSheetFragment
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.AddNewPlayer
import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.activity.PreferenceActivity
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.fragment.NavDrawerFragment
import tuple.me.vlcremote.util.DialogHelper
import tuple.me.vlcremote.util.InputValidator
import tuple.me.vlcremote.util.IntentUtils
import tuple.me.vlcremote.vlc.MediaFileFilter
import tuple.me.vlcremote.vlc.VlcController

class PlayersListActivity : BaseActivity(), ItemClickCallback<Computer> {
    /**
     * Assigned in onCreate; onPostCreate and onConfigurationChanged both use it, so it must be set
     * before either runs.
     */
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    private val toolbar: Toolbar by lazyFindView(R.id.toolbar)
    private val computerListView: RecyclerView by lazyFindView(R.id.computer_list)
    private val add: FloatingActionButton by lazyFindView(R.id.button_fb_add)
    private val drawerLayout: DrawerLayout by lazyFindView(R.id.drawerLayout)
    /**
     * Starts empty and is only ever replaced wholesale through setItems with a freshly loaded
     * list, never patched item by item.
     */
    private val computerAdapter = ListDataHolder<Computer, ItemViewHolder<Computer>>(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_list)

        with(toolbar) {
            setSupportActionBar(this)
            supportActionBar!!.setTitle(R.string.choose_player)
            // The action bar takes the user's accent color from Settings, as does the add button
            // below.
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(Settings.accentColor))
        }

        with(drawerLayout) {
            setDrawerShadow(R.drawable.drawer_shadow, Gravity.START)
            // The same string resource serves as both the open and the close description of the
            // drawer toggle.
            actionBarDrawerToggle = ActionBarDrawerToggle(this@PlayersListActivity, this, toolbar, R.string.app_name
                    , R.string.app_name)

            addDrawerListener(actionBarDrawerToggle)
        }

        // Wraps the shared data holder in ComputerAdapter, binds it to the RecyclerView and routes
        // row clicks to onItemClick.
        ComputerAdapter(this, computerAdapter).attachTo(computerListView).setItemClickCallback(this)

        add.backgroundTintList = ColorStateList.valueOf(Settings.accentColor)

        supportFragmentManager.beginTransaction().apply {
            val fragment = NavDrawerFragment.newInstance()
            fragment.setListener(object : NavDrawerFragment.NavItemSelectedListener {
                // Items are told apart by their drawable resource id; rate-us and google-play do
                // the same thing, and any id not listed is ignored.
                override fun onItemSelected(icon: Int) {
                    when (icon) {
                        R.drawable.ic_check_all -> DialogHelper.showChangeLog(this@PlayersListActivity)
                        R.drawable.ic_rate_us -> commonUtil.openPlayStore(packageName)
                        R.drawable.ic_google_play -> commonUtil.openPlayStore(packageName)
                        R.drawable.ic_feedback -> AppHelper.sendEmail(this@PlayersListActivity,
                                getString(R.string.choose_app), getString(R.string.features_msg), "",
                                getString(R.string.email))
                        R.drawable.ic_android_bug -> AppHelper.sendEmail(this@PlayersListActivity,
                                getString(R.string.choose_app),
                                "Model :${Build.MODEL},Android Version : ${Build.VERSION.RELEASE},Apk Version${commonUtil.appVersion}",
                                "", getString(R.string.email))
                        R.drawable.ic_share_variant -> AppHelper.shareApp(this@PlayersListActivity)
                        R.drawable.ic_cog -> IntentUtils.startActivity(this@PlayersListActivity, PreferenceActivity::class.java, false)
                    }
                }

            })
            // The drawer fragment goes into R.id.container and is committed right away in
            // onCreate.
            replace(R.id.container, fragment)
        }.commit()
    }

    fun addComputer(save: View) {
        // Only starts AddNewPlayer; the list picks up any new entry when onResume reloads it on
        // return.
        IntentUtils.startActivity(this, AddNewPlayer::class.java)
    }

    /**
     * All four validators follow one pattern: on failure they focus the field, turn on the error
     * text of its layout and return false; on success they clear that error.
     */
    private fun validatePort(input: EditText, port: String, layout: TextInputLayout): Boolean {
        if (!InputValidator.isValidPort(port)) {
            focusInput(input)
            with(layout) {
                this.isErrorEnabled = true
                error = getString(R.string.enter_valid_port)
            }
            return false
        } else {
            layout.isErrorEnabled = false
        }
        return true
    }

    private fun validateIp(input: EditText, ip: String, layout: TextInputLayout): Boolean {

        if (!InputValidator.isValidIp(ip)) {
            focusInput(input)
            with(layout) {
                this.isErrorEnabled = true
                error = getString(R.string.enter_valid_ip)
            }
            return false
        } else {
            layout.isErrorEnabled = false
        }
        return true
    }

    /**
     * Blank means empty or whitespace only, so "   " fails just as "" does.
     */
    private fun validateName(input: EditText, name: String, layout: TextInputLayout): Boolean {

        if (name.isBlank()) {
            focusInput(input)
            with(layout) {
                this.isErrorEnabled = true
                error = getString(R.string.enter_valid_name)
            }
            return false
        }
        layout.isErrorEnabled = false
        return true
    }

    private fun validateString(input: EditText, value: String, layout: TextInputLayout): Boolean {
        if (value.isBlank()) {
            focusInput(input)
            with(layout) {
                this.isErrorEnabled = true
                error = getString(R.string.enter_valid_string)
            }
            return false
        }
        layout.isErrorEnabled = false
        return true

    }

    /**
     * autoDismiss(false) keeps the dialog open when Save is pressed with bad input; the dialog
     * closes only after every field passes.
     */
    fun editComputer(computer: Computer) {
        var dialog: MaterialDialog = MaterialDialog.Builder(this)
                .title(R.string.edit_player).customView(R.layout.add_player_view, false)
                .positiveText(R.string.save).negativeText(R.string.cancel)
                .onNegative { dialog, _ -> dialog.cancel() }
                .onPositive { dialog, _ ->
                    val view = dialog.customView!!
                    val computerName = view.findViewById(R.id.computer_name) as EditText
                    val ipAddress = view.findViewById(R.id.ip_address) as EditText
                    val password = view.findViewById(R.id.password) as EditText
                    val portText = view.findViewById(R.id.port) as EditText
                    val markAsDefault = view.findViewById(R.id.is_default) as CheckBox
                    val nameLayout = view.findViewById(R.id.computer_name_layout) as TextInputLayout
                    val ipAddressLayout = view.findViewById(R.id.ip_address_layout) as TextInputLayout
                    val portLayout = view.findViewById(R.id.port_layout) as TextInputLayout

                    val passwordLayout = view.findViewById(R.id.password_layout) as TextInputLayout

                    // The && chain stops at the first failing field, so only that field gets focus
                    // and an error; later fields keep whatever error state they had.
                    if (
                            validateName(computerName, computerName.text.toString(), nameLayout)
                                    && validateIp(ipAddress, ipAddress.text.toString(), ipAddressLayout)
                                    && validateString(password, password.text.toString(), passwordLayout)
                                    && validatePort(portText, portText.text.toString(), portLayout)) {

                        // The IP is stored as a long; the prefill below turns it back into dotted
                        // text with longToIp.
                        computer.ipAddress = NetworkUtils.ipToLong(ipAddress.text.toString())
                        computer.name = computerName.text.toString()
                        computer.isDefault = markAsDefault.isChecked
                        // Runs only after validatePort has accepted this same text.
                        computer.port = Integer.parseInt(portText.text.toString())
                        computer.password = password.text.toString()
                        // The Computer object is changed on the main thread and saved in the
                        // background; getAll runs after save so the reloaded list includes the
                        // edit.
                        runInBackground(this@PlayersListActivity) {
                            computer.save()
                            val computers = Computer.Companion.getAll()
                            // As in every background block here, the list update and toast are
                            // wrapped in runIfAlive.
                            runIfAlive {
                                computerAdapter.setItems(computers)
                                Toaster.showSuccess(R.string.saved)
                            }
                        }
                        // Closes the dialog as soon as the save has been started, without waiting
                        // for it to finish.
                        dialog.cancel()
                    }
                }.autoDismiss(false).show()

        // The fields are filled after show() and before any watcher is added, so the prefilled
        // values do not set off validation or the auto-dot logic.
        val layout = dialog.customView
        val computerName = layout!!.findViewById(R.id.computer_name) as EditText
        val ipAddress = layout.findViewById(R.id.ip_address) as EditText

        val password = layout.findViewById(R.id.password) as EditText
        val portText = layout.findViewById(R.id.port) as EditText
        val markAsDefault = layout.findViewById(R.id.is_default) as CheckBox
        computerName.setText(computer.name)
        ipAddress.setText(NetworkUtils.longToIp(computer.ipAddress))
        password.setText(computer.password)
        // Appending "" turns the integer port into text for the field.
        portText.setText(computer.port.toString() + "")
        markAsDefault.isChecked = computer.isDefault
        val nameLayout = layout.findViewById(R.id.computer_name_layout) as TextInputLayout
        val ipAddressLayout = layout.findViewById(R.id.ip_address_layout) as TextInputLayout
        val portLayout = layout.findViewById(R.id.port_layout) as TextInputLayout
        val passwordLayout = layout.findViewById(R.id.password_layout) as TextInputLayout

        // Each field is checked again on every change, so errors show and clear while the user
        // types.
        computerName.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                validateName(computerName, s.toString(), nameLayout)
            }
        })
        ipAddress.addTextChangedListener(object : SimpleTextWatcher() {
            // Holds the text from the last call, so the auto-dot runs only when the text grew and
            // never while deleting.
            private var previousText = ""

            // While typing forward, appends a dot once the current octet can no longer grow
            override fun afterTextChanged(s: Editable) {
                // The auto-dot is tried only while the text is not yet a valid IP and is longer
                // than before.
                if (!validateIp(ipAddress, s.toString(), ipAddressLayout)
                        && previousText.length < s.toString().length) {
                    // Text that already ends in a dot is left alone; this also stops the nested
                    // call caused by append below.
                    if (s.toString().endsWith(".")) return

                    // Example: "192.16" splits into ["192","16"]; 16 is not above 25, so nothing
                    // is added. Typing "8" gives "192.168", and 168 > 25 appends ".". "26" also
                    // gets a dot, but "19" does not. A size limit of 1..3 means no dot is added
                    // after the fourth octet.
                    val split = s.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (split.size in 1..3) {
                        val lastSection = split[split.size - 1]
                        if (lastSection.matches("[0-9]+".toRegex())) {
                            if (lastSection.toInt() > 25) {
                                // append changes the Editable and calls this watcher again with
                                // the trailing dot; that inner call returns at the endsWith check.
                                ipAddress.append(".")
                            }
                        }
                    }
                }
                // s is the live Editable, so after an append this records the text with the new
                // dot included.
                previousText = s.toString()
            }
        })
        password.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                validateString(password, s.toString(), passwordLayout)
            }
        })
        portText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                validatePort(portText, s.toString(), portLayout)
            }
        })
    }

    fun deleteComputer(computer: Computer) {
        // Deletes in the background, then reloads the full list instead of removing one row from
        // the adapter.
        runInBackground(this) {
            computer.delete()
            val computers = Computer.Companion.getAll()
            runIfAlive {
                computerAdapter.setItems(computers)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from AddNewPlayer or from editing.
        runInBackground(this) {
            val computers = Computer.Companion.getAll()
            runIfAlive {
                // An empty list sends the user to AddNewPlayer and leaves the adapter as it was.
                if (computers.isEmpty()) {
                    IntentUtils.startActivity(this@PlayersListActivity, AddNewPlayer::class.java)
                } else {
                    computerAdapter.setItems(computers)
                }
            }
        }
    }

    fun setDefaultComputer(computer: Computer) {
        runInBackground(this) {
            // The whole list is reloaded so that any change setDefault makes to other rows shows
            // as well.
            computer.setDefault()
            val computers = Computer.Companion.getAll()
            runIfAlive {
                computerAdapter.setItems(computers)
            }
        }
    }

    private fun focusInput(input: View) {

        // The soft keyboard is asked for only if the field actually took focus.
        if (input.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.add_new_player, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Refresh connects to the default computer, since no argument is passed; the call always
        // falls through to super.
        if (item.itemId == R.id.refresh) {
            connect()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null computer means the stored default is used; if there is none, the user is only told to
     * pick one.
     */
    private fun connect(computer: Computer? = null) {
        runInBackground(this) {
            val target = computer ?: Computer.Companion.findDefault()
            if (target != null) {
                // The target is given to MediaFileFilter before VlcController.connect runs.
                MediaFileFilter.setComputer(target)
                val connected = VlcController.connect()
                runIfAlive {
                    // A non-null result counts as connected; this screen then finishes so Back
                    // does not return to it.
                    if (connected != null) {
                        Toaster.showSuccess(R.string.success)
                        this@PlayersListActivity.startActivity(Intent(this@PlayersListActivity, MainActivity::class.java))
                        this@PlayersListActivity.finish()

                    } else {
                        Toaster.show("Failed to connect,Make sure you have configured correctly and VLC is running in your PC")
                    }
                }
            } else {
                runIfAlive {
                    Toaster.showRes(R.string.please_sel_computer)
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Run after the activity state is restored, so the drawer indicator matches whether the
        // drawer is open.
        actionBarDrawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        actionBarDrawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onItemClick(data: Computer, index: Int): Boolean {
        // options and icons are parallel arrays indexed by the same position, so reordering one
        // means reordering the other.
        val options = intArrayOf(R.string.connect, R.string.set_as_default, R.string.edit, R.string.delete)
        val icons = intArrayOf(R.drawable.ic_connect, R.drawable.ic_check_circle, R.drawable.ic_edit, R.drawable.ic_delete_wt)
        val builder = BottomSheetFragment.BottomSheetBuilder(options, icons)
        builder.setListener { position ->
            when (options[position]) {
                R.string.edit -> editComputer(data)
                R.string.delete -> deleteComputer(data)
                R.string.connect -> connect(data)
                R.string.set_as_default -> setDefaultComputer(data)
            }
            // The sheet is dismissed after any choice, even one that opens the edit dialog.
            builder.dismiss()
        }
        val favoritesSelector = builder.build()
        favoritesSelector.show(supportFragmentManager, favoritesSelector.tag)
        return true
    }

}
