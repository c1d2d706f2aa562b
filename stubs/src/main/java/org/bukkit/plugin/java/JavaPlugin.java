// Stand-in for the Bukkit server API: the base of a plug-in; the server hands it what it needs before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin
{
	private Server server;
	private File configFile;
	private Map<String, Command> commands;
	private Logger logger;
	private FileConfiguration config;
	
	public void init(Server server, File dataFolder, Map<String, Command> commands, Logger logger)
	{
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
		this.commands = commands;
		this.logger = logger;
	}
	
	public void onEnable()
	{
	}
	
	public void onDisable()
	{
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
	
	public Server getServer()
	{
		return server;
	}
	
	public Logger getLogger()
	{
		return logger;
	}
	
	/** null for a name that plugin.yml does not declare */
	public Command getCommand(String name)
	{
		return commands.get(name.toLowerCase());
	}
	
	public FileConfiguration getConfig()
	{
		if(config == null)
		{
			reloadConfig();
		}
		return config;
	}
	
	/** reads the file afresh: defaults added before are gone */
	public void reloadConfig()
	{
		config = FileConfiguration.load(configFile);
	}
	
	public void saveConfig()
	{
		getConfig().save(configFile);
	}
}
