package com.valrevio.aturkeybag.PlayerDetonator;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test starts the stand-in server with the plug-in's classes and plugin.yml and types console lines. */
public class PlayerDetonatorTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private Server start() throws Exception {
		return new Server(plugins.getRoot(), new PrintStream(out, true, "UTF-8"), new File("target/classes"));
	}

	/** Starts the server, runs the lines, stops it and returns all it printed. */
	private String run(String... lines) throws Exception {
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
}
