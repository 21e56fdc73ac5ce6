/*
 * Callback that receives a config panel's title and the render config built from its controls.
 */
package Map;

import Config.HeatmapRenderConfig;

public interface MapConfigChangeObserver {
    public void configChanged(String title, HeatmapRenderConfig config);
}
