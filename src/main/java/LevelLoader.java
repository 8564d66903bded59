/**
 * Fetches online scores for the level in screen.userData; on failure it shows local scores
 * instead.
 */
final class LevelLoader implements Runnable {

	private WidgetSlots screen;
	private ScoreEntry callback;

	private final MenuScreens session;

	public LevelLoader(MenuScreens owner, WidgetSlots screen, ScoreEntry callback) {
		this.session = owner;
		this.screen = screen;
		this.callback = callback;
	}

	public void run() {
		WidgetSlots screen = this.screen;

		//load data
		int level = ((int[]) screen.userData)[0];

		//show progress hub
		MenuScreens.getScreen(session).pushScreen(MenuScreens.createSplashScreen(session));

		try {

			//fetch scores
			MenuScreens.getScoreClient(session).fetch(callback);

			//get player if not already loaded
			if (MenuScreens.getPlayerStats(session).gameId == 0) {
				MenuScreens.getPlayerStats(session).gameId = MenuScreens.getScoreClient(session).playerId;
				//save assignment
				MenuScreens.getScoreStore(session).save();
			}

			//success!
			screen.userData = new int[] {level, 504};
			screen.setFocus(screen.findById(504));
			//populate fields
			MenuScreens.populateScores(session, screen, MenuScreens.getScoreClient(session).getScores(level, 24), 
					MenuScreens.getScoreClient(session).fetchDeviceBestScore(level, 24), 
					false);
		} catch (Exception e) {
			
			//display error screen
			screen.userData = new int[] {level, 503};
			screen.setFocus(screen.findById(503));
			//populate fields
			MenuScreens.populateScores(session, screen, MenuScreens.getPlayerStats(session).getEntriesForGame(level), null, true);

		} finally {
			// Runs even if filling the rows throws, so the progress item never stays on screen.
			MenuScreens.getScreen(session).closeTopScreen();
		}
	}
}
