package game.ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test harness: runs the real GameMidlet in MicroEmulator's headless host in this JVM,
 * paints its frames on an off-screen image one by one and sends keys through its canvas.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -6, LEFT_SOFT = -7;

    /** Messages the host showed, e.g. the URL a platformRequest asked for. */
    static final List<String> messages = new ArrayList<String>();

    private static Graphics graphics;

    /** Starts the MIDlet from the built JAD; a null wapLink leaves WAP-LINK out. */
    static void start(String wapLink, int width, int height) throws Exception {
        String jad = "target/TalraRio.jad";
        if (wapLink != null) {
            // The built JAD is left untouched; the copy gets the extra attribute. ISO-8859-1 keeps
            // every byte as it is when read and written.
            java.io.File copy = java.io.File.createTempFile("game", ".jad");
            copy.deleteOnExit();
            String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(jad).toPath()), "ISO-8859-1");
            java.nio.file.Files.write(copy.toPath(), (text + "WAP-LINK: " + wapLink + "\n").getBytes("ISO-8859-1"));
            jad = copy.getPath();
        }
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "" + height,
                "--propertiesjad", jad, "game.ui.GameMidlet"});
        takeOver();
    }

    static void start() throws Exception {
        start(null, 240, 320);
    }

    /** Quits the MIDlet and starts it again in the same host, with the same record store. */
    static void restart() throws Exception {
        midlet().quit();
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        takeOver();
    }

    // the test paints the frames itself: stop the MIDlet's own repaint timer
    private static void takeOver() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet)) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        // With the repaint loop stopped, frames advance only when a test paints them, which makes
        // frame counts repeatable.
        GameScreenBase.canvas.stopRepaintLoop();
        // One 240x320 image is reused for all frames; frames() never reads it. pixelAt paints on
        // its own image.
        if (graphics == null) {
            graphics = Image.createImage(240, 320).getGraphics();
        }
    }

    static GameMidlet midlet() {
        return (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    static boolean running() {
        // After a quit the current MIDlet may still be a GameMidlet, so a null game also counts as
        // not running.
        return MIDletBridge.getCurrentMIDlet() instanceof GameMidlet && midlet().game != null;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameScreenBase.canvas.paint(graphics);
        }
    }

    /** Presses and releases a key, with a frame painted while it is down and one after. */
    static void press(int key) {
        // One frame is painted while the key is down, so a game that polls key state during paint
        // sees it.
        GameScreenBase.canvas.keyPressed(key);
        frames(1);
        GameScreenBase.canvas.keyReleased(key);
        frames(1);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Paints frames until the condition holds; fails after maxFrames. */
    static void until(Condition condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            // Checked before each frame, so a condition that already holds costs no frame.
            if (condition.holds()) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("condition not reached in " + maxFrames + " frames, state " + GameScreen2.m_iState
                + ", menu screen " + MenuScreen.currentScreen + "/" + MenuScreen.currentMode);
    }

    /** Paints frames while the menu items slide in, until the menu takes keys. */
    static void menuReady() {
        until(new Condition() {
            public boolean holds() {
                // A menu still handling a selection is not ready, even when its items have
                // arrived.
                return MenuScreen.itemsArrived && !MenuScreen.selectionMade;
            }
        }, 200);
    }

    /** First run: picks the language at that place of the list, closes the splash; the main menu takes keys. */
    static void toMainMenu(int language) throws Exception {
        start();
        pickLanguage(language);
    }

    /** From the first start (language menu) through the splash to the main menu, ready for keys. */
    static void toMainMenu() {
        // Does not start the MIDlet; a started one must already be on the first-run language menu.
        pickLanguage(0);
    }

    private static void pickLanguage(int language) {
        until(() -> GameScreen2.m_iState == 6, 100);
        menuReady();
        press(DOWN, language);
        press(FIRE);
        until(() -> GameScreen2.m_iState == 5, 100);
        press(FIRE);
        until(() -> GameScreen2.m_iState == 4, 10);
        menuReady();
    }

    /** Presses the key, then waits until the given menu screen takes keys. */
    static void menu(int key, int screen) {
        press(key);
        // Screen and mode must both match, so a transition still under way does not count as
        // arrived.
        until(() -> MenuScreen.currentScreen == screen && MenuScreen.currentMode == screen, 200);
        menuReady();
    }

    /** From the main menu: Play, turns the wheel to the game, opens its set-up (state 10). */
    static void toSetUp(int game) {
        menu(FIRE, 1);
        // Wait for the fade, then turn the wheel at most 3 times, 10 frames apart. If the game is
        // not reached after 3 turns, fire opens whatever is selected.
        until(() -> MenuScreen.fadeLevel == 0, 100);
        for (int turns = 0; turns < 3 && MenuScreen.selectedIndex != game; turns++) {
            press(RIGHT);
            frames(10);
        }
        press(FIRE);
        until(() -> GameScreen2.m_iState == 10, 100);
    }

    /** The lines of the text panel (BitmapFont's wrapped lines), joined by line breaks. */
    static String panelText() throws Exception {
        Field field = BitmapFont.class.getDeclaredField("wrappedLines");
        field.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (Object line : (java.util.Vector<?>) field.get(null)) {
            // Line breaks go only between lines, with none at the end.
            text.append(text.length() > 0 ? "\n" : "").append((char[]) line);
        }
        return text.toString();
    }

    /** Paints one frame on an image of the screen's size and returns the colour at (x, y). */
    static int pixelAt(int x, int y) {
        // The image takes the canvas's current size, so a reading after resize() matches the new
        // screen.
        Image screen = Image.createImage(GameScreenBase.canvas.getWidth(), GameScreenBase.canvas.getHeight());
        GameScreenBase.canvas.paint(screen.getGraphics());
        return rgb(screen, x, y);
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    /** Resizes the device's screen, as turning the phone does, and tells the canvas. */
    static void resize(int width, int height) {
        org.microemu.device.impl.DeviceDisplayImpl display =
                (org.microemu.device.impl.DeviceDisplayImpl) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
        // Both the display and paintable rectangles are set before sizeChanged, so the canvas
        // reports the new size to the game.
        display.setDisplayRectangle(new org.microemu.device.impl.Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new org.microemu.device.impl.Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }
}
