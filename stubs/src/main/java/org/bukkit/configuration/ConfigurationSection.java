// Stand-in for Bukkit's configuration API (ConfigurationSection, FileConfiguration, YamlConfiguration): a section of
// a YAML file, read and written with SnakeYAML, whose dotted paths name nested sections. Not the real API.
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
	private final Map<String, Object> map;

	private ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	public static ConfigurationSection load(InputStream in) {
		Map<String, Object> map = new Yaml().load(in);
		return new ConfigurationSection(map == null ? new LinkedHashMap<String, Object>() : map);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/** The text of the value at path, whatever its type, or null where there is none. */
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** The section at path, or null unless the value there is a section. */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/** Makes the section at path, and each section on the way to it that is missing. */
	@SuppressWarnings("unchecked")
	public ConfigurationSection createSection(String path) {
		Map<String, Object> section = map;
		for (String key : path.split("\\.")) {
			Object value = section.get(key);
			if (!(value instanceof Map)) {
				value = new LinkedHashMap<String, Object>();
				section.put(key, value);
			}
			section = (Map<String, Object>) value;
		}
		return new ConfigurationSection(section);
	}

	/** Sets the key of this section; null removes it. */
	public void set(String key, Object value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}
}
