// Stand-in for a Bukkit server and its console: loads the plug-in that plugin.yml names, as a server
// does, then runs console lines (see the README) from standard input until stop or its end.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        public boolean isOp() {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println("[to console] " + message);
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private Map<String, Object> description;
    private PluginManager pluginManager;
    private JavaPlugin plugin;

    /** A server run in folder: the plug-in's data folder is folder/plugins/NAME. */
    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        new Server(new File(".")).console(new BufferedReader(new InputStreamReader(System.in)));
    }

    public void console(BufferedReader in) throws Exception {
        enable();
        for (String line; (line = in.readLine()) != null; ) {
            if (!run(line.trim())) {
                return;
            }
        }
        run("stop");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    /**
     * This stub returns a snapshot list, unlike Bukkit, whose getOnlinePlayers gives a view that
     * follows later joins and quits.
     */
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /** Runs one console line; false once the server stops. */
    private boolean run(String line) {
        String[] words = line.split("\\s+");
        try {
            if (words[0].endsWith(":")) {
                dispatch(player(words[0].substring(0, words[0].length() - 1)), words, 1);
                return true;
            }
            switch (words[0]) {
                case "":
                    break;
                case "join":
                    players.put(words[1], new CraftPlayer(words[1]));
                    System.out.println(words[1] + " joined the game");
                    pluginManager.callEvent(new PlayerJoinEvent(player(words[1])));
                    break;
                case "quit":
                    pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                    System.out.println(words[1] + " left the game");
                    break;
                case "op":
                    player(words[1]).op = true;
                    System.out.println("Made " + words[1] + " a server operator");
                    break;
                case "reload":
                    disable();
                    enable();
                    break;
                case "stop":
                    disable();
                    return false;
                default:
                    dispatch(console, words, 0);
            }
        } catch (Exception e) {
            System.out.println("[Server] '" + line + "' failed: " + e);
        }
        return true;
    }

    private CraftPlayer player(String name) {
        return Objects.requireNonNull(players.get(name), name + " is not online");
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].replaceFirst("^/", "");
        // Only exact names from plugin.yml match here; Bukkit also accepts declared aliases and
        // any letter case.
        if (((Map<?, ?>) description.get("commands")).containsKey(label)) {
            if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, at + 1, words.length))) {
                // Always "/label" here, ignoring any usage text in plugin.yml, which Bukkit would
                // send instead.
                sender.sendMessage("/" + label);
            }
        } else {
            sender.sendMessage("Unknown command: " + label);
        }
    }

    private void enable() throws ReflectiveOperationException {
        description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        pluginManager = new PluginManager();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        System.out.println("[Server] Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
    }

    private void disable() {
        System.out.println("[Server] Disabling " + description.get("name"));
        plugin.onDisable();
    }

    private static class CraftPlayer implements Player {
        private final String name;
        private final PlayerInventory inventory;
        private boolean op;

        CraftPlayer(String name) {
            this.name = name;
            inventory = new PlayerInventory(name);
        }

        public boolean isOp() {
            return op;
        }

        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + message);
        }

        public String getName() {
            return name;
        }

        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public String toString() {
            return "CraftPlayer{name=" + name + "}";
        }
    }
}
