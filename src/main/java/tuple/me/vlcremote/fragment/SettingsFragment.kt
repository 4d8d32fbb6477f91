/*
 * Shows the app's settings screen from an XML resource and hands taps on its entries to dialogs,
 * helper actions or a rewind-speed dialog. Changes to three switches are copied as Booleans into a
 * shared PrefStore. The theme and colour pickers save the choice through ThemeEngine or that
 * store, then open PreferenceActivity so the new look shows. The colour picker is a dialog holding
 * a grid of swatches from ColorAdapter, which needs the built dialog handed to it so a tap can
 * close it.
 */
package tuple.me.vlcremote.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import me.tuple.lily.font.PrefStore
import tuple.me.lily.ThemeEngine
import tuple.me.lily.util.AppHelper
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.PreferenceActivity
import tuple.me.vlcremote.util.DialogHelper
import tuple.me.vlcremote.util.IntentUtils
import java.util.Arrays

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Opened in onCreatePreferences and used by the click, change and swatch handlers; being
     * lateinit, any read before that call throws.
     */
    private lateinit var prefs: PrefStore

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        prefs = PrefStore.getInstance("Lily")
        addPreferencesFromResource(R.xml.app_preferences)
        var pref: Preference
        // These keys are answered in onPreferenceClick; each lookup result is used as a non-null
        // Preference.
        pref = findPreference("theme")
        pref.onPreferenceClickListener = this
        pref = findPreference("icon_color")
        pref.onPreferenceClickListener = this
        pref = findPreference("accent_color")
        pref.onPreferenceClickListener = this
        pref = findPreference("other_apps")
        pref.onPreferenceClickListener = this
        pref = findPreference("privacy_policy")
        pref.onPreferenceClickListener = this
        pref = findPreference("rate_us")
        pref.onPreferenceClickListener = this
        pref = findPreference("send_feedback")
        pref.onPreferenceClickListener = this
        pref = findPreference("fast_fwd_speed")
        pref.onPreferenceClickListener = this

        // These three switches go to onPreferenceChange instead, which mirrors their Boolean value
        // into prefs.
        pref = findPreference("remember_last_youtube_url")
        pref.onPreferenceChangeListener = this
        pref = findPreference("keep_screen_on")
        pref.onPreferenceChangeListener = this
        pref = findPreference("show_notifications")
        pref.onPreferenceChangeListener = this
    }


    private fun startPreferenceActivity(context: Activity) {
        IntentUtils.openActivity(context, PreferenceActivity::class.java)
    }

    /**
     * A preference with a null key returns false at once; only the "theme" branch returns true,
     * after showing its dialog.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {

        val context = activity!!
        when (preference.key ?: return false) {
            "accent_color" -> showColorDialog("accent_color", ThemeEngine.colors)
            "icon_color" -> showColorDialog("icon_color", ThemeEngine.iconColors)
            "theme" -> {
                val themes = resources.getStringArray(R.array.theme)
                val builder = MaterialDialog.Builder(context)
                if (ThemeEngine.isDark()) {
                    builder.theme(Theme.DARK)
                }
                builder.items(*themes)
                // The current theme index is preselected; picking one stores it via ThemeEngine,
                // closes the dialog and opens PreferenceActivity, and returning true accepts the
                // pick.
                builder.itemsCallbackSingleChoice(ThemeEngine.themeIndex) { dialog, view, which, text ->
                    ThemeEngine.setTheme(which)
                    dialog.dismiss()
                    startPreferenceActivity(activity!!)
                    true
                }
                builder.title(R.string.theme)
                builder.build().show()
                return true
            }
            "send_feedback" -> AppHelper.sendFeedback(context, getString(R.string.choose_app), getString(R.string.features_msg), "", getString(R.string.email))
            "rate_us" -> AppHelper.instance().rateApp(activity!!.packageName)
            "other_apps" -> AppHelper.instance().openOtherApps()
            "privacy_policy" -> AppHelper.instance().openUrl("https://developer.example/policy/vlc-remote.html")

            "fast_fwd_speed" -> {
                DialogHelper.showRewindSpeedDialog(activity!!)
            }
        }

        // Every other branch, the colour dialogs included, ends here after starting its action.
        return false
    }

    private fun showColorDialog(key: String, colors: Array<String>) {
        val context = activity!!
        val builder = MaterialDialog.Builder(context)
                .negativeText(R.string.cancel)
                .title(R.string.choose_color)
        if (ThemeEngine.isDark()) {
            builder.theme(Theme.DARK)
        }
        builder.autoDismiss(true)

        val accentColor = ThemeEngine.defaultColor
        // The stored value is a position in the colours array, not a colour; with nothing stored
        // it is 0, so the first swatch gets the check mark.
        val selected = prefs!!.getInt(key, 0)
        builder.positiveColor(accentColor)
        builder.widgetColor(accentColor)
        builder.positiveText(R.string.defualt)
        // The positive button restores the default by removing the stored index; the colours are
        // read again so the screens made afterwards show it.
        builder.onPositive { dialog, which -> prefs!!.remove(key); ThemeEngine.refresh() }
        // The adapter gets the key and the current position so it can mark the chosen swatch and
        // write a new one under the same key.
        val adapter = ColorAdapter(activity!!, Arrays.asList(*colors), key, selected)

        @SuppressLint("InflateParams") val view = View.inflate(activity, R.layout.dialog_grid, null) as GridView
        view.adapter = adapter
        // False tells MaterialDialog not to wrap the grid in a scroll view; the GridView scrolls
        // on its own.
        builder.customView(view, false)
        val dialog = builder.build()
        // The dialog exists only after build(), so it is passed to the adapter here; before this
        // call a swatch tap would save and reopen but not close the dialog.
        adapter.setDialog(dialog)
        dialog.show()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Only these three keys are mirrored, and only when the new value is a Boolean; anything
        // else is skipped.
        if (preference.key == "remember_last_youtube_url" ||
                preference.key == "keep_screen_on" ||
                preference.key == "show_notifications") {
            if (newValue is Boolean) {
                val key = preference.key
                prefs.put(key, newValue)
            }
        }

        // Always true, so the framework also stores the new value itself.
        return true
    }

    /**
     * Declared inner so it can reach prefs, activity and startPreferenceActivity of the fragment.
     */
    private inner class ColorAdapter(context: Context, arrayList: List<String>, private val prefKey: String, private var selectedIndex: Int) : ArrayAdapter<String>(context, R.layout.dialog_grid_item, arrayList) {
        private var dialog: MaterialDialog? = null
        fun setDialog(dialog: MaterialDialog) {
            this.dialog = dialog
        }

        /**
         * A new item view is inflated on each call, ignoring convertView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = inflater.inflate(R.layout.dialog_grid_item, parent, false)
            val imgView = view.findViewById(R.id.icon) as ImageView

            if (position == selectedIndex) {
                imgView.setImageResource(R.drawable.ic_check_circle)
            }

            imgView.clearColorFilter()
            imgView.setColorFilter(Color.WHITE)

            // The item layout's icon background must be a GradientDrawable or this cast throws; it
            // is filled with the colour string parsed by Color.parseColor, which throws on a
            // malformed value.
            val background = imgView.background as GradientDrawable
            background.setColor(Color.parseColor(getItem(position)))

            // A tap stores the swatch position under prefKey, redraws the grid, reloads the theme
            // colours, opens PreferenceActivity and then closes the dialog if one was set.
            view.setOnClickListener {
                selectedIndex = position
                prefs!!.put(prefKey, position)
                notifyDataSetChanged()

                ThemeEngine.refresh()
                startPreferenceActivity(activity!!)
                dialog?.dismiss()
            }

            return view
        }
    }
}
