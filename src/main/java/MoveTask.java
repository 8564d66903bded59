final class MoveTask implements Runnable {
    private WidgetSlots form;
    private int hours;
    private final MenuScreens menus;

    public MoveTask(MenuScreens screens, WidgetSlots w, int hours) {
        this.menus = screens;
        this.form = w;
        this.hours = hours;
    }

    /**
     * Shows a splash and loads the online score rows of the form's game for the last hours (0: all
     * time), or the local rows on any exception. The finally block clears the current content and
     * refreshes even when loading fails.
     */
    public final void run() {
        int gameId = ((int[]) this.form.userData)[0];

        MenuScreens.getScreen(this.menus).pushScreen(MenuScreens.createSplashScreen(this.menus));

        try {
            // Fetch score rows from the score server
            MenuScreens.populateScores(this.menus, this.form,
                    MenuScreens.getScoreClient(this.menus).getScores(gameId, this.hours),
                    MenuScreens.getScoreClient(this.menus).fetchDeviceBestScore(gameId, this.hours), false);
        } catch (Exception e) {
            // Error path — the local table instead
            MenuScreens.populateScores(this.menus, this.form,
                    MenuScreens.getPlayerStats(this.menus).getEntriesForGame(gameId), null, true);
        } finally {
            MenuScreens.getScreen(this.menus).getTopScreen().setDelegate(null);
            MenuScreens.getScreen(this.menus).closeTopScreen();
        }
    }
}
