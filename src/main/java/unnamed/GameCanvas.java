/*
 * Full-screen canvas that drives the game at a fixed frame rate and passes paint, key and
 * visibility callbacks to whichever Screen is current. run is the loop: it updates the screen,
 * forces the repaint to finish, then sleeps out the rest of the frame, so each frame's paint is
 * done before the next update starts. setScreen swaps the target and calls enter on the new one.
 * The key callbacks expect a screen to have been set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 绘制的过程可能不止一次，但是绘图的过程需要等前一次绘制结束，在开始下一次绘图
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * 执行当前屏幕
     */
    private Screen screen;
    /**
     * 主循环运行标志
     */
    public boolean running;
    /**
     * 帧间隔（毫秒）
     */
    public int frameDelay;

    /**
     * 构造方法
     */
    public GameCanvas() {
        frameDelay = 50;//默认50毫秒
        setFullScreenMode(true);
        running = false;
        //界面首先要全屏幕,无手机的其他显示
    }

    public final void paint(Graphics graphics) {
        //执行当前屏幕命令
        if (screen != null)
            screen.paint(graphics);

        if (Resources.debugOn)
        {
            graphics.setColor(0xff0000);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4); this overlay is drawn only while
            // Resources.debugOn is set.
            graphics.drawString(String.valueOf(Runtime.getRuntime().freeMemory()) + " " + Resources.shopPaintFailed, 30, 10, 20);
        }
    }

    /**
     * 主循环
     */
    public final void run() {
        // Set here, so clearing the public flag from elsewhere ends the loop after the current
        // frame.
        running = true;
        long frameStart;
        while (running) {
            // Taken before update so that the frame budget covers both logic and painting time.
            frameStart = System.currentTimeMillis();
            if (screen != null)
                //handle the game logic
                screen.update();
            else
                System.out.println("Current Screen is Null");
            //view repaint
            repaint();
            //立即完成repaint请求
            serviceRepaints();
            Thread.yield();// 放弃时间片
            // Sleeps only the remainder of frameDelay: with the default 50 ms and a frame that
            // took 20 ms it sleeps 30 ms, and a frame over 50 ms starts the next one at once.
            long timeDelay;
            //帧延迟
            //定时停留一个固定的时间长度
            if ((timeDelay = (frameStart + frameDelay) - System.currentTimeMillis()) > 0)
                try {
                    //休眠这个帧延迟时间
                    //当前运行程序暂时停止的时间长度
                    Thread.sleep(timeDelay);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
        }
    }

    /**
     * callback by system KeyEvent
     *
     * @param key_code 键盘事件的key code
     */
    public final void keyPressed(int key_code) {
        // Precondition: setScreen has already been called, since the key goes straight to the
        // current screen.
        screen.keyDown(key_code);
    }

    /**
     * 回调方式，系统内部自动触发
     */
    public final void keyReleased(int key_code) {
        screen.keyUp(key_code);
    }

    /**
     * 设置界面
     *
     * @return 之前的界面
     */
    public final Screen setScreen(Screen next) {
        Screen previous = screen;
        screen = next;
        // enter runs after the field is updated, so the new screen is already current; the
        // previous one gets no pause or exit call.
        next.enter();
        return previous;
    }

    /**
     * 获取键盘事件响应
     * </P>
     * 系统保留几个系统键盘事件，
     * 上、下、左、右、以及特殊事件
     */
    public final int getGameAction(int key_code) {
        // Both the negative codes and the keypad digits 2, 8, 4, 6 and 5 map to the same action;
        // any other key yields 0.
        switch (key_code) {
            case -1:
            case '2':
                return Canvas.UP;

            case -2:
            case '8':
                return Canvas.DOWN;

            case -3:
            case '4':
                return Canvas.LEFT;

            case -4:
            case '6':
                return Canvas.RIGHT;

            case -5:
            case '5':
                return Canvas.FIRE;
        }
        return 0;
    }

    /**
     * 暂停
     */
    public final void hideNotify() {
        if (screen != null)
            screen.pause();
    }

    /**
     * 继续
     */
    public final void showNotify() {
        if (screen != null)
            screen.resume();
    }
}
