package background;

public final class BackgroundTasks {
    /** Runs task on a new thread of its own. */
    public static void launch(Runnable task) {
        new Thread(task, "background").start();
    }
}
