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
     * Shows a splash and loads score rows for the first slot id at index, using nulls on any
     * exception. The finally block clears the current content and refreshes even when loading
     * fails.
     */
    public final void run() {
        int slotId = ((int[]) this.request.slotIds)[0];

        MenuScreens.getScreen(this.owner).show(MenuScreens.createSplashScreen(this.owner));

        try {
            // Fetch score rows from the score table
            MenuScreens.fillScoreRowsFor(this.owner, this.request,
                    MenuScreens.getScoreTable(this.owner).getRows(slotId, this.index),
                    MenuScreens.getScoreTable(this.owner).getRowValues(slotId, this.index), false);
        } catch (Exception e) {
            // Error path — fill with nulls
            MenuScreens.fillScoreRowsFor(this.owner, this.request, null, null, false);
        } finally {
            MenuScreens.getScreen(this.owner).getCurrent().setContent(null);
            MenuScreens.getScreen(this.owner).refresh();
        }
    }
}
