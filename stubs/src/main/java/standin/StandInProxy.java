// Stand-in for the Velocity proxy: loads plug-in jars from ./plugins and plays players from console lines.
package standin;

import com.google.inject.Guice;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.KickedFromServerEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public class StandInProxy implements ProxyServer, CommandManager, EventManager, CommandSource {

    private static final String HINT = "? join <player> <server> [permission ...] | <player|console> /<command> [args]"
            + " | tab <player|console> /<command> [args] | kick <player> [reason]";

    private final Path directory;
    private final PrintStream out;
    private final Map<String, Backend> servers = new LinkedHashMap<>();
    private final Map<String, User> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Object, String> plugins = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    public StandInProxy(Path directory, PrintStream out, String... serverNames) {
        this.directory = directory;
        this.out = out;
        for (String name : serverNames) servers.put(name, new Backend(new ServerInfo(name)));
    }

    /** Run in a working folder: the arguments are the backend servers, the plug-ins are ./plugins/*.jar. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(Path.of(""), System.out, args);
        List<ClassLoader> loaders = new ArrayList<>();
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("plugins"), "*.jar")) {
            for (Path jar : jars) loaders.add(new URLClassLoader(new URL[]{jar.toUri().toURL()}, StandInProxy.class.getClassLoader()));
        }
        proxy.start(loaders.toArray(ClassLoader[]::new));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) proxy.console(line);
        System.exit(0);
    }

    /** Creates each plug-in's main class named in its velocity-plugin.json, then fires ProxyInitializeEvent. */
    public void start(ClassLoader... loaders) throws Exception {
        for (ClassLoader loader : loaders) {
            ConfigurationNode json = YamlConfigurationLoader.builder().url(loader.getResource("velocity-plugin.json")).build().load();
            String id = json.node("id").getString();
            Object plugin = Guice.createInjector(binder -> {
                binder.bind(ProxyServer.class).toInstance(this);
                binder.bind(Logger.class).toInstance(LoggerFactory.getLogger(id));
                binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(directory.resolve("plugins").resolve(id));
            }).getInstance(loader.loadClass(json.node("main").getString()));
            plugins.put(plugin, json.node("version").getString());
            register(plugin, plugin);
        }
        fire(new ProxyInitializeEvent());
    }

    /** Carries out one console line. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    User player = new User(words[1], Set.of(Arrays.copyOfRange(words, 3, words.length)));
                    player.connect(servers.get(words[2]));
                    players.put(words[1], player);
                }
                case "kick" -> kick(players.get(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                case "tab" -> out.println(command(words[2]).suggest(invocation(words, 1)));
                default -> command(words[1]).execute(invocation(words, 0));
            }
        } catch (RuntimeException e) {
            out.println(HINT + " (" + e + ")");
        }
    }

    private SimpleCommand command(String typed) {
        return (SimpleCommand) commands.get(typed.substring(typed.indexOf('/') + 1));
    }

    private Invocation invocation(String[] words, int source) {
        CommandSource sender = words[source].equals("console") ? this : players.get(words[source]);
        return new Invocation(sender, Arrays.copyOfRange(words, source + 2, words.length));
    }

    private void kick(User player, String reason) {
        Backend from = player.server;
        player.server = null;
        KickedFromServerEvent event = new KickedFromServerEvent(player, from, new KickedFromServerEvent.DisconnectPlayer(Component.text(reason)));
        fire(event);
        if (event.getResult() instanceof KickedFromServerEvent.RedirectPlayer redirect) {
            player.connect(redirect.server());
            player.sendMessage(redirect.message());
        } else {
            players.remove(player.name);
            out.println(player.name + " disconnected: " + plain(((KickedFromServerEvent.DisconnectPlayer) event.getResult()).reason()));
        }
    }

    private void fire(Object event) {
        for (Object listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public void register(Object plugin, Object listener) {
        listeners.add(listener);
    }

    @Override
    public void register(String alias, Command command, String... otherAliases) {
        commands.put(alias, command);
        for (String other : otherAliases) commands.put(other, command);
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public EventManager getEventManager() {
        return this;
    }

    @Override
    public Optional<RegisteredServer> getServer(String name) {
        return Optional.ofNullable(servers.get(name));
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        return List.copyOf(servers.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return instance -> Optional.ofNullable(plugins.get(instance)).<PluginContainer>map(version -> () -> () -> Optional.of(version));
    }

    @Override
    public Scheduler getScheduler() {
        // Runs the task at once on the calling thread inside schedule(), where Velocity hands it
        // to its own scheduler threads.
        return (plugin, task) -> () -> {
            task.run();
            return new ScheduledTask() { };
        };
    }

    @Override
    public int getPlayerCount() {
        return players.size();
    }

    @Override
    public ProxyConfig getConfiguration() {
        // Always reports offline mode; Velocity reports its configured setting.
        return () -> false;
    }

    @Override
    public ProxyVersion getVersion() {
        // Fixed values, where Velocity reports its own running build.
        return new ProxyVersion("StandInProxy", "RSwitch", "1.0");
    }

    @Override
    public void sendMessage(Component message) {
        out.println("[console] " + plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    private record Invocation(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
    }

    private class Backend implements RegisteredServer, ServerConnection {

        private final ServerInfo info;

        Backend(ServerInfo info) {
            this.info = info;
        }

        @Override
        public ServerInfo getServerInfo() {
            return info;
        }

        @Override
        public Collection<Player> getPlayersConnected() {
            return players.values().stream().filter(player -> player.server == this).map(Player.class::cast).toList();
        }
    }

    private class User implements Player {

        private final String name;
        private final Set<String> permissions;
        private Backend server;

        User(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        void connect(RegisteredServer target) {
            server = (Backend) target;
            out.println(name + " -> " + target.getServerInfo().getName());
        }

        @Override
        public Optional<ServerConnection> getCurrentServer() {
            return Optional.ofNullable(server);
        }

        @Override
        public String getUsername() {
            return name;
        }

        @Override
        public ConnectionRequestBuilder createConnectionRequest(RegisteredServer target) {
            // Connects at once and never fails, while Velocity's fireAndForget connects
            // asynchronously and can fail.
            return () -> connect(target);
        }

        @Override
        public void sendMessage(Component message) {
            out.println("[" + name + "] " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }
}
