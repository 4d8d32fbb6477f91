/*
 * Decides which browse entries count as playable. Directories always pass, and files pass only
 * when the lowercase text after their last dot is in a fixed set of video, audio and subtitle
 * extensions. The check also marks subtitle files as selected. The object also holds the chosen
 * computer, which it passes to VlcController.connect when set, and a showing-directory flag that
 * is only stored and read back.
 */
package tuple.me.vlcremote.vlc

import java.util.HashSet

import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.model.browse.BrowseItem

object MediaFileFilter {
    private var currentComputer: Computer? = null
    /**
     * Entries are lowercase and have no dot, which is the form isMediaFile extracts, so any new
     * entry must follow that form.
     */
    private val mediaExtensions = HashSet<String>(80).apply {
        add("asf")
        add("avi")
        add("bik")
        add("bin")
        add("divx")
        add("drc")
        add("dv")
        add("f4v")
        add("flv")
        add("gxf")
        add("iso")
        add("m1v")
        add("m2v")
        add("m2t")
        add("m2ts")
        add("m4v")
        add("mkv")
        add("mov")
        add("mp2")
        add("mp4")
        add("mpeg")
        add("mpeg1")
        add("mpeg2")
        add("mpeg4")
        add("mpg")
        add("mts")
        add("mtv")
        add("mxf")
        add("mxg")
        add("nuv")
        add("ogg")
        add("ogm")
        add("ogv")
        add("ogx")
        add("ps")
        add("rec")
        add("rm")
        add("rmvb")
        add("rpl")
        add("thp")
        add("ts")
        add("txd")
        add("vob")
        add("wmv")

        // Audio
        add("3ga")
        add("a52")
        add("aac")
        add("ac3")
        add("ape")
        add("awb")
        add("dts")
        add("flac")
        add("it")
        add("m4a")
        add("m4p")
        add("m3u")
        add("mka")
        add("mlp")
        add("mod")
        add("mp1")
        add("mp3")
        add("oga")
        add("oma")
        add("s3m")
        add("spx")
        add("thd")
        add("tta")
        add("wav")
        add("wma")
        add("wv")

        // Subtitles
        add("srt")
    }

    fun setComputer(computer: Computer?) {
        this.currentComputer = computer
        VlcController.connect(currentComputer)
    }

    private var showingDirectory: Boolean = false

    fun setShowingDirectory(showingDirectory: Boolean) {
        this.showingDirectory = showingDirectory
    }

    fun isShowingDirectory(): Boolean {
        return showingDirectory
    }

    /**
     * For example, "Movie.MKV" gives pos 5 and ext "mkv", so it returns true. "README" has no dot
     * and "clip." ends in one, so both return false without touching selected.
     */
    fun isMediaFile(element: BrowseItem): Boolean {

        // Directories should bypass any file checking
        if ("dir" == element.type) return true

        val fileName = element.name
        val pos = fileName.lastIndexOf(".")
        if (pos != -1 && pos + 1 < element.name.length) {
            // selected is overwritten on every file that has an extension: true for srt and false
            // for all others.
            val ext = element.name.substring(pos + 1).lowercase()
            // Subtitles
            element.selected = "srt" == ext
            return mediaExtensions.contains(ext)
        }
        return false
    }
}
