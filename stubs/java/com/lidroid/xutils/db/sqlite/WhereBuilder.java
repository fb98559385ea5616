// Stand-in for xUtils 2 (com.lidroid.xutils) WhereBuilder: a WHERE clause with ? parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0)
			sql.append(" AND ");
		sql.append('"').append(column).append("\" ").append(op).append(" ?");
		// Null is bound as the text "null" here; xUtils 2 writes IS NULL for "=".
		args.add(String.valueOf(value));
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
