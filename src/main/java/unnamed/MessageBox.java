/*
 * Draws a text box centred on (120, 160) that counts down a set number of update calls, with a bar
 * under it that fills as time passes; callers poll done to know when the time is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    public byte done;
    private int timeLeft;
    private byte mode;
    private String[] lines;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int totalTime;

    public MessageBox(final String[] text, final int duration) {
        this.mode = 0;
        this.lines = text;
        for (int i = 0; i < text.length; ++i) {
            final int tw;
            if ((tw = Resources.smallFont.stringWidth(text[i])) > this.boxWidth) {
                this.boxWidth = tw;
            }
        }
        // Widest line plus 10 px; any width of 240 or more becomes 250, which puts boxX at -5.
        if ((this.boxWidth += 10) >= 240) {
            this.boxWidth = 250;
        }
        this.boxX = 120 - (this.boxWidth >> 1);
        // 20 px per line plus 10 px of padding.
        this.boxHeight = text.length * 20 + 10;
        this.boxY = 160 - (this.boxHeight >> 1);
        this.totalTime = duration;
        this.timeLeft = duration;
    }

    public final void update() {
        switch (this.mode) {
            case 0: {
                if (this.timeLeft > 0) {
                    --this.timeLeft;
                    break;
                }
                // Set on the update after timeLeft reaches 0, so on call number duration + 1.
                this.done = 1;
                break;
            }
        }
    }

    public final void paint(final Graphics g) {
        switch (this.mode) {
            case 0: {
                g.setFont(Resources.smallFont);
                g.setColor(2832457);
                g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                g.setColor(10066431);
                g.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                g.fillRect(this.boxX, this.boxY + this.boxHeight + 1, this.boxWidth + 1, 3);
                g.setColor(0);
                // Example: box width 110, duration 50 and timeLeft 20 give a bar 108 * 30 / 50 =
                // 64 px long.
                g.fillRect(this.boxX + 1, this.boxY + this.boxHeight + 1, (this.boxWidth - 2) * (this.totalTime - this.timeLeft) / this.totalTime, 2);
                g.setColor(16777215);
                for (int i = 0; i < this.lines.length; ++i) {
                    // Anchor 17 is Graphics.HCENTER | TOP, so each line is centred on x 120.
                    g.drawString(this.lines[i], 120, this.boxY + 5 + 20 * i, 17);
                }
                break;
            }
        }
    }
}
