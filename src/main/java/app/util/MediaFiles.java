/*
 * Turns stored media references into something a loader or file API can use. copyUriToCache
 * streams a content Uri into a new file in the app cache directory, named from the prefix, the
 * current time and an extension taken from the Uri's MIME type. resolveMediaUrl maps stored values
 * to full URLs and sends file/preview/ paths through the moments media endpoint.
 * resolveImageSource builds on that to give Glide a GlideUrl carrying the token header, a local
 * File or a plain string.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.chat.base.config.ApiConfig;
import com.chat.base.config.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public abstract class MediaFiles {

    public static File copyUriToCache(Context context, Uri uri, String prefix) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // Falls back to jpg when the resolver reports no MIME type or when MimeTypeMap has no
            // extension for it.
            String extension = "jpg";
            String mimeType = resolver.getType(uri);
            if (mimeType != null) {
                String mappedExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (!TextUtils.isEmpty(mappedExtension)) {
                    extension = mappedExtension;
                }
            }
            // The millisecond timestamp keeps names apart between calls, but two calls with the
            // same prefix in the same millisecond would write to the same file.
            File cacheFile = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + "." + extension);
            try (InputStream in = resolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(cacheFile)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                return cacheFile;
            }
        } catch (Exception e) {
            // Any failure, from resolving the type to opening or copying, gives null instead of an
            // exception, so callers must check for null.
            return null;
        }
    }

    public static boolean isMomentMediaUrl(String value) {
        return !TextUtils.isEmpty(value) && value.contains("/moments/media?path=");
    }

    public static boolean isAbsolutePath(String value) {
        return !TextUtils.isEmpty(value) && value.startsWith("/");
    }

    /**
     * Returns a GlideUrl with a token header for moment media, a File for absolute paths, and
     * otherwise the resolved string.
     */
    public static Object resolveImageSource(String value) {
        String resolved = resolveMediaUrl(value);
        if (isMomentMediaUrl(resolved)) {
            // Moment media is loaded with the account token as a request header.
            String token = AccountManager.getInstance().getToken() == null ? "" : AccountManager.getInstance().getToken();
            return new GlideUrl(resolved, new LazyHeaders.Builder().addHeader("token", token).build());
        }
        // Checks the unresolved value; resolveMediaUrl returns paths starting with / unchanged, so
        // this matches the same inputs.
        if (isAbsolutePath(value)) {
            return new File(value);
        }
        return resolved;
    }

    public static String resolveMediaUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if (value.startsWith("/") || value.startsWith("http")) {
            return value;
        }
        // Example: file/preview/a b.jpg is URL-encoded to file%2Fpreview%2Fa+b.jpg and appended
        // after moments/media?path= on the base URL.
        if (value.startsWith("file/preview/")) {
            try {
                return ApiConfig.baseUrl + "moments/media?path=" + URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return ApiConfig.baseUrl + "moments/media?path=" + value;
            }
        }
        return ApiConfig.getFullUrl(value);
    }
}
