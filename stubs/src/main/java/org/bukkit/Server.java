// Stand-in for the Bukkit server, not the real one: it loads the plug-in jars, enables them, and reads console
// lines in the place of the game, where a person joins players at spots, grants them rights and plays their part.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server implements PluginManager {
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Logger logger;
	private final CommandSender console = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			logger.info(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public boolean isOp() {
			return true;
		}
	};
	private ShapedRecipe recipe;

	/** Loads each plug-in, a jar or a folder of classes, with its data folder in pluginsFolder, then enables them. */
	public Server(File pluginsFolder, PrintStream out, File... pluginFiles) throws Exception {
		logger = new Logger("Server", null) {
			@Override
			public void log(LogRecord record) {
				out.println(record.getMessage());
			}
		};
		for (File file : pluginFiles) {
			plugins.add(JavaPlugin.load(this, file, pluginsFolder));
		}
		for (JavaPlugin plugin : plugins) {
			plugin.onEnable();
		}
	}

	/** java -jar server.jar PLUGIN.jar...: the console is standard input, the plug-ins' data folders are in plugins/. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out, Arrays.stream(args).map(File::new).toArray(File[]::new));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && server.line(line); line = in.readLine()) {
		}
		server.stop();
	}

	/** Runs one console line; false once the line is stop. */
	public boolean line(String line) {
		String[] words = line.trim().split("\\s+");
		Player player = words.length > 1 ? getPlayer(words[1]) : null;
		if (player == null && words[0].matches("quit|op|perm|as|craft|use")) {
			logger.info("No player of that name is online");
			return true;
		}
		try {
			switch (words[0]) {
			case "stop":
				return false;
			case "join":
				World world = worlds.computeIfAbsent(words[2], name -> new World(this, name));
				Location location = new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
				players.put(words[1].toLowerCase(), new Player(this, words[1], location));
				logger.info(words[1] + " joined at " + location);
				break;
			case "quit":
				fire(new PlayerQuitEvent(player));
				players.remove(words[1].toLowerCase());
				logger.info(words[1] + " left");
				break;
			case "op":
				player.setOp(true);
				break;
			case "perm":
				player.grant(words[2]);
				break;
			case "as":
				player.performCommand(line.trim().split("\\s+", 3)[2]);
				break;
			case "craft":
				CraftItemEvent craft = new CraftItemEvent(recipe.getResult(), player);
				fire(craft);
				if (!craft.isCancelled()) {
					player.setItemInHand(craft.getCurrentItem());
				}
				logger.info(player.getName() + (craft.isCancelled() ? " was not let craft " : " crafted ") + craft.getCurrentItem());
				break;
			case "use":
				fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
				break;
			default:
				if (!line.isBlank()) {
					dispatchCommand(console, line);
				}
			}
		} catch (RuntimeException e) {
			logger.info("Could not run that line: " + e);
		}
		return true;
	}

	/** Disables every plug-in. */
	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	/** Runs a plug-in's command; any other is unknown to the console and only issued by a player. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0].toLowerCase());
			if (command != null) {
				try {
					command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				} catch (RuntimeException e) {
					logger.info("Unhandled exception executing /" + commandLine.trim() + ": " + e);
					sender.sendMessage("An internal error occurred while attempting to perform this command");
				}
				return true;
			}
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage("Unknown command");
		}
		return false;
	}

	private void fire(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						logger.info("Could not pass " + event.getClass().getSimpleName() + " to " + listener + ": " + e.getCause());
					}
				}
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// The plugin argument is ignored and listeners go into one flat list, whereas Bukkit files
		// each handler under its plug-in.
		listeners.add(listener);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Logger getLogger() {
		return logger;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	/** The online player of that name, ignoring case, else null. */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public boolean addRecipe(ShapedRecipe recipe) {
		// Only the last recipe added is kept, and craft uses it, whereas Bukkit keeps every recipe
		// added.
		this.recipe = recipe;
		logger.info("Recipe added: " + recipe);
		return true;
	}
}
