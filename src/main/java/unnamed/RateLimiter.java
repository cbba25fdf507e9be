/*
 * Keeps counted stacks of keyed items in rows, each holding a key, an amount and a cap taken from
 * profiles[key].maxStack, with slotCount rows in use at the front of the array. acquire fills
 * stacks through acquireSlot. take, releaseAt and setCapacity remove or trim rows, shifting later
 * rows down so the used rows stay contiguous. allowNewStack decides whether a key whose rows are
 * full may open another row, and growable decides whether a full array may grow. Each add, take or
 * release rewrites lastTimestamp.
 */
package unnamed;

public final class RateLimiter {
   /**
    * Indexed by key to read that key's maxStack when a new row opens.
    */
   public final ItemDef[] profiles;
   public boolean allowNewStack = false;
   public boolean growable = false;
   public int lastTimestamp;
   /**
    * Row layout: [0] key, [1] amount held, [2] cap; rows past slotCount are unused and may be
    * null.
    */
   public int[][] slots;
   public int slotCount;

   public RateLimiter(int capacity, ItemDef[] profiles) {
      this.slots = new int[capacity][4];
      this.profiles = profiles;
      this.slotCount = 0;
   }

   /**
    * Calls acquireSlot until everything is placed or a call places nothing, and returns how much
    * was placed. With cap 5, a row [k,3,5] and allowNewStack set, acquire(k,9) tops the row up by
    * 2, opens a row of 5, then one of 2, and returns 9; without allowNewStack it returns 2.
    */
   public final int acquire(int key, int amount) {
      int remaining;
      int given;
      for(remaining = amount; remaining > 0 && (given = this.acquireSlot(key, remaining)) > 0; remaining -= given) {
         ;
      }

      return amount - remaining;
   }

   private int acquireSlot(int key, int amount) {
      int found = -1;

      // -2 means the key has slots, but all of them are full
      for(int index = this.slotCount; index > 0; ) {
         --index;
         if (this.slots[index][0] != key) {
            continue;
         }
         if (this.slots[index][1] < this.slots[index][2]) {
            found = index;
            break;
         }
         found = -2;
      }

      if (found > -1) {
         this.slots[found][1] += amount;
         this.updateTimestamp();
         // Overfill is cut back to the cap and only the accepted part is returned, so acquire
         // offers the rest again.
         if (this.slots[found][1] > this.slots[found][2]) {
            int excess = this.slots[found][1] - this.slots[found][2];
            this.slots[found][1] = this.slots[found][2];
            return amount - excess;
         } else {
            return amount;
         }
      } else if (found == -2 && !this.allowNewStack) {
         return 0;
      } else {
         if (this.slotCount >= this.slots.length) {
            if (!this.growable) {
               return 0;
            }

            // Grows by 10 rows and copies only the used ones.
            int[][] grown = new int[this.slots.length + 10][4];
            System.arraycopy(this.slots, 0, grown, 0, this.slotCount);
            this.slots = grown;
         }

         this.updateTimestamp();
         // A new row takes at most maxStack; a maxStack of 0 returns 0, which ends acquire's loop.
         int stored = amount > this.profiles[key].maxStack ? this.profiles[key].maxStack : amount;
         this.slots[this.slotCount] = new int[]{key, stored, this.profiles[key].maxStack};
         ++this.slotCount;
         return stored;
      }
   }

   /**
    * An amount of 0 means take all of the key. Rows are drained from the highest index down, and a
    * row emptied exactly is removed. With rows [k,5] then [k,3], take(k,6) removes the top row (3)
    * and leaves 2 in the other, returning 6.
    */
   public final int take(int key, int amount) {
      int left = amount;
      if (amount == 0) {
         left = Integer.MAX_VALUE;
      }

      while(true) {
         while(left > 0) {
            int slot = -1;
            int index = this.slotCount;

            while(index > 0) {
               --index;
               if (this.slots[index][0] == key) {
                  slot = index;
                  break;
               }
            }

            // No matching row is left, so the method stops and reports what was taken.
            if (slot < 0) {
               break;
            }

            this.updateTimestamp();
            if (left >= this.slots[slot][1]) {
               left -= this.slots[slot][1];
               --this.slotCount;

               while(slot < this.slotCount) {
                  this.slots[slot] = this.slots[slot + 1];
                  ++slot;
               }

               this.slots[this.slotCount] = null;
            } else {
               this.slots[slot][1] -= left;
               left = 0;
            }
         }

         // For take-all the result is Integer.MAX_VALUE - left, which equals the total removed.
         return (amount == 0 ? Integer.MAX_VALUE : amount) - left;
      }
   }

   /**
    * Works on one row by index, and an amount of 0 empties it. If the request exceeds the row, the
    * negative remainder is added back so only what the row held is returned: a row of 3 asked for
    * 5 goes to -2, returns 3 and is removed.
    */
   public final int releaseAt(int slot, int amount) {
      try {
         int amt = amount;
         if (amount == 0) {
            amt = this.slots[slot][1];
         }

         this.slots[slot][1] -= amt;
         this.updateTimestamp();
         if (this.slots[slot][1] <= 0) {
            amt += this.slots[slot][1];
            --this.slotCount;

            while(slot < this.slotCount) {
               this.slots[slot] = this.slots[slot + 1];
               ++slot;
            }

            this.slots[this.slotCount] = null;
         }

         return amt;
      } catch (ArrayIndexOutOfBoundsException e) {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Returns the live row, so writes through it change the container.
    */
   public final int[] getSlot(int slot) {
      return this.slots[slot];
   }

   public final boolean has(int key) {
      for(int index = 0; index < this.slotCount; ++index) {
         if (this.slots[index][0] == key) {
            return true;
         }
      }

      return false;
   }

   public final int count(int key) {
      int total = 0;
      int index = this.slotCount;

      while(index > 0) {
         --index;
         if (this.slots[index][0] == key) {
            total += this.slots[index][1];
         }
      }

      return total;
   }

   /**
    * Shrinking below slotCount drops the highest rows. New rows start null, which acquireSlot
    * tolerates because it installs a fresh array when it opens a row.
    */
   public final void setCapacity(int capacity) {
      int[][] resized = new int[capacity][];
      if (this.slotCount > resized.length) {
         this.slotCount = resized.length;
      }

      System.arraycopy(this.slots, 0, resized, 0, this.slotCount);
      this.slots = resized;
   }

   public final int getCapacity() {
      return this.slots.length;
   }

   private void updateTimestamp() {
      this.lastTimestamp = (int)(System.currentTimeMillis() << 7 & Angles.nextInt());
   }
}
