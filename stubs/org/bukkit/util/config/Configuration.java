// Stand-in for the server's YAML configuration: dotted paths into the nested maps of a YAML file.
package org.bukkit.util.config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public class Configuration {
	private final File file;
	private Object root;

	public Configuration(File file) {
		this.file = file;
	}

	public void load() {
		root = null;
		if (file.exists()) {
			try (Reader in = new FileReader(file)) {
				root = new Yaml().load(in);
			} catch (IOException ex) {
				// A read failure throws here; Bukkit's load swallows it and starts from an empty
				// root.
				throw new UncheckedIOException(ex);
			}
		}
	}

	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	public int getInt(String path, int def) {
		final Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		final Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public String getString(String path, String def) {
		final Object value = get(path);
		return value == null ? def : value.toString();
	}

	public List<String> getStringList(String path, List<String> def) {
		final Object value = get(path);
		return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toCollection(ArrayList::new)) : def;
	}

	public List<Integer> getIntList(String path, List<Integer> def) {
		final Object value = get(path);
		return value instanceof List ? ((List<?>) value).stream().filter(Number.class::isInstance).map(item -> ((Number) item).intValue()).collect(Collectors.toList()) : def;
	}
}
