/*
 * Answers each request by splitting its URI path on "/". For example "/video/abc" splits into "",
 * "video" and "abc", so a request needs three parts and a name of letters, digits, underscore, dot
 * or hyphen, or it gets a 404. stream then prefers the bundle's downloaded file under
 * ZUFileHelper.getBlundesPath() and falls back to the app resource of the given type and name. It
 * returns 404 when neither exists. Read errors come back as a 500 carrying the exception message.
 */
package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.content.Context;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's own web server, which a cast device is pointed at: /video/<bundle> serves the bundle's
 * video and /icon/<bundle> its icon, from the downloaded files or, for an embedded episode, the
 * app's resources.
 */
public class AndroidServer extends NanoHTTPD {

    public AndroidServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String[] parts = session.getUri().split("/");
        // split drops trailing empty strings, so "/video/abc/" also passes this check. "/video"
        // gives two parts and "/a/b/c" four, and both get a 404.
        if (parts.length != 3 || !parts[2].matches("[A-Za-z0-9_.-]+")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        String bundle = parts[2];
        try {
            if (parts[1].equals("video")) {
                return stream("video/mp4", new File(ZUFileHelper.getBlundesPath(), bundle + "/" + bundle + "_video.m4v"), "raw", bundle + "_video");
            }
            if (parts[1].equals("icon")) {
                return stream("image/png", new File(ZUFileHelper.getBlundesPath(), bundle + "/" + bundle + "_icon.png"), "drawable", "th_" + bundle);
            }
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private Response stream(String mimeType, File file, String resourceType, String resourceName) throws IOException {
        if (file.isFile()) {
            // The file's length is sent as the content length.
            return newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(file), file.length());
        }
        Context context = ZUApplication.getContext();
        // getIdentifier returns 0 when no resource of that type and name exists, which leads to
        // the 404 below.
        int resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        if (resId == 0) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        InputStream in = context.getResources().openRawResource(resId);
        // The content length is taken from available() on the opened resource stream.
        return newFixedLengthResponse(Response.Status.OK, mimeType, in, in.available());
    }
}
