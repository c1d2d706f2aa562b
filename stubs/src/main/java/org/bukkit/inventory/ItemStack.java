// Stand-in for the Bukkit server API: a stack of items, saved into the config as type, amount and durability.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class ItemStack
{
	private final Material type;
	private int amount = 1;
	private short durability;
	
	public ItemStack(Material type)
	{
		this.type = type;
	}
	
	public Material getType()
	{
		return type;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public void setAmount(int amount)
	{
		this.amount = amount;
	}
	
	public void setDurability(short durability)
	{
		this.durability = durability;
	}
	
	/**
	 * Bukkit leaves out an amount of 1 and a zero durability, under another key; this always
	 * writes all three keys.
	 */
	public Map<String, Object> serialize()
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", type.name());
		map.put("amount", amount);
		map.put("durability", (int) durability);
		return map;
	}
	
	public static ItemStack deserialize(Map<?, ?> map)
	{
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")));
		item.setAmount(((Number) map.get("amount")).intValue());
		item.setDurability(((Number) map.get("durability")).shortValue());
		return item;
	}
	
	@Override
	public String toString()
	{
		return type + " x" + amount + (durability == 0 ? "" : " durability " + durability);
	}
}
