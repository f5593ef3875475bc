/**
 * Counts collected items; reaching total caps count and locks input for level completion.
 */
public final class ItemCounter {
   static int count;
   static int total;

   static void increment() {
      if (++count >= total) {
         count = total;
         GameCanvas.inputLocked = true;
         GameCanvas.levelCompleteShown = true;
      }

   }
}
