/*
 * Holds an int code with an object array; the empty constructor gives code 0 and null values.
 */
package unnamed;

public final class TaggedValues {
   public int code;
   public Object[] values;

   public TaggedValues(int code, Object[] values) {
      this.code = code;
      this.values = values;
   }

   public TaggedValues() {
      this.code = 0;
      this.values = null;
   }
}
