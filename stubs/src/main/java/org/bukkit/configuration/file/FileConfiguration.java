// Stand-in for the Bukkit server API: the plug-in's config, a YAML file read and written through snakeyaml.
// Paths are dotted; a getter falls back to the defaults while a key is unset.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;
	
	public class Options
	{
		public Options copyDefaults(boolean value)
		{
			copyDefaults = value;
			return this;
		}
	}
	
	public static FileConfiguration load(File file)
	{
		FileConfiguration config = new FileConfiguration();
		if(file.exists())
		{
			try(InputStream in = Files.newInputStream(file.toPath()))
			{
				Map<String, Object> loaded = new Yaml().load(in);
				if(loaded != null)
				{
					config.values.putAll(loaded);
				}
			}
			catch(IOException e)
			{
				// A read or YAML failure throws here; Bukkit's YamlConfiguration.loadConfiguration
				// logs it and returns an empty config.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
	
	/** with copyDefaults every default whose key is missing is written too */
	public void save(File file)
	{
		if(copyDefaults)
		{
			merge(values, defaults);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(values, out);
		}
		catch(IOException e)
		{
			// Failures are unchecked here, while Bukkit's save declares the checked IOException.
			throw new UncheckedIOException(e);
		}
	}
	
	public Options options()
	{
		return new Options();
	}
	
	public void addDefault(String path, Object value)
	{
		put(defaults, path, value);
	}
	
	/** null removes the key */
	public void set(String path, Object value)
	{
		put(values, path, value);
	}
	
	public Object get(String path)
	{
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}
	
	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	public double getDouble(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
	
	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}
	
	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public ItemStack getItemStack(String path)
	{
		Object value = get(path);
		return value instanceof Map ? ItemStack.deserialize((Map<?, ?>) value) : null;
	}
	
	private static Object find(Map<String, Object> section, String path)
	{
		Object value = section;
		for(String key : path.split("\\."))
		{
			if(!(value instanceof Map))
			{
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> section, String path, Object value)
	{
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1; ++i)
		{
			Object child = section.get(keys[i]);
			// Missing sections are created even when value is null; Bukkit's set with null stops
			// at a missing section and leaves the tree unchanged.
			if(!(child instanceof Map))
			{
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		String key = keys[keys.length - 1];
		if(value == null)
		{
			section.remove(key);
		}
		else
		{
			section.put(key, value instanceof ItemStack ? ((ItemStack) value).serialize() : value);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from)
	{
		for(Map.Entry<String, Object> entry : from.entrySet())
		{
			Object have = into.get(entry.getKey());
			if(entry.getValue() instanceof Map && (have == null || have instanceof Map))
			{
				Map<String, Object> section = have == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) have;
				into.put(entry.getKey(), section);
				merge(section, (Map<String, Object>) entry.getValue());
			}
			else if(have == null)
			{
				into.put(entry.getKey(), entry.getValue());
			}
		}
	}
}
