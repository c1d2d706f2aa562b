// Stand-in for the Bukkit server API: a world that holds the block types set in it, AIR elsewhere.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World
{
	private final String name;
	private final Map<List<Integer>, Material> blocks = new HashMap<>();
	
	public World(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Material getType(int x, int y, int z)
	{
		Material type = blocks.get(Arrays.asList(x, y, z));
		return type == null ? Material.AIR : type;
	}
	
	public void setType(int x, int y, int z, Material type)
	{
		blocks.put(Arrays.asList(x, y, z), type);
	}
}
