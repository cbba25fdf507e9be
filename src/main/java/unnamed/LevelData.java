/*
 * Loads a level's placed objects and enemy records from two data files once, behind a lazily
 * created single instance, and hands them out per sequence. The constructor must load entries
 * before sorting them, because the sort copies entriesByIndex, orders the copy by sequence and
 * records where each sequence's run begins; the enemy records get their own start table while
 * loading. addEntries turns one sequence's entries into sprites on a TileMap, and addMarkers turns
 * the current stage's records into enemies on a Game. The static loadMap and loadBoundMap read one
 * named grid of shorts from a map resource.
 */
package unnamed;

import game.GameMain;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LevelData {
  /**
   * Length of sequenceStart, recordStart and tileInfo, so sequence numbers at or above it index
   * past those tables.
   */
  public static int sequenceCount = 38;
  /**
   * Entries stored at their own index from the file; entryTable holds the same objects sorted by
   * sequence, and sequenceStart[s] is where sequence s begins in it.
   */
  public MapEntry[] entriesByIndex;
  public MapEntry[] entryTable;
  public int[] sequenceStart;
  public int[][] tileInfo;
  public int[][] sequenceRecords; // { index , sequence , type , x , y }
  /**
   * Position in sequenceRecords of each sequence's first record, filled while loading.
   */
  public int[] recordStart;
  private static LevelData instance;

  private LevelData() {
    super();
    loadEntries();
    buildSortedTable();
    initTileInfo();
    loadRecords();
  }

  public static LevelData getInstance() {
    if (instance == null) {
      instance = new LevelData();
    }
    return instance;
  }

  /**
   * Walks entryTable from the sequence's start until the sequence changes or the table ends. Pixel
   * coordinates become fixed point by shifting left 10. Type 0 entries give image-less sprites and
   * type 1 entries image sprites configured by mode; other types, and type 1 modes beyond 2, add
   * nothing.
   */
  public final void addEntries(TileMap tileMap, int sequence) {
    for (int index = this.sequenceStart[sequence];
         index < this.entryTable.length && this.entryTable[index].sequence == sequence;
         index++) {
      MapEntry entry;
      switch ( (entry = this.entryTable[index]).type) {
        case 0:
          ImageSprite sprite0;
          (sprite0 = new ImageSprite(null)).addFlag(1);
          sprite0.x = entry.x << 10;
          sprite0.y = entry.y << 10;
          sprite0.halfWidth = entry.halfWidth;
          sprite0.halfHeight = entry.halfHeight;
          sprite0.drawOffsetX = entry.offsetX;
          sprite0.drawOffsetY = entry.offsetY;
          sprite0.depth = entry.depth;
          // Mode 2 gives kind 4; any other mode gives kind 2.
          if (entry.mode == 2) {
            sprite0.kind = 4;
          }
          else {
            sprite0.kind = 2;
          }
          sprite0.hp = entry.hp;
          sprite0.maxHp = entry.maxHp;
          // maxHp 71 is checked against rmsData slot 71: 0 forces kind 2, anything else sets maxHp
          // to -1. Only other entries are tested for hp 85, which is skipped by continue, never
          // added, while slot 27 is 1.
          if (entry.maxHp == 71) {
            if (GameMain.app.rmsData[71] == 0) {
              sprite0.kind = 2;
            }
            else {
              sprite0.maxHp = -1;
            }
          } else if (entry.hp == 85 && GameMain.app.rmsData[27] == 1) {
			continue;
		}
          tileMap.addSprite(sprite0);
          break;
        case 1:
          ImageSprite sprite1;
          (sprite1 = new ImageSprite(AssetLoader.getImage(entry.image))).
              addFlag(1);
          // Mode 0 only joins the draw order, with no kind or hp set; modes 1 and 2 are added as
          // sprites with kind 2 and 4.
          switch (entry.mode) {
            case 0:
              sprite1.x = entry.x << 10;
              sprite1.y = entry.y << 10;
              sprite1.halfWidth = entry.halfWidth;
              sprite1.halfHeight = entry.halfHeight;
              sprite1.drawOffsetX = entry.offsetX;
              sprite1.drawOffsetY = entry.offsetY;
              sprite1.depth = entry.depth;
              tileMap.addToDrawOrder(sprite1);
              break;
            case 1:
              sprite1.x = entry.x << 10;
              sprite1.y = entry.y << 10;
              sprite1.halfWidth = entry.halfWidth;
              sprite1.halfHeight = entry.halfHeight;
              sprite1.drawOffsetX = entry.offsetX;
              sprite1.drawOffsetY = entry.offsetY;
              sprite1.depth = entry.depth;
              sprite1.kind = 2;
              sprite1.hp = entry.hp;
              sprite1.maxHp = entry.maxHp;
              // The reverse of type 0's test: hp 86 is skipped while rmsData slot 27 is still 0.
              if (entry.hp == 86 && GameMain.app.rmsData[27] == 0) {
				continue;
			}
              tileMap.addSprite(sprite1);
              break;
            case 2:
              sprite1.x = entry.x << 10;
              sprite1.y = entry.y << 10;
              sprite1.halfWidth = entry.halfWidth;
              sprite1.halfHeight = entry.halfHeight;
              sprite1.drawOffsetX = entry.offsetX;
              sprite1.drawOffsetY = entry.offsetY;
              sprite1.depth = entry.depth;
              sprite1.kind = 4;
              sprite1.hp = entry.hp;
              sprite1.maxHp = entry.maxHp;
              tileMap.addSprite(sprite1);
              break;
          }
          break;
      }
    }
    // Sequences below 7 also get a full-width image-less sprite along the top: a 480-pixel map
    // gives halfWidth 240 and halfHeight 23, centred at (240, 23) pixels, so its half-size box
    // spans x 0 to 480 and y 0 to 46.
    if (sequence < 7) {
      ImageSprite sprite2;
      (sprite2 = new ImageSprite(null)).addFlag(1);
      sprite2.halfWidth = (short) (tileMap.getPixelWidth() >> 1);
      sprite2.halfHeight = 23;
      sprite2.x = sprite2.halfWidth << 10;
      sprite2.y = sprite2.halfHeight << 10;
      sprite2.depth = 0;
      sprite2.kind = 2;
      sprite2.hp = -1;
      sprite2.maxHp = -1;
      tileMap.addSprite(sprite2);
    }
  }

  /**
   * Uses game.stage as the sequence into the record tables; enemies of any type are created only
   * while enemiesEnabled is set, types 3 and 4 always.
   */
  public final void addMarkers(Game game) {
    for (int index = recordStart[game.stage];
         index < sequenceRecords.length && sequenceRecords[index][1] == game.stage;
         index++) {
      int[] record = sequenceRecords[index];
      if (game.enemiesEnabled || record[2] == 3 || record[2] == 4) {
        Enemy enemy;
        (enemy = new Enemy( (byte) record[2])).x = record[3] << 10;
        enemy.y = record[4] << 10;
        game.addEnemy(enemy);
      }
    }
  }

  /**
   * The file starts with the entry count, then fourteen ints per entry in MapEntry's field order.
   * Reading stops only at end of file; a NumberFormatException or IOException is printed and the
   * loop goes on reading.
   */
  private void loadEntries() {
    ScriptReader reader = new ScriptReader("/data/35.anu");
    try {
      entriesByIndex = new MapEntry[reader.readInt()];
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
    catch (IOException io) {
      io.printStackTrace();
    }
    while (true) {
      try {
        MapEntry entry;
        (entry = new MapEntry()).index = reader.readInt();
        entry.sequence = (short) reader.readInt();
        entry.x = reader.readInt();
        entry.y = reader.readInt();
        entry.halfWidth = (short) reader.readInt();
        entry.halfHeight = (short) reader.readInt();
        entry.type = (byte) reader.readInt();
        entry.image = (short) reader.readInt();
        entry.offsetX = (short) reader.readInt();
        entry.offsetY = (short) reader.readInt();
        entry.depth = (byte) reader.readInt();
        entry.mode = (byte) reader.readInt();
        entry.hp = (short) reader.readInt();
        entry.maxHp = (short) reader.readInt();
        // The file stores full sizes at the top-left corner: halving gives half sizes, adding them
        // moves x and y to the centre, and the draw offsets move back so position plus offset is
        // unchanged. Example: x 100, width 40 and offsetX 0 become halfWidth 20, x 120 and offsetX
        // -20.
        entry.halfWidth >>= 1;
        entry.halfHeight >>= 1;
        entry.x += entry.halfWidth;
        entry.y += entry.halfHeight;
        entry.offsetX -= entry.halfWidth;
        entry.offsetY -= entry.halfHeight;
        entriesByIndex[entry.index] = entry;
      }
      catch (NumberFormatException ex) {
    	  ex.printStackTrace();
      }
      catch (EOFException eof) {
        // Slots the file never filled get empty entries, whose sequence 0 places them in sequence
        // 0's run, so the sort and addEntries never read a null.
        int cnt;
        for (cnt = entriesByIndex.length; cnt > 0; ) {
          if (entriesByIndex[--cnt] == null) {
            entriesByIndex[cnt] = new MapEntry();
          }
        }
        reader.close();
        return;
      }
      catch (IOException io) {
        io.printStackTrace();
      }
    }
  }

  /**
   * Sorts a copy so entriesByIndex keeps index order. sequenceStart advances one step each time an
   * entry's sequence exceeds the counter: sorted sequences 0, 0, 1, 1, 1, 2 give starts 0, 2 and
   * 5.
   */
  private void buildSortedTable() {
    entryTable = new MapEntry[entriesByIndex.length];
    System.arraycopy(entriesByIndex, 0, entryTable, 0, entriesByIndex.length);
    quickSort(0, entryTable.length - 1);
    sequenceStart = new int[sequenceCount];
    sequenceStart[0] = 0;
    int seqPtr = 0;
    for (int cnt = 0; cnt < entryTable.length; cnt++) {
      if (entryTable[cnt].sequence > seqPtr) {
        sequenceStart[++seqPtr] = cnt;
      }
    }
  }

  /**
   * The file holds the record count, then five ints per record as listed on sequenceRecords, each
   * stored at its index. recordStart steps like sequenceStart, so it gets the right starts only
   * when records come sorted by sequence.
   */
  private void loadRecords() {
    ScriptReader reader = new ScriptReader("/data/36.anu");
    try {
      sequenceRecords = new int[reader.readInt()][];
      recordStart = new int[sequenceCount];
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
    catch (IOException io) {
      io.printStackTrace();
    }
    int seq = 0;
    recordStart[0] = 0;
    while (true) {
      try {
        int index = reader.readInt();
        int[] record = new int[] {
            index, reader.readInt(), reader.readInt(),
            reader.readInt(), reader.readInt()};
        sequenceRecords[index] = record;
        if (sequenceRecords[index][1] > seq) {
          recordStart[++seq] = index;
        }
      }
      catch (NumberFormatException ex) {
    	  ex.printStackTrace();
      }
      catch (EOFException eof) {
        reader.close();
        return;
      }
      catch (IOException io) {
        io.printStackTrace();
      }
    }
  }

  /**
   * Quicksort on sequence with the first element as pivot. lo stops at the first entry not below
   * the pivot and hi at the first not above it; the pivot at begin always stops hi, and lo < end
   * bounds lo. Equal keys are swapped too, so entries of one sequence need not keep file order.
   */
  private void quickSort(int begin, int end) {
    if (begin < end) {
      int lo = begin;
      int hi = end + 1;
      MapEntry pivot = entryTable[begin];
      for (; ; ) {
        while (lo < end && entryTable[++lo].sequence < pivot.sequence) {
        }
        while (entryTable[--hi].sequence > pivot.sequence) {; 
        }
        if (lo < hi) {
          MapEntry swap = entryTable[lo];
          entryTable[lo] = entryTable[hi];
          entryTable[hi] = swap;
        }
        else {
          break;
        }
      }
      // hi is the last slot holding a value not above the pivot, so the pivot moves there and both
      // sides recurse without it.
      entryTable[begin] = entryTable[hi];
      entryTable[hi] = pivot;
      quickSort(begin, hi - 1);
      quickSort(hi + 1, end);
    }
  }

  /**
   * Two values per sequence, indexed like sequenceStart; sequences 0 to 7 share the same pair.
   */
  private void initTileInfo() {
    tileInfo = new int[sequenceCount][];
	tileInfo[0] = new int[]{100, 0};
    tileInfo[1] = new int[]{100, 0};
    tileInfo[2] = new int[]{100, 0};
    tileInfo[3] = new int[]{100, 0};
    tileInfo[4] = new int[]{100, 0};
    tileInfo[5] = new int[]{100, 0};
    tileInfo[6] = new int[]{100, 0};
    tileInfo[7] = new int[]{100, 0};
    tileInfo[8] = new int[]{103, 1};
    tileInfo[9] = new int[]{103, 2};
    tileInfo[10] = new int[]{103, 3};
    tileInfo[11] = new int[]{103, 6};
    tileInfo[12] = new int[]{103, 5};
    tileInfo[13] = new int[]{103, 7};
    tileInfo[14] = new int[]{103, 8};
    tileInfo[15] = new int[]{103, 6};
    tileInfo[16] = new int[]{103, 7};
    tileInfo[17] = new int[]{103, 4};
    tileInfo[18] = new int[]{103, 9};
    tileInfo[19] = new int[]{104, 5};
    tileInfo[20] = new int[]{104, 7};
    tileInfo[21] = new int[]{104, 2};
    tileInfo[22] = new int[]{104, 1};
    tileInfo[23] = new int[]{104, 6};
    tileInfo[24] = new int[]{104, 5};
    tileInfo[25] = new int[]{104, 3};
    tileInfo[26] = new int[]{104, 6};
    tileInfo[27] = new int[]{104, 4};
    tileInfo[28] = new int[]{105, 6};
    tileInfo[29] = new int[]{105, 2};
    tileInfo[30] = new int[]{105, 1};
    tileInfo[31] = new int[]{105, 8};
    tileInfo[32] = new int[]{105, 5};
    tileInfo[33] = new int[]{105, 4};
    tileInfo[34] = new int[]{105, 1};
    tileInfo[35] = new int[]{105, 7};
    tileInfo[36] = new int[]{105, 3};
    tileInfo[37] = new int[]{105, 7};
  }

  /*
   * Blocks in the file: UTF name, int rows, int columns, rows * columns shorts;
   * the search stops at the block named "Sequence".
   */
  public static short[][] loadMap(String filename,  int index) {
	// Returns the grid named "Map" plus index, each value lowered by one, or null when the search
	// reaches "Sequence" or the file ends first; errors are printed, not thrown.
	String strTmp = null;
    short[][] result = null;
    InputStream inputStream = new Object().getClass().getResourceAsStream(filename);
    DataInputStream dataInputStream = new DataInputStream(inputStream);
    try {
    	strTmp = dataInputStream.readUTF();
	    while (!strTmp.equals("Map" + index)) {
	        int dimOne = dataInputStream.readInt();
	        int dimTwo = dataInputStream.readInt();
	        // Each cell is a short, so a skipped grid takes two bytes per cell.
	        dataInputStream.skipBytes(2 * dimTwo * dimOne);
	        strTmp = dataInputStream.readUTF();
	        if (strTmp.equals("Sequence")) break;
	    }
    	if(strTmp.equals("Map" + index)){
    		int dimOne = dataInputStream.readInt();
    		int dimTwo = dataInputStream.readInt();
	        result = new short[dimOne][dimTwo];
	        for (int one = 0; one < dimOne; one++) {
        		for (int two = 0; two < dimTwo; two++) {
        			result[one][two] = (short) (dataInputStream.readShort() - 1); // stored values are one-based
                }
            }
	        // Consumes the name of the block after the grid.
	        dataInputStream.readUTF();
    	}
    }
    catch(EOFException e){
    	e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        try {
            dataInputStream.close();
        } catch (IOException e) {
        }
    }
    return result;	
  }
  
  /**
   * Same search as loadMap, but for the block named "Bound" plus index, and values are returned as
   * stored, without lowering; null when it is not found.
   */
  public static short[][] loadBoundMap(String filename,  int index) {
		short[][] result = null;
		String strTmp = null ;
		
		InputStream inputStream = new Object().getClass().getResourceAsStream(filename);
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		
		try {
			strTmp = dataInputStream.readUTF();
			while ( !strTmp.equals("Bound" + index) ) {
				int dimOne = dataInputStream.readInt();
		        int dimTwo = dataInputStream.readInt();
		        dataInputStream.skipBytes(2 * dimTwo * dimOne);
				strTmp = dataInputStream.readUTF();
				if (strTmp.equals("Sequence")) {
					System.out.println("OK");
					break;
				}
			}
			if (strTmp.equals("Bound" + index)) {
				int dimOne = dataInputStream.readInt();
				int dimTwo = dataInputStream.readInt();
				result = new short[dimOne][dimTwo];
				
				for (int one = 0; one < dimOne; one++) {
					for (int two = 0; two < dimTwo; two++) {
						result[one][two] = dataInputStream.readShort();
					}
				}
				dataInputStream.readUTF();
			}
		} catch (EOFException e) {
			System.out.println("Illeagal MapID");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dataInputStream.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

  /**
   * One placed object from the entries file, with fields in file order; sizes, position and draw
   * offsets are adjusted in loadEntries after reading.
   */
  private static final class MapEntry {
    public int index;
    public short sequence;
    public int x;
    public int y;
    public short halfWidth;
    public short halfHeight;
    public byte type;
    public short image;
    public short offsetX;
    public short offsetY;
    public byte depth;
    public byte mode;
    public short hp;
    public short maxHp;

    private MapEntry() {}
  }
}
