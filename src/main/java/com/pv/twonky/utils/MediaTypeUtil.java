/*
 * Classifies media URLs and local file paths by their file extension, and builds protocol strings
 * of the form "http-get:*:<mime>:*" either from an extension's MIME type or from the Content-Type
 * header of a live request. getFileExtensionsFromUrl is the shared step: it collects candidate
 * extensions from the last path segment and then from query parameter values. The string
 * classifier and parseProtocolFromUrl both take the first candidate that maps. The MediaResource
 * overload tries the resource's own type, then its object metadata, and only then the URL
 * extension.
 */
package com.pv.twonky.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaTypeUtil {
  private static final String TAG = MediaTypeUtil.class.getSimpleName();

  public static final String AUDIO = "Audio";
  public static final String VIDEO = "Video";
  public static final String IMAGE = "Image";
  public static final String OTHER = "other";

  /**
   * Keys are lowercase extensions without the dot, which matches the lowercased candidates from
   * getFileExtensionsFromUrl. Each value is one of the three type constants, and an extension not
   * listed here yields OTHER.
   */
  private static final Map<String, String> sMediaTypes = new HashMap<>();

  static {
    sMediaTypes.put("mp4", VIDEO);
    sMediaTypes.put("3gp", VIDEO);
    sMediaTypes.put("m4v", VIDEO);
    sMediaTypes.put("3g2", VIDEO);
    sMediaTypes.put("wmv", VIDEO);
    sMediaTypes.put("asf", VIDEO);
    sMediaTypes.put("mov", VIDEO);
    sMediaTypes.put("ism", VIDEO);
    sMediaTypes.put("ismv", VIDEO);
    sMediaTypes.put("tts", VIDEO);
    sMediaTypes.put("m2ts", VIDEO);
    sMediaTypes.put("mts", VIDEO);
    sMediaTypes.put("ts", VIDEO);
    sMediaTypes.put("m2t", VIDEO);
    sMediaTypes.put("mkv", VIDEO);
    sMediaTypes.put("avi", VIDEO);
    sMediaTypes.put("divx", VIDEO);

    sMediaTypes.put("mp3", AUDIO);
    sMediaTypes.put("m4a", AUDIO);
    sMediaTypes.put("wma", AUDIO);
    sMediaTypes.put("isma", AUDIO);

    sMediaTypes.put("bmp", IMAGE);
    sMediaTypes.put("gif", IMAGE);
    sMediaTypes.put("jpg", IMAGE);
    sMediaTypes.put("jpeg", IMAGE);
    sMediaTypes.put("png", IMAGE);
  }

  private MediaTypeUtil() {
  }

  /** Parse a file type from an url. Based on the url path's extension
   * examples:
   * url path: /folder/my_image.jpg would result Image
   * url path: /folder/my_video.mp4 would result Video
   * @param url string representation of a url
   * @return Audio, Video, Image or other
   */
  public static String getMediaType(final String url) {
    for (String extension : getFileExtensionsFromUrl(url)) {
      if (sMediaTypes.containsKey(extension)) {
        return sMediaTypes.get(extension);
      }
    }
    return OTHER;
  }

  public static MediaType getMediaType(MediaResource mediaResource) {
    if (mediaResource == null) {
      return MediaType.UNKNOWN;
    }

    MediaType mediaType = mediaResource.getMediaType();
    // equals is called on the returned types, so the resource and its metadata must return
    // non-null MediaType values.
    if (mediaType.equals(MediaType.UNKNOWN)) {
      mediaType = mediaResource.getMediaObjectMetadata().getMediaType();
      if (mediaType.equals(MediaType.UNKNOWN)) {
        // The string label (Audio, Video, Image or other) is turned back into a MediaType through
        // fromString.
        mediaType = MediaType.fromString(getMediaType(mediaResource.getUrl()));
      }
    }

    return mediaType;
  }

  public static String parseProtocolFromUrl(final String url) {
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    for (String extension : getFileExtensionsFromUrl(url)) {
      // This uses Android's system extension-to-MIME table rather than sMediaTypes, so "jpg" gives
      // "http-get:*:image/jpeg:*".
      String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
      if (!TextUtils.isEmpty(mimeType)) {
        String result = String.format("http-get:*:%s:*", mimeType);
        Log.v(TAG, "protocol from url: " + result);
        return result;
      }
    }

    // Returns null when no candidate has a known MIME type, which includes a null or blank URL.
    return null;
  }

  public static String parseProtocolFromHeader(final String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    URL mediaUrl;
    try {
      mediaUrl = new URL(url);
    } catch (MalformedURLException e) {
      return null;
    }

    URLConnection connection;
    try {
      connection = mediaUrl.openConnection();
    } catch (IOException e) {
      return null;
    }

    List<String> header;
    try {
      // The disconnect in finally runs whether or not reading the header fields throws.
      header = connection.getHeaderFields().get("Content-Type");
    } finally {
      if (connection instanceof HttpURLConnection) {
        ((HttpURLConnection) connection).disconnect();
      }
    }
    String result = null;
    if (header != null && !header.isEmpty()) {
      String contentType = header.get(0);
      if (!TextUtils.isEmpty(contentType)) {
        // Drops any parameters after the media type, so "video/mp4; charset=x" becomes
        // "video/mp4".
        contentType = contentType.split(";")[0].trim();
        if (!TextUtils.isEmpty(contentType)) {
          result = String.format("http-get:*:%s:*", contentType);
        }
      }
    }

    Log.v(TAG, "protocol from header: " + result);
    return result;
  }

  public static List<String> getFileExtensionsFromUrl(String url) {
    List<String> extensions = new ArrayList<>();

    if (url == null) {
      return extensions;
    }

    // Lowercasing first makes the returned extensions case-insensitive, so "/SD/Clip.MP4" yields
    // ["mp4"].
    url = url.trim().toLowerCase();
    if (TextUtils.isEmpty(url)) {
      return extensions;
    }

    // url can be both http url and the path of local file
    if (url.startsWith("/")) {
      // A path starting with "/" is treated as a local file and is not parsed as a Uri, so no
      // query values are examined.
      String extension = parseExtension(url);
      if (!TextUtils.isEmpty(extension)) {
        extensions.add(extension);
      }

      return extensions;
    }
    Uri uri = Uri.parse(url);

    String extension = parseExtension(uri.getLastPathSegment());
    if (!TextUtils.isEmpty(extension)) {
      extensions.add(extension);
    }

    String query = uri.getEncodedQuery();
    if (!TextUtils.isEmpty(query)){
      // Only pairs that split into exactly one key and one value are used. An extension already
      // collected, including the path's own, is not added again, so "?a=x.mp4&b=y.mp4" adds "mp4"
      // once.
      String[] params = query.split("&");
      for (String param : params) {
        String[] keyValue = param.split("=");
        if (keyValue.length != 2) {
          continue;
        }

        // Values are decoded only after splitting, so an encoded "%26" or "%3D" inside a value
        // does not break the pairs apart.
        extension = parseExtension(Uri.decode(keyValue[1]));
        if (!TextUtils.isEmpty(extension) &&
            !extensions.contains(extension)) {
          extensions.add(extension);
        }
      }
    }

    return extensions;
  }

  /**
   * parse a file extension from filename.
   * @param fileName file name or path
   * @return file extension. null if can't get extension
   */
  private static String parseExtension(final String fileName) {
    if (TextUtils.isEmpty(fileName)) {
      return null;
    }

    // The text after the last dot is taken, so "archive.tar.gz" gives "gz". A name ending in a
    // dot, or with no dot at all, gives null.
    int dotIndex = fileName.lastIndexOf(".");
    if (dotIndex == -1) {
      return null;
    }

    if (dotIndex == fileName.length() - 1) {
      return null;
    }

    return fileName.substring(dotIndex + 1);
  }
}
