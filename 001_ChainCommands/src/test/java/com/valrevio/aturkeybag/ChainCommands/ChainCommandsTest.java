package com.valrevio.aturkeybag.ChainCommands;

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
public class ChainCommandsTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	/** Starts the server, runs the lines, stops it and returns all it printed. */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Server server = new Server(plugins.getRoot(), new PrintStream(out, true, "UTF-8"), new File("target/classes"));
		for (String line : lines) {
			server.line(line);
		}
		server.stop();
		return out.toString("UTF-8");
	}

	private String config() throws Exception {
		return Files.readString(new File(plugins.getRoot(), "ChainCommands/config.yml").toPath());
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
}
