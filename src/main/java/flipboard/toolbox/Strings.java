package flipboard.toolbox;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Convenience methods for common string operations.
 */
public final class Strings {
    static final Map<String,String> ENTITIES = new android.support.v4.util.ArrayMap<String, String>();
    static final Pattern WHITESPACE = Pattern.compile("[ \t\r\n]+");
    static final Pattern LINE_BREAK = Pattern.compile("<(br|p)>");
    static final Pattern ENTITY_REF = Pattern.compile("&([^&;]+);");
    static final Pattern TAG = Pattern.compile("<[^>]+>");
    static final Pattern REPEATED_WHITESPACE =
            Pattern.compile("[\n\t\r ][\n\t\r ]+");

    static {
        ENTITIES.put("quot", "\"");
        ENTITIES.put("lt", "<");
        ENTITIES.put("gt", ">");
        ENTITIES.put("amp", "&");
    }

    /**
     * URL encodes a string.  Returns the input unchanged if the encoding is unsupported.
     */
    public static String urlEncode(String text) {
        try {
            if (text == null) {
                return null;
            } else {
                // Form encoding is used, so a space becomes "+".
                return URLEncoder.encode(text, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * URL Decodes a string.  Returns the input unchanged if the encoding is unsupported.
     */
    public static String urlDecode(String data) {
        try {
            if (data == null) {
                return null;
            } else {
                return URLDecoder.decode(data, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            return data;
        }
    }

    /**
     * Escapes basic html characters in a string.
     */
    public static String htmlEscape(String str) {
        return (str == null ? null : TextUtils.htmlEncode(str));
    }

    /**
     * Extracts the host portion of a URL as string.
     *
     * @param url URL to extract the host from.
     * @return The extracted host or null of a host does not exist.
     */
    public static String extractHost(String url) {
        if (url == null) {
            return null;
        }
        int jump = url.indexOf("://");
        if (jump < 0) {
            return null;
        }
        // The host ends at the first '/' after the scheme, or at the end of the string.
        int slash = url.indexOf('/', jump + 3);
        if (slash < 0) {
            slash = url.length();
        }
        // A ':' found after the scheme separator marks a port, which is cut off.
        int colon = url.lastIndexOf(':', slash);
        if (colon > jump + 3) {
            slash = colon;
        }
        // The "www" check looks at the start of the whole url, not at the host, so a url beginning
        // "www…://" skips three extra characters.
        int start = url.startsWith("www") ? jump + 6 : jump + 3;
        String host = url.substring(start, slash).toLowerCase();
        return host;
    }

    /**
     * Extracts the extension portion of a file system path.
     */
    public static String extractExtension(String path) {
        // A query string is dropped first so that dots inside it are not taken as the extension.
        int qindex = path.indexOf('?');
        if (qindex >= 0) {
            path = path.substring(0, qindex);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A path without any '/' yields null, even when it has a dot.
        if (slash < 0 || dot <= slash) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        return ext;
    }

    /**
     * Removes all HTML markup from a string.
     */
    public static String stripHtml(String html) {
        if (html == null) {
            return null;
        }

        // Replace whitespace chars with normal spaces.
        String stripped = WHITESPACE.matcher(html).replaceAll(" ");

        // Replace line breaks with newline chars.
        stripped = LINE_BREAK.matcher(stripped).replaceAll("\n");

        // Remove all markup.
        stripped = TAG.matcher(stripped).replaceAll("");

        // Condense white space.
        stripped = REPEATED_WHITESPACE.matcher(stripped).replaceAll(" ");

        // Replace common entities with characters; unknown entities become "?".
        Matcher m = ENTITY_REF.matcher(stripped);
        // Entities are decoded last so that decoded "<" and ">" are not stripped as tags.
        if (m.find()) {
            StringBuffer sb = new StringBuffer();
            do {
                String entity = m.group(1);
                String replacement = ENTITIES.get(entity);
                if (replacement == null) {
                    replacement = "?";
                }
                // The map values contain no '$' or '\\', which appendReplacement would otherwise
                // treat specially.
                m.appendReplacement(sb, replacement);
            } while (m.find());
            m.appendTail(sb);
            stripped = sb.toString();
        }

        return stripped.trim();
    }

    /**
     * Tries to guess the MIME type of an input file.  The guessing is based on the file's
     * extension and, if that does not match, on the file's contents.
     *
     * @param file The file to guess the MIME type of.
     * @return The MIME type, or null if the type cannot be established on the given input.
     */
    public static String getMimeType(File file) {
        return getMimeType(file, extractExtension(file.getPath()));
    }

    /**
     * Tries to guess the MIME type of an input file.  The guessing is based on the given
     * extension and, if that does not match, on the file's contents.
     *
     * @param file The file to guess the MIME type of.
     * @param ext The extension to check first; may be null.
     * @return The MIME type, or null if the type cannot be established on the given input.
     */
    public static String getMimeType(File file, String ext) {
        // First check extension.
        if (ext != null) {
            // These common extensions are answered without a MimeTypeMap lookup.
            if (ext.equals("jpg")) {
                return "image/jpeg";
            } else if (ext.equals("png")) {
                return "image/png";
            } else if (ext.equals("gif")) {
                return "image/gif";
            }
            String extMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (extMimeType != null) {
                return extMimeType;
            }
        }

        // Check file contents.
        if (file != null) {
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    int headerLen = 32;
                    byte[] header = new byte[headerLen];
                    // A file shorter than 32 bytes, or a short read, skips sniffing entirely and
                    // gives null.
                    if (in.read(header, 0, headerLen) == headerLen) {
                        String mimeType = null;
                        if (((header[0] & 0xFF) == 0xFF) && ((header[1] & 0xFF) == 0xD8)) {
                            mimeType = "image/jpeg";
                        } else if (((header[0] & 0xFF) == 0x89) && ((header[1] & 0xFF) == 0x50) &&
                                ((header[2] & 0xFF) == 0x4E) && ((header[3] & 0xFF) == 0x47)) {
                            mimeType = "image/png";
                        } else if (((header[0] & 0xFF) == 0x47) && ((header[1] & 0xFF) == 0x49) &&
                                ((header[2] & 0xFF) == 0x46) && ((header[3] & 0xFF) == 0x38)) {
                            mimeType = "image/gif";
                        }
                        if (mimeType != null) {
                            return mimeType;
                        }
                    }
                } finally {
                    in.close();
                }

            } catch (IOException e) {
                // Unreadable file; fall through and give up.
            }
        }

        // Give up.
        return null;
    }

    /**
     * Deflates a buffer of bytes.
     */
    public static byte[] deflate(byte[] data) {
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The output is drained in chunks until the deflater reports that the whole input has been
        // consumed.
        while (!compresser.finished()) {
            int count = compresser.deflate(buffer);
            bao.write(buffer, 0, count);
        }
        compresser.end();
        return bao.toByteArray();
    }
}
