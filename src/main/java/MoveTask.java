final class MoveTask implements Runnable {
    private WidgetSlots request;
    private int index;
    private final MenuScreens owner;

    public MoveTask(MenuScreens screens, WidgetSlots w, int index) {
        this.owner = screens;
        this.request = w;
        this.index = index;
    }

    /**
     * Shows a splash and loads score rows for the first slot id at index, or the local rows on any
     * exception. The finally block clears the current content and refreshes even when loading
     * fails.
     */
    public final void run() {
        int slotId = ((int[]) this.request.userData)[0];

        MenuScreens.getScreen(this.owner).pushScreen(MenuScreens.createSplashScreen(this.owner));

        try {
            // Fetch score rows from the score table
            MenuScreens.populateScores(this.owner, this.request,
                    MenuScreens.getScoreClient(this.owner).getScores(slotId, this.index),
                    MenuScreens.getScoreClient(this.owner).fetchDeviceBestScore(slotId, this.index), false);
        } catch (Exception e) {
            // Error path — the local table instead
            MenuScreens.populateScores(this.owner, this.request,
                    MenuScreens.getPlayerStats(this.owner).getEntriesForGame(slotId), null, true);
        } finally {
            MenuScreens.getScreen(this.owner).getTopScreen().setDelegate(null);
            MenuScreens.getScreen(this.owner).closeTopScreen();
        }
    }
}
