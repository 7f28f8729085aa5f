// Stand-in for Bukkit's CommandSender. Not the real API.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);

	boolean isOp();
}
