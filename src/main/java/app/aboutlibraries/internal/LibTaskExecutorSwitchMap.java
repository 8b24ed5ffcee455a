/*
 * Builds, once at class initialization, a table from each LibTaskExecutor constant's ordinal to a
 * case number: THREAD_POOL_EXECUTOR 1, SERIAL_EXECUTOR 2, DEFAULT_EXECUTOR 3, every other ordinal
 * 0.
 */
package app.aboutlibraries.internal;

import com.mikepenz.aboutlibraries.LibTaskExecutor;

public final class LibTaskExecutorSwitchMap {
    public static final int[] $SwitchMap$com$mikepenz$aboutlibraries$LibTaskExecutor = new int[LibTaskExecutor.values().length];

    static {
        $SwitchMap$com$mikepenz$aboutlibraries$LibTaskExecutor[LibTaskExecutor.THREAD_POOL_EXECUTOR.ordinal()] = 1;
        $SwitchMap$com$mikepenz$aboutlibraries$LibTaskExecutor[LibTaskExecutor.SERIAL_EXECUTOR.ordinal()] = 2;
        $SwitchMap$com$mikepenz$aboutlibraries$LibTaskExecutor[LibTaskExecutor.DEFAULT_EXECUTOR.ordinal()] = 3;
    }
}
