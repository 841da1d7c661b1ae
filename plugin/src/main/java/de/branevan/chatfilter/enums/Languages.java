package de.branevan.chatfilter.enums;

/**
 * The language of the plugin's texts. OWN takes them from messages.yml.
 */
public enum Languages {
	ENGLISH, GERMAN, OWN
}
