package rs.ac.bg.etf.kdp.rs040337.util;

/**
 * Ispis poruka na konzolu, jedna linija sa imenom klase pozivaoca.
 */
public class Logger {

	public static void info(Object who, String text) {
		System.out.println(TimeUtil.getTime() + " INFO [" + who.getClass().getName() + "] " + text);
	}

	public static void error(Object who, String text) {
		System.err.println(TimeUtil.getTime() + " ERROR [" + who.getClass().getName() + "] " + text);
	}
}
