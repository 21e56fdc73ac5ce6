package AlsaTec;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HeatmapMasterPanel calls this from its worker thread, so any UI work belongs on the EDT.
 */
public interface HeatmapProgressObserver {
	/**
	 * Returns an AtomicBoolean so that, in case of interruption, the user can update it safely.
	 * @param progress progress in the range 0 to 1
	 * @return the abort flag
	 */
	public AtomicBoolean communicateHeatmapProgress(double progress);
}
