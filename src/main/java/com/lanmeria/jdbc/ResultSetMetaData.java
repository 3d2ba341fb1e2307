/*
 * Answers JDBC result-set metadata questions for one sct4j.dataset. Column labels come from the
 * strings in dataset.h, and column types come from the t, s and g fields of the entries in
 * dataset.v. Each 1-based column argument is shifted to a 0-based index before lookup. The
 * class-name, type-code and type-name methods make the same decision on t and then s, so a new
 * value type must be added to all three to keep them consistent. Most other answers are fixed
 * values that ignore the dataset.
 */
package com.lanmeria.jdbc;

import com.lanmeria.sct4j;
import com.lanmeria.sct4j.val_info;

import java.sql.SQLException;
import java.sql.Types;

public class ResultSetMetaData implements java.sql.ResultSetMetaData
{
	sct4j.dataset dataset;

	/**
	 * Package-private, so only code in com.lanmeria.jdbc can build this metadata.
	 */
	ResultSetMetaData(sct4j.dataset dataset) 
	{
		this.dataset = dataset;
	}

	@Override
	public String getCatalogName(int column) throws SQLException 
	{
		return "sdb";
	}

	@Override
	public String getColumnClassName(int column) throws SQLException
	{
		// For example, column 2 with t == dt_int and s == db_s4 maps to "java.lang.Integer". An
		// int whose s matches none of the four sizes, or a t that matches no branch, falls through
		// to the empty string at the end.
		int index = column - 1;
		
		if (dataset.v.get(index).t == val_info.dt_int)
		{
			if (dataset.v.get(index).s == val_info.db_s1)
				return "java.lang.Byte";
			else if (dataset.v.get(index).s == val_info.db_s2)
				return "java.lang.Short";
			else if (dataset.v.get(index).s == val_info.db_s4)
				return "java.lang.Integer";
			else if (dataset.v.get(index).s == val_info.db_s8)
				return "java.lang.Long";
		}
		else if (dataset.v.get(index).t == val_info.dt_float)
		{
			// Any float size other than db_s4 is reported as Double.
			return (dataset.v.get(index).s == val_info.db_s4) ? "java.lang.Float" : "java.lang.Double";
		}
		else if (dataset.v.get(index).t == val_info.dt_str)
			return "java.lang.String";
		else if (dataset.v.get(index).t == val_info.dt_date)
			return "java.sql.Date";
		else if (dataset.v.get(index).t == val_info.dt_time)
			return "java.sql.Time";
		else if (dataset.v.get(index).t == val_info.dt_datetime)
			return "java.sql.Timestamp";
		
		return "";
	}

	@Override
	public int getColumnCount() throws SQLException 
	{
		return dataset.h.size();
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException
	{
		// The width is the length of the header text, not of the data, so a column headed "id"
		// reports 2 whatever its values are.
		return dataset.h.get(column - 1).length();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException 
	{
		// Label and name come from the same header entry, so both always return the same text.
		return dataset.h.get(column - 1);
	}

	@Override
	public String getColumnName(int column) throws SQLException 
	{
		return dataset.h.get(column - 1);
	}

	@Override
	public int getColumnType(int column) throws SQLException
	{
		int index = column - 1;
		
		// Mirrors getColumnClassName: int sizes map to TINYINT through BIGINT, and a float with
		// db_s4 maps to FLOAT while any other float maps to DOUBLE. An unmatched case returns 0,
		// which equals Types.NULL.
		if (dataset.v.get(index).t == val_info.dt_int)
		{
			if (dataset.v.get(index).s == val_info.db_s1)
				return Types.TINYINT;
			else if (dataset.v.get(index).s == val_info.db_s2)
				return Types.SMALLINT;
			else if (dataset.v.get(index).s == val_info.db_s4)
				return Types.INTEGER;
			else if (dataset.v.get(index).s == val_info.db_s8)
				return Types.BIGINT;
		}
		else if (dataset.v.get(index).t == val_info.dt_float)
		{
			return (dataset.v.get(index).s == val_info.db_s4) ? Types.FLOAT : Types.DOUBLE;
		}
		else if (dataset.v.get(index).t == val_info.dt_str)
			return Types.VARCHAR;
		else if (dataset.v.get(index).t == val_info.dt_date)
			return Types.DATE;
		else if (dataset.v.get(index).t == val_info.dt_time)
			return Types.TIME;
		else if (dataset.v.get(index).t == val_info.dt_datetime)
			return Types.TIMESTAMP;
		
		return 0;
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException
	{
		int index = column - 1;
		
		if (dataset.v.get(index).t == val_info.dt_int)
		{
			// The UNSIGNED variant is chosen whenever g differs from ds_sign, so an int with s ==
			// db_s2 and any other g is named "SMALLINT UNSIGNED".
			if (dataset.v.get(index).s == val_info.db_s1)
				return (dataset.v.get(index).g == val_info.ds_sign) ? "TINYINT" : "TINYINT UNSIGNED";
			else if (dataset.v.get(index).s == val_info.db_s2)
				return (dataset.v.get(index).g == val_info.ds_sign) ? "SMALLINT" : "SMALLINT UNSIGNED";
			else if (dataset.v.get(index).s == val_info.db_s4)
				return (dataset.v.get(index).g == val_info.ds_sign) ? "INT" : "INT UNSIGNED";
			else if (dataset.v.get(index).s == val_info.db_s8)
				return (dataset.v.get(index).g == val_info.ds_sign) ? "BIGINT" : "BIGINT UNSIGNED";
		}
		else if (dataset.v.get(index).t == val_info.dt_float)
		{
			return (dataset.v.get(index).s == val_info.db_s4) ? "FLOAT" : "DOUBLE";
		}
		else if (dataset.v.get(index).t == val_info.dt_str)
			return "VARCHAR";
		else if (dataset.v.get(index).t == val_info.dt_date)
			return "DATE";
		else if (dataset.v.get(index).t == val_info.dt_time)
			return "TIME";
		else if (dataset.v.get(index).t == val_info.dt_datetime)
			return "TIMESTAMP";
		
		return "";
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return 0;
	}

	@Override
	public int getScale(int column) throws SQLException {
		return 0;
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return "";
	}

	@Override
	public String getTableName(int column) throws SQLException {
		return null;
	}
	
	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return true;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// Every column is reported as not nullable, regardless of the data.
		return columnNoNulls;
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		
		// With no dataset this answers false, while the other dataset-based methods read the field
		// directly.
		if (dataset == null)
			return false;
		
		// Uses the same g test as getColumnTypeName, so the two answers agree for integer columns.
		if (dataset.v.get(column-1).g == val_info.ds_sign)
			return true;
		else
			return false;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

}
