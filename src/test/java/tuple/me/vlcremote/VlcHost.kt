package tuple.me.vlcremote

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import tuple.me.lily.util.NetworkUtils
import tuple.me.vlcremote.data.Computer
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The real VLC that .ci/netns starts in the run's network namespace, read straight over its HTTP
 * interface so that tests assert on VLC's own state, and media files VLC can open.
 */
object VlcHost {
    /**
     * VLC_PORT and VLC_PASSWORD override the defaults, and every URL and saved computer here uses
     * them.
     */
    val port = System.getenv("VLC_PORT")?.toInt() ?: 8080
    val password = System.getenv("VLC_PASSWORD") ?: "secret"

    /** A saved computer pointing at this VLC (stored as the default one when [default]). */
    fun saveComputer(name: String = "test-pc", default: Boolean = true, pass: String = password, ip: String = "127.0.0.1"): Computer =
        offMain {
            val computer = Computer(0, name, NetworkUtils.ipToLong(ip), port, pass, false)
            if (default) computer.setDefault() else computer.save()
            // The row is read back from the database by name; first throws if none matches, and
            // with duplicate names the first one returned wins.
            Computer.Companion.getAll().first { it.name == name }
        }

    /** Runs [work] on a thread of its own and waits for it: Room refuses the main thread. */
    fun <T> offMain(work: () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps any exception so getOrThrow rethrows it on the caller's thread; join
        // makes the result assignment visible here.
        val thread = Thread { result = runCatching(work) }
        thread.start()
        thread.join()
        return result!!.getOrThrow()
    }

    fun get(path: String): String {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        // The user part before the colon is empty; NO_WRAP keeps a line break out of the header
        // value.
        val token = Base64.encodeToString(":$password".toByteArray(), Base64.NO_WRAP)
        connection.setRequestProperty("Authorization", "Basic $token")
        try {
            // A non-success status makes inputStream throw, so a refused command fails the test.
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }

    fun status(): JSONObject = JSONObject(get("/requests/status.json"))

    fun command(command: String, vararg args: Pair<String, Any>) {
        // Each argument is URL-encoded and appended, so command("seek", "val" to 1790) requests
        // ?command=seek&val=1790.
        val query = args.joinToString("") { "&${it.first}=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
        get("/requests/status.json?command=$command$query")
    }

    /** The playlist's leaves, in order. */
    fun playlist(): List<JSONObject> {
        val leaves = ArrayList<JSONObject>()
        // A depth-first walk that keeps only leaf nodes, in the playlist's order.
        fun walk(node: JSONObject) {
            if (node.optString("type") == "leaf") leaves.add(node)
            val children = node.optJSONArray("children") ?: JSONArray()
            for (i in 0 until children.length()) walk(children.getJSONObject(i))
        }
        walk(JSONObject(get("/requests/playlist.json")))
        return leaves
    }

    /** Polls VLC's status until [check] holds; returns the last status seen. */
    fun await(timeoutMs: Long = 8000, check: (JSONObject) -> Boolean): JSONObject {
        val end = System.currentTimeMillis() + timeoutMs
        // check runs at least once even with a zero timeout, with a 200 ms pause between polls.
        var last = status()
        while (!check(last) && System.currentTimeMillis() < end) {
            Thread.sleep(200)
            last = status()
        }
        // The last status is returned even when check never held, so the caller's asserts show
        // what VLC reported.
        return last
    }

    /** Back to a stopped, empty VLC at 100% volume, normal rate and no delays. */
    fun reset() {
        command("pl_stop")
        command("pl_empty")
        command("volume", "val" to 256)
        command("rate", "val" to 1)
        command("audiodelay", "val" to 0)
        command("subdelay", "val" to 0)
        // Waits until VLC reports both the stopped state and the restored volume, so the next test
        // starts clean.
        await { it.getString("state") == "stopped" && it.getInt("volume") == 256 }
    }

    /** A folder that VLC (running as the user nobody) can read along its whole path. */
    fun mediaDir(): File {
        // One folder per port, so runs against different VLC instances do not share files.
        val dir = File("/tmp/vlcremote-media-$port")
        dir.mkdirs()
        // false extends read and execute to all users, not only the owner.
        dir.setReadable(true, false)
        dir.setExecutable(true, false)
        return dir
    }

    /** The URI VLC opens a local file by. */
    fun uri(file: File) = "file://" + file.absolutePath

    /** A 16-bit stereo sine WAV of [seconds] seconds. */
    fun wav(name: String, seconds: Int = 20, dir: File = mediaDir()): File {
        val rate = 8000
        // One sample is a stereo frame of 4 bytes: 20 s gives 160,000 frames and 640,000 data
        // bytes.
        val samples = rate * seconds
        val file = File(dir, name)
        DataOutputStream(FileOutputStream(file).buffered()).use { out ->
            fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            // The RIFF size counts everything after its own field: 36 + 640,000 = 640,036 for 20
            // s, in a file of 640,044 bytes.
            out.writeBytes("RIFF"); le32(36 + samples * 4); out.writeBytes("WAVEfmt ")
            // fmt chunk: size 16, PCM format 1, 2 channels, 8000 Hz, 32,000 bytes a second, 4-byte
            // frames, 16 bits; byte 1790 s of audio starts at 44 + 1790 × 32,000 = 57,280,044.
            le32(16); le16(1); le16(2); le32(rate); le32(rate * 4); le16(4); le16(16)
            out.writeBytes("data"); le32(samples * 4)
            for (i in 0 until samples) {
                // A 440 Hz sine with peak 8000, written identically to both channels.
                val v = (Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt()
                le16(v); le16(v)
            }
        }
        // Readable by every user, so VLC can open it.
        file.setReadable(true, false)
        return file
    }
}
