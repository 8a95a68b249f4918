// STAND-IN for Google Play services' PendingResult (com.google.android.gms.common.api), which is not
// served here. The work runs in await(), on the caller's thread (callers await off the main thread).
package com.google.android.gms.common.api;

import java.util.concurrent.Callable;

public class PendingResult<R extends Result> {
    private final Callable<R> work;

    public PendingResult(Callable<R> work) { this.work = work; }

    public R await() {
        try {
            return work.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
