/* Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks). */
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
