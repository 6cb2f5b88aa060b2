package com.jalritro.spawnlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Host;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpawnlistTest {
	private static final String PERMISSIONS = "plugins/Permissions/config.yml";

	/**
	 * Each test method gets a fresh folder, and every run within that test shares it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Paths are relative to the folder root; missing parent folders are created and an existing
	 * file is overwritten.
	 */
	private void write(String path, String text) throws IOException {
		final File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	// Starts the host with this Spawnlist config and types the lines; a line in braces is written as the new config instead.
	private String run(String config, String... lines) throws Exception {
		// A static field outlives each Host.run in the same JVM, so it is cleared to keep a run
		// from seeing what an earlier run stored there.
		Spawnlist.Permissions = null;
		write("plugins/Spawnlist/config.yml", config);
		// The config is written when Host reads the line, so it changes between the commands
		// around it; the empty string makes Host skip the line as blank.
		final BufferedReader in = new BufferedReader(new StringReader(String.join("\n", lines))) {
			public String readLine() throws IOException {
				final String line = super.readLine();
				if (line != null && line.startsWith("{")) {
					write("plugins/Spawnlist/config.yml", line);
					return "";
				}
				return line;
			}
		};
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream console = System.out;
		// Player messages, inventory additions and console replies all print to System.out, so
		// this buffer holds the whole run; the finally restores the real stream even when Host
		// throws.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			Host.run(folder.getRoot(), in);
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Limit -1 keeps trailing empty pieces so a match at the very end counts, and quote makes
	 * brackets literal: "a+b+" split on "+" gives [a, b, ""], so 2.
	 */
	private static int count(String out, String text) {
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void enablesAndDisablesInEachMode() throws Exception {
		String out = run("{show-warning: 0}");
		assertTrue(out.contains("Spawnlist V1.0 enabled."));
		assertTrue(out.contains("Spawnlist V1.0 disabled."));
		assertFalse(out.contains("Remember:"));
		assertTrue(out.contains("Lite Mode enabled."));

		out = run("{superperms: true}");
		assertTrue(out.contains("Remember: Spawnlist uses its own /item command."));
		assertTrue(out.contains("Detected superPerm flag"));
		assertFalse(out.contains("Lite Mode"));

		// With this file present and superperms left off, neither Lite Mode nor superPerm shows.
		write(PERMISSIONS, "{}");
		out = run("{}");
		assertFalse(out.contains("Lite Mode"));
		assertFalse(out.contains("superPerm"));
	}

	@Test
	public void itemGivesTheStackToTheSender() throws Exception {
		// A disallowed list lets every other id through, as the whitelist test shows; a missing
		// amount takes the stack size 16, and "50:3 5" means id 50, data 3, amount 5.
		final String out = run("{default: {disallowed: [46]}, default-stack-size: 16}", "alice item stone", "alice i 50:3 5");
		assertTrue(out.contains("[alice's inventory] + item 1 x16 data 0"));
		assertTrue(out.contains("[alice's inventory] + item 50 x5 data 3"));
	}

	@Test
	public void giveGivesTheStackToAnotherPlayer() throws Exception {
		// The lone "alice" line only makes her join, so give finds her online.
		final String out = run("{default: {disallowed: [46]}}", "alice", "bob give alice dirt:2 7");
		assertTrue(out.contains("[alice's inventory] + item 3 x7 data 2"));
		assertTrue(out.contains("[bob] \u00A77Item 3 given to alice"));
	}

	@Test
	public void reloadTakesAConfigChangeFromTheConsoleAndFromAnOp() throws Exception {
		write("ops.txt", "alice\n");
		// Trace: tnt is given; the file then bans it without a reload, so it is given again; after
		// the console reload it is refused; bob, neither op nor granted the node, can't reload, so
		// it is refused again; op alice reloads and gets it a third time.
		final String out = run("{default: {disallowed: [7]}}", "alice item tnt", "{default: {disallowed: [46]}}", "alice item tnt",
				"console slreload", "alice item tnt", "{default: {disallowed: [7]}}", "bob slreload", "alice item tnt",
				"alice slreload", "alice item tnt");
		assertEquals(3, count(out, "+ item 46"));
		assertEquals(2, count(out, "You can't spawn that."));
		assertTrue(out.contains("[console] [Spawnlist] Spawnlist Reloaded."));
		assertTrue(out.contains("[bob] \u00A7cYou do not have access to the /slreload command."));
		assertTrue(out.contains("[alice] \u00A7cSpawnlist Reloaded."));
	}

	@Test
	public void itemNamesAreLookedUpInAnyCase() throws Exception {
		final String out = run("{default: {disallowed: [46]}}", "alice item StOnE", "alice item stoone", "alice item 26");
		assertEquals(1, count(out, "+ item"));
		assertTrue(out.contains("+ item 1 x1"));
		assertTrue(out.contains("That doesn't seem to be a valid item type."));
		assertTrue(out.contains("[alice] \u00A7cInvalid item ID."));
	}

	@Test
	public void whitelistFollowsTheDisallowedThenTheAllowedList() throws Exception {
		// The disallowed list makes the group a blacklist; with only an allowed list just those
		// ids pass, and an empty config refuses everything.
		String out = run("{default: {allowed: [1], disallowed: [46]}}", "alice item 3", "alice item 46");
		assertTrue(out.contains("+ item 3 x1"));
		assertEquals(1, count(out, "You can't spawn that."));

		out = run("{default: {allowed: [1]}}", "alice item 1", "alice item 3");
		assertTrue(out.contains("+ item 1 x1"));
		assertEquals(1, count(out, "You can't spawn that."));

		assertTrue(run("{}", "alice item 1").contains("You can't spawn that."));
	}

	@Test
	public void superpermsChecksThePlayersGroupAndItsChildren() throws Exception {
		write("permissions.yml", "{alice: [spawnlist.item], bob: [spawnlist.item], carol: [spawnlist.item, spawnlist.canspawnanything]}");
		// Alice's group reaches 3 through its child vip, but 46 from the default group is her one
		// refusal; bob falls under default, and carol's canspawnanything skips the lists.
		final String out = run("{superperms: true, world: {alice: builders}, builders: {children: [vip], allowed: [1]},"
				+ " vip: {allowed: [3]}, default: {allowed: [46]}}", "alice item 1", "alice item 3", "alice item 46", "bob item 46", "carol item 7");
		assertTrue(out.contains("[alice's inventory] + item 1"));
		assertTrue(out.contains("[alice's inventory] + item 3"));
		assertTrue(out.contains("[bob's inventory] + item 46"));
		assertTrue(out.contains("[carol's inventory] + item 7"));
		assertEquals(1, count(out, "You can't spawn that."));
	}

	@Test
	public void permissionsChecksAnyGroupForItemAndTheFirstForGive() throws Exception {
		write(PERMISSIONS, "{world: {users: {alice: [builders, vip], carol: [admins]},"
				+ " groups: {builders: [spawnlist.item, spawnlist.give], vip: [], admins: [spawnlist.item, spawnlist.canspawnanything]}}}");
		// Alice gets 3 through her second group, but give checks only her first, so giving 3 is
		// the one refusal and giving 1 goes through.
		final String out = run("{builders: {allowed: [1]}, vip: {allowed: [3]}}", "bob", "alice item 3", "alice give bob 3", "alice give bob 1", "carol item 7");
		assertTrue(out.contains("[alice's inventory] + item 3"));
		assertTrue(out.contains("[bob's inventory] + item 1"));
		assertTrue(out.contains("[carol's inventory] + item 7"));
		assertEquals(1, count(out, "You can't spawn that."));
	}

	@Test
	public void playersWithoutTheNodeAreRefused() throws Exception {
		final String[] lines = {"alice", "bob item 1", "bob give alice 1", "bob slreload"};
		// Bob is an op, yet with the Permissions config present his default group holds no nodes,
		// so all three commands are refused.
		write("ops.txt", "bob\n");
		write(PERMISSIONS, "{world: {groups: {default: []}}}");
		String out = run("{default: {disallowed: [46]}}", lines);
		assertTrue(out.contains("You do not have access to the /item command."));
		assertTrue(out.contains("You do not have access to the /give command."));
		assertTrue(out.contains("You do not have access to the /slreload command."));

		new File(folder.getRoot(), PERMISSIONS).delete();
		write("ops.txt", "");
		out = run("{superperms: true, default: {disallowed: [46]}}", lines);
		assertTrue(out.contains("You do not have access to the /item command."));
		assertTrue(out.contains("You do not have access to the /give command."));
		assertFalse(out.contains("+ item"));
	}

	@Test
	public void badCommandsAreRefused() throws Exception {
		// A bare /item and one with an extra argument both get the usage text, which Host prints
		// when onCommand returns false.
		final String out = run("{default: {disallowed: [46]}}", "console item 1", "console give alice 1", "alice give nobody 1",
				"alice item", "alice i 1 2 3", "alice give bob");
		assertEquals(2, count(out, "[console] [Spawnlist] Cannot send yet from other places other then in-game"));
		assertTrue(out.contains("No such player."));
		assertEquals(2, count(out, "[alice] /item <item[:data]> [amount]"));
		assertTrue(out.contains("[alice] /give <player> <item[:data]> [amount]"));
		assertFalse(out.contains("+ item"));
	}
}
