/*
 * Reads a startup configuration from either a JSON file or a line-based key=value CFG file and
 * builds an InitConfig from it. The result holds four file paths, each resolved against the config
 * file's own directory, and a map of named HeatmapRenderConfig objects kept in the order the names
 * first appear. Only loadJSON reads an access-point pixel location; loadCFG always reports none at
 * -1,-1. Both loaders print the stack trace of an IOException and return null instead of throwing
 * it.
 */
package Loader;

import Config.HeatmapRenderConfig;
import Config.InitConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitConfigFileLoader {
    /**
     * Starting point for each new feature in loadCFG, with all four plot flags on, so a CFG file
     * must set a PLOT-... entry to false to turn one off; loadJSON starts from a bare
     * HeatmapRenderConfig instead.
     */
    private static HeatmapRenderConfig createDefaultRenderConfig() {
        HeatmapRenderConfig config = new HeatmapRenderConfig();
        config.setImagePlotEnabled(true);
        config.setHeatmapPlotEnabled(true);
        config.setPointPlotEnabled(true);
        config.setValuePlotEnabled(true);
        return config;
    }

    /**
     * Joins the target path onto the directory holding baseFile and makes it absolute, e.g. base
     * /cfg/site.json with target img/floor.png gives /cfg/img/floor.png; if baseFile has no
     * parent, the target is resolved against the working directory.
     */
    private static String pathRelativeTo(File baseFile, File targetFile) {
        String baseDirectory = baseFile.getParent();
        return new File(baseDirectory, targetFile.getPath()).getAbsolutePath();
    }

    private static String getPathFromJsonObject(File baseFile, JsonObject pathConfig, String key) {
        // An absent key yields null, which leaves that path unset in the resulting InitConfig.
        if(!pathConfig.has(key)) return null;

        final String targetPath = pathConfig.get(key).getAsString();
        final File targetFile = new File(targetPath);

        return pathRelativeTo(baseFile, targetFile);
    }

    /**
     * Expects a top-level object with "path" and "plot" objects and an optional "ap" object; only
     * IOException is caught here, so parse errors or a missing required member propagate to the
     * caller.
     */
    public static InitConfig loadJSON(File file) {
        try {
            String configPath = file.getAbsolutePath();
            String csvPath = null;
            String dataPath = null;
            String coordinatesPath = null;
            String imagePath = null;

            Map<String, HeatmapRenderConfig> plotConfigMap = new LinkedHashMap<>();

            // new String(byte[]) decodes with the platform default charset.
            String jsonText = new String(Files.readAllBytes(file.toPath()));

            JsonObject config = JsonParser.parseString(jsonText).getAsJsonObject();
            JsonObject pathConfig = config.get("path").getAsJsonObject();

            csvPath = getPathFromJsonObject(file, pathConfig, "csv");
            dataPath = getPathFromJsonObject(file, pathConfig, "data");
            coordinatesPath = getPathFromJsonObject(file, pathConfig, "coordinates");
            imagePath = getPathFromJsonObject(file, pathConfig, "image");

            // These defaults stand when "ap" is absent; when it is present, both pixelX and pixelY
            // must be given.
            boolean apLocationAvailable = false;
            int apX = -1;
            int apY = -1;

            if(config.has("ap")) {
                final JsonObject apConfig = config.get("ap").getAsJsonObject();

                apLocationAvailable = true;
                apX = apConfig.get("pixelX").getAsInt();
                apY = apConfig.get("pixelY").getAsInt();
            }

            // Each member of "plot" becomes one render config stored under the same name, and
            // LinkedHashMap keeps the JSON order.
            JsonObject plotSetConfig = config.get("plot").getAsJsonObject();

            for (String key : plotSetConfig.keySet()) {
                HeatmapRenderConfig renderConfig = new HeatmapRenderConfig();

                JsonObject plotConfig = plotSetConfig.get(key).getAsJsonObject();

                for(String plotKey : plotConfig.keySet()) {

                    final JsonElement value = plotConfig.get(plotKey);

                    // Keys not listed here fall through and are ignored, leaving that setting at
                    // HeatmapRenderConfig's own default.
                    switch (plotKey) {
                        case "type": renderConfig.setType(value.getAsString());              break;
                        case "decimal": renderConfig.setDecimal(value.getAsInt());           break;
                        case "data_min": renderConfig.setDataMin(value.getAsDouble());       break;
                        case "data_max": renderConfig.setDataMax(value.getAsDouble());       break;
                        case "data_scale": renderConfig.setDataScale(value.getAsDouble());   break;
                        case "radius": renderConfig.setRadius(value.getAsInt());             break;
                        case "bounded": renderConfig.setBoundedRadius(value.getAsBoolean()); break;
                        case "alpha": renderConfig.setAlpha(value.getAsInt());               break;
                        case "plot_value": renderConfig.setValuePlotEnabled(value.getAsBoolean());    break;
                        case "font_name": renderConfig.setFontName(value.getAsString());     break;
                        case "font_size": renderConfig.setFontSize(value.getAsInt());        break;
                        // Expects bare hex RGB, e.g. "FF8000" parses to 0xFF8000 and OR-ing
                        // 0xFF<<24 gives opaque 0xFFFF8000; a value such as "#FF8000" fails to
                        // parse and is only printed, so the font colour stays unset while the rest
                        // of the plot still loads.
                        case "font_color": {
                            try {
                                final String hexString = value.getAsString().trim();
                                final int rgbValue = Integer.parseInt(hexString, 16);
                                final int argbValue = (rgbValue) | (0xFF << 24);
                                renderConfig.setFontColor(new Color(argbValue));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        } break;
                    }
                }

                plotConfigMap.put(key, renderConfig);
            }

            return new InitConfig(configPath, csvPath, dataPath, coordinatesPath, imagePath, plotConfigMap,
                    apLocationAvailable, apX, apY);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads lines such as PATH_CSV = "data.csv" or HEATMAP_RSSI_MIN = -90; keys are upper-cased,
     * so key matching ignores case and feature names are stored in upper case, while values keep
     * their case.
     */
    public static InitConfig loadCFG(File file) {
        try {
            String configPath = file.getAbsolutePath();
            String csvPath = null;
            String dataPath = null;
            String coordinatesPath = null;
            String imagePath = null;

            // Key -> RenderConfig ( Data Feature Name )
            Map<String, HeatmapRenderConfig> configMap = new LinkedHashMap<>();

            List<String> lines = Files.readAllLines(file.toPath());

            for (String line : lines) {
                line = line.trim();

                // If the line is blank or starts with // or # (comment), then ignore.
                if (line.isEmpty() || line.startsWith("//") || line.startsWith("#")) {
                    continue;
                }

                // Splits at the first '=' only, so a value may itself contain '='.
                final int assignIndex = line.indexOf('=');

                // A line without '=' sets nothing.
                if (assignIndex == -1) {
                    continue;
                }

                // Key and value variables
                String key = line.substring(0, assignIndex).trim().toUpperCase();
                String value = line.substring(assignIndex + 1).trim();

                // If value is surrounded by ", then remove them
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }

                // Split key again with delimiter '_'.
                // Well formatted CFG file will have 2 or 3 indexed string array.
                String[] keyFields = key.split("_", -1);

                // 'PATH' or 'HEATMAP'
                String type = keyFields[0];

                // A key without '_' names no setting.
                if (keyFields.length < 2) {
                    continue;
                }

                String dataKey = keyFields[1];

                // Types other than PATH and HEATMAP are skipped.
                switch (type) {
                    case "PATH": {
                        switch (dataKey) {
                            case "CSV": csvPath = pathRelativeTo(file, new File(value)); break;
                            case "DATA": dataPath = pathRelativeTo(file, new File(value)); break;
                            case "COORDINATES": coordinatesPath = pathRelativeTo(file, new File(value)); break;
                            case "IMAGE": imagePath = pathRelativeTo(file, new File(value)); break;
                        }
                    } break;
                    case "HEATMAP": {
                        // If the given feature name does not exist in ConfigMap, then make one.
                        if (!configMap.containsKey(dataKey)) {
                            final HeatmapRenderConfig defaultRenderConfig = createDefaultRenderConfig();
                            configMap.put(dataKey, defaultRenderConfig);
                        }

                        // Get renderConfig object for the given featureName
                        final HeatmapRenderConfig config = configMap.get(dataKey);

                        // The setting name is the third key field, e.g. MIN in HEATMAP_RSSI_MIN.
                        String configType = keyFields[2];

                        switch (configType) {
                            case "TYPE": config.setType(value); break;
                            // Numeric values are parsed with Integer.parseInt or
                            // Double.parseDouble, and a NumberFormatException propagates out of
                            // loadCFG.
                            case "DECIMAL": config.setDecimal(Integer.parseInt(value)); break;
                            case "MIN": config.setDataMin(Double.parseDouble(value)); break;
                            case "MAX": config.setDataMax(Double.parseDouble(value)); break;
                            case "SCALE": config.setDataScale(Double.parseDouble(value)); break;
                            case "RADIUS": config.setRadius(Integer.parseInt(value)); break;
                            case "ALPHA": config.setAlpha(Integer.parseInt(value)); break;
                            // Boolean settings are true only for "true" in any case; any other
                            // text, e.g. "yes", turns the setting off.
                            case "PLOT-IMAGE": config.setImagePlotEnabled(value.equalsIgnoreCase("true")); break;
                            case "PLOT-HEATMAP": config.setHeatmapPlotEnabled(value.equalsIgnoreCase("true")); break;
                            case "PLOT-POINT": config.setPointPlotEnabled(value.equalsIgnoreCase("true")); break;
                            case "PLOT-VALUE": config.setValuePlotEnabled(value.equalsIgnoreCase("true")); break;
                            case "BOUNDED": config.setBoundedRadius(value.equalsIgnoreCase("true")); break;
                        }
                    } break;
                }
            }

            // The CFG format has no access-point entry, so the location is always reported as
            // unavailable.
            return new InitConfig(configPath, csvPath, dataPath, coordinatesPath, imagePath, configMap, false,
                    -1, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
