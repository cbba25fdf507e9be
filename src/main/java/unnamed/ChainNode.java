/*
 * Doubly linked node that holds one value for SortedChainList and is reached only through static
 * accessors. Each setter returns the value it stored, so calls can be nested inside expressions.
 * Neither constructor keeps its list or tag argument.
 */
package unnamed;

public final class ChainNode {
   private Object value;
   private ChainNode next;
   private ChainNode prev;

   private ChainNode(SortedChainList list) {
   }

   public static Object setValue(ChainNode node, Object value) {
      node.value = value;
      return value;
   }

   public static ChainNode setNext(ChainNode node, ChainNode next) {
      node.next = next;
      return next;
   }

   public static ChainNode setPrev(ChainNode node, ChainNode prev) {
      node.prev = prev;
      return prev;
   }

   public static ChainNode getPrev(ChainNode node) {
      return node.prev;
   }

   public static Object getValue(ChainNode node) {
      return node.value;
   }

   public static ChainNode getNext(ChainNode node) {
      return node.next;
   }

   public ChainNode(SortedChainList list, ChainNodeTag tag) {
      this(list);
   }
}
