/*
 * Keeps objects in a doubly linked chain of ChainNode, where head is the newest end and each
 * node's prev link leads toward tail. The mode chosen at construction fixes how add and remove
 * behave. Mode 0 appends at head and unlinks in place, while modes 1 and 2 keep the chain ordered
 * by the subclass's compare by moving values, not nodes, between neighbours. One cursor serves
 * locate, nextElement and prevElement, and the remove paths move it off a node they unlink. Values
 * are matched by identity, never by equals.
 */
package unnamed;

public abstract class SortedChainList {
   /**
    * Newest end: append links new nodes here, and every search starts here and walks prev.
    */
   private ChainNode head;
   /**
    * Oldest end, where a prev walk from head stops.
    */
   private ChainNode tail;
   private final byte mode;
   /**
    * Shared position for the iteration methods; null means not started or finished.
    */
   private ChainNode cursor = null;
   /**
    * Incremented by each add and decremented only when a remove finds its value.
    */
   public int count;

   public SortedChainList(byte mode) {
      this.head = null;
      this.mode = mode;
      this.count = 0;
   }

   /**
    * Sets the order for modes 1 and 2; mode 0 paths never call it.
    */
   public abstract int compare(Object first, Object second);

   public final void add(Object value) {
      switch(this.mode) {
      case 0:
         this.append(value);
         break;
      case 1:
         this.insertAscending(value);
         break;
      case 2:
         this.insertDescending(value);
      }

      ++this.count;
   }

   /**
    * Links the old head's next and the new node's prev to each other; the first node ever added
    * also becomes tail.
    */
   private void append(Object value) {
      ChainNode node;
      ChainNode.setValue(node = new ChainNode(this, null), value);
      if (this.head != null) {
         ChainNode.setNext(this.head, node);
         ChainNode.setPrev(node, this.head);
      } else {
         this.tail = node;
      }

      this.head = node;
   }

   /**
    * After appending, moves the value toward tail while compare(prev value, value) is negative, so
    * compare(prev, node) >= 0 holds along each link. With integer difference as compare and values
    * 1 then 3: compare(1, 3) is negative, so the two swap, giving tail 3 then head 1.
    */
   private void insertAscending(Object value) {
      this.append(value);

      for(ChainNode current = this.head; current != null && ChainNode.getPrev(current) != null && this.compare(ChainNode.getValue(ChainNode.getPrev(current)), ChainNode.getValue(current)) < 0; current = ChainNode.getPrev(current)) {
         Object temp = ChainNode.getValue(current);
         ChainNode.setValue(current, ChainNode.getValue(ChainNode.getPrev(current)));
         ChainNode.setValue(ChainNode.getPrev(current), temp);
      }

   }

   /**
    * Mirror of insertAscending: moves the value toward tail while compare(prev value, value) is
    * positive, leaving compare(prev, node) <= 0 along each link.
    */
   private void insertDescending(Object value) {
      this.append(value);

      for(ChainNode current = this.head; current != null && ChainNode.getPrev(current) != null && this.compare(ChainNode.getValue(ChainNode.getPrev(current)), ChainNode.getValue(current)) > 0; current = ChainNode.getPrev(current)) {
         Object temp = ChainNode.getValue(current);
         ChainNode.setValue(current, ChainNode.getValue(ChainNode.getPrev(current)));
         ChainNode.setValue(ChainNode.getPrev(current), temp);
      }

   }

   /**
    * Modes other than 0 to 2 remove nothing.
    */
   public final void remove(Object value) {
      switch(this.mode) {
      case 0:
         this.removeUnordered(value);
         return;
      case 1:
      case 2:
         this.removeOrdered(value);
      default:
      }
   }

   /**
    * Only the first match from head is removed; its neighbours are relinked around it, and at
    * either end head or tail moves instead.
    */
   private void removeUnordered(Object value) {
      ChainNode node;
      for(node = this.head; node != null && ChainNode.getValue(node) != value; node = ChainNode.getPrev(node)) {
         ;
      }

      if (node == null) {
         System.out.println("[ChainList.removeDisordered()]: Cannot Find Object");
      } else {
         if (ChainNode.getNext(node) != null) {
            ChainNode.setPrev(ChainNode.getNext(node), ChainNode.getPrev(node));
         } else {
            this.head = ChainNode.getPrev(node);
         }

         if (ChainNode.getPrev(node) != null) {
            ChainNode.setNext(ChainNode.getPrev(node), ChainNode.getNext(node));
         } else {
            this.tail = ChainNode.getNext(node);
         }

         // The cursor steps toward tail so a prevElement walk continues past the removed node.
         if (this.cursor == node) {
            this.cursor = ChainNode.getPrev(node);
         }

         --this.count;
      }
   }

