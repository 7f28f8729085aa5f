/*
 * Drives the ChainCommands plug-in end to end by feeding console lines (join, op, perm, as, quit
 * and plain commands) to a Server built from target/classes, then checks the captured text and the
 * config.yml left in the temporary plugins folder. Each run call builds a server, plays its lines
 * in order and stops it, so both the enable and the disable messages land in the returned text.
 * Changes are written to config.yml by the time run returns, which is when config() reads it. A
 * second run call in the same test restarts on the config the first one left.
 */
package com.valrevio.aturkeybag.ChainCommands;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test starts the stand-in server with the plug-in's classes and plugin.yml and types console lines. */
public class ChainCommandsTest {
	/**
	 * JUnit makes a new folder for each test method and deletes it afterwards, so tests never
	 * share a config, while every run call inside one test sees the same data folder.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	/** Starts the server, runs the lines, stops it and returns all it printed. */
	private String run(String... lines) throws Exception {
		// A fresh buffer per call, so the returned text holds only this run's output.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so each printed line reaches the buffer at once; building the server
		// already loads and enables the compiled plug-in, so target/classes must be built first.
		Server server = new Server(plugins.getRoot(), new PrintStream(out, true, "UTF-8"), new File("target/classes"));
		for (String line : lines) {
			server.line(line);
		}
		// Stopping disables the plug-in; the disable and reload messages the tests look for are
		// printed here, before the buffer is read.
		server.stop();
		return out.toString("UTF-8");
	}

	private String config() throws Exception {
		// The plug-in's data folder is named ChainCommands; this throws if no config.yml was
		// written.
		return Files.readString(new File(plugins.getRoot(), "ChainCommands/config.yml").toPath());
	}

	private static int count(String out, String text) {
		// Pattern.quote makes characters such as [ literal, and limit -1 keeps trailing empty
		// pieces so a match at the very end still counts: "a[x]b[x]" split on "[x]" gives three
		// pieces, so 2.
		return out.split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void startWritesDefaultConfigAndRegistersChain() throws Exception {
		String out = run("chain help");
		assertThat(out, containsString("[ChainCommands] Chain commands has been enabled!"));
		assertThat(out, containsString("Chain commands help:"));
		assertThat(out, containsString("[ChainCommands] Chain commands has been disabled!"));
		assertThat(config(), containsString("MaxRadius: 100000"));
		assertThat(config(), containsString("Groups: {}"));
	}

	@Test
	public void helpAndTooFewArguments() throws Exception {
		// Alice is op so only argument checks decide. The eight lines from "chain" through "as
		// Alice chain 10 2 tell" each stop one argument short, "redd" is neither a created group
		// nor a number, and x in the player-arg slot fails twice.
		String out = run("join Alice world 0 0 0", "op Alice", "as Alice chain h", "chain", "chain group create red", "chain group", "chain group create",
				"chain red", "chain red add", "as Alice chain red offline 2 tell", "as Alice chain red 2 tell", "as Alice chain 10 2 tell",
				"as Alice chain redd 2 tell x", "as Alice chain 10 x tell x", "as Alice chain red x tell y");
		assertThat(out, containsString("[to Alice] Chain commands help:\n[to Alice] /chain [radius] [player arg number] [command] - Chains a command"));
		assertThat(out, containsString("Not enough arguments!\n/chain [radius] [player arg number] [command] - Chains a command"));
		assertThat(count(out, "Not enough arguments!"), is(8));
		assertThat(out, containsString("[to Alice] redd is not a group or a radius!"));
		assertThat(count(out, "[to Alice] x is not a player arg number!"), is(2));
		// A thrown exception would show as the server's internal error text, so this proves every
		// bad line was answered by the plug-in itself.
		assertThat(out, not(containsString("internal error")));
	}

	@Test
	public void safeTogglesSenderOrNamedPlayer() throws Exception {
		// Alice holds only cansafe yet may toggle Bob; the console then toggles Bob back, names an
		// absent player, and finally omits the name, which needs a player sender.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "perm Alice ChainCommands.cansafe",
				"as Alice chain safe", "as Alice chain safe Bob", "chain safe Bob", "chain safe Nobody", "chain safe");
		assertThat(out, containsString("[to Alice] You are now unaffected by chained commands!"));
		assertThat(out, containsString("[to Bob] You are now unaffected by chained commands!\n[to Alice] Bob is now unaffected by chained commands!"));
		assertThat(out, containsString("Bob is no longer unaffected by chained commands!"));
		assertThat(out, containsString("Target isn't online or is spelt wrong!"));
		assertThat(out, containsString("You must be a player to do that!"));
	}

