/*
 * Runs the GunGame plug-in end to end. Before each test a fresh Server loads the compiled plug-in
 * into a new temporary folder and enables it. Each test then types host lines (join, move, hit,
 * damage, commands) and asserts on the text the server and plug-in printed, or on the config.yml
 * the plug-in saved. All output goes to one shared buffer, which run clears first. stat reads one
 * value out of a stats listing, and twoOutside places two players beyond spawn protection.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * loads the plug-in through its plugin.yml on the stand-in server, as the start does, and drives it
 * with typed lines
 */
public class GunGameTest
{
	/**
	 * A new root per test, so the plug-in's config.yml starts missing and nothing saved leaks from
	 * one test into the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private Server server;
	
	@Before
	public void start() throws Exception
	{
		server = new Server(folder.getRoot(), new PrintStream(bytes, true, "UTF-8"));
		// Needs the built plug-in and its plugin.yml in target/classes; load also enables the
		// plug-in, so its defaults are written before every test body.
		server.load(new File("target/classes"));
	}
	
	/**
	 * Clearing first means the result holds only the output of these lines; a line the server
	 * cannot do prints a Cannot do answer instead of throwing, so only the asserts fail on it.
	 */
	private String run(String... lines)
	{
		bytes.reset();
		for(String line : lines)
		{
			server.handle(line);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
	
	private String config() throws Exception
	{
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/GunGame/config.yml").toPath()), StandardCharsets.UTF_8);
	}
	
	/** Alice and Bob stand outside the spawn zone (spawn 0 100 0, protection 5) */
	private void twoOutside()
	{
		// Joins place both at spawn; z 20 and z 22 lie beyond the radius of 5, so hits between
		// them are not cancelled by spawn protection.
		run("join Alice", "join Bob", "move Alice 0 100 20", "move Bob 0 100 22");
	}
	
	private String stat(String command, String player, String line)
	{
		String out = run("/" + command + " " + player);
		int at = out.indexOf(line);
		// Takes the text after the first §e that follows the label, up to the line end: '§bKills
		// ...: §e1' gives 1. The first match wins, so Level works only because its line comes
		// before Maximales Level.
		return out.substring(out.indexOf("\u00a7e", at) + 2, out.indexOf('\n', at));
	}
	
	@Test
	public void enableWritesDefaultsAndStopDisables() throws Exception
	{
		assertTrue(bytes.toString("UTF-8").contains("[GunGame] is now enabled!"));
		assertTrue(config().contains("MaxLvl: 100"));
		assertTrue(config().contains("  Map5:\n    w: world\n    x: 0.0\n    y: 100.0\n    z: 0.0\n    protection: 5"));
		assertTrue(config().contains("  '100':\n    used: false"));
		bytes.reset();
		server.stop();
		assertEquals("[GunGame] is now disabled!\n", bytes.toString("UTF-8"));
	}
	
	@Test
	public void joinSendsToSpawnAndShowsOwnSidebar() throws Exception
	{
		assertFalse(run("join Carol").contains("PlayerDeathEvent"));
		twoOutside();
		run("/GunGameStatsSet Alice Kills 7");
		String bob = run("show Bob");
		assertTrue(bob, bob.contains("Bob in world 0.0 100.0 22.0"));
		// Bob's board shows his own values, not the Kills 7 just set for Alice, so each player has
		// a separate sidebar.
		assertTrue(bob, bob.contains("sidebar Stats {\u00a7aLevel:=1, \u00a7aMax Level:=1, \u00a7aKills:=0, \u00a7aTode:=0}"));
		// A rejoin lands at the centre of the spawn block, 0.5 100.0 0.5 for spawn 0 100 0, with
		// full health and level 1, although Alice quit outside the zone; her Kills of 7 survive
		// it.
		assertTrue(run("quit Alice", "join Alice", "show Alice").contains("Alice in world 0.5 100.0 0.5 yaw 0.0 pitch 0.0, health 20.0, level 1"));
		assertTrue(run("show Alice").contains("\u00a7aKills:=7"));
		// Names appear in first-join order, each wrapped in semicolons, and the rejoin adds no
		// second Alice.
		assertTrue(config().contains("PlayerList: ;Carol;;Alice;;Bob;\n"));
	}
	
	@Test
	public void lethalHitIsAKill()
	{
		twoOutside();
		assertTrue(run("hit Alice Bob 5").contains("Bob has health 15.0"));
		String out = run("hit Alice Bob 15");
		assertTrue(out, out.contains("[Bob] \u00a73Du wurdest von \u00a7cAlice\u00a73 getötet!"));
		assertTrue(out, out.contains("[Alice] \u00a7bDu hast \u00a7eBob\u00a7b gekillt!\n[Alice] sound SUCCESSFUL_HIT"));
		// Bob's health reached 15 - 15 = 0, yet the kill goes without the server's death path, so
		// no PlayerDeathEvent appears.
		assertFalse(out, out.contains("PlayerDeathEvent"));
		assertTrue(run("show Alice").contains("level 2, exp 0.0, fire 0, SURVIVAL\n  effects [REGENERATION 4 for 60 ticks ambient]"));
		assertTrue(run("show Bob").contains("Bob in world 0.5 100.0 0.5"));
		assertEquals("2", stat("GunGameStats", "Alice", "Maximales Level"));
		assertEquals("1", stat("GunGameStats", "Alice", "Kills"));
		assertEquals("1", stat("GunGameStats", "Bob", "Tode"));
	}
	
	@Test
	public void spawnZoneProtectsAndFallAndFireNeverHurt()
	{
		run("join Alice", "join Bob");
		// Both joined into the spawn zone, so even a hit of 25 is cancelled.
		assertTrue(run("hit Alice Bob 25").contains("EntityDamageByEntityEvent cancelled"));
		assertTrue(run("move Bob 1 100 1", "show Bob").contains("effects [REGENERATION 10 for 20 ticks ambient]"));
		run("move Bob 0 100 20");
		// Fall and fire damage are cancelled outside the zone too, while a CUSTOM cause goes
		// through: 20 - 5 = 15.
		assertTrue(run("damage Bob FALL 5").contains("EntityDamageEvent cancelled"));
		assertTrue(run("damage Bob FIRE 5").contains("EntityDamageEvent cancelled"));
		assertTrue(run("damage Bob FIRE_TICK 5").contains("EntityDamageEvent cancelled"));
		assertTrue(run("damage Bob CUSTOM 5").contains("Bob has health 15.0"));
	}
	
	@Test
	public void stillWaterOrLavaIsADeathCreditedToTheLastDamager()
	{
		twoOutside();
		// The hit of 5 makes Alice the last to damage Bob before he steps into the water block.
		run("block 0 100 30 STATIONARY_WATER", "block 0 100 31 STATIONARY_LAVA", "hit Alice Bob 5");
		String out = run("move Bob 0 100 30");
		assertTrue(out, out.contains("[Alice] \u00a7bDu hast \u00a7eBob\u00a7b gekillt!"));
		assertTrue(run("show Bob").contains("Bob in world 0.5 100.0 0.5"));
		assertEquals("1", stat("GunGameStats", "Bob", "Tode"));
		run("gamemode Alice CREATIVE", "move Alice 0 100 31");
		assertEquals("0", stat("GunGameStats", "Alice", "Tode"));
		// 31.5 floors to block 31, the same lava block, now in survival mode; nobody damaged
		// Alice, so her Kills stays at 1.
		run("gamemode Alice SURVIVAL", "move Alice 0 100 31.5");
		assertEquals("1", stat("GunGameStats", "Alice", "Tode"));
		assertEquals("1", stat("GunGameStats", "Alice", "Kills"));
	}
	
	@Test
	public void unsafeLogoutResetsLevelAndWarnsOnce()
	{
		twoOutside();
		run("/GunGameStatsSet Alice Level 4");
		assertTrue(run("quit Alice").contains("[Bob] \u00a73Das Level von \u00a7cAlice\u00a73 wurde \u00a7czurückgesetzt"));
		String warning = "[Alice] \u00a73Dein Level wurde \u00a7czurückgesetzt";
		assertTrue(run("join Alice").contains(warning));
		assertEquals("1", stat("GunGameStats", "Alice", "Level"));
		// After the rejoin Alice stands at spawn, inside the zone, so this quit resets nothing and
		// brings no warning.
		assertFalse(run("quit Alice", "join Alice").contains(warning));
	}
	
	@Test
	public void gameRulesCancelDropsHungerClicksAndKeepBrokenItems()
	{
		run("join Alice", "move Alice 0 100 20", "give Alice 0 DIAMOND_SWORD");
		assertTrue(run("drop Alice").contains("PlayerDropItemEvent cancelled"));
		assertTrue(run("hunger Alice").contains("FoodLevelChangeEvent cancelled"));
		assertTrue(run("click Alice").contains("PlayerInteractEvent cancelled"));
		// The server sets the amount to 0 before the event and empties the slot if it stays 0, so
		// the sword still in slot 0 shows that the plug-in restored the amount.
		assertTrue(run("break Alice 0").contains("Alice slot 0: DIAMOND_SWORD x1 durability 1"));
		// CUSTOM damage is not cancelled, so 25 takes health to -5 and the server fires a death;
		// the missing died line means the death message was cleared.
		String out = run("damage Alice CUSTOM 25");
		assertTrue(out, out.contains("PlayerDeathEvent done"));
		assertFalse(out, out.contains("died"));
	}
	
	@Test
	public void helpListsAllTenCommands()
	{
		// The first line fails because Alice is not online yet, so all ten entries come from the
		// lower-case call.
		String out = run("Alice /GunGame", "join Alice", "Alice /gungame");
		assertEquals(10, out.split("Name: ", -1).length - 1);
		assertTrue(out.contains("[Alice] \u00a7aName: \u00a77GunGameSpawnSet\n[Alice] \u00a7aUsage: \u00a77/GunGameSpawnSet <Map> <x|y|z|p|w> <Wert>\n"
				+ "[Alice] \u00a7aDescription: \u00a77Setzt eine Koordinate, den Schutzradius oder die Welt einer Map.\n[Alice] \u00a7aAliases: \u00a77[]"));
		assertEquals("[console] \u00a7cEs werden keine Argumente benötigt!\n", run("/GunGame x"));
	}
	
	@Test
	public void toggleSwitchesTheGameAtOnce() throws Exception
	{
		run("join Alice");
		// With no argument the toggle flips the state; an explicit true or false further down sets
		// it instead.
		assertEquals("[console] \u00a7cDer GunGame-Modus ist jetzt deaktiviert!\n", run("/GunGameToggle"));
		assertTrue(config().contains("GameIsActive: false"));
		assertTrue(run("drop Alice").contains("PlayerDropItemEvent done"));
		assertEquals("[console] \u00a7aDer GunGame-Modus ist jetzt aktiviert!\n", run("/GunGameToggle"));
		assertTrue(run("drop Alice").contains("PlayerDropItemEvent cancelled"));
		run("/GunGameToggle false");
		assertTrue(run("hunger Alice").contains("FoodLevelChangeEvent done"));
		run("/GunGameToggle true");
		assertTrue(run("hunger Alice").contains("FoodLevelChangeEvent cancelled"));
	}
	
	@Test
	public void storedKitIsGivenAndPutOnAtLevelUp()
	{
		twoOutside();
		run("give Alice 0 BOW", "give Alice 1 ARROW 16", "give Alice 38 IRON_CHESTPLATE");
		assertTrue(run("Alice /GunGameInventorySet 2").contains("[Alice] \u00a7bDu hast das Inventar von Level \u00a7e2\u00a7b bearbeitet!"));
		assertTrue(run("Bob /GunGameInventory 2").contains("[Bob] \u00a7bDu hast jetzt das Inventar von Level \u00a7e2\u00a7b bekommen!"));
		assertTrue(run("show Bob").contains("slots {0=BOW x1, 1=ARROW x16, 38=IRON_CHESTPLATE x1}"));
		// The level 1 kit becomes sword, arrows and chestplate. Bob's kill then gives him the
		// level 2 kit again, and Alice, dying at level 1, gets the level 1 kit.
		run("give Bob 0 DIAMOND_SWORD", "Bob /GunGameInventorySet 1");
		run("hit Bob Alice 25");
		assertTrue(run("show Bob").contains("slots {0=BOW x1, 1=ARROW x16, 38=IRON_CHESTPLATE x1}"));
		assertTrue(run("show Alice").contains("slots {0=DIAMOND_SWORD x1, 1=ARROW x16, 38=IRON_CHESTPLATE x1}"));
	}
	
	@Test
	public void statsShowLevelMaxLevelKillsDeathsAndDate()
	{
		twoOutside();
		run("hit Alice Bob 25");
		String out = run("/GunGameStats Alice");
		// Labels are padded with runs of spaces so the colons line up; the date has the shape
		// yyyy.MM.dd_HH.mm.ss.
		assertTrue(out, out.matches("\\[console\\] \u00a76Stats\n\\[console\\] \u00a7bSpieler {15}: \u00a7eAlice\n\\[console\\] \u00a7bLevel {18}: \u00a7e2\n"
				+ "\\[console\\] \u00a7bMaximales Level : \u00a7e2\n\\[console\\] \u00a7bKills {20}: \u00a7e1\n\\[console\\] \u00a7bTode {19}: \u00a7e0\n"
				+ "\\[console\\] \u00a77Datum {18}: \u00a7e\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\n"));
	}
	
	@Test
	public void resetKeepsTheHiddenStats()
	{
		twoOutside();
		// Two kills; Bob is moved back outside after each one, since a kill sends him to spawn.
		run("hit Alice Bob 25", "move Bob 0 100 22", "hit Alice Bob 25", "move Bob 0 100 22");
		assertTrue(run("/GunGameStatsReset Alice").contains("Die Stats von Alice wurden erfolgreich zurückgesetzt!"));
		assertEquals("1", stat("GunGameStats", "Alice", "Level"));
		assertEquals("1", stat("GunGameStats", "Alice", "Maximales Level"));
		assertEquals("0", stat("GunGameStats", "Alice", "Kills"));
		// The visible stats restart after the reset while the hidden ones keep counting: kills 2 +
		// 1 = 3, maximum level 3.
		run("hit Alice Bob 25");
		String hidden = run("/GunGameStatsVerborgen Alice");
		assertTrue(hidden, hidden.startsWith("[console] \u00a76Stats Verborgen\n[console] \u00a7bSpieler               : \u00a7eAlice\n"
				+ "[console] \u00a7bMaximales Level : \u00a7e3\n[console] \u00a7bKills                    : \u00a7e3\n[console] \u00a7bTode                   : \u00a7e0\n"));
		assertEquals("3", stat("GunGameStatsVerborgen", "Bob", "Tode"));
	}
	
	@Test
	public void statsSetStoresOneStat()
	{
		run("join Alice");
		assertEquals("[console] \u00a7aDer neue Wert wurde erfolgreich gespeichert!\n", run("/GunGameStatsSet Alice Max-Level 9"));
		run("/GunGameStatsSet Alice Tode 4");
		assertEquals("9", stat("GunGameStats", "Alice", "Maximales Level"));
		assertTrue(run("show Alice").contains("\u00a7aMax Level:=9, \u00a7aKills:=0, \u00a7aTode:=4}"));
	}
	
	@Test
	public void spawnIsShownAndSet()
	{
		assertEquals("[console] \u00a7aDer neue Wert wurde erfolgreich gespeichert!\n", run("/GunGameSpawnSet 2 x 10"));
		// The world arena must be loaded before a map can be moved into it.
		run("/GunGameSpawnSet 2 p 3", "world arena");
		assertEquals("[console] \u00a7aDie neue Welt wurde erfolgreich gespeichert!\n", run("/GunGameSpawnSet 2 w arena"));
		assertEquals("[console] \u00a76Map 2\n[console] \u00a7aWeltname: \u00a7earena\n[console] \u00a7aX-Coord: \u00a7e10.0\n"
				+ "[console] \u00a7aY-Coord: \u00a7e100.0\n[console] \u00a7aZ-Coord: \u00a7e0.0\n[console] \u00a7aProtection: \u00a7e3\n", run("/GunGameSpawn 2"));
	}
	
	@Test
	public void levelLossOnDeathAndMaxLevelOnKill()
	{
		twoOutside();
		run("/GunGameStatsSet Alice Level 3", "/GunGameStatsSet Bob Level 10", "/GunGameStatsSet Bob Max-Level 10");
		// Bob drops from level 10 to 7. Alice's maximum rises from 1 to 2, not to the level 3 set
		// just before.
		run("hit Alice Bob 25", "move Bob 0 100 22");
		assertEquals("7", stat("GunGameStats", "Bob", "Level"));
		assertEquals("2", stat("GunGameStats", "Alice", "Maximales Level"));
		run("hit Bob Alice 25", "move Alice 0 100 20");
		assertEquals("3", stat("GunGameStats", "Alice", "Level"));
		assertEquals("10", stat("GunGameStats", "Bob", "Maximales Level"));
		run("/GunGameStatsSet Bob Level 1", "block 0 100 30 STATIONARY_WATER", "move Bob 0 100 30");
		assertEquals("1", stat("GunGameStats", "Bob", "Level"));
	}
	
	@Test
	public void spawnZoneBoundsAreInclusiveAndAProtectedHitIsNoKill()
	{
		twoOutside();
		// x 5, y 105 and z -5 each sit on the edge of spawn 0 100 0 with protection 5, and the hit
		// is cancelled, so the edge counts as inside.
		run("move Bob 5 105 -5");
		assertTrue(run("hit Alice Bob 25").contains("EntityDamageByEntityEvent cancelled"));
		run("move Bob 5.1 100 0");
		assertTrue(run("hit Bob Alice 25").contains("EntityDamageByEntityEvent done"));
		// Alice attacks from the zone's edge and the hit is cancelled though Bob stands outside,
		// so Bob gets no death.
		run("move Alice 0 100 -5");
		assertTrue(run("hit Alice Bob 25").contains("EntityDamageByEntityEvent cancelled"));
		assertEquals("0", stat("GunGameStats", "Bob", "Tode"));
		assertEquals("1", stat("GunGameStats", "Alice", "Tode"));
	}
	
	@Test
	public void badInputGetsTheUsageLineInRed()
	{
		run("join Alice");
		assertEquals("[console] \u00a7c/GunGameStats <Spieler>\n", run("/GunGameStats"));
		assertEquals("[console] \u00a7c/GunGameStatsVerborgen <Spieler>\n", run("/GunGameStatsVerborgen Nobody"));
		assertEquals("[console] \u00a7c/GunGameStatsSet <Spieler> <Level|Max-Level|Kills|Tode> <Wert>\n", run("/GunGameStatsSet Alice Kills many"));
		assertEquals("[console] \u00a7c/GunGameStatsReset <Spieler>\n", run("/GunGameStatsReset Nobody"));
		// Maps run from 1 to 5, so 6 and 0 are rejected.
		assertEquals("[console] \u00a7c/GunGameSpawn <Map>\n", run("/GunGameSpawn 6"));
		assertEquals("[console] \u00a7c/GunGameSpawnSet <Map> <x|y|z|p|w> <Wert>\n", run("/GunGameSpawnSet 0 x 1"));
		assertEquals("[console] \u00a7cDie angegebene Welt exsistiert nicht!\n", run("/GunGameSpawnSet 1 w nowhere"));
		assertEquals("[console] \u00a7c/GunGameInventorySet <Level>\n", run("/GunGameInventorySet 1"));
		assertEquals("[Alice] \u00a7c/GunGameInventory <Level>\n", run("Alice /GunGameInventory one"));
		assertEquals("[console] \u00a7c/GunGameToggle [true|false]\n", run("/GunGameToggle a b"));
	}
}
