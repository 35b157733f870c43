/*
 * Thread that saves a ConfigManager's properties, silently discarding any error thrown.
 */
package com.telnorix.mail.icep.util;

class ConfigSaveThread extends Thread {
	ConfigSaveThread(final ConfigManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			manager.saveProperties();
		} catch (Throwable e) {
			;
		}
	}

	private final ConfigManager manager;
}
