/*
 * Full-screen Nokia canvas that forwards painting, key presses and releases, size changes and
 * visibility changes to a GameScreenBase engine, and drives periodic repaints from a
 * java.util.Timer. When the platform does not double-buffer, each frame is drawn into an offscreen
 * image and then copied to the screen. startRepaintLoop schedules a task that repaints either the
 * whole screen or up to four strips around the static excluded rectangle. hideNotify and
 * showNotify only toggle mActive, so the timer keeps firing while hidden but each run returns at
 * once.
 */
package game.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {

    /**
     * Receives every forwarded paint, key, size and visibility call; assigned once in the
     * constructor.
     */
    private GameScreenBase engine;

    /**
     * Gates the repaint task: set true by startRepaintLoop and resume, false by stopRepaintLoop
     * and pause.
     */
    private boolean mActive = false;
    /**
     * While true the repaint task draws nothing, and stopRepaintLoop also cancels mtimer2 and
     * mRepaintTask2; startRepaintLoop resets it to false.
     */
    private boolean mSActive;
    private Timer mtimer;
    private Timer mtimer2;
    private TimerTask mRepaintTask;

    private TimerTask mRepaintTask2;
    private int mtime;
    /**
     * 1 selects fixed-delay scheduling and any other value fixed-rate; 4 additionally drops late
     * runs.
     */
    private int mLoopMode;
    /**
     * Created only when the canvas is not double-buffered, otherwise left null and paint draws
     * straight to g.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private boolean firstPaint = true;
    /**
     * The excluded rectangle is static, so it is shared by every GameScreen; it takes effect only
     * when both width and height are above zero.
     */
    public static int excludedWidth = 0;
    public static int excludedHeight = 0;
    public static int excludedY = 0;
    public static int excludedX = 0;

    public GameScreen(GameScreenBase e) {
        super();
        if (!super.isDoubleBuffered()) {
            this.offscreenImage = Image.createImage(super.getWidth(), super.getHeight());
            this.offscreenGraphics = this.offscreenImage.getGraphics();
        }

        engine = e;


    }

    public final void sizeChanged(int width, int height) {
        engine.sizeChanged();
    }

    public final void paint(Graphics g) {
        // The first paint call draws nothing at all.
        if (firstPaint) {
            firstPaint = false;
            return;
        }
        if (Settings.enabled) {
            return;
        }
        if (super.isDoubleBuffered()) {
            engine.paint(g);
        } else {
            // The frame goes to the offscreen buffer first, then DirectGraphics copies it to the
            // screen at the origin with manipulation 0, meaning no flip or rotation.
            engine.paint(offscreenGraphics);
            DirectGraphics gr = DirectUtils.getDirectGraphics(g);
            gr.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    private static int mapKey(int keyCode) {
        return keyCode;
    }

    public final void keyPressed(int keyCode) {
        try {
            keyCode = mapKey(keyCode);
           
            // Keys reach the engine only while Settings.enabled is false; any exception raised
            // here is caught and discarded.
            if (!Settings.enabled) {
                engine.keyPressed(keyCode);
            }

            getGameAction(keyCode);

        } catch (Exception e) {
        }
    }

    public final void keyReleased(int keyCode) {
        try {
            keyCode = mapKey(keyCode);
            if (!Settings.enabled) {
                // The engine's release handler takes no key code, so it cannot tell which key was
                // released.
                engine.keyReleased();
            }

            getGameAction(keyCode);

        } catch (Exception e) {
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * The engine is paused before mActive is cleared, so timer runs after this return without
     * repainting.
     */
    public final void hideNotify() {
        try {
            engine.pause();
            this.pause();
        } catch (Exception e) {
        }
    }

    public final void showNotify() {
        try {
            this.resume();
            engine.resume();
        } catch (Exception e) {
        }
    }

    public final void setFullScreenMode(boolean b) {
        super.setFullScreenMode(b);
    }

    public static boolean isActive(GameScreen screen) {
        return screen.mActive;
    }

    public static boolean isSecondaryActive(GameScreen screen) {
        return screen.mSActive;
    }

    public static int getMode(GameScreen screen) {
        return screen.mLoopMode;
    }

    public static int getPeriod(GameScreen screen) {
        return screen.mtime;
    }

    /**
     * Each call cancels any earlier loop and creates a fresh Timer, so only one repaint task runs
     * per screen.
     */
    public final void startRepaintLoop(final int time, final int mode) {
        if (mRepaintTask != null) {
            stopRepaintLoop();
        }

        mLoopMode = mode;
        mtime = time;

        mActive = true;
        mSActive = false;

        mRepaintTask = new TimerTask() {
            private final GameScreen screen = GameScreen.this;

            public final void run() {
                if (!isActive(screen)) {
                    return;
                }

                // mode 4: skip frames that started later than one period
                if (getMode(screen) == 4
                        && System.currentTimeMillis() - scheduledExecutionTime() >= getPeriod(screen)) {
                    return;
                }
                if (!isSecondaryActive(screen)){
                    // repaint only the strips around the excluded rectangle
                    if ((excludedWidth > 0) && (excludedHeight > 0)) {
                        if (excludedY > 0) {
                            screen.repaint(0, 0, screen.getWidth(), excludedY);
                            screen.serviceRepaints();
                        }
                        if (excludedY + excludedHeight < screen.getHeight()) {
                            screen.repaint(0, excludedY + excludedHeight, screen.getWidth(), screen.getHeight() - (excludedY + excludedHeight));
                            screen.serviceRepaints();
                        }
                        if (excludedX > 0) {
                            screen.repaint(0, excludedY, excludedX, excludedHeight);
                            screen.serviceRepaints();
                        }
                        if (excludedX + excludedWidth < screen.getWidth()){
                            screen.repaint(excludedX + excludedWidth, excludedY, screen.getWidth() - (excludedX + excludedWidth), excludedHeight);
                            screen.serviceRepaints();
                        }
                    }  else {
                        screen.repaint();
                        screen.serviceRepaints();
                    }
                }
                

            }
        };

        mtimer = new Timer();
        // Fixed-delay schedules each run a period after the previous one finishes, while
        // fixed-rate keeps to the original schedule; both start immediately.
        if (mLoopMode == 1) {
            mtimer.schedule(mRepaintTask, 0, time);
        } else {
            mtimer.scheduleAtFixedRate(mRepaintTask, 0, time);
        }

    }

    public final void stopRepaintLoop() {
        if (mtimer != null) {
            mtimer.cancel();
        }
        if (mRepaintTask != null) {
            mRepaintTask.cancel();
        }
        if (mSActive) {
            if (mtimer2 != null)
            mtimer2.cancel();
            if (mRepaintTask2 != null)
            mRepaintTask2.cancel();
        }
        mRepaintTask2 = null;
        mActive = false;
        mSActive = false;
        mtimer2   = null;
        mtimer = null;
        

       
    }

    /**
     * Only clears the flag; the timer and task stay scheduled.
     */
    private void pause() {
        mActive = false;
    }

    private void resume() {
        mActive = true;
    }

    public final int getHeight() {
        return super.getHeight();
    }
}
