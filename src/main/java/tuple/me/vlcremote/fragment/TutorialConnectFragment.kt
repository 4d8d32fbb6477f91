/*
 * Collects a computer's nickname, IP address, password and port on a tutorial page, and starts an
 * AutoConnectTask for that computer when the connect button is pressed. Each text field has a
 * watcher that calls its own validate method, which shows or clears the error on the matching
 * TextInputLayout and moves focus to the field when the text fails. The IP watcher also appends
 * dots as octets are completed, and the IP field suggests prefixes built from the device's own
 * addresses. The shared progressDialog is created in onCreateView, shown before the task starts,
 * updated by the task's progress callback and dismissed on either outcome.
 */
package tuple.me.vlcremote.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.Theme
import tuple.me.lily.util.AppHelper
import tuple.me.lily.util.Dialogs
import tuple.me.lily.util.NetworkUtils
import tuple.me.lily.views.TextWatcherAdapter
import tuple.me.lily.views.htmldialog.HtmlDialogFragment
import me.tuple.lily.toast.Toaster
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.util.AutoConnectTask
import tuple.me.vlcremote.util.IntentUtils
import tuple.me.vlcremote.util.InputValidator

/**
 * Tutorial page where the user enters the details of a computer and connects to it.
 */
class TutorialConnectFragment : Fragment() {

    /**
     * Held in a field so the connect callbacks can update and dismiss the same dialog; it is
     * replaced each time the view is created.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tut_page_5, container, false)

        val computerNickName = view.findViewById<EditText>(R.id.computer_name)

        val ipAutoCompleteAdapter = ArrayAdapter<String>(context, R.layout.auto_complete_text_view, getLocalIpPrefixes())
        val ipAddressEdit = view.findViewById<AutoCompleteTextView>(R.id.ip_address)
        ipAddressEdit.setAdapter(ipAutoCompleteAdapter)

        val passwordEdit = view.findViewById<EditText>(R.id.password)
        val portEdit = view.findViewById<EditText>(R.id.port)

        val nameLayout = view.findViewById<TextInputLayout>(R.id.computer_name_layout)
        val ipLayout = view.findViewById<TextInputLayout>(R.id.ip_address_layout)
        val portLayout = view.findViewById<TextInputLayout>(R.id.port_layout)
        val passwordLayout = view.findViewById<TextInputLayout>(R.id.password_layout)

        progressDialog = ProgressDialog(activity)
        progressDialog?.setCancelable(false)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // Determinate horizontal style, so the bar reflects the values that onProgress writes into
        // it.
        progressDialog?.isIndeterminate = false
        progressDialog?.setMessage("Connecting please wait")

        // Computer name.
        computerNickName.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                validateName(computerNickName, s.toString(), nameLayout)
            }
        })

        // Ip address.
        ipAddressEdit.addTextChangedListener(object : TextWatcherAdapter() {

            // Text from the previous callback, used to tell typing (the text grew) from deleting,
            // so a dot the user erases is not appended again.
            private var previousText = ""

            override fun afterTextChanged(s: Editable) {
                val isValid = validateIp(ipAddressEdit, s.toString(), ipLayout)

                // Auto-dotting runs only while the current text is not a valid address and the
                // text just got longer.
                if (!isValid && previousText.length < s.toString().length) {
                    // A trailing dot means the user, or the append below, has just closed an
                    // octet. Returning here also ends the nested call that the append causes. The
                    // outer call then stores the appended text as previousText, because s is the
                    // live Editable.
                    if (s.toString().endsWith(".")) {
                        return
                    }

                    // dropLastWhile removes empty trailing parts, so "192.168" gives two parts.
                    val addressParts = s.toString().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // With four parts the last octet is being typed, so no dot is appended after
                    // it.
                    val isBetweenCount = addressParts.size in 1..3
                    if (isBetweenCount) {
                        val addressPart = addressParts[addressParts.size - 1]
                        if (addressPart.matches("[0-9]{1,3}".toRegex())) {
                            val digit = Integer.parseInt(addressPart)
                            // Example: typing "19" then "2" makes the last part 192, which is
                            // above 25, so the text becomes "192."; "10" stays as it is and waits
                            // for another digit.
                            if (digit > 25) {
                                ipAddressEdit.append(".")
                            }
                        }
                    }
                }
                previousText = s.toString()
            }
        })

        passwordEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                validateString(passwordEdit, s.toString(), passwordLayout)
            }
        })

        portEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                validatePort(portEdit, s.toString(), portLayout)
            }
        })

        val connectButton = view.findViewById<View>(R.id.connect) as Button
        connectButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The && chain stops at the first invalid field, so only that field gets focus and
                // an error; later fields are not checked until it is fixed.
                if (validateName(computerNickName, computerNickName.text.toString(), nameLayout)
                        && validateIp(ipAddressEdit, ipAddressEdit.text.toString(), ipLayout)
                        && validateString(passwordEdit, passwordEdit.text.toString(), passwordLayout)
                        && validatePort(portEdit, portEdit.text.toString(), portLayout)) {
                    val computer = Computer()
                    computer.name = computerNickName.text.toString()
                    // An empty IP passes validateIp, so the computer is stored with a null address
                    // instead of a converted one.
                    if (TextUtils.isEmpty(ipAddressEdit.text.toString())) {
                        computer.ipAddress = null

                    } else {
                        computer.ipAddress = NetworkUtils.ipToLong(ipAddressEdit.text.toString())
                    }
                    computer.port = Integer.parseInt(portEdit.text.toString())
                    computer.password = passwordEdit.text.toString()
                    computer.isDefault = true

                    // Show the progress dialog while connecting.
                    if (progressDialog != null && !progressDialog!!.isShowing) {
                        progressDialog?.show()
                    }

                    AutoConnectTask(this@TutorialConnectFragment, computer, object : AutoConnectTask.ConnectCallback {
                        override fun onProgress(progress: Int) {
                            // Progress values come from AutoConnectTask and go straight into the
                            // determinate bar.
                            progressDialog?.progress = progress
                        }

                        // Handled as a failed connection: the progress dialog is closed and a dark
                        // dialog with connection instructions is shown. Its neutral button opens
                        // the find_ip.html help page in an HtmlDialogFragment.
                        override fun onStatus(message: String) {
                            dismissProgressDialog()
                            val builder = Dialogs.createDefaultDialog(context!!)
                            builder.customView(R.layout.instructions_to_connect, true)
                            builder.title("Failed to Connect")
                            builder.titleColorRes(R.color.accent_deep_orange)
                            builder.theme(Theme.DARK)
                            builder.positiveText(R.string.ok)
                            builder.neutralText(R.string.find_ip)
                            builder.onNeutral { dialog, which ->
                                val helperFragment = HtmlDialogFragment.newInstance("Instructions", "find_ip.html")
                                helperFragment.show(fragmentManager!!, "IP_ADDRESS")
                            }
                            val materialDialog = builder.build()
                            materialDialog.show()
                        }

                        // On success the main screen is opened and a success toast is shown.
                        override fun onConnected(computer: Computer) {
                            dismissProgressDialog()
                            IntentUtils.openActivity(activity!!, MainActivity::class.java)
                            Toaster.showSuccess(R.string.conn_success)
                        }

                        // Dismisses only when the dialog is showing, since both outcomes call it.
                        fun dismissProgressDialog() {
                            if (progressDialog != null && progressDialog!!.isShowing) {
                                progressDialog?.dismiss()
                            }
                        }
                    }).scanNetwork()
                }
            }

        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The help text calls AppHelper.sendEmail with the choose_app, connectivity_issue_msg and
        // email string resources and an empty string.
        val helpView = view.findViewById<TextView>(R.id.tutorialHelp)
        helpView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppHelper.sendEmail(activity as Activity, getString(R.string.choose_app), getString(R.string.connectivity_issue_msg), "", getString(R.string.email))
            }
        })
    }

    /**
     * Builds an array of address prefixes (first three octets followed by a dot)
     * from the device's local ip addresses.
     *
     * @return array of ip address prefixes.
     */
    private fun getLocalIpPrefixes(): Array<String> {
        // Each device address is split on dots, and only those with exactly four parts produce a
        // prefix, so addresses that are not dotted quads are skipped. An empty result leaves the
        // autocomplete with no suggestions.
        val deviceIps = NetworkUtils.getIpAddresses()
        val ipAddresses = ArrayList<String>()
        for (ipAddress in deviceIps) {
            val octets = ipAddress.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (octets.size == 4) {
                ipAddresses.add(octets[0] + "." + octets[1] + "." + octets[2] + ".")
            }
        }
        return ipAddresses.toTypedArray()
    }

