/*
 * Runnable posted on AdhanService's handler to advance to the next sound. It reads the static
 * playing flag when it runs, so a stop between posting and running cancels the step.
 */
package app.adhan.playback;

import life.iqraquran.app.AdhanService;

public final class AdhanServiceTask implements Runnable {
    public final int kind;
    public final AdhanService service;

    public AdhanServiceTask(AdhanService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The three branches are identical, so the kind value does not change what runs.
        switch (this.kind) {
            case 0:
                if (AdhanService.playing) {
                    service.playNext();
                    return;
                }
                return;
            case 1:
                if (AdhanService.playing) {
                    service.playNext();
                    return;
                }
                return;
            default:
                if (AdhanService.playing) {
                    service.playNext();
                    return;
                }
                return;
        }
    }
}
