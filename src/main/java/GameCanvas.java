/*
 * Runs the application's screen, main loop and key input from one canvas and one loop thread. The
 * constructor fills the logo animation table, resets SceneManager, loads intro assets, starts the
 * thread, then opens the "wg" record store and loads saves. While introActive is set, run hands
 * control to playIntro. playIntro blocks through a timed splash, a sound menu answered by keys
 * through handleMenuKey, and the logo animation. After the intro, each loop pass updates scenes
 * and input, repaints, and sleeps to hold about frameDelay milliseconds per frame. Key presses go
 * first to the resume prompt, then to the exit image, the promo image and the intro menu, and
 * otherwise to StateTableFacade.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {
    private Thread thread;
    /**
     * width and height are cached by updateSize. lastKey holds the most recent pressed key and is
     * zeroed on any release.
     */
    public static int width, height, lastKey;
    private static int frameDelay;
    private static long frameTime;
    public static GsMainApp midlet;
    /**
     * Written by lifecycle callbacks and read by the loop thread, hence volatile. While it is
     * false, the loop only keeps rechecking loopActive.
     */
    private volatile boolean gameRunning;
    /**
     * Clearing this through stop ends run, which then destroys the MIDlet.
     */
    private static boolean loopActive;
    /**
     * Set just before each game-frame repaint and cleared when paint renders a game frame.
     * refreshFrame uses it to skip serviceRepaints when paint has already run.
     */
    private boolean repaintPending;
    public static MusicPlayer music = null;
    public static boolean suppressPause = false;
    /**
     * Set when the canvas is hidden, unless suppressPause is set. paint then shows only a resume
     * prompt, and the next non-zero key clears it.
     */
    private boolean showPrompt = false;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Image promoImage, exitImage;
    public static boolean promoActive = false;
    public static boolean exitPromptShown = false;
    public static boolean exitPromptReady = true;
    public static boolean introActive = true;

    public Image logo51Image = null, logo52Image = null, backgroundImage = null;
    public Image[] logoImages;
    public Image gameLogoImage = null, soundAskImage = null;
    public long lastFrameTime = 0;
    public static int frameInterval = 40;
    public static int frameIndex = 0;
    /**
     * x centres of the three logo columns inside the 176-pixel-wide intro area.
     */
    public int[] xPositions = new int[] {35, 88, 140};
    /**
     * y offsets added to 100 for ordinary logo frames. Index 6 (value 2) is the resting position.
     */
    public int[] offsetTable = new int[] {16, 14, 5, 1, -3, -2, 2};
    /**
     * For code-5 columns, the offset is compared with these values to pick a pose. They are never
     * added to a position.
     */
    public int[] selectorTable = new int[] {18, 15, -2, 0};
    /**
     * One row per logo-animation frame: three (image code, offset) pairs for the columns at
     * xPositions, then that frame's delay in milliseconds at index 6. Code -1 leaves a column
     * empty. Codes 3 and 4 draw at the first or third column's x instead of their own. Code 5
     * picks a pose by its offset.
     */
    public int[][] frameTable = new int[34][];

    public GameCanvas(GsMainApp midlet) {
        //初始化 属性
        frameTable[0] = new int[] {2, offsetTable[6], 0, offsetTable[6], 1, offsetTable[6], 500};
        frameTable[1] = new int[] {2, offsetTable[2], 0, offsetTable[2], 1, offsetTable[2], frameInterval};
        frameTable[2] = new int[] {2, offsetTable[1], 0, offsetTable[1], 1, offsetTable[1], frameInterval};
        frameTable[3] = new int[] {2, offsetTable[0], 0, offsetTable[0], 1, offsetTable[0], frameInterval, 2};
        frameTable[4] = new int[] {-1, selectorTable[0], -1, selectorTable[0], -1, selectorTable[0], frameInterval};
        frameTable[5] = new int[] {-1, selectorTable[0], 5, selectorTable[0], -1, selectorTable[0], frameInterval};
        frameTable[6] = new int[] {-1, selectorTable[0], 5, selectorTable[1], -1, selectorTable[0], frameInterval};
        frameTable[7] = new int[] {-1, selectorTable[0], 5, selectorTable[2], -1, selectorTable[0], frameInterval};
        frameTable[8] = new int[] {-1, selectorTable[0], 5, selectorTable[3], -1, selectorTable[0], frameInterval};
        frameTable[9] = new int[] {-1, selectorTable[0], 5, selectorTable[0], -1, selectorTable[0], frameInterval};
        frameTable[10] = new int[] {-1, selectorTable[0], 5, selectorTable[1], 5, selectorTable[0], frameInterval, 1};
        frameTable[11] = new int[] {-1, selectorTable[0], 5, selectorTable[2], 5, selectorTable[1], frameInterval};
        // Row 12 is {5, 18, 5, 0, 5, -2}. Column 0 matches selectorTable[0] and draws logo51Image
        // at x 35, y 73. Column 1's 0 matches none of the three tested selectors, so nothing is
        // drawn there. Column 2 matches selectorTable[2] and draws logo52Image at x 139, y 72.
        frameTable[12] = new int[] {5, selectorTable[0], 5, selectorTable[3], 5, selectorTable[2], frameInterval};
        frameTable[13] = new int[] {5, selectorTable[1], 5, selectorTable[0], 5, selectorTable[3], frameInterval};
        frameTable[14] = new int[] {5, selectorTable[2], 5, selectorTable[1], 5, selectorTable[0], frameInterval};
        frameTable[15] = new int[] {5, selectorTable[3], 5, selectorTable[2], 5, selectorTable[1], frameInterval};
        frameTable[16] = new int[] {5, selectorTable[0], 5, selectorTable[3], 5, selectorTable[2], frameInterval};
        frameTable[17] = new int[] {5, selectorTable[1], 5, selectorTable[0], 5, selectorTable[3], frameInterval};
        frameTable[18] = new int[] {5, selectorTable[2], 2, offsetTable[0], 5, selectorTable[0], frameInterval};
        frameTable[19] = new int[] {5, selectorTable[3], 2, offsetTable[1], 5, selectorTable[1], frameInterval};
        frameTable[20] = new int[] {5, selectorTable[0], 2, offsetTable[2], 5, selectorTable[2], frameInterval};
        frameTable[21] = new int[] {5, selectorTable[1], 2, offsetTable[3], 5, selectorTable[3], frameInterval};
        frameTable[22] = new int[] {5, selectorTable[2], 2, offsetTable[4], 5, selectorTable[0], frameInterval};
        frameTable[23] = new int[] {5, selectorTable[3], 2, offsetTable[5], 5, selectorTable[1], frameInterval};
        frameTable[24] = new int[] {3, offsetTable[0], 2, offsetTable[6], 5, selectorTable[2], frameInterval};
        frameTable[25] = new int[] {3, offsetTable[1], 2, offsetTable[6], 5, selectorTable[3], frameInterval};
        frameTable[26] = new int[] {3, offsetTable[2], 2, offsetTable[6], 5, selectorTable[0], frameInterval};
        frameTable[27] = new int[] {3, offsetTable[3], 2, offsetTable[6], 5, selectorTable[1], frameInterval};
        frameTable[28] = new int[] {3, offsetTable[4], 2, offsetTable[6], 5, selectorTable[2], frameInterval};
        frameTable[29] = new int[] {3, offsetTable[5], 2, offsetTable[6], 5, selectorTable[3], frameInterval};
        frameTable[30] = new int[] {4, offsetTable[0], 2, offsetTable[6], 3, offsetTable[6], frameInterval};
        frameTable[31] = new int[] {4, offsetTable[1], 2, offsetTable[6], 3, offsetTable[6], frameInterval};
        frameTable[32] = new int[] {4, offsetTable[2], 2, offsetTable[6], 3, offsetTable[6], frameInterval};
        // The last row holds the final arrangement for a full second before playIntro ends the
        // animation.
        frameTable[33] = new int[] {4, offsetTable[6], 2, offsetTable[6], 3, offsetTable[6], 1000};
        //获得midlet 
        GameCanvas.midlet = midlet;
        //游戏 标志
        loopActive = true;
        //初始化
        setFullScreenMode(true);
        // Sizes are read after switching to full-screen mode, so they cover the whole display.
        updateSize();
        frameTime = 20;
        setFrameDelay(20);
        // Queues scene 4 to be built on the loop's first update. Since 4 >> 6 is 0, it becomes a
        // SudokuScreen.
        SceneManager.reset();
        StateTableFacade.initialize();
        //游戏引导
        if (introActive)
            loadImages();
        music = new MusicPlayer();
        //线程
        thread = new Thread(this);
        thread.start();
        try {
            // The create flag makes the store on first run; an open failure is ignored.
            SaveStore2.store = RecordStore.openRecordStore("wg", true);
        } catch (RecordStoreException recordstoreexception) {}

        SaveStore2.load();
    }

    public final void showNotify() {
        setRunning(true);
    }

    public final void hideNotify() {
        // suppressPause lets a caller hide the canvas without bringing up the resume prompt on
        // return.
        if (!suppressPause) {
            showPrompt = true;
        }
        // Players are stopped and closed before the loop pauses. resumeIfReady later calls
        // music.replay to start them again.
        music.stopAll();
        setRunning(false);
        music.closeAll();
    }

    /**
     * Any non-zero key dismisses the prompt. Music resumes unless the in-game menu is open outside
     * state 5.
     */
    public final void resumeIfReady(int key) {
        if (key != 0) {
            if (!PuzzleScreen.menuOpen || BaseScreen.state == 5) {
                music.replay();
            }
            showPrompt = false;
        }
    }

    private void refreshFrame() {
        // Scene logic and queued input run before the repaint, so the frame shows this tick's
        // state.
        SceneManager.update();
        StateTableFacade.update();
        repaintPending = true;
        repaint();
        // If paint already ran and cleared the flag, serviceRepaints is skipped. Otherwise it
        // waits for the paint, so the frame time measured in run includes drawing.
        if (repaintPending) {
            serviceRepaints();
        }
    }

    public final void paint(Graphics graphics) {
        if (showPrompt) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0xffffff);
            graphics.setClip(0, 0, width, height);
            // The text sits just above the screen centre.
            graphics.drawString("按任意键继续", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            if (introActive) {
                paintIntro(graphics);
            } else {
                // Clearing this tells refreshFrame that this frame has already been painted.
                repaintPending = false;
                graphics.setFont(font);
                SceneManager.render(graphics);
                // Both flags must be set. The left-group key that opens the promo clears both, so
                // the promo takes the exit image's place.
                if (exitPromptShown & exitPromptReady) {
                    // The image is loaded on first use and dropped again when the right-group key
                    // returns to scene 5.
                    if (exitImage == null)
                        try {
                            exitImage = Image.createImage("/last1.png");
                        } catch (Exception e) {}
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, width, height);
                    graphics.setClip(0, 0, width, height);
                    // The image is pinned to the bottom-left corner.
                    graphics.drawImage(exitImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);
                }

                // Drawn last, so the promo covers everything, including the exit image if both
                // flags are set.
                if (promoActive) {
                    if (promoImage == null)
                        try {
                            promoImage = Image.createImage("/last.png");
                        } catch (Exception e) {}
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, width, height);
                    graphics.setClip(0, 0, width, height);
                    graphics.drawImage(promoImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }
    }

    public final void keyPressed(int keycode) {
        if (showPrompt) {
            resumeIfReady(keycode);
            // Here the key only dismisses the prompt. Zeroing it means no branch below matches, so
            // only 0 is forwarded to StateTableFacade.
            keycode = 0;
        }
        if (exitPromptShown & exitPromptReady) {
            // Throughout this class, keys -6, -21 and 21 form the left group, and -7, -22 and 22
            // form the right group.
            if (keycode == -6 || keycode == -21 || keycode == 21) {
                promoActive = true;
                exitPromptShown = false;
                exitPromptReady = false;
                return;
            }
            else if (keycode == -7 || keycode == -22 || keycode == 22) {
                // The right group closes the exit image and returns to scene 5, which SceneManager
                // builds as a SudokuScreen.
                SceneManager.requestScene(5);
                exitImage = null;
                exitPromptShown = false;
                exitPromptReady = true;
                return;
            }

        }
        if (promoActive) {
            // The left group opens the external page and then destroys the MIDlet, whatever
            // launchUrl returned.
            if (keycode == -6 || keycode == -21 || keycode == 21) {
                launchUrl("http://go.portal.example/gcomm1/portal/spchannel.do?" +
                          "url=http://games.portal.example/wap/s.do?j=3channel");
                midlet.destroyApp(false);
                return;
            }
            if (keycode == -7 || keycode == -22 || keycode == 22) {
                // 128 >> 6 is 2, which SceneManager.createScene treats as stop: the loop ends and
                // run destroys the MIDlet.
                SceneManager.requestScene(128);
                return;
            }
        }
        if (introActive) {
            // During the intro, keys only answer the sound menu; nothing is queued for the game.
            handleMenuKey(keycode);
        } else {
            lastKey = keycode;
            StateTableFacade.add(keycode);
        }
    }

    public final void keyReleased(int keycode) {
        lastKey = 0;
        StateTableFacade.confirmEntry(keycode);
    }

    public final void run() {
        long currentTime;

        while (loopActive) {
            if (gameRunning) {
                if (showPrompt) {
                    repaint();
                }
                if (introActive) {
                    // Blocks for the whole intro. playIntro clears introActive in its finally
                    // block, so later passes take the game-frame branch.
                    playIntro();
                    repaint();
                } else {
                    currentTime = System.currentTimeMillis();
                    refreshFrame();
                    frameTime = System.currentTimeMillis() - currentTime;
                    long delay;

                    // Frames are paced to frameDelay (20 ms). A frame that took 7 ms sleeps 13 ms;
                    // one that took 20 ms or more only yields.
                    if ((delay = frameDelay - frameTime) > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (Exception exception) {}
                    } else {
                        Thread.yield();
                    }

                }
            }
        }

        try {
            // Reached once stop clears loopActive; any exception while shutting down is ignored.
            midlet.destroyApp(false);
        } catch (Exception exception1) {}
    }

    public final void sizeChanged(int w, int h) {
        updateSize();
    }

    /**
     * Only pausing is passed on to the scene; resuming sets the flag alone.
     */
    public final void setRunning(boolean running) {
        gameRunning = running;
        if (!running) {
            SceneManager.setSceneActive(running);
        }
    }

    public static final void stop() {
        loopActive = false;
    }

    private void updateSize() {
        width = getWidth();
        height = getHeight();
    }

    public static final void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public static final String getProperty(String key) {
        return midlet.getAppProperty(key);
    }

    /**
     * Returns 0 when the request was accepted, 1 on SecurityException and 2 on
     * ConnectionNotFoundException. Both failures call resumeRequest on the MIDlet.
     */
    public static final int launchUrl(String uri) {
        try {
            midlet.platformRequest(uri);
        } catch (SecurityException securityexception) {
            midlet.resumeRequest();
            return 1;
        } catch (ConnectionNotFoundException connectionnotfoundexception) {
            midlet.resumeRequest();
            return 2;
        }

        return 0;
    }

    //游戏引导属性
    public int gameWidth, gameHeight;
    /**
     * Fixed in loadImages rather than read from the device. paintIntro uses them to centre the
     * game area on the screen.
     */
    public int screenWidth, screenHeight;
    public Player musicPlayer;
    /** 资源路径前缀*/
    public static String basePath = "";
    /** 开关声音*/
    public static boolean soundOn = false;
    /** 是否播放Logo动画*/
    public static boolean logoPhase = true;
    /** 是否显示启动画面*/
    public static boolean splashPhase = true;
    /** 是否显示声音选择菜单*/
    public static boolean menuPhase = true;
    private static final String [] imageList = {"/gameLogo.png", "/soundAsk.png",
            "/xjoys.png", "/sp.png", "/cp.png"};

    /**
     * Every intro asset loads in one try block. The first failure leaves that asset and all later
     * ones null, and only prints a message.
     */
    public final void loadImages() {
        screenWidth = 240;
        screenHeight = 320;
        gameWidth = 176;
        gameHeight = 208;
        try {
            gameLogoImage = Image.createImage(basePath + "/gameLogo.png");
            soundAskImage = Image.createImage(basePath + "/soundAsk.png");
            backgroundImage = Image.createImage(basePath + "/bg.png");
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage(basePath + "/logo" + i +
                        ".png");
            }

            logo51Image = Image.createImage(basePath + "/logo51.png");
            logo52Image = Image.createImage(basePath + "/logo52.png");
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(
                    basePath + "/sound1.mid"), "audio/midi");
            musicPlayer.realize();
            VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
            if (vc != null) {
                // MMAPI volume runs from 0 to 100, so this sets 60 percent.
                vc.setLevel(60);
            }
        } catch (Exception ex) {
            System.out.println("there is a error when initSlots");
        }
    }

    public final void playIntro() {
        try {
            // The splash is painted once and held for 2 seconds.
            if (splashPhase) {
                repaint();
                serviceRepaints();
                Thread.sleep(2000);
                splashPhase = false;
            }
            // 等待声音选择
            while (menuPhase) {
                // Polls every 200 ms until handleMenuKey, called from key events, clears
                // menuPhase.
                repaint();
                serviceRepaints();
                Thread.sleep(200);
            }
            while (logoPhase) {
                // Music is decided once, on the first logo frame, from the choice made in the
                // sound menu.
                if (frameIndex == 0) {
                    try {
                        if (soundOn) {
                            if (musicPlayer != null)
                                musicPlayer.start();
                        } else {
                            musicPlayer.close();
                            musicPlayer = null;
                        }
                    } catch (Exception ex) {}
                }

                repaint();
                serviceRepaints();
                // Each row's own delay at index 6 sets how long it stays up: 500 ms for row 0, 40
                // ms for most rows, 1000 ms for row 33.
                Thread.sleep(frameTable[frameIndex][6]);
                frameIndex++;
                // A second pacing step: if less than frameInterval (40 ms) has passed since the
                // previous stamp, it sleeps the rest. Because the row delay is slept first, this
                // usually adds nothing.
                if (lastFrameTime != 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastFrameTime < frameInterval) {
                        Thread.sleep(frameInterval - currentTime +
                                lastFrameTime);
                    }
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    lastFrameTime = System.currentTimeMillis();
                }
                // Clearing logoPhase as frameIndex reaches 34 (frameTable.length) ends the loop
                // and moves paintIntro to its final branch.
                if (frameIndex >= frameTable.length) {
                    logoPhase = false;
                    Thread.sleep(500);
                }
            }

        } catch (Exception ex1) {} finally {
            // The finally block frees the intro images and music and ends the intro, whether the
            // phases finished or an exception cut them short.
            releaseResources();
            introActive = false;
        }
    }

    public final void handleMenuKey(int key) {
        // Keys are ignored outside the sound menu, and any key outside both groups leaves the menu
        // waiting.
        if (GameCanvas.menuPhase) {
            // The left group turns sound on and the right group turns it off. Both set the
            // SudokuScreen menu index and sound state to match and start the logo animation.
            if (key == -6 || key == -21 || key == 21) {
                SudokuScreen.selectedIndex = 0;
                SudokuScreen.soundState = 0;
                soundOn = true;
                logoPhase = true;
                menuPhase = false;
            } else if (key == -7 || key == -22 || key == 22) {
                SudokuScreen.selectedIndex = 1;
                SudokuScreen.soundState = 1;
                soundOn = false;
                logoPhase = true;
                menuPhase = false;
            }
        }
    }

    public final void paintIntro(Graphics g) {
        if (splashPhase) {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(gameLogoImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        } else if (menuPhase) {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(gameLogoImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(soundAskImage, 0, screenHeight,
                    Graphics.LEFT | Graphics.BOTTOM);
        } else if (logoPhase) {
            int xPos;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Centres the 176 by 208 game area on the 240 by 320 screen by moving the origin by
            // (32, 56). The translate at the end moves it back by (-32, -56), so later drawing is
            // not shifted.
            g.translate( (screenWidth - gameWidth) / 2,
                        (screenHeight - gameHeight) / 2);
            g.setClip(0, 0, gameWidth, gameHeight);
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(backgroundImage, 0, 0, 0);
            // For each column, the row's code at i*2 and its offset at i*2+1 choose what to draw,
            // as set out at frameTable.
            for (int i = 0; i < 3; i++) {
                if (frameTable[frameIndex][i * 2] != -1) {
                    xPos = xPositions[i];
                    if (frameTable[frameIndex][i * 2] == 3) {
                        xPos = xPositions[0];
                    } else if (frameTable[frameIndex][i * 2] == 4) {
                        xPos = xPositions[2];
                    }
                    if (frameTable[frameIndex][i * 2] == 5) {
                        // The logo51 and logo52 poses are nudged 1 pixel left in the second and
                        // third columns.
                        int[] adjustments = {0, -1, -1};
                        if (frameTable[frameIndex][i * 2 + 1] == selectorTable[0]) {
                            g.drawImage(logo51Image, xPos + adjustments[i], 73,
                                        Graphics.TOP | Graphics.HCENTER);
                        } else if (frameTable[frameIndex][i * 2 + 1] ==
                                   selectorTable[1]) {
                            // The selectorTable[1] pose draws logoImages[5] centred at y 100,
                            // because the code itself (5) is the index.
                            g.drawImage(logoImages[frameTable[frameIndex][i * 2]],
                                        xPos, 100, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (frameTable[frameIndex][i * 2 + 1] ==
                                   selectorTable[2]) {
                            g.drawImage(logo52Image, xPos + adjustments[i], 72,
                                        Graphics.TOP | Graphics.HCENTER);
                        }
                    } else {
                        // Other codes draw logoImages at that index, centred at 100 plus the offset.
                        g.drawImage(logoImages[frameTable[frameIndex][i * 2]],
                                    xPos,
                                    100 + frameTable[frameIndex][i * 2 + 1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            g.translate( (gameWidth - screenWidth) / 2,
                         (gameHeight - screenHeight) / 2);
        } else {
            // Reached after the logo animation but while introActive is still set, as during
            // playIntro's final 500 ms pause.
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0);
            g.fillRect(10, 10, 50, 50);
            g.setColor(0xffffff);
        }
    }

    /**
     * Drops all intro image references and closes the intro player; playIntro calls it from its
     * finally block.
     */
    public final void releaseResources() {
        soundAskImage = null;
        gameLogoImage = null;
        backgroundImage = null;
        logoImages = null;
        logo51Image = null;
        logo52Image = null;
        try {
            if (musicPlayer != null) {
                musicPlayer.close();
                musicPlayer = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
