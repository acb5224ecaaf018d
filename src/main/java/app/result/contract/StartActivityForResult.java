package app.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An {@link ActivityResultContract} to start an activity for its result.
 * <p>
 * Input: An {@link Intent}
 * <p>
 * Output: An {@link ActivityResult} holding the {@link Activity#RESULT_CANCELED} or
 * {@link Activity#RESULT_OK} result code and any data included in the result {@link Intent}
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion();

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context,
                                                @NonNull Intent input) {
        return d(context, input);
    }

    /**
     * The caller's intent is launched exactly as given.
     */
    @NonNull
    public Intent d(@NonNull Context context,
                    @NonNull Intent input) {
        return input;
    }

    /**
     * Every result code passes through unfiltered, including cancellation, and the intent may be
     * null.
     */
    @NonNull
    @Override
    public ActivityResult parseResult(int resultCode,
                                      @Nullable Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
