import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Screen class for the game screen.
 */
public final class GameScreen implements Hub {

	private GameView view;
	private ScreenHost host;

	//resources
	private static String skinPath = "/dcSkin.png";
	/**
	 * Loaded once on first initLayers call and shared by every GameScreen instance.
	 */
	private static Sprite skinSprite;

	private FrameRenderer background;
	private FrameRenderer overlay;
	private TextItem buttonFrame;
	private TextItem scoreBarLayer;
	private BoardTheme boardLayer;

	private GameModel gameModel;

	//names of saves
	private static final String[] levelFiles = {
		"game1.conf", "game2.conf", "game3.conf"
	};

	/**
	 * Held only while one load, save or reload runs, then set back to null so System.gc can
	 * reclaim the loader.
	 */
	private static RecordStorage activeLoader;

	public GameScreen(MIDlet midlet, GameView gameView, ScreenHost menuScreens) {
		view = gameView;
		host = menuScreens;

		gameModel = new GameModel();

		new StartupLoader(midlet, "/g.csr");
	}

	/**
	 * Must run before buildScreen and loadLevel, which both read scoreBarSprite and boardLayer.
	 */
	public void initLayers() {
		background = new FrameRenderer();
		background.setFillColors(0x000000, 0x000000);

		if (skinSprite == null) {
			skinSprite = Resources.createSprite(Resources.loadImage(ScreenHost.resourcePath + skinPath), 3, 3);
		}

		overlay = new FrameRenderer();
		overlay.setSprites(skinSprite, skinSprite);
		overlay.setTileModes(5, 5);

		buttonFrame = new TextItem();
		buttonFrame.setTextColors(-1, -1);
		buttonFrame.setFonts(ScreenHost.font, ScreenHost.font);

		scoreBarLayer = new TextItem();

		// scoreBarSprite is static, so the image is read only once for the life of the class.
		if (scoreBarSprite == null) {
			scoreBarSprite = Resources.createSprite(Resources.loadImage(ScreenHost.resourcePath + "/scoreBar.png"), 3, 1);
		}
		scoreBarLayer.setSprites(scoreBarSprite, scoreBarSprite);
		scoreBarLayer.setTextColors(-1, -1);

		boardLayer = new BoardTheme();
	}

