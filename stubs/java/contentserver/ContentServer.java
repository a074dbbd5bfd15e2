/*
 * Small working replacement for the app's content server, which can't be had here: serves the
 * episode zips (GET /android/<bundle>/<bundle>.zip) from a folder, stubs/content by default.
 * Start it with the README's command; balboa_inapps.json's urlPrefix points at it.
 */
package contentserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class ContentServer extends NanoHTTPD {
    public static final int DEFAULT_PORT = 8765;

    private final File root;

    public ContentServer(File root, int port) {
        super("localhost", port);
        this.root = root;
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(root, session.getUri()).getAbsoluteFile();
        try {
            // Only files inside the root are served.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/zip", new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new ContentServer(root, port).start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Serving " + root.getAbsolutePath() + " on http://localhost:" + port + " (Ctrl-C stops it)");
    }
}
