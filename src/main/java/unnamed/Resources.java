package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared static settings, character state codes, small offset tables and fonts, all read directly
 * by other classes.
 */
public final class Resources {
    /**
     * Debug switches / Отладка
     */
    public static boolean debugOn = false, showHalfSize = false, showBounds = false, hintsOn = false, shopPaintFailed = false;
    
    public static byte actorDepth = 80;
    
    /**
     * Character states / Состояния
     */
    public static byte stateIdle = 0, stateRunning = 1, stateJumping = 2, stateFalling = 3, stateHurt = 4, stateDead = 5;   
    
    /** 
     * Sprite corner offset patterns / Угловые точки спрайтов
     */
    
    /** Corner X offsets / X смещения */
    public static final int[] cornerDx = { 0, 1, 0, 1 };
    
    /** Corner Y offsets / Y смещения */
    public static final int[] cornerDy = { 0, 1, 1, 0 };

    /**
     * Edge patterns / Шаблоны краёв
     */
    public static final int[] edgeTypes = new int[] { 0, 1, 1, 4 };
    /**
     * Four entries, like edgeTypes; neither table is read.
     */
    public static final int[] edgeSides = new int[] { 0, 4, 0, 1 };
    
    /**
     * Font constants / Константы шрифтов
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Not read, nor is pathY; both have 22 entries. The points trace a loop in
     * 40-unit steps: along y=90 from x=40 to 280, down to 290, back to x=40, then up to 130.
     */
    public static final short[] pathX = { 40, 80, 120, 160, 200, 240, 280, 280, 280, 
            280, 280, 280, 240, 200, 160, 120, 80, 40, 40, 40, 
            40, 40 };
    
    public static final short[] pathY = { 90, 90, 90, 90, 90, 90, 90, 130, 170, 
            210, 250, 290, 290, 290, 290, 290, 290, 290, 250, 210,
            170, 130 };
    
    /**
     * Menu sizes / Размеры меню
     */
    public static final byte mainMenuCount = (byte)MenuText.mainMenu.length;

    static {
        // Runs after mainMenuCount is set, and needs MenuText.mainMenu to have at least one entry
        // or class setup fails.
        smallFont.stringWidth(MenuText.mainMenu[0]);
    }

    /**
     * As with mainMenuCount, the byte cast makes lengths over 127 wrap to negative.
     */
    public static final byte pauseMenuCount = (byte)MenuText.pauseMenu.length;
}
