/**
 * Submits the score, then shows the 24-hour table for the game in screen.userData; on failure
 * it shows the local scores instead.
 */
final class LevelLoader implements Runnable {

	private WidgetSlots screen;
	private ScoreEntry entry;

	private final MenuScreens menus;

	public LevelLoader(MenuScreens owner, WidgetSlots screen, ScoreEntry entry) {
		this.menus = owner;
		this.screen = screen;
		this.entry = entry;
	}

	public void run() {
		//load data
		int gameId = ((int[]) screen.userData)[0];

		//show progress hub
		MenuScreens.getScreen(menus).pushScreen(MenuScreens.createSplashScreen(menus));

		try {

			//submit the score
			MenuScreens.getScoreClient(menus).submit(entry);

			//get player if not already loaded
			if (MenuScreens.getPlayerStats(menus).playerId == 0) {
				MenuScreens.getPlayerStats(menus).playerId = MenuScreens.getScoreClient(menus).playerId;
				//save assignment
				MenuScreens.getScoreStore(menus).save();
			}

			//success!
			screen.userData = new int[] {gameId, 504};
			screen.setFocus(screen.findById(504));
			//populate fields
			MenuScreens.populateScores(menus, screen, MenuScreens.getScoreClient(menus).getScores(gameId, 24), 
					MenuScreens.getScoreClient(menus).fetchDeviceBestScore(gameId, 24), 
					false);
		} catch (Exception e) {
			
			//display error screen
			screen.userData = new int[] {gameId, 503};
			screen.setFocus(screen.findById(503));
			//populate fields
			MenuScreens.populateScores(menus, screen, MenuScreens.getPlayerStats(menus).getEntriesForGame(gameId), null, true);

		} finally {
			// Runs even if filling the rows throws, so the progress item never stays on screen.
			MenuScreens.getScreen(menus).closeTopScreen();
		}
	}
}
