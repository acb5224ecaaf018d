package coroutine;

import C5.Function1;
import C5.Function2;

import S5.DispatchedContinuationKt;

import q5.Result;
import q5.ResultKt;
import q5.Unit;

import u5.Continuation;

import v5.IntrinsicsKt;

public abstract class CoroutineUtils {
   // Resumes the completion with the failure, then rethrows it.
   private static final void resumeWithException(Continuation completion, Throwable exception) {
      try {
         Result.Companion companion = Result.l;
         completion.resumeWith(Result.a(ResultKt.a(exception)));
         throw exception;
      } catch (Throwable thrown) {
         // If resumeWith itself throws, that exception is the one rethrown.
         throw rethrow(thrown);
      }
   }

   /**
    * Any failure while starting is passed to completion and then rethrown to the caller.
    */
   public static final void startCoroutineCancellable(Function2 receiver, Object receiver1, Continuation completion, Function1 onCancellation) {
      try {
         Continuation intercepted = IntrinsicsKt.c(IntrinsicsKt.a(receiver, receiver1, completion));
         Result.Companion companion = Result.l;
         DispatchedContinuationKt.b(intercepted, Result.a(Unit.a), onCancellation);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }
   }

   public static final void startCoroutineNow(Continuation receiver, Continuation completion) {
      try {
         Continuation intercepted = IntrinsicsKt.c(receiver);
         Result.Companion companion = Result.l;
         DispatchedContinuationKt.c(intercepted, Result.a(Unit.a), (Function1)null, 2, (Object)null);
      } catch (Throwable error) {
         resumeWithException(completion, error);
      }
   }

   public static void startCoroutineCancellableDefault(Function2 receiver, Object receiver1, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Bit value 4 in mask selects the default null for onCancellation. For example, mask 6 drops
      // it and mask 2 passes it on.
      startCoroutineCancellable(receiver, receiver1, completion, (mask & 4) != 0 ? null : onCancellation);
   }

   /**
    * The unchecked cast lets checked throwables leave without a throws clause. Nothing is ever
    * returned; the return type only allows throw rethrow(...) at call sites.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
