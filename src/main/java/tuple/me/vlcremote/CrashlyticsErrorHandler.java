/*
 * Consumes RxJava errors and logs each one to Crashlytics unless it is an instance of one of five
 * excluded exception types or their subclasses. MainApplication installs the shared instance as
 * the global RxJava error handler.
 */
package tuple.me.vlcremote;

import com.crashlytics.android.Crashlytics;

import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketTimeoutException;

final class CrashlyticsErrorHandler<T> implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
        // Expected I/O, interruption and backpressure errors are not reported
        boolean isIgnore = true;
         // Since instanceof matches subclasses, an IllegalStateException or any IOException is
         // dropped, while a NullPointerException passes every test and is logged.
         if(
             !(throwable instanceof IOException) &&
             !(throwable instanceof InterruptedException) &&
             !(throwable instanceof IllegalStateException) &&
             !(throwable instanceof SocketTimeoutException) &&
             !(throwable instanceof MissingBackpressureException)
          ) {
             isIgnore = false;
         }

        if(!isIgnore) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Shared instance passed to RxJavaPlugins.setErrorHandler.
     */
    public static final CrashlyticsErrorHandler instance = new CrashlyticsErrorHandler();
}
