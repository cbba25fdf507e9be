package unnamed;

public interface Actionable {
   int getLevel();

   int getCount();

   byte getKind();

   void reset();
}
