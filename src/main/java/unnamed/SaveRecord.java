package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One item record stored as 2 bytes, 7 ints and a boolean, 31 bytes in all.
 */
public final class SaveRecord {
   public byte kind;
   public byte slot;
   public int itemId;
   public int groupId;
   public int price;
   public int capacity;
   public int damage;
   public int weight;
   public int durability;

   public SaveRecord(byte kind, byte slot, int itemId, int groupId, int price, int capacity, int damage, int weight, int durability) {
      this.kind = kind;
      this.slot = slot;
      this.itemId = itemId;
      this.groupId = groupId;
      this.price = price;
      this.capacity = capacity;
      this.damage = damage;
      this.weight = weight;
      this.durability = durability;
   }

   /**
    * This reads the fields in exactly the order and widths that writeTo emits them, so any change
    * must be made to both.
    */
   public SaveRecord(DataInputStream stream) throws IOException {
      this.kind = stream.readByte();
      this.slot = stream.readByte();
      this.itemId = stream.readInt();
      this.groupId = stream.readInt();
      this.price = stream.readInt();
      this.capacity = stream.readInt();
      this.damage = stream.readInt();
      this.weight = stream.readInt();
      this.durability = stream.readInt();
      // Consumes the trailing flag and drops its value. Skipping this read would misalign the next
      // record.
      stream.readBoolean();
   }

   public final void writeTo(DataOutputStream stream) throws IOException {
      stream.writeByte(this.kind);
      stream.writeByte(this.slot);
      stream.writeInt(this.itemId);
      stream.writeInt(this.groupId);
      stream.writeInt(this.price);
      stream.writeInt(this.capacity);
      stream.writeInt(this.damage);
      stream.writeInt(this.weight);
      stream.writeInt(this.durability);
      stream.writeBoolean(true);
   }
}
