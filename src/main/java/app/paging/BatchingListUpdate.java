/*
 * PagedList callback that records insert, remove and change events instead of acting on them, then
 * replays them in arrival order to another callback when dispatchTo runs. Each event is stored as
 * three consecutive integers in one flat list: a kind code (0 insert, 1 remove, 2 change), then
 * position, then count. dispatchTo clears the list afterward, so each recorded event is delivered
 * at most once.
 */
package app.paging;

import androidx.paging.PagedList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;

public final class BatchingListUpdate extends PagedList.Callback {
   /**
    * Its size stays a multiple of three because every recording method adds exactly three entries.
    */
   private final List changes = (List)(new ArrayList());
   public static final BatchingListUpdate.Companion COMPANION = new BatchingListUpdate.Companion((DefaultConstructorMarker)null);

   @Override
   public void onInserted(int position, int count) {
      this.changes.add(0);
      this.changes.add(position);
      this.changes.add(count);
   }

   @Override
   public void onRemoved(int position, int count) {
      this.changes.add(1);
      this.changes.add(position);
      this.changes.add(count);
   }

   @Override
   public void onChanged(int position, int count) {
      this.changes.add(2);
      this.changes.add(position);
      this.changes.add(count);
   }

   public final void dispatchTo(PagedList.Callback other) {
      Intrinsics.checkNotNullParameter(other, "other");
      // Each recorded change takes three entries: kind, position, count
      IntProgression progression = RangesKt.step(RangesKt.until(0, this.changes.size()), 3);
      int first = progression.getFirst();
      int last = progression.getLast();
      int step = progression.getStep();
      // Skips the loop entirely when the progression is empty.
      if (step > 0 && first <= last || step < 0 && last <= first) {
         int i = first;

         while(true) {
            // A kind code other than 0, 1 or 2 throws, and the recorded events are then not
            // cleared.
            switch ((Integer)this.changes.get(i)) {
               case 0:
                  other.onInserted((Integer)this.changes.get(i + 1), (Integer)this.changes.get(i + 2));
                  break;
               case 1:
                  other.onRemoved((Integer)this.changes.get(i + 1), (Integer)this.changes.get(i + 2));
                  break;
               case 2:
                  other.onChanged((Integer)this.changes.get(i + 1), (Integer)this.changes.get(i + 2));
                  break;
               default:
                  throw new IllegalStateException("Unexpected recording value");
            }

            if (i == last) {
               break;
            }

            i += step;
         }
      }

      // Cleared after replay so the next dispatchTo sends only events recorded after this one.
      this.changes.clear();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
