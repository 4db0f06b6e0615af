package es.quavotor.rswitch.config;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns the config's {@code &} colour and format codes into a styled component.
 */
public class ColorTranslator {

    public static Component translate(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

}
