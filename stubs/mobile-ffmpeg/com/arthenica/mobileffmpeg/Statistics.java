// Stands in for mobile-ffmpeg's Statistics (com.arthenica:mobile-ffmpeg, not served): the progress report type of an FFmpeg run; nothing runs FFmpeg here, so none is ever made.
package com.arthenica.mobileffmpeg;

/**
 * Has none of mobile-ffmpeg's Statistics getters, such as getTime or getSize.
 */
public class Statistics {
}
