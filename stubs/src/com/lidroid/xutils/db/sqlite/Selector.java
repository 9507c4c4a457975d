// Replacement for xUtils 2's com.lidroid.xutils.db.sqlite.Selector, written for this project from the app's calls.
package com.lidroid.xutils.db.sqlite;

/**
 * Which entities DbUtils.findAll reads: every row of the entity's table.
 */
public class Selector {

	private final Class<?> entityType;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}
}
