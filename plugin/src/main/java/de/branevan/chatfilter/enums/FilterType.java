package de.branevan.chatfilter.enums;

/**
 * The rule a blocked message broke.
 */
public enum FilterType {
	BLACKLIST, CAPS, SERVER_ADDRESS, SPAM
}
