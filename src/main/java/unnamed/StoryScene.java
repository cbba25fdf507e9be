/*
 * Plays a chapter's story from a command script, then starts that chapter's game. update is a
 * per-frame state machine: state 0 opens the script, state 1 runs one command per tick, and states
 * 2 and 3 reveal narration through TextBox and wait. The end of the script brings a faded chapter
 * title before state 5 hands over to Game. Key code -6 opens a skip prompt (state 4) and [SAVE] a
 * save prompt (state 6), both drawn as a growing bar. update and paint swallow every exception.
 */
package unnamed;

import game.GameMain;

import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//剧情演出
public final class StoryScene implements Screen {
	private byte state;
	private ScriptReader script;
	private TextBox textBox;
	private int textX;
	private int textY;
	private Image background;
	private Image overlay;
	private AnimatedActor lift;
	private int imageX;
	private int imageY;
	private int timer;
	private int heldAction;
	private byte transition;//0 in 1 wait(key) 2 out
	private short barHeight;
	/**
	 * The bar grows or shrinks by barSpeed per tick, so opening from 0 to barMax 40 takes four
	 * ticks.
	 */
	private short barMax = 40;
	private short barSpeed = 10;
	private String prompt;
	private byte subState;
	private int color;
	/**
	 * The state and timer the skip prompt was opened from; declining goes back to them.
	 */
	private byte promptState;
	private int promptTimer;
	
	private final byte chapter;
	private static int[] chapterStages = { 0, 8, 19 };
	
	public StoryScene(byte chapter) {
		this.chapter = chapter;
		this.color = 0xffffff;
		this.state = 0;
	}
	
