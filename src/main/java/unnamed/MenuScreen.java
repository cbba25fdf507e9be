/*
 * Runs one menu screen as a byte state machine, with the constructor's mode choosing what it
 * loads. update moves state 0 to loading state 6. State 6 loads the background, then by mode loads
 * the info/help/about pages (mode 0, then state 1), the volume (mode 1, then state 2) or the pause
 * list's music and title (mode 2, then state 3). States 4 and 5 animate a centred panel for the
 * return-to-main question and for messages. Key handlers only change fields; update and paint act
 * on them next frame, and state 7 hands control back to the parent screen.
 */
package unnamed;

import game.GameMain;

import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {
	/**
	 * Bar colours for the volume screen; bar i takes entry i only while the volume is above i.
	 */
	private static final int[] volumeColors = { 16776192, 16765952, 16745216, 16729088, 16716032, 15335439, 11927605, 6946924, 3211414, 590002 };
	private static int loadingTicks = 0;

	private final Screen parentScreen;
	public byte mode;
	/**
	 * Target state that loading state 6 moves to once its single pass ends.
	 */
	private byte nextState;
	private byte state;
	private Image menuBgImage;
	private TextBox textBox;
	/**
	 * Words per section: 3 sections of up to 100 entries while reading, then replaced by arrays
	 * sized to the real counts.
	 */
	private String[][] pages;
	/**
	 * Most negative scrollOffset allowed per page: 290 minus the laid-out text height, clamped to
	 * at most 0 so pages that fit cannot scroll.
	 */
	private int[] minScroll;

	/**
	 * Vertical text shift in pixels, kept between minScroll[pageIndex] and 0; more negative shows
	 * text further down.
	 */
	private int scrollOffset;
	private byte pageIndex;

	/**
	 * Set on key press and cleared in keyUp, so update scrolls 5 pixels on each tick the key is
	 * held.
	 */
	private boolean infoScrollUp;
	private boolean infoScrollDown;
	private int scrollBarLength = 0;
	private short blinkCounter = 0;
	private int blinkColor;
	private SoundPlayer soundPlayer;
	private Image titleImage;
	private byte menuIndex;
	private String dialogText;
	/**
	 * 0 while the panel grows, 1 while it is open and its text is drawn, 2 while it shrinks before
	 * leaving.
	 */
	private byte transitionPhase;
	/**
	 * Half the panel height; the panel spans y 160 - panelHeight to 160 + panelHeight.
	 */
	private short panelHeight;
	private short panelMaxHeight = 40;
	private short panelStep = 10;
	/**
	 * In state 4, 0 highlights "是" and 1 highlights "否"; growth holds it at 1 and resets it to 0
	 * once the panel is open.
	 */
	private int confirmChoice;

	public MenuScreen(byte mode, Screen screen) {
		this.mode = mode;
		this.parentScreen = screen;
		this.state = 0;

	}

	public final void update() {
		switch (this.state) {
			case 0:
				// State 0 only resets the target so the loading state runs on the next tick; paint
				// shows the loading text meanwhile.
				this.nextState = 0;
				this.state = 6;
				break;

			case 4:
			case 5:
				switch (this.transitionPhase) {
					case 0:
						// Each tick adds panelStep until panelMaxHeight: the question's 40 in
						// steps of 10 takes four ticks, a message's 15 in steps of 5 takes three.
						this.confirmChoice = 1;
						this.panelHeight += this.panelStep;
						if (this.panelHeight >= this.panelMaxHeight) {
							this.transitionPhase = 1;
							this.confirmChoice = 0;
							this.panelHeight = this.panelMaxHeight;
						}
						break;

					case 2:
						this.panelHeight -= this.panelStep;
						if (this.panelHeight <= 0) {
							// A message panel, or the question answered with choice 1, goes back
							// to the pause list; only state 4 with choice 0 opens GameConfig.
							if (this.state == 5 || this.confirmChoice != 0) {
								this.state = 3;
							} else {
								GameMain.canvas.setScreen(new GameConfig());
							}
							return;

						}
						break;
				}

				break;

			case 1:
				// Up raises scrollOffset toward 0 and down lowers it toward minScroll; if both
				// keys are held, up wins.
				if (this.infoScrollUp) {
					this.scrollOffset += 5;
					if (this.scrollOffset > 0) {
						this.scrollOffset = 0;
					}

				} else if (this.infoScrollDown) {
					this.scrollOffset -= 5;
					if (this.scrollOffset < this.minScroll[this.pageIndex]) {
						this.scrollOffset = this.minScroll[this.pageIndex];

					}

				}

				++this.blinkCounter;
				// 526344 is 0x080808, so each step away from 10 darkens every channel by 8.
				// Example: count 20 gives 20 % 20 = 0, |10 - 0| = 10, 0xFFFFFF - 0x505050 =
				// 0xAFAFAF; count 10 gives white. The arrows therefore pulse over 20 ticks.
				this.blinkColor = 0xffffff - 526344 * Math.abs(10 - this.blinkCounter % 20);
				this.textBox.fillLine();
				break;

			case 6:
				// All loading happens inside this one update call.
				this.menuBgImage = AssetLoader.getBackgroundImage((byte) 1);

				switch (this.mode) {
					case 0:
						ScriptReader reader = new ScriptReader("/data/37.anu");
						this.pages = new String[3][100];
						this.minScroll = new int[3];
						byte[] lineCounts = new byte[3];
						byte section = 0;
						boolean reading = true;

						String line;
						while (reading) {
							try {
								// Words are read until EOFException. A header word switches the
								// section, and every other word is appended, so words before any
								// header go to section 0.
								if((line = reader.readWord()).equals("[info]")) {
									section = 0;

								} else if(line.equals("[help]")) {
									section = 1;

								} else if(line.equals("[about]")) {
									section = 2;

								} else {
									this.pages[section][lineCounts[section]++] = line;
								}

							} catch (EOFException e) {
								reading = false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						reader.close();
						byte page;
						for (page = 0; page < 3; ++page) {
							String[] lines;
							// Copy each section into an array of its exact word count so TextBox
							// only sees filled entries.
							System.arraycopy(this.pages[page], 0, lines = new String[lineCounts[page]], 0, lineCounts[page]);
							// A new 214-pixel-wide box is built per page; the last one built is
							// kept and later reused by refreshPage for whichever page is shown.
							this.textBox = new TextBox(214, 500, Resources.smallFont);

							// lay out every page so the full text height is known
							for (this.textBox.setText(lines); !this.textBox.finished; ) {
								this.textBox.nextPage();
							}

							// Example: text laid out 500 pixels tall gives 290 - 500 = -210,
							// letting the text move up 210 pixels inside the 290-pixel view.
							this.minScroll[page] = 290 - this.textBox.getUsedHeight();
							if (this.minScroll[page] > 0) {
								this.minScroll[page] = 0;
							}

							this.pages[page] = lines;
						}

						// pageIndex is still 0 here, so the info section is shown first.
						refreshPage();
						this.nextState = 1;
						break;

					case 1:
						this.soundPlayer = SoundPlayer.getInstance();
						// The player's volume is scaled to the 0 to 10 steps edited here; keyDown
						// multiplies by 10 again when applying it.
						GameMain.app.volume = (byte) (this.soundPlayer.volume / 10);
						this.nextState = 2;
						break;

					case 2:
						AssetLoader.soundPlayer.releaseAll();
						AssetLoader.soundPlayer.play("/sound/sel.mid");
						this.titleImage = AssetLoader.getSpriteImage((byte) 9);

						AssetLoader.getSpriteImage((byte) 10);

						this.nextState = 3;
						break;
				}

				// Each mode handled above sets nextState, so loading finishes in this single pass.
				this.state = this.nextState;
				break;

			case 7:
				// Reached through returnToParent, so the switch happens on the update after the
				// key press.
				GameMain.canvas.setScreen(this.parentScreen);
				break;
		}

	}

	public final void paint(Graphics g) {
		switch (this.state) {
			case 1:
				g.setFont(Resources.smallFont);
				// Anchor 3 is HCENTER|VCENTER, centring the background on the 240x320 screen.
				g.drawImage(this.menuBgImage, 120, 160, 3);
				g.setColor(2832457);
				g.fillRect(5, 8, 228, 290);
				// Clip to the 228x290 text panel so scrolled text outside it is hidden, then
				// restore the full screen.
				g.setClip(5, 8, 228, 290);
				g.setColor(16777215);
				this.textBox.draw(g, 9, 11 + this.scrollOffset);
				g.setClip(0, 0, 240, 320);
				g.setColor(10066431);
				g.drawRect(5, 8, 228, 290);
				g.drawLine(228, 8, 228, 298);
				g.setColor(7829503);
				// Example: with minScroll -210 and scrollOffset -210, barY = 10 + 210 * 290 / 500
				// = 131. The bar is 165 long (from refreshPage), so it ends at 296, inside the
				// frame's 8 to 298.
				int barY = 10 - this.scrollOffset * 290 / (290 - this.minScroll[this.pageIndex]);

				g.drawLine(231, barY, 231, barY + this.scrollBarLength);
				g.drawLine(230, barY, 230, barY + this.scrollBarLength);
				g.setColor(16777215);
				g.drawString(MenuText.aboutMenu[this.pageIndex], 35, 302, 17);
				// Each page arrow blinks only when there is a page in that direction; otherwise it
				// is dark grey.
				UiHelper.drawFilledTriangle(g, 6, 310, 17, 304, 17, 315, this.pageIndex > 0 ? this.blinkColor : 0x555555);

				UiHelper.drawFilledTriangle(g, 64, 310, 53, 304, 53, 315, this.pageIndex < 2 ? this.blinkColor : 0x555555);

				UiHelper.drawBackText(g, "返回");
				break;

			case 2:
				g.setFont(Resources.smallFont);
				g.drawImage(this.menuBgImage, 120, 160, 3);
				UiHelper.drawOutlinedText(g, "音量:  " + GameMain.app.volume, 52, 150, 36);

				for (int i = 0; i < 10; ++i) {
					// Example: volume 3 lights bars 0 to 2 in their own colours and leaves the
					// other seven grey.
					g.setColor(GameMain.app.volume > i ? volumeColors[i] : 3355443);

					g.fillRect(52 + 14 * i, 160, 10, 20);
					g.setColor(0);
					g.drawRect(52 + 14 * i, 160, 10, 20);
				}

				UiHelper.drawBackText(g, "返回");
				break;

			case 3:
				this.drawPauseList(g);
				break;

			case 0:
			case 6:
			case 7:
				++loadingTicks;

				UiHelper.drawLoading(g);

				break;

			case 4:
			case 5:
				// While the panel shrinks, the pause list is painted under it so the list
				// reappears as the panel closes.
				if (this.transitionPhase == 2) {
					this.drawPauseList(g);
				}

				g.setColor(2832457);

				g.fillRect(0, 160 - this.panelHeight, 240, this.panelHeight << 1);
				// Text is drawn only in phase 1, once the panel is fully open.
				if (this.transitionPhase == 1) {
					switch (this.state) {
						case 5:
							g.setColor(16777215);
							g.setFont(Resources.smallFont);

							g.drawString(this.dialogText, 120, 152, 17);
							break;

						case 4:
							g.setColor(7829503);
							// The highlight row sits behind "是" at y 152 for choice 0 and behind
							// "否" at y 172 for choice 1.
							g.fillRect(0, 152 + 20 * this.confirmChoice, 240, 20);
							g.setColor(16777215);
							g.setFont(Resources.smallFont);
							g.drawString("回到主菜单吗？", 120, 132, 17);
							g.drawString("是", 120, 152, 17);
							g.drawString("否", 120, 172, 17);
							break;
					}
				}

				g.setColor(10066431);
				// The frame starts at x -1 and is 242 wide, so its side edges fall off-screen and
				// only the top and bottom lines show.
				g.drawRect(-1, 160 - this.panelHeight, 242, this.panelHeight << 1);
				break;
		}

	}

	/**
	 * Draws each pause entry outlined in white, 24 pixels apart from y 150, then redraws the
	 * selected entry in red on top. Null images are skipped; titleImage is loaded only in mode 2.
	 */
	private void drawPauseList(Graphics g) {
		if (this.menuBgImage != null) {
			g.drawImage(this.menuBgImage, 120, 160, 3);
		}

		if (this.titleImage != null) {
			g.drawImage(this.titleImage, 130, 80, 3);
		}

		g.setColor(37119);
		g.setFont(Resources.smallFont);

		for (int i = 0; i < Resources.pauseMenuCount; ++i) {
			UiHelper.drawOutlinedText(g, MenuText.pauseMenu[i],
					120, 150 + i * 24, 17);
		}

		g.setColor(0xff0000);
		g.drawString(MenuText.pauseMenu[this.menuIndex], 120, 150 + this.menuIndex * 24, 17);
	}

	public final void enter() {
	}

	public final void resume() {
	}

	public final void pause() {
	}

	public final void keyDown(int keyCode) {
		switch (this.state) {
			case 0:
				break;

			case 1:
				// The selection sound starts only when nothing is playing, so it does not replace
				// a sound already running.
				if (keyCode == -7) {
					if (AssetLoader.soundPlayer.getPlayingPath() == null) {
						AssetLoader.soundPlayer.play("/sound/sel.mid");
					}

					this.returnToParent();
				} else {
					// Game actions are the MIDP constants UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8.
					// LEFT and RIGHT move between pages 0 and 2, and refreshPage resets the
					// scroll.
					switch (GameMain.canvas.getGameAction(keyCode)) {
						case 1:
							this.infoScrollUp = true;
							break;

						case 2:
							if (this.pageIndex > 0) {
								--this.pageIndex;
								this.refreshPage();
								if (AssetLoader.soundPlayer.getPlayingPath() == null) {
									AssetLoader.soundPlayer.play("/sound/sel.mid");
								}
							}

							break;

						case 5:
							if (this.pageIndex < 2) {
								++this.pageIndex;
								this.refreshPage();
								if (AssetLoader.soundPlayer.getPlayingPath() == null) {
									AssetLoader.soundPlayer.play("/sound/sel.mid");
								}
							}

							break;

						case 6:
							this.infoScrollDown = true;
							break;
					}
				}

				break;

			case 2:
				// Both soft key codes become the FIRE key's code, so they save and leave like
				// FIRE.
				if (keyCode == -7 || keyCode == -6) {
					keyCode = GameMain.canvas.getKeyCode(8);
				}

				switch (GameMain.canvas.getGameAction(keyCode)) {
					case 2:
						// Volume stays within 0 to 10; each change reaches the player at once as a
						// value from 0 to 100.
						if (GameMain.app.volume > 0) {
							--GameMain.app.volume;
							this.soundPlayer.setVolume(GameMain.app.volume * 10);
							if (AssetLoader.soundPlayer.getPlayingPath() == null) {
								AssetLoader.soundPlayer.play("/sound/sel.mid");
							}
						}

						break;

					case 5:
						if (GameMain.app.volume < 10) {
							++GameMain.app.volume;
							this.soundPlayer.setVolume(GameMain.app.volume * 10);
							if (AssetLoader.soundPlayer.getPlayingPath() == null) {
								AssetLoader.soundPlayer.play("/sound/sel.mid");
							}
						}

						break;

					case 8:
						if (AssetLoader.soundPlayer.getPlayingPath() == null) {
							AssetLoader.soundPlayer.play("/sound/sel.mid");
						}

						// saveRMSInfo is called only when leaving, not on each change.
						GameMain.app.saveRMSInfo();
						this.returnToParent();
						break;
				}

				break;

			case 3:
				if (keyCode == -7) {
					if (AssetLoader.soundPlayer.getPlayingPath() == null) {
						AssetLoader.soundPlayer.play("/sound/sel.mid");
					}

					this.returnToParent();
				} else {
					// Here -6 acts as FIRE while -7 leaves the menu directly.
					if (keyCode == -6) {
						keyCode = GameMain.canvas.getKeyCode(8);
					}

					switch (GameMain.canvas.getGameAction(keyCode)) {
						case 1:
							// menuIndex stays between 0 and pauseMenuCount - 1; the sound plays
							// only when the selection actually moves.
							if (this.menuIndex > 0) {
								if (AssetLoader.soundPlayer.getPlayingPath() == null) {
									AssetLoader.soundPlayer.play("/sound/sel.mid");
								}

								--this.menuIndex;
							}

							break;

						case 6:
							if (this.menuIndex < Resources.pauseMenuCount - 1) {
								if (AssetLoader.soundPlayer.getPlayingPath() == null) {
									AssetLoader.soundPlayer.play("/sound/sel.mid");
								}

								++this.menuIndex;
							}

							break;

						case 8:
							if (AssetLoader.soundPlayer.getPlayingPath() == null) {
								AssetLoader.soundPlayer.play("/sound/sel.mid");
							}

							switch (this.menuIndex) {
								case 0:
									AssetLoader.releaseAltImage((byte) 1);
									this.returnToParent();
									break;
								case 1:
									// Saving is refused in survival (stage 37) and while any enemy remains;
									// the reason is shown in the state 5 panel.
									if (Game.world.stage == 37) {
										this.showDialog("生存模式无法保存游戏");
									} else if (Game.world.enemyCount <= 0) {
										GameMain.canvas.setScreen(new SaveLoadScreen(this));
									} else {
										this.showDialog("必须清除所有敌人才能保存");
									}
									break;
								case 2:
									GameMain.canvas.setScreen(new ItemShopScreen(this));
									break;
								case 3:
									// Nested MenuScreens get this instance as parent, which keeps
									// state 3, so leaving them returns to this list.
									GameMain.canvas.setScreen(new MenuScreen((byte) 1, this));
									break;
								case 4:
									GameMain.canvas.setScreen(new MenuScreen((byte) 0, this));
									break;
								case 5:
									// Panel size and step are reset to 40 and 10 because
									// showDialog may have left 15 and 5.
									this.state = 4;
									this.panelHeight = 0;
									this.transitionPhase = 0;
									this.panelMaxHeight = 40;
									this.panelStep = 10;
									break;
							}

							return;
					}
				}

				break;

			case 4:
			case 5:
				// UP and DOWN choose the answer and FIRE starts closing; in state 5 update ignores
				// the choice.
				switch (GameMain.canvas.getGameAction(keyCode)) {
					case 1:
						this.confirmChoice = 0;
						break;
					case 6:
						this.confirmChoice = 1;
						break;
					case 8:
						this.transitionPhase = 2;
						break;
				}
		}

	}

	/**
	 * Releasing UP or DOWN in the info state stops continuous scrolling; other states ignore
	 * releases.
	 */
	public final void keyUp(int key) {
		switch (this.state) {
			case 1:
				switch (GameMain.canvas.getGameAction(key)) {
					case 1:
						this.infoScrollUp = false;
						break;
					case 6:
						this.infoScrollDown = false;
						break;
				}
			default:
		}
	}

	/**
	 * Opens a state 5 message panel that grows to 15 in steps of 5; FIRE then shrinks it and
	 * update returns to the pause list.
	 */
	private void showDialog(String info) {
		this.dialogText = info;
		this.panelHeight = 0;
		this.transitionPhase = 0;
		this.panelMaxHeight = 15;
		this.panelStep = 5;
		this.state = 5;
	}

	/**
	 * Only marks state 7; update sets the parent screen next tick, and paint shows the loading
	 * text meanwhile.
	 */
	private void returnToParent() {
		this.state = 7;
	}

	/**
	 * Scroll resets to the top, and the bar length becomes the visible share of a 286-pixel track:
	 * 82940 is 286 * 290. For 500 pixels of text the bar is 286 * 290 / 500 = 165 long; a page
	 * that fits gets the full 286.
	 */
	private void refreshPage() {
		this.scrollOffset = 0;
		this.textBox.setText(this.pages[this.pageIndex]);
		this.scrollBarLength = 82940 / (290 - this.minScroll[this.pageIndex]);
	}
}
