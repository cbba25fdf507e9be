/*
 * Serialises one weapon's settings to and from a data stream. The stream constructor reads the
 * fields in the same order that writeTo writes them, so the two must change together or records
 * written earlier will be read into the wrong fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One weapon record stored as 2 bytes, 7 ints and a boolean, 31 bytes in all.
 */
public final class SaveRecord {
   public byte kind;
   public byte ammoItem;
   public int power;
   public int fireDelay;
   public int reloadDelay;
   public int stun;
   public int fireMode;
   public int magazineSize;
   public int rounds;

   public SaveRecord(byte kind, byte ammoItem, int power, int fireDelay, int reloadDelay, int stun, int fireMode, int magazineSize, int rounds) {
      this.kind = kind;
      this.ammoItem = ammoItem;
      this.power = power;
      this.fireDelay = fireDelay;
      this.reloadDelay = reloadDelay;
      this.stun = stun;
      this.fireMode = fireMode;
      this.magazineSize = magazineSize;
      this.rounds = rounds;
   }

   public SaveRecord(DataInputStream stream) throws IOException {
      this.kind = stream.readByte();
      this.ammoItem = stream.readByte();
      this.power = stream.readInt();
      this.fireDelay = stream.readInt();
      this.reloadDelay = stream.readInt();
      this.stun = stream.readInt();
      this.fireMode = stream.readInt();
      this.magazineSize = stream.readInt();
      this.rounds = stream.readInt();
      // The trailing boolean is read only to keep the stream aligned for the next record; its
      // value is not kept.
      stream.readBoolean();
   }

   public final void writeTo(DataOutputStream stream) throws IOException {
      stream.writeByte(this.kind);
      stream.writeByte(this.ammoItem);
      stream.writeInt(this.power);
      stream.writeInt(this.fireDelay);
      stream.writeInt(this.reloadDelay);
      stream.writeInt(this.stun);
      stream.writeInt(this.fireMode);
      stream.writeInt(this.magazineSize);
      stream.writeInt(this.rounds);
      // Always written as true; the reading constructor discards it.
      stream.writeBoolean(true);
   }
}
