// Replacement for WorkManager's TimeLimiter, whose launcher (c) is private.
package F1;

import androidx.work.impl.WorkLauncher;

public final class h0_2 {
    public final WorkLauncher c;

    public h0_2(WorkLauncher launcher) {
        this.c = launcher;
    }
}
