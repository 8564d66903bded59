/**
 * Fetches online scores for the level in screen.userData; on failure it shows local scores
 * instead.
 */
final class LevelLoader implements Runnable {

	private Container screen;
	private FetchListener callback;

	private final MenuScreens session;

	public LevelLoader(MenuScreens owner, Container screen, FetchListener callback) {
		this.session = owner;
		this.screen = screen;
		this.callback = callback;
	}

	public void run() {
		Container screen = this.screen;

		//load data
		int level = ((int[]) screen.userData)[0];

		//show progress hub
		MenuScreens.getScreen(session).show(MenuScreens.getProgressItem(session));

		try {

			//fetch scores
			MenuScreens.getScoreTable(session).fetch(callback);

			//get player if not already loaded
			if (MenuScreens.getPlayerStats(session).playerId == 0) {
				MenuScreens.getPlayerStats(session).playerId = MenuScreens.getScoreTable(session).playerId;
				//save assignment
				MenuScreens.getScoreStore(session).save();
			}

			//success!
			screen.userData = new int[] {level, 504};
			screen.setFocus(screen.findById(504));
			//populate fields
			MenuScreens.fillScoreRowsFor(session, screen, MenuScreens.getScoreTable(session).getScores(level, 24), 
					MenuScreens.getScoreTable(session).fetchDeviceBestScore(level, 24), 
					false);
		} catch (Exception e) {
			
			//display error screen
			screen.userData = new int[] {level, 503};
			screen.setFocus(screen.findById(503));
			//populate fields
			MenuScreens.fillScoreRowsFor(session, screen, MenuScreens.getPlayerStats(session).getLocalScores(level), null, true);

		} finally {
			// Runs even if filling the rows throws, so the progress item never stays on screen.
			MenuScreens.getScreen(session).hide();
		}
	}
}
