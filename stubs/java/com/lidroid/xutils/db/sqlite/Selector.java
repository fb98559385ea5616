// Stand-in for xUtils 2 (com.lidroid.xutils) Selector.
package com.lidroid.xutils.db.sqlite;

/**
 * Has no orderBy, limit or offset, unlike the xUtils Selector.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = where == null ? WhereBuilder.b(column, op, value) : where.and(column, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}
}
