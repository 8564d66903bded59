/*
 * Builds and runs the in-game screen around one Solitaire model. initLayers creates the renderers
 * and loads the shared sprites; buildScreen assembles the widget tree (board, score bar, undo and
 * menu buttons, score and time counters); loadLevel restores or deals a game and sets the board's
 * layout constants. initLayers must run before buildScreen and loadLevel, because both read
 * scoreBarSprite and boardLayer. handleEvent then routes button presses and the root screen's code
 * 7 events to the model and to MainController, and a save file per difficulty keeps games between
 * visits.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Screen class for the game screen.
 */
public final class GameScreen implements Listener {

	private GameView view;
	private MainController host;

	//resources
	private static String skinPath = "/dcSkin.png";
	/**
	 * Static, so it is loaded once and shared by every GameScreen; it is cut into 3 by 3 frames.
	 */
	private static Sprite skinSprite;

	private FrameRenderer background;
	private FrameRenderer overlay;
	private TextItem buttonFrame;
	private TextItem scoreBarLayer;
	private CardTableView boardLayer;

	/**
	 * The same instance is handed to BoardComponent in buildScreen and read or written by every
	 * RecordStorage here, so loads and saves reach the board directly.
	 */
	private Solitaire gameModel;

	//names of saves
	private static final String[] levelFiles = {
		"game1.conf", "game2.conf", "game3.conf"
	};

	/**
	 * Set only while a load, save or delete runs and nulled right after, so the System.gc call
	 * that follows can reclaim the store.
	 */
	private static RecordStorage activeLoader;

	public GameScreen(MIDlet midlet, GameView gameView, MainController controller) {
		view = gameView;
		host = controller;

		gameModel = new Solitaire();

		new TextBundle(midlet, "/g.csr");
	}

