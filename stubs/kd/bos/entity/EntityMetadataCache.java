// Stand-in for the host platform: the metadata, read from the module's metadata.properties.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class EntityMetadataCache {
    private static final Properties METADATA = new Properties();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.properties")) {
            METADATA.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MainEntityType getDataEntityType(String name) {
        return new MainEntityType(name);
    }

    public static String get(String key) {
        return METADATA.getProperty(key);
    }

    /** Lets a run register what the metadata file does not hold, such as another module's operation plug-in; null removes it. */
    public static void put(String key, String value) {
        if (value == null) {
            METADATA.remove(key);
        } else {
            METADATA.setProperty(key, value);
        }
    }

    public static List<String> names(String prefix) {
        return METADATA.stringPropertyNames().stream().filter(name -> name.startsWith(prefix)).sorted().collect(Collectors.toList());
    }

    public static String tableOf(String entity) {
        return METADATA.getProperty("entity." + entity + ".table", entity);
    }
}
