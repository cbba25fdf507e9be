/*
 * Keeps the game's saveable state in public fields of the MIDlet instance that app points to, and
 * moves it to and from the record store "bh10". getRMSInfo must run first: it allocates rmsData
 * and recordsSaveTime, then reads record 1, or resets to defaults and pads the store to 11 records
 * when that record holds no valid info. Record 1 holds the last-saved slot, the volume and ten
 * slot labels. Slot index lives in record index + 2, as a fixed field sequence that loadRMS reads
 * in exactly the order saveRMS writes it. newRMS instead fills the same fields with starting
 * values chosen by its index, and saveRMS always finishes by rewriting record 1 through
 * saveRMSInfo.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.GameConfig;
import unnamed.ItemShopScreen;
import unnamed.Player2;
import unnamed.RateLimiter;
import unnamed.Resources;
import unnamed.SaveRecord;

import zlib.w.GameMIDlet;

public class GameMain extends GameMIDlet {
    /**
     * Set by the constructor; other classes reach the game state through it, for example Enemy
     * reads round and ItemDef reads items.
     */
    public static GameMain app;
    /**
     * Bytes of rmsData that loadRMS and saveRMS read and write; changing this size makes existing
     * saves stop matching.
     */
    public static final byte SIZE_RMSDATA = 85;
    /**
     * Entries in weaponData.
     */
    public static final byte SIZE_WEAPONDATA = 4;
    /**
     * Starts at 0: newRMS resets money, items and equipment only while it is 0, Enemy adds 200 hit
     * points per round, and slot labels show it plus one.
     */
    public byte round;
    /**
     * Kept in record 1 by saveRMSInfo rather than in a save slot; getRMSInfo sets it back to 5
     * when it falls back to defaults.
     */
    public byte volume = 5;
    public int money;
    public RateLimiter items;
    /**
     * Always SIZE_WEAPONDATA entries, written in index order by SaveRecord.writeTo and read back
     * in the same order by the SaveRecord(DataInputStream) constructor.
     */
    public SaveRecord[] weaponData;
    public int additionalHP;
    public int baseHP;
    public byte eqArmor;
    public byte eqWeapon;
    public byte figureImageID;
    /**
     * Allocated by getRMSInfo, and again by newRMS index 0 in round 0; loadRMS fills the existing
     * array in place, so it must exist before a load.
     */
    public byte[] rmsData;
    public boolean haveVIP;
    public byte playerAni;
    public Player2 player;
    public byte recordMap;
    /**
     * Slot of the latest save, or -1 after getRMSInfo falls back to defaults.
     */
    public byte recordLast;
    /**
     * One label per slot; getRMSInfo fills all ten, which saveRMSInfo needs because it writes
     * every entry.
     */
    public String[] recordsSaveTime;
    /**
     * Save slots 0 to 9, kept in records 2 to 11.
     */
    public static final byte SIZE_RECORDS = 10;

    public GameMain() {
        super(new GameConfig());
        app = this;
    }

    /**
     * Indexes 0 and 1 build a complete starting state. Index 2 only moves the existing player, and
     * index 3 swaps in a new player with animation 3. Both therefore need player, and weaponData
     * when debugOn is set, from an earlier call or load.
     */
    public void newRMS(byte index) {
        switch (index) {
            case 0: {
                // Money, inventory and equipment are reset only in round 0, so later rounds carry
                // them over.
                if (this.round == 0) {
                    this.money = 0;
                    this.items = new RateLimiter(16, ItemShopScreen.ITEMS);
                    this.items.acquire(16, 5);
                    this.items.acquire(6, 1);
                    this.items.acquire(3, 1);
                    this.items.acquire(4, 999);
                    this.items.acquire(8, 10);
                    this.items.acquire(18, 2);
                    this.items.acquire(13, 1);
                }
                this.weaponData = new SaveRecord[SIZE_WEAPONDATA];
                this.weaponData[0] = new SaveRecord((byte)3, (byte)1, 300, 11, 20, 4, 0, 11, 0);
                this.weaponData[1] = new SaveRecord((byte)9, (byte)10, 80, 1, 25, 2, 0, 30, 0);
                this.weaponData[2] = new SaveRecord((byte)6, (byte)4, 200, 2, 30, 3, 410, 30, 0);
                this.weaponData[3] = new SaveRecord((byte)11, (byte)12, 150, 1, 30, 2, 300, 30, 0);
                this.additionalHP = 200;
                // Overwritten by the baseHP of 2000 at the end of the method, which every index
                // reaches.
                this.baseHP = 400 + this.round * 100;
                if (this.round == 0) {
                    this.eqArmor = 13;
                    this.eqWeapon = 6;
                }
                this.figureImageID = 20;
                if (this.round == 0) {
                    // Case 1 leaves rmsData as it already was.
                    this.rmsData = new byte[SIZE_RMSDATA];
                }
                this.haveVIP = false;
                this.playerAni = 6;
                this.player = new Player2(this.playerAni);
                this.player.x = 40000;
                this.player.y = 100000;
                this.player.layer = 3;
                if (this.round != 0) break;
                this.player.setWeapon(2);
                break;
            }
            case 1: {
                if (this.round == 0) {
                    this.money = 15000;
                    this.items = new RateLimiter(8, ItemShopScreen.ITEMS);
                    this.items.acquire(16, 3);
                    this.items.acquire(3, 1);
                    this.items.acquire(0, 1);
                    this.items.acquire(17, 2);
                }
                this.weaponData = new SaveRecord[SIZE_WEAPONDATA];
                this.weaponData[0] = new SaveRecord((byte)3, (byte)1, 300, 11, 20, 4, 0, 11, 0);
                this.weaponData[1] = new SaveRecord((byte)9, (byte)10, 80, 1, 25, 2, 0, 30, 0);
                this.weaponData[2] = new SaveRecord((byte)6, (byte)4, 200, 2, 30, 3, 400, 30, 0);
                this.weaponData[3] = new SaveRecord((byte)11, (byte)12, 150, 1, 30, 2, 300, 30, 0);
                this.additionalHP = 100;
                if (this.round == 0) {
                    this.eqArmor = 0;
                    this.eqWeapon = 3;
                }
                this.figureImageID = 21;
                this.playerAni = 6;
                this.player = new Player2(this.playerAni);
                this.player.x = 57344;
                this.player.y = 312320;
                this.player.layer = 0;
                if (this.round != 0) break;
                this.player.setWeapon(0);
                break;
            }
            case 2: {
                // Uses the player object left by an earlier case or by loadRMS; with none set,
                // this line throws a NullPointerException.
                this.player.x = 16384;
                this.player.y = 272384;
                this.player.layer = 3;
                break;
            }
            case 3: {
                this.figureImageID = 22;
                this.playerAni = 3;
                this.player = new Player2(this.playerAni);
                this.player.x = 204800;
                this.player.y = 276480;
                this.player.layer = 1;
                break;
            }
        }
        // Runs for every index, so with Resources.debugOn set, weapon 0's power and money are
        // overridden even for index 2 and 3.
        if (Resources.debugOn) {
            this.weaponData[0].power = 60000;
            this.money = 1000000;
        }
        this.baseHP = 2000;
    }

    /**
     * Reads save slot index, 0 to 9, from record index + 2. If the store has no records, every
     * field stays unchanged.
     */
    public void loadRMS(int index) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("bh10", true);
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(index + 2));
                DataInputStream dis = new DataInputStream(bais);
                this.round = dis.readByte();
                this.money = dis.readInt();
                // The saved capacity sizes the new container, then each saved id and count pair is
                // acquired into it again.
                int iCount = dis.readInt();
                this.items = new RateLimiter(iCount, ItemShopScreen.ITEMS);
                int lCount = dis.readInt();
                for (int i = 0; i < lCount; ++i) {
                    this.items.acquire(dis.readInt(), dis.readInt());
                }
                this.weaponData = new SaveRecord[SIZE_WEAPONDATA];
                for (int i = 0; i < SIZE_WEAPONDATA; ++i) {
                    this.weaponData[i] = new SaveRecord(dis);
                }
                this.additionalHP = dis.readInt();
                this.baseHP = dis.readInt();
                this.eqArmor = dis.readByte();
                this.eqWeapon = dis.readByte();
                this.figureImageID = dis.readByte();
                // Writes into the existing rmsData array, which getRMSInfo allocates.
                for (int i = 0; i < SIZE_RMSDATA; ++i) {
                    this.rmsData[i] = dis.readByte();
                }
                this.haveVIP = dis.readBoolean();
                this.playerAni = dis.readByte();
                this.recordMap = dis.readByte();
                // A new Player2 is built from the loaded animation, then gets the saved position,
                // layer and weapon.
                this.player = new Player2(this.playerAni);
                this.player.x = dis.readInt();
                this.player.y = dis.readInt();
                this.player.layer = dis.readByte();
                this.player.setWeapon(dis.readByte());
                dis.close();
                bais.close();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Serialises the current state into record index + 2, then updates that slot's label and
     * rewrites record 1. setRecord needs the record to exist already, which getRMSInfo's padding
     * provides.
     */
    public void saveRMS(int index) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("bh10", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(this.round);
            dos.writeInt(this.money);
            // Capacity first, then the used slot count and two ints per slot, matching the order
            // loadRMS reads them.
            dos.writeInt(this.items.getCapacity());
            dos.writeInt(this.items.slotCount);
            for (int i = 0; i < this.items.slotCount; ++i) {
                int[] l = this.items.getSlot(i);
                dos.writeInt(l[0]);
                dos.writeInt(l[1]);
            }
            for (int i = 0; i < SIZE_WEAPONDATA; ++i) {
                this.weaponData[i].writeTo(dos);
            }
            dos.writeInt(this.additionalHP);
            dos.writeInt(this.baseHP);
            dos.writeByte(this.eqArmor);
            dos.writeByte(this.eqWeapon);
            dos.writeByte(this.figureImageID);
            for (int i = 0; i < SIZE_RMSDATA; ++i) {
                dos.writeByte(this.rmsData[i]);
            }
            dos.writeBoolean(this.haveVIP);
            dos.writeByte(this.playerAni);
            dos.writeByte(this.recordMap);
            dos.writeInt(this.player.x);
            dos.writeInt(this.player.y);
            dos.writeByte(this.player.layer);
            dos.writeByte(this.player.weaponIndex);
            // The record is written before the label changes, so a failed write jumps to the catch
            // blocks before recordLast or the label is touched.
            rs.setRecord(index + 2, baos.toByteArray(), 0, baos.size());
            dos.close();
            baos.close();
            Calendar calendar = Calendar.getInstance();
            // The label's time is always taken in GMT+08:00, whatever the device zone.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            this.recordLast = (byte)index;
            // The label is the slot number, two spaces and round + 1 with its label text. Then
            // come the month (Calendar.MONTH is 0-based, hence + 1), day, hour of day and minute,
            // each followed by its own text. Numbers are not zero-padded, so round 0 shows as 1
            // and minute 5 shows as 5.
            this.recordsSaveTime[index] = new StringBuffer().append(index).append("  ").append(this.round + 1).append("\u5468\u76ee ").append(calendar.get(2) + 1).append("\u6708").append(calendar.get(5)).append("\u65e5 ").append(calendar.get(11)).append("\u70b9").append(calendar.get(12)).append("\u5206").toString();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
        // Runs even when the write above failed, storing the current recordLast, volume and labels
        // in record 1.
        this.saveRMSInfo();
    }

    /**
     * Must run before any load or save, because it creates recordsSaveTime and rmsData and makes
     * sure the slot records exist.
     */
    public void getRMSInfo() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("bh10", true);
            boolean useDefaults = false;
            this.recordsSaveTime = new String[SIZE_RECORDS];
            this.rmsData = new byte[SIZE_RMSDATA];
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                // The first byte is the marker that saveRMSInfo writes as 4. Anything smaller,
                // such as the 0 in a one-byte padding record, means no info has been saved yet.
                if (dis.readByte() < 4) {
                    useDefaults = true;
                } else {
                    this.recordLast = dis.readByte();
                    this.volume = dis.readByte();
                    this.recordsSaveTime = new String[SIZE_RECORDS];
                    for (int i = 0; i < SIZE_RECORDS; ++i) {
                        this.recordsSaveTime[i] = dis.readUTF();
                    }
                }
                dis.close();
                bais.close();
            } else {
                useDefaults = true;
            }
            if (useDefaults) {
                this.recordLast = -1;
                this.volume = 5;
                for (int i = 0; i < SIZE_RECORDS; ++i) {
                    // Each default label is the slot number, two spaces and a fixed text.
                    this.recordsSaveTime[i] = new StringBuffer().append(i).append("  ").append("\u65e0\u8bb0\u5f55").toString();
                }
                byte[] data = new byte[1];
                // Adds one-byte records until the store holds 11. With MIDP record IDs starting at
                // 1, that gives record 1 for the info and records 2 to 11 for the slots, so later
                // setRecord calls find their IDs. A store that already has enough records gets
                // none added.
                while (rs.getNumRecords() <= 10) {
                    rs.addRecord(data, 0, 1);
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Record 1 must already exist, and every label must be non-null, because all ten labels are
     * written.
     */
    public void saveRMSInfo() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("bh10", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // getRMSInfo treats any marker below 4 as no saved info.
            dos.writeByte(4);
            dos.writeByte(this.recordLast);
            dos.writeByte(this.volume);
            for (int i = 0; i < SIZE_RECORDS; ++i) {
                dos.writeUTF(this.recordsSaveTime[i]);
            }
            rs.setRecord(1, baos.toByteArray(), 0, baos.size());
            dos.close();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Closes a store that loadRMS, saveRMS, getRMSInfo or saveRMSInfo opened, whether or not their
     * work threw.
     */
    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
