package es.quavotor.rswitch.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Holds a config mapped from config.yml in the plugin's data directory, and reads it again on reload.
 */
public class ConfigurationContainer<C> {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationContainer.class);
    private final YamlConfigurationLoader loader;
    private final Class<C> type;
    private volatile C config;

    private ConfigurationContainer(YamlConfigurationLoader loader, Class<C> type, C config) {
        this.loader = loader;
        this.type = type;
        this.config = config;
    }

    /**
     * Reads config.yml, taking the defaults of the class's no-argument constructor for what it lacks,
     * and writes it back with every value.
     */
    public static <C> ConfigurationContainer<C> load(Path dataDirectory, Class<C> type) throws IOException,
            InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        Files.createDirectories(dataDirectory);
        YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
                .path(dataDirectory.resolve("config.yml")).nodeStyle(NodeStyle.BLOCK).build();
        ConfigurationNode node = loader.load();
        C config = node.get(type, type.getDeclaredConstructor().newInstance());
        node.set(type, config);
        loader.save(node);
        return new ConfigurationContainer<>(loader, type, config);
    }

    public C get() {
        return config;
    }

    /**
     * Completes once config.yml has been read again; a file that can't be read keeps the config in
     * force and completes the future exceptionally.
     */
    public CompletableFuture<Void> reload() {
        return CompletableFuture.runAsync(() -> {
            try {
                config = loader.load().get(type);
            } catch (IOException e) {
                logger.error("Failed to reload the configuration, keeping the one in force", e);
                throw new UncheckedIOException(e);
            }
        });
    }

}
