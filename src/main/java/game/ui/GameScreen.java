package game.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {

    private GameScreenBase engine;

    private boolean mActive = false;
    private boolean mSActive;
    private Timer mtimer;
    private Timer mtimer2;
    private TimerTask mRepaintTask;

    private TimerTask mRepaintTask2;
    private int mtime;
    private int mLoopMode;
    private Image iMem;
    private Graphics Dm;
    private boolean firstPaint = true;
    public static int ty = 0;
    public static int by = 0;
    public static int ly = 0;
    public static int ry = 0;

    public GameScreen(GameScreenBase e) {
        super();
        if (!super.isDoubleBuffered()) {
            this.iMem = Image.createImage(super.getWidth(), super.getHeight());
            this.Dm = this.iMem.getGraphics();
        }

        engine = e;


    }

    public final void sizeChanged(int i, int i0) {
        engine.reset();
    }

    public final void paint(Graphics g) {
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
            engine.paint(Dm);
            DirectGraphics gr = DirectUtils.getDirectGraphics(g);
            gr.drawImage(iMem, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    private static int mapKey(int i) {
        return i;
    }

    public final void keyPressed(int i) {
        try {
            i = mapKey(i);
           
            if (!Settings.enabled) {
                engine.setState(i);
            }

            getGameAction(i);

        } catch (Exception e) {
        }
    }

    public final void keyReleased(int i) {
        try {
            i = mapKey(i);
            if (!Settings.enabled) {
                engine.tick();
            }

            getGameAction(i);

        } catch (Exception e) {
        }
    }

    public final void keyRepeated(int i) {
    }

    public final void pointerPressed(int i, int i2) {
    }

    public final void pointerReleased(int i, int i0) {
    }

    public final void pointerDragged(int i, int i0) {
    }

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

    public static boolean isActive(GameScreen C) {
        return C.mActive;
    }

    public static boolean isSecondaryActive(GameScreen C) {
        return C.mSActive;
    }

    public static int getMode(GameScreen C) {
        return C.mLoopMode;
    }

    public static int getPeriod(GameScreen C) {
        return C.mtime;
    }

    public final void startRepaintLoop(final int time, final int mode) {
        if (mRepaintTask != null) {
            stopRepaintLoop();
        }

        mLoopMode = mode;
        mtime = time;

        mActive = true;
        mSActive = false;

        mRepaintTask = new TimerTask() {
            private final GameScreen screen;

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
                    if ((ty > 0) && (by > 0)) {
                        if (ly > 0) {
                            screen.repaint(0, 0, screen.getWidth(), ly);
                            screen.serviceRepaints();
                        }
                        if (ly + by < screen.getHeight()) {
                            screen.repaint(0, ly + by, screen.getWidth(), screen.getHeight() - (ly + by));
                            screen.serviceRepaints();
                        }
                        if (ry > 0) {
                            screen.repaint(0, ly, ry, by);
                            screen.serviceRepaints();
                        }
                        if (ry + ty < screen.getWidth()){
                            screen.repaint(ry + ty, ly, screen.getWidth() - (ry + ty), by);
                            screen.serviceRepaints();
                        }
                    }  else {
                        screen.repaint();
                        screen.serviceRepaints();
                    }
                }
                

            }

            {
                this.screen = GameScreen.this;
            }
        };

        mtimer = new Timer();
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
        mtimer2 = null;
        

       
    }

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
