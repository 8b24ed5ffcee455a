package runnables

import com.dorderio.app.network.EditorUploader
import com.dorderio.core.util.Logger2

/**
 * The producer of an [EditorUploader]: hands the photos still to upload, one at a time, to the
 * uploader's queue, and ends when none is left or the uploads stop.
 */
class ProducerRunnable(private val uploader: EditorUploader) : Runnable {
    override fun run() {
        try {
            while (!uploader.stopped) {
                // A null photo means none is left, so the producer ends while the consumers keep
                // waiting on take.
                val photo = uploader.getNextPhoto() ?: break
                // put may wait for room in the queue; the interrupt of a shutdown ends that wait.
                uploader.queue.put(photo)
            }
        } catch (e: InterruptedException) {
            // The executor is shut down once every photo is done or the uploads stop.
            Logger2.info("upload producer interrupted")
        }
    }
}

/**
 * A consumer of an [EditorUploader]: uploads each photo taken from the queue on its [thread],
 * until the uploads stop or the executor is shut down.
 */
class ConsumerRunnable(private val uploader: EditorUploader, private val thread: Int) : Runnable {
    override fun run() {
        try {
            while (!uploader.stopped)
                // take waits for a photo, and stopped is checked only between uploads, so a
                // waiting consumer ends only by interrupt.
                uploader.uploadPhoto(thread, uploader.queue.take())
        } catch (e: InterruptedException) {
            Logger2.info("upload consumer $thread interrupted")
        }
    }
}
