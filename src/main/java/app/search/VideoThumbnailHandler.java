/*
 * Picasso RequestHandler for "video" URIs whose path is a file path, then a colon, then a
 * millisecond timestamp. It returns a thumbnail file from VideoProvider when one exists. Otherwise
 * it extracts a frame at that time, or the system mini thumbnail when the timestamp is 0 or less.
 * Any failure reaches Picasso as an IOException.
 */
package app.search;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.dorderio.core.util.MediaProvider;
import com.dorderio.core.util.VideoProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Okio;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VideoThumbnailHandler extends RequestHandler {
   @Override
   public RequestHandler.Result
   load(Request request, int networkPolicy)
      throws IOException {
      Intrinsics.checkNotNullParameter(request, "request");
      String videoPath = request.uri.getPath();
      Intrinsics.checkNotNull(videoPath);
      // For "/m/clip.mp4:1500", the timestamp is 1500 and the path below is "/m/clip.mp4". A path
      // without ':' is parsed whole, and parseLong throws NumberFormatException before the try.
      long videoTimestamp = Long.parseLong(StringsKt.substringAfterLast(videoPath, ':', videoPath));
      videoPath = request.uri.getPath();
      Intrinsics.checkNotNull(videoPath);
      videoPath = StringsKt.substringBeforeLast(videoPath, ':', videoPath);
      File existingFile = VideoProvider.getThumbnailFile(videoPath, videoTimestamp);
      RequestHandler.Result result;
      if (existingFile != null) {
         result = new RequestHandler.Result(Okio.source(existingFile), Picasso.LoadedFrom.DISK);
      } else {
         try {
            Bitmap frame;
            if (videoTimestamp > 0L) {
               // Retriever use is serialised with any other code that locks this same object.
               synchronized(MediaProvider.MediaPathResolver) {
                  MediaMetadataRetriever r = new MediaMetadataRetriever();
                  r.setDataSource(videoPath);
                  // The retriever takes microseconds, so 1500 ms becomes 1,500,000.
                  frame = r.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(videoTimestamp));
                  r.release();
               }
            } else {
               frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            }

            // A null frame throws NullPointerException here, which the catch wraps in IOException.
            Intrinsics.checkNotNull(frame);
            result = new RequestHandler.Result(frame, Picasso.LoadedFrom.DISK);
         } catch (Throwable e) {
            // IOExceptions pass through, anything else is wrapped in one
            if (e instanceof IOException) {
               throw (IOException) e;
            }
            throw new IOException(e);
         }
      }

      return result;
   }

   @Override
   public boolean canHandleRequest(Request data) {
      Intrinsics.checkNotNullParameter(data, "data");
      // Only the scheme is checked; the path format is first validated in load.
      return Intrinsics.areEqual(data.uri.getScheme(), "video");
   }
}