   /**
    * Shifts every value between the match and tail one step toward head, overwriting the match,
    * then unlinks the tail node, which keeps the order without relinking inner nodes. With tail A,
    * B, C head, removing C makes the values A, A, B; dropping the tail node leaves A, B.
    */
   private void removeOrdered(Object value) {
      ChainNode node;
      for(node = this.head; node != null && ChainNode.getValue(node) != value; node = ChainNode.getPrev(node)) {
         ;
      }

      if (node == null) {
         System.out.println("[ChainList.removeOrdered()]: Cannot Find Object");
      } else {
         while(ChainNode.getPrev(node) != null) {
            ChainNode.setValue(node, ChainNode.getValue(ChainNode.getPrev(node)));
            node = ChainNode.getPrev(node);
         }

         if (ChainNode.getNext(node) != null) {
            ChainNode.setPrev(ChainNode.getNext(node), null);
            this.tail = ChainNode.getNext(node);
         } else {
            // Removing the only node empties both ends.
            this.head = null;
            this.tail = null;
         }

         // The unlinked node's value now sits in its next node.
         if (this.cursor == node) {
            this.cursor = ChainNode.getNext(node);
         }

         --this.count;
      }
   }

   /**
    * Leaves cursor on the first node from head that holds value, so the next nextElement or
    * prevElement returns it; when the value is absent it throws IllegalArgumentException with
    * cursor null.
    */
   public final void locate(Object value) {
      for(this.cursor = this.head; this.cursor != null; this.cursor = ChainNode.getPrev(this.cursor)) {
         if (ChainNode.getValue(this.cursor) == value) {
            return;
         }
      }

      if (this.cursor == null) {
         System.out.println("[ChainList.locate()]: Cannot Find Object");
         throw new IllegalArgumentException();
      }
   }

   public final boolean contains(Object value) {
      for(ChainNode node = this.head; node != null; node = ChainNode.getPrev(node)) {
         if (ChainNode.getValue(node) == value) {
            return true;
         }
      }

      return false;
   }

   /**
    * Restores order after the value's sort key changed in place. It first swaps the value toward
    * head while it breaks order with its next neighbour, then toward tail against its previous
    * one. Mode 0 only searches.
    */
   public final void reposition(Object value) {
      ChainNode node;
      for(node = this.head; node != null && ChainNode.getValue(node) != value; node = ChainNode.getPrev(node)) {
         ;
      }

      if (node == null) {
         System.out.println("Cannot Find Object");
      } else {
         switch(this.mode) {
         case 1:
            while(node != null && ChainNode.getNext(node) != null && this.compare(ChainNode.getValue(ChainNode.getNext(node)), ChainNode.getValue(node)) > 0) {
               Object temp = ChainNode.getValue(node);
               ChainNode.setValue(node, ChainNode.getValue(ChainNode.getNext(node)));
               ChainNode.setValue(ChainNode.getNext(node), temp);
               node = ChainNode.getNext(node);
            }

            while(node != null && ChainNode.getPrev(node) != null && this.compare(ChainNode.getValue(ChainNode.getPrev(node)), ChainNode.getValue(node)) < 0) {
               Object temp = ChainNode.getValue(node);
               ChainNode.setValue(node, ChainNode.getValue(ChainNode.getPrev(node)));
               ChainNode.setValue(ChainNode.getPrev(node), temp);
               node = ChainNode.getPrev(node);
            }
            break;
         case 2:
            while(node != null && ChainNode.getNext(node) != null && this.compare(ChainNode.getValue(ChainNode.getNext(node)), ChainNode.getValue(node)) < 0) {
               Object temp = ChainNode.getValue(node);
               ChainNode.setValue(node, ChainNode.getValue(ChainNode.getNext(node)));
               ChainNode.setValue(ChainNode.getNext(node), temp);
               node = ChainNode.getNext(node);
            }

            while(node != null && ChainNode.getPrev(node) != null && this.compare(ChainNode.getValue(ChainNode.getPrev(node)), ChainNode.getValue(node)) > 0) {
               Object temp = ChainNode.getValue(node);
               ChainNode.setValue(node, ChainNode.getValue(ChainNode.getPrev(node)));
               ChainNode.setValue(ChainNode.getPrev(node), temp);
               node = ChainNode.getPrev(node);
            }
         }

      }
   }

   /**
    * Returns the cursor's value and steps toward head, so a walk from tail yields values oldest
    * first in mode 0. With wrap, a null cursor restarts at tail; without it, null is returned.
    */
   public final Object nextElement(boolean wrap) {
      if (wrap && this.cursor == null) {
         this.cursor = this.tail;
      }

      if (this.cursor == null) {
         return null;
      } else {
         Object value = ChainNode.getValue(this.cursor);
         this.cursor = ChainNode.getNext(this.cursor);
         return value;
      }
   }

   /**
    * The same walk in the other direction, toward tail; wrap restarts at head.
    */
   public final Object prevElement(boolean wrap) {
      if (wrap && this.cursor == null) {
         this.cursor = this.head;
      }

      if (this.cursor == null) {
         return null;
      } else {
         Object value = ChainNode.getValue(this.cursor);
         this.cursor = ChainNode.getPrev(this.cursor);
         return value;
      }
   }

   /**
    * Lets the next wrapping call start again at its end.
    */
   public final void rewind() {
      this.cursor = null;
   }
}
