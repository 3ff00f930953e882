/*
 * Runs a ski-jumping game on a fixed 120 by 120 playfield centred on the screen. loadResources
 * fills the sounds, images, byte tables and saved records. After that, each updateGame call reads
 * queued and pressed key bits and advances whichever gameState blocks match. Those states run
 * through the menu, jumper choice, cup intro, inrun, takeoff, flight, landing, results, standings
 * and end screens. paint draws the same static fields and uses flags[1..4] as redraw requests,
 * which updateGame clears after the repaint it triggers. The scores array is both the live cup
 * tally (slots 0..3) and the saved records, written as 13 numbered records to one record store.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game screen run as a state machine on gameState. updateGame advances one tick of the current
 * state, and paint draws it. Most fields are static, so they are shared by every instance.
 */
public class SkiJumpCanvas extends SoftKeyCanvas {

    /**
     * Midlet instance used to return to its menu, to vibrate and to check whether music is on.
     */
    private static JMP app;
    /**
     * While true, paint draws only the pause box, and key presses page through it instead of
     * reaching the game.
     */
    public boolean paused;
    /**
     * Picks which four-line text page the pause box shows. The first press while paused clears it,
     * and the second press resumes.
     */
    public boolean pauseResumeSelected;
    public boolean visible;
    /**
     * Guards requestRepaint against re-entry while a synchronous repaint is being serviced.
     */
    public boolean repainting;
    private Sound themeSound;
    private Sound wincupSound;
    private Sound wingameSound;
    private Sound lostSound;
    /**
     * Opened on the JMP.spf resource, read once in a fixed order by loadResources, then closed.
     */
    private static DataInputStream dataStream;
    private static int fontFace = Font.FACE_PROPORTIONAL;
    private static int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    private static int anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
    private static Font font;
    private static Random random;
    /**
     * Indexed by competitors[0], so it needs one entry for each selectable jumper 0..7.
     */
    private static String[] jumperNames =
            {
                "Ogawa", "Steve", "Ritva", "Maria", "Sven", "Mika", "Daniela", "Max"
            };
    private static String commonStrings[] = null;
    private static String specificStrings[] = null;
    /**
     * Scratch string, kept in a field so its length can be measured right after it is built inside
     * a drawText call.
     */
    private String text;
    /**
     * State selector. -10 means not yet loaded, -1 shows the loading bar, -100 makes paint hand
     * control back to the app menu, and the positive values are game screens.
     */
    private static int gameState;
    /**
     * Starts at a value no state uses, so the first paint always counts as a state change and sets
     * the soft-key labels.
     */
    private static int lastPaintedState = -1000;
    /**
     * Inner width of the loading bar frame. Each caller picks it to equal the total progress its
     * loads add, for example 10 images times 4, plus 8, 4 and 4, gives 56 in loadResources.
     */
    private int loadBarWidth;
    /**
     * Filled width of the loading bar in pixels, raised by addLoadProgress.
     */
    private int loadProgress;
    /**
     * 48 image slots. 0..9 come from loadResources, 10..17 are loaded before the first normal game
     * or records view, 18..36 before the first jump, and 37..47 hold the chosen jumper's poses.
     */
    private static Image images[];
    private static Image startImage;
    /**
     * Meaning depends on the state: menu item 0..2, jumper grid cell 0..7, count of revealed rows
     * in 200, 850 and 999, or the yes/no choice in 950.
     */
    private static int cursor;
    /**
     * paint turns a nonzero value into a full redraw and resets it to zero.
     */
    private static int dirtyFlag;
    private static int cupNumber;
    /**
     * Tick counter inside the current state. Most transitions reset it to 0.
     */
    private static int frame;
    /**
     * Horizontal shift of the hill drawing. It is negative while the jumper is in the air and
     * moves the slope left.
     */
    private static int hillOffset;
    /**
     * Vertical phase 0..31 of the scrolling speed lines, wrapped by adding 32. prevLineY keeps the
     * last phase so paint can erase the old lines.
     */
    private static int lineY;
    private static int prevLineY;
    /**
     * Sum of speed over the inrun and takeoff. The takeoff table is drawn only while it lies
     * between 298 and 404.
     */
    private static int runDistance;
    /**
     * Inrun speed, ramped from 0 to 10 over the first 30 ticks of state 400.
     */
    private static int speed;
    /**
     * Before takeoff, a meter cycling 0, 5 .. 50, 0 until frozen. From takeoff on, the flight
     * power that drains each tick and ends the flight at 0.
     */
    private static int power;
    /**
     * Wind values come from pickRandomWind. Direction is 0..7, strength 1..3, windTimer counts
     * ticks to the next change, and gustPeriod is the tick period of an extra power loss.
     */
    private static int windDirection;
    private static int windStrength;
    private static int windTimer;
    private static int gustPeriod;
    /**
     * Sideways balance of the jumper in flight, clamped to -32..32 and drawn as a marker on the
     * balance bar.
     */
    private static int balance;
    /**
     * Balance change per flight tick caused by the wind, signed by direction and scaled per
     * jumper.
     */
    private static int windDrift;
    /**
     * Slots 0..3 hold the current cup points of the player and three opponents. Slot 4 is the best
     * distance, 5 the best cup score, 8 and 9 the jumper of the distance and high-score records,
     * and 12 the high score.
     */
    private static int scores[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Sum of cup scores in the current game. saveHighScores compares it with the high score.
     */
    private static int totalPoints = 0;
    /**
     * Jump within the current cup, 1 or 2. Reaching 3 ends the cup.
     */
    private static int jumpNumber;
    /**
     * Jump length in tenths of a metre, so 1234 is shown as 123.4m.
     */
    private static int distance;
    /**
     * Ticks spent in flight. It divides faultCount when style points are worked out.
     */
    private static int flightTicks;
    private static int stylePoints;
    private static int faultCount;
    /**
     * Distance of the first jump of the cup, kept so updateScores can take the longer of the two.
     */
    private static int firstJumpDistance;
    /**
     * Offset into the hint strings starting at specificStrings[26], advanced as the practice run
     * moves on.
     */
    private static int tutorialStep;
    /**
     * Offset added to the jumper sprite's x and y in the landing and end screens.
     */
    private static int jumperOffset;
    /**
     * tableOffset slides the takeoff table image sideways during the inrun. tableShift moves it
     * further left during takeoff.
     */
    private static int tableOffset;
    private static int tableShift;
    /**
     * Set to 1 once all five cups are won. It lets the grid cursor go past the last cell to choose
     * jumper 7.
     */
    private static int gameCompleted;
    /**
     * Top-left of the 120 by 120 playfield on screen. For example, a screen 128 wide gives
     * origin[0] = 4.
     */
    private static int origin[];
    private static int colors[];
    /**
     * [0] is the bits held this tick, [1] the bits newly pressed this tick, [2] the bits held last
     * tick, and [3] the bits queued by onKeyAction for the next updateGame.
     */
    private static int keys[];
    /**
     * Four column x positions followed by two row y positions of the 4 by 2 jumper grid.
     */
    private static int iconPositions[];
    /**
     * x,y pairs per jumper that place image 47 relative to image 45 on the winner screens.
     */
    private static int headOffsets[];
    /**
     * [0] is the player's jumper and [1..3] the opponents in the current cup.
     */
    private static int competitors[];
    /**
     * Entries 0..4 are frame thresholds for revealing the rows of the cup intro. Entries 5..10 are
     * three x,y pairs of boxes that hide the jump result until revealed.
     */
    private static int revealTable[];
    /**
     * 60 entries. Entries cup*6 + 0..5 are base points for the three opponents on jump 1 and jump
     * 2, and entries 30 + cup*6 + 0..5 are the matching random spreads.
     */
    private static int opponentTable[];
    /**
     * Indexed as windStrength*2 plus -2, -1, 4 and 5. With strength 1..3 this uses entries 0..5
     * for the bar x positions and 6..11 for the zone widths, which also serve as the balance
     * limits.
     */
    private static int balanceZones[];
    /**
     * Flight power per jumper, used instead of 60 when the takeoff meter is frozen exactly at 50.
     */
    private static int jumperPower[];
    /**
     * 8 jumpers times 3 wind strengths, indexed as jumper*3 + strength - 1.
     */
    private static int windEffect[];
    /**
     * Three triples of x, y and width for boxes that hide the final record lines until revealed.
     */
    private static int finalMasks[];
    /**
     * Scratch shared by several states. It holds tick counters, distance points, the sorted
     * standings in 0..7 with sort temporaries in 8 and 9 and the player's rank in 10, and the
     * sprite position in state 888.
     */
    private static int work[];
    /**
     * 1 forces a full redraw, and 2, 3 and 4 request partial ones, with 4 for the hill backdrop.
     * 11 marks one-shot setup or a frozen meter, 12 is the bonus press in flight or landing, 13
     * means the hidden jumper is chosen, 14 means practice mode, 15 shows the hint box, 16 means a
     * hint pause is pending, and 17 means the jumper images were loaded before.
     */
    private static boolean flags[];

    /**
     * Allocates the tables that loadResources fills, centres the playfield and sets the soft-key
     * style. It leaves gameState at -10 until loadResources runs.
     */
    public SkiJumpCanvas() {
        System.gc();
        origin = new int[3];
        colors = new int[6];
        keys = new int[4];
        iconPositions = new int[6];
        headOffsets = new int[16];
        competitors = new int[8];
        revealTable = new int[11];
        opponentTable = new int[60];
        balanceZones = new int[12];
        jumperPower = new int[8];
        windEffect = new int[24];
        finalMasks = new int[9];
        work = new int[11];
        flags = new boolean[19];
        paused = false;
        pauseResumeSelected = true;
        visible = true;
        repainting = false;
        // Centres the 120 by 120 playfield. For example, a 176 by 208 screen gives origin (28,
        // 44).
        origin[0] = (getWidth() - 120) / 2;
        origin[1] = (getHeight() - 120) / 2;
        colors[0] = 0xffffff;
        colors[1] = 0xffa631;
        colors[2] = 0xb5caff;
        colors[3] = 0xff5f3f;
        colors[4] = 0xff3f5f;
        softKeyHeight = 14;
        lineColor = rgb(0, 0, 0);
        barColor = rgb(0xff, 0xff, 0xff);
        textColor = rgb(0, 0, 0);
        keyFillColor = rgb(0xc8, 0xde, 0xff);
        setPadding(4, 4);
        app = (JMP) AppMidlet.getInstance();
        commonStrings = JMP.textBundle.getStrings("strCommon");
        specificStrings = JMP.textBundle.getStrings("strSpecific");
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Stays at -10 until loadResources moves it to -1 for the loading bar.
        gameState = -10;
        // Seeded from the clock, so wind, opponent scores and random jumper picks differ between
        // runs.
        random = new Random((new Date()).getTime());
    }

    public void loadResources() {
        // Makes the first paint clear the whole screen.
        flags[1] = true;
        try {
            System.gc();
            themeSound = new Sound(readResource("/sounds/theme.ott"), Sound.FORMAT_TONE);
            wincupSound = new Sound(readResource("/sounds/wincup.ott"), Sound.FORMAT_TONE);
            wingameSound = new Sound(readResource("/sounds/wingame.ott"), Sound.FORMAT_TONE);
            lostSound = new Sound(readResource("/sounds/lost.ott"), Sound.FORMAT_TONE);
            dataStream = new DataInputStream(getClass().getResourceAsStream("JMP.spf"));
            // Switches paint to the loading bar before the slow image loads, so each
            // addLoadProgress call can repaint it.
            gameState = -1;
            loadBarWidth = 56;
            loadProgress = 0;
            images = new Image[48];
            // Slots not loaded here stay null so later loaders can tell which ranges still need
            // loading.
            for (int index = 0; index < 48; ++index) {
                images[index] = null;
            }

            for (int index = 0; index < 10; ++index) {
                images[index] = Image.createImage("/images/img" + index + ".png");
                addLoadProgress(4);
                System.gc();
            }

            startImage = Image.createImage("/images/start.png");
            addLoadProgress(8);

            // The table reads must stay in this order and these lengths (6, 11, 60, 16, 12, 8, 24
            // and 9 bytes, 146 in all) because the data stream is read straight through. readByte
            // gives signed values from -128 to 127.
            int index;
            for (index = 0; index < 6; ++index) {
                iconPositions[index] = dataStream.readByte();
            }

            for (index = 0; index < 11; ++index) {
                revealTable[index] = dataStream.readByte();
            }

            for (index = 0; index < 60; ++index) {
                opponentTable[index] = dataStream.readByte();
            }

            for (index = 0; index < 16; ++index) {
                headOffsets[index] = dataStream.readByte();
            }

            for (index = 0; index < 12; ++index) {
                balanceZones[index] = dataStream.readByte();
            }

            for (index = 0; index < 8; ++index) {
                jumperPower[index] = dataStream.readByte();
            }

            for (index = 0; index < 24; ++index) {
                windEffect[index] = dataStream.readByte();
            }

            for (index = 0; index < 9; ++index) {
                finalMasks[index] = dataStream.readByte();
            }

            addLoadProgress(4);
            dataStream.close();
            RecordStore store = null;
            try {
                // Records 1..13 map to scores[0..12] as decimal text. If the store or any record
                // is missing, the catch leaves the remaining slots at their current values.
                store = RecordStore.openRecordStore("skijumping_high", false);
                for (int record = 0; record < scores.length; ++record) {
                    scores[record] = Integer.parseInt(new String(store.getRecord(record + 1)));
                }
            } catch (Exception e) {
            } finally {
                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception e) {
                    }
                }

            }
            addLoadProgress(4);
        } catch (Exception e) {
        }

