package unnamed;

public final class TaggedValues {
   public int size;
   public Object[] values;

   public TaggedValues(int size, Object[] values) {
      this.size = size;
      this.values = values;
   }

   public TaggedValues() {
      this.size = 0;
      this.values = null;
   }
}
