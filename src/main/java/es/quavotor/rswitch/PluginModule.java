/*
 * Supplies the plugin's configuration to Guice. The container is loaded from the plugin's data
 * directory and Config is read from it, both as singletons, so every class that injects either one
 * shares a single instance.
 */
package es.quavotor.rswitch;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import es.quavotor.rswitch.config.Config;
import es.quavotor.rswitch.config.ConfigurationContainer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginModule extends AbstractModule {

    private static final Logger logger = LoggerFactory.getLogger(PluginModule.class);
    private final RSwitch plugin;


    public PluginModule(RSwitch plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void configure() {

    }

    @Provides
    @Singleton
    ConfigurationContainer<Config> provideConfigurationContainer() {
        try {
            // Any load failure is rethrown unchecked, so injecting anything that depends on the
            // configuration fails rather than getting null. Only I/O failures are logged first;
            // reflective failures are rethrown without logging.
            return ConfigurationContainer.load(plugin.getDataDirectory(), Config.class);
        } catch (IOException e) {
            logger.error("Failed to load configuration", e);
            throw new RuntimeException(e);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException |
                 IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Provides
    @Singleton
    Config provideConfig(ConfigurationContainer<Config> configurationContainer) {
        // This runs once because it is a singleton. The commands instead inject the container and
        // call get() on each use.
        return configurationContainer.get();
    }

}
