// Replacement for measurement's package-private error-log operation: logs the message.
package com.google.android.gms.internal.measurement;

import android.util.Log;

public final class i3_2 implements Runnable {
    public final z3_2 measurement;
    public final String message;
    public final Exception exception;

    public i3_2(z3_2 measurement, String message, Exception exception) {
        this.measurement = measurement;
        this.message = message;
        this.exception = exception;
    }

    @Override
    public void run() {
        Log.e("FA", this.message, this.exception);
    }
}
