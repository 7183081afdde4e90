package rs.ac.bg.etf.kdp.rs040337.util;

import java.util.UUID;

public class UUIDUtil {

	/**
	 * Novi jedinstveni ID posla, bez separatora putanje i bez '_'.
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
}
