// Stand-in for Bukkit's JavaPlugin and its loader: loads a plug-in through its plugin.yml, with a class loader of
// its own, and gives it its server, logger, commands and config.yml. Not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;

public abstract class JavaPlugin {
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private Server server;
	private URLClassLoader loader;
	private Logger logger;
	private File configFile;
	private ConfigurationSection config;

	/** Loads the plug-in in file, a jar or a folder of classes; its data folder is pluginsFolder/NAME. */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		ConfigurationSection description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = ConfigurationSection.load(in);
		}
		String name = description.getString("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.loader = loader;
		plugin.configFile = new File(new File(pluginsFolder, name), "config.yml");
		plugin.logger = new Logger(name, null) {
			@Override
			public void log(LogRecord record) {
				server.getLogger().log(record.getLevel(), "[" + name + "] " + record.getMessage());
			}
		};
		ConfigurationSection commands = description.getConfigurationSection("commands");
		if (commands != null) {
			for (String command : commands.getKeys(false)) {
				plugin.commands.put(command, new PluginCommand(command, description.getString("commands." + command + ".usage")));
			}
		}
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	/** The command of that name that plugin.yml declares, else null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	/** Copies the jar's config.yml into the data folder, unless one is there. */
	public void saveDefaultConfig() {
		if (configFile.exists()) {
			return;
		}
		configFile.getParentFile().mkdirs();
		try (InputStream in = loader.findResource("config.yml").openStream()) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The data folder's config.yml, read once. */
	public ConfigurationSection getConfig() {
		if (config == null) {
			try (InputStream in = configFile.exists() ? new FileInputStream(configFile) : InputStream.nullInputStream()) {
				config = ConfigurationSection.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
