/*
 * Drives the PlayerDetonator plug-in through a Server built from target/classes, using console
 * lines plus craft and use, which fire crafting and right-click events. The assertions read the
 * explosion and death lines the world and players print. The output buffer is a field shared by
 * start and run, so a test can also keep one server open, change held items through the API and
 * read the text mid-way. The temporary plugins folder keeps config.yml across run calls within a
 * test.
 */
package com.valrevio.aturkeybag.PlayerDetonator;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test starts the stand-in server with the plug-in's classes and plugin.yml and types console lines. */
public class PlayerDetonatorTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	/**
	 * JUnit builds a new test instance per method, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private Server start() throws Exception {
		return new Server(plugins.getRoot(), new PrintStream(out, true, "UTF-8"), new File("target/classes"));
	}

	/** Starts the server, runs the lines, stops it and returns all it printed. */
	private String run(String... lines) throws Exception {
		// Clearing the buffer lets a second run in one test return only its own lines; the config
		// from the first run is kept.
		out.reset();
		Server server = start();
		for (String line : lines) {
			server.line(line);
		}
		server.stop();
		return out.toString("UTF-8");
	}

	@Test
	public void startWritesEveryConfigKeyAndAddsTheTimeBombRecipe() throws Exception {
		String out = run("pd help");
		assertThat(out, containsString("[PlayerDetonator] Player Detonator has been enabled!"));
		assertThat(out, containsString("Recipe added: [ABC, DEF, GHI] {A=REDSTONE_BLOCK:0, B=TNT:0, C=REDSTONE_BLOCK:0, D=TNT:0, E=WATCH:0, F=TNT:0, G=REDSTONE_BLOCK:0, H=TNT:0, I=REDSTONE_BLOCK:0} -> 1 WATCH:0 \u00A7fTime Bomb [\u00A7bTake your enemies down with you!] {ARROW_DAMAGE=1}"));
		assertThat(out, containsString("Player Detonator help:"));
		assertThat(out, containsString("[PlayerDetonator] Player Detonator has been disabled!"));
		String config = Files.readString(new File(plugins.getRoot(), "PlayerDetonator/config.yml").toPath());
		for (String key : new String[] { "Detonate Max: 40", "ChainDetonate Max: 15", "Self Detonate Power: 4.0", "Self Detonate Name: Time Bomb",
				"Self Detonate Lore: Take your enemies down with you!", "Self Detonate Ench: ARROW_DAMAGE", "Self Detonate EnchLevel: 1",
				"Self Detonate Item: 347", "Data: 0", "A: 152", "B: 46", "E: 347", "IData: 0" }) {
			assertThat(config, containsString(key));
		}
	}

	private static int count(String out, String text) {
		return out.split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void helpAndArgumentCounts() throws Exception {
		// "pd" and "pd detonate" are one argument short (hence the count of 2), and two names are
		// one too many; each error is followed by the help text.
		String out = run("pd help", "pd", "pd detonate", "pd detonate Bob Carol");
		assertThat(out, containsString("Player Detonator help:\n/pd power [number] - Changes explosive power (default 7)."));
		assertThat(count(out, "Not enough arguments!\n/pd power [number]"), is(2));
		assertThat(out, containsString("Too many arguments!\n/pd power [number]"));
	}

	@Test
	public void safeTogglesSenderOrNamedPlayerAndSafelistListsThem() throws Exception {
		// The console toggles Bob twice, so only Alice is left in the list; the last two lines
		// check an unknown name and a console sender with no name.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "perm Alice PlayerDetonator.safe", "as Alice pd safe",
				"pd safe Bob", "pd safe Bob", "pd sl", "pd safe Nobody", "pd safe");
		assertThat(out, containsString("[to Alice] You are now immune to chaining effects!"));
		assertThat(out, containsString("[to Bob] You are now immune to chaining effects!\nBob is now immune to chaining effects!"));
		assertThat(out, containsString("Bob is no longer immune to chaining effects!"));
		assertThat(out, containsString("Players currently safe:\n[Alice]"));
		assertThat(out, containsString("Target isn't online or is spelt wrong!"));
		assertThat(out, containsString("You must be a player to do that!"));
	}

	@Test
	public void powerIsToldToEveryoneWithARightAndLogged() throws Exception {
		// Bob holds only the safe right yet is told, Nora holds none and is not, and the console
		// log line comes from the plug-in's logger.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "join Nora world 0 0 0", "perm Alice PlayerDetonator.power",
				"perm Bob PlayerDetonator.safe", "as Alice pd power 5");
		assertThat(out, containsString("[to Alice] Players will now detonate with an explosive power of 5!"));
		assertThat(out, containsString("[to Bob] Players will now detonate with an explosive power of 5!"));
		assertThat(out, containsString("[PlayerDetonator] Players will now detonate with an explosive power of 5!"));
		assertThat(out, not(containsString("[to Nora]")));
	}

	@Test
	public void detonateExplodesAndKillsTheTarget() throws Exception {
		// The power is never set here, so the default of 7 applies. The console detonation checks
		// the console wording, and "d" must reach the same subcommand, since it gets the
		// not-online reply.
		String out = run("join Alice world 0 0 0", "join Bob world 3 4 5", "op Alice", "as Alice pd detonate Bob", "pd detonate Alice", "pd d Nobody");
		assertThat(out, containsString("Explosion of power 7.0 at world 3.0 4.0 5.0\nBob died\n[to Alice] You detonated Bob!\n[to Bob] You were detonated by Alice!"));
		assertThat(out, containsString("Alice died\n[to Alice] You were detonated by the console!\n[PlayerDetonator] Console detonated Alice!"));
		assertThat(out, containsString("Target isn't online or is spelt wrong!"));
	}

	@Test
	public void chainDetonateSpreadsWithinReach() throws Exception {
		// At power 7 Carol, 5 from Bob, is reached, while Dave is 15 from Carol and 20 from Bob
		// and is not.
		String out = run("join Bob world 0 0 0", "join Carol world 5 0 0", "join Dave world 20 0 0", "pd power 7", "pd chaindetonate Bob");
		assertThat(out, containsString("Explosion of power 7.0 at world 0.0 0.0 0.0\nBob died\n[to Bob] You were chain detonated by the console!"));
		assertThat(out, containsString("Explosion of power 7.0 at world 5.0 0.0 0.0\nCarol died\n[to Carol] You were chain detonated by the console!"));
		assertThat(out, not(containsString("Dave died")));
	}

	@Test
	public void chainKillKillsTheSameSpread() throws Exception {
		// Chain kill explodes with power 0 but still kills; Alice stands on Bob's spot and dies
		// too even though she issued it, and Dave at 20 is out of reach.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "join Carol world 5 0 0", "join Dave world 20 0 0", "op Alice",
				"as Alice pd ck Bob");
		assertThat(out, containsString("Explosion of power 0.0 at world 0.0 0.0 0.0\nBob died\n[to Alice] You chain killed Bob!\n[to Bob] You were chain killed by Alice!"));
		assertThat(out, containsString("Carol died\n[to Alice] You chain killed Carol!"));
		assertThat(out, containsString("Alice died"));
		assertThat(out, not(containsString("Dave died")));
	}

	@Test
	public void timeBombIsCraftedOnlyWithTheRightAndBlowsUpItsHolder() throws Exception {
		// Nora lacks cancraft so her craft is cancelled, while op Olga crafts the watch. Using
		// with nothing crafted does nothing. Alice blows up once at her own spot with the
		// configured power 4.0, and her second use adds no explosion.
		String out = run("join Alice world 1 2 3", "join Nora world 0 0 0", "join Olga world 0 0 0", "perm Alice PlayerDetonator.cancraft", "op Olga",
				"craft Alice", "craft Nora", "craft Olga", "use Nora", "use Alice", "use Alice");
		assertThat(out, containsString("[to Nora] You don't have permission to craft that item!\nNora was not let craft"));
		assertThat(out, containsString("Olga crafted 1 WATCH:0"));
		assertThat(out, containsString("Explosion of power 4.0 at world 1.0 2.0 3.0\nAlice died"));
		assertThat(count(out, "Explosion"), is(1));
	}

	@Test
	public void timeBombIsKnownByItsTypeAndLoreAlone() throws Exception {
		// The server is started directly rather than through run so that held items can be set
		// through the API between lines.
		Server server = start();
		server.line("join Alice world 0 0 0");
		server.line("join Bob world 9 0 0");
		ItemStack watch = new ItemStack(347);
		ItemMeta meta = watch.getItemMeta();
		meta.setLore(Arrays.asList(ChatColor.AQUA + "Take your enemies down with you!"));
		watch.setItemMeta(meta);
		ItemStack tnt = new ItemStack(46);
		tnt.setItemMeta(meta);
		server.getPlayer("Alice").setItemInHand(tnt);
		server.getPlayer("Bob").setItemInHand(new ItemStack(347));
		server.line("use Alice");
		server.line("use Bob");
		// TNT carrying the same lore and a watch with no lore both do nothing, so the type alone
		// is not enough and neither is the lore alone.
		assertThat(out.toString("UTF-8"), not(containsString("Explosion")));
		server.getPlayer("Alice").setItemInHand(watch);
		server.line("use Alice");
		// The watch has only the AQUA lore, with no name or enchantment, and that is enough to set
		// it off.
		assertThat(out.toString("UTF-8"), containsString("Explosion of power 4.0 at world 0.0 0.0 0.0\nAlice died"));
	}

	@Test
	public void quitDropsSafeStatusAndStopTellsSafePlayers() throws Exception {
		// Alice quits while safe, so she leaves the list and hears nothing at stop, while Bob is
		// told that he lost his status and that the plug-in is reloading.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "pd safe Alice", "pd safe Bob", "quit Alice", "pd sl");
		assertThat(out, containsString("Players currently safe:\n[Bob]"));
		assertThat(out, containsString("[to Bob] You are no longer immune to chaining effects!\n[to Bob] Player Detonator is reloading."));
		assertThat(out, not(containsString("[to Alice] Player Detonator is reloading.")));
	}

	@Test
	public void eachRightAllowsOnlyItsOwnSubcommands() throws Exception {
		// Dan holds only the detonate right, so "d Bob" is his only command that runs, giving
		// exactly one death; Nora, with no right, is refused even help.
		String out = run("join Bob world 0 0 0", "join Nora world 50 0 0", "join Dan world 90 0 0", "perm Dan PlayerDetonator.detonate",
				"as Nora pd help", "as Dan pd power 3", "as Dan pd safe", "as Dan pd sl", "as Dan pd cd Bob", "as Dan pd ck Bob", "as Dan pd d Bob");
		assertThat(out, containsString("Nora issued server command: /pd help\n[to Nora] You don't have permission to do that!"));
		for (String command : new String[] { "power 3", "safe", "sl", "cd Bob", "ck Bob" }) {
			assertThat(out, containsString("/pd " + command + "\n[to Dan] You don't have permission to do that!"));
		}
		assertThat(count(out, " died"), is(1));
		assertThat(out, containsString("[to Dan] You detonated Bob!"));
	}

	@Test
	public void maximumsHoldAgainstTheCurrentPowerButNotForChainKill() throws Exception {
		// Each limit is checked against the power set at that moment: 40 is over the chain limit
		// of 15, and 41 is over the detonate limit of 40. Chain kill still runs because it
		// explodes with power 0. The power command itself accepts 41.
		String out = run("join Bob world 0 0 0", "pd power 40", "pd chaindetonate Bob", "pd power 41", "pd detonate Bob", "pd chainkill Bob",
				"pd power 15", "pd chaindetonate Bob");
		assertThat(out, containsString("power of 40!\nPower can't exceed 15"));
		assertThat(out, containsString("power of 41!\nPower can't exceed 40\nExplosion of power 0.0"));
		assertThat(out, containsString("power of 15!\nExplosion of power 15.0"));
	}

	@Test
	public void chainsSkipSafePlayersHitNobodyTwiceAndReachAsFarAsThePower() throws Exception {
		// At power 5 the chain hits Bob, then Eve at 4 from him, then Dave at exactly 5 from Eve,
		// so reach includes the power itself. Safe Carol at 3 is skipped, and three explosions
		// show nobody was hit twice.
		String out = run("join Bob world 0 0 0", "join Carol world 3 0 0", "join Eve world 4 0 0", "join Dave world 9 0 0", "pd safe Carol",
				"pd power 5", "pd cd Bob");
		assertThat(count(out, "Explosion"), is(3));
		assertThat(out, not(containsString("Carol died")));
		assertThat(out, containsString("Dave died"));
		// Dave at 5.5 is just beyond a reach of 5, so chain kill stops at Bob.
		out = run("join Bob world 0 0 0", "join Dave world 5.5 0 0", "pd power 5", "pd ck Bob");
		assertThat(out, not(containsString("Dave died")));
	}
}
