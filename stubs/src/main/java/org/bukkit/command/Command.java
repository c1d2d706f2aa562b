// Stand-in for the Bukkit server API: a command as the plug-in's plugin.yml declares it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Command
{
	private final String name;
	private final Map<String, Object> declared;
	
	public Command(String name, Map<String, Object> declared)
	{
		this.name = name;
		this.declared = declared;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getUsage()
	{
		// An undeclared usage gives null here; Bukkit defaults it to a slash and the command name.
		return (String) declared.get("usage");
	}
	
	public String getDescription()
	{
		return (String) declared.get("description");
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getAliases()
	{
		Object aliases = declared.get("aliases");
		return aliases instanceof List ? (List<String>) aliases : new ArrayList<String>();
	}
	
	public String getPermission()
	{
		return (String) declared.get("permission");
	}
}
