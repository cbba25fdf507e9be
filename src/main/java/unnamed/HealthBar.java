package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Three segments at the top left; value 1 to 3 of them are lit.
 */
public final class HealthBar {
    private static final int[] colors = {0xff3333, 0xffcc00, 0x33ff33};
    private int value = 3;

    public final void setValue(int value) {
        this.value = value;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < 3; ++i) {
            g.setColor(i < this.value ? colors[this.value - 1] : 0x333333);
            g.fillRect(5 + i * 22, 5, 20, 6);
            g.setColor(0);
            g.drawRect(5 + i * 22, 5, 20, 6);
        }
    }
}
