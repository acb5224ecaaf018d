package app.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Used to create a generic contract for performing some task for a result.
 * <p>
 * Contracts are an external representation of calling some other component, whether that
 * other component is another activity or just a function (mapping
 * some input into an optional output).
 * <p>
 * For example, {@link StartActivityForResult} is a contract for launching another
 * activity for a result and returns an {@link ActivityResult} containing the result code
 * and data {@link Intent}.
 */
public abstract class ActivityResultContract<I, O> {
    /**
     * Create an intent that can be used for {@link Activity#startActivityForResult}.
     * This method will not launch the returned {@link Intent}, it is the responsibility
     * of the caller to start the returned {@code Intent}.
     */
    @NonNull
    public abstract Intent createIntent(@NonNull Context context,
                                        @NonNull I input);

    /** Convert result obtained from {@link Activity#onActivityResult}
     * to {@code O}.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public abstract O parseResult(int resultCode, @Nullable Intent intent);

    /**
     * Allows a contract to provide a synchronous result. This should return a non-null value
     * only when calling the activity doesn't require actually launching an activity.
     *
     * @param context the context
     * @param input the input
     * @return {@code null} or a {@link a} object
     */
    public a<O> getSynchronousResult(@NonNull Context context,
                                     @SuppressWarnings("unused") @NonNull I input) {
        // The default is always null, which means the result can only come from launching an
        // activity.
        return null;
    }

    /**
     * Wraps a result that needs no launch. The wrapped value may itself be null, which differs
     * from getSynchronousResult returning null.
     */
    public final static class a<O> {
        private final O value;

        public a(O value) {
            this.value = value;
        }

        public final O getValue() {
            return value;
        }
    }
}
