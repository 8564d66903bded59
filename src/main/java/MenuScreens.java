/*
 * Builds and drives the game's menu screens as widget trees pushed onto GameView, and reacts to
 * their events as their single listener. The screens are the main menu, the game-type pickers, the
 * about, info and quit dialogs, the pause menu, the end-of-game result entry and the score tables.
 * Construction loads the local score table from record storage. initResources must then run before
 * any create method, because it builds the shared panes and text themes and sets the margin and
 * offsets that every layout reads. Each widget carries a numeric tag, and handleEvent dispatches
 * on the source tag and event code, swaps screens with closeTopScreen and pushScreen, and forwards
 * game actions to MainController.onCommand. Images and sprites live in static fields that are
 * loaded on first use and shared by every screen built afterwards.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Every widget built here registers this object as its listener or delegate, so menu input arrives
 * in handleEvent. The numeric tag is the only link between a widget and its case there.
 */
public final class MenuScreens implements Listener {

   /**
    * Localised strings loaded from "/m.csr". handleEvent shows entry 2 as the info text and entry
    * 4 as the quit question.
    */
   public TextBundle texts;
   private GameView screen;
   private MainController game;

   /**
    * Maps a zero-based game type index to the game id stored with score entries, so index 1 gives
    * id 2. The score-type tags 32..34 and the result dialog's stored index both index this array,
    * so those values must stay within 0..2.
    */
   private static int[] gameIds = {1, 2, 3};

   /**
    * Score client whose playerId is copied from the score table in the constructor. getScoreClient
    * hands it out.
    */
   private ScoreClient scores;

   /**
    * Persisted score table and player profile. The result dialog adds entries to it and
    * fillScoreRows lists them per game.
    */
   private ScoreTable playerStats;

   /**
    * Record store named "local.scores" and bound to playerStats. save is called after each change
    * this class makes to the table.
    */
   private RecordStorage scoreStore;

   /**
    * Set by initResources to half the dialog frame sprite's width, or 1 on screens up to 128 px
    * wide. It is used as the dialog inset and as the tab marker's height. It is static, so the
    * last initResources call applies to all instances.
    */
   private static int margin = 0; // padding or margin for dialogs etc

   /**
    * Chosen from the screen height in initResources. The menu layouts spread three buttons through
    * the height left between topOffset and bottomOffset.
    */
   private static int topOffset = 0; // space above and below the menu buttons
   private static int bottomOffset = 0;

   /**
    * White-filled pane behind the full-screen menus. It is built in initResources and stays null
    * until then.
    */
   private FrameRenderer backgroundPane;  // background pane for menus
   /**
    * Pane drawn with the dialog skin sprite in both sprite slots. It is shared by the text
    * dialogs, the result dialog and the score tables.
    */
   private FrameRenderer dialogPane; // background pane for dialogs and highscores
   /**
    * Theme for image buttons and labels, with MainController.scoreFont as its text font.
    */
   private TextItem menuTheme;
   /**
    * Theme for text cells. Its font source depends on the language (see initResources), and the
    * about screen tells the two cases apart by checking `fonts` for null.
    */
   private TextItem textTheme;

   // dialog frame sprite
   private static String dialogSkinPath = "/dcSkin.png";
   /**
    * This image and those below start null, are loaded on first use by the create methods and
    * handleEvent, and are then reused by every later screen.
    */
   private static Sprite dialogSkinSprite = null;

   // main menu images
   private static String selectorPath = "/mi_selector.png";
   private static Image selectorImage = null;

   private static String playPath = "/mi_play.png";
   private static Image playImage = null;

   private static String infoPath = "/mi_info.png";
   private static Image infoImage = null;

   private static String scorePath = "/mi_score.png";
   private static Image scoreImage = null;

   private static String developerPath = "/mi_developer.png";
   private static Image devImage = null;

   // level selector images and sprites
   private static String localTabPath = "/si_local.png";
   /**
    * Two-frame tab sprites: frame 0 marks the selected tab and frame 1 the others. The sprites are
    * shared between score forms, so createScoreTables and the 501 case set the frame explicitly
    * each time.
    */
   private static Sprite localTabSprite = null;

   private static String global24TabPath = "/si_global24.png";
   private static Sprite global24TabSprite = null;

   private static String globalAllTabPath = "/si_globalAll.png";
   private static Sprite globalAllTabSprite = null;

   private static String logoPath = "/l.png";
   private static Image logoImg = null;
   private static String fbPath = "/fb.png";
   private static Image fbImg = null;

   private static String quitPath = "/m_quit.png";
   private static Image quitImg = null;

   private static String noPath = "/no.png";
   private static Image noImg = null;

   private static String yesPath = "/yes.png";
   private static Image yesImg = null;

   private static String musicOnPath = "/m_musicOn.png";
   private static Image musicOnImg = null;

   private static String musicOffPath = "/m_musicOff.png";
   private static Image musicOffImg = null;

   private static String progressPath = "/progress.png";
   /**
    * Splash progress sprite. Each code-7 event on the splash screen advances it one frame.
    */
   private static Sprite progressSmallSprite = null;

   private static String gameType1Path = "/gt_1.png";
   private static Image gameType1Img = null;
   private static String gameType2Path = "/gt_2.png";
   private static Image gameType2Img = null;
   private static String gameType3Path = "/gt_3.png";
   private static Image gameType3Img = null;

   private static String arrowUpPath = "/arrowUp.png";
   private static Image arrowUp = null;

   private static String arrowDownPath = "/arrowDown.png";
   private static Image arrowDown = null;

   private static String cupPath = "/resultCup.png";
   private static Image cupImg = null;

   private static String nameTagPath = "/resultBox.png";
   /**
    * Name-box sprite. The height of its first frame sets the input height and the vertical gap
    * unit in the result dialog.
    */
   private static Sprite nameTagSprite = null;

   private static Image menuImg = null;

   private static Image restartImg = null;
   /**
    * Frame sprite for the pause menu's pane, loaded from "/dotted.png" on first use.
    */
   private static Sprite dottedSprite = null;

   /**
    * Loads the string bundle and the local score table. If loading fails, the store is
    * reinitialised and saved, so the table starts over from its initial state. The score client
    * then receives the player id, which is 0 at that point.
    */
   public MenuScreens(MIDlet parent, GameView parentScreen, MainController g) {
      this.screen = parentScreen;
      this.game = g;
      texts = new TextBundle(parent, "/m.csr");

      // load highscores
      playerStats = new ScoreTable();
      scoreStore = new RecordStorage("local.scores", playerStats);
      if (!scoreStore.load()) {
         scoreStore.reinitialize();
         scoreStore.save();
      }

      // These resets run whether or not loading succeeded, so they overwrite any stored ids on
      // every construction.
      playerStats.playerId = 0;
      playerStats.facebookId = 0;
      playerStats.googleId = 0;

      // Persists the zeroed ids. This save also runs right after the save on the reinitialise
      // path.
      scoreStore.save();

      scores = new ScoreClient();
      scores.playerId = playerStats.playerId;
   }

