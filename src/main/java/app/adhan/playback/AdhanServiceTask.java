package app.adhan.playback;

import life.iqraquran.app.AdhanService;

/**
 * Advances to the service's next queued sound. All kinds behave the same way. Each re-reads
 * AdhanService.playing when it runs, so a stop that lands during the delay cancels the advance.
 */
public final class AdhanServiceTask implements Runnable {
    public final int kind;
    public final AdhanService service;

    public AdhanServiceTask(AdhanService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AdhanService adhanService = this.service;
                boolean isPlaying = AdhanService.playing;
                if (AdhanService.playing) {
                    adhanService.playNext();
                    return;
                }
                return;
            case 1:
                AdhanService adhanService2 = this.service;
                boolean isPlaying2 = AdhanService.playing;
                if (AdhanService.playing) {
                    adhanService2.playNext();
                    return;
                }
                return;
            default:
                AdhanService adhanService3 = this.service;
                boolean isPlaying3 = AdhanService.playing;
                if (AdhanService.playing) {
                    adhanService3.playNext();
                    return;
                }
                return;
        }
    }
}
