/*
 * Lets the user browse video folders and step back to a folder list. The open folder is kept in
 * preferences under "last_vid_dir", so the screen reopens where it was left. showFolder is the
 * single entry point: null or a plain file loads the folder list in the background, while a
 * directory lists its media files directly. A row click either opens a directory or streams the
 * file through VlcController. The fragment joins the activity's back-button CallbackList in
 * onCreateView and leaves it in onDetach.
 */
package tuple.me.vlcremote.module.video.browser

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.font.PrefStore
import me.tuple.lily.async.AppContext
import tuple.me.lily.util.CallbackList
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.module.video.VideoLoader
import tuple.me.vlcremote.util.MimeTypes
import tuple.me.vlcremote.util.IconHolder
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller
import tuple.me.vlcremote.vlc.VlcController
import java.io.File

class BrowserFragment : Fragment(), CallbackList.Callback {
    private lateinit var recyclerView: RecyclerView
    private lateinit var fastScroller: RecyclerFastScroller
    private lateinit var iconHolder: IconHolder
    private lateinit var pageManager: CallbackList

    private val videoList = ListDataHolder<File, FileAdapter.FileViewHolder>(ArrayList())

    /**
     * Returns the saved path only while it still exists on disk, so a deleted folder reads as null
     * and the browser falls back to the folder list.
     */
    private val lastDirectory: File?
        get() {
            val dir = PrefStore.getString("last_vid_dir")
            if (dir != null) {
                val file = File(dir)
                return if (file.exists()) {
                    file
                } else null
            }
            return null
        }

    private fun saveLastDirectory(file: File?) {
        PrefStore.put("last_vid_dir", file?.path)
    }

    /**
     * True only while a folder is open, because showing the folder list saves null.
     */
    private val isLastDirAvailable: Boolean
        get() = lastDirectory != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        iconHolder = IconHolder(this, context!!)
        val rootView = inflater.inflate(R.layout.fragment_audio_songs, container, false)
        setupViews(rootView)
        // add to back manager
        pageManager = (activity as MainActivity).backButton
        // pageManager is assigned here and is later used in onDetach to remove this callback.
        pageManager.add(this)
        return rootView
    }

    private fun setupViews(view: View) {
        // RecyclerView setup
        recyclerView = view.findViewById(R.id.list)
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        val decoration = DividerDecoration(context!!, LinearLayoutManager.VERTICAL, true, true)
        recyclerView.addItemDecoration(decoration)
        // Fast Scroller setup
        fastScroller = view.findViewById(R.id.indicator)
        fastScroller.attachTo(recyclerView)
        // Adapter setup
        val adapter = FileAdapter(videoList, iconHolder)
        adapter.attachTo(recyclerView)
        adapter.setItemClickCallback(object : ItemClickCallback<File> {
            override fun onItemClick(data: File, position: Int): Boolean {
                if (data.isDirectory) {
                    showFolder(data)
                } else {
                    VlcController.streamFile(data)
                }
                return true
            }

        })

        // Opens the last saved folder, or the folder list when none is saved or it no longer
        // exists.
        showFolder(lastDirectory)
    }

    private fun showFolder(file: File?) {
        // Saved before any loading, so showing the folder list stores null and clears the saved
        // path.
        saveLastDirectory(file)
        if (file == null || file.isFile) {
            runInBackground(this) {
                val list = VideoLoader.loadFolders(AppContext.context)
                runIfAlive(this) {
                    videoList.items = list
                }
            }
        } else {
            // A directory is listed on the calling thread, not in the background. Entries whose
            // mime type starts with "audio/" are dropped, and other media files stay.
            val list = MimeTypes.listMediaFiles(file).filter { !MimeTypes.getMimeType(it).startsWith("audio/") }
            videoList.items = list
        }
    }

    /**
     * Handles a back press. While a saved folder is open and the fragment is visible, it returns
     * to the folder list and reports true. Example: inside /sdcard/Movies, the first back press
     * calls showFolder(null), which saves null. A second back press then returns false, leaving
     * the press to the next callback.
     */
    override fun isSatisfied(): Boolean {
        if (isLastDirAvailable && userVisibleHint) {
            showFolder(null)
            return true
        }

        return false
    }

    override fun onDetach() {
        pageManager.remove(this)
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
