/*
 * Gives callers access to the video project held by the implementing object.
 */
package app.editor;

import com.dorderio.app.model.VideoProject;

public interface VideoProjectProvider {
    VideoProject getVideoProject();
}
