/*
 * Runs a level-based PvP mode on a Bukkit server: each kill raises the killer's level, each death
 * lowers the victim's, and every level can carry a stored inventory that is handed out when the
 * level changes. All state lives in the plugin config under Player.<name>, Inv.<level> and
 * Spawn.*, and most methods call reloadConfig before reading and saveConfig after writing, so the
 * file on disk is what the methods share between calls. Damage, move, join and quit events feed
 * addDeath, addKill, setEquip and resetPlayer, while onCommand lets staff inspect and edit stats,
 * level inventories and spawn points. The active field gates most handlers and is kept in step
 * with the GameIsActive key.
 */
package main;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;

/**
 * The same object serves as plugin and event listener; onEnable registers it with itself.
 */
public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Stays 0 until initConfig reads MaxLvl (default 100); it sets how many Inv.* default sections
	 * are created and caps setEquip, so a player at level maxLvl or above keeps the equipment they
	 * already have.
	 */
	public int maxLvl = 0;
	/**
	 * refreshed from GameIsActive in initConfig and whenever GunGameToggle saves it
	 */
	public boolean active = true;
	
	/**
	 * Only keys missing from the file are added: addDefault supplies fallback values, and
	 * copyDefaults(true) plus saveConfig writes them out. The reload comes first so the defaults
	 * merge onto the current file and not onto a stale copy in memory.
	 */
	public void initConfig()
	{
		reloadConfig();
		getConfig().addDefault("Spawn.MaxMaps", 5);
		// Read after its own addDefault, so a file without the key still yields 5; with MaxMaps 3
		// in the file, defaults exist only for Map1 to Map3.
		int mm = getConfig().getInt("Spawn.MaxMaps");
		for(int i = 1; i <= mm; ++i)
		{
			getConfig().addDefault("Spawn.Map" + i + ".w", "world");
			getConfig().addDefault("Spawn.Map" + i + ".x", 0.0);
			getConfig().addDefault("Spawn.Map" + i + ".y", 100.0);
			getConfig().addDefault("Spawn.Map" + i + ".z", 0.0);
			getConfig().addDefault("Spawn.Map" + i + ".protection", 5);
		}
		getConfig().addDefault("GameIsActive", true);
		getConfig().addDefault("PlayerList", "");
		getConfig().addDefault("MaxLvl", 100);
		
		// Read before the Inv loop so the number of level sections matches the configured maximum.
		maxLvl = getConfig().getInt("MaxLvl");
		active = getConfig().getBoolean("GameIsActive");
		
		ItemStack airItem = new ItemStack(Material.AIR);
		
		// With MaxLvl 100 this creates Inv.1 to Inv.100, each with used set to false and slots 0
		// to 34 holding an air stack.
		for(int i = 1; i <= maxLvl; ++i)
		{
			getConfig().addDefault("Inv." + i + ".used", false);
			for(int j = 0; j < 35; ++j)
			{
				getConfig().addDefault("Inv." + i + ".Slot." + j, airItem);
			}
		}
		getConfig().addDefault("Spawn.ChoosenMap", 1);
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * each player gets a scoreboard of his own, so the sidebar shows his own stats
	 */
	public void reloadScoreboard(Player player)
	{
		ScoreboardManager manager = getServer().getScoreboardManager();
	     
	    // A fresh board per call means the sidebar reflects only the values read below, with no
	    // entries left over from earlier calls.
	    Scoreboard board = manager.getNewScoreboard();
        if(board.getObjective("Stats") != null)
        {
        	board.getObjective("Stats").unregister();
        }
       
        // Reloaded so that values another method has just saved are the ones shown; keys that are
        // missing read as 0.
        reloadConfig();
	    int ilvl = getConfig().getInt("Player." + player.getName() + ".lvl");
	    int imlvl = getConfig().getInt("Player." + player.getName() + ".maxlvl");
	    int ikills = getConfig().getInt("Player." + player.getName() + ".kills");
	    int ideaths = getConfig().getInt("Player." + player.getName() + ".deaths");
	    
	    Objective objective = board.registerNewObjective("Stats", "dummy");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        objective.setDisplayName("Stats");
        
        Score lvl = objective.getScore(ChatColor.GREEN + "Level:");
        lvl.setScore(ilvl);
        
        Score hlvl = objective.getScore(ChatColor.GREEN + "Max Level:");
        hlvl.setScore(imlvl);
       
        Score kills = objective.getScore(ChatColor.GREEN + "Kills:");
        kills.setScore(ikills);
       
        Score deaths = objective.getScore(ChatColor.GREEN + "Tode:");
        deaths.setScore(ideaths);
        
        player.setScoreboard(board);
	}
	
	/**
	 * Heals the player, puts out fire, moves them to the spawn of the chosen map, then hands out
	 * the equipment of their stored level and rebuilds their sidebar.
	 */
	public void resetPlayer(Player player)
	{
		player.getLocation().setYaw(0);
		player.getLocation().setPitch(0);
		player.getLocation().setDirection( new Vector( 0.0, 0.0, 0.0 ) );
		player.setFireTicks(0);
		player.setHealth(20.0);
		
		// Spawn.ChoosenMap (default 1) selects which Spawn.Map<i> block supplies the world name
		// and coordinates.
		int i = getConfig().getInt("Spawn.ChoosenMap");
		World w = getServer().getWorld(getConfig().getString("Spawn.Map" + i + ".w"));
		double x = getConfig().getDouble("Spawn.Map" + i + ".x");
		double y = getConfig().getDouble("Spawn.Map" + i + ".y");
		double z = getConfig().getDouble("Spawn.Map" + i + ".z");
		
		// The player is first teleported 20 blocks above their current block position and only
		// then to the spawn.
		Location up = new Location(player.getLocation().getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockY() + 20, player.getLocation().getBlockZ());
		
		player.teleport(up);
		// Adding 0.5 places the player at the centre of the spawn block: x 10 becomes 10.5.
		Location spawn = new Location(w, x + 0.5, y, z + 0.5);
        player.teleport(spawn);
       
        // setEquip reads the level from disk, so callers must save the new level before calling
        // resetPlayer, as addDeath does.
        setEquip(player);
        
        reloadScoreboard(player);
	}
	
	/**
	 * PlayerList is one string with each name wrapped in semicolons, for example ";abc;;abcd;";
	 * searching for ";abc;" keeps a name from matching inside a longer one.
	 */
	public boolean IsInList(Player player)
	{
		reloadConfig();
		String liste = getConfig().getString("PlayerList");
		if(liste.contains(";" + player.getName() + ";"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Called only for names not yet in PlayerList; it appends ";name;" so later IsInList checks
	 * succeed, then writes starting stats for any keys the player does not have yet.
	 */
	public void addPlayerConfig(Player player)
	{
		reloadConfig();
		String liste = getConfig().getString("PlayerList");
		liste = liste + ";" + player.getName() + ";";
		getConfig().set("PlayerList", liste);
		
		getConfig().addDefault("Player." + player.getName() + ".lvl", 1);
		getConfig().addDefault("Player." + player.getName() + ".maxlvl", 1);
		getConfig().addDefault("Player." + player.getName() + ".kills", 0);
		getConfig().addDefault("Player." + player.getName() + ".deaths", 0);
		getConfig().addDefault("Player." + player.getName() + ".lastdamager", null);
		// Both timestamps start as the first-join time; only lastchangedatum is changed later, by
		// the stats commands.
		String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
		getConfig().addDefault("Player." + player.getName() + ".datum", datum);
		getConfig().addDefault("Player." + player.getName() + ".lastchangedatum", datum);
		
		// The a-prefixed counters are shown by GunGameStatsVerborgen, and neither GunGameStatsSet
		// nor GunGameStatsReset writes them.
		getConfig().addDefault("Player." + player.getName() + ".amaxlvl", 1);
		getConfig().addDefault("Player." + player.getName() + ".akills", 0);
		getConfig().addDefault("Player." + player.getName() + ".adeaths", 0);
		
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	/**
	 * Raises the killer's level and kill count by one; maxlvl rises by one when the new level
	 * passes it. Example: lvl 4, maxlvl 4 becomes lvl 5, maxlvl 5, and amaxlvl becomes the larger
	 * of its old value and 5. The local maxLvl here is the player's stored maxlvl, not the field.
	 */
	public void addKill(Player player, Player victim)
	{
		reloadConfig();
        getConfig().options().copyDefaults(true);
        
        int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
        int kills = getConfig().getInt("Player." + player.getName() + ".kills");
        int maxLvl = getConfig().getInt("Player." + player.getName() + ".maxlvl");
        int akills = getConfig().getInt("Player." + player.getName() + ".akills");
        int amaxLvl = getConfig().getInt("Player." + player.getName() + ".amaxlvl");
	        
        getConfig().set("Player." + player.getName() + ".lvl", lvl + 1);
        getConfig().set("Player." + player.getName() + ".kills", kills + 1);
        
        // akills counts on from its own value, so a stats reset does not lower it
        getConfig().set("Player." + player.getName() + ".akills", akills + 1);
        
        if(lvl + 1 > maxLvl)
        {
        	getConfig().set("Player." + player.getName() + ".maxlvl", maxLvl + 1);
        	getConfig().set("Player." + player.getName() + ".amaxlvl", Math.max(amaxLvl, maxLvl + 1));
        }
        
        // Saved before setEquip because setEquip reloads the config from disk and would otherwise
        // read the old level.
        saveConfig();
        
        setEquip(player);
        
        // Mirrors the game level on the experience bar.
        player.setLevel(lvl + 1);
        
        // victim may be null; the stats change either way and only the chat message is skipped.
        if(victim != null)
        {
        	player.sendMessage(ChatColor.AQUA + "Du hast " + ChatColor.YELLOW + victim.getName() + ChatColor.AQUA + " gekillt!");
        }
	}
	
	/**
	 * Replaces the inventory only when the level is below maxLvl and Inv.<lvl>.used is true; in
	 * every other case the player's inventory is left untouched.
	 */
	public void setEquip(Player player)
	{
		reloadConfig();
	    int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
	       
	    if(lvl < maxLvl)
	    {
	    	boolean used = getConfig().getBoolean("Inv." + lvl + ".used");
	    	if(used)
	    	{
	    		// slots 0-35 are the main inventory, 36-39 the armor
	    		Inventory inv = player.getInventory();
	    		for(int i = 0; i <= 39; ++i)
	    		{
	    			// Slots with no stored stack come back as null from getItemStack and are
	    			// passed to setItem as null.
	    			ItemStack item = getConfig().getItemStack("Inv." + lvl + ".Slot." + i);
	    			inv.setItem(i, item);
	    		}
	    	}
	    }
	}
	
	/**
	 * Adds one death to both death counters, then works out the new level. With no damager, or a
	 * damager at the same or a higher level, the level drops by one but not below 1. With a
	 * lower-level damager the loss is half the gap, using integer division: level 10 killed by
	 * level 3 loses 7/2 = 3 and ends at 7, while level 5 killed by level 4 loses 1/2 = 0.
	 */
	public void addDeath(Player player, Player damager)
	{
		reloadConfig();
        getConfig().options().copyDefaults(true);
        
        // adeaths counts on from its own value, so a stats reset does not lower it
        int pDeaths = getConfig().getInt("Player." + player.getName() + ".deaths");
        int aDeaths = getConfig().getInt("Player." + player.getName() + ".adeaths");
        int pLvl = getConfig().getInt("Player." + player.getName() + ".lvl");
        
        getConfig().set("Player." + player.getName() + ".deaths", pDeaths + 1);
        getConfig().set("Player." + player.getName() + ".adeaths", aDeaths + 1);
		        
        if(damager == null)
        {
        	if(pLvl > 1)
        	{
        		pLvl -= 1;
        	}
        }
        else
        {
        	// killed by a lower-level player: lose half of the level difference
        	int dLvl = getConfig().getInt("Player." + damager.getName() + ".lvl");
        	if(dLvl < pLvl)
        	{
        		pLvl -= ((pLvl - dLvl)/2);
        	}
        	else
        	{
        		if(pLvl > 1)
            	{
            		pLvl -= 1;
            	}
        	}
        	// Only kills with a known damager produce a chat message for the victim.
        	player.sendMessage(ChatColor.DARK_AQUA + "Du wurdest von " + ChatColor.RED + damager.getName() + ChatColor.DARK_AQUA + " getötet!");
        }
        getConfig().set("Player." + player.getName() + ".lvl", pLvl);
        
        player.setLevel(pLvl);
        
        saveConfig();
	}
	
	/**
	 * Stores the damager's name, not the Player object; null removes the entry so a later liquid
	 * death counts as unassisted.
	 */
	public void setLastDamager(Player player, Player damager)
	{
		reloadConfig();
        getConfig().options().copyDefaults(true);
        if(damager == null)
        {
        	getConfig().set("Player." + player.getName() + ".lastdamager", null);
        }
        else
        {
        	getConfig().set("Player." + player.getName() + ".lastdamager", damager.getName());
        }
        saveConfig();
	}
	
	/**
	 * Resolves the stored name to an online player through the server; a name with no matching
	 * online player gives null, which callers treat as a death without a killer.
	 */
	public Player getLastDamager(Player player)
	{
		reloadConfig();
		String s = getConfig().getString("Player." + player.getName() + ".lastdamager");
		if(s == null)
		{
			return null;
		}
		return getServer().getPlayer(s);
	}
	
	/**
	 * Reads the player's position, then compares it with the chosen map's spawn from the freshly
	 * reloaded config.
	 */
	public boolean IsInSpawnProtection(Player player)
	{
		Location loc = player.getLocation();
		double lx = loc.getX();
		double ly = loc.getY();
		double lz = loc.getZ();
		reloadConfig();
		getConfig().options().copyDefaults(true);
		int id = getConfig().getInt("Spawn.ChoosenMap");
		int r = getConfig().getInt("Spawn.Map" + id + ".protection");
		double x = getConfig().getDouble("Spawn.Map" + id + ".x");
		double y = getConfig().getDouble("Spawn.Map" + id + ".y");
		double z = getConfig().getDouble("Spawn.Map" + id + ".z");
        
        // protected zone is a cube with radius r around the spawn point
        if((x - r > lx) || (x + r < lx) || (y - r > ly) || (y + r < ly) || (z - r > lz) || (z + r < lz))
	    {
	    	return false;
	    }
	    else
	    {
	    	return true;
	    }
	}
	
	/**
	 * The listener is registered and the config initialised only on the active branch; on the
	 * other branch the plugin loads with no event handling.
	 */
	@Override
	public void onEnable()
	{
		if( active )
		{
			getLogger().info("is now enabled!");
			getServer().getPluginManager().registerEvents(this, this);
			initConfig();
			super.onEnable();
		}
		else
		{
			getLogger().info("is not activated!");
			super.onEnable();
		}
	}
	
	@Override
	public void onDisable()
	{
		if( active )
		{
			getLogger().info("is now disabled!");
			super.onDisable();
		}
		else
		{
			getLogger().info("is now unloaded!");
			super.onDisable();
		}
	}
	
	/**
	 * Item drops are blocked for as long as the mode is active.
	 */
	@EventHandler
	public void onPlayerDrop(PlayerDropItemEvent event)
	{
		if( active )
		{
			event.setCancelled(true);
		}
	}
	
	/**
	 * On first join the player's config entry is created; a logoutwarning flag left by onQuit is
	 * reported once and then cleared.
	 */
	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent event)
	{
		if( active )
		{
	        Player player = event.getPlayer();
	        
	        reloadConfig();
	        if(!IsInList(player))
	        {
	        	addPlayerConfig(player);
	        }
	        
	        getConfig().options().copyDefaults(true);
	        boolean warning = getConfig().getBoolean("Player." + player.getName() + ".logoutwarning");
	        if(warning)
	        {
	        	player.sendMessage(ChatColor.DARK_AQUA + "Dein Level wurde " + ChatColor.RED + "zurückgesetzt" + ChatColor.DARK_AQUA + ", weil du dich nicht in einer sicheren Zone ausgeloggt hast!");
	        	getConfig().set("Player." + player.getName() + ".logoutwarning", false);
	        	saveConfig();
	        }
	       
	        // The stored level is copied to the experience bar and experience progress is set to
	        // zero before the player is moved to spawn.
	        int lvl = getConfig().getInt("Player." + player.getName() +".lvl");
	    	   
	        player.setLevel( lvl );
	        player.setExp(0);
	        
	        resetPlayer(player);
	        
	        // resetPlayer has already called setEquip, so this runs the same level lookup again.
	        setEquip(player);
		}
	}
	
	/**
	 * Cancels every left-click on a block; unlike most handlers here it does not check active.
	 */
	@EventHandler
	public void onBlockBreak(PlayerInteractEvent event)
	{
		if(event.getAction().equals(Action.LEFT_CLICK_BLOCK))
		{
			event.setCancelled(true);
		}
	}
	
	@EventHandler
    public void onPlayerDeath(PlayerDeathEvent event)
	{
		// A null message suppresses the broadcast death message, since kill and death messages are
		// sent by addKill and addDeath.
		event.setDeathMessage(null);
	}
	
	@EventHandler
    public void onPlayerItemBreak(PlayerItemBreakEvent event)
	{
		// The broken item's amount and durability are both set back to 1.
		event.getBrokenItem().setAmount(1);
		event.getBrokenItem().setDurability((short) 1);
	}
	
	/**
	 * cancelling for spawn protection returns, so a protected hit is never handled as a kill
	 */
	@EventHandler
    public void onEntityDamage(EntityDamageEvent event)
	{
		if( active )
		{
			Entity entity = event.getEntity();
			if(entity instanceof Player)
			{
				Player player = (Player)event.getEntity();
				if(IsInSpawnProtection(player))
				{
					event.setCancelled(true);
					return;
				}
			
				// Fall and fire damage are cancelled outright; other causes apart from melee
				// attacks pass through unchanged.
				EntityDamageEvent.DamageCause damagecause = event.getCause();
				if(damagecause.equals(EntityDamageEvent.DamageCause.FALL) || damagecause.equals(EntityDamageEvent.DamageCause.FIRE) || damagecause.equals(EntityDamageEvent.DamageCause.FIRE_TICK))
				{
					event.setCancelled(true);
				}
				else if(damagecause.equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK))
				{
					// The cast relies on ENTITY_ATTACK damage arriving as an
					// EntityDamageByEntityEvent.
					EntityDamageByEntityEvent edbde = (EntityDamageByEntityEvent) event;
					Entity edamager = edbde.getDamager();
					if(edamager instanceof Player)
					{
						Player damager = (Player)edamager;
						// An attacker standing inside the protected cube cannot hurt anyone, even
						// a target outside it.
						if(IsInSpawnProtection(damager))
						{
							event.setCancelled(true);
							return;
						}
						
						// Every player hit is recorded so that a later drowning or lava death in
						// onPlayerMove is credited to this attacker.
						setLastDamager(player, damager);
						
						// A hit that would bring health to 0 or below is handled here in place of
						// a normal death: the victim is scored, healed and teleported, and the
						// damage is zeroed.
						if(player.getHealth() - event.getDamage() <= 0)
						{
							// addDeath runs first so the victim's level loss is computed against
							// the attacker's level before addKill raises it.
							addDeath(player, damager);
							addKill(damager, player);
							
							setLastDamager(player, null);
							
							reloadConfig();
							int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
							// The killer's regeneration strength comes from the victim's new
							// level: level 20 gives (int)(5 - 2.0) = 3 and level 5 gives (int)4.5
							// = 4.
							int rlvl = (int) (5 - lvl * 0.1);
							// 60 ticks is three seconds at the server's 20 ticks per second.
							PotionEffect regen = new PotionEffect(PotionEffectType.REGENERATION, 60, rlvl, true);
					        damager.addPotionEffect(regen, true);
					        
					        damager.playSound(player.getLocation(), Sound.SUCCESSFUL_HIT, 1, 1);
							
							// resetPlayer sets health to 20 before the damage is set to 0, so the
							// blow that would have killed leaves the victim at full health at
							// spawn.
							resetPlayer(player);
							
							event.setDamage(0.0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Outside the protected cube, standing in stationary water or lava counts as a death for any
	 * player not in creative mode; inside the cube the player gets strong regeneration on every
	 * move event.
	 */
	@EventHandler
    public void onPlayerMove(PlayerMoveEvent event)
	{
		if( active )
		{
	        Player player = event.getPlayer();
	        Location loc = player.getLocation();
	        
	        if(!IsInSpawnProtection(player))
	        {
		        if(loc.getBlock().getType().equals(Material.STATIONARY_WATER) || loc.getBlock().getType().equals(Material.STATIONARY_LAVA))
		        {
		        	if(!player.getGameMode().equals(GameMode.CREATIVE))
		        	{
		        		// The kill goes to whoever last hit the player, if that player is still
		        		// online; with no one recorded, addDeath takes the no-damager path and
		        		// removes one level.
		        		Player damager = getLastDamager(player);
		        		addDeath(player, damager);
		        		if(damager != null)
		        		{
		        			addKill(damager, player);
		        			
		        			damager.playSound(player.getLocation(), Sound.SUCCESSFUL_HIT, 1, 1);
		        		}
		        		// Cleared so an older hit is not credited again on the next liquid death.
		        		setLastDamager(player, null);
		        		
		        		// Moves the player away from the liquid to the map spawn with a refreshed
		        		// inventory and sidebar.
		        		resetPlayer(player);
		        	}
		        	
		        }
	        }
	        else
	        {
	        	// 20 ticks of regeneration at amplifier 10, reapplied on each move event while the
	        	// player is inside the cube.
	        	PotionEffect regen = new PotionEffect(PotionEffectType.REGENERATION, 20, 10, true);
		        player.addPotionEffect(regen);
	        }
		}
	}
	
	/**
	 * Quitting outside the protected cube resets the player's level to 1 and sets logoutwarning,
	 * which onPlayerJoin reports and clears when the player next joins.
	 */
	@EventHandler
    public void onQuit(PlayerQuitEvent event)
	{
		if( active )
		{
			Player player = event.getPlayer();
	        if(!IsInSpawnProtection(player))
	        {
	        	getServer().broadcastMessage(ChatColor.DARK_AQUA + "Das Level von " + ChatColor.RED + player.getName() + ChatColor.DARK_AQUA + " wurde " + ChatColor.RED + "zurückgesetzt" + ChatColor.DARK_AQUA + ", weil er sich in einer nicht sicheren Zone ausgeloggt hat!");
	        	getConfig().set("Player." + player.getName() + ".lvl", 1);
	        	getConfig().set("Player." + player.getName() + ".logoutwarning", true);
	        	saveConfig();
	        }
		}
	}
	
	/**
	 * Prints name, usage, description, aliases and permission for each of the ten commands listed,
	 * as declared to the server; any argument makes it return false without printing.
	 */
	public boolean commandHelp(CommandSender sender, String[] args)
	{
		if(args.length == 0)
		{
			String commands[] = new String[10];
			commands[0] = "GunGame";
			commands[1] = "GunGameToggle";
			commands[2] = "GunGameInventory";
			commands[3] = "GunGameInventorySet";
			commands[4] = "GunGameStats";
			commands[5] = "GunGameStatsVerborgen";
			commands[6] = "GunGameStatsSet";
			commands[7] = "GunGameStatsReset";
			commands[8] = "GunGameSpawn";
			commands[9] = "GunGameSpawnSet";
			sender.sendMessage(ChatColor.GOLD + "GunGame");
			for(int i = 0; i < commands.length; ++i)
			{
				Command cmd = getCommand(commands[i]);
				sender.sendMessage(ChatColor.GREEN + "Name: " + ChatColor.GRAY + cmd.getName());
				sender.sendMessage(ChatColor.GREEN + "Usage: " + ChatColor.GRAY + cmd.getUsage());
				sender.sendMessage(ChatColor.GREEN + "Description: " + ChatColor.GRAY + cmd.getDescription());
				sender.sendMessage(ChatColor.GREEN + "Aliases: " + ChatColor.GRAY + cmd.getAliases());
				sender.sendMessage(ChatColor.GREEN + "Permission: " + ChatColor.GRAY + cmd.getPermission());
				sender.sendMessage(ChatColor.GRAY + "------------------------------");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Each branch matches the command name case-insensitively and returns true, so Bukkit never
	 * adds its own usage message; errors are reported by sending the usage text in red.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		if(command.getName().equalsIgnoreCase("GunGame"))
		{
			// A help request with arguments gets an error saying no arguments are needed.
			if(!commandHelp(sender, args))
			{
				sender.sendMessage(ChatColor.RED + "Es werden keine Argumente benötigt!");
				return true;
			}
			return true;
		}
		// With no argument the stored flag is flipped based on the current field value; with one
		// argument "true" or "false" sets it, and any other single argument saves the config
		// without changing the flag. The field is re-read from the saved config so the event
		// handlers follow the new value right away.
		if(command.getName().equalsIgnoreCase("GunGameToggle"))
		{
			reloadConfig();
			getConfig().options().copyDefaults(true);
			if(args.length == 0)
			{
				// the new state is based on the field, which holds the stored value since the last toggle
				if(active)
				{
					getConfig().set("GameIsActive", false);
	                sender.sendMessage(ChatColor.RED + "Der GunGame-Modus ist jetzt deaktiviert!");
                }
                else
                {
                	getConfig().set("GameIsActive", true);
	                sender.sendMessage(ChatColor.GREEN + "Der GunGame-Modus ist jetzt aktiviert!");
                }
				saveConfig();
				active = getConfig().getBoolean("GameIsActive");
                return true;
			}
			else if(args.length == 1)
			{
				if(args[0].equalsIgnoreCase("true"))
				{
					getConfig().set("GameIsActive", true);
					sender.sendMessage(ChatColor.GREEN + "Der GunGame-Modus ist jetzt aktiviert!");
				}
				else if(args[0].equalsIgnoreCase("false"))
				{
					getConfig().set("GameIsActive", false);
					sender.sendMessage(ChatColor.RED + "Der GunGame-Modus ist jetzt deaktiviert!");
				}
				saveConfig();
				active = getConfig().getBoolean("GameIsActive");
                return true;
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		if(command.getName().equalsIgnoreCase("GunGameInventory"))
		{
			// Copies the stored stacks of the given level into the sender's inventory; a
			// non-numeric level is caught and answered with the usage text.
			if(sender instanceof Player && args.length == 1)
			{
				try
				{
					int invn = Integer.parseInt(args[0]);
					Inventory inv = ((Player) sender).getInventory();
					for(int i = 0; i <= 103; ++i)
					{
						ItemStack item = getConfig().getItemStack("Inv." + invn + ".Slot." + i);
						// Slots with no stored stack are skipped, so whatever the player already
						// has there stays.
						if(item != null) inv.setItem(i, item);
					}
					sender.sendMessage(ChatColor.AQUA + "Du hast jetzt das Inventar von Level " + ChatColor.YELLOW + invn + ChatColor.AQUA + " bekommen!");
					return true;
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		// Saves the sender's current inventory as the equipment of the given level, numbering
		// slots with one counter that runs through the main contents and then the armor, so
		// setEquip and GunGameInventory restore them by the same index.
		if(command.getName().equalsIgnoreCase("GunGameInventorySet"))
		{
			if(sender instanceof Player && args.length == 1)
			{
				Player player = (Player) sender;
				try
				{
					int invn = Integer.parseInt(args[0]);
					Inventory inv = player.getInventory();
					int i = 0;
					ItemStack airStack = new ItemStack(Material.AIR);
					boolean hasItem = false;
					for (ItemStack item : inv) 
					{
					    if(item != null)
					    {
					    	hasItem = true;
					    	getConfig().set("Inv." + invn + ".Slot." + i, item);
					    }
					    else if(item == null || item.getType().equals(Material.AIR))
				    	{
				    		getConfig().set("Inv." + invn + ".Slot." + i, airStack);
				    	}
					    ++i;
					}
					
					// armor is stored in the slots after the main inventory
					for(ItemStack item : player.getInventory().getArmorContents())
			        {
			        	if(item != null)
					    {
			        		hasItem = true;
			        		getConfig().set("Inv." + invn + ".Slot." + i, item);
					    }
					    else if(item == null || item.getType().equals(Material.AIR))
				    	{
				    		getConfig().set("Inv." + invn + ".Slot." + i, airStack);
				    	}
					    ++i;
			        }
					
					// A level whose saved inventory held no stacks at all is marked unused, and
					// setEquip then leaves players at that level with their current items.
					if(hasItem)
					{
						getConfig().set("Inv." + invn + ".used", true);
					}
					else
					{
						getConfig().set("Inv." + invn + ".used", false);
					}
					
					saveConfig();
					player.sendMessage(ChatColor.AQUA + "Du hast das Inventar von Level " + ChatColor.YELLOW + invn + ChatColor.AQUA + " bearbeitet!");
					return true;
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		// Works only for online players; the date shown is lastchangedatum, the time of the last
		// change made with GunGameStatsSet or GunGameStatsReset, or the first join if there was
		// none.
		if(command.getName().equalsIgnoreCase("GunGameStats"))
		{
			reloadConfig();
			getConfig().options().copyDefaults(true);
			if(args.length == 1)
			{
				Player player = getServer().getPlayer(args[0]);
				if(player != null)
				{
					int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
					int mlvl = getConfig().getInt("Player." + player.getName() + ".maxlvl");
					int kills = getConfig().getInt("Player." + player.getName() + ".kills");
					int deaths = getConfig().getInt("Player." + player.getName() + ".deaths");
					String datum = getConfig().getString("Player." + player.getName() + ".lastchangedatum");
					sender.sendMessage(ChatColor.GOLD + "Stats");
					sender.sendMessage(ChatColor.AQUA + "Spieler               : " + ChatColor.YELLOW + player.getName());
					sender.sendMessage(ChatColor.AQUA + "Level                  : " + ChatColor.YELLOW + lvl);
					sender.sendMessage(ChatColor.AQUA + "Maximales Level : " + ChatColor.YELLOW + mlvl);
					sender.sendMessage(ChatColor.AQUA + "Kills                    : " + ChatColor.YELLOW + kills);
					sender.sendMessage(ChatColor.AQUA + "Tode                   : " + ChatColor.YELLOW + deaths);
					sender.sendMessage(ChatColor.GRAY + "Datum                  : " + ChatColor.YELLOW + datum);
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		// Shows the a-prefixed counters, which keep counting through stats edits and resets,
		// together with the first-join timestamp.
		if(command.getName().equalsIgnoreCase("GunGameStatsVerborgen"))
		{
			reloadConfig();
			getConfig().options().copyDefaults(true);
			if(args.length == 1)
			{
				Player player = getServer().getPlayer(args[0]);
				if(player != null)
				{
					int amlvl = getConfig().getInt("Player." + player.getName() + ".amaxlvl");
					int akills = getConfig().getInt("Player." + player.getName() + ".akills");
					int adeaths = getConfig().getInt("Player." + player.getName() + ".adeaths");
					String adatum = getConfig().getString("Player." + player.getName() + ".datum");
					
					sender.sendMessage(ChatColor.GOLD + "Stats Verborgen");
					sender.sendMessage(ChatColor.AQUA + "Spieler               : " + ChatColor.YELLOW + player.getName());
					sender.sendMessage(ChatColor.AQUA + "Maximales Level : " + ChatColor.YELLOW + amlvl);
					sender.sendMessage(ChatColor.AQUA + "Kills                    : " + ChatColor.YELLOW + akills);
					sender.sendMessage(ChatColor.AQUA + "Tode                   : " + ChatColor.YELLOW + adeaths);
					sender.sendMessage(ChatColor.GRAY + "Datum                  : " + ChatColor.YELLOW + adatum);
					return true;
				}
				else
				{
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		// Expects player, field and value: Level, Max-Level, Kills or Tode map to lvl, maxlvl,
		// kills and deaths. An unknown field, a non-integer value or a player missing from
		// PlayerList all end in the usage text.
		if(command.getName().equalsIgnoreCase("GunGameStatsSet"))
		{
			if(args.length == 3)
			{
				Player player = getServer().getPlayer(args[0]);
				if(player != null)
				{
					String path = null;
					
					if(args[1].equalsIgnoreCase("Level"))
					{
						path = "lvl";
					}
					else if(args[1].equalsIgnoreCase("Max-Level"))
					{
						path = "maxlvl";
					}
					else if(args[1].equalsIgnoreCase("Kills"))
					{
						path = "kills";
					}
					else if(args[1].equalsIgnoreCase("Tode"))
					{
						path = "deaths";
					}
					
					if(path != null)
					{
						try
						{
							int value = Integer.parseInt(args[2]);
							reloadConfig();
							
							if(IsInList(player))
							{
								// Only the chosen key and lastchangedatum change; the a-prefixed
								// counters, the experience bar and the equipment are left as they
								// are.
								getConfig().set("Player." + player.getName() + "." + path, value);
								String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
								getConfig().set("Player." + player.getName() + ".lastchangedatum", datum);
								sender.sendMessage(ChatColor.GREEN + "Der neue Wert wurde erfolgreich gespeichert!");
								saveConfig();
								reloadScoreboard(player);
								return true;
							}
						} catch (Exception e) {}
						sender.sendMessage(ChatColor.RED + command.getUsage());
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.RED + command.getUsage());
						return true;
					}
				}
				else
				{
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		// Resets lvl, maxlvl, kills and deaths but not the a-prefixed counters, then re-equips the
		// player for level 1 and rebuilds their sidebar.
		if(command.getName().equalsIgnoreCase("GunGameStatsReset"))
		{
			if(args.length == 1)
			{
				Player player = getServer().getPlayer(args[0]);
				if(player != null)
				{
					reloadConfig();
					
					if(IsInList(player))
					{
						getConfig().set("Player." + player.getName() + ".lvl", 1);
						getConfig().set("Player." + player.getName() + ".maxlvl", 1);
						getConfig().set("Player." + player.getName() + ".kills", 0);
						getConfig().set("Player." + player.getName() + ".deaths", 0);
						String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
						getConfig().set("Player." + player.getName() + ".lastchangedatum", datum);
						sender.sendMessage(ChatColor.GREEN + "Die Stats von " + player.getName() + " wurden erfolgreich zurückgesetzt!");
						saveConfig();
						setEquip(player);
						reloadScoreboard(player);
						return true;
					}
					else
					{
						sender.sendMessage(ChatColor.RED + command.getUsage());
						return true;
					}
				}
				else
				{
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + command.getUsage());
				return true;
			}
		}
		// Shows the stored spawn of map number cm; numbers outside 1 to MaxMaps and non-numeric
		// input fall through to the usage text.
		if(command.getName().equalsIgnoreCase("GunGameSpawn"))
		{
			if(args.length == 1)
			{
				try
				{
					int cm = Integer.parseInt(args[0]);
					reloadConfig();
					
					int mm = getConfig().getInt("Spawn.MaxMaps");
					
					if(cm > 0 && cm <= mm)
					{
						double x, y, z;
						x = getConfig().getDouble("Spawn.Map" + cm + ".x");
						y = getConfig().getDouble("Spawn.Map" + cm + ".y");
						z = getConfig().getDouble("Spawn.Map" + cm + ".z");
						String w = getConfig().getString("Spawn.Map" + cm + ".w");
						int p = getConfig().getInt("Spawn.Map" + cm + ".protection");
						sender.sendMessage(ChatColor.GOLD + "Map " + cm);
						sender.sendMessage(ChatColor.GREEN + "Weltname: " + ChatColor.YELLOW + w);
						sender.sendMessage(ChatColor.GREEN + "X-Coord: " + ChatColor.YELLOW + x);
						sender.sendMessage(ChatColor.GREEN + "Y-Coord: " + ChatColor.YELLOW + y);
						sender.sendMessage(ChatColor.GREEN + "Z-Coord: " + ChatColor.YELLOW + z);
						sender.sendMessage(ChatColor.GREEN + "Protection: " + ChatColor.YELLOW + p);
						return true;
					}
				}
				catch (Exception e)
				{
					sender.sendMessage(ChatColor.RED + command.getUsage());
					return true;
				}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		// Expects map number, field and value: x, y and z take a decimal value, p or protection an
		// integer radius, and w or world the name of a world the server has loaded. Any failure to
		// parse drops through the empty catch blocks to the usage text at the end.
		if(command.getName().equalsIgnoreCase("GunGameSpawnSet"))
		{
			if(args.length == 3)
			{
				try
				{
					int cm = Integer.parseInt(args[0]);
					reloadConfig();
				
					int mm = getConfig().getInt("Spawn.MaxMaps");
				
					if(cm > 0 && cm <= mm)
					{
						String path = null;
						double value = 0;
						int ivalue = 0;
						if(args[1].equalsIgnoreCase("x"))
						{
							path = "x";
						}
						else if(args[1].equalsIgnoreCase("y"))
						{
							path = "y";
						}
						else if(args[1].equalsIgnoreCase("z"))
						{
							path = "z";
						}
						else if(args[1].equalsIgnoreCase("p") || args[1].equalsIgnoreCase("protection"))
						{
							try
							{
								ivalue = Integer.parseInt(args[2]);
								getConfig().set("Spawn.Map" + cm + ".protection", ivalue);
								saveConfig();
								sender.sendMessage(ChatColor.GREEN + "Der neue Wert wurde erfolgreich gespeichert!");
								return true;
							} catch (Exception e) {}
						}
						else if(args[1].equalsIgnoreCase("w") || args[1].equalsIgnoreCase("world"))
						{
							try
							{
								// The name is stored only when the server can resolve it to a
								// world, so resetPlayer later finds the world by that same name.
								World world = getServer().getWorld(args[2]);
								if(world != null)
								{
									getConfig().set("Spawn.Map" + cm + ".w", args[2]);
									sender.sendMessage(ChatColor.GREEN + "Die neue Welt wurde erfolgreich gespeichert!");
									saveConfig();
									return true;
								}
								else
								{
									sender.sendMessage(ChatColor.RED + "Die angegebene Welt exsistiert nicht!");
									return true;
								}
							} catch (Exception e) {
								sender.sendMessage(ChatColor.RED + "Die angegebene Welt exsistiert nicht!");
								return true;
							}
						}
						if(path != null)
						{
							try
							{
								value = Double.parseDouble(args[2]);
								getConfig().set("Spawn.Map" + cm + "." + path, value);
								sender.sendMessage(ChatColor.GREEN + "Der neue Wert wurde erfolgreich gespeichert!");
								saveConfig();
								return true;
							}
							catch (Exception e) {}
						}
					}
				}
				catch (Exception e) {}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		// Any other command routed to this plugin gets the help listing when it has no arguments.
		commandHelp(sender, args);
		return true;
	}
	/**
	 * While the mode is active, every change to the food level is cancelled, so hunger never
	 * moves.
	 */
	@EventHandler
	public void onHunger(FoodLevelChangeEvent event)
	{
		if( active )
		{
			event.setCancelled(true);
		}
	}
}