    /**
     * The port rule itself lives in InputValidator.isValidPort; this method only shows or clears
     * the error and reports the result.
     */
    private fun validatePort(portEdit: EditText, s: String, layout: TextInputLayout): Boolean {
        var isValid = true
        if (!InputValidator.isValidPort(s)) {
            focusView(portEdit)
            layout.setErrorEnabled(true)
            layout.setError(getString(R.string.enter_valid_port))
            isValid = false
        } else {
            layout.setErrorEnabled(false)
        }
        return isValid
    }

    private fun validateIp(ipEditText: EditText, s: String, ipLayout: TextInputLayout): Boolean {
        var isValid = true
        // Empty text counts as valid here, so the IP field may be left blank, while any non-empty
        // text must pass InputValidator.isValidIp.
        val isEmpty = TextUtils.isEmpty(s)
        if (!isEmpty && !InputValidator.isValidIp(s)) {
            focusView(ipEditText)
            ipLayout.setErrorEnabled(true)
            ipLayout.setError(getString(R.string.enter_valid_ip))
            isValid = false
        } else {
            ipLayout.setErrorEnabled(false)
        }
        return isValid
    }

    private fun validateName(nameEditText: EditText, s: String, nameLayout: TextInputLayout): Boolean {
        // Text that is empty or only whitespace fails and sets the name error.
        var isValid = false
        if (s.isBlank()) {
            focusView(nameEditText)
            nameLayout.isErrorEnabled = true
            nameLayout.error = getString(R.string.enter_valid_name)
        } else {
            nameLayout.isErrorEnabled = false
            isValid = true
        }
        return isValid
    }

    /**
     * Same blank check as validateName, with a different message. The connect button uses it for
     * the password, so a blank password blocks connecting.
     */
    private fun validateString(editText: EditText, password: String, layout: TextInputLayout): Boolean {
        var isValid = false
        if (password.isBlank()) {
            focusView(editText)
            layout.setErrorEnabled(true)
            layout.setError(getString(R.string.enter_valid_string))
        } else {
            layout.setErrorEnabled(false)
            isValid = true
        }
        return isValid
    }

    private fun focusView(view: View) {
        // requestFocus returns true only when the view actually took focus, and only then is the
        // window asked to show the soft keyboard.
        if (view.requestFocus()) {
            activity!!.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }
}
