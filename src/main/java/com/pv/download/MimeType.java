/*
 * Maps a path or URI to a media MIME type by its file extension, returning null when nothing
 * matches.
 */
package com.pv.download;

import android.net.Uri;

public class MimeType {
  static public String checkForMedia(String path) {

    String mime = null;
    Uri uri = Uri.parse(path);
    path = uri.getPath();

    if (path == null) {
      return null;
    }

    path = path.toLowerCase();

    // These branches match only the end of the path. The branches from ".ism" on match the
    // extension anywhere in the path.
    if (path.endsWith(".mp3"))
      mime = "audio/mp3";
    else if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".m4v") || path.endsWith(".3g2"))
      mime = "video/mp4";
    else if (path.endsWith(".m4a"))
      mime = "audio/mp4";
    else if (path.endsWith(".wmv"))
      mime = "video/x-ms-wmv";
    else if (path.endsWith(".wma"))
      mime = "audio/x-ms-wma";
    else if (path.endsWith(".asf"))
      mime = "video/x-ms-asf";
    else if (path.endsWith(".bmp"))
      mime = "image/bmp";
    else if (path.endsWith(".gif"))
      mime = "image/gif";
    else if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
      mime = "image/jpeg";
    else if (path.endsWith(".png"))
      mime = "image/png";
    else if (path.endsWith(".mov"))
      mime = "video/quicktime";
    else if (path.endsWith(".m3u8"))
      mime = "application/x-mpegurl";
    else if (path.indexOf(".ism") != -1)
      mime = "video/mpeg";
    // checked before ".ts"/".m2t", which ".m2ts" also contains
    else if (path.indexOf(".tts") != -1 || path.indexOf(".m2ts") != -1 || path.indexOf(".mts") != -1)
      mime = "video/vnd.dlna.mpeg-tts";
    else if (path.indexOf(".ts") != -1 || path.indexOf(".m2t") != -1)
      mime = "video/mpeg";
    else if (path.indexOf(".mkv") != -1)
      mime = "video/x-matroska";

    return mime;
  }
}
