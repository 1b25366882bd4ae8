package com.lanlarex.common.system;

public abstract class JniorApplication {
	public static String Name;
	public static String Version;
	/**
	 * Static, so only one application instance is held at a time.
	 */
	public static JniorApplication INSTANCE;

	abstract public void init(String[] args) throws Throwable;

	/**
	 * The main worker method of the application
	 */
	abstract public void loop() throws Throwable;
}
