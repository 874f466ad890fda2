// Replacement for ProfileInstallerInitializer's installAfterDelay lambda: writes the profile on a
// background thread.
package U;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

public final class f_2 implements Runnable {
    public final Context context;
    public final int kind;

    public f_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        new Thread(() -> ProfileInstaller.writeProfile(this.context)).start();
    }
}
