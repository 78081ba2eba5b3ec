package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for xUtils' Selector (working replacement): a query on one entity table, built as
 * parameterised SQL; DbUtils.findAll runs it.
 */
public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		// Here where() adds its condition to any earlier ones with AND, just as and() does; in
		// xUtils, where() replaces any condition set before it.
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append('"').append(column).append('"');
		if (value == null) {
			where.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
		} else {
			where.append(' ').append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String toSql(String table) {
		return "SELECT * FROM \"" + table + "\"" + (where.length() > 0 ? " WHERE " + where : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "");
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	/** The text a value is stored as (booleans as 1/0, dates as milliseconds). */
	public static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return value.toString();
	}
}