	@Test
	public void safelistListsSafePlayers() throws Exception {
		// The safe set is printed in list form, here a single entry.
		String out = run("join Alice world 0 0 0", "chain safe Alice", "chain sl");
		assertThat(out, containsString("Players currently safe:\n[Alice]"));
	}

	@Test
	public void radiusChainSpreadsHopByHopFromEachCentre() throws Exception {
		// Radius 10 from target Alice (word 2 of "tell Alice hi") reaches Bob and Carol at 8; Eve
		// at 16 is reached through Bob, 8 away; Frank at 30 is 14 from Eve and is left out. Dave
		// is in another world and is never chained, though he issued it.
		String out = run("join Alice world 0 0 0", "join Bob world 8 0 0", "join Carol world -8 0 0", "join Eve world 16 0 0",
				"join Frank world 30 0 0", "join Dave nether 0 0 0", "op Dave", "as Dave chain 10 2 tell Alice hi");
		for (String name : new String[] { "Alice", "Bob", "Carol", "Eve" }) {
			assertThat(out, containsString("Dave issued server command: /tell " + name + " hi"));
		}
		assertThat(out, not(containsString("/tell Frank")));
		assertThat(out, not(containsString("/tell Dave")));
		assertThat(out, containsString("[to Dave] Players chained:"));
	}

	@Test
	public void groupsAreCreatedAndDeletedInConfigAcrossRestarts() throws Exception {
		// The first run only saves the groups; the second run starts from that file, so display
		// proves they were reloaded in creation order.
		run("chain group create red", "chain group create blue");
		assertThat(config(), containsString("red: {}"));
		// Deleting red twice checks the not-found reply.
		String out = run("chain group display", "chain group delete red", "chain group delete red");
		assertThat(out, containsString("List of all groups:\n[red, blue]"));
		assertThat(out, containsString("Deleted group red!"));
		assertThat(out, containsString("Group red did not exist!"));
		assertThat(config(), not(containsString("red")));
	}

	@Test
	public void groupDisplayListsMembers() throws Exception {
		// Members are added by name, and none of them is online here.
		String out = run("chain group create red", "chain red add Alice", "chain red add Bob", "chain group display red", "chain group display blue");
		assertThat(out, containsString("List of players in group red:\n[Alice, Bob]"));
		assertThat(out, containsString("blue does not exist!"));
	}

	@Test
	public void membersAreAddedAndRemovedOnlyInOwnGroupWithOwngroupedit() throws Exception {
		// Bob is put in red by the console, so owngroupedit lets him edit red but not blue. The
		// console's last remove finds Alice already gone.
		String out = run("join Bob world 0 0 0", "perm Bob ChainCommands.owngroupedit", "chain group create red", "chain group create blue",
				"chain red add Bob", "as Bob chain red add Alice", "as Bob chain blue add Alice", "as Bob chain red remove Alice",
				"chain red remove Alice");
		assertThat(out, containsString("[to Bob] Alice added to red!"));
		assertThat(out, containsString("Bob issued server command: /chain blue add Alice\n[to Bob] You don't have permission to do that!"));
		assertThat(out, containsString("[to Bob] Alice removed from red!"));
		assertThat(out, containsString("Alice was not in red!"));
		// SnakeYAML block style nests two spaces per level: red keeps only Bob, as an empty map,
		// and blue stays empty.
		assertThat(config(), containsString("red:\n    Bob: {}\n  blue: {}"));
	}

	@Test
	public void groupChainTakesOnlineMembersOrEveryMemberWithOffline() throws Exception {
		// Zed never joins. Dave is alone in the nether, so position plays no part in a group
		// chain. The x in word 2 is replaced by each member's name.
		String out = run("join Alice world 0 0 0", "join Dave nether 0 0 0", "perm Dave ChainCommands.groupchain", "chain group create red",
				"chain red add Alice", "chain red add Zed", "as Dave chain red 2 tell x hi", "as Dave chain red offline 2 tell x hi",
				"chain red 2 tell x hi");
		// Without offline only online Alice is hit; with offline both Alice and Zed are, in the
		// order they were added.
		assertThat(out, containsString("/chain red 2 tell x hi\nDave issued server command: /tell Alice hi\n[to Dave] Players affected:\n[to Dave] [Alice]"));
		assertThat(out, containsString("/tell Alice hi\nDave issued server command: /tell Zed hi\n[to Dave] Players affected:\n[to Dave] [Alice, Zed]"));
		assertThat(out, containsString("You must be a player to do that!"));
	}

