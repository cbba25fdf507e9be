package game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.GameMain once per JVM in MicroEmulator's headless launcher, with records in memory,
 * and drives it as it runs: keys go through the canvas, state is read through the MIDlet's own
 * class loader, since the emulator runs its own copy of the classes.
 */
public abstract class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    protected static MIDlet midlet;
    protected static ClassLoader loader;

    @BeforeClass
    public static synchronized void startGame() throws Exception {
        if (midlet == null) {
            org.microemu.log.Logger.removeAllAppenders();
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "--appclasspath", "target/classes", "game.GameMain"});
                }
            });
            host.setDaemon(true);
            host.start();
            long end = System.currentTimeMillis() + 20000;
            while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || !midlet.getClass().getName().equals("game.GameMain")) {
                assertTrue("the MIDlet did not start", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            loader = midlet.getClass().getClassLoader();
        }
        toMainMenu();
    }

    /** Brings the running game back to a new main menu, as "back to main menu" does. */
    protected static void toMainMenu() throws Exception {
        Object boot = create("unnamed.GameConfig");
        call(canvas(), "setScreen", boot);
        while (screen() == boot) {
            Thread.sleep(20);
        }
        waitScreen("OptionScreen");
    }

    protected static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    protected static Object create(String name, Object... args) throws Exception {
        for (java.lang.reflect.Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length && matches(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static Object app() throws Exception {
        return get(type("game.GameMain"), "app");
    }

    protected static Object canvas() throws Exception {
        return get(type("zlib.w.GameMIDlet"), "canvas");
    }

    protected static Object screen() throws Exception {
        return get(canvas(), "screen");
    }

    protected static String screenName() throws Exception {
        Object screen = screen();
        return screen == null ? "" : screen.getClass().getSimpleName();
    }

    protected static Object world() throws Exception {
        return get(type("unnamed.Game"), "world");
    }

    protected static Object player() throws Exception {
        return get(app(), "player");
    }

    /** Presses a key for two frames, releases it, then waits two frames. */
    protected static void key(int code) throws Exception {
        press(code);
        Thread.sleep(100);
        release(code);
        Thread.sleep(100);
    }

    protected static void press(int code) throws Exception {
        call(canvas(), "keyPressed", code);
    }

    protected static void release(int code) throws Exception {
        call(canvas(), "keyReleased", code);
    }

    protected static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** Waits until the current screen is of the named class, and returns it. */
    protected static Object waitScreen(String simpleName) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!screenName().equals(simpleName)) {
            if (System.currentTimeMillis() > end) {
                fail("waited for " + simpleName + ", screen is " + screenName());
            }
            Thread.sleep(20);
        }
        return screen();
    }

    /** Waits until a field of an object holds the value. */
    protected static void waitField(Object o, String field, Object value) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!value.equals(get(o, field))) {
            if (System.currentTimeMillis() > end) {
                fail("waited for " + field + " = " + value + ", it is " + get(o, field));
            }
            Thread.sleep(20);
        }
    }

    /** Starts a chapter's state from round 0 and opens the stage, as a loaded save does. */
    protected static Object openStage(int chapter, int stage) throws Exception {
        return openStage(chapter, stage, false);
    }

    /** The same, with the stage marked cleared first when asked, so that no enemies come. */
    protected static Object openStage(int chapter, int stage, boolean cleared) throws Exception {
        set(app(), "round", (byte) 0);
        call(app(), "newRMS", (byte) chapter);
        ((byte[]) get(app(), "rmsData"))[stage] = (byte) (cleared ? 1 : 0);
        call(canvas(), "setScreen", create("unnamed.Game", stage));
        return waitStage(stage);
    }

    /** Waits until the stage of the given number has loaded and run a tick. */
    protected static Object waitStage(int stage) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Object game;
        while (!screenName().equals("Game") || (game = screen()) != world() || getInt(game, "stage") != stage || getInt(game, "time") == 0) {
            if (System.currentTimeMillis() > end) {
                fail("waited for stage " + stage + ", screen is " + screenName());
            }
            Thread.sleep(20);
        }
        return game;
    }

    /**
     * Waits for the payment form with a dialog that still awaits its answer, and returns the form
     * and the dialog, or null when none came.
     */
    private static Object[] waitForm() throws Exception {
        Object display = get(type("zlib.w.GameMIDlet"), "display");
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Object form = call(display, "getCurrent");
            Object dialog = form instanceof javax.microedition.lcdui.Form ? get(form, "listener") : null;
            if (dialog != null && Boolean.TRUE.equals(get(dialog, "awaitingAnswer"))) {
                return new Object[]{form, dialog};
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Answers the payment form with its yes or no command, once it shows. Returns false when no
     * form came.
     */
    protected static boolean answerForm(boolean yes) throws Exception {
        Object[] form = waitForm();
        if (form == null) {
            return false;
        }
        call(form[1], "commandAction", get(form[1], yes ? "yesCommand" : "noCommand"), form[0]);
        return true;
    }

    /** Answers the closing "OK" of the payment form, shown after a send. */
    protected static void confirmForm() throws Exception {
        Object[] form = waitForm();
        assertTrue("no closing form", form != null);
        call(form[1], "commandAction", new javax.microedition.lcdui.Command("OK", 8, 1), form[0]);
    }

    protected static Object get(Object o, String name) throws Exception {
        Field f = field(o, name);
        return f.get(o instanceof Class ? null : o);
    }

    protected static int getInt(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    protected static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o instanceof Class ? null : o, value);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length && matches(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(o instanceof Class ? null : o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                continue;
            }
            Class<?> t = types[i];
            if (t.isPrimitive()) {
                String boxed = args[i].getClass().getSimpleName().toLowerCase();
                if (!boxed.startsWith(t.getName().substring(0, 3))) {
                    return false;
                }
            } else if (!t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
