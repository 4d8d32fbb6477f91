/*
 * Streams a local media file to a player over a small HTTP server on the device. A caller binds to
 * a host address, gets the link from getUrl, then calls start, which runs the accept loop on its
 * own thread and serves each connection on a further thread. The name-to-path map and the last
 * bound port are static and shared by every instance, so a request may name any file registered
 * through getUrl, and a new server tries the previous port before scanning 55500 to 55509.
 */
package tuple.me.vlcremote.util;

import android.support.v4.util.Pair;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import me.tuple.lily.async.AddressFilter;
import tuple.me.lily.util.IoUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileServer implements Runnable {
    private static final String TAG = "tuple.me.vlcremote.util.FileServer";
    /**
     * Keys are URL-encoded names exactly as they appear in request paths; values are file paths.
     */
    private static ConcurrentHashMap<String, String> servedFiles = new ConcurrentHashMap<>();

    /**
     * Static, so the next server first tries the port the previous one used.
     */
    private static int activePort = 0;
    private int nextPort = 55500;

    private volatile boolean running = false;
    private Thread serverThread;

    private File file;
    private String encodedName = null;

    private ServerSocket serverSocket;
    private FileSource currentSource;

    public FileServer(File file) {
        this.file = file;
    }

    /**
     * Must succeed before getUrl and start, which both use serverSocket.
     */
    public void bind(String host) throws IOException {
        InetAddress ia = InetAddress.getByName(host);
        byte[] myIPAddress = ia.getAddress();

        if (activePort != 0) {
            try {
                serverSocket = new ServerSocket(activePort, 0, InetAddress.getByAddress(myIPAddress));
            } catch (IOException e) {
                activePort = findFreePort(myIPAddress);
            }
        } else {
            activePort = findFreePort(myIPAddress);
        }

        // accept waits at most 10 seconds, so the loop in run wakes regularly to check whether
        // running has been cleared.
        serverSocket.setSoTimeout(10000);
        // nextPort now holds the port actually bound, which getUrl puts in the link.
        nextPort = serverSocket.getLocalPort();
        com.orhanobut.logger.Logger.d("Port created ::" + activePort);
    }

    private int findFreePort(byte[] myIPAddress) throws IOException{
        // Tries each port from nextPort up to 55509 and leaves serverSocket bound to the first one
        // that opens.
        while (nextPort < 55510) {
            try {
                serverSocket = new ServerSocket(nextPort, 0, InetAddress.getByAddress(myIPAddress));
                return nextPort;
            } catch (IOException e) {
                nextPort++;
            }
        }

        throw new IOException("Port Not Available");
    }

    public String getUrl() throws UnsupportedEncodingException {
        // URLEncoder turns spaces into '+', which are rewritten as %20 so the player reads them as
        // spaces in a path: 'My Clip.mp4' becomes 'My%20Clip.mp4'. Backslashes are doubled before
        // encoding.
        encodedName = URLEncoder.encode(file.getName().replace("\\", "\\\\"))
                .replace("+", "%20");

        // The encoded name is the key because parseRequest takes the path from the GET line
        // without decoding it.
        servedFiles.put(encodedName, file.getPath());

        return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + nextPort + "/" + encodedName;
    }

    public void start() {
        running = true;

        serverThread = new Thread(this);
        serverThread.start();
    }

    public void stop() {
        // Cleared before closing, so the accept loop and every streaming loop stop on their next
        // check.
        running = false;
        if(serverThread == null)
            return;

        // Closing the socket makes a blocked accept throw, so the thread leaves its loop without
        // waiting for the timeout.
        IoUtils.close(serverSocket);
        serverThread.interrupt();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Each connection gets this file unless its request names another registered file.
        currentSource = new FileSource(file);

        while(running) {
            // Timeouts and accept errors are swallowed, so the loop ends only once running is
            // false.
            try {
                Log.d(TAG, "Accepting socket");

                final Socket socket = serverSocket.accept();
                if (socket == null)
                    continue;

                Log.d(TAG, "Accepted socket");
                // A thread per connection: VLC opens its Range request after a seek before it
                // drops the connection it read from.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleConnection(socket);
                            Log.d(TAG, "Processing finished");
                        } catch (Exception ignore) {}
                    }
                }).start();
            } catch (Exception ignore) {}
        }
    }

    private void handleConnection(Socket socket) throws IllegalStateException, IOException {
        InputStream socketInputStream = socket.getInputStream();
        Pair<String, String> request = parseRequest(Okio.buffer(Okio.source(socket)));

        String range = null;
        // When the request could not be read, the current file is served from byte 0.
        if (request != null) {
            System.out.println(request);
            range = request.first;

            String reqFile = request.second;
            // Serves the named file that getUrl registered (this instance's own one too, after a
            // switch) when it still exists.
            if (!AddressFilter.isBlank(reqFile)
                    && servedFiles.containsKey(reqFile)) {

                File newFile = new File(servedFiles.get(reqFile));
                // This replaces the shared currentSource, so later connections to this server also
                // get the newly named file.
                if (newFile.exists()) currentSource = new FileSource(newFile);
            }
        }

        long clientSentSeek = 0L;

        if (range != null) {
            try {
                // A Range value that is not a plain number, such as a suffix range, leaves the
                // seek at 0.
                clientSentSeek = Long.parseLong(range);
            } catch (NumberFormatException e) {}

            com.orhanobut.logger.Logger.d("Seek is " + clientSentSeek);
        }

        BufferedSource source = null;
        BufferedSink serverOutputStream = null;

        String answerString = "HTTP/1.1 206 Partial Content\n" +
                "Content-Type: " + currentSource.getMimeType() + "\n" +
                "Accept-Ranges: bytes\n" +
                "Content-Length: " + currentSource.contentLength(false) + "\n" +
                "Content-Range: bytes " + clientSentSeek + "-" + (currentSource.contentLength(true) - 1) + "/*\n" +
                "\n";

        try {
            serverOutputStream = Okio.buffer(Okio.sink(socket));
            // Opens the file and skips to the requested offset; an offset past the end makes the
            // skip throw, which ends the connection.
            source = currentSource.reopenSource(clientSentSeek);

            // The headers are built with \n and converted to the CRLF line endings that HTTP uses.
            serverOutputStream.write(answerString.replace("\n", "\r\n").getBytes());

            do {
                if (!running) break;

                // At the end of the file the source is reopened at byte 0 and the file is sent
                // again; an empty file throws here instead, which ends the connection.
                if (source.exhausted()) {
                    source = currentSource.reopenSource(0L);
                    if (source.exhausted()) {
                        throw new IOException("Error re-opening data source for looping.");
                    }
                }

                // Copies the next 1024 bytes; when the client goes away the write throws and the
                // finally block closes everything.
                serverOutputStream.write(source, 1024L);

            } while (source != null);
        } catch (Exception e) {
        } finally {
            IoUtils.close(serverOutputStream);
            IoUtils.close(source);
            IoUtils.close(socket);
            IoUtils.close(socketInputStream);
        }
    }

    // Reads the request headers; returns the range start and the requested file name.
    private Pair<String, String> parseRequest(BufferedSource bufferedSource) {
        try {
            new Pair<>(null, null);
            String seek = null;
            String file = null;

            // Stops at the blank line that ends the headers, at the end of input, or as soon as
            // both values have been found.
            while (!bufferedSource.exhausted() && (seek == null || file == null)) {
                String line = bufferedSource.readUtf8Line();

                if (AddressFilter.isBlank(line)) break;

                int colon = line.indexOf(':');
                System.out.println(line);

                if (colon >= 0 && line.substring(0, colon).trim().equalsIgnoreCase("range")) {
                    seek = line.substring(colon + 1).trim();

                    int equalsSign = seek.indexOf("=");
                    int dash = seek.indexOf("-");

                    // Keeps only the start of the range: in 'bytes=1000-' the equals sign is at 5
                    // and the dash at 10, so the seek is '1000'. In 'bytes=-500' the dash comes
                    // right after the equals sign, so the raw value is kept and later fails to
                    // parse as a number.
                    if (dash > equalsSign + 1) {
                        seek = seek.substring(equalsSign + 1, dash).trim();
                    }
                    continue;
                }

                if (line.startsWith("GET")) {
                    StringTokenizer tokenizer = new StringTokenizer(line);

                    tokenizer.nextToken(); // Skip the method token
                    // 'GET /My%20Clip.mp4 HTTP/1.1' gives '/My%20Clip.mp4' as its second token;
                    // dropping the first slash leaves the key that getUrl stored.
                    if (tokenizer.hasMoreElements())
                        file = tokenizer.nextToken().replaceFirst("/", "");
                }
            }

            return Pair.create(seek, file);
        } catch (IOException ioe) {
            Log.e(TAG, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            return null;
        }
    }

    /**
     * Holds the file being streamed, its length and MIME type read once at construction, and the
     * source it opened last.
     */
    protected class FileSource {
        private final File file;

        long length;
        String mimeType;
        private BufferedSource source;

        private FileSource(File file) {
            this.file = file;
            this.length = file.length();
            this.mimeType = MimeTypes.getMimeType(file);
        }

        /**
         * false gives -1, which is used for Content-Length; true gives the file length, which sets
         * the end of Content-Range.
         */
        private long contentLength(boolean actual) {
            return actual ? length : -1L;
        }

        private String getMimeType() {
            return mimeType;
        }

        /**
         * Opens from the start and skips offset bytes.
         */
        private BufferedSource openSource(long offset) throws IOException {
            source = Okio.buffer(Okio.source(file));
            source.skip(offset);

            return source;
        }

        /**
         * Closes the source this FileSource opened last before opening a new one at the offset.
         */
        private BufferedSource reopenSource(long offset) throws IOException {
            IoUtils.close(source);
            return openSource(offset);
        }
    }
}