	@Test
	public void quitDropsSafeStatusAndStopTellsSafePlayers() throws Exception {
		// Alice quits while safe, so she is dropped from the list and gets no message at stop,
		// while Bob is told twice as the plug-in disables.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "chain safe Alice", "chain safe Bob", "quit Alice", "chain sl");
		assertThat(out, containsString("Players currently safe:\n[Bob]"));
		assertThat(out, containsString("[to Bob] You are no longer unaffected by chained commands!\n[to Bob] Chain Commands is reloading."));
		assertThat(out, not(containsString("[to Alice] Chain Commands is reloading.")));
	}

	@Test
	public void playerWithoutRightsAndConsoleRadiusChainAreRefused() throws Exception {
		// Alice has no right at all, so even help is refused; Bob's cansafe covers neither radius
		// chains nor group creation, and the console may not radius-chain.
		String out = run("join Alice world 0 0 0", "join Bob world 0 0 0", "perm Bob ChainCommands.cansafe", "as Alice chain help",
				"as Bob chain 10 2 tell Alice hi", "as Bob chain group create red", "chain 10 2 tell Alice hi");
		assertThat(out, containsString("/chain help\n[to Alice] You don't have permission to do that!"));
		assertThat(out, containsString("/chain 10 2 tell Alice hi\n[to Bob] You don't have permission to do that!"));
		assertThat(out, containsString("/chain group create red\n[to Bob] You don't have permission to do that!"));
		assertThat(out, containsString("You must be a player to do that!"));
		assertThat(out, not(containsString("/tell")));
	}

	@Test
	public void maxRadiusHoldsOnlyWithoutNoradius() throws Exception {
		// 100001 exceeds the default MaxRadius of 100000, shown as a double. Once noradius is
		// granted the same chain runs, and with Alice 500 away both players are in range, so Bob
		// chains himself too.
		String out = run("join Alice world 0 0 0", "join Bob world 500 0 0", "perm Bob ChainCommands.canchain", "as Bob chain 100001 2 tell Alice hi",
				"perm Bob ChainCommands.noradius", "as Bob chain 100001 2 tell Alice hi");
		assertThat(out, containsString("[to Bob] Radius can't exceed 100000.0"));
		assertThat(out, containsString("Bob issued server command: /tell Alice hi\nBob issued server command: /tell Bob hi"));
	}

	@Test
	public void chainingChainIsRefusedButSafeAndGroupEditsAreAllowed() throws Exception {
		// Word numbers count from 1 over the chained command: in "chain red add Bob" word 4 is
		// Bob, in "chain safe Bob" word 3 is Bob. So those two chains replace the name with each
		// player in range, while the chains that run "chain 5" and plain "chain red" are refused.
		String out = run("join Alice world 0 0 0", "join Bob world 5 0 0", "op Alice", "chain group create red",
				"as Alice chain 10 2 chain 5 2 tell x", "as Alice chain 10 2 chain red", "as Alice chain 10 4 chain red add Bob", "as Alice chain 10 3 chain safe Bob");
		assertThat(count(out, "[to Alice] Chainception is forbidden!"), is(2));
		assertThat(out, containsString("[to Bob] You are now unaffected by chained commands!"));
		assertThat(out, containsString("[to Alice] Alice is now unaffected by chained commands!"));
		assertThat(out, containsString("[to Alice] Bob added to red!"));
	}

	@Test
	public void safePlayersAreSkippedYetASafeTargetStillSpreads() throws Exception {
		// Alice is the target but safe, so she gets no tell yet the chain still starts from her
		// and reaches Bob at 8. Carol, 8 beyond Bob, is safe and skipped, leaving Bob as the only
		// one chained.
		String out = run("join Alice world 0 0 0", "join Bob world 8 0 0", "join Carol world 16 0 0", "join Dave nether 0 0 0", "op Dave",
				"chain safe Alice", "chain safe Carol", "as Dave chain 10 2 tell Alice hi");
		assertThat(out, containsString("/tell Bob hi\n[to Dave] Players chained:\n[to Dave] [Bob]"));
		assertThat(out, not(containsString("/tell Alice")));
	}
}
