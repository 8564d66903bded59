/*
 * Drives the app's screen flow as the listener for the root screen and for the screens it pushes.
 * The constructor builds the display, the sound and vibration settings, the menus and the game
 * screen. handleEvent routes each event by its source's tag. A root event with code 21 builds the
 * fonts and pushes the loading screen. Code 0 from the loading screen pushes a picture screen, and
 * code 0 from that screen starts sound 0 and opens the main menu. onCommand and onState turn menu
 * and game signals into pushes and closes, and pauseGame and resumeGame pair up through the paused
 * flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainController implements Listener
{
    /**
     * Tags matched against event sources in handleEvent. All start at -1 in the static block and
     * are filled in as screens are created or pushed.
     */
    private static int rootScreenTag;
    private static int loadingScreenId;
    /**
     * Id of the picture screen. resumeGame looks it up to mark it dirty.
     */
    public static int activeScreenId;
    private static int rotateScreenId;
    private MIDlet midlet;
    private GameView display;
    private MenuScreens menus;
    private GameScreen gameScreen;
    /**
     * Prefixes joined to image names: appPath for bg.png and s.png, resourcePath for every other
     * image.
     */
    public static String appPath;
    public static String resourcePath;
    private static String rotateIconPath;
    private static Image rotateIcon;
    /**
     * Set by pauseGame and cleared by resumeGame, so repeated pause or resume events act only
     * once.
     */
    private boolean paused;
    /**
     * Shared sound settings. releaseSound and the loading-screen branch reach the player through
     * this field.
     */
    public static SoundSettings settings;
    public static Font defaultFont;
    private static String menuFontPath;
    private static Image menuFontImage;
    private static char[] fontChars;
    private static short[] fontWidths;
    /**
     * Bitmap menu font, built in handleEvent. It stays null when isRussian selects the system
     * font.
     */
    public static CustomFont symbolFont;
    private static String scoreNumPath;
    private static Image scoreNumImage;
    private static char[] scoreChars;
    private static short[] scoreWidths;
    private static short scoreGap;
    /**
     * Bitmap font for score text, drawn from scoreChars and scoreWidths.
     */
    public static CustomFont scoreFont;
    
    /**
     * Compares string 1 of m.csr with "ru". A match selects the system font instead of the bitmap
     * menu font.
     */
    public final boolean isRussian()
    {
        return menus.texts.getText(1).equals("ru");
    }
    
    /**
     * Stores the shared SoundSettings before the menus and game screen are built, and ends by
     * making the display current. The VibratorSettings instance is not kept; constructing it loads
     * the shared static flag.
     */
    public MainController(final MIDlet midlet)
    {
        this.midlet = midlet;
        this.display = new GameView(new FrameRenderer());
        MainController.rootScreenTag = this.display.getRootScreen().tag;
        this.display.getRootScreen().setListener(this);
        MainController.settings = new SoundSettings();
        new VibratorSettings();
        this.menus = new MenuScreens(this.midlet, this.display, this);
        this.gameScreen = new GameScreen(this.midlet, this.display, this);
        Display.getDisplay(this.midlet).setCurrent(this.display);
    }
    
    public final void showDisplay()
    {
        Display.getDisplay(midlet).setCurrent(display);
    }

    /**
     * Builds a full-screen frame with the rotate icon centred in it. The icon is loaded once and
     * reused. Example: a 240x320 screen with a 100x50 icon puts the icon at (70, 135). Callers
     * push the result and store its id as rotateScreenId.
     */
    private WidgetSlots createRotateScreen()
    {
        final FrameRenderer frameRenderer = new FrameRenderer();
        frameRenderer.setFillColors(0, 0);
        if (MainController.rotateIcon == null)
        {
            MainController.rotateIcon = ImageLoader.load(resourcePath + rotateIconPath);
        }
        final int width = MainController.rotateIcon.getWidth();
        final int height = MainController.rotateIcon.getHeight();
        final KeyControlWidget dialog = new KeyControlWidget(new TextItem(), false);
        dialog.setBounds(new Rect((GameView.screenWidth - width) / 2, (GameView.screenHeight - height) / 2, width, height));
        dialog.target = MainController.rotateIcon;
        final WidgetSlots frame = new WidgetSlots(frameRenderer, this.display.getRootScreen().graphics);
        frame.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));
        frame.addChild(dialog);
        return frame;
    }

    public final void handleEvent(final Event event)
    {
        final Widget source = event.source;
        final int tag = source.tag;
        if (tag == MainController.rootScreenTag)
        {
            // Root code 21 builds the fonts first, then runs menus.initResources and
            // gameScreen.initLayers, then pushes the loading screen, and pushes the rotate hint
            // over it when the orientation is off.
            if (event.code == 21)
            {
                if (this.isRussian())
                {
                    MainController.defaultFont = Font.getDefaultFont();
                }
                else
                {
                    // The menu font image is loaded once and stays cached.
                    if (MainController.menuFontImage == null)
                    {
                        MainController.menuFontImage = ImageLoader.load(MainController.resourcePath + MainController.menuFontPath);
                    }
                    MainController.fontChars = new char[] { 'A', '\u00c6', 'B', 'C', 'D', '\u00d0', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u00c1', '\u00c0', '\u00c4', '\u00c5', '\u00c2', '\u00c3', '\u00c7', '\u010c', '\u010e', '\u00c9', '\u00c8', '\u00cb', '\u00ca', '\u00cd', '\u00cc', '\u00cf', '\u00ce', '\u013d', '\u0147', '\u00d1', '\u00d3', '\u00d2', '\u00d6', '\u00d4', '\u00d5', '\u00da', '\u00d9', '\u00dc', '\u00db', '\u016e', '\u00dd', '\u0154', '\u0158', '\u015a', '\u0160', '\u0164', '\u017d', '\u00df', 'a', '\u00e6', 'b', 'c', 'd', '\u00f0', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u00e1', '\u00e0', '\u00e4', '\u00e5', '\u00e2', '\u00e3', '\u00e7', '\u010d', '\u010f', '\u00e9', '\u00e8', '\u00eb', '\u00ea', '\u00ed', '\u00ec', '\u00ef', '\u00ee', '\u013e', '\u0148', '\u00f1', '\u00f3', '\u00f2', '\u00f6', '\u00f4', '\u00f5', '\u00fa', '\u00f9', '\u00fc', '\u00fb', '\u016f', '\u00fd', '\u0155', '\u0159', '\u015b', '\u0161', '\u0165', '\u017e', '\u00df', '&', '@', '\\', '%', '+', '=', '\u00f7', '-', '.', ',', ':', '\'', '\u201c', '!', '?', '\u00a1', '\u00bf', '_', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '|', '/' };
                    final int height = MainController.menuFontImage.getHeight();
                    // The width table is chosen by the font image's pixel height. Each width pairs
                    // with the fontChars entry at the same index.
                    if (height == 11)
                    {
                        MainController.fontWidths = new short[] { 6, 9, 6, 6, 7, 7, 6, 6, 5, 7, 3, 3, 7, 5, 9, 8, 6, 5, 6, 6, 4, 7, 8, 6, 9, 6, 5, 7, 6, 6, 6, 7, 6, 6, 5, 6, 7, 6, 6, 6, 6, 3, 3, 3, 3, 5, 8, 8, 6, 6, 6, 6, 6, 8, 8, 8, 8, 8, 5, 6, 6, 4, 4, 7, 7, 5, 5, 6, 5, 4, 6, 4, 4, 4, 5, 6, 3, 2, 5, 3, 8, 6, 4, 5, 6, 4, 3, 3, 5, 5, 7, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 4, 6, 4, 4, 4, 4, 3, 3, 3, 3, 4, 6, 6, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 4, 4, 3, 3, 4, 4, 5, 6, 7, 3, 6, 5, 5, 5, 3, 1, 2, 1, 2, 4, 1, 3, 1, 3, 5, 5, 3, 5, 4, 4, 4, 5, 4, 5, 5, 1, 3 };
                    }
                    else if (height == 18)
                    {
                        MainController.fontWidths = new short[] { 12, 15, 10, 10, 12, 11, 10, 9, 11, 13, 6, 6, 12, 9, 14, 12, 12, 9, 12, 11, 9, 10, 12, 12, 15, 12, 11, 10, 11, 11, 12, 11, 11, 11, 10, 11, 12, 9, 9, 10, 10, 6, 6, 6, 6, 9, 12, 13, 12, 11, 12, 12, 11, 12, 13, 13, 12, 12, 11, 11, 11, 8, 9, 10, 10, 9, 8, 11, 9, 7, 9, 8, 7, 6, 8, 9, 5, 5, 10, 5, 13, 9, 8, 8, 9, 7, 6, 6, 9, 9, 12, 8, 8, 7, 8, 8, 8, 9, 8, 8, 7, 7, 11, 7, 8, 7, 8, 5, 5, 6, 5, 6, 9, 9, 8, 8, 9, 9, 8, 9, 8, 9, 9, 8, 9, 7, 7, 5, 5, 6, 7, 9, 12, 11, 5, 11, 9, 8, 8, 5, 3, 4, 3, 2, 7, 3, 6, 3, 6, 9, 7, 6, 8, 8, 9, 8, 8, 8, 7, 8, 2, 5 };
                    }
                    else if (height == 33)
                    {
                        MainController.fontWidths = new short[] { 21, 27, 17, 19, 21, 21, 16, 14, 20, 22, 10, 11, 21, 16, 26, 22, 20, 16, 20, 19, 13, 18, 22, 21, 29, 21, 20, 18, 21, 20, 20, 21, 20, 20, 19, 19, 21, 16, 16, 16, 16, 10, 10, 10, 10, 16, 22, 22, 20, 21, 20, 21, 20, 22, 22, 22, 22, 22, 19, 19, 19, 14, 14, 18, 18, 16, 14, 19, 16, 12, 16, 14, 12, 12, 15, 16, 8, 8, 16, 8, 25, 16, 14, 16, 16, 12, 11, 10, 16, 15, 22, 16, 15, 13, 13, 13, 13, 13, 13, 13, 12, 12, 19, 12, 12, 12, 12, 8, 8, 10, 8, 10, 16, 16, 14, 14, 15, 15, 14, 16, 16, 16, 16, 16, 15, 12, 12, 11, 11, 11, 13, 16, 21, 21, 8, 21, 16, 15, 15, 8, 5, 6, 5, 4, 11, 5, 10, 5, 10, 15, 14, 10, 13, 13, 15, 13, 14, 14, 14, 13, 3, 8 };
                    }
                    MainController.symbolFont = new CustomFont(MainController.menuFontImage, MainController.fontChars, MainController.fontWidths, 0, MainController.fontWidths[0]);
                }
                // The score digit image is cached the same way.
                if (MainController.scoreNumImage == null)
                {
                    MainController.scoreNumImage = ImageLoader.load(MainController.resourcePath + MainController.scoreNumPath);
                }
                final int scoreHeight = MainController.scoreNumImage.getHeight();
                // The image height picks the gap and the 12 widths, one for each scoreChars entry.
                if (scoreHeight == 7)
                {
                    MainController.scoreGap = 1;
                    MainController.scoreWidths = new short[] { 3, 5, 4, 4, 4, 5, 4, 5, 5, 5, 7, 7 };
                }
                else if (scoreHeight == 9)
                {
                    MainController.scoreGap = 2;
                    MainController.scoreWidths = new short[] { 5, 7, 7, 8, 7, 7, 7, 7, 7, 6, 11, 9 };
                }
                else if (scoreHeight == 15)
                {
                    MainController.scoreGap = 2;
                    MainController.scoreWidths = new short[] { 7, 9, 9, 10, 9, 10, 9, 10, 9, 9, 17, 13 };
                }
                else if (scoreHeight == 21)
                {
                    MainController.scoreGap = 2;
                    MainController.scoreWidths = new short[] { 10, 13, 14, 15, 13, 14, 14, 13, 14, 14, 23, 17 };
                }
                else if (scoreHeight == 29)
                {
                    MainController.scoreGap = 2;
                    MainController.scoreWidths = new short[] { 12, 17, 16, 18, 16, 18, 18, 17, 18, 17, 29, 23 };
                }
                else if (scoreHeight == 33)
                {
                    MainController.scoreGap = 2;
                    MainController.scoreWidths = new short[] { 14, 20, 20, 22, 20, 21, 21, 21, 21, 20, 35, 27 };
                }
                MainController.scoreFont = new CustomFont(MainController.scoreNumImage, MainController.scoreChars, MainController.scoreWidths, MainController.scoreGap, MainController.scoreWidths[1]);
                this.menus.initResources();
                this.gameScreen.initLayers();
                final FrameRenderer renderer = new FrameRenderer();
                renderer.setFillColors(0, 0);
                final TextItem textItem = new TextItem();
                textItem.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                textItem.setFillColors(0, 0);
                final GameScreen2 theme = new GameScreen2();
                theme.defaultRenderer = renderer;
                theme.leftRenderer = textItem;
                theme.rightRenderer = textItem;
                theme.centerRenderer = textItem;
                final LoadingScreen loadingScreen = new LoadingScreen(this.midlet, theme, this.display.getRootScreen().graphics);
                loadingScreen.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));
                // Screens 128 pixels wide or less get text 6 as the loading title.
                if (GameView.screenWidth <= 128)
                {
                    loadingScreen.titleWidget.target = loadingScreen.textSource.getText(6);
                }
                // With this as listener, the loading screen's code 0 comes back to the
                // loadingScreenId branch.
                loadingScreen.listener = this;
                MainController.loadingScreenId = this.display.pushScreen(loadingScreen);
                // Show the rotate hint when the screen orientation differs from the base layout's.
                if ((GameView.baseWidth < GameView.baseHeight && GameView.screenWidth > GameView.screenHeight) || (GameView.baseWidth > GameView.baseHeight && GameView.screenWidth < GameView.screenHeight))
                {
                    MainController.rotateScreenId = this.display.pushScreen(this.createRotateScreen());
                    return;
                }
            }
            else if (event.code == 18)
            {
                // Code 18 is handled only once GameView is initialized. If the rotate hint is on
                // top, it is closed, and a loading screen under it is resized to the current
                // screen size. Otherwise the hint is pushed when the orientation differs from the
                // base layout.
                if (GameView.isInitialized())
                {
                    if (this.display.getTopScreen().tag == MainController.rotateScreenId)
                    {
                        this.display.getTopScreen().setDelegate(null);
                        this.display.closeTopScreen();
                        if (this.display.getTopScreen().tag == MainController.loadingScreenId)
                        {
                            this.display.getTopScreen().setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));
                            return;
                        }
                    }
                    else if ((GameView.baseWidth < GameView.baseHeight && GameView.screenWidth > GameView.screenHeight) || (GameView.baseWidth > GameView.baseHeight && GameView.screenWidth < GameView.screenHeight))
                    {
                        MainController.rotateScreenId = this.display.pushScreen(this.createRotateScreen());
                    }
                }
            }
            else if (event.code == 20)
            {
                this.pauseGame();
            }
            else if (event.code == 19)
            {
                this.resumeGame();
                return;
            }
        }
        else if (tag == MainController.loadingScreenId)
        {
            if (event.code == 0)
            {
                // Applies the loading screen's sound choice, closes that screen and pushes a
                // picture screen of l.png and s.png. Its id becomes activeScreenId, so its own
                // code 0 reaches the last branch.
                MainController.settings.player.setEnabled(((LoadingScreen)event.source).soundOn);
                this.display.getTopScreen().setDelegate(null);
                this.display.closeTopScreen();
                final FrameRenderer renderer = new FrameRenderer();
                renderer.setFillColors(0, 0);
                final GameScreen2 theme = new GameScreen2();
                theme.defaultRenderer = renderer;
                final PictureScreen pictureScreen = new PictureScreen(theme, this.display.getRootScreen().graphics, new String[] { MainController.resourcePath + "/l.png", MainController.appPath + "/s.png" });
                pictureScreen.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));
                // framesPerPicture and framesLeft both start at display.frameDelay. The frame counter
                // is attached only when that value is above 0.
                pictureScreen.framesPerPicture = this.display.frameDelay;
                pictureScreen.framesLeft = pictureScreen.framesPerPicture;
                if (pictureScreen.framesPerPicture > 0)
                {
                    pictureScreen.frameCounter.attach(pictureScreen);
                }
                pictureScreen.autoStart = true;
                pictureScreen.listener = this;
                MainController.activeScreenId = this.display.pushScreen(pictureScreen);
                return;
            }
        }
        else if (tag == MainController.activeScreenId && event.code == 0)
        {
            // When the picture screen finishes, sound 0 starts and the main menu is pushed over
            // it.
            MainController.settings.player.play(0, -1);
            this.display.pushScreen(this.menus.createMainMenu());
        }
    }
    
    /**
     * Command 1 closes the top screen and 3 quits the app. Command 2 carries an Integer level: it
     * loads that level, closes the screen on top and pushes a freshly built game screen. Other
     * values do nothing.
     */
    public final void onCommand(final int n, final Object o)
    {
        switch (n)
        {
            case 1:
            {
                this.display.closeTopScreen();
                break;
            }
            case 3:
            {
                App.instance.quit();
                break;
            }
            case 2:
            {
                // o must be an Integer for this cast.
                this.gameScreen.loadLevel(((Integer)o).intValue());
                this.display.closeTopScreen();
                this.display.pushScreen(this.gameScreen.buildScreen());
                return;
            }
            case 4:
            {
                // Clears the level's save, so loading it deals a new game, then closes the top screen.
                this.gameScreen.clearSave(this.gameScreen.getLevel());
                this.gameScreen.loadLevel(this.gameScreen.getLevel());
                this.display.closeTopScreen();
                return;
            }
        }
    }
    
    /**
     * State 2 carries an int array whose first two values go to the result dialog, which replaces
     * the top screen. State 1 pushes the pause menu over the current screen without closing it.
     */
    public final void onState(final int n, final Object o)
    {
        switch (n)
        {
            case 2:
            {
                final int[] array = (int[])o;
                this.display.closeTopScreen();
                this.display.pushScreen(this.menus.createResultDialog(array[0], array[1]));
                return;
            }
            case 1:
            {
                this.display.pushScreen(this.menus.createPauseMenu());
                break;
            }
        }
    }
    
    /**
     * Stops the sound once per pause, however many pause events arrive.
     */
    public final void pauseGame()
    {
        if (this.paused)
        {
            return;
        }
        this.paused = true;
        MainController.settings.player.stop();
        // When the game screen (tag 10000) is on top, the game in play is kept in its level's save
        // and that screen is swapped for the main menu.
        if (this.display.getTopScreen().tag == 10000)
        {
            this.gameScreen.saveCurrentGame();
            this.display.closeTopScreen();
            this.display.pushScreen(this.menus.createMainMenu());
        }
    }
    
    /**
     * Does nothing unless a pause is pending. Music restarts unless the loading screen is on top,
     * and the picture screen, if it is still on the stack, is marked dirty.
     */
    public final void resumeGame()
    {
        if (!this.paused)
        {
            return;
        }
        this.paused = false;
        if (this.display.getTopScreen().tag != MainController.loadingScreenId)
        {
            MainController.settings.player.play(0, -1);
        }
        if (this.display.findScreen(MainController.activeScreenId) != null)
        {
            this.display.findScreen(MainController.activeScreenId).markDirty();
        }
    }
    
    /**
     * Needs settings to exist, so it works only after a MainController has been constructed.
     */
    public static void releaseSound()
    {
        MainController.settings.player.stop();
    }
    
    /**
     * Screen ids start at -1 until their screens are created, and fonts start null until
     * handleEvent builds them. scoreChars has 12 entries, one for each width in every scoreWidths
     * table.
     */
    static
    {
        MainController.rootScreenTag = -1;
        MainController.loadingScreenId = -1;
        MainController.activeScreenId = -1;
        MainController.rotateScreenId = -1;
        MainController.appPath = "";
        MainController.resourcePath = "";
        MainController.rotateIconPath = "/rot.png";
        MainController.settings = null;
        MainController.defaultFont = null;
        MainController.menuFontPath = "/fontMenu.png";
        MainController.symbolFont = null;
        MainController.scoreNumPath = "/scoreNum.png";
        MainController.scoreChars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'S', 'T' };
        MainController.scoreFont = null;
    }
}
