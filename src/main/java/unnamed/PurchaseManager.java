/*
 * Sells per-type unlocks paid for by text message and keeps a byte of credit for each type in
 * record 1 of the "miku" record store, loaded once in the static initializer and rewritten after
 * each change. unlockItem drives the flow: it repeats showSmsPrompt while credit is below the
 * price. showSmsPrompt asks for confirmation on a Form, sends through SmsSender and adds credit on
 * success. loadSettings separately reads a comma-separated list from the "waprms" store into
 * phoneNumbers. The prompt path blocks the calling thread while it polls dialogs, and unlockItem
 * hands the display back to the game canvas.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import zlib.w.GameMIDlet;

public final class PurchaseManager {
   /**
    * Marks the types whose credit stays after purchase (1 and 3); unlockItem spends the others at
    * once.
    */
   private static boolean[] retryable = new boolean[]{false, true, false, true};
   /**
    * Credit each type needs; a successful send adds 2, so at these prices one send covers any
    * type.
    */
   private static final int[] prices = new int[]{2, 2, 2, 2};
   /**
    * Filled by parseNumbers from index 0; holds at most five entries.
    */
   public static String[] phoneNumbers = new String[5];
   /**
    * Per-type credit indexed by the type byte; four zeros until the record store supplies saved
    * data, and this same array is what saveProgress writes back.
    */
   private static byte[] recordData = new byte[4];

   static {
      // Loads saved credit, or on first run creates record 1 from the zeroed array so later
      // setRecord(1, ...) calls find it; failures are only printed, leaving credit at zero.
      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore("miku", true)).getNumRecords() > 0) {
            recordData = store.getRecord(1);
         } else {
            store.addRecord(recordData, 0, recordData.length);
         }
         store.closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   private static final String describeReward(byte type) {
      // The count placed in the text is prices[type] / 2, so a price of 2 gives 1, and a fixed 2
      // follows it.
      String suffix = "\u672c\u53f7\u7801\u53ea\u9700\u8981\u53d1\u9001" + (prices[type] / 2) + "\u6761\u77ed\u4fe1\u79d8\u7c4d\uff0c" + 2 + "\u5143/\u6761(\u4e0d\u542b\u901a\u8baf\u8d39\uff09,\u5ba2\u670d\u7535\u8bdd8000000000";
      switch(type) {
      case 0:
         return "\u83b7\u5f9720000\u79ef\u5206\uff0c" + suffix;
      case 1:
         return "\u5f00\u542f\u4fdd\u5b58\u6e38\u620f\u529f\u80fd\uff0c" + suffix;
      case 2:
         return "\u539f\u5730\u590d\u6d3b\uff0c" + suffix;
      case 3:
         return "\u5f00\u542f\u6240\u6709\u5173\u5361" + suffix;
      default:
         return "";
      }
   }

   /**
    * Writes the whole credit array over record 1 and relies on that record existing, as the static
    * initializer creates it.
    */
   private static final void saveProgress() {
      RecordStore store = null;

      try {
         (store = RecordStore.openRecordStore("miku", true)).setRecord(1, recordData, 0, recordData.length);
         store.closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

   }

   /**
    * Prompts only while the type's credit is below its price and stops after the first failed or
    * refused send. For type 0 (price 2, credit 0), one successful send lifts credit to 2 and ends
    * the loop; type 0 is not retryable, so credit drops back to 0 and true is returned. If credit
    * already covers the price, no prompt appears and false is returned; isUnlocked reports that
    * case.
    */
   public static final boolean unlockItem(byte type) {
      boolean result = false;

      do {
         if (recordData[type] < prices[type]) {
            result = showSmsPrompt(type);
         }
      } while(result && recordData[type] < prices[type]);

      // A bought item that is not kept is used up at once; a refused one costs nothing.
      if (result && !retryable[type]) {
         recordData[type] = (byte)(recordData[type] - prices[type]);
         saveProgress();
      }

      // The payment form replaced the canvas, so the game screen and its full-screen mode are
      // restored on every outcome.
      GameMIDlet.display.setCurrent(GameMIDlet.canvas);
      GameMIDlet.canvas.setFullScreenMode(true);
      System.out.println(result);
      return result;
   }

   /**
    * Blocks the caller, polling each dialog every 500 ms until its command listener clears
    * awaitingAnswer.
    */
   private static final boolean showSmsPrompt(byte type) {
      try {
         Form paymentForm = new Form("\u652f\u4ed8\u9875\u9762");
         paymentForm.append((new StringBuffer()).append(describeReward(type)).append("\n\u652f\u4ed8\u8fc7\u7a0b\u4e2d\u53ef\u80fd\u952e\u76d8\u54cd\u5e94\u6bd4\u8f83\u7f13\u6162\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002").toString());
         GameMIDlet.display.setCurrent(paymentForm);
         ConfirmDialog dialog = new ConfirmDialog();
         paymentForm.addCommand(dialog.yesCommand);
         paymentForm.addCommand(dialog.noCommand);
         paymentForm.setCommandListener(dialog);

         while(dialog.awaitingAnswer) {
            Thread.sleep(500L);
         }

         // A result of 3 ends here with no message sent and no change to credit.
         if (dialog.awaitingAnswer || dialog.result == 3) {
            return false;
         }

         // Strips the question and its commands before sending, so the same form can show the
         // outcome.
         paymentForm.removeCommand(dialog.noCommand);
         paymentForm.removeCommand(dialog.yesCommand);
         paymentForm.setCommandListener(null);
         paymentForm.deleteAll();
         SmsSender sender = new SmsSender();
         byte sendResult = sender.send();
         // If the display changed while sending, the form is shown again before the outcome is
         // appended.
         if (GameMIDlet.display.getCurrent() != paymentForm) {
            GameMIDlet.display.setCurrent(paymentForm);
         }

         switch(sendResult) {
         case 0:
            // Only code 0 grants credit, 2 per send, and it is saved before the user dismisses the
            // result.
            recordData[type] = (byte)(recordData[type] + 2);
            saveProgress();
            paymentForm.append("\u53d1\u9001\u6210\u529f\uff01");
            break;
         case 1:
            paymentForm.append("\u53d1\u9001\u5931\u8d25\uff01\n\u7528\u6237\u53d6\u6d88\u3002");
            break;
         case 2:
            paymentForm.append("\u53d1\u9001\u5931\u8d25\uff01\n\u624b\u673a\u5361\u8fc7\u671f\uff0c\u975e\u79fb\u52a8\u7684\u7535\u8bdd\u5361\uff0c\u6216\u4f59\u989d\u4e0d\u8db3\u8ba2\u8d2d\u8d39\u7528\u5176\u5b83\u5931\u8d25\u539f\u56e0\u3002");
            break;
         default:
            paymentForm.append("\u53d1\u9001\u5931\u8d25\uff01\n\u672a\u77e5\u9519\u8bef\u3002");
         }

         // A second wait keeps the outcome on screen until its single command is answered.
         ConfirmDialog finalDialog = new ConfirmDialog();
         paymentForm.addCommand(new Command("\u786e\u5b9a", 8, 1));
         paymentForm.setCommandListener(finalDialog);

         while(finalDialog.awaitingAnswer) {
            Thread.sleep(500L);
         }

         if (sendResult == 0) {
            return true;
         }

         return false;
      } catch (InterruptedException e) {
         return false;
      }
   }

   /**
    * True once credit reaches the price; for kept types (1 and 3) this stays true after a
    * purchase, and for the others it falls back once unlockItem uses the credit.
    */
   public static final boolean isUnlocked(byte type) {
      return recordData[type] >= prices[type];
   }

   public static void loadSettings() {
      RecordStore store = null;

      try {
         // Reads one UTF string from record 1; an empty store leaves phoneNumbers untouched.
         if ((store = RecordStore.openRecordStore("waprms", true)).getNumRecords() > 0) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            String rawData = dataStream.readUTF();
            parseNumbers(rawData);
            dataStream.close();
            byteStream.close();
         }
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Splits on commas: "a,,b" gives "a", "", "b", but a trailing comma adds no empty entry because
    * the scan stops once start passes the end. Entries fill phoneNumbers from index 0, so more
    * than five do not fit, and slots past the parsed count keep earlier values.
    */
   private static void parseNumbers(String data) {
      Vector numbers = new Vector();
      int start = 0;

      for(int end = 0; start < data.length(); ++end) {
         // end == length closes the last piece, which has no comma after it.
         if (end == data.length() || data.charAt(end) == ',') {
            numbers.addElement(data.substring(start, end));
            System.out.println(data.substring(start, end));
            start = end + 1;
         }
      }

      for(int index = 0; index < numbers.size(); ++index) {
         phoneNumbers[index] = (String)numbers.elementAt(index);
         System.out.println((new StringBuffer()).append("[i]=").append(index).toString());
         System.out.println((new StringBuffer()).append("receiveMes[i]=").append(phoneNumbers[index]).toString());
      }

   }
}
