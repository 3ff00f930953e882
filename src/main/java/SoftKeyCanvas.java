/*
 * Provides a full-screen canvas base with a drawn two-soft-key bar and a polled key bitmask.
 * keyPressed and keyReleased route each key through dispatchKey, which sets or clears bits of
 * keyState and calls onKeyAction, while per-index press counts make a release clear a bit only
 * after every matching press is released. Soft keys -6 and -7 become codes 21 and 22 and also hand
 * the left or right command to the listener. JMP's loop reads the bits with takePendingKeys. paint
 * copies the shared off-screen buffer and draws the bar, which can slide out of view after a
 * delay.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SoftKeyCanvas extends FullCanvas {

    public static Font font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Height in pixels of the bar; defaultSlideSteps copies it at class initialization, so
     * changing it later doesn't change the step count.
     */
    public static int softKeyHeight=20;

    public static int lineColor=rgb(0, 0, 0);
    public static int barColor=rgb(255, 255, 255);
    public static int textColor=rgb(0, 0, 0);
    public static int keyFillColor=rgb(0, 0, 0);
    /**
     * Milliseconds between a soft key change and the start of the slide, used only when animate is
     * true.
     */
    public static int fadeDelay=5000;
    public static boolean animate=false;
    public static int defaultSlideSteps=softKeyHeight;

    public Command leftCommand=null;
    public Command rightCommand=null;
    /**
     * Bit n is set while the key with onKeyAction code n is held: digits 0-9 use bits 0-9, star
     * 10, pound 11, left 16, up 17, right 18, down 19, fire 20, left soft key 21, right soft key
     * 22.
     */
    private int keyState;
    private CommandListener commandListener=null;
    /**
     * Reset to true on every key event and cleared once a game action is dispatched, so the digit
     * dispatch that follows for the same key skips its onKeyAction callback while still setting
     * its bit.
     */
    private boolean eventsActive=true;
    private int[] keyCounts=new int[20]; // press counters per mapped key index

    public boolean painting=false;
    /**
     * Off-screen image shared by all instances, sized to the first canvas created; paint shows
     * only its contents plus the bar.
     */
    public static Image buffer=null;

    /**
     * 0 means no slide; otherwise the time from which each paint advances slideFrame.
     */
    private long animStartTime=0;
    private int slideSteps=1;
    private int slideFrame=0;
    private int leftPadding=5;
    private int rightPadding=5;

    public SoftKeyCanvas() {

        if (buffer==null) {
            buffer=Image.createImage(getWidth(), getHeight());
        }

    }

    // --- Public API ---
    public final void setSoftKeyLabel(int index, String label) {
        // Index 0 is the left key (priority 1), 1 the right (priority 2); null clears the side,
        // and the same label keeps the existing Command without restarting the slide. Other
        // indexes change nothing but still repaint.
        if (index==0) {
            if (label==null) {
                leftCommand=null;
            } else {
                if (leftCommand==null) {
                    leftCommand=new Command(label, Command.SCREEN, 1);
                    // Start animation ONLY if a new command was just created.
                    if (animate) {
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (!leftCommand.getLabel().equals(label)) {
                    leftCommand=new Command(label, Command.SCREEN, 1);
                    // Start animation if the label has changed.
                    if (animate) {
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                }
            }
        }
        else if (index==1) {
            if (label==null) {
                rightCommand=null;
            } else {
                if (rightCommand==null) {
                    rightCommand=new Command(label, Command.SCREEN, 2);
                    // Start animation ONLY if a new command was just created.
                    if (animate) {
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (!rightCommand.getLabel().equals(label)) {
                    rightCommand=new Command(label, Command.SCREEN, 2);
                    // Start animation if the label has changed.
                    if (animate) {
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                }
            }
        }

        repaint();
    }

    // --- Helper to set both labels at once ---
    public final void setSoftKeyLabels(String left, String right) {
        setSoftKeyLabel(0, left);
        setSoftKeyLabel(1, right);
    }

    // Returns the key state; soft key bits are cleared after being reported
    public final int takePendingKeys() {
        // Example: keyState 0x200004 returns 0x200004, leaves 0x4 and calls onKeyAction(1, 21), so
        // a soft key counts as pressed for one take even while held.
        int tmpState=keyState;
        if ((keyState&0x200000)!=0) {
            keyState&=~0x200000;
            onKeyAction(1, 21);
        }
        if ((keyState&0x400000)!=0) {
            keyState&=~0x400000;
            onKeyAction(1, 22);
        }
        return tmpState;
    }

    public final void clearKeyState() {
        keyState=0;
    }

    // --- Paint ---
    public void paint(Graphics g) {
        // Skips a nested paint while one is running.
        if (painting) return;
        painting=true;

        g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);

        if (leftCommand!=null||rightCommand!=null) {

            paintSoftKeys(g);

        }

        painting=false;
    }

    // --- Software key bar paint ---
    public void paintSoftKeys(Graphics g) {

        // Resets the origin to 0,0 so the bar is placed in screen coordinates whatever translation
        // the caller left.
        g.translate(0-g.getTranslateX(), 0-g.getTranslateY());

        // Frames advance once per paint, not per time unit, so the slide speed depends on how
        // often the canvas is repainted; after slideSteps frames the bar is no longer drawn.
        if (animStartTime!=0&&System.currentTimeMillis()>animStartTime) {
            slideFrame++;
            if (slideFrame>slideSteps) return;
        }

        // Example: height 200, softKeyHeight 20, slideSteps 20: y is 180 at frame 0, 190 at frame
        // 10 and 200 at frame 20, just below the screen.
        int y=getHeight()-softKeyHeight+(slideFrame*softKeyHeight/slideSteps);

        // background bar
        g.setColor(barColor);
        // Starts one pixel above y and extends one pixel past the bar height.
        g.fillRect(0, y-1, getWidth(), softKeyHeight+1);

        // key fill shapes
        g.setColor(keyFillColor);

        if (leftCommand!=null) {

            // Example: a 30-pixel label with padding 5 gives a 40-pixel box from x 0.
            int w=font.stringWidth(leftCommand.getLabel())+(leftPadding*2);
            g.fillRect(0, y, w, softKeyHeight+1);

        }

        if (rightCommand!=null) {

            int w=font.stringWidth(rightCommand.getLabel());
            // The right box is right-aligned: label width plus both paddings, ending at the screen
            // edge.
            g.fillRect(getWidth()-w-(rightPadding*2), y, w+(rightPadding*2), softKeyHeight+1);

        }

        // separator line
        g.setColor(lineColor);
        g.drawLine(0, y, getWidth(), y);

        // labels
        paintLabels(g, y);
    }

    // --- Label paint ---
    public void paintLabels(Graphics g, int y) {
        g.setFont(font);
        g.setColor(textColor);
        if (leftCommand!=null) {

            // Labels sit 4 pixels below the separator; the right one is anchored by its right edge
            // at width minus rightPadding.
            g.drawString(leftCommand.getLabel(), leftPadding, y+4, Graphics.TOP|Graphics.LEFT);

        }

        if (rightCommand!=null) {

            g.drawString(rightCommand.getLabel(), getWidth()-rightPadding, y+4, Graphics.TOP|Graphics.RIGHT);

        }
    }

    // --- Setters ---
    public void setPadding(int left, int right) {
        this.leftPadding=left;
        this.rightPadding=right;
    }

    public void stopAnimation() {
        animStartTime=0;
        // slideSteps 1 and frame 0 put the bar back in full view, and with animStartTime 0
        // paintSoftKeys no longer advances frames.
        slideSteps=1;
        slideFrame=0;
        repaint();
    }

    public void startAnimation(long delay, int steps) {
        this.animStartTime=System.currentTimeMillis()+delay;
        // Non-positive steps keep the previous count, so paintSoftKeys never divides by zero.
        if (steps>0) this.slideSteps=steps;
        this.slideFrame=0;
        repaint();
    }

    // --- Key events ---
    public final void keyPressed(int keyCode) {
        eventsActive=true;
        // Counts use the raw code, so -6 and -7 fall to index 0 here rather than 18 or 19;
        // mapKeyToIndex returns 0 for any key it doesn't map.
        keyCounts[mapKeyToIndex(keyCode, true)]++;
        keyCounts[mapKeyToIndex(keyCode, false)]++;
        // soft keys are mapped to internal codes 21 and 22
        if (keyCode==-6) keyCode=21;
        else if (keyCode==-7) keyCode=22;
        // Game action first, then digit or soft-key dispatch; the game action clears eventsActive
        // so a key that is both reports only the game-action callback.
        dispatchKey(keyCode, true, true);
        dispatchKey(keyCode, true, false);
    }

    public final void keyReleased(int keyCode) {
        eventsActive=true;
        int ga=mapKeyToIndex(keyCode, true);
        int num=mapKeyToIndex(keyCode, false);
        keyCounts[ga]--;
        keyCounts[num]--;
        // Example: two keys that both map to UP pressed together give count 2; releasing one
        // leaves 1 and UP held, releasing the other clears it.
        if (keyCounts[ga]<=0) {
            dispatchKey(keyCode, false, true);
            keyCounts[ga]=0;
        }
        if (keyCounts[num]<=0) {
            dispatchKey(keyCode, false, false);
            keyCounts[num]=0;
        }
        // The soft-key codes -6 and -7 match no digit case, so their 21 and 22 release is sent
        // separately.
        if (keyCode==-6) dispatchKey(21, false, false);
        else if (keyCode==-7) dispatchKey(22, false, false);
    }

    private void dispatchKey(int keyCode, boolean pressed, boolean isGameAction) {
        if (isGameAction) {
            try {
                // getGameAction throws IllegalArgumentException for an invalid key code; the catch
                // drops it and the key has no game-action effect.
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        if (pressed) {
                            keyState|=0x20000;
                            onKeyAction(0, 17);
                        } else {
                            keyState&=~0x20000;
                            onKeyAction(1, 17);
                        }
                        eventsActive=false;
                        return;
                    case Canvas.LEFT:
                        if (pressed) {
                            keyState|=0x10000;
                            onKeyAction(0, 16);
                        } else {
                            keyState&=~0x10000;
                            onKeyAction(1, 16);
                        }
                        eventsActive=false;
                        return;
                    case Canvas.RIGHT:
                        if (pressed) {
                            keyState|=0x40000;
                            onKeyAction(0, 18);
                        } else {
                            keyState&=~0x40000;
                            onKeyAction(1, 18);
                        }
                        eventsActive=false;
                        return;
                    case Canvas.DOWN:
                        if (pressed) {
                            keyState|=0x80000;
                            onKeyAction(0, 19);
                        } else {
                            keyState&=~0x80000;
                            onKeyAction(1, 19);
                        }
                        eventsActive=false;
                        return;
                    case Canvas.FIRE:
                        if (pressed) {
                            keyState|=0x100000;
                            onKeyAction(0, 20);
                        } else {
                            keyState&=~0x100000;
                            onKeyAction(1, 20);
                        }
                        eventsActive=false;
                        return;
                }
            } catch (Exception ex) {}
        } else {
            switch (keyCode) {
                case KEY_NUM0:
                    if (pressed) {
                        keyState|=0x1;
                        if (eventsActive) onKeyAction(0, 0);
                    } else {
                        keyState&=~0x1;
                        if (eventsActive) onKeyAction(1, 0);
                    }
                    return;
                case KEY_NUM1:
                    if (pressed) {
                        keyState|=0x2;
                        if (eventsActive) onKeyAction(0, 1);
                    } else {
                        keyState&=~0x2;
                        if (eventsActive) onKeyAction(1, 1);
                    }
                    return;
                case KEY_NUM2:
                    if (pressed) {
                        keyState|=0x4;
                        if (eventsActive) onKeyAction(0, 2);
                    } else {
                        keyState&=~0x4;
                        if (eventsActive) onKeyAction(1, 2);
                    }
                    return;
                case KEY_NUM3:
                    if (pressed) {
                        keyState|=0x8;
                        if (eventsActive) onKeyAction(0, 3);
                    } else {
                        keyState&=~0x8;
                        if (eventsActive) onKeyAction(1, 3);
                    }
                    return;
                case KEY_NUM4:
                    if (pressed) {
                        keyState|=0x10;
                        if (eventsActive) onKeyAction(0, 4);
                    } else {
                        keyState&=~0x10;
                        if (eventsActive) onKeyAction(1, 4);
                    }
                    return;
                case KEY_NUM5:
                    if (pressed) {
                        keyState|=0x20;
                        if (eventsActive) onKeyAction(0, 5);
                    } else {
                        keyState&=~0x20;
                        if (eventsActive) onKeyAction(1, 5);
                    }
                    return;
                case KEY_NUM6:
                    if (pressed) {
                        keyState|=0x40;
                        if (eventsActive) onKeyAction(0, 6);
                    } else {
                        keyState&=~0x40;
                        if (eventsActive) onKeyAction(1, 6);
                    }
                    return;
                case KEY_NUM7:
                    if (pressed) {
                        keyState|=0x80;
                        if (eventsActive) onKeyAction(0, 7);
                    } else {
                        keyState&=~0x80;
                        if (eventsActive) onKeyAction(1, 7);
                    }
                    return;
                case KEY_NUM8:
                    if (pressed) {
                        keyState|=0x100;
                        if (eventsActive) onKeyAction(0, 8);
                    } else {
                        keyState&=~0x100;
                        if (eventsActive) onKeyAction(1, 8);
                    }
                    return;
                case KEY_NUM9:
                    if (pressed) {
                        keyState|=0x200;
                        if (eventsActive) onKeyAction(0, 9);
                    } else {
                        keyState&=~0x200;
                        if (eventsActive) onKeyAction(1, 9);
                    }
                    return;
                case KEY_POUND:
                    if (pressed) {
                        keyState|=0x800;
                        if (eventsActive) onKeyAction(0, 11);
                    } else {
                        keyState&=~0x800;
                        if (eventsActive) onKeyAction(1, 11);
                    }
                    return;
                case KEY_STAR:
                    if (pressed) {
                        keyState|=0x400;
                        if (eventsActive) onKeyAction(0, 10);
                    } else {
                        keyState&=~0x400;
                        if (eventsActive) onKeyAction(1, 10);
                    }
                    return;
                case 21:
                    if (pressed) {
                        keyState|=0x200000;
                        onKeyAction(0, 21);
                        // Pressing the left soft key also hands leftCommand to the listener; the
                        // right key does the same with rightCommand.
                        if (commandListener!=null) {
                            commandListener.commandAction(leftCommand, this);
                        }
                    } else {
                        keyState&=~0x200000;
                        onKeyAction(1, 21);
                    }
                    return;
                case 22:
                    if (pressed) {
                        keyState|=0x400000;
                        onKeyAction(0, 22);
                        if (commandListener!=null) {
                            commandListener.commandAction(rightCommand, this);
                        }
                    } else {
                        keyState&=~0x400000;
                        onKeyAction(1, 22);
                    }
                    return;
            }
        }
    }

    /**
     * Hook for subclasses: action 0 is press and 1 release, keyCode is the bit position in
     * keyState; empty by default.
     */
    public void onKeyAction(int action, int keyCode) {
    }

    // --- CommandListener support ---
    public void setCommandListener(CommandListener l) {
        commandListener=l;
    }

    /**
     * Only one command per side: CANCEL, EXIT and BACK replace the left, HELP, ITEM, OK and SCREEN
     * the right, and other types such as STOP are ignored. No repaint happens here.
     */
    public void addCommand(Command cmd) {

        if (cmd==null) return;

        switch (cmd.getCommandType()) {
            case Command.CANCEL:
            case Command.EXIT:
            case Command.BACK:
                leftCommand=cmd;
                break;

            case Command.HELP:
            case Command.ITEM:
                rightCommand=cmd;
                break;

            case Command.OK:
            case Command.SCREEN:
                rightCommand=cmd;
                break;
        }

    }

    public void removeCommand(Command cmd) {

        if (cmd==null) return;

        // Clears whichever side holds a command equal to cmd; both sides are checked.
        if (rightCommand!=null&&cmd.equals(rightCommand)) rightCommand=null;
        if (leftCommand!=null&&cmd.equals(leftCommand)) leftCommand=null;

    }

    // --- Key mapping ---
    private int mapKeyToIndex(int keyCode, boolean isGameAction) {
        // Indexes: 0 unmapped or failed lookup, 1-5 up, down, left, right, fire, 6-15 digits 0-9,
        // 16 star, 17 pound, 18 and 19 codes 21 and 22; all fit keyCounts' 20 slots.
        if (isGameAction) {
            try {
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        return 1;
                    case Canvas.DOWN:
                        return 2;
                    case Canvas.LEFT:
                        return 3;
                    case Canvas.RIGHT:
                        return 4;
                    case Canvas.FIRE:
                        return 5;
                }
            } catch (Exception ex) {}
        } else {
            switch (keyCode) {
                case KEY_NUM0:
                    return 6;
                case KEY_NUM1:
                    return 7;
                case KEY_NUM2:
                    return 8;
                case KEY_NUM3:
                    return 9;
                case KEY_NUM4:
                    return 10;
                case KEY_NUM5:
                    return 11;
                case KEY_NUM6:
                    return 12;
                case KEY_NUM7:
                    return 13;
                case KEY_NUM8:
                    return 14;
                case KEY_NUM9:
                    return 15;
                case KEY_POUND:
                    return 17;
                case 21:
                    return 18;
                case 22:
                    return 19;
                case KEY_STAR:
                    return 16;
            }
        }
        return 0;
    }

    public static int rgb(int r, int g, int b) {

        // Masks each channel to 8 bits and packs 0xRRGGBB, e.g. rgb(255, 128, 0) is 0xFF8000 and
        // 256 wraps to 0.
        return (((r&0xff)<<16)+((g&0xff)<<8)+(b&0xff));

    }
}
