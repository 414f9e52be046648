/*
 * Holds the engine script path as a relative name with no base address of its own.
 */
package com.garnera.constants;

/**
 * Server paths appended to the engine base address.
 */
public class ServerConfig {
	public static class ServerEndpoints {
		public static final String engineUrl = "index.php";
	}
}
