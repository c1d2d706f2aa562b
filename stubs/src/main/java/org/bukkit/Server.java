// Stand-in for the Bukkit server, which no registry here serves: it loads a plug-in jar through its
// plugin.yml, hands the plug-in its events and commands, and is driven by typed lines, one per host action:
//   java -jar bukkit-stand-in.jar PLUGIN.jar
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private JavaPlugin plugin;
	
	/** the plug-in's data folder will be plugins/NAME in folder; all that happens is printed to out */
	public Server(File folder, PrintStream out)
	{
		this.folder = folder;
		this.out = out;
		console = message -> out.println("[console] " + message);
		worlds.put("world", new World("world"));
	}
	
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop"))
		{
			server.handle(line);
		}
		server.stop();
	}
	
	/** loads the plug-in from a jar, or a folder of classes, by the main class and commands of its plugin.yml */
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for(Map.Entry<String, Map<String, Object>> entry : declared.entrySet())
		{
			// Only the declared names are registered, lower-cased; Bukkit also registers each
			// command's aliases, which match nothing here.
			commands.put(entry.getKey().toLowerCase(), new Command(entry.getKey(), entry.getValue()));
		}
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				out.println("[" + name + "] " + record.getMessage());
			}
			
			@Override
			public void flush()
			{
			}
			
			@Override
			public void close()
			{
			}
		});
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + name), commands, logger);
		// onEnable follows construction at once; Bukkit calls onLoad first, which never happens
		// here.
		plugin.onEnable();
	}
	
	public void stop()
	{
		plugin.onDisable();
	}
	
	/** one typed line; a line that cannot be done gets a one-line answer */
	public void handle(String line)
	{
		String[] words = line.trim().split("\\s+");
		try
		{
			if(words[0].isEmpty())
			{
				return;
			}
			if(words[0].startsWith("/"))
			{
				command(console, words, 0);
			}
			else if(words.length > 1 && words[1].startsWith("/"))
			{
				command(player(words[0]), words, 1);
			}
			else
			{
				act(words);
			}
		}
		catch(RuntimeException e)
		{
			out.println("Cannot do '" + line.trim() + "': " + e);
		}
	}
	
	private void command(CommandSender sender, String[] words, int at)
	{
		String label = words[at].substring(1);
		Command command = commands.get(label.toLowerCase());
		// No permission check precedes onCommand, unlike Bukkit, which refuses a sender lacking
		// the command's declared permission.
		if(command == null)
		{
			sender.sendMessage("Unknown command: " + label);
		}
		else if(!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length)))
		{
			// The usage is sent as declared, or null if plugin.yml gives none; Bukkit replaces
			// <command> with the label, sends the usage line by line, and sends nothing for an
			// empty usage.
			sender.sendMessage(command.getUsage());
		}
	}
	
	private void act(String[] words)
	{
		switch(words[0])
		{
			case "join":
				if(players.containsKey(words[1].toLowerCase()))
				{
					throw new IllegalArgumentException(words[1] + " is online already");
				}
				Player joined = new Player(words[1], new Location(worlds.get("world"), 0, 64, 0), out, this::die);
				players.put(words[1].toLowerCase(), joined);
				fire(new PlayerJoinEvent(joined));
				break;
			case "quit":
				fire(new PlayerQuitEvent(player(words[1])));
				players.remove(words[1].toLowerCase());
				break;
			case "move":
				Player moving = player(words[1]);
				moving.teleport(new Location(moving.getLocation().getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
				fire(new PlayerMoveEvent(moving));
				break;
			case "block":
				worlds.get("world").setType(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Material.valueOf(words[4].toUpperCase()));
				out.println("Block " + words[1] + " " + words[2] + " " + words[3] + " is " + words[4].toUpperCase());
				break;
			case "world":
				worlds.put(words[1], new World(words[1]));
				out.println("World " + words[1] + " loaded");
				break;
			case "hit":
				damage(new EntityDamageByEntityEvent(player(words[1]), player(words[2]), DamageCause.ENTITY_ATTACK, Double.parseDouble(words[3])));
				break;
			case "damage":
				DamageCause cause = DamageCause.valueOf(words[2].toUpperCase());
				if(cause == DamageCause.ENTITY_ATTACK)
				{
					throw new IllegalArgumentException("a hit is typed as hit ATTACKER VICTIM DAMAGE");
				}
				damage(new EntityDamageEvent(player(words[1]), cause, Double.parseDouble(words[3])));
				break;
			case "drop":
				fire(new PlayerDropItemEvent(player(words[1])));
				break;
			case "click":
				fire(new PlayerInteractEvent(player(words[1]), Action.LEFT_CLICK_BLOCK));
				break;
			case "hunger":
				player(words[1]);
				fire(new FoodLevelChangeEvent());
				break;
			case "break":
				Player holder = player(words[1]);
				int slot = Integer.parseInt(words[2]);
				ItemStack broken = holder.getInventory().getItem(slot);
				broken.setAmount(0);
				fire(new PlayerItemBreakEvent(holder, broken));
				if(broken.getAmount() == 0)
				{
					holder.getInventory().setItem(slot, null);
				}
				out.println(holder.getName() + " slot " + slot + ": " + holder.getInventory().getItem(slot));
				break;
			case "give":
				ItemStack item = new ItemStack(Material.valueOf(words[3].toUpperCase()));
				item.setAmount(words.length > 4 ? Integer.parseInt(words[4]) : 1);
				player(words[1]).getInventory().setItem(Integer.parseInt(words[2]), item);
				out.println(words[1] + " slot " + words[2] + ": " + item);
				break;
			case "gamemode":
				player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
				out.println(words[1] + " is in " + words[2].toUpperCase());
				break;
			case "show":
				out.println(player(words[1]));
				break;
			default:
				throw new IllegalArgumentException("no such action");
		}
	}
	
	private void fire(Event event)
	{
		pluginManager.callEvent(event);
		out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " done"));
	}
	
	/** unless cancelled, damage lowers health */
	private void damage(EntityDamageEvent event)
	{
		fire(event);
		Player victim = (Player) event.getEntity();
		if(!event.isCancelled())
		{
			double health = victim.getHealth() - event.getDamage();
			out.println(victim.getName() + " has health " + health);
			victim.setHealth(health);
		}
	}
	
	/** a player whose health is set to 0 or below dies and comes back with full health */
	private void die(Player victim)
	{
		PlayerDeathEvent death = new PlayerDeathEvent(victim.getName() + " died");
		fire(death);
		if(death.getDeathMessage() != null)
		{
			out.println(death.getDeathMessage());
		}
		// The victim is back at full health at once; in Bukkit a dead player stays dead until
		// respawning.
		victim.setHealth(20);
		out.println(victim.getName() + " is back with health 20.0");
	}
	
	private Player player(String name)
	{
		Player player = getPlayer(name);
		if(player == null)
		{
			throw new IllegalArgumentException("no player " + name + " is online");
		}
		return player;
	}
	
	/**
	 * Only an exact name matches here, ignoring case; Bukkit's getPlayer also takes the nearest
	 * online name that starts with the text.
	 */
	public Player getPlayer(String name)
	{
		return players.get(name.toLowerCase());
	}
	
	/**
	 * Case matters here; Bukkit looks worlds up by their lower-cased name.
	 */
	public World getWorld(String name)
	{
		return worlds.get(name);
	}
	
	/**
	 * Returns nothing; Bukkit's broadcastMessage returns how many received the message.
	 */
	public void broadcastMessage(String message)
	{
		for(Player player : players.values())
		{
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}
	
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}
	
	public ScoreboardManager getScoreboardManager()
	{
		return scoreboardManager;
	}
}
