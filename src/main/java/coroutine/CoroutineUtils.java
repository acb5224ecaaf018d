/*
 * Starts coroutines on their dispatcher in cancellable mode. Both start methods intercept a
 * continuation and resume it with Unit through resumeCancellableWith. If that throws,
 * resumeWithException hands the throwable to the completion as a failure and then rethrows it
 * unchecked through rethrow.
 */
package coroutine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineUtils {
   // Resumes the completion with the failure, then rethrows it.
   private static final void resumeWithException(Continuation completion, Throwable exception) {
      try {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(ResultKt.createFailure(exception));
         // This throw lands in the catch below, which routes it through rethrow so that checked
         // throwables leave without a throws clause.
         throw exception;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static final void startCoroutineCancellable(Function2 receiver, Object receiver1, Continuation completion, Function1 onCancellation) {
      try {
         // Builds the coroutine with receiver1 as the block's receiver and completion as its final
         // continuation, then wraps it with the context's interceptor.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(receiver, receiver1, completion));
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }
   }

   /**
    * Resumes an already created continuation instead of building one from a block, and passes no
    * cancellation callback.
    */
   public static final void startCoroutineNow(Continuation receiver, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(receiver);
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, (Function1)null);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }
   }

   public static void startCoroutineCancellableDefault(Function2 receiver, Object receiver1, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Bit value 4 of mask drops the callback: mask 4 or 5 passes null, while mask 0 passes
      // onCancellation as given.
      startCoroutineCancellable(receiver, receiver1, completion, (mask & 4) != 0 ? null : onCancellation);
   }

   /**
    * Never returns. The unchecked cast to T lets any Throwable be thrown without declaring it, and
    * the RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