   // initialize resources
   public final void initResources() {
      // Must run before any create method. Those methods read backgroundPane, dialogPane,
      // menuTheme and textTheme, and their layouts read margin, topOffset and bottomOffset, which
      // stay 0 until this runs.
      backgroundPane = new FrameRenderer();
      backgroundPane.setFillColors(0xffffffff, 0xffffffff);

      // The skin is loaded once per run and cut into a 3 by 3 grid of frames.
      if (dialogSkinSprite == null) {
         dialogSkinSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + dialogSkinPath), 3, 3);
      }

      dialogPane = new FrameRenderer();
      dialogPane.setSprites(dialogSkinSprite, dialogSkinSprite);
      dialogPane.setTileModes(5, 5);

      menuTheme = new TextItem();
      menuTheme.setFillColors(0xffffffff, 0xffffffff);
      menuTheme.setFonts(MainController.scoreFont, MainController.scoreFont);

      textTheme = new TextItem();
      textTheme.setFillColors(0xffffffff, 0xffffffff);

      // Russian text uses the native default font in yellow (0xffe100), and other languages use
      // the custom symbol font. The same language split also decides the row height in
      // fillScoreRows and the space width in createDialog.
      if (game.isRussian()) {
            textTheme.font = MainController.defaultFont;
            textTheme.colors[0] = 0xffe100;
            textTheme.colors[1] = 0xffe100;

      } else {
         textTheme.setFonts(MainController.symbolFont, MainController.symbolFont);
      }

      // Uses half the frame sprite's width, so `dialogSkinSprite` must already be loaded above. Very
      // narrow screens (128 px wide or less) override this to 1.
      margin = dialogSkinSprite.getWidth() / 2;

      if (GameView.screenWidth <= 128) {
         margin = 1;
      }

      // Picks the offsets from the first height bound the screen fits under. A 240x320 screen
      // reaches the 320 branch and, not being 480 wide, gets 100 and 20; a 480x320 screen gets 120
      // and 5. Heights above 960 match no branch and keep whatever values the statics already
      // hold.
      if (GameView.screenHeight <= 130) {
         topOffset = 30;
         bottomOffset = 5;
      } else if (GameView.screenHeight <= 149) {
         topOffset = 45;
         bottomOffset = 10;
      } else if (GameView.screenHeight <= 160) {
         topOffset = 50;
         bottomOffset = 25;
      } else if (GameView.screenHeight <= 176) {
         topOffset = 65;
         bottomOffset = 15;
      } else if (GameView.screenHeight <= 208) {
         topOffset = 65;
         bottomOffset = 20;
      } else if (GameView.screenHeight <= 220) {
         topOffset = 70;
         bottomOffset = 20;
      } else if (GameView.screenHeight <= 240) {
         topOffset = 80;
         bottomOffset = 27;
      } else if (GameView.screenHeight <= 260) {
         topOffset = 85;
         bottomOffset = 20;
      } else if (GameView.screenHeight <= 287) {
         topOffset = 85;
         bottomOffset = 20;
      } else if (GameView.screenHeight <= 320) {
         if (GameView.screenWidth == 480) {
            topOffset = 120;
            bottomOffset = 5;
         } else {
            topOffset = 100;
            bottomOffset = 20;
         }

      } else if (GameView.screenHeight <= 348) {
         topOffset = 100;
         bottomOffset = 25;
      } else if (GameView.screenHeight <= 360) {
         topOffset = 120;
         bottomOffset = 40;
      } else if (GameView.screenHeight <= 416) {
         topOffset = 125;
         bottomOffset = 75;
      } else if (GameView.screenHeight <= 432) {
         topOffset = 100;
         bottomOffset = 132;
      } else if (GameView.screenHeight <= 480) {
         topOffset = 140;
         bottomOffset = 25;
      } else if (GameView.screenHeight <= 640) {
         // At heights 481..640, a 480-wide screen gets 180 and 40, and any other width gets 200
         // and 140.
         if (GameView.screenWidth == 480) {

            topOffset = 180;
            bottomOffset = 40;
         } else {
            topOffset = 200;
            bottomOffset = 140;
         }

      } else if (GameView.screenHeight <= 696) {
         topOffset = 240;
         bottomOffset = 70;
      } else if (GameView.screenHeight <= 854) {
         topOffset = 260;
         bottomOffset = 140;
      } else if (GameView.screenHeight <= 960) {
         topOffset = 260;
         bottomOffset = 170;
      }
   }

   /**
    * Places the selector so its centre lands on the right and bottom edges of p's bounds. For
    * example, if p's right edge is 200 and its bottom is 150, a 20x20 image gets (190, 140, 20,
    * 20). s.target must be an Image, and p must already have its bounds, so callers run this after
    * layout.
    */
   private static void centerSprite(KeyControlWidget s, Widget p) {
      final Rect bounds = p.bounds;
      final Image selectorImage = (Image)s.target;
      final int sw = selectorImage.getWidth();
      final int sh = selectorImage.getHeight();
      s.setBounds(new Rect(bounds.getRight() - sw / 2,
              bounds.getBottom() - sh / 2, sw, sh));
   }

   /**
    * Builds the main menu (tag 20000). It holds play (2), info (3), scores (4) and developer (5)
    * image buttons, the sound toggle (7) as left soft key, quit (8) as right soft key, and the
    * selector (1) over play. A fresh tree is built each time the menu is shown; only the images
    * are reused.
    */
   public final WidgetSlots createMainMenu() {
      WidgetSlots p = new WidgetSlots(backgroundPane,
              screen.getRootScreen().graphics);
      p.tag = 20000;
      p.setListener(this);

      KeyControlWidget b;  // menu entry button

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 2;
      b.target = (playImage == null) ?
         (playImage = ImageLoader.load(MainController.resourcePath + playPath)) : playImage; // "Play"
      b.setListener(this);
      p.addChild(b);

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 3;
      b.target = (infoImage == null) ?
         (infoImage = ImageLoader.load(MainController.resourcePath + infoPath)) : infoImage; // "Info"
      b.setListener(this);

      p.addChild(b);

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 4;
      b.target = (scoreImage == null) ?
         (scoreImage = ImageLoader.load(MainController.resourcePath + scorePath)) : scoreImage; // "Scores"
      b.setListener(this);

      p.addChild(b);

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 5;
      b.target = (devImage == null) ?
         (devImage = ImageLoader.load(MainController.resourcePath + developerPath)) : devImage; // "Dev"
      b.setListener(this);

      p.addChild(b);

      // left button (sound)

      Image btnImage;
      
         // The sound key shows the image for the current music state, matching what case 7 later
         // toggles.
         if (MainController.settings.player.isEnabled()) {
            btnImage = musicOnImg = (musicOnImg == null) ?
               (ImageLoader.load(MainController.resourcePath + musicOnPath)) : musicOnImg;
         } else {
            btnImage = musicOffImg = (musicOffImg == null) ?
               (ImageLoader.load(MainController.resourcePath + musicOffPath)) : musicOffImg;
         }
      

      // Soft keys get their bottom-corner bounds when created, independent of the container's
      // setBounds below.
      b = createLeftButton(7, btnImage);
      p.addChild(b);
      p.primary = b;

      // right button

      b = createRightButton(8, (quitImg == null) ?
         (quitImg = ImageLoader.load(MainController.resourcePath + quitPath)) : quitImg); // quit
      p.addChild(b);
      p.secondary = b;

      p.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));

      KeyControlWidget w;

      // buttons layout
      int bw = ((Image)((KeyControlWidget)p.findById(2)).target).getWidth();  // 2 = play button
      int bh = ((Image)((KeyControlWidget)p.findById(2)).target).getHeight();
      int py = topOffset;  // space offset between top and 1st button
      // Splits the height left between topOffset and bottomOffset into four equal gaps around
      // three buttons. Example: height 320, offsets 100 and 20, and button height 40 give
      // (320-100-20-120)/4 = 20, so the buttons start at y 120, 180 and 240.
      int buttonStep = (GameView.screenHeight - topOffset - bottomOffset - bh * 3) / 4; // space between buttons
      int px = (GameView.screenWidth - bw) / 2; // center
      py += buttonStep;

      p.findById(2).setBounds(new Rect(px, py, bw, bh));
      py += (bh + buttonStep);
      p.findById(3).setBounds(new Rect(px, py, bw, bh));
      py += (bh + buttonStep);
      p.findById(4).setBounds(new Rect(px, py, bw, bh));

      // developer button
      bw = ((Image)((KeyControlWidget)p.findById(5)).target).getWidth();  // 5 = developer button
      bh = ((Image)((KeyControlWidget)p.findById(5)).target).getHeight();
      // The developer icon sits a quarter of its own width from the left edge, and half its own
      // height below the top of the play button.
      p.findById(5).setBounds(new Rect(bw / 4, topOffset + buttonStep + bh / 2, bw, bh));

      // play button selector
      w = new KeyControlWidget(menuTheme, false);
      w.tag = 1;
      w.target = (selectorImage == null) ? (selectorImage = ImageLoader.load(MainController.resourcePath + selectorPath)) :
         selectorImage;
      p.addChild(w);

      centerSprite(w, p.findById(2));

      return p;
   }

   /**
    * Builds the pause menu (tag 601) on a dotted frame pane. It holds menu (604), restart (603)
    * and resume (602) in one row near the bottom, and selector 605, which starts on the menu
    * button. Unlike the other menus, it has no soft keys.
    */
   public final WidgetSlots createPauseMenu() {
      FrameRenderer dottedPane = new FrameRenderer();
      if (dottedSprite == null) {
         dottedSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath +
            "/dotted.png"), 3, 3);
      }
      dottedPane.setSprites(dottedSprite, dottedSprite);
      dottedPane.setTileModes(5, 5);

      WidgetSlots p = new WidgetSlots(dottedPane,
              screen.getRootScreen().graphics);
      p.tag = 601;
      p.setListener(this);

      KeyControlWidget b;

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 604;
      b.target = (menuImg == null) ? (menuImg = ImageLoader.load(MainController.resourcePath +
         "/mi_menu.png")) : menuImg; // menu
      b.setListener(this);
      p.addChild(b);

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 603;
      b.target = (restartImg == null) ? (restartImg = ImageLoader.load(MainController.resourcePath +
         "/mi_restart.png")) : restartImg; // restart
      b.setListener(this);
      p.addChild(b);

      b = new KeyControlWidget(menuTheme, true);
      b.tag = 602;
      b.target = (playImage == null) ?
         (playImage = ImageLoader.load(MainController.resourcePath + playPath)) : playImage; // resume
      b.setListener(this);
      p.addChild(b);

      // layouting
      p.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));

      // buttons layout
      final int bw = ((Image)((KeyControlWidget)p.findById(604)).target)
         .getWidth();
      final int bh = ((Image)((KeyControlWidget)p.findById(604)).target)
         .getHeight();

      // All three buttons use the menu image's size, and four equal gaps share the leftover width.
      // Width 240 and button width 60 give a gap of 15 and x positions 15, 90 and 165. The row's
      // top is two button heights above the screen bottom.
      final int gap = (GameView.screenWidth - bw * 3) / 4;
      int x = gap;
      int y = GameView.screenHeight - (bh << 1);
      p.findById(604).setBounds(new Rect(x, y, bw, bh)); // menu butt
      x += (bw + gap);
      p.findById(603).setBounds(new Rect(x, y, bw, bh)); // again butt
      x += (bw + gap);
      p.findById(602).setBounds(new Rect(x, y, bw, bh)); // resume butt

      // play button selector

      KeyControlWidget w = new KeyControlWidget(menuTheme, false);
      w.tag = 605;
      w.target = (selectorImage == null) ? (selectorImage = ImageLoader.load(MainController.resourcePath + selectorPath)) :
         selectorImage;
      p.addChild(w);

      centerSprite(w, p.findById(604));

      return p;
   }

   // dialog
   private WidgetSlots createDialog(String infoText, int leftId,
           Image leftLabel, int rightId, Image rightLabel) {
      // Builds a scrolling text dialog (tag 201). It has arrows 10 and 11 above and below a
      // viewport 202, plus up to two soft keys; an id of -1 omits that key and its label goes
      // unused. infoText is laid out with style key R1 mapped to textTheme. If the laid-out text
      // fits in both directions, the dialog shrinks vertically around it.
      WidgetSlots p = new WidgetSlots(dialogPane,
              screen.getRootScreen().graphics);
      p.tag = 201;
      p.setListener(this);

      KeyControlWidget w;

      // up arrow
      w = new KeyControlWidget(menuTheme, false);
      w.tag = 10;
      w.target = (arrowUp == null) ? (arrowUp = ImageLoader.load(MainController.resourcePath + arrowUpPath)) : arrowUp;
      w.setListener(this);
      p.addChild(w);

      // down arrow
      w = new KeyControlWidget(menuTheme, false);
      w.tag = 11;
      w.target = (arrowDown == null) ? (arrowDown = ImageLoader.load(MainController.resourcePath + arrowDownPath))
         : arrowDown;
      w.setListener(this);

      p.addChild(w);

      // text viewport
      FrameRenderer viewportTheme = new FrameRenderer();
      viewportTheme.setFillColors(0x0, 0x0);

      PageController viewport = new PageController(viewportTheme,
              p.graphics);
      viewport.tag = 202;
      viewport.setListener(this);
      p.addChild(viewport);

      // buttons
      int lastButtonId = -1;

      if (leftId != -1) {
         w = createLeftButton(leftId, leftLabel);
         p.addChild(w);
         p.primary = w;
         lastButtonId = leftId;
      }

      if (rightId != -1) {
         w = createRightButton(rightId, rightLabel);
         p.addChild(w);
         p.secondary = w;
         lastButtonId = rightId;
      }

      // layout

      // height of the soft key button row
      int border;
      // With no keys, the lookup gives no widget, border is 0, and the dialog reaches the lower
      // margin.
      Widget lastButton = p.findById(lastButtonId);
      border = (lastButton == null) ? 0 : lastButton.bounds.height;

      // border
      if (GameView.screenWidth <= 130) {
         p.setBounds(new Rect(margin, margin, GameView.screenWidth - 2 *
            margin, GameView.screenHeight - 2 * margin - border));
      } else {
         p.setBounds(new Rect(margin, topOffset, GameView.screenWidth - 2 *
            margin, GameView.screenHeight - topOffset - margin - border));
      }

      Rect content = p.getTheme().getContentRect(p);

      // scroll buttons
      w = (KeyControlWidget)p.findById(10);
      int arrowWidth = ((Image)w.target).getWidth();

      // Both arrows are centred using the up arrow's width and given 20x20 bounds. The viewport
      // fills the content rect between two 20 px strips.
      int offsetX = content.left + content.width / 2 - arrowWidth / 2;

      p.findById(10).setBounds(new Rect(offsetX, content.top, 20, 20));
      p.findById(11).setBounds(new Rect(offsetX, content.top + content.height - 20, 20, 20));

      viewport.setBounds(new Rect(content.left, content.top + 20, content.width,
              content.height - 40));

      // build message widget
      ContainerItem textArea = new ContainerItem(viewportTheme, p.graphics);
      // Temporary container sized like the viewport's content bounds. It only serves to ask
      // viewportTheme for the rect the text may use.
      textArea.setBounds(new Rect(viewport.getContentBounds()));

      TextLayout layout = new TextLayout();

      // set the space width to the one used in rich text modes
      if (game.isRussian())
         layout.spaceWidth = MainController.defaultFont.charWidth(' ');
      else
         layout.spaceWidth = MainController.symbolFont.spaceWidth;

      // Text marked with style key R1 is drawn with textTheme.
      layout.styles.put("R1", textTheme);

      Vector lines = layout.layout(infoText, viewportTheme.getContentRect(textArea));
      Enumeration e = lines.elements();

      // build text container
      int textRight = 0, textBottom = 0; // rightmost and lowest edge of the added lines
      // Adds each laid-out line to the viewport while tracking the furthest right and bottom
      // edges. Those edges give the extent the text actually uses.
      for (; e.hasMoreElements(); ) {
         Widget line = (Widget)e.nextElement();
         if (line.bounds.getRight() > textRight) {
            textRight = line.bounds.getRight();
         }
         if (line.bounds.getBottom() > textBottom) {
            textBottom = line.bounds.getBottom();
         }

         viewport.addChild(line);
      }

      viewport.fitScrollHeight();

      // free space between the text and the viewport content edges
      offsetX = viewportTheme.getContentRect(textArea).width -
              (textRight - viewportTheme.getContentRect(textArea).left); // x offset
      int offsetY = viewportTheme.getContentRect(textArea).height -
              (textBottom - viewportTheme.getContentRect(textArea).top); // y offset

      // Runs only when the text fits both ways; otherwise the layout stays as is and the text sits
      // in the viewport unchanged. Example: a usable height of 200 with text ending 150 below its
      // top gives offsetY 50. The dialog then moves down 25 and loses 50 in height, so its centre
      // stays put.
      if (offsetX >= 0 && offsetY >= 0) // resize dialog to match viewport dimensions
      {
         p.setBounds(new Rect(p.bounds.left, p.bounds.top + offsetY / 2,
                 p.bounds.width, p.bounds.height - offsetY));
         // The viewport is set to the whole content rect, arrow strips included. translate then
         // receives half the free space in each direction, and the four subtractions lower its
         // bounds and content bounds by the same halves.
         viewport = (PageController)p.findById(202);
         viewport.setBounds(p.getTheme().getContentRect(p));

         viewport.translate(offsetX / 2, offsetY / 2);

         viewport.getContentBounds().left -= offsetX / 2;
         viewport.getContentBounds().top -= offsetY / 2;
         viewport.bounds.left -= offsetX / 2;
         viewport.bounds.top -= offsetY / 2;
      }

      return p;
   }

   /**
    * End-of-game dialog holding the cup, name input, score line and a confirm key. `gameId` is
    * later used as an index into `gameIds`, so it must be 0..2.
    */
   public final WidgetSlots createResultDialog(int gameId, int score) {
      // userData {gameId, score} is read back by case 706 when the confirm key is pressed. The
      // name input (703) also passes events to this object through forwardListener.
      WidgetSlots p = new WidgetSlots(dialogPane,
              screen.getRootScreen().graphics);
      p.tag = 701;
      p.setListener(this);

      int[] gameInfo = {gameId, score};
      p.userData = gameInfo;

      final KeyControlWidget cupLabel = new KeyControlWidget(menuTheme,
              false);
      cupLabel.tag = 702;
      cupLabel.target = (cupImg == null) ? (cupImg = ImageLoader.load(MainController.resourcePath + cupPath)) : cupImg;
      p.addChild(cupLabel);

      final EditorPainter inputTheme;
      // Russian names are typed in the native default font in yellow, and other names in the
      // symbol font, matching textTheme.
      if (game.isRussian()) {
         inputTheme = new EditorPainter(MainController.defaultFont);
         inputTheme.textColor = 0xffe100;
      } else {
         inputTheme = new EditorPainter(MainController.symbolFont);
      }

      if (nameTagSprite == null) {
         nameTagSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + nameTagPath),
                 3, 1);
      }

      inputTheme.setSprites(nameTagSprite, nameTagSprite);
      inputTheme.setTileModes(3, 3);
      inputTheme.padding = 5;

      MultiTapTextField stringInput = new MultiTapTextField(inputTheme);
      stringInput.tag = 703;
      stringInput.setListener(this);
      stringInput.forwardListener = this;
      p.addChild(stringInput);

      final KeyControlWidget scoreInfo = new KeyControlWidget(menuTheme,
              false);
      scoreInfo.tag = 704;
      // The score label is the score prefixed with "S" and drawn with menuTheme.
      scoreInfo.target = "S" + score;
      p.addChild(scoreInfo);

      KeyControlWidget yesScoreB = createRightButton(706,
              (yesImg == null) ? (yesImg = ImageLoader.load(MainController.resourcePath + yesPath)) : yesImg); // yes
      p.addChild(yesScoreB);

      // The confirm key fills only the secondary slot; this dialog has no primary key.
      p.secondary = yesScoreB;

      //layout

      p.setBounds(new Rect(margin, 0, GameView.screenWidth - 2 * margin,
              GameView.screenHeight));

      // Lays the children out top-down from content.top, with topLine as a cursor, before the
      // final height is known. The order is: cup, a gap of one input height, the input, another
      // gap of one input height, then the score line.
      Rect content = p.getTheme().getContentRect(p);

      int topLine = content.top;

      EditorPainter inputPainter = (EditorPainter)p.findById(703).getTheme();
      Sprite inputBg = (inputPainter.sprites == null) ? null :
         inputPainter.sprites[0];
      // The name-box frame height is used both as the input height and as the gap unit.
      int hPadding = inputBg.getHeight();

      cupLabel.setBounds(new Rect(content.getCenterX() - ((Image)cupLabel.target).getWidth() / 2,
              topLine, ((Image)cupLabel.target).getWidth(),
              ((Image)cupLabel.target).getHeight()));

      topLine += (((Image)cupLabel.target).getHeight() + hPadding);

      stringInput.setBounds(new Rect(content.left, topLine, content.width,
              hPadding));

      topLine += (hPadding + hPadding);

      scoreInfo.setBounds(new Rect(content.left, topLine, content.width,
              MainController.scoreFont.height));

      // The height is the frame insets plus the three children plus two gap units. Example: insets
      // 20, cup 60, input 30 and score font 15 give 20+60+30+15+60 = 185; on a 320-high screen the
      // top becomes (320-185)/2 = 67.
      topLine = p.getTheme().getInsets(p).height + cupLabel.bounds.height +
              stringInput.bounds.height + scoreInfo.bounds.height;
      p.bounds.height = topLine + (hPadding << 1);

      p.bounds.top = (GameView.screenHeight - p.bounds.height) / 2;

      // The children were placed as if the dialog started at y 0, so each is shifted down by the
      // new top.
      cupLabel.bounds.top += p.bounds.top;
      stringInput.bounds.top += p.bounds.top;
      scoreInfo.bounds.top += p.bounds.top;

      // prefill the input with the last player name
      final String playerName = playerStats.playerName;

      // The text buffer is replaced, so any earlier content is dropped before the saved name is
      // copied in; maxLength is only the initial capacity.
      stringInput.text = new StringBuffer(stringInput.maxLength);

      // A null or empty saved name leaves the field empty with the cursor at 0. Otherwise the
      // cursor goes after the last character, so further typing appends.
      if (playerName == null || playerName.equals("")) {
         stringInput.cursor = 0;
      } else {
         stringInput.text.append(playerName);
         stringInput.cursor = playerName.length();

         // When the field keeps a shadow text, maskChars is called with the cursor and the name is
         // appended to shadowText too, so both buffers hold the same name.
         if (stringInput.shadowText != null) {
            stringInput.maskChars(stringInput.cursor);
            stringInput.shadowText.append(playerName);
         }
      }

      // Called after the prefill, so the field's view reflects the new text and cursor.
      stringInput.updateViewport();

      return p;
   }

   /**
    * Rebuilds the score rows in viewport 705, replacing any earlier rows. When `skipPlayerRow` is
    * false, a player row comes first: blank when `playerEntry` is null. That row is followed by a
    * gap of one extra row.
    */
   private void fillScoreRows(WidgetSlots form, Vector entries, ScoreEntry playerEntry, boolean skipPlayerRow) {
      // form must contain a PageController tagged 705, as built by createScoreTables.
      final PageController targetView = (PageController)form.findById(705);

      FrameRenderer scoreTheme = (FrameRenderer)targetView.getTheme();

      // Temporary container with the viewport's content bounds. It is used only to get the row
      // area from the viewport theme.
      ContainerItem area = new ContainerItem(scoreTheme, form.graphics);
      area.setBounds(new Rect(targetView.getContentBounds()));
      Rect rowArea = scoreTheme.getContentRect(area);

      // Removes the old rows first, so a tab switch or a later refill replaces the rows instead of
      // appending to them.
      targetView.clearChildren();

      // The row height follows the same language split as textTheme's font.
      int rowStep = (game.isRussian() ? MainController.defaultFont.getHeight() :
         MainController.symbolFont.height);
      int rowOffset = 0;

      if (!skipPlayerRow) {
         if (playerEntry == null) {
            KeyControlWidget cell = new KeyControlWidget(textTheme);
            cell.target = " ";
            cell.setBounds(new Rect(rowArea.left, rowArea.top, rowArea.width, rowStep));
            targetView.addChild(cell);
         } else {
            KeyControlWidget cell = new KeyControlWidget(textTheme);
            cell.target = playerEntry.rank + "";
            // Columns split the row into a quarter, a half and a quarter. With width 200, the rank
            // spans 0..50, the upper-cased name 50..150 and the score 150..200, counted from
            // rowArea.left.
            cell.setBounds(new Rect(rowArea.left, rowArea.top, rowArea.width / 4, rowStep));
            targetView.addChild(cell);

            cell = new KeyControlWidget(textTheme);
            cell.target = playerEntry.userName.toUpperCase();
            cell.setBounds(new Rect(rowArea.left + rowArea.width / 4, rowArea.top,
                    rowArea.width / 2, rowStep));
            targetView.addChild(cell);

            cell = new KeyControlWidget(textTheme);
            cell.target = playerEntry.scoreValue + "";
            cell.setBounds(new Rect(rowArea.left + (rowArea.width / 4) * 3, rowArea.top,
                    rowArea.width / 4, rowStep));
            targetView.addChild(cell);
         }

         // Advances two row steps: the player row plus one empty row before the table. Each step
         // is the font height plus 1 px of spacing.
         rowOffset += 2 * (rowStep + 1);
      }

      // add scores for the selected game
      if (entries == null || entries.size() == 0) {
         KeyControlWidget cell = new KeyControlWidget(textTheme);
         cell.target = " ";
         cell.setBounds(new Rect(rowArea.left, rowArea.top + rowOffset, rowArea.width,
                 rowStep));
         targetView.addChild(cell);
      } else {
         ScoreEntry entry;
         for (int i = 0, sz = entries.size(); i < sz; i++) {
            entry = (ScoreEntry)entries.elementAt(i);

            KeyControlWidget cell = new KeyControlWidget(textTheme);
            cell.target = (entry.rank + "");
            cell.setBounds(new Rect(rowArea.left, rowArea.top + rowOffset, rowArea.width / 4, rowStep));
            targetView.addChild(cell);

            cell = new KeyControlWidget(textTheme);
            cell.target = (entry.userName.toUpperCase());
            cell.setBounds(new Rect(rowArea.left + rowArea.width / 4, rowArea.top + rowOffset, rowArea.width / 2, rowStep));
            targetView.addChild(cell);

            cell = new KeyControlWidget(textTheme);
            cell.target = (entry.scoreValue + "");
            cell.setBounds(new Rect(rowArea.left + (rowArea.width / 4) * 3, rowArea.top + rowOffset, rowArea.width / 4, rowStep));
            targetView.addChild(cell);

            rowOffset += rowStep + 1;
         }
      }

      targetView.fitScrollHeight();
   }

   /**
    * Builds the score form (a NavigableForm, tag 501) with three tabs: local 503, 24 hours 504 and
    * all time 505. dialogKey must be one of these three. It picks the tab shown as selected and
    * focused, and it is stored with gameId in userData, which the 501 case compares against before
    * refilling. The score viewport 705 starts empty; callers fill it through fillScoreRows, either
    * directly or from a background task.
    */
   private WidgetSlots createScoreTables(int gameId, int dialogKey) {
      NavigableForm p = new NavigableForm(dialogPane,
              screen.getRootScreen().graphics);
      p.tag = 501;
      p.setListener(this);

      int[] selectorInfo = {gameId, dialogKey};
      p.userData = selectorInfo;

      KeyControlWidget w;

      // level selector buttons
      w = new KeyControlWidget(menuTheme, true);
      // Each tab sprite shows frame 0 when it is the requested tab and frame 1 otherwise.
      w.tag = 503;
      w.target = ((localTabSprite == null) ?
         (localTabSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath +
                 localTabPath), 2, 1)) :
         localTabSprite);

      ((Sprite)w.target).setFrame((dialogKey == 503) ? 0 : 1);
      p.addChild(w);

      w = new KeyControlWidget(menuTheme, true);
      w.tag = 504;
      w.target = ((global24TabSprite == null) ?
         (global24TabSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath +
                 global24TabPath), 2, 1)) :
         global24TabSprite);

      ((Sprite)w.target).setFrame((dialogKey == 504) ? 0 : 1);
      p.addChild(w);

      w = new KeyControlWidget(menuTheme, true);
      w.tag = 505;
      w.target = ((globalAllTabSprite == null) ?
         (globalAllTabSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + globalAllTabPath), 2, 1)) :
         globalAllTabSprite);

      ((Sprite)w.target).setFrame((dialogKey == 505) ? 0 : 1);
      p.addChild(w);

      // level selector label
      KeyControlWidget tabMarker = new KeyControlWidget(new BorderRenderer(), false);
      // Marker below the tabs, drawn by BorderRenderer. Its userData holds the centre x of the
      // selected tab and is replaced whenever the tab changes.
      tabMarker.tag = 506;
      p.addChild(tabMarker);


      w = createLeftButton(502, (noImg == null) ? (noImg = ImageLoader.load(MainController.resourcePath
         + noPath)) : noImg); // back
      p.addChild(w);

      // The back key fills both the primary and tertiary slots, so either one leads to case 502.
      p.primary = w;
      p.tertiary = w;

      // Focus is set before layout, but the focused widget's bounds are read only after the tabs
      // are positioned below.
      p.setFocus(p.findById(dialogKey));

      p.setBounds(new Rect(margin, margin, GameView.screenWidth - 2 * margin,
              GameView.screenHeight - 2 * margin -
              p.findById(502).bounds.height));

      Rect content = p.getTheme().getContentRect(p);
      w = (KeyControlWidget)p.findById(503);
      int localWidth = ((Sprite)w.target).getWidth();
      int global24Width = ((Sprite)((KeyControlWidget)p.findById(504)).target).getWidth();
      int globalAllWidth = ((Sprite)((KeyControlWidget)p.findById(505)).target).getWidth();
      int tabHeight = ((Sprite)w.target).getHeight();
      // The tabs sit on the content top: local flush left, 24 hours centred, all time flush right.
      p.findById(503).setBounds(new Rect(content.left,
              content.top, localWidth, tabHeight));
      p.findById(504).setBounds(new Rect(content.getCenterX() - global24Width / 2,
              content.top, global24Width, tabHeight));
      p.findById(505).setBounds(new Rect(content.getRight() - globalAllWidth,
              content.top, globalAllWidth, tabHeight));

      // The marker is a strip margin pixels high, directly below the tabs.
      p.findById(506).setBounds(new Rect(content.left, content.top + tabHeight,
              content.width, margin));

      int selectedTabCenterX = p.focused.bounds.getCenterX();
      tabMarker.userData = new Integer(selectedTabCenterX);

      // scroll buttons
      w = new KeyControlWidget(menuTheme, false);
      w.tag = 10;
      w.target = (arrowUp == null) ? (arrowUp = ImageLoader.load(MainController.resourcePath + arrowUpPath)) : arrowUp;
      w.setListener(this);
      p.addChild(w);

      w = new KeyControlWidget(menuTheme, false);
      w.tag = 11;
      w.target = ((arrowDown == null) ?
         (arrowDown = ImageLoader.load(MainController.resourcePath + arrowDownPath)) :
         arrowDown);
      w.setListener(this);
      p.addChild(w);

      // score viewport
      FrameRenderer viewportTheme = new FrameRenderer();
      viewportTheme.setFillColors(0x0, 0x0);

      PageController scoreViewport = new PageController(viewportTheme,
              p.graphics);
      scoreViewport.tag = 705;
      scoreViewport.setListener(this);
      p.addChild(scoreViewport);

      // layout: the area below the tabs
      Rect scoreBounds = p.getTheme().getContentRect(p);
      // The score area starts 2*margin below the tabs and gives up the tab height plus that gap.
      scoreBounds.top = p.findById(503).bounds.getBottom() + 2 * margin;
      scoreBounds.height -= p.findById(503).bounds.height + 2 * margin;

      KeyControlWidget upArrow = (KeyControlWidget)p.findById(10);
      int upWidth = ((Image)upArrow.target).getWidth();
      int upHeight = ((Image)upArrow.target).getHeight();

      KeyControlWidget downArrow = (KeyControlWidget)p.findById(11);
      int downWidth = ((Image)downArrow.target).getWidth();
      int downHeight = ((Image)downArrow.target).getHeight();

      upArrow.setBounds(new Rect(scoreBounds.left + scoreBounds.width / 2 - upWidth / 2,
              scoreBounds.top, upWidth, upHeight));

      downArrow.setBounds(new Rect(scoreBounds.left + scoreBounds.width / 2 - downWidth / 2,
              scoreBounds.top + scoreBounds.height - downHeight, downWidth, downHeight));

      // The viewport fills the space between the two arrows, with 1 px clearance on each side.
      p.findById(705).setBounds(new Rect(scoreBounds.left, scoreBounds.top + upHeight + 1,
         scoreBounds.width, scoreBounds.height - upHeight - downHeight - 2));

      p.headerObjectIds = new int[]{503, 504, 505};
      p.lastComponentId = 705;

      return p;
   }

   /**
    * Creates a non-focusable soft key at the bottom-left corner, sized to its label and 1 px above
    * the screen bottom. label must be non-null, because its size sets the bounds. The caller
    * chooses the slot (primary, tertiary) it fills.
    */
   private KeyControlWidget createLeftButton(int tag, Image label) {
      KeyControlWidget b = new KeyControlWidget(menuTheme, false);
      b.tag = tag;

      b.enabled = true;
      b.setListener(this);
      b.target = label;
      b.setBounds(new Rect(0, GameView.screenHeight - label.getHeight() - 1,
              label.getWidth(), label.getHeight()));

      return b;
   }

   /**
    * Right-hand counterpart of createLeftButton, aligned to the screen's right edge.
    */
   private KeyControlWidget createRightButton(int tag, Image label) {
      KeyControlWidget b = new KeyControlWidget(menuTheme, false);
      b.tag = tag;

      b.enabled = true;
      b.setListener(this);
      b.target = label;
      b.setBounds(new Rect(GameView.screenWidth - label.getWidth(), GameView.screenHeight - label.getHeight() - 1,
              label.getWidth(), label.getHeight()));

      return b;
   }

   /**
    * Dispatches on the source widget's tag. Buttons act only on event code 0, containers move
    * their selector to the focused child on code 13, and the splash reacts to code 7. The two
    * switches cover disjoint tag sets, so at most one case acts per event.
    */
   public final void handleEvent(Event event) {
      Widget source = event.source;

      switch (source.tag) {
         case 2: // play button -> game type menu
         {
            if (event.code != 0) {
               break;
            }

            // Replaces the main menu with the play type menu (tag 20). It holds types 22, 23 and
            // 24, back key 21 and selector 25, laid out with the same gap formula as the main
            // menu.
            screen.closeTopScreen();

            WidgetSlots typeMenu = new WidgetSlots(backgroundPane,
                    screen.getRootScreen().graphics);
            typeMenu.tag = 20;
            typeMenu.setListener(this);

            KeyControlWidget first = new KeyControlWidget(menuTheme, true);
            first.tag = 22;
            first.target = (gameType1Img == null) ?
               (gameType1Img = ImageLoader.load(MainController.resourcePath + gameType1Path)) : gameType1Img;
            first.setListener(this);
            typeMenu.addChild(first);

            KeyControlWidget b = new KeyControlWidget(menuTheme, true);
            b.tag = 23;
            b.target = (gameType2Img == null) ?
               (gameType2Img = ImageLoader.load(MainController.resourcePath + gameType2Path)) : gameType2Img;
            b.setListener(this);
            typeMenu.addChild(b);

            b = new KeyControlWidget(menuTheme, true);
            b.tag = 24;
            b.target = (gameType3Img == null) ?
               (gameType3Img = ImageLoader.load(MainController.resourcePath + gameType3Path)) : gameType3Img;
            b.setListener(this);
            typeMenu.addChild(b);

            b = createLeftButton(21, (noImg == null) ? (noImg = ImageLoader.load(MainController.resourcePath + noPath)) : noImg);
            typeMenu.addChild(b);
            typeMenu.primary = b;

            typeMenu.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));

            int bw = ((Image)((KeyControlWidget)typeMenu.findById(22)).target).getWidth();
            int bh = ((Image)((KeyControlWidget)typeMenu.findById(22)).target).getHeight();
            int buttonStep = (GameView.screenHeight - topOffset - bottomOffset - bh * 3) / 4;
            int px = (GameView.screenWidth - bw) / 2;
            int py = topOffset + buttonStep;

            typeMenu.findById(22).setBounds(new Rect(px, py, bw, bh));
            py += (bh + buttonStep);
            typeMenu.findById(23).setBounds(new Rect(px, py, bw, bh));
            py += (bh + buttonStep);
            typeMenu.findById(24).setBounds(new Rect(px, py, bw, bh));

            b = new KeyControlWidget(menuTheme, false);
            b.tag = 25;
            b.target = (selectorImage == null) ? (selectorImage = ImageLoader.load(MainController.resourcePath + selectorPath)) :
               selectorImage;
            typeMenu.addChild(b);

            // The selector starts on the first type button; case 20 moves it on later focus
            // changes.
            centerSprite(b, first);

            screen.pushScreen(typeMenu);
            break;
         }

         case 3: // info button
         {
            if (event.code != 0) {
               break;
            }

            screen.closeTopScreen();
            // The info dialog shows text 2 with only a left back key (203); -1 omits the right
            // key.
            screen.pushScreen(createDialog( texts.getText(2), 203,
                    (noImg == null) ? (noImg = ImageLoader.load(MainController.resourcePath + noPath)) : noImg, -1,
                    null));
            break;
         }

         case 4: // score button -> game type menu for score tables
         {
            if (event.code != 0) {
               break;
            }

            // The score type menu (tag 30) mirrors the play one with tags 31..35. Choosing a type
            // opens its local score table through cases 32..34.
            screen.closeTopScreen();

            WidgetSlots typeMenu = new WidgetSlots(backgroundPane,
                    screen.getRootScreen().graphics);
            typeMenu.tag = 30;
            typeMenu.setListener(this);

            KeyControlWidget first = new KeyControlWidget(menuTheme, true);
            first.tag = 32;
            first.target = (gameType1Img == null) ?
               (gameType1Img = ImageLoader.load(MainController.resourcePath + gameType1Path)) : gameType1Img;
            first.setListener(this);
            typeMenu.addChild(first);

            KeyControlWidget b = new KeyControlWidget(menuTheme, true);
            b.tag = 33;
            b.target = (gameType2Img == null) ?
               (gameType2Img = ImageLoader.load(MainController.resourcePath + gameType2Path)) : gameType2Img;
            b.setListener(this);
            typeMenu.addChild(b);

            b = new KeyControlWidget(menuTheme, true);
            b.tag = 34;
            b.target = (gameType3Img == null) ?
               (gameType3Img = ImageLoader.load(MainController.resourcePath + gameType3Path)) : gameType3Img;
            b.setListener(this);
            typeMenu.addChild(b);

            b = createLeftButton(31, (noImg == null) ? (noImg = ImageLoader.load(MainController.resourcePath + noPath)) : noImg);
            typeMenu.addChild(b);
            typeMenu.primary = b;
            typeMenu.tertiary = b;

            typeMenu.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));

            int bw = ((Image)((KeyControlWidget)typeMenu.findById(32)).target).getWidth();
            int bh = ((Image)((KeyControlWidget)typeMenu.findById(32)).target).getHeight();
            int buttonStep = (GameView.screenHeight - topOffset - bottomOffset - bh * 3) / 4;
            int px = (GameView.screenWidth - bw) / 2;
            int py = topOffset + buttonStep;

            typeMenu.findById(32).setBounds(new Rect(px, py, bw, bh));
            py += (bh + buttonStep);
            typeMenu.findById(33).setBounds(new Rect(px, py, bw, bh));
            py += (bh + buttonStep);
            typeMenu.findById(34).setBounds(new Rect(px, py, bw, bh));

            b = new KeyControlWidget(menuTheme, false);
            b.tag = 35;
            b.target = (selectorImage == null) ? (selectorImage = ImageLoader.load(MainController.resourcePath + selectorPath)) :
               selectorImage;
            typeMenu.addChild(b);

            centerSprite(b, first);

            screen.pushScreen(typeMenu);
            break;
         }

         case 5: // dev icon -> about screen
         {
            if (event.code != 0) {
               break;
            }

            screen.closeTopScreen();

            WidgetSlots about = new WidgetSlots(backgroundPane,
                    screen.getRootScreen().graphics);
            about.tag = 101;
            about.setListener(this);

            KeyControlWidget logo = new KeyControlWidget(menuTheme, true);
            logo.tag = 102;
            logo.target = (logoImg == null) ?
               (logoImg = ImageLoader.load(MainController.resourcePath + logoPath)) : logoImg;
            logo.setListener(this);
            about.addChild(logo);

            KeyControlWidget fbLink = new KeyControlWidget(menuTheme, true);
            fbLink.tag = 103;
            fbLink.target = (fbImg == null) ?
               (fbImg = ImageLoader.load(MainController.resourcePath + fbPath)) : fbImg;
            fbLink.setListener(this);
            about.addChild(fbLink);

            KeyControlWidget version = new KeyControlWidget(textTheme, false);
            version.tag = 104;
            // The version text joins the MIDlet-Name and MIDlet-Version application properties
            // with a comma.
            version.target = App.instance.getAppProperty("MIDlet-Name") + ", "
                    + App.instance.getAppProperty("MIDlet-Version");
            about.addChild(version);

            KeyControlWidget b = createLeftButton(105, (noImg == null) ? (noImg = ImageLoader.load(MainController.resourcePath + noPath)) : noImg);
            about.addChild(b);
            about.primary = b;
            about.tertiary = b;

            // The insets give the frame's total padding, and the back key's top bounds the height
            // that can be used.
            Rect frame = about.getTheme().getInsets(about);
            int backTop = about.findById(105).bounds.top;

            int logoW = ((Image)logo.target).getWidth();
            int logoH = ((Image)logo.target).getHeight();
            int fbW = ((Image)fbLink.target).getWidth();
            int fbH = ((Image)fbLink.target).getHeight();

            // height of the wrapped version text
            int textH;
            // The text height depends on textTheme's font. A non-null fonts array means the custom
            // font; otherwise the native font is used. Either way, the text is wrapped to the
            // inner width.
            CustomFont font = (textTheme.fonts == null) ? null : textTheme.fonts[0];
            if (font != null) {
               Vector lines = TextItem.wrapText(font,
                       GameView.screenWidth - frame.width - 2 * margin, (String)version.target);
               textH = font.height * lines.size();
            } else {
               Font nativeFont = textTheme.font;
               Vector lines = TextItem.wrapText(nativeFont,
                       GameView.screenWidth - frame.width - 2 * margin, (String)version.target);
               textH = textTheme.font.getHeight() * lines.size();
            }

            // Height = logo + 2*margin + link + text + margin + frame, plus one more margin only
            // when the link image has height. The top is half the space left above the back key,
            // so backTop 290 and height 180 give a top of 55.
            about.setBounds(new Rect(margin,
                    (backTop - 2 * margin - logoH - fbH - (fbH == 0 ? 0 : margin) - textH - margin - frame.height) / 2,
                    GameView.screenWidth - 2 * margin,
                    logoH + 2 * margin + fbH + (fbH == 0 ? 0 : margin) + textH + margin + frame.height));

            Rect content = about.getTheme().getContentRect(about);
            logo.setBounds(new Rect(content.left + (content.width - logoW) / 2, content.top, logoW, logoH));
            fbLink.setBounds(new Rect(content.left + (content.width - fbW) / 2,
                    content.top + logoH + 2 * margin, fbW, fbH));
            version.setBounds(new Rect(content.left,
                    content.top + logoH + 2 * margin + fbH + (fbH == 0 ? 0 : margin), content.width, textH));

            KeyControlWidget selector = new KeyControlWidget(menuTheme, false);
            selector.tag = 106;
            selector.target = (selectorImage == null) ? (selectorImage = ImageLoader.load(MainController.resourcePath + selectorPath)) :
               selectorImage;
            about.addChild(selector);

            centerSprite(selector, logo);

            screen.pushScreen(about);
            break;
         }

         // Opens a fixed web address through App.instance. There is no event code check, so this
         // runs on any code.
         case 102:
         {
            App.instance.openUrl("http://www.studio.example");
            break;
         }

         // Opens a second fixed address, again on any event code.
         case 103:
         {
            App.instance.openUrl("http://www.facebook.com/examplestudio");
            break;
         }

         case 7: // sound button
         {
            if (event.code != 0) {
               break;
            }

            // Flips the music setting and, when turning it on, starts playback with play(0, -1).
            // The button image follows the new state, and markDirty requests a redraw.
            MainController.settings.player.setEnabled(!MainController.settings.player.isEnabled());
            if (MainController.settings.player.isEnabled()) {
               MainController.settings.player.play(0, -1);
               ((KeyControlWidget)event.source).target = (musicOnImg == null) ? (musicOnImg = ImageLoader.load(MainController.resourcePath +
                  musicOnPath)) : musicOnImg; // on
            } else {
               ((KeyControlWidget)event.source).target = (musicOffImg == null) ? (musicOffImg = ImageLoader.load(MainController.resourcePath +
                  musicOffPath)) : musicOffImg; // off
            }

            event.source.markDirty();
            break;
         }

         case 8: {
            if (event.code == 0) {
               screen.closeTopScreen();
               // The quit dialog shows text 4, with yes (303) as the left key and no (304) as the
               // right key.
               screen.pushScreen(createDialog(texts.getText(4), 303, (yesImg == null) ? (yesImg = ImageLoader.load(MainController.resourcePath + yesPath)) : yesImg, 304, (noImg == null) ? (noImg = ImageLoader.load(MainController.resourcePath + noPath)) : noImg));
            }

            break;
         }

         case 9:
         {
            App.instance.openUrl("http://www.studio.example");
            break;
         }

         case 20000:
         {
            // On a main menu focus change, the selector (tag 1) follows the newly focused child.
            if (event.code == 13) {
               final KeyControlWidget selector = (KeyControlWidget)((WidgetSlots)event.source).findById(1);
               centerSprite(selector, ((WidgetSlots)event.source).focused);
            }
            break;
         }
      }

      switch (source.tag) {
         case 101:
         {
            if (event.code == 13) {
               // The widgets are looked up through the top screen, so this case acts only while
               // the about screen is on top. The active screen is then redrawn.
               final KeyControlWidget selector = (KeyControlWidget)screen.getTopScreen().findById(106);
               centerSprite(selector, screen.getTopScreen().focused);

               // The screen registered under MainController.activeScreenId is redrawn so the moved selector
               // does not leave stale pixels.
               screen.findScreen(MainController.activeScreenId).markDirty();
            }
            break;
         }

         case 20:
         {
            if (event.code == 13) {
               final KeyControlWidget selector = (KeyControlWidget)screen.getTopScreen().findById(25);
               centerSprite(selector, screen.getTopScreen().focused);

               screen.findScreen(MainController.activeScreenId).markDirty();
            }
            break;
         }

         case 30:
         {
            if (event.code == 13) {
               final KeyControlWidget selector = (KeyControlWidget)screen.getTopScreen().findById(35);
               centerSprite(selector, screen.getTopScreen().focused);

               screen.findScreen(MainController.activeScreenId).markDirty();
            }
            break;
         }

         // Each back or no key closes the current screen and returns to a freshly built main menu.
         case 21: // back button
         case 31: // back button
         case 105: // back button
         case 203: // back button
         case 204: // back button
         case 304: // no to quit
         case 502: // back button
         {
            if (event.code != 0) {
               break;
            }

            screen.closeTopScreen();
            screen.pushScreen(createMainMenu());

            break;
         }

         case 22: // first game type button
         {
            if (event.code != 0) {
               break;
            }

            // Sends command 2 with the zero-based type index, which is the tag minus 22, so tag 23
            // gives 1.
            game.onCommand(2, new Integer(source.tag - 22));
            break;
         }

         case 23: // second game type button
         {
            if (event.code != 0) {
               break;
            }

            game.onCommand(2, new Integer(source.tag - 22));
            break;
         }

         case 24: // third game type button
         {
            if (event.code != 0) {
               break;
            }

            game.onCommand(2, new Integer(source.tag - 22));
            break;
         }

         case 32: // first game type scores
         {
            if (event.code != 0) {
               break;
            }

            // Tag 33 reads gameIds[1], which is 2. The form opens on the local tab, is pushed, and
            // is then filled from the stored table without a player row.
            WidgetSlots scoreForm = createScoreTables(gameIds[source.tag - 32], 503);
            screen.closeTopScreen();
            screen.pushScreen(scoreForm);
            fillScoreRows(scoreForm, playerStats.getEntriesForGame(gameIds[source.tag - 32]), null, true);
            break;
         }

         case 33: // second game type scores
         {
            if (event.code != 0) {
               break;
            }

            WidgetSlots scoreForm = createScoreTables(gameIds[source.tag - 32], 503);
            screen.closeTopScreen();
            screen.pushScreen(scoreForm);
            fillScoreRows(scoreForm, playerStats.getEntriesForGame(gameIds[source.tag - 32]), null, true);
            break;
         }

         case 34: // third game type scores
         {
            if (event.code != 0) {
               break;
            }

            WidgetSlots scoreForm = createScoreTables(gameIds[source.tag - 32], 503);
            screen.closeTopScreen();
            screen.pushScreen(scoreForm);
            fillScoreRows(scoreForm, playerStats.getEntriesForGame(gameIds[source.tag - 32]), null, true);
            break;
         }

         case 303: // yes to quit
         {
            if (event.code != 0) {
               break;
            }

            // The quit dialog's delegate is cleared before the dialog closes, and then command 3
            // goes to the controller.
            screen.getTopScreen().setDelegate(null);
            screen.closeTopScreen();

            game.onCommand(3, null);
            break;
         }

         // The splash screen registers this object as delegate rather than listener. Code 7 steps
         // its progress sprite one frame and requests a redraw.
         case 401: // splash animation step
         {
            if (event.code != 7) {
               break;
            }

            ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(402)).target).nextFrame();
            event.source.markDirty();
            break;
         }

         case 501: {
            // Acts only on code 13 and only while a screen tagged 501 is registered. The break
            // statements in the inner switch leave only that switch, so the redraw at the end runs
            // for every tab, even when the tab did not change.
            if (event.code != 13 || screen.findScreen(501) == null) {
               break;
            }

            // gameId is the mapped id stored by createScoreTables, not a type index.
            int gameId = ((int[])((WidgetSlots)event.source).userData)[0];

            switch (((WidgetSlots)event.source).focused.tag) {
               case 503: // local tab

               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(503)).target).setFrame(0);
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(504)).target).setFrame(1);
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(505)).target).setFrame(1);

               ((WidgetSlots)event.source).findById(506).userData = new Integer(((WidgetSlots)event.source).findById(503).bounds.getCenterX());
               ((NavigableForm)event.source).selectComponent(503);

               if (((int[])((WidgetSlots)event.source).userData)[1] == 503) {
                  break;
               } // only refill the table when the tab changes

               // The local tab is filled synchronously from the stored table, and userData then
               // records 503 as the shown tab.
               fillScoreRows((WidgetSlots)event.source, playerStats.getEntriesForGame(gameId), null, true);
               ((WidgetSlots)event.source).userData = new int[]{gameId, 503};
               break;
               // The 24 hours tab passes 24 to MoveTask and the all-time tab passes 0. In both
               // cases userData is updated right after the thread starts, without waiting for it
               // to finish.
               case 504: // 24 hours tab
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(503)).target).setFrame(1);
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(504)).target).setFrame(0);
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(505)).target).setFrame(1);

               ((WidgetSlots)event.source).findById(506).userData = new Integer(((WidgetSlots)event.source).findById(504).bounds.getCenterX());

               ((NavigableForm)event.source).selectComponent(504);
               if (((int[])((WidgetSlots)event.source).userData)[1] == 504) {
                  break;
               } // only refill the table when the tab changes

               // populate online table in separate thread
               new Thread(new MoveTask(this, (WidgetSlots)event.source, 24)).start();
               ((WidgetSlots)event.source).userData = new int[]{gameId, 504};
               break;
               case 505: // all time tab
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(503)).target).setFrame(1);
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(504)).target).setFrame(1);
               ((Sprite)((KeyControlWidget)((WidgetSlots)event.source).findById(505)).target).setFrame(0);

               ((WidgetSlots)event.source).findById(506).userData = new Integer(((WidgetSlots)event.source).findById(505).bounds.getCenterX());

               ((NavigableForm)event.source).selectComponent(505);

               if (((int[])((WidgetSlots)event.source).userData)[1] == 505) {
                  break;
               } // only refill the table when the tab changes

               // populate online table in separate thread
               new Thread(new MoveTask(this, (WidgetSlots)event.source, 0)).start();
               ((WidgetSlots)event.source).userData = new int[]{gameId, 505};
               break;
            }

            // Redraws the active screen so the new tab frames and marker position show.
            screen.findScreen(MainController.activeScreenId).markDirty();
            break;
         }

         case 604: {
            if (event.code != 0) {
               break;
            }

            // Closes two screens, the pause menu and the screen beneath it, then pushes a new main
            // menu.
            screen.closeTopScreen();
            screen.closeTopScreen();
            screen.pushScreen(createMainMenu());
            break;
         }

         case 602: {
            if (event.code != 0) {
               break;
            }

            // Resume sends command 1 and restart (603) sends command 4; neither case closes a
            // screen here.
            game.onCommand(1, null);
            break;
         }

         case 603: {
            if (event.code != 0) {
               break;
            }

            game.onCommand(4, null);
            break;
         }

         case 601: {
            if (event.code != 13) {
               break;
            }

            // On a pause menu focus change, selector 605 moves over the focused button.
            final KeyControlWidget selector = (KeyControlWidget)((WidgetSlots)event.source).findById(605);
            centerSprite(selector, ((WidgetSlots)event.source).focused);

            break;
         }

         case 706: {
            if (event.code != 0) {
               break;
            }

            // The confirm key's parent is the result dialog, whose userData holds {type index,
            // score}.
            WidgetSlots resultDialog = (WidgetSlots)event.source.parent;

            // The typed text becomes the stored player name, so the next result dialog prefills
            // it.
            playerStats.playerName = ((MultiTapTextField)resultDialog.findById(
               703)).text.toString();

            // add score to local highscore table

            ScoreEntry entry = new ScoreEntry();

            // Stored under the mapped game id, not the index. That value is also what
            // createScoreTables receives below.
            entry.gameId = gameIds[((int[])resultDialog.userData)[0]];
            entry.rank = 0;
            entry.scoreValue = ((int[])resultDialog.userData)[1];
            entry.userName = playerStats.playerName;
            entry.facebookId = playerStats.facebookId;
            entry.googleId = playerStats.googleId;

            playerStats.addEntry(entry, true);
            // The table is saved before the dialog closes and before the sync thread starts.
            scoreStore.save();

            screen.closeTopScreen();
            // Opens the scores on the 24 hours tab. Because userData already records 504,
            // reselecting that tab does not start another fetch. LevelLoader then runs on its own
            // thread with the form and the new entry.
            WidgetSlots scoreForm = createScoreTables(entry.gameId, 504);
            screen.pushScreen(scoreForm);

            // synchronize local entry with remote one
            new Thread(new LevelLoader(this, scoreForm, entry)).start();

            break;
         }

         // Clears the name input 703 that belongs to the same parent.
         case 707: // clear button content
         {
            if (event.code != 0) {
               break;
            }

            ((MultiTapTextField)event.source.parent.findById(703)).clearChars();
            break;
         }
      }
   }

   /**
    * Builds the splash screen (tag 401) with progress sprite 402 centred on it. It uses the pane
    * and theme of menus, so initResources must have run first.
    */
   static WidgetSlots createSplashScreen(MenuScreens menus) {
      WidgetSlots p = new WidgetSlots(menus.backgroundPane,
              menus.screen.getRootScreen().graphics);
      p.tag = 401;
      p.setDelegate(menus);

      KeyControlWidget w;

      w = new KeyControlWidget(menus.menuTheme, false);
      w.tag = 402;

      w.target = (progressSmallSprite == null) ?
         (progressSmallSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath +
                                                        progressPath), 1, 3)) :
         progressSmallSprite;
      p.addChild(w);

      // layout

      p.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));

      // The sprite widget's size comes from its theme's insets, and it is centred on the screen.
      Rect splashBounds = w.getTheme().getInsets(w);
      w.setBounds(new Rect((GameView.screenWidth - splashBounds.width) / 2, (GameView.screenHeight - splashBounds.height) / 2,
              splashBounds.width, splashBounds.height));

      return p;
   }

   /**
    * These static accessors expose the private state of a MenuScreens instance to other classes.
    */
   static GameView getScreen(MenuScreens menus) {
      return menus.screen;
   }

   static ScoreClient getScoreClient(MenuScreens menus) {
      return menus.scores;
   }

   /**
    * `skipPlayerRow` is passed on to fillScoreRows. When true, no player row is drawn.
    */
   static void populateScores(MenuScreens menus, WidgetSlots form, Vector entries, ScoreEntry entry, boolean skipPlayerRow) {
      menus.fillScoreRows(form, entries, entry, skipPlayerRow);
   }

   static ScoreTable getPlayerStats(MenuScreens menus) {
      return menus.playerStats;
   }

   static RecordStorage getScoreStore(MenuScreens menus) {
      return menus.scoreStore;
   }
}
