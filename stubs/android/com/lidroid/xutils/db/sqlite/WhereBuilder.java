/* Stand-in for xUtils 2's WhereBuilder: one `column op ?` condition whose value is bound as a parameter. */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
	private static final List<String> OPS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=", "like", "LIKE");
	private final String sql;
	private final String value;

	private WhereBuilder(String column, String op, Object value) {
		// This stub throws for any other operator, while xUtils 2 also accepts IN and BETWEEN.
		if (!column.matches("\\w+") || !OPS.contains(op)) {
			throw new IllegalArgumentException(column + " " + op);
		}
		sql = "\"" + column + "\" " + op + " ?";
		this.value = String.valueOf(value);
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		return new String[] { value };
	}
}
