/*
 * Shows ten save slots and lets the player either write progress to one or load one, depending on
 * which constructor built it. keyDown moves the selection and starts actions, update advances a
 * small animated dialog each frame, and paint draws the slot list with the dialog on top; all
 * three share state, phase, progress and choice. A save first needs PurchaseManager item 1 to be
 * unlocked, or unlockItem to succeed, and then calls GameMain.saveRMS. A load calls
 * GameMain.loadRMS, picks the next screen from recordMap and opens it once the success popup
 * closes.
 */
package unnamed;

import game.GameMain;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveLoadScreen implements Screen {
   private Screen parent;
   /**
    * Fixed by the constructor: true for the MenuScreen and recordMap constructors, false for both
    * OptionScreen ones.
    */
   private final boolean saveMode;
   private boolean survivalMode = false;
   private Image background = AssetLoader.getAltImage((byte)1);
   private GameMain game = GameMain.app;
   /**
    * 0 is slot browsing, 1 the overwrite yes/no dialog, 2 a message popup that returns to
    * browsing, 4 the load-success popup that then opens parent; paint fills the screen black for
    * any other value.
    */
   private byte state;
   private int selectedSlot = 0;
   /**
    * Set by keyDown when saving to an empty slot; the next update consumes it, so no overwrite
    * dialog is shown.
    */
   private boolean confirmPending;
   private String message;
   /**
    * Dialog animation: 0 opening (progress grows by step up to maxProgress), 1 fully open, 2
    * closing (progress shrinks by step, and the state's action runs once it drops below 0).
    */
   private byte phase;
   /**
    * Half-height of the dialog box in pixels, measured from y 160.
    */
   private short progress;
   private short maxProgress;
   private short step;
   /**
    * 0 selects yes and 1 selects no in the overwrite dialog; askOverwrite does not reset it.
    */
   private byte choice;

   public SaveLoadScreen(MenuScreen menu) {
      this.parent = menu;
      // Stores the current world stage in recordMap before any slot is written.
      this.game.recordMap = (byte)Game.world.stage;
      this.saveMode = true;
   }

   public SaveLoadScreen(OptionScreen options) {
      this.parent = options;
      this.saveMode = false;
   }

   /**
    * mode is not read. This constructor differs only in setting survivalMode.
    */
   public SaveLoadScreen(OptionScreen options, byte mode) {
      this.survivalMode = true;
      this.parent = options;
      this.saveMode = false;
   }

   /**
    * parent stays null here, so the back key opens StoryScene for -recordMap instead.
    */
   public SaveLoadScreen(byte recordMap) {
      this.game.recordMap = recordMap;
      this.saveMode = true;
   }

   public final void update() {
      switch(this.state) {
      case 1:
      case 2:
      case 4:
         // Example: an overwrite dialog opens in 4 frames (10, 20, 30, 40) and a message popup in
         // 3 (5, 10, 15).
         switch(this.phase) {
         case 0:
            this.progress += this.step;
            if (this.progress >= this.maxProgress) {
               this.phase = 1;
               this.progress = this.maxProgress;
            }
         case 1:
         default:
            break;
         case 2:
            this.progress -= this.step;
            if (this.progress < 0) {
               // The closing animation has finished, so act on the dialog that was open.
               switch(this.state) {
               case 1:
                  // Yes was chosen: save only if item 1 is already unlocked or unlockItem
                  // succeeds, otherwise go back to browsing.
                  if (this.choice == 0) {
                     if (PurchaseManager.isUnlocked((byte)1)) {
                        this.saveSlot();
                     } else if (PurchaseManager.unlockItem((byte)1)) {
                        this.saveSlot();
                     } else {
                        this.state = 0;
                     }
                  } else {
                     this.state = 0;
                  }
                  break;
               case 2:
                  this.state = 0;
                  break;
               case 3:
               default:
                  break;
               case 4:
                  // After a load, switch to the screen that loadSlot chose.
                  GameMain.canvas.setScreen(this.parent);
               }
            }
         }
      // No break above, so every state also reaches this check, and a pending save to an empty
      // slot runs on the next frame whatever state is showing.
      case 3:
      default:
         if (this.confirmPending) {
            this.confirmPending = false;
            if (PurchaseManager.isUnlocked((byte)1)) {
               this.saveSlot();
            } else if (PurchaseManager.unlockItem((byte)1)) {
               this.saveSlot();
            } else {
               this.state = 0;
            }
         }
      }
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(Resources.smallFont);
      graphics.drawImage(this.background, 0, 0, 20);

      // Each slot row is 20 pixels high on a 25-pixel pitch starting at y 15; slot 3 spans y 90 to
      // 110, and its text is anchored bottom-left at (5, 109).
      for(int slot = 0; slot < 10; ++slot) {
         graphics.setColor(2832457);
         graphics.fillRect(0, 15 + slot * 25, 240, 20);
         // The most recently saved slot, recordLast, gets a different text colour.
         if (this.game.recordLast == slot) {
            graphics.setColor(15859481);
         } else {
            graphics.setColor(16777215);
         }

         graphics.drawString(this.game.recordsSaveTime[slot], 5, 34 + slot * 25, 36);
         graphics.setColor(10066431);
         graphics.drawRect(-1, 15 + slot * 25, 242, 20);
      }

      // The selected row is repainted on top with the highlight colour and black text.
      graphics.setColor(Angles.getHighlight());
      graphics.fillRect(0, 15 + this.selectedSlot * 25, 240, 20);
      graphics.setColor(0);
      graphics.drawString(this.game.recordsSaveTime[this.selectedSlot], 5, 34 + this.selectedSlot * 25, 36);
      if (this.saveMode) {
         UiHelper.drawBottomText(graphics, "保存");
      } else {
         UiHelper.drawBottomText(graphics, "读取");
      }

      UiHelper.drawBackText(graphics, "返回");
      switch(this.state) {
      case 0:
         break;
      case 1:
         graphics.setColor(2832457);
         // The box grows out from y 160: at progress 40 it spans y 120 to 200, which fits the
         // question and both answer rows.
         graphics.fillRect(0, 160 - this.progress, 240, this.progress << 1);
         if (this.phase == 1) {
            graphics.setColor(7829503);
            graphics.fillRect(0, 152 + 20 * this.choice, 240, 20);
            graphics.setColor(16777215);
            graphics.setFont(Resources.smallFont);
            graphics.drawString("覆盖记录吗？", 120, 132, 17);
            graphics.drawString("是", 120, 152, 17);
            graphics.drawString("否", 120, 172, 17);
         }

         graphics.setColor(10066431);
         graphics.drawRect(-1, 160 - this.progress, 242, this.progress << 1);
         break;
      case 2:
      case 4:
         graphics.setColor(2832457);
         graphics.fillRect(0, 160 - this.progress, 240, this.progress << 1);
         // The message waits until the box is taller than the text; with step 5 it first appears
         // in the second frame, at progress 10.
         if (this.progress > 8) {
            graphics.setColor(16777215);
            graphics.setFont(Resources.smallFont);
            graphics.drawString(this.message, 120, 152, 17);
         }

         graphics.setColor(10066431);
         graphics.drawRect(-1, 160 - this.progress, 242, this.progress << 1);
         break;
      default:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
      }

   }

   private void loadSlot() {
      this.game.loadRMS(this.selectedSlot);
      if (this.survivalMode) {
         // Survival mode ignores the slot's map and starts Game 37 with cash and its limit both
         // set to 0x25800.
         this.game.player.cash = 0x25800;
         this.game.player.cashLimit = 0x25800;
         this.parent = new Game(37);
         ((Game)this.parent).showIntro = false;
      } else if (this.game.recordMap >= 0) {
         this.parent = new Game(this.game.recordMap);
         ((Game)this.parent).showIntro = false;
      } else if (this.game.recordMap == -3) {
         GameMain.app.round += 1;
         GameMain.canvas.setScreen(new StoryScene((byte)0));
      } else {
         this.parent = new StoryScene((byte)(-this.game.recordMap));
      }

      // Same popup as showMessage but with state 4, so closing it opens parent instead of
      // returning to the list.
      this.message = "载入成功";
      this.progress = 0;
      this.phase = 0;
      this.maxProgress = 15;
      this.step = 5;
      this.state = 4;
   }

   private void saveSlot() {
      this.game.saveRMS(this.selectedSlot);
      this.showMessage("保存成功");
   }

   private void showMessage(String text) {
      this.message = text;
      this.progress = 0;
      this.phase = 0;
      this.maxProgress = 15;
      this.step = 5;
      this.state = 2;
   }

   /**
    * Opens the yes/no dialog with a larger box, 40 pixels half-height, growing 10 per frame; the
    * save happens only when it closes on yes.
    */
   private void askOverwrite() {
      this.state = 1;
      this.progress = 0;
      this.phase = 0;
      this.maxProgress = 40;
      this.step = 10;
   }

   public final void keyDown(int keyCode) {
      stateSwitch:
      switch(this.state) {
      case 0:
         if (keyCode == -6) {
            // -6 is turned into the key code of the FIRE game action, so the switch below treats
            // it as confirm; -7 leaves the screen.
            keyCode = GameMain.canvas.getKeyCode(8);
         } else if (keyCode == -7) {
            // The selection sound plays only when nothing else is playing; each key branch repeats
            // this check.
            if (AssetLoader.soundPlayer.getPlayingPath() == null) {
               AssetLoader.soundPlayer.play("/sound/sel.mid");
            }

            // parent is null only when the screen was built from a recordMap, in which case the
            // story scene is rebuilt from it.
            if (this.parent != null) {
               GameMain.canvas.setScreen(this.parent);
            } else {
               GameMain.canvas.setScreen(new StoryScene((byte)(-this.game.recordMap)));
            }
         }

         switch(GameMain.canvas.getGameAction(keyCode)) {
         case 1:
            if (this.selectedSlot > 0) {
               if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                  AssetLoader.soundPlayer.play("/sound/sel.mid");
               }

               --this.selectedSlot;
            }
            break;
         case 6:
            if (this.selectedSlot < 9) {
               if (AssetLoader.soundPlayer.getPlayingPath() == null) {
                  AssetLoader.soundPlayer.play("/sound/sel.mid");
               }

               ++this.selectedSlot;
            }
            break;
         case 8:
            if (AssetLoader.soundPlayer.getPlayingPath() == null) {
               AssetLoader.soundPlayer.play("/sound/sel.mid");
            }

            if (this.saveMode) {
               // Slot labels ending in 无记录 (no record) are empty: saving to them skips the
               // overwrite question, and loading from them does nothing.
               if (this.game.recordsSaveTime[this.selectedSlot].endsWith("无记录")) {
                  this.confirmPending = true;
                  break;
               }

               this.askOverwrite();
            } else if (!this.game.recordsSaveTime[this.selectedSlot].endsWith("无记录")) {
               this.loadSlot();
               break;
            }
         }
         break;
      case 1:
         switch(GameMain.canvas.getGameAction(keyCode)) {
         case 1:
            if (AssetLoader.soundPlayer.getPlayingPath() == null) {
               AssetLoader.soundPlayer.play("/sound/sel.mid");
            }

            this.choice = 0;
            return;
         case 6:
            if (AssetLoader.soundPlayer.getPlayingPath() == null) {
               AssetLoader.soundPlayer.play("/sound/sel.mid");
            }

            this.choice = 1;
            return;
         case 8:
            if (AssetLoader.soundPlayer.getPlayingPath() == null) {
               AssetLoader.soundPlayer.play("/sound/sel.mid");
            }

            // Confirm starts the closing animation, and update acts on choice once the box has
            // shut. Other keys end the outer switch here rather than falling into the popup cases.
            this.phase = 2;
         default:
            break stateSwitch;
         }
      case 2:
      case 4:
         // Any key closes a message popup.
         this.phase = 2;
      case 3:
      }

   }

   public final void keyUp(int keyCode) {
   }

   public final void resume() {
      // Reloads the selection sound that the key handlers play.
      AssetLoader.soundPlayer.load("/sound/sel.mid");
   }

   public final void pause() {
   }

   public final void enter() {
   }
}