	public void initLayers() {
		background = new FrameRenderer();
		background.setFillColors(0x000000, 0x000000);

		// Loaded only on the first call; later calls reuse the static sprite.
		if (skinSprite == null) {
			skinSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + skinPath), 3, 3);
		}

		overlay = new FrameRenderer();
		overlay.setSprites(skinSprite, skinSprite);
		overlay.setTileModes(5, 5);

		buttonFrame = new TextItem();
		buttonFrame.setTextColors(-1, -1);
		buttonFrame.setFonts(MainController.scoreFont, MainController.scoreFont);

		scoreBarLayer = new TextItem();

		// The score bar's height also decides the board height, the counter rows and stackStep in
		// loadLevel.
		if (scoreBarSprite == null) {
			scoreBarSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + "/scoreBar.png"), 3, 1);
		}
		scoreBarLayer.setSprites(scoreBarSprite, scoreBarSprite);
		scoreBarLayer.setTextColors(-1, -1);

		// Its layout fields stay unset here; loadLevel fills them per screen size.
		boardLayer = new CardTableView();
	}

	public WidgetSlots buildScreen() {

		//game bg
		ContainerItem root = view.getRootScreen();
		WidgetSlots screen = new WidgetSlots(background, root.graphics);
		// Tag 10000 is how handleEvent tells this root screen's code 7 events from the buttons'
		// events.
		screen.tag = 10000;
		screen.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight));
		screen.setListener(this);
		screen.setDelegate(this);

		//screen board
		BoardComponent board = new BoardComponent(boardLayer, (byte) 0);
		board.tag = 2;
		// The board stops where the score bar starts, so taps on the bar never reach the board.
		board.setBounds(new Rect(0, 0, GameView.screenWidth, GameView.screenHeight - scoreBarSprite.getHeight()));
		board.gameModel = gameModel;
		screen.addChild(board);

		//score bar
		KeyControlWidget scoreBar = new KeyControlWidget(scoreBarLayer, false);
		scoreBar.tag = 5;
		scoreBar.target = "";
		scoreBar.setBounds(new Rect(0, GameView.screenHeight - scoreBarSprite.getHeight(), GameView.screenWidth, scoreBarSprite.getHeight()));
		screen.addChild(scoreBar);

		//undo button
		KeyControlWidget undoButton = new KeyControlWidget(buttonFrame, false);
		undoButton.tag = 3;
		undoButton.setListener(this);
		// undoButton.target must stay a Sprite, because handleEvent casts it to switch frames 0
		// and 1.
		if (undoSprite == null) {
			undoSprite = ImageLoader.createSprite(ImageLoader.load(MainController.resourcePath + "/undo.png"), 2, 1);
		}
		undoButton.target = undoSprite;
		undoButton.setBounds(new Rect(0, GameView.screenHeight - undoSprite.getHeight(), undoSprite.getWidth(), undoSprite.getHeight()));
		screen.addChild(undoButton);
		screen.primary = undoButton;

		//menu button
		KeyControlWidget menuButton = new KeyControlWidget(buttonFrame, false);
		menuButton.tag = 4;
		menuButton.setListener(this);
		if (menuImage == null) {
			menuImage = ImageLoader.load(MainController.resourcePath + "/menu.png");
		}
		menuButton.target = menuImage;
		menuButton.setBounds(new Rect(GameView.screenWidth - menuImage.getWidth(), GameView.screenHeight - menuImage.getHeight(), menuImage.getWidth(), menuImage.getHeight()));
		screen.addChild(menuButton);
		screen.secondary = menuButton;

		//score counter
		KeyControlWidget scoreCounter = new KeyControlWidget(buttonFrame, false);
		scoreCounter.tag = 6;
		scoreCounter.target = "S" + gameModel.computeScore();
		// The top centres the font in the bar, e.g. a bar 20 high and a font 12 high give bar top
		// + 4; the width runs from the undo button's right edge to mid-screen.
		scoreCounter.setBounds(new Rect(undoSprite.getWidth(), scoreBar.bounds.top + (scoreBarSprite.getHeight() - MainController.scoreFont.height) / 2, GameView.screenWidth / 2 - undoSprite.getWidth(), MainController.scoreFont.height));
		screen.addChild(scoreCounter);

		//time counter
		KeyControlWidget timeCounter = new KeyControlWidget(buttonFrame, false);
		timeCounter.tag = 7;
		timeCounter.target = "T" + gameModel.getElapsedSeconds();
		// Spans from mid-screen to the left edge of the menu button, with the same vertical
		// centring as the score counter.
		timeCounter.setBounds(new Rect(GameView.screenWidth / 2, scoreBar.bounds.top + (scoreBarSprite.getHeight() - MainController.scoreFont.height) / 2, GameView.screenWidth / 2 - menuImage.getWidth(), MainController.scoreFont.height));
		screen.addChild(timeCounter);

		return screen;
	}

	//hub
	public void handleEvent(Event ev) {
		// Tags 11, 3, 4, 10000 and 10 are the ones set in buildScreen and createGameOverDialog;
		// any other source tag is ignored.
		switch (ev.source.tag) {
			// Clears the level's save before closing the dialog, so its next Play deals a new game.
			case 11://new game
				// Only code 0 is acted on for the buttons; every other code falls through to
				// break.
				if (ev.code == 0) {
					clearSave(gameModel.getDifficulty());
					view.closeTopScreen();

					// Hands the difficulty and the final score to the controller as a two-entry
					// array.
					host.onState(2, new int[] {gameModel.getDifficulty(), gameModel.computeScore()});
				}
				break;

			case 3://undo button
				if (ev.code == 0) {
					gameModel.undo();
				}
				break;

			case 4://menu button
				if (ev.code == 0) {
					// Saved before leaving, so a later loadLevel of this difficulty restores the
					// game instead of dealing a new one.
					saveCurrentGame();
					host.onState(1, null);
				}
				break;

			case 10000:
				if (ev.code == 7) {
					// Each code 7 event rewrites both counters and the undo frame: frame 0 when
					// hasPending is true, frame 1 otherwise.
					KeyControlWidget scoreCounter = (KeyControlWidget) ((WidgetSlots) ev.source).findById(6);
					scoreCounter.target = "S" + gameModel.computeScore();

					KeyControlWidget timeCounter = (KeyControlWidget) ((WidgetSlots) ev.source).findById(7);
					timeCounter.target = "T" + gameModel.getElapsedSeconds();

					KeyControlWidget undoButton = (KeyControlWidget) ((WidgetSlots) ev.source).findById(3);
					((Sprite) undoButton.target).setFrame(gameModel.hasPending() ? 0 : 1);

					// Once the game-over dialog is pushed it becomes the top screen, so the dialog
					// is not pushed twice and the timer stops updating.
					if (view.getTopScreen() == ev.source) {
						if (gameModel.isWon()) {
							view.pushScreen(createGameOverDialog());
						} else {
							gameModel.updateTimer();
						}
					}

					ev.source.markDirty();
				}
				break;

			// Kind 7 events on the game-over dialog count up; the 36th one clears the save and
			// leaves, as the new game button does.
			case 10:
				if (ev.code == 7) {
					// Resetting to 0 lets a later game-over dialog count its 36 events from the
					// start.
					if (++gameOverFrames > 35) {
						gameOverFrames = 0;
						clearSave(gameModel.getDifficulty());
						view.closeTopScreen();
						host.onState(2, new int[] {gameModel.getDifficulty(), gameModel.computeScore()});	
					}
				}
				break;
		}
	}

	//-----------------------------------------------------------------------
	private int gameOverFrames = 0;

	//level loading

	public void loadLevel(int level) {
		// The level indexes levelFiles, so only 0 to 2 are valid; any other value throws
		// ArrayIndexOutOfBoundsException.
		activeLoader = new RecordStorage(levelFiles[level], gameModel);
		boolean loaded = activeLoader.load();
		activeLoader = null;
		System.gc();
		// A failed load leaves the model as it was, and a fresh game is dealt for that level.
		if (!loaded) {
			gameModel.newGame(level);
		}

		//layout constants per screen size
		CardTableView layout = boardLayer;
		int barHeight = scoreBarSprite.getHeight();
		// Widths not matched below leave every layout field at whatever value boardLayer already
		// holds; only stackStep is always recomputed.
		if (GameView.screenWidth <= 160) {
			layout.slotX = 3;
			layout.slotY = 2;
			layout.gapWidth = 3;
			layout.stackStartX = 51;
			layout.stackSpacing = 3;
			layout.fieldStartX = 1;
			layout.fieldStartY = 26;
			layout.fieldSpacing = 2;
		} else if (GameView.screenWidth == 176) {
			layout.slotX = 4;
			layout.slotY = 6;
			layout.gapWidth = 3;
			layout.stackStartX = 70;
			layout.stackSpacing = 5;
			layout.fieldStartX = 1;
			layout.fieldStartY = 48;
			layout.fieldSpacing = 3;
		} else if (GameView.screenWidth == 208) {
			layout.slotX = 6;
			layout.slotY = 6;
			layout.gapWidth = 3;
			layout.stackStartX = 90;
			layout.stackSpacing = 8;
			layout.fieldStartX = 9;
			layout.fieldStartY = 48;
			layout.fieldSpacing = 6;
		} else if (GameView.screenWidth == 220) {
			layout.slotX = 7;
			layout.slotY = 8;
			layout.gapWidth = 5;
			layout.stackStartX = 106;
			layout.stackSpacing = 10;
			layout.fieldStartX = 7;
			layout.fieldStartY = 40;
			layout.fieldSpacing = 14;
		} else if (GameView.screenWidth == 240) {
			// Heights 260 and 287 share identical values; every other height at width 240 takes
			// the smaller set.
			if (GameView.screenHeight == 260) {
				layout.slotX = 16;
				layout.slotY = 9;
				layout.gapWidth = 6;
				layout.stackStartX = 110;
				layout.stackSpacing = 11;
				layout.fieldStartX = 15;
				layout.fieldStartY = 60;
				layout.fieldSpacing = 10;
			} else if (GameView.screenHeight == 287) {
				layout.slotX = 16;
				layout.slotY = 9;
				layout.gapWidth = 6;
				layout.stackStartX = 110;
				layout.stackSpacing = 11;
				layout.fieldStartX = 15;
				layout.fieldStartY = 60;
				layout.fieldSpacing = 10;
			} else {
				layout.slotX = 6;
				layout.slotY = 8;
				layout.gapWidth = 3;
				layout.stackStartX = 96;
				layout.stackSpacing = 5;
				layout.fieldStartX = 3;
				layout.fieldStartY = 70;
				layout.fieldSpacing = 3;
			}
		} else if (GameView.screenWidth == 320) {
			// At width 320 the choice rests on height alone: below 480 takes the first set, 480
			// and above the second.
			if (GameView.screenHeight < 480) {
				layout.slotX = 21;
				layout.slotY = 4;
				layout.gapWidth = 5;
				layout.stackStartX = 166;
				layout.stackSpacing = 16;
				layout.fieldStartX = 35;
				layout.fieldStartY = 53;
				layout.fieldSpacing = 18;
			} else {
				layout.slotX = 4;
				layout.slotY = 12;
				layout.gapWidth = 5;
				layout.stackStartX = 115;
				layout.stackSpacing = 8;
				layout.fieldStartX = 1;
				layout.fieldStartY = 94;
				layout.fieldSpacing = 1;
			}
		} else if (GameView.screenWidth == 352) {
			layout.slotX = 20;
			layout.slotY = 8;
			layout.gapWidth = 6;
			layout.stackStartX = 179;
			layout.stackSpacing = 9;
			layout.fieldStartX = 20;
			layout.fieldStartY = 75;
			layout.fieldSpacing = 15;
		} else if (GameView.screenWidth == 360) {
			layout.slotX = 10;
			layout.slotY = 12;
			layout.gapWidth = 6;
			layout.stackStartX = 145;
			layout.stackSpacing = 10;
			layout.fieldStartX = 10;
			layout.fieldStartY = 100;
			layout.fieldSpacing = 6;
		} else if (GameView.screenWidth == 480) {
			if (GameView.screenHeight <= 360) {
				layout.slotX = 27;
				layout.slotY = 8;
				layout.gapWidth = 7;
				layout.stackStartX = 245;
				layout.stackSpacing = 27;
				layout.fieldStartX = 60;
				layout.fieldStartY = 75;
				layout.fieldSpacing = 15;
			} else {
				layout.slotX = 13;
				layout.slotY = 17;
				layout.gapWidth = 7;
				layout.stackStartX = 194;
				layout.stackSpacing = 14;
				layout.fieldStartX = 14;
				layout.fieldStartY = 130;
				layout.fieldSpacing = 8;
			}
		} else if (GameView.screenWidth == 540) {
			layout.slotX = 14;
			layout.slotY = 17;
			layout.gapWidth = 10;
			layout.stackStartX = 217;
			layout.stackSpacing = 13;
			layout.fieldStartX = 14;
			layout.fieldStartY = 155;
			layout.fieldSpacing = 7;
		}
		// Space below fieldStartY, minus the bar and one full card, split into 12 steps, e.g. (320 -
		// 20 - 70 - 40) / 12 = 15. Must follow the table, which sets fieldStartY.
		layout.stackStep = (GameView.screenHeight - barHeight - layout.fieldStartY - layout.cardHeight) / 12;
	}

	/**
	 * Keeps the current game in its level's save; an unreadable save is reset before the game is
	 * written. The save is read into a spare model, so the game in play is not replaced.
	 */
	public void saveCurrentGame() {
		int currLevel = gameModel.getDifficulty();
		// activeLoader is bound to the live model; the probe on the next line reads into a new
		// Solitaire, so a successful read does not overwrite the game in play.
		activeLoader = new RecordStorage(levelFiles[currLevel], gameModel);
		if (!new RecordStorage(levelFiles[currLevel], new Solitaire()).load()) {
			//save could not be read; reset it
			activeLoader.reinitialize();
		}
		// Writes the live model's state whether or not the probe succeeded.
		activeLoader.save();
		activeLoader = null;
		System.gc();
	}

	/**
	 * Clears the level's save, so the next loadLevel of that level deals a new game.
	 */
	public void clearSave(int level) {
		// The loader needs a model to be built, but delete only removes the level's save file; the
		// game in play is left as it is.
		activeLoader = new RecordStorage(levelFiles[level], gameModel);
		activeLoader.delete();
		activeLoader = null;
		System.gc();
	}

	public int getLevel() {
		return gameModel.getDifficulty();
	}

	private static Sprite scoreBarSprite;
	private static Image menuImage;
	private static Sprite undoSprite;
	
	//-----------------------------------------------------------------------

	private WidgetSlots createGameOverDialog() {
		ContainerItem root = view.getRootScreen();
		// Tag 10 routes the dialog's own code 7 events to the game-over countdown in handleEvent.
		WidgetSlots dialog = new WidgetSlots(overlay, root.graphics);
		dialog.tag = 10;
		dialog.setDelegate(this);

		//new game button
		KeyControlWidget newGameButton = new KeyControlWidget(buttonFrame, true);
		newGameButton.tag = 11;

		// The button shows the final score, with the same S prefix as the score counter.
		newGameButton.target = "S" + gameModel.computeScore();

		newGameButton.setListener(this);
		dialog.addChild(newGameButton);

		//center the dialog on screen

		Rect dialogInsets = dialog.getTheme().getInsets(dialog);
		Rect buttonInsets = newGameButton.getTheme().getInsets(newGameButton);

		// The size is the two themes' insets added together, e.g. dialog insets 20 wide and button
		// insets 16 wide give w 36, which is centred at left 102 on a 240-wide screen.
		int
			w = dialogInsets.width + buttonInsets.width,
			h = dialogInsets.height + buttonInsets.height;

		dialog.setBounds(new Rect((GameView.screenWidth - w) / 2, (GameView.screenHeight - h) / 2, w, h));
		// The button fills the dialog's content rect, so its insets sit inside the space added
		// above.
		newGameButton.setBounds(dialog.getTheme().getContentRect(dialog));

		return dialog;
	}
}