	public final void update() {
		try {
			switch (state) {
			case 0://读脚本
				if (chapter == 3) {
					state = 9;
					return;
				}
				// Chapter 1, for example, reads /data/31.anu; subState 5 puts state 2 in text mode
				// rather than the title sequence.
				script = new ScriptReader("/data/" + (chapter + 30) + ".anu");
				subState = 5;
				AssetLoader.soundPlayer.releaseAll();
				AssetLoader.soundPlayer.play("/sound/story.mid");
				state = 1;
				//检查章节购买
				if (chapter == 10) {
					if (PurchaseManager.isUnlocked((byte)3)) {
						state = 1;
						return;
					}
					if (!PurchaseManager.unlockItem((byte)3)) {
						GameMain.canvas.setScreen(new SaveLoadScreen(new OptionScreen()));
						return;
					}
				}
				return;

			case 1://读取下一条指令 

				try {
					String word = script.readWord();
					int line = script.getLineNumber();
					if (word.equals("[TEXTBOX]")) {
						textX = script.readInt();
						textY = script.readInt();
						textBox = new TextBox(script.readInt(), script.readInt(), Resources.smallFont);
					} else if (word.startsWith("[IMG]")) {
						String imgName = script.readWord();
						if (imgName.equals("null")) {
							background = null;
						} else {
							background = UiHelper.loadImage("/img/" + imgName + ".png");
							imageX = script.readInt();
							imageY = script.readInt();
						}
					} else if (word.startsWith("[TEXT]")) {
						String text = script.readWord();
						textBox.setText(new String[] { text });
						state = 2;
					} else if (word.startsWith("[WAIT]")) {
						state = 3;
						timer = script.readInt();
					} else if (word.startsWith("[COLOR]")) {
						color = Integer.parseInt(script.readWord(), 16);
					} else if (word.startsWith("[SAVE]")) {
						state = 6;
						barHeight = 0;
						transition = 0;
						heldAction = 0;
						prompt = "要保存游戏吗？";
					} else if (word.startsWith("[LIFT]")) {//升降电梯
						state = 8;
						timer = 420;
						background = UiHelper.loadImage("/img/508.png");
						overlay = UiHelper.loadImage("/img/509.png");
						lift = new AnimatedActor(AssetLoader.getAnimation(3), 120, timer - 15);
						lift.setSequence(2);
					}
					// If the command's arguments did not reach the line's '\r', the line number is
					// unchanged and the rest of the line is discarded, so trailing words after the
					// arguments are ignored.
					if (script.getLineNumber() == line) {
						script.skipLines(1);
					}
				} catch (EOFException e) {
					// End of script: the title sequence of state 2 runs from subState 0 with black
					// text, counting 20 down before fading in.
					timer = 20;
					subState = 0;
					color = 0;
					state = 2;
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				return;

			case 2://旁白
				switch (subState) {
				case 0://黑屏保持
					if (--timer < 0) {
						timer = 0;
						subState = 1;
						return;
					}
					break;

				case 1://渐亮
					// timer runs 0..15 here, giving grey levels from 0x000000 up to 15 × 0x111111
					// = 0xFFFFFF.
					color = 0x111111*timer;
					if (++timer > 15) {
						subState = 2;
						timer = 40;
						return;
					}
					break;

				case 2://白屏显示
					if (--timer < 0) {
						timer = 15;
						subState = 3;
						return;
					}
					break;

				case 3://渐暗
					color = 0x111111*timer;
					if (--timer < 0) {
						subState = 4;
						timer = 10;
						return;
					}
					break;

				case 4://黑屏
					if (--timer < 0) {
						state = 5;
						return;
					}
					break;

				case 5://填充文本
					// Text advances on every other tick; holding FIRE fills a whole line per step
					// instead of one character.
					if (timer++ % 2 == 0) {
						if (heldAction == Canvas.FIRE) {
							textBox.fillLine();
						} else {
							textBox.advance();
						}
					}
					// A full page pauses 20 ticks in state 3, which then turns the page or reads
					// the next command.
					if (textBox.full) {
						timer = 20;
						state = 3;
					}
					break;

				}
				return;

			case 3:
				if (--timer <= 0) {
					// After [WAIT] this also reads textBox, so a [TEXTBOX] command has to come
					// before any [WAIT].
					if (textBox.finished) {
						state = 1;
					} else {
						textBox.nextPage();
						state = 2;
					}
				}
				return;

			case 4://游戏动画跳过
			case 6://保存提示
				switch (transition) {
				case 0:
					// While opening, timer is held at 1 and becomes 0 once the bar is full, so the
					// prompt opens with the first answer selected.
					timer = 1;
					barHeight += barSpeed;
					if (barHeight >= barMax) {
						transition = 1;
						timer = 0;
						barHeight = barMax;
					}
					break;

				case 1:
					break;

				case 2:
					barHeight -= barSpeed;
					if (barHeight < 0) {
						// The bar has closed; timer now holds the answer chosen with UP (0) or
						// DOWN (1).
						switch (state) {
						case 4:
							// A confirmed skip starts the game for chapters below 10, and chains
							// into the save prompt for later ones. Declining resumes what the
							// prompt interrupted.
							if (timer == 0) {
								if (chapter < 10) {
									state = 5;
								} else {
									state = 6;
									barHeight = 0;
									transition = 0;
									heldAction = 0;
									prompt = "要保存游戏吗？";
								}
							} else {
								state = promptState;
								timer = promptTimer;
							}
							break;

						case 6:
							// State 7 reads the same timer: 0 opens a SaveLoadScreen, anything
							// else starts StoryScene for chapter minus 9.
							state = 7;
							break;

						}
					}
					break;

				}
				return;

			case 5://开始游戏
				script.close();
				GameMain.app.newRMS(chapter);
				GameMain.canvas.setScreen(new Game(chapterStages[chapter]));
				break;

			case 7:
				script.close();
				if (timer == 0) {
					GameMain.canvas.setScreen(new SaveLoadScreen((byte)-(chapter-9)));
				} else {
					GameMain.canvas.setScreen(new StoryScene((byte)(chapter-9)));
				}
				return;

			case 8://电梯动画
				// Counts from 420 down by 4; it passes -60 after 121 ticks, at timer -64, and the
				// script resumes.
				timer -= 4;
				if (timer < -60) {
					state = 1;
					overlay = null;
				} else {
					return;
				}
				break;

			case 9://禁止第四章
				GameMain.canvas.repaint();
				GameMain.canvas.serviceRepaints();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				GameMain.canvas.setScreen(new OptionScreen());
				return;

			default:
				return;

			}
		} catch (Exception ex) {}
	}
	
	public final void paint(Graphics g) {
		try {
			switch (state) {
			case 2:
			case 3:
			case 5:
				drawScene(g);
				break;
			case 4:
			case 6:
				// Only while the bar closes is the area behind it repainted: the scene for the
				// skip prompt, black for the save prompt.
				if (transition == 2) {
					if (state == 4) {
						drawScene(g);
					} else {
						UiHelper.fillBackground(g, 0);
					}
				}
				g.setColor(0x2b3849);
				g.fillRect(0, 160-barHeight, 240, barHeight<<1);
				if (transition == 1) {
					g.setColor(0x7777ff);
					// The highlight moves 20 pixels per answer: timer 0 lies under the first
					// answer at y 152, timer 1 under the second at y 172.
					g.fillRect(0, 160-8+20*timer, 240, 20);
					g.setColor(0xffffff);
					g.setFont(Resources.smallFont);
					g.drawString(prompt, 120, 160-28, Graphics.TOP|Graphics.HCENTER);
					g.drawString("是", 120, 160-8, Graphics.TOP|Graphics.HCENTER);
					g.drawString("否", 120, 160+12, Graphics.TOP|Graphics.HCENTER);
				}
				g.setColor(0x9999ff);
				g.drawRect(-1, 160-barHeight, 242, barHeight<<1);
				break;
			case 8://电梯动画
			case 9://禁止第四章
				UiHelper.fillBackground(g, 0);
				if (background != null) g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
				if (overlay != null) g.drawImage(overlay, 120, timer, Graphics.HCENTER|Graphics.BOTTOM);
				if (lift != null) {
					// The lift follows the overlay each frame, ten pixels above its bottom edge;
					// its constructor position is overwritten here.
					lift.posY = timer - 10;
					lift.paint(g);
				}
				return;
			}
		} catch (Exception ex) {}
	}
	
	private void drawScene(Graphics g) {
		UiHelper.fillBackground(g, 0);
		if (subState == 5) {
			g.setFont(Resources.smallFont);
			if (background != null) g.drawImage(background, imageX, imageY, Graphics.LEFT|Graphics.TOP);
			if (textBox != null) {
				g.setColor(0);
				textBox.draw(g, textX+1, textY+1);
				g.setColor(color);
				textBox.draw(g, textX, textY);
			}
		} else {
			g.setColor(color);
			g.setFont(Resources.mediumFont);
			g.drawString(MenuText.chapterNames[chapter], 120, 140, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString(MenuText.chapterNames[chapter+3], 120, 170, Graphics.TOP|Graphics.HCENTER);
		}
	}
	
	public final void enter() {}
	
	public final void resume() {
		if (AssetLoader.soundPlayer.getPlayingPath() == null) {
			AssetLoader.soundPlayer.load("/sound/story.mid");
		}
	}
	
	public final void pause() {
		AssetLoader.soundPlayer.releaseAll();
	}
	
	public final void keyDown(int key) {
		switch (state) {
		case 4:
		case 6:
			switch (GameMain.canvas.getGameAction(key)) {
			case Canvas.UP:
				timer = 0;
				break;
			case Canvas.DOWN:
				timer = 1;
				break;
			case Canvas.FIRE:
				// Only an open prompt takes the answer.
				if (transition == 1) transition = 2;
				break;
			default:
				return;
			}
			break;
		default:
			// Saves the interrupted state and timer so a declined skip resumes exactly there.
			if (key == -6) {
				promptState = state;
				promptTimer = timer;
				state = 4;
				barHeight = 0;
				transition = 0;
				heldAction = 0;
				prompt = "跳过动画吗？";
				return;
			}
			// heldAction stores the game action. Holding FIRE speeds up text filling.
			heldAction = GameMain.canvas.getGameAction(key);
		}
	}
	
	public final void keyUp(int keyCode) {
		// In the skip prompt a released key keeps heldAction; in every other state it is cleared
		// so FIRE acceleration stops.
		switch (state) {
		case 4:
			break;
		default:
			heldAction = 0;
			break;
		}
	}
}
/*COMMANDS
[TEXTBOX] x y width height	--文本框
[IMG] path x y				--背景
[TEXT] text					--旁白
[WAIT] time					--等待
[COLOR] rgb					--颜色
[SAVE]						--保存
[LIFT]						--电梯
*/