	/**
	 * The tags set here are looked up by handleEvent; 3, 6 and 7 must stay unique inside this
	 * container.
	 */
	public Container buildScreen() {

		//game bg
		RootCanvas rootHub = view.getRootScreen();
		Container screen = new Container(background, rootHub.graphics);
		screen.tag = 10000;
		screen.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));
		screen.setHub(this);
		screen.setEventHub(this);

		//screen board
		BoardComponent board = new BoardComponent(boardLayer, (byte) 0);
		board.tag = 2;
		// Board height leaves room for the score bar drawn along the bottom edge.
		board.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight - scoreBarSprite.getHeight()));
		board.gameModel = gameModel;
		screen.add(board);

		//score bar
		ContentItem scoreBar = new ContentItem(scoreBarLayer, false);
		scoreBar.tag = 5;
		scoreBar.content = "";
		scoreBar.setBounds(new Rect(0, GameView.screenHeight - scoreBarSprite.getHeight(), GameView.screenWidth, scoreBarSprite.getHeight()));
		screen.add(scoreBar);

		//undo button
		ContentItem undoButton = new ContentItem(buttonFrame, false);
		undoButton.tag = 3;
		undoButton.setHub(this);
		// undoButton.content must stay a Sprite, because handleEvent casts it to switch frames 0
		// and 1.
		if (undoSprite == null) {
			undoSprite = Resources.createSprite(Resources.loadImage(ScreenHost.resourcePath + "/undo.png"), 2, 1);
		}
		undoButton.content = undoSprite;
		undoButton.setBounds(new Rect(0, GameView.screenHeight - undoSprite.getHeight(), undoSprite.getWidth(), undoSprite.getHeight()));
		screen.add(undoButton);
		screen.primary = undoButton;

		//menu button
		ContentItem menuButton = new ContentItem(buttonFrame, false);
		menuButton.tag = 4;
		menuButton.setHub(this);
		if (menuImage == null) {
			menuImage = Resources.loadImage(ScreenHost.resourcePath + "/menu.png");
		}
		menuButton.content = menuImage;
		menuButton.setBounds(new Rect(GameView.screenWidth - menuImage.getWidth(), GameView.screenHeight - menuImage.getHeight(), menuImage.getWidth(), menuImage.getHeight()));
		screen.add(menuButton);
		screen.secondary = menuButton;

		//score counter
		ContentItem scoreCounter = new ContentItem(buttonFrame, false);
		scoreCounter.tag = 6;
		scoreCounter.content = "S" + gameModel.getScore();
		// Vertically centred in the bar, e.g. bar height 30 and font height 14 give top + 8; spans
		// from the undo button to mid-screen.
		scoreCounter.setBounds(new Rect(undoSprite.getWidth(), scoreBar.bounds.top + (scoreBarSprite.getHeight() - ScreenHost.font.height) / 2, GameView.screenWidth / 2 - undoSprite.getWidth(), ScreenHost.font.height));
		screen.add(scoreCounter);

		//turn counter
		ContentItem turnCounter = new ContentItem(buttonFrame, false);
		turnCounter.tag = 7;
		turnCounter.content = "T" + gameModel.getTurns();
		// Spans from mid-screen to the left edge of the menu button.
		turnCounter.setBounds(new Rect(GameView.screenWidth / 2, scoreBar.bounds.top + (scoreBarSprite.getHeight() - ScreenHost.font.height) / 2, GameView.screenWidth / 2 - menuImage.getWidth(), ScreenHost.font.height));
		screen.add(turnCounter);

		return screen;
	}

	//hub
	public void handleEvent(Event ev) {
		switch (ev.source.tag) {
			// Saves before closing the dialog so the stored level matches the finished game.
			case 11://new game
				if (ev.kind == 0) {
					saveLevel(gameModel.getLevel());
					view.closeTopScreen();

					host.showScreen(2, new int[] {gameModel.getLevel(), gameModel.getScore()});
				}
				//no break: continues into the undo case

			case 3://undo button
				if (ev.kind == 0) {
					gameModel.undo();
					break;
				}
				break;

			case 4://menu button
				if (ev.kind == 0) {
					reloadCurrentLevel();
					host.showScreen(1, null);
				}
				break;

			// Counters and the undo frame are refreshed on every kind 7 event for the game screen.
			case 10000:
				if (ev.kind == 7) {
					ContentItem scoreCounter = (ContentItem) ((Container) ev.source).findById(6);
					scoreCounter.content = "S" + gameModel.getScore();

					ContentItem turnCounter = (ContentItem) ((Container) ev.source).findById(7);
					turnCounter.content = "T" + gameModel.getTurns();

					ContentItem undoButton = (ContentItem) ((Container) ev.source).findById(3);
					((Sprite) undoButton.content).setFrame(gameModel.canUndo() ? 0 : 1);

					// The model advances only while this screen is on top; once the game-over
					// dialog is pushed it is on top, so the dialog is not pushed again.
					if (view.getTopScreen() == ev.source) {
						if (gameModel.isGameOver()) {
							view.pushScreen(createGameOverDialog());
						} else {
							gameModel.update();
						}
					}

					// Contents changed above, so the screen is marked for repaint.
					ev.source.invalidate();
				}
				break;

			// Kind 7 events on the game-over dialog count up; the 36th one saves and leaves, as
			// the new game button does.
			case 10:
				if (ev.kind == 7) {
					if (++moveCounter > 35) {
						// Reset so the next game-over dialog starts counting from zero.
						moveCounter = 0;
						saveLevel(gameModel.getLevel());
						view.closeTopScreen();
						host.showScreen(2, new int[] {gameModel.getLevel(), gameModel.getScore()});	
					}
				}
				break;
		}
	}

	//-----------------------------------------------------------------------
	private int moveCounter = 0;

	//level loading

	public void loadLevel(int level) {
		// level indexes levelFiles, so only 0 to 2 are valid.
		activeLoader = new RecordStorage(levelFiles[level], gameModel);
		boolean loaded = activeLoader.load();
		activeLoader = null;
		System.gc();
		// With no readable save, a fresh layout is generated for the level.
		if (!loaded) {
			gameModel.generate(level);
		}

		//layout constants per screen size
		BoardTheme layout = boardLayer;
		int barHeight = scoreBarSprite.getHeight();
		if (GameView.screenWidth <= 160) {
			layout.offsetX = 3;
			layout.columnGap = 2;
			layout.cardInset = 3;
			layout.panelWidth = 51;
			layout.panelGap = 3;
			layout.panelOffsetY = 1;
			layout.columnTop = 26;
			layout.panelInset = 2;
		} else if (GameView.screenWidth == 176) {
			layout.offsetX = 4;
			layout.columnGap = 6;
			layout.cardInset = 3;
			layout.panelWidth = 70;
			layout.panelGap = 5;
			layout.panelOffsetY = 1;
			layout.columnTop = 48;
			layout.panelInset = 3;
		} else if (GameView.screenWidth == 208) {
			layout.offsetX = 6;
			layout.columnGap = 6;
			layout.cardInset = 3;
			layout.panelWidth = 90;
			layout.panelGap = 8;
			layout.panelOffsetY = 9;
			layout.columnTop = 48;
			layout.panelInset = 6;
		} else if (GameView.screenWidth == 220) {
			layout.offsetX = 7;
			layout.columnGap = 8;
			layout.cardInset = 5;
			layout.panelWidth = 106;
			layout.panelGap = 10;
			layout.panelOffsetY = 7;
			layout.columnTop = 40;
			layout.panelInset = 14;
		} else if (GameView.screenWidth == 240) {
			if (GameView.screenHeight == 260) {
				layout.offsetX = 16;
				layout.columnGap = 9;
				layout.cardInset = 6;
				layout.panelWidth = 110;
				layout.panelGap = 11;
				layout.panelOffsetY = 15;
				layout.columnTop = 60;
				layout.panelInset = 10;
			} else if (GameView.screenHeight == 287) {
				layout.offsetX = 16;
				layout.columnGap = 9;
				layout.cardInset = 6;
				layout.panelWidth = 110;
				layout.panelGap = 11;
				layout.panelOffsetY = 15;
				layout.columnTop = 60;
				layout.panelInset = 10;
			} else {
				layout.offsetX = 6;
				layout.columnGap = 8;
				layout.cardInset = 3;
				layout.panelWidth = 96;
				layout.panelGap = 5;
				layout.panelOffsetY = 3;
				layout.columnTop = 70;
				layout.panelInset = 3;
			}
		} else if (GameView.screenWidth == 320) {
			if (GameView.screenHeight < 480) {
				layout.offsetX = 21;
				layout.columnGap = 4;
				layout.cardInset = 5;
				layout.panelWidth = 166;
				layout.panelGap = 16;
				layout.panelOffsetY = 35;
				layout.columnTop = 53;
				layout.panelInset = 18;
			} else {
				layout.offsetX = 4;
				layout.columnGap = 12;
				layout.cardInset = 5;
				layout.panelWidth = 115;
				layout.panelGap = 8;
				layout.panelOffsetY = 1;
				layout.columnTop = 94;
				layout.panelInset = 1;
			}
		} else if (GameView.screenWidth == 352) {
			layout.offsetX = 20;
			layout.columnGap = 8;
			layout.cardInset = 6;
			layout.panelWidth = 179;
			layout.panelGap = 9;
			layout.panelOffsetY = 20;
			layout.columnTop = 75;
			layout.panelInset = 15;
		} else if (GameView.screenWidth == 360) {
			layout.offsetX = 10;
			layout.columnGap = 12;
			layout.cardInset = 6;
			layout.panelWidth = 145;
			layout.panelGap = 10;
			layout.panelOffsetY = 10;
			layout.columnTop = 100;
			layout.panelInset = 6;
		} else if (GameView.screenWidth == 480) {
			if (GameView.screenHeight <= 360) {
				layout.offsetX = 27;
				layout.columnGap = 8;
				layout.cardInset = 7;
				layout.panelWidth = 245;
				layout.panelGap = 27;
				layout.panelOffsetY = 60;
				layout.columnTop = 75;
				layout.panelInset = 15;
			} else {
				layout.offsetX = 13;
				layout.columnGap = 17;
				layout.cardInset = 7;
				layout.panelWidth = 194;
				layout.panelGap = 14;
				layout.panelOffsetY = 14;
				layout.columnTop = 130;
				layout.panelInset = 8;
			}
		} else if (GameView.screenWidth == 540) {
			layout.offsetX = 14;
			layout.columnGap = 17;
			layout.cardInset = 10;
			layout.panelWidth = 217;
			layout.panelGap = 13;
			layout.panelOffsetY = 14;
			layout.columnTop = 155;
			layout.panelInset = 7;
		}
		// Space below columnTop, minus the bar and one full card, split into 12 steps, e.g. (320 -
		// 20 - 70 - 40) / 12 = 15. Must follow the table, which sets columnTop.
		layout.cardStep = (GameView.screenHeight - barHeight - layout.columnTop - layout.cardHeight) / 12;
	}

	/**
	 * Re-reads the current level's save; an unreadable save is reset before apply runs.
	 */
	public void reloadCurrentLevel() {
		int currLevel = gameModel.getLevel();
		activeLoader = new RecordStorage(levelFiles[currLevel], gameModel);
		if (!activeLoader.load()) {
			//save could not be read; reset it
			activeLoader.reset();
		}
		activeLoader.apply();
		activeLoader = null;
		System.gc();
	}

	public void saveLevel(int level) {
		activeLoader = new RecordStorage(levelFiles[level], gameModel);
		activeLoader.save();
		activeLoader = null;
		System.gc();
	}

	public int getLevel() {
		return gameModel.getLevel();
	}

	private static Sprite scoreBarSprite;
	private static Image menuImage;
	private static Sprite undoSprite;
	
	//-----------------------------------------------------------------------

	private Container createGameOverDialog() {
		RootCanvas rootHub = view.getRootScreen();
		Container dialog = new Container(overlay, rootHub.graphics);
		dialog.tag = 10;
		dialog.setEventHub(this);

		//new game button
		ContentItem newGameButton = new ContentItem(buttonFrame, true);
		newGameButton.tag = 11;

		newGameButton.content = "S" + gameModel.getScore();

		newGameButton.setHub(this);
		dialog.add(newGameButton);

		//center the dialog on screen

		Widget focusChild = dialog;
		Rect dialogInsets = dialog.getTheme().getInsets(focusChild);
		Widget button1 = dialog.findById(11);
		Rect button1Region = button1.getTheme().getInsets(button1);

		// Dialog size is its own insets plus the button's, so the button fits exactly.
		int
			w = dialogInsets.width + button1Region.width,
			h = dialogInsets.height + button1Region.height;

		// Centred, e.g. screen width 240 and w 100 give left 70.
		dialog.setBounds(new Rect((GameView.screenWidth - w) / 2, (GameView.screenHeight - h) / 2, w, h));
		// Runs after the dialog has its final bounds, which content bounds are taken from.
		button1.setBounds((dialog.getTheme()).getContentBounds(focusChild));

		return dialog;
	}
}
