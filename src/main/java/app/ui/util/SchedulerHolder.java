/*
 * Shares one scheduled thread pool sized at twice the processor count, for example 8 threads on 4
 * cores.
 */
package app.ui.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class SchedulerHolder {
	public static ScheduledExecutorService executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
}