        resetMenu();
        playSound(themeSound);
    }

    /**
     * Loads images[first..last] that are still null and adds progressStep per slot, loaded or not.
     * The first failure stops the range and leaves the later slots null.
     */
    public void loadImageRange(int first, int last, int progressStep) {
        try {
            for (int index = first; index <= last; ++index) {
                System.gc();
                if (images[index] == null) {
                    images[index] = Image.createImage("/images/img" + index + ".png");
                }

                addLoadProgress(progressStep);
            }

        } catch (Exception e) {
            return;
        }
    }

    public void loadSelectedImages() {
        // Frees the old per-jumper images before collecting garbage, so there is room for the new
        // jumper's set.
        images[45] = null;
        images[46] = null;
        images[47] = null;
        System.gc();

        try {
            // The pose slots 41..44 follow the jumper's pose group, as loadJumperImages fills them.
            int[] poses = competitors[0] == 1 || competitors[0] == 4 || competitors[0] == 5 ? new int[] {45, 46, 43, 47} : new int[] {41, 42, 43, 44};
            for (int index = 0; index < 4; ++index) {
                images[41 + index] = Image.createImage("/images/img" + poses[index] + ".png");
            }

            // Then the three per-jumper slots. For jumper 3 these are img51, img62 and img63.
            images[45] = Image.createImage("/images/img" + (48 + competitors[0]) + ".png");
            // These two follow the same 56 + 2*jumper numbering that loadJumperImages uses for its
            // last two slots.
            images[46] = Image.createImage("/images/img" + (56 + competitors[0] * 2) + ".png");
            images[47] = Image.createImage("/images/img" + (57 + competitors[0] * 2) + ".png");
        } catch (Exception e) {
        }

    }

    /**
     * Fills slots 37..47 in order, using work[0] as the next slot, and adds 1 progress per image,
     * 11 in all. Together with the 57 from images 18..36 this fills the 68-wide bar.
     */
    public void loadJumperImages() {
        try {
            work[0] = 0;

            // On later calls flags[17] is set, so slots 37..47 are cleared first to free memory.
            for (int index = 0; index < 11 && flags[17]; ++index) {
                images[37 + index] = null;
            }

            for (int index = 0; index < 4; ++index) {
                System.gc();
                images[37 + work[0]] = Image.createImage("/images/img" + (37 + index) + ".png");
                addLoadProgress(1);
                work[0]++;
            }

            // jumpers 1, 4 and 5 use a shifted set of pose images
            int offset = 0;
            if (competitors[0] == 1 || competitors[0] == 4 || competitors[0] == 5) {
                offset = 4;
            }

            for (int index = 0; index < 5; ++index) {
                System.gc();
                if (index < 4) {
                    // With offset 4 the four pose slots get img45, img46, img43 and img47. Index 2
                    // takes img43, and dropping offset to 3 makes index 3 use 41+3+3.
                    if (offset != 0 && index == 2) {
                        images[37 + work[0]] = Image.createImage("/images/img" + (41 + index) + ".png");
                        --offset;
                    } else {
                        images[37 + work[0]] = Image.createImage("/images/img" + (41 + index + offset) + ".png");
                    }
                } else {
                    images[37 + work[0]] = Image.createImage("/images/img" + (48 + competitors[0]) + ".png");
                }

                work[0]++;
                addLoadProgress(1);
            }

            for (int index = 0; index < 2; ++index) {
                System.gc();
                images[37 + work[0]] = Image.createImage("/images/img" + (56 + index + competitors[0] * 2) + ".png");
                work[0]++;
                addLoadProgress(1);
            }

            flags[17] = true;
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * Progress still accumulates outside state -1 but only repaints while the loading bar is
     * shown.
     */
    public void addLoadProgress(int value) {
        loadProgress += value;
        if (gameState != -1) {
            return;
        }

        requestRepaint();
    }

    /**
     * Math.abs of a remainder by n gives 0..n-1, so direction is 0..7, strength 1..3 and the timer
     * 10..20.
     */
    public void pickRandomWind() {
        windDirection = Math.abs(random.nextInt() % 8);
        windStrength = 1 + Math.abs(random.nextInt() % 3);
        windTimer = 10 + Math.abs(random.nextInt() % 11);
        gustPeriod = 13;
        // Directions 0, 1 and 7 get period 255, direction 3 gets 5 + 2*strength (7, 9 or 11), and
        // the rest keep 13.
        if (windDirection == 0 || windDirection == 1 || windDirection == 7) {
            gustPeriod = 255;
        }

        if (windDirection > 2 && windDirection < 4) {
            gustPeriod = 5 + windStrength * 2;
        }

        windDrift = 0;
        // Directions 1..3 give sign +1 and 5..7 give -1 through 1 - 2*(d/4), while 0 and 4 give no
        // drift. For example, direction 6 with strength 2 for jumper 3 gives -windEffect[10].
        if (windDirection != 0 && windDirection != 4) {
            windDrift = (1 - 2 * (windDirection / 4)) * windEffect[competitors[0] * 3 + windStrength - 1];
        }

    }

    /**
     * Only action 0 is handled. Pending keys are moved into keys[3] so the next updateGame sees
     * them even if the press was short.
     */
    public void onKeyAction(int action, int keyCode) {
        if (action == 0) {
            keys[3] = takePendingKeys();
            // Codes 21 and 22 are the left and right soft keys here.
            boolean leftSoftKey = keyCode == 21;
            boolean rightSoftKey = keyCode == 22;
            // While paused, the first press turns the pause page and the second resumes. Resuming
            // also asks for the hill backdrop to be redrawn through flags[4].
            if (paused) {
                if (pauseResumeSelected) {
                    pauseResumeSelected = false;
                    requestRepaint();
                } else {
                    paused = false;
                    pauseResumeSelected = true;
                    setSoftKeyLabels(JMP.textBundle.getStrings("cmdOK")[0], JMP.textBundle.getStrings("cmdBack")[0]);
                    flags[4] = true;
                    requestRepaint();
                }

            } else {
                if (gameState == 0) {
                    if (rightSoftKey) {
                        keys[3] = 0;
                        // -100 makes the next paint hand control to the app menu.
                        gameState = -100;
                    } else if (leftSoftKey) {
                        // Both starts go through startNormalGame, so the cursor's current menu
                        // item is ignored here.
                        startNormalGame();
                    } else if (keyCode == 5 || keyCode == 20) {
                        startNormalGame();
                    } else if (gameState < 350 || gameState >= 800) {
                        stopAnimation();
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (gameState == 100 || gameState == 200) {
                    if (rightSoftKey) {
                        resetMenu();
                    }

                    if (leftSoftKey) {
                        // Bit 0x100000 is part of the masks 0x100020 and 0x300020 tested in
                        // updateGame, so this acts as that press.
                        updateGame(0x100000);
                    } else if (gameState < 350 || gameState >= 800) {
                        stopAnimation();
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (gameState == 1000) {
                    if (leftSoftKey) {
                        gameState = -100;
                    } else if (gameState < 350 || gameState >= 800) {
                        stopAnimation();
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (flags[14]) {
                    if (leftSoftKey) {
                        gameState = -100;
                    } else {
                        stopAnimation();
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (gameState >= 800) {
                    if (rightSoftKey) {
                        resetMenu();
                    }

                    if (leftSoftKey) {
                        updateGame(0x100000);
                    } else if (gameState < 350 || gameState >= 800) {
                        stopAnimation();
                        startAnimation(fadeDelay, defaultSlideSteps);
                    }
                } else if (leftSoftKey) {
                    updateGame(0x100000);
                } else if (rightSoftKey) {
                    resetMenu();
                } else if (keyCode == 0) {
                    // Key code 0 pauses only in the states reached through this last branch.
                    pauseGame();
                }

            }
        }
    }

    /**
     * Returns to the title menu without resetting the scores or the cup.
     */
    public void resetMenu() {
        work[0] = 0;
        flags[0] = false;
        gameState = 0;
    }

    /**
     * Each start method sets the menu cursor and then calls updateGame with -10, which the state 0
     * block treats as confirming that item.
     */
    public void startNormalGame() {
        gameState = 0;
        cursor = 0;
        updateGame(-10);
    }

    public void startPracticeGame() {
        gameState = 0;
        cursor = 1;
        updateGame(-10);
    }

    /**
     * Cursor 2 sends updateGame to the records screen, state 1000.
     */
    public void showRecords() {
        gameState = 0;
        cursor = 2;
        updateGame(-10);
        flags[1] = true;
    }

    /**
     * Ends a game by going to the records screen.
     */
    public void restartGame() {
        showRecords();
    }

    public void pauseGame() {
        if (gameState == 300) {
            requestRepaint();
        }

        // Clearing keys stops a press held at pause time from acting after resume.
        clearKeyState();
        paused = true;
        requestRepaint();
    }

    /**
     * Draws the pause box and four lines of text, from specificStrings 40..43 or 44..47 depending
     * on the page.
     */
    public void drawMenuBox(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(colors[0]);
        int left = 4;
        int top = 27;
        int right = 117;
        int bottom = 89;
        int padding = 5;
        int lineHeight = 13;
        graphics.fillRect(left, top, right - left, bottom - top);
        graphics.setColor(0x000000);
        graphics.drawRoundRect(left, top, right - left, bottom - top, 7, 7);

        for (int idx = 0; idx < 4; idx++) {
            if (pauseResumeSelected) {
                graphics.drawString(specificStrings[40 + idx], left + padding, top + 7 + lineHeight * idx, anchorTopLeft);
            } else {
                graphics.drawString(specificStrings[44 + idx], left + padding, top + 7 + lineHeight * idx, anchorTopLeft);
            }
        }

        setSoftKeyLabels(JMP.textBundle.getStrings("cmdContinue")[0], null);
    }

    /**
     * Each state block runs only if gameState matches when it is reached. A block that changes
     * state without returning lets the next matching block run in the same call, as 300 does into
     * 350 and 600 into 700. Blocks that return skip the repaint at the end.
     */
    public void updateGame(int input) {
        keys[0] = keys[3] | input | takePendingKeys();
        // keys[1] keeps only the bits not held last tick. For example, holding 0x20 for two ticks
        // sets it in keys[1] only on the first tick.
        keys[1] = keys[0] & ~keys[2];
        keys[2] = keys[0];
        keys[3] = 0;
        // In practice mode after the cup intro, player input is ignored and the autopilot below
        // writes keys itself.
        if (flags[14] && gameState > 200) {
            keys[0] = 0;
            keys[1] = 0;
        }

        if (gameState == 0) {
            // Mask 0x20004 moves the cursor back and 0x80100 moves it forward, wrapping over the
            // three menu items.
            if ((keys[1] & 0x20004) != 0) {
                cursor--;
                if (cursor < 0) {
                    cursor = 2;
                }
            }

            if ((keys[1] & 0x80100) != 0) {
                cursor = (cursor + 1) % 3;
            }

            // Only the -10 confirm leaves the menu. Other calls just move the cursor.
            if (input == -10) {
                flags[14] = false;
                if (cursor == 2) {
                    gameState = 1000;
                } else {
                    // The first normal game loads the jumper banners first. The pause keeps the
                    // 40-wide bar on screen for a moment.
                    if (images[10] == null && cursor == 0) {
                        gameState = -1;
                        loadBarWidth = 40;
                        loadProgress = 0;
                        loadImageRange(10, 17, 5);

                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                        }
                    }

                    keys[3] = 0;
                    gameState = 100;
                    flags[13] = false;
                    if (cursor == 1) {
                        // Waits in state -1 while its images load: in state 100 the game loop
                        // would run the selection, taking jumper 1 from the cursor, and paint it
                        // without images 10..17.
                        gameState = -1;
                        competitors[0] = 0;
                        lineY = 0;
                        runDistance = 0;
                        hillOffset = 0;
                        frame = 0;
                        tableOffset = 59;
                        jumperOffset = 0;
                        flags[14] = true;
                        // Practice loads the scene and pose images it needs, then starts straight
                        // at the wind wait of the first jump.
                        if (images[18] == null) {
                            loadBarWidth = 68;
                            loadProgress = 0;
                            gameState = -1;
                            loadImageRange(18, 36, 3);
                        }

                        if (images[45] == null) {
                            loadJumperImages();
                        } else {
                            loadSelectedImages();
                        }

                        gameState = 350;
                        pickRandomWind();
                    }

                    tutorialStep = 0;
                }

                // The grid cursor starts on the first jumper and its slide-in animation restarts.
                cursor = 0;
                frame = 0;
                return;
            }
        }

        if (gameState == 100) {
            // Frame counts 0..4 and drives the slide-in of the chosen jumper's icon and banner in
            // paint.
            if (frame < 4) {
                ++frame;
            }

            if (!flags[13]) {
                if ((keys[1] & 0x20004) != 0) {
                    // The grid is 4 columns by 2 rows, so a row move is plus or minus 4 and a
                    // column move is plus or minus 1. The wrap below maps, for example, 1 - 4 = -3
                    // to 5.
                    cursor -= 4;
                    frame = 0;
                    flags[1] = true;
                }

                if ((keys[1] & 0x80100) != 0) {
                    // Once all cups are won, moving down from cell 7 selects the hidden jumper 7
                    // instead of wrapping.
                    if (gameCompleted != 0) {
                        if (cursor != 7 && !flags[13]) {
                            cursor += 4;
                        } else {
                            flags[13] = true;
                        }
                    } else {
                        cursor += 4;
                    }

                    frame = 0;
                    flags[1] = true;
                }

                if ((keys[1] & 0x10092) != 0) {
                    --cursor;
                    frame = 0;
                    flags[1] = true;
                }

                if ((keys[1] & 0x40248) != 0) {
                    ++cursor;
                    frame = 0;
                    flags[1] = true;
                }
            } else if ((keys[1] & 0xf03de) != 0) {
                flags[13] = false;
            }

            cursor %= 8;
            if (cursor < 0) {
                cursor += 8;
            }

            // Cell 7 rerolls a random jumper 0..6 on every tick it stays selected, so the pick is
            // whatever is shown when confirmed.
            if (cursor == 7) {
                competitors[0] = Math.abs(random.nextInt() % 7);
            } else {
                competitors[0] = cursor;
            }

            if (flags[13]) {
                competitors[0] = 7;
            }

            flags[1] = true;
            // Confirming starts cup 1 of a new game. The images still missing are loaded first,
            // then the cup intro state 200 follows.
            if ((keys[1] & 0x100020) != 0) {
                requestRepaint();
                totalPoints = 0;
                cupNumber = 1;
                if (images[18] == null) {
                    loadBarWidth = 68;
                    loadProgress = 0;
                    gameState = -1;
                    loadImageRange(18, 36, 3);
                }

                if (images[45] == null) {
                    loadJumperImages();
                } else {
                    loadSelectedImages();
                }

                flags[11] = true;
                frame = 0;
                gameState = 200;
                cursor = 0;
                jumpNumber = 1;
                return;
            }
        }

        if (gameState == 200) {
            if (flags[11]) {
                // pick three distinct opponents; only entry 7 may repeat
                int slot = 1;
                // Cup 5 always puts jumper 7 in slot 1. The inner loop rejects a pick equal to any
                // earlier slot, the player included, unless the pick is 7.
                while (slot < 4) {
                    int pick = Math.abs(random.nextInt() % 7);
                    if (slot == 1 && cupNumber == 5) {
                        pick = 7;
                    }

                    int other;
                    for (other = 0; other < slot && (pick != competitors[other] || pick == 7); ++other) {
                    }

                    if (other == slot) {
                        competitors[slot] = pick;
                        ++slot;
                    }
                }

                flags[11] = false;
            }

            ++frame;
            // One more standings row appears each time frame passes revealTable[cursor], up to all
            // five.
            if (cursor < 5 && revealTable[cursor] < frame) {
                ++cursor;
            }

            flags[1] = true;
            // Starting the jump is only accepted once all rows are revealed. Each opponent's
            // first-jump points are 15 + base + a random 0..spread-1, so the spread entries must
            // be nonzero or the remainder throws.
            if ((keys[1] & 0x300020) != 0 && cursor == 5) {
                gameState = 300;
                scores[0] = 0;
                scores[1] = 15 + opponentTable[(cupNumber - 1) * 6] + Math.abs(random.nextInt() % opponentTable[30 + (cupNumber - 1) * 6]);
                scores[2] = 15 + opponentTable[1 + (cupNumber - 1) * 6] + Math.abs(random.nextInt() % opponentTable[31 + (cupNumber - 1) * 6]);
                scores[3] = 15 + opponentTable[2 + (cupNumber - 1) * 6] + Math.abs(random.nextInt() % opponentTable[32 + (cupNumber - 1) * 6]);
                flags[11] = true;
                frame = 0;
                return;
            }
        }

        if (gameState == 300) {
            // One-shot reset of the inrun drawing on the first tick of each jump, requested by
            // flags[11].
            if (flags[11]) {
                lineY = 0;
                runDistance = 0;
                hillOffset = 0;
                frame = 0;
                tableOffset = 59;
                jumperOffset = 0;
                flags[11] = false;
            }

            // After 25 intro ticks this falls straight into the state 350 block in the same call,
            // with the wind timer at 0.
            if (frame > 24) {
                gameState = 350;
                pickRandomWind();
                windTimer = 0;
                frame = 0;
                flags[1] = true;
            } else {
                ++frame;
            }
        }

        if (gameState == 350) {
            flags[2] = true;
            flags[15] = false;
            // Practice autopilot. After 55 ticks it presses the jump key itself with calm wind: no
            // drift and a gust period of 255.
            if (flags[14] && frame > 54) {
                keys[1] = 0x100020;
                windDirection = 0;
                windStrength = 1;
                gustPeriod = 255;
                windDrift = 0;
                flags[15] = false;
            }

            // Starting the inrun gives the wind timer 10..20 ticks and clears the meter and
            // balance.
            if ((keys[1] & 0x300020) != 0) {
                gameState = 400;
                windTimer = 10 + Math.abs(random.nextInt() % 11);
                frame = 0;
                balance = 0;
                tableShift = 0;
                power = 0;
                flags[1] = true;
                flags[11] = false;
                return;
            }

            // windTimer is a 0..4 counter here, re-rolling the wind every 5 ticks. The value
            // pickRandomWind sets is overwritten straight after.
            windTimer = (windTimer + 1) % 5;
            if (windTimer == 0) {
                pickRandomWind();
                windTimer = 0;
            }

            ++frame;
            // Practice shows hint 0 during ticks 25..39 and hint 1 from tick 40.
            if (flags[14] && frame > 24 && frame < 40) {
                flags[15] = true;
            }

            if (flags[14] && frame > 39) {
                tutorialStep = 1;
                flags[15] = true;
            }
        }

        if (gameState == 400) {
            ++frame;
            // Integer ramp, for example frame 15 gives 5 and frame 30 reaches 10. The summed
            // distance is 145 at frame 30, then grows by 10 per tick.
            if (frame < 31) {
                speed = 10 * frame / 30;
            }

            prevLineY = lineY;
            lineY -= speed;
            if (lineY < 0) {
                lineY += 32;
            }

            runDistance += speed;
            // From frame 46 the run passes 297, and the takeoff table starts sliding in by 10
            // pixels per tick.
            if (runDistance > 297) {
                tableOffset -= 10;
                flags[1] = true;
            }

            // From frame 48 the power meter runs, covering 5, 10, 15 and 20 before takeoff. A
            // press freezes it by setting flags[11].
            if (runDistance > 317 && !flags[11]) {
                power = (power + 5) % 55;
                if ((keys[1] & 0x100020) != 0) {
                    flags[11] = true;
                }
            }

            // The inrun always lasts 51 ticks. In practice, flags[16] makes the takeoff start with
            // a hint pause.
            if (frame == 51) {
                jumperOffset = 0;
                requestRepaint();
                gameState = 500;
                frame = 0;
                speed = 1;
                tableOffset = -2;
                work[0] = 0;
                flags[16] = flags[14];
                tutorialStep = 2;
                return;
            }
        }

        if (gameState == 500) {
            flags[1] = true;
            // Normal takeoff ticks. Otherwise this is a 15-tick hint pause that then advances
            // tutorialStep.
            if (!flags[16]) {
                prevLineY = lineY;
                lineY -= speed;
                runDistance += 3 * speed;
                // The meter also freezes when it wraps to 0, which gives the weakest takeoff.
                if ((keys[1] & 0x100020) != 0 || power == 0) {
                    flags[11] = true;
                }

                if (lineY < 0) {
                    lineY += 32;
                }

                if (!flags[11]) {
                    power = (power + 5) % 55;
                }

                // In practice the meter is frozen automatically when it reaches 50.
                if (power == 50 && flags[14] && !flags[11]) {
                    flags[11] = true;
                    flags[16] = true;
                }

                ++frame;
                hillOffset = -(100 * frame) / 10;
                tableShift = 3 * frame;
                if (frame == 11) {
                    requestRepaint();
                    // Frozen meter value p maps to 60*(50+p)/100: 0 gives 30, 20 gives 42 and 50
                    // gives 60. 60 is then replaced by the jumper's own power.
                    power = 60 * (50 + power) / 100;
                    speed = 10;
                    gameState = 600;
                    frame = 0;
                    distance = 0;
                    hillOffset = -100;
                    lineY = 0;
                    flightTicks = 0;
                    faultCount = 0;
                    flags[3] = true;
                    flags[12] = false;
                    flags[16] = flags[14];
                    if (power == 60) {
                        power = jumperPower[competitors[0]];
                    }

                    return;
                }
            } else {
                flags[15] = true;
                work[0] = (work[0] + 1) % 15;
                if (work[0] == 0) {
                    ++tutorialStep;
                    flags[15] = false;
                    flags[16] = false;
                }
            }
        }

        // Flight tick. Distance grows with power, the wind and balance drain power, and power 0
        // moves on to landing.
        if (gameState == 600) {
            ++frame;
            ++flightTicks;
            flags[1] = true;
            prevLineY = lineY;
            lineY -= speed;
            if (lineY < 0) {
                lineY += 32;
            }

            flags[15] = false;
            // Practice pauses for a hint at these four flight ticks.
            if (flags[14] && (frame == 11 || frame == 12 || frame == 22 || frame == 23)) {
                gameState = 650;
                work[0] = 0;
                flags[15] = true;
                return;
            }

            // Power 42, for example, adds 35, that is 3.5 m per tick.
            distance += 5 * power / 6;
            --windTimer;
            if (windTimer <= 0) {
                pickRandomWind();
            }

            // Every third tick, a balance beyond half of zone+5 costs power. Beyond half of zone+4
            // it also counts a fault and costs more.
            if (frame % 3 == 0) {
                int zone = windStrength * 2;
                if (Math.abs(balance) > balanceZones[zone + 5] / 2) {
                    --power;
                }

                if (Math.abs(balance) > balanceZones[zone + 4] / 2) {
                    ++faultCount;
                    --power;
                }
            }

            if (frame % gustPeriod == 0) {
                --power;
            }

            --power;
            if (flags[12]) {
                --power;
            }

            // Practice autopilot steers back toward centre once balance passes 10 either way.
            if (flags[14] && Math.abs(balance) > 10) {
                if (balance < 0) {
                    keys[0] = 0x40248;
                } else if (balance > 0) {
                    keys[0] = 0x10092;
                }
            }

            // Each steering key pushes by |windDrift| + 1, so steering can always overcome the
            // drift.
            int steer = 0;
            if ((keys[0] & 0x10092) != 0) {
                steer -= Math.abs(windDrift) + 1;
            }

            if ((keys[0] & 0x40248) != 0) {
                steer += Math.abs(windDrift) + 1;
            }

            // These bits set the flight bonus, which costs 1 more power per tick here and later
            // adds 8 style points.
            if ((keys[1] & 0x180120) != 0) {
                flags[12] = true;
            }

            balance += windDrift + steer;
            // Clamps to plus or minus 32, for example 40 becomes 32*40/40 = 32.
            if (Math.abs(balance) > 32) {
                balance = 32 * balance / Math.abs(balance);
            }

            // In practice, power falling to 10 gives one last hint pause.
            if (power <= 10 && flags[16]) {
                frame = 0;
                gameState = 650;
                flags[16] = false;
            }

            if (power <= 0) {
                gameState = 700;
                frame = 30;
                power = 0;
                work[0] = 0;
            }

            // Power 60 puts the hill at -200 and power 30 at -100, so the slope scrolls back as
            // the jumper sinks.
            hillOffset = -200 * power / 60;
        }

        if (gameState == 650) {
            flags[15] = true;
            // Each hint shows for 16 ticks. At step 9 the state stays at 650, otherwise flight
            // resumes with the bonus flag set.
            work[0] = (work[0] + 1) % 16;
            if (work[0] == 0) {
                ++tutorialStep;
                if (tutorialStep == 9) {
                    return;
                }

                flags[12] = true;
                flags[15] = false;
                gameState = 600;
                return;
            }
        }

        // Landing runs frame from 30 down to 0 while jumperOffset slides the sprite down and right
        // by 5 per tick.
        if (gameState == 700) {
            flags[1] = true;
            prevLineY = lineY;
            --frame;
            if (frame <= 0) {
                work[0] = 0;
                // Distance points are 60 + 0.18 per tenth beyond 1200, floored at 0. For example,
                // 1000 gives 24 and 1300 gives 78.
                work[1] = 60 + (distance - 1200) * 18 / 100;
                if (work[1] < 0) {
                    work[1] = 0;
                }

                work[0] += work[1];
                // flightTicks is at least 1 here, since flight always counts a tick before
                // landing. For example, 6 faults in 60 ticks gives 45 plus 0..2.
                stylePoints = 50 - 50 * faultCount / flightTicks + Math.abs(random.nextInt() % 3);
                if (flags[12]) {
                    stylePoints += 8;
                }

                work[0] += stylePoints;
                scores[0] += work[0];
                frame = 0;
                gameState = 800;
                if (flags[14]) {
                    // Practice ends after its single jump and returns to the app menu.
                    gameState = -100;
                }

                return;
            }

            jumperOffset = 5 * (30 - frame);
            // Only jumpers 6 and 7 can earn the bonus late in the landing.
            if (frame > 19 && (keys[1] & 0x100020) != 0 && (competitors[0] == 7 || competitors[0] == 6)) {
                flags[12] = true;
            }

            // Counts 1..6 after the bonus. paint draws an effect for counts 1..5 and vibrates on
            // 1.
            if (work[0] < 6 && flags[12]) {
                work[0] += 1;
            }
        }

        if (gameState == 800) {
            flags[1] = true;
            // Frames 0..9 uncover the result boxes, one per three ticks.
            if (frame < 9) {
                ++frame;
            }

            if ((keys[1] & 0x300020) != 0) {
                frame = 0;
                gameState = 850;
                cursor = 0;

                int rank;
                int slot;
                // Copies the four scores and their jumpers into work[0..3] and work[4..7] for
                // sorting.
                for (rank = 0; rank < 4; ++rank) {
                    work[rank] = scores[rank];
                    work[4 + rank] = competitors[rank];
                }

                // insertion sort of the scores, highest first
                for (rank = 1; rank < 4; ++rank) {
                    // Insertion sort, highest first. The >= test moves a later entry above earlier
                    // equal ones, so ties go to the opponent over the player.
                    for (work[8] = work[rank], work[9] = work[4 + rank], slot = rank; slot > 0 && work[8] >= work[slot - 1]; --slot) {
                        work[slot] = work[slot - 1];
                        work[4 + slot] = work[slot + 3];
                    }

                    work[slot] = work[8];
                    work[4 + slot] = work[9];
                }

                rank = 0;

                // Counts positions until the player's jumper is found. work[10] is that rank, 0
                // for first place.
                for (slot = 0; slot < 4 && competitors[0] != work[4 + rank]; ++slot) {
                    ++rank;
                }

                work[10] = rank;
                return;
            }
        }

        if (gameState == 850) {
            flags[1] = true;
            // Reveals one standings row per three ticks, up to cursor 4.
            if (frame < 13) {
                ++frame;
                cursor = frame / 3;
            }

            if ((keys[1] & 0x300020) != 0) {
                ++jumpNumber;
                frame = 0;
                gameState = 300;
                flags[11] = true;
                cursor = 0;
                // After the second jump a winner goes to the cup win animation, anyone else to the
                // retry prompt.
                if (jumpNumber == 3) {
                    jumpNumber = 1;
                    if (work[10] == 0) {
                        gameState = 888;
                    } else {
                        gameState = 950;
                    }
                } else {
                    firstJumpDistance = distance;
                    // Second-jump opponent points are -3 + base + random spread, added to their
                    // first-jump totals.
                    scores[1] += -3 + opponentTable[3 + (cupNumber - 1) * 6] + Math.abs(random.nextInt() % opponentTable[33 + (cupNumber - 1) * 6]);
                    scores[2] += -3 + opponentTable[4 + (cupNumber - 1) * 6] + Math.abs(random.nextInt() % opponentTable[34 + (cupNumber - 1) * 6]);
                    scores[3] += -3 + opponentTable[5 + (cupNumber - 1) * 6] + Math.abs(random.nextInt() % opponentTable[35 + (cupNumber - 1) * 6]);
                }

                flags[11] = true;
                // Start position of the winner sprite for state 888.
                work[0] = -20;
                work[1] = 15;
                return;
            }
        }

        if (gameState == 888) {
            flags[1] = true;
            // Moves the sprite 2 right and 1 down per tick for up to 35 ticks, ending at (50, 50).
            // A press skips ahead.
            if (frame < 35 && (keys[1] & 0x300020) == 0) {
                ++frame;
                work[0] += 2;
                work[1] += 1;
            } else {
                frame = 0;
                gameState = 900;
                return;
            }
        }

        if (gameState == 900) {
            flags[1] = true;
            if ((keys[1] & 0x300020) != 0) {
                // A new cup starts in state 200 with fresh opponents. After cup 5 the records are
                // saved and the end screens follow.
                ++cupNumber;
                updateScores();
                gameState = 200;
                frame = 0;
                if (cupNumber > 5) {
                    saveHighScores();
                    gameState = 998;
                    cupNumber = 0;
                    gameCompleted = 1;
                } else {
                    flags[11] = true;
                }

                return;
            }
        }

        if (gameState == 950) {
            flags[1] = true;
            // These bits toggle between the two choices of the retry prompt.
            if ((keys[1] & 0xa0104) != 0) {
                cursor = (cursor + 1) % 2;
            }

            if ((keys[1] & 0x100020) != 0) {
                flags[11] = true;
                // Choice 0 retries the cup in state 200 with totalPoints reset. Choice 1 saves and
                // goes to the records screen.
                gameState = 200 * (1 - cursor);
                frame = 0;
                updateScores();
                if (cursor == 0) {
                    totalPoints = 0;
                } else {
                    saveHighScores();
                    restartGame();
                }

                scores[0] = 0;
                cursor = 0;
                return;
            }
        }

        if (gameState == 998) {
            flags[1] = true;
            // Slides the winner sprite in over 10 ticks, from offset 36 at frame 1 down to 0.
            ++frame;
            if (frame > 10) {
                frame = 0;
                gameState = 999;
                return;
            }

            jumperOffset = 40 * (10 - frame) / 10;
        }

        if (gameState == 999) {
            if (frame < 9) {
                ++frame;
            }

            // Reveals one more final line every 3 ticks, up to cursor 3.
            cursor = frame / 3;
            flags[1] = true;
            if ((keys[1] & 0x300020) != 0) {
                cursor = 0;
                work[1] = 0;
                frame = 0;
                gameState = 1200;
                return;
            }
        }

        if (gameState == 1200) {
            restartGame();
            return;
        }

        // Reached only when no block returned. The redraw requests are dropped after the repaint
        // has used them.
        requestRepaint();
        flags[1] = false;
        flags[2] = false;
        flags[3] = false;
        flags[4] = false;
    }

    /**
     * Centres text on x using the current font's width and draws it in black, 6 pixels lower than
     * y.
     */
    public void drawCenteredText(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x - font.stringWidth(text) / 2, y + 6, anchorTopLeft);
    }

    public void drawText(Graphics graphics, String text, int x, int y) {
        graphics.drawString(text, x, y + 4, anchorTopLeft);
    }

    /**
     * serviceRepaints blocks until paint has run. The flag keeps a nested call from paint itself
     * from starting another cycle.
     */
    public void requestRepaint() {
        if (repainting) {
            return;
        }

        repainting = true;
        repaint();
        serviceRepaints();
        repainting = false;
    }

    /**
     * Draws the state that gameState held on entry. A state change since the last paint clears the
     * screen, sets soft keys or plays a sound once, and restarts the screen animation.
     */
    public void paint(Graphics graphics) {
        graphics.setFont(font);
        if (paused) {
            drawMenuBox(graphics);
            paintOverlay(graphics);
            return;
        }
        System.gc();
        int currentState = gameState;
        // A full clear also sets the partial flags, so every region of the new frame is drawn.
        if (flags[1] || lastPaintedState != currentState) {
            graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
            graphics.setColor(colors[0]);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            flags[2] = true;
            flags[3] = true;
            flags[4] = true;
        }

        if (lastPaintedState != currentState) {
            switch (currentState) {
                case -100:
                    app.showMenu();
                    break;
                case -1:
                    setSoftKeyLabels(null, null);
                    break;
                case 0:
                    setSoftKeyLabels(JMP.textBundle.getStrings("frmMenu")[1], JMP.textBundle.getStrings("cmdMenu")[0]);
                    break;
                case 100:
                case 200:
                    setSoftKeyLabels(JMP.textBundle.getStrings("cmdOK")[0], JMP.textBundle.getStrings("cmdBack")[0]);
                    break;
                case 300:
                    setSoftKeyLabels(JMP.textBundle.getStrings("cmdOK")[0], JMP.textBundle.getStrings("cmdBack")[0]);
                    break;
                case 350:
                    if (flags[14]) {
                        setSoftKeyLabels(JMP.textBundle.getStrings("cmdBack")[0], null);
                    }
                    break;
                case 800:
                    setSoftKeyLabels(JMP.textBundle.getStrings("cmdOK")[0], JMP.textBundle.getStrings("cmdBack")[0]);
                    break;
                case 850:
                    // After the second jump the lost sound plays if any opponent is ahead of the
                    // player.
                    if ((scores[0] < scores[1] || scores[0] < scores[2] || scores[0] < scores[3]) && jumpNumber == 2) {
                        playSound(lostSound);
                    }
                    break;
                case 900:
                    playSound(wincupSound);
                    break;
                case 999:
                    playSound(wingameSound);
                    break;
                case 1000:
                    setSoftKeyLabels(JMP.textBundle.getStrings("cmdBack")[0], null);
            }

            lastPaintedState = currentState;
            if (currentState < 350 || currentState >= 800) {
                stopAnimation();
                startAnimation(fadeDelay, defaultSlideSteps);
            }
        }

        if (currentState == -100) {
            return;
        }

        if (dirtyFlag != 0) {
            dirtyFlag = 0;
            flags[1] = true;
        }

        // From here on, 0..119 in x and y is the playfield.
        graphics.translate(origin[0] - graphics.getTranslateX(), origin[1] - graphics.getTranslateY());

        if (currentState == -1) {
            int fontHeight = graphics.getFont().getHeight();
            int barWidth = this.loadBarWidth + 3;
            int barHeight = 8;
            // Centres the label and bar on the screen, then subtracts the origin to undo the
            // playfield translation.
            int top = (getHeight() - fontHeight - 2 - barHeight) / 2 - this.origin[1];
            int centerX = getWidth() / 2 - this.origin[0];
            int left = (getWidth() - barWidth) / 2 - this.origin[0];
            graphics.setColor(this.colors[0]);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0);
            graphics.drawString(this.commonStrings[0], centerX, top, this.anchorTopCenter);
            graphics.drawRect(left, top + fontHeight + 6, barWidth, barHeight);
            graphics.setColor(this.colors[2]);
            graphics.fillRect(left + 2, top + fontHeight + 8, this.loadProgress, barHeight - 3);
        }

        if (currentState == 0) {
            graphics.translate(62 - graphics.getTranslateX(), -12 - graphics.getTranslateY());
            int width = this.origin[0];
            int height = this.origin[1];
            graphics.setColor(this.colors[0]);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(this.startImage, width / 2, 20, this.anchorTopCenter);
            graphics.setColor(0);
            // Pads to six digits, for example 1234 gives 000001234, whose last six characters are
            // 001234.
            String score = "00000" + Integer.toString(this.scores[12]);
            String padded = score.substring(score.length() - 6);
            graphics.drawString("HISCORE \u00a0" + padded, width / 2, 102, this.anchorTopCenter);
            graphics.drawString("(C) SNOWFIELD GAMES", width / 2, 126, this.anchorTopCenter);

            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }

            graphics.translate(this.origin[0] - graphics.getTranslateX(), this.origin[1] - graphics.getTranslateY());
        }

        if (currentState == 100) {
            graphics.setColor(this.colors[0]);
            graphics.fillRect(-this.origin[0], 0, 120, 62);
            graphics.setColor(this.colors[2]);
            graphics.fillRect(-this.origin[0], 29, getWidth(), 17);
            graphics.setColor(0);
            this.drawCenteredText(graphics, this.specificStrings[8], 60, 0);
            // Text fades from white at frame 0 to black at frame 4.
            int shade = 255 * (4 - this.frame) / 4;
            graphics.setColor(shade, shade, shade);
            this.drawText(graphics, this.specificStrings[0 + this.competitors[0]], 12, 12);
            this.drawText(graphics, this.jumperNames[this.competitors[0]], 53, 54);
            graphics.setColor(0);

            int icon;
            // Draws icons 1..7 in grid cells 0..6, then the icon after them in cell 7 as the
            // random choice.
            for (icon = 0; icon < 7; ++icon) {
                graphics.drawImage(this.images[1 + icon], this.iconPositions[icon % 4], this.iconPositions[4 + icon / 4], this.anchorTopLeft);
                graphics.drawRect(this.iconPositions[icon % 4] - 1, this.iconPositions[4 + icon / 4] - 1, 19, 13);
            }

            graphics.drawImage(this.images[2 + icon], this.iconPositions[icon % 4], this.iconPositions[4 + icon / 4], this.anchorTopLeft);
            graphics.drawRect(this.iconPositions[icon % 4] - 1, this.iconPositions[4 + icon / 4] - 1, 19, 13);
            // The chosen icon and banner slide in from the screen edges in proportion to frame/4.
            int slide = (this.getWidth() - 11 + this.origin[0]) * this.frame / 4;
            graphics.drawImage(this.images[1 + this.competitors[0]], this.getWidth() + this.origin[0] - slide, 32, this.anchorTopLeft);
            graphics.drawRect(this.getWidth() + this.origin[0] - slide - 1, 31, 19, 13);
            slide = (48 + this.origin[0] + 65) * this.frame / 4;
            graphics.drawImage(this.images[10 + this.competitors[0]], -48 - this.origin[0] + slide, 30, this.anchorTopLeft);
            graphics.drawRect(-48 - this.origin[0] + slide - 1, 29, 47 - 1, 17 - 1);
            if (!this.flags[13]) {
                graphics.setColor(this.colors[3]);
                graphics.drawRect(this.iconPositions[this.cursor % 4] - 1, this.iconPositions[4 + this.cursor / 4] - 1, 19, 13);
                graphics.setColor(this.colors[4]);
                graphics.drawRect(this.iconPositions[this.cursor % 4] - 2, this.iconPositions[4 + this.cursor / 4] - 2, 21, 15);
            }
        }

        if (currentState == 200) {
            this.drawCenteredText(graphics, this.specificStrings[13 + this.cupNumber - 1], 42, -5);
            this.drawText(graphics, this.specificStrings[0 + this.competitors[0]], 4, 100);
            this.drawText(graphics, this.specificStrings[0 + this.competitors[1]], 4, 60);
            this.drawText(graphics, this.specificStrings[0 + this.competitors[2]], 4, 40);
            this.drawText(graphics, this.specificStrings[0 + this.competitors[3]], 4, 20);
            graphics.drawImage(this.images[10 + this.competitors[0]], 74, 97, this.anchorTopLeft);
            graphics.drawImage(this.images[10 + this.competitors[1]], 74, 57, this.anchorTopLeft);
            graphics.drawImage(this.images[10 + this.competitors[2]], 74, 37, this.anchorTopLeft);
            graphics.drawImage(this.images[10 + this.competitors[3]], 74, 17, this.anchorTopLeft);
            graphics.setColor(this.colors[0]);
            // Covers everything from the row being revealed downward. Cursor 0 hides all rows and
            // 5 shows them all.
            graphics.fillRect(0, 16 + 20 * this.cursor, 120, 120);
        }

        if (currentState >= 300 && currentState <= 800) {
            // The hill backdrop is redrawn only on request, since it covers most of the playfield.
            if (flags[4]) {
                graphics.setColor(colors[2]);

                for (int row = 0; row < 6; ++row) {
                    // Each 16-pixel band is filled from its slope edge rightward. With hillOffset
                    // 0, row 2 starts at 73.
                    int edge = 41 + row * 16 + hillOffset;
                    if (edge < 0) {
                        edge = 0;
                    }

                    graphics.fillRect(edge, 0 + row * 16, 122 - edge, 16);
                }

                if (hillOffset < -70) {
                    graphics.drawImage(images[20], 17, 61, anchorTopLeft);
                }

                for (int row = 0; row < 6; ++row) {
                    int edge = 41 + row * 16 + hillOffset;
                    if (edge > -16 && edge < 122) {
                        graphics.drawImage(images[18], edge - 16, 0 + row * 16, anchorTopLeft);
                        graphics.drawImage(images[19], edge, 0 + row * 16, anchorTopLeft);
                    }
                }

                flags[1] = true;
                graphics.drawImage(images[20], 86, 15, anchorTopLeft);
            }

            for (int line = 0; line < 3; ++line) {
                int lineOffset = line * 32;
                graphics.setColor(0);
                int lineEnd = this.lineY + 25 + lineOffset + this.hillOffset;
                if (this.lineY + lineOffset < 94 && lineEnd > 0) {
                    graphics.drawLine(0, this.lineY + lineOffset, lineEnd, this.lineY + lineOffset);
                }

                // Erases the previous speed lines in the background colour, unless the whole
                // screen was just cleared.
                if (!this.flags[1] && this.prevLineY != this.lineY) {
                    graphics.setColor(this.colors[0]);
                    int prevLineEnd = this.prevLineY + 25 + lineOffset + this.hillOffset;
                    if (this.prevLineY + lineOffset < 94 && prevLineEnd > 0) {
                        graphics.drawLine(0, this.prevLineY + lineOffset, prevLineEnd, this.prevLineY + lineOffset);
                    }
                }

                if (currentState == 600 && 21 - this.hillOffset < 94) {
                    // The image index falls by one per 10 power.
                    graphics.drawImage(this.images[22 - this.power / 10], 18, 33 - this.hillOffset, this.anchorTopLeft);
                }
            }

            graphics.setColor(0);
            graphics.drawLine(25 + this.hillOffset, 0, 119 + this.hillOffset, 94);
            // The takeoff table scrolls up as runDistance grows and is drawn only while on screen.
            if ((currentState == 400 || currentState == 500) && this.runDistance > 297 && this.runDistance < 405 && 135 + this.hillOffset - this.tableShift > 0) {
                graphics.drawImage(this.images[33], 63 + this.hillOffset + this.tableOffset - this.tableShift, 391 - this.runDistance, this.anchorTopLeft);
                graphics.setColor(0);
                graphics.drawLine(0, 404 - this.runDistance, 63 + this.hillOffset + 40 + this.tableOffset - this.tableShift, 404 - this.runDistance);
                graphics.fillRect(0, 414 - this.runDistance, 135 + this.hillOffset - this.tableShift, 34);
                graphics.setColor(this.colors[0]);
                graphics.fillRect(0, 415 - this.runDistance, 134 + this.hillOffset - this.tableShift, 32);
            }

            if (currentState <= 700) {
                int skiX;
                int skiY;
                // The sprite and ski offset depend on the state: a takeoff pose in 500, a flight
                // pose in 600 and 650, the bonus landing pose in 700, and a standing pose
                // otherwise.
                if (currentState == 500) {
                    graphics.drawImage(this.images[38], 10, 37, this.anchorTopLeft);
                    graphics.drawImage(this.images[42], 18, 21, this.anchorTopLeft);
                    skiX = 9;
                    skiY = -10;
                } else if (currentState != 600 && currentState != 650) {
                    if (currentState == 700 && this.flags[12]) {
                        graphics.drawImage(this.images[40], this.jumperOffset + 18 - 4, this.jumperOffset + 22, this.anchorTopLeft);
                        graphics.drawImage(this.images[44], this.jumperOffset + 18, this.jumperOffset + 21, this.anchorTopLeft);
                        skiX = 4;
                        skiY = -12;
                        if (this.competitors[0] == 1 || this.competitors[0] == 4 || this.competitors[0] == 5) {
                            ++skiX;
                        }

                        if (this.work[0] > 0 && this.work[0] < 6) {
                            if (this.work[0] == 1) {
                                this.app.vibrate(250);
                            }
                            graphics.drawImage(this.images[34], this.jumperOffset + 8 + skiX, this.jumperOffset + 20 + skiY, this.anchorTopLeft);
                            graphics.drawImage(this.images[35], this.jumperOffset + 23 + skiX, this.jumperOffset + 10 + skiY, this.anchorTopLeft);
                            graphics.drawImage(this.images[36], this.jumperOffset + 38 + skiX, this.jumperOffset + 20 + skiY, this.anchorTopLeft);
                        }
                    } else {
                        graphics.drawImage(this.images[37], this.jumperOffset + 11, this.jumperOffset + 22, this.anchorTopLeft);
                        graphics.drawImage(this.images[41], this.jumperOffset + 18, this.jumperOffset + 21, this.anchorTopLeft);
                        skiX = 12;
                        skiY = -1;
                    }
                } else {
                    graphics.drawImage(this.images[39], 10, 23, this.anchorTopLeft);
                    graphics.drawImage(this.images[43], 18, 21, this.anchorTopLeft);
                    skiX = 9;
                    skiY = -8;
                }

                graphics.drawImage(this.images[46], this.jumperOffset + 18 + skiX, this.jumperOffset + 20 + skiY, this.anchorTopLeft);
            }

            graphics.setColor(0);
            graphics.fillRect(0, 94, 120, 26);
            graphics.setColor(63, 95, 255);
            graphics.fillRect(5, 98, 18, 18);
            graphics.setColor(171, 171, 171);
            graphics.drawRect(4, 97, 19, 19);
            graphics.setColor(84, 84, 84);
            graphics.drawRect(3, 96, 21, 21);
            if (currentState >= 350) {
                graphics.setColor(this.colors[0]);
                this.drawText(graphics, this.specificStrings[9], 26, 93);
                this.drawText(graphics, this.specificStrings[9 + this.windStrength], 35, 105);
                graphics.drawImage(this.images[this.windDirection + 25], 7, 100, this.anchorTopLeft);
            }

            if (currentState >= 600 && currentState <= 800) {
                // For example, 1234 is drawn as 123.4m, in red from 1200 up.
                int tenths = this.distance % 10;
                int meters = this.distance / 10;
                graphics.setColor(0);
                graphics.fillRect(82, 108, 38, 12);
                graphics.setColor(this.colors[0]);
                if (this.distance >= 1200) {
                    graphics.setColor(255, 0, 0);
                }

                this.drawText(graphics, meters + "." + tenths + "m", 82, 105);
            }

            // The power meter appears only during the inrun and takeoff and grows to 50 pixels.
            if (this.flags[3] && (currentState == 400 && this.power > 0 || currentState == 500)) {
                graphics.setColor(this.colors[1]);
                graphics.drawRect(51, 99, 50, 8);
                if (this.power > 0) {
                    graphics.fillRect(51, 99, this.power, 8);
                }
            }

            if (currentState == 600 || currentState == 650) {
                graphics.setColor(this.colors[0]);
                graphics.drawRect(51, 99, 65, 8);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(52, 100, 64, 7);
                graphics.setColor(this.colors[1]);
                // Draws the red bar, the outer orange zone, then the inner blue zone for the
                // current wind strength, and a marker at 82 + balance, that is 50..114.
                int zone = this.windStrength * 2;
                graphics.fillRect(this.balanceZones[zone - 2], 100, this.balanceZones[zone + 4], 7);
                graphics.setColor(0, 0, 255);
                graphics.fillRect(this.balanceZones[zone - 1], 100, this.balanceZones[zone + 5], 7);
                graphics.drawImage(this.images[0], 82 + this.balance, 95, this.anchorTopLeft);
            }

            if (currentState == 300 && this.frame < 26 && !this.flags[14]) {
                graphics.setColor(this.colors[2]);
                graphics.fillRect(0, 49, 120, 16);
                graphics.setColor(this.colors[0]);
                graphics.fillRect(1, 50, 120 - 2, 16 - 2);
                this.drawCenteredText(graphics, this.jumpNumber + ". " + this.specificStrings[23], 60, 47);
            }

            if (this.flags[14] && this.flags[15]) {
                graphics.setColor(this.colors[2]);
                graphics.fillRect(0, 52, 120, 27);
                graphics.setColor(this.colors[0]);
                graphics.fillRect(1, 53, 120 - 2, 27 - 2);
                String hint = this.specificStrings[26 + this.tutorialStep];
                // Hints wider than the playfield are split into two lines at the last space whose
                // prefix is still narrower than 120.
                if (graphics.getFont().stringWidth(hint) > 120) {
                    // wrap the hint at the last space that still fits the width
                    int split = 0;
                    int space = hint.indexOf(" ");
                    String head;
                    for (head = hint.substring(0, space); graphics.getFont().stringWidth(head) < 120; head = hint.substring(0, space)) {
                        split = space;
                        if ((space = hint.indexOf(" ", split + 1)) == -1) {
                            break;
                        }
                    }

                    this.drawCenteredText(graphics, hint.substring(0, split), 60, 50);
                    this.drawCenteredText(graphics, hint.substring(split + 1, hint.length()), 60, 63);
                } else {
                    this.drawCenteredText(graphics, hint, 60, 57);
                }
            }
        }

        if (currentState == 800) {
            graphics.setColor(0);
            graphics.fillRect(0, 12, 120, 60);
            graphics.setColor(this.colors[0]);
            graphics.fillRect(1, 13, 118, 58);
            graphics.setColor(0);
            this.drawText(graphics, this.jumpNumber + ". " + this.specificStrings[23], 50, 14);
            graphics.drawImage(this.images[1 + this.competitors[0]], 20, 17, this.anchorTopLeft);
            graphics.drawRect(19, 16, 19, 13);
            this.drawText(graphics, this.specificStrings[24], 12, 36);
            this.drawText(graphics, this.specificStrings[25], 56, 36);
            this.drawText(graphics, "" + this.work[1], 12, 51);
            this.drawText(graphics, "+", 44, 51);
            this.drawText(graphics, "" + this.stylePoints, 56, 51);
            this.drawText(graphics, "=", 80, 51);
            this.drawText(graphics, "" + (this.work[1] + this.stylePoints), 90, 51);
            // Hides the score boxes: three boxes at frames 0..2, none from frame 9.
            int hidden = 3 - this.frame / 3;
            graphics.setColor(this.colors[0]);

            for (int mask = 0; mask < hidden; ++mask) {
                graphics.fillRect(this.revealTable[9 - mask * 2], this.revealTable[10 - mask * 2], 36, 12);
            }
        }

        if (currentState == 850) {
            this.drawCenteredText(graphics, this.specificStrings[13 + this.cupNumber - 1], 62, -4);
            this.drawCenteredText(graphics, this.specificStrings[36], 62, 11);

            for (int rank = 0; rank < 4; ++rank) {
                if (this.work[10] == rank) {
                    graphics.setColor(255, 0, 0);
                } else {
                    graphics.setColor(0);
                }

                this.drawText(graphics, (1 + rank) + ". ", 12, 30 + 15 * rank);
                // Right-aligns the score assuming 6-pixel digits, so a three-digit score starts at
                // x 94.
                this.drawText(graphics, this.text = "" + this.work[rank], (6 - this.text.length()) * 6 + 76, 30 + 15 * rank);
                this.drawText(graphics, this.specificStrings[0 + this.work[4 + rank]], 30, 30 + 15 * rank);
            }

            graphics.setColor(this.colors[0]);
            graphics.fillRect(0, 33 + 15 * this.cursor, 120, 120);
        }

        if (currentState == 888) {
            if (this.flags[4]) {
                for (int step = 0; step < 4; ++step) {
                    // Alternates two slope images every two frames under the moving winner sprite.
                    graphics.drawImage(this.images[23 + this.frame / 2 % 2], 19 + step * 32, -16 + step * 16, this.anchorTopLeft);
                }
            }

            graphics.setColor(0);
            graphics.drawLine(19, 0, 119, 50);
            graphics.drawLine(0, 1, 119, 61);
            graphics.drawLine(20, 0, 20, 11);
            graphics.drawLine(66, 23, 66, 34);
            graphics.drawLine(119, 50, 119, 61);
            if (this.origin[1] > 0) {
                graphics.setColor(this.colors[0]);
                graphics.fillRect(0, -this.origin[1], 120, this.origin[1]);
            }

            if (this.competitors[0] == 7) {
                graphics.drawImage(this.images[22], this.work[0], this.work[1] + 24, this.anchorTopLeft);
            } else {
                graphics.drawImage(this.images[40], this.work[0] - 5, this.work[1] + 4, this.anchorTopLeft);
            }

            graphics.drawImage(this.images[45], this.work[0], this.work[1], this.anchorTopLeft);
            graphics.drawImage(this.images[47], this.work[0] + this.headOffsets[this.competitors[0] * 2], this.work[1] - this.headOffsets[1 + this.competitors[0] * 2], this.anchorTopLeft);
        }

        if (currentState == 900) {
            this.drawCenteredText(graphics, this.commonStrings[11], 60, 11);
            this.drawCenteredText(graphics, this.specificStrings[13 + this.cupNumber - 1], 60, 27);
            if (this.competitors[0] == 7) {
                graphics.drawImage(this.images[22], 50, 79, this.anchorTopLeft);
            } else {
                graphics.drawImage(this.images[40], 45, 69, this.anchorTopLeft);
            }

            graphics.drawImage(this.images[45], 50, 65, this.anchorTopLeft);
            graphics.drawImage(this.images[47], 50 + this.headOffsets[this.competitors[0] * 2], 65 - this.headOffsets[1 + this.competitors[0] * 2], this.anchorTopLeft);
        }

        if (currentState == 950) {
            graphics.setColor(this.colors[2]);
            graphics.fillRect(0, 71 + this.cursor * 20, 120, 14);
            this.drawCenteredText(graphics, this.commonStrings[6], 60, 4);
            this.drawCenteredText(graphics, this.commonStrings[7], 60, 36);
            this.drawCenteredText(graphics, this.commonStrings[8], 60, 69);
            this.drawCenteredText(graphics, this.commonStrings[9], 60, 89);
        }

        if (currentState == 999) {
            this.text = ((this.scores[4] - this.scores[4] % 10) / 10) + "." + (this.scores[4] % 10) + "m";
            this.drawCenteredText(graphics, this.commonStrings[11] + ":", 60, 4);
            this.drawText(graphics, this.specificStrings[19], 36, 24);
            this.drawText(graphics, this.specificStrings[20], 36, 56);
            this.drawCenteredText(graphics, this.specificStrings[21], 60, 100);
            this.drawText(graphics, this.text, 80, 40);
            this.drawText(graphics, this.scores[12] + "", 81, 72);
            graphics.setColor(this.colors[0]);

            for (int mask = 2; mask >= this.cursor; --mask) {
                graphics.fillRect(this.finalMasks[mask * 3], this.finalMasks[1 + mask * 3], this.finalMasks[2 + mask * 3], 12);
            }
        }

        if (currentState == 998 || currentState == 999) {
            if (this.competitors[0] == 7) {
                graphics.drawImage(this.images[22], 6 + this.jumperOffset, 74, this.anchorTopLeft);
            } else {
                graphics.drawImage(this.images[40], 1 + this.jumperOffset, 54, this.anchorTopLeft);
            }

            graphics.drawImage(this.images[45], 6 + this.jumperOffset, 50, this.anchorTopLeft);
            graphics.drawImage(this.images[47], 6 + this.jumperOffset + this.headOffsets[this.competitors[0] * 2], 50 - this.headOffsets[1 + this.competitors[0] * 2], this.anchorTopLeft);
        }

        if (currentState == 1000) {
            // The records screen can open before any normal game, so the jumper banners may need
            // loading here.
            if (this.images[10] == null) {
                this.loadBarWidth = 40;
                this.loadProgress = 0;
                this.loadImageRange(10, 17, 5);
            }

            this.text = ((this.scores[4] - this.scores[4] % 10) / 10) + "." + (this.scores[4] % 10) + " m";
            this.drawCenteredText(graphics, this.specificStrings[22], 60, -7);
            this.drawCenteredText(graphics, this.specificStrings[19], 60, 35);
            this.drawCenteredText(graphics, this.text, 60, 50);
            this.drawCenteredText(graphics, this.specificStrings[20], 60, 91);
            this.drawCenteredText(graphics, this.scores[12] + "", 60, 106);
            graphics.drawImage(this.images[10 + this.scores[8]], 70, 18, this.anchorTopLeft);
            graphics.drawRect(69, 17, 46, 16);
            graphics.drawImage(this.images[1 + this.scores[8]], 8, 19, this.anchorTopLeft);
            graphics.drawRect(7, 18, 19, 13);
            graphics.drawImage(this.images[10 + this.scores[9]], 70, 74, this.anchorTopLeft);
            graphics.drawRect(69, 73, 46, 16);
            graphics.drawImage(this.images[1 + this.scores[9]], 8, 75, this.anchorTopLeft);
            graphics.drawRect(7, 74, 19, 13);
        }

        // On a full redraw, clears the strips outside the 120 by 120 playfield.
        if (this.flags[1]) {
            graphics.setColor(this.colors[0]);
            if (this.origin[0] > 0) {
                graphics.fillRect(-this.origin[0], 0, this.origin[0], this.getHeight());
                graphics.fillRect(120, 0, this.origin[0], this.getHeight());
            }

            if (this.origin[1] > 0) {
                graphics.fillRect(0, 120, this.getWidth(), this.origin[1]);
            }
        }

        this.paintOverlay(graphics);
    }

    public void paintOverlay(Graphics graphics) {
        paintSoftKeys(graphics);
    }

    public void showNotify() {
        visible = true;
    }

    public void hideNotify() {
        visible = false;
    }

    /**
     * Raises the high score when this game's totalPoints beat it, then writes all 13 slots as
     * decimal text records 1..13.
     */
    public void saveHighScores() {
        RecordStore store = null;
        byte[] bytes = null;
        if (scores[12] < totalPoints) {
            scores[12] = totalPoints;
            scores[9] = competitors[0];
        }

        try {
            store = RecordStore.openRecordStore("skijumping_high", true);

            for (int record = 0; record < scores.length; ++record) {
                // Record IDs below getNextRecordID already exist and are overwritten. Higher ones
                // are added, and since new IDs follow in order, slot n lands in record n+1.
                if (record + 1 < store.getNextRecordID()) {
                    bytes = String.valueOf(scores[record]).getBytes();
                    store.setRecord(record + 1, bytes, 0, bytes.length);
                } else {
                    bytes = String.valueOf(scores[record]).getBytes();
                    store.addRecord(bytes, 0, bytes.length);
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Folds the finished cup into the totals and records. The distance record takes the longer
     * jump of the cup, for example 1250 over 1100, and notes the jumper.
     */
    public void updateScores() {
        totalPoints += scores[0];
        if (scores[5] < scores[0]) {
            scores[5] = scores[0];
        }

        if (scores[4] < distance || scores[4] < firstJumpDistance) {
            scores[4] = distance;
            if (firstJumpDistance > distance) {
                scores[4] = firstJumpDistance;
            }

            scores[8] = competitors[0];
        }

        // Caps keep the records within 999.9 m and 999 points.
        if (scores[4] > 9999) {
            scores[4] = 9999;
        }

        if (scores[5] > 999) {
            scores[5] = 999;
        }

    }

    /**
     * Plays the sound once when music is on. Playback errors are ignored.
     */
    public void playSound(Sound sound) {
        if (!app.musicOn) {
            return;
        }

        try {
            sound.play(1);
        } catch (Exception e) {
        }

    }

    /**
     * Reads a whole resource in 1 KB chunks. If reading fails, the bytes read so far are returned.
     */
    private byte[] readResource(String path) {
        InputStream input = getClass().getResourceAsStream(path);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] result;
        try {
            byte[] buffer = new byte[1024];
            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            input.close();
        } catch (Exception e) {
        } finally {
            result = output.toByteArray();
        }

        return result;
    }
}
