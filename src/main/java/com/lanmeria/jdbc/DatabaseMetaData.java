/*
 * Answers JDBC table and column listings by sending text commands through the owning Connection
 * and packing the replies into in-memory sct4j datasets, which callers read through this package's
 * ResultSet. getTables and getColumns both call tables(), which runs "show tables" and keeps the
 * names that matches() accepts. getColumns then runs "fields_of" for each kept table and reads the
 * column types through ResultSetMetaData. dataset() must be called first to fix the headers and
 * their types, and add() then appends rows whose values follow that same column order. Catalog and
 * schema arguments are not read: each row reports catalog "sdb" and an empty schema.
 */
package com.lanmeria.jdbc;

import com.lanmeria.sct4j;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class DatabaseMetaData implements java.sql.DatabaseMetaData
{
	/**
	 * Owning connection, used for two things: running commands through exec, and, through its
	 * client field, acting as the outer instance from which the nested sct4j classes dataset,
	 * val_info and row are created.
	 */
	Connection connection;

	/**
	 * Package-private, so only code in this package creates these; the connection is stored as
	 * given, with no null check.
	 */
	DatabaseMetaData(Connection connection)
	{
		this.connection = connection;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String types[]) throws SQLException
	{
		// The column order here fixes the value order of every add() call below: catalog, schema,
		// name, type.
		sct4j.dataset result = dataset("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE");
		// catalog, schemaPattern and types are never read; each name that tables() keeps becomes
		// one row tagged "TABLE", and a null tableNamePattern lists every name that show tables
		// returned.
		for (String table : tables(tableNamePattern))
			add(result, "sdb", "", table, "TABLE");
		// Rows appear in the order show tables gave them, and the returned cursor sits before the
		// first row.
		return new ResultSet(result);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		// DATA_TYPE is the only int column, because dataset() gives it that type; the other five
		// are strings.
		sct4j.dataset result = dataset("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME");
		for (String table : tables(tableNamePattern))
		{
			// One server round trip per matching table; the table name is appended to the command
			// text after a single space.
			sct4j.dataset fields = connection.exec("fields_of " + table);
			// Type codes and names come from ResultSetMetaData built over the fields reply, so
			// DATA_TYPE and TYPE_NAME follow that class's mapping of the reply's column info.
			ResultSetMetaData metaData = new ResultSetMetaData(fields);
			// JDBC metadata indexes from 1 while col_name indexes from 0, so i runs from 1 to
			// cols() and names are read at i - 1. For example, for fields id, name the first pass
			// reads getColumnType(1) alongside col_name(0) = id.
			for (int i = 1; i <= fields.cols(); i++)
			{
				if (matches(fields.col_name(i - 1), columnNamePattern))
					add(result, "sdb", "", table, fields.col_name(i - 1), metaData.getColumnType(i), metaData.getColumnTypeName(i));
			}
		}
		return new ResultSet(result);
	}

	// the tables that show tables gives and the pattern matches
	List<String> tables(String tableNamePattern) throws SQLException
	{
		// The full list is fetched on every call and filtered here; only column 0 of each reply
		// row is taken as the name.
		sct4j.dataset all = connection.exec("show tables");
		List<String> tables = new ArrayList<String>();
		for (int i = 0; i < all.rows(); i++)
		{
			if (matches(all.as_string(i, 0), tableNamePattern))
				tables.add(all.as_string(i, 0));
		}
		// Order follows the reply rows; an empty reply or a pattern that matches nothing gives an
		// empty list, not null.
		return tables;
	}

	// a JDBC name pattern: % any run, _ one character, null all
	static boolean matches(String name, String pattern)
	{
		// Pattern.quote wraps the whole pattern in \Q...\E so regex metacharacters stay literal,
		// and each wildcard closes the quote, inserts its regex and reopens it. For example,
		// "t_s%" becomes \Qt\E.\Qs\E.*\Q\E, which String.matches tests against the whole name:
		// "test" matches, but "atest" does not. No escape character is recognized, so a literal %
		// or _ cannot be requested.
		return pattern == null || name.matches(Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
	}

	// a dataset of string columns, but DATA_TYPE, an int
	sct4j.dataset dataset(String... columns)
	{
		// Created through the connection's client because dataset, val_info and row are inner
		// classes that need an outer instance of the client's class.
		sct4j.dataset result = connection.client.new dataset();
		for (String column : columns)
		{
			sct4j.val_info info = connection.client.new val_info();
			// s and t are set from the same test, so each column gets either the db_s4/dt_int pair
			// or the db_un/dt_str pair; any header not spelled exactly DATA_TYPE gets the string
			// pair.
			info.s = column.equals("DATA_TYPE") ? sct4j.val_info.db_s4 : sct4j.val_info.db_un;
			info.t = column.equals("DATA_TYPE") ? sct4j.val_info.dt_int : sct4j.val_info.dt_str;
			// h and v are appended in step, so header i and its value info share index i.
			result.h.add(column);
			result.v.add(info);
		}
		return result;
	}

	/**
	 * Appends one row without checking that the number or types of values match the headers;
	 * callers must pass values in the order given to dataset().
	 */
	void add(sct4j.dataset result, Object... values)
	{
		sct4j.row row = connection.client.new row();
		// Ids start at 1 and follow insertion order, so the third row added gets id 3.
		row.id = result.r.size() + 1;
		// Copied into a new ArrayList so the row owns a growable list that is separate from the
		// varargs array.
		row.d = new ArrayList<Object>(Arrays.asList(values));
		result.r.add(row);
	}

	/**
	 * From here to the end, each method returns a fixed false, null or 0 without contacting the
	 * server. As a result, capability probes report nothing as supported, and identity getters
	 * such as getURL, getDriverName and getDatabaseProductName give null.
	 */
	public boolean allProceduresAreCallable() { return false; }
	public boolean allTablesAreSelectable() { return false; }
	public String getURL() { return null; }
	public String getUserName() { return null; }
	public boolean isReadOnly() { return false; }
	public boolean nullsAreSortedHigh() { return false; }
	public boolean nullsAreSortedLow() { return false; }
	public boolean nullsAreSortedAtStart() { return false; }
	public boolean nullsAreSortedAtEnd() { return false; }
	public String getDatabaseProductName() { return null; }
	public String getDatabaseProductVersion() { return null; }
	public String getDriverName() { return null; }
	public String getDriverVersion() { return null; }
	public int getDriverMajorVersion() { return 0; }
	public int getDriverMinorVersion() { return 0; }
	public boolean usesLocalFiles() { return false; }
	public boolean usesLocalFilePerTable() { return false; }
	public boolean supportsMixedCaseIdentifiers() { return false; }
	public boolean storesUpperCaseIdentifiers() { return false; }
	public boolean storesLowerCaseIdentifiers() { return false; }
	public boolean storesMixedCaseIdentifiers() { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() { return false; }
	public String getIdentifierQuoteString() { return null; }
	public String getSQLKeywords() { return null; }
	public String getNumericFunctions() { return null; }
	public String getStringFunctions() { return null; }
	public String getSystemFunctions() { return null; }
	public String getTimeDateFunctions() { return null; }
	public String getSearchStringEscape() { return null; }
	public String getExtraNameCharacters() { return null; }
	public boolean supportsAlterTableWithAddColumn() { return false; }
	public boolean supportsAlterTableWithDropColumn() { return false; }
	public boolean supportsColumnAliasing() { return false; }
	public boolean nullPlusNonNullIsNull() { return false; }
	public boolean supportsConvert() { return false; }
	public boolean supportsConvert(int fromType, int toType) { return false; }
	public boolean supportsTableCorrelationNames() { return false; }
	public boolean supportsDifferentTableCorrelationNames() { return false; }
	public boolean supportsExpressionsInOrderBy() { return false; }
	public boolean supportsOrderByUnrelated() { return false; }
	public boolean supportsGroupBy() { return false; }
	public boolean supportsGroupByUnrelated() { return false; }
	public boolean supportsGroupByBeyondSelect() { return false; }
	public boolean supportsLikeEscapeClause() { return false; }
	public boolean supportsMultipleResultSets() { return false; }
	public boolean supportsMultipleTransactions() { return false; }
	public boolean supportsNonNullableColumns() { return false; }
	public boolean supportsMinimumSQLGrammar() { return false; }
	public boolean supportsCoreSQLGrammar() { return false; }
	public boolean supportsExtendedSQLGrammar() { return false; }
	public boolean supportsANSI92EntryLevelSQL() { return false; }
	public boolean supportsANSI92IntermediateSQL() { return false; }
	public boolean supportsANSI92FullSQL() { return false; }
	public boolean supportsIntegrityEnhancementFacility() { return false; }
	public boolean supportsOuterJoins() { return false; }
	public boolean supportsFullOuterJoins() { return false; }
	public boolean supportsLimitedOuterJoins() { return false; }
	public String getSchemaTerm() { return null; }
	public String getProcedureTerm() { return null; }
	public String getCatalogTerm() { return null; }
	public boolean isCatalogAtStart() { return false; }
	public String getCatalogSeparator() { return null; }
	public boolean supportsSchemasInDataManipulation() { return false; }
	public boolean supportsSchemasInProcedureCalls() { return false; }
	public boolean supportsSchemasInTableDefinitions() { return false; }
	public boolean supportsSchemasInIndexDefinitions() { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
	public boolean supportsCatalogsInDataManipulation() { return false; }
	public boolean supportsCatalogsInProcedureCalls() { return false; }
	public boolean supportsCatalogsInTableDefinitions() { return false; }
	public boolean supportsCatalogsInIndexDefinitions() { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
	public boolean supportsPositionedDelete() { return false; }
	public boolean supportsPositionedUpdate() { return false; }
	public boolean supportsSelectForUpdate() { return false; }
	public boolean supportsStoredProcedures() { return false; }
	public boolean supportsSubqueriesInComparisons() { return false; }
	public boolean supportsSubqueriesInExists() { return false; }
	public boolean supportsSubqueriesInIns() { return false; }
	public boolean supportsSubqueriesInQuantifieds() { return false; }
	public boolean supportsCorrelatedSubqueries() { return false; }
	public boolean supportsUnion() { return false; }
	public boolean supportsUnionAll() { return false; }
	public boolean supportsOpenCursorsAcrossCommit() { return false; }
	public boolean supportsOpenCursorsAcrossRollback() { return false; }
	public boolean supportsOpenStatementsAcrossCommit() { return false; }
	public boolean supportsOpenStatementsAcrossRollback() { return false; }
	public int getMaxBinaryLiteralLength() { return 0; }
	public int getMaxCharLiteralLength() { return 0; }
	public int getMaxColumnNameLength() { return 0; }
	public int getMaxColumnsInGroupBy() { return 0; }
	public int getMaxColumnsInIndex() { return 0; }
	public int getMaxColumnsInOrderBy() { return 0; }
	public int getMaxColumnsInSelect() { return 0; }
	public int getMaxColumnsInTable() { return 0; }
	public int getMaxConnections() { return 0; }
	public int getMaxCursorNameLength() { return 0; }
	public int getMaxIndexLength() { return 0; }
	public int getMaxSchemaNameLength() { return 0; }
	public int getMaxProcedureNameLength() { return 0; }
	public int getMaxCatalogNameLength() { return 0; }
	public int getMaxRowSize() { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() { return false; }
	public int getMaxStatementLength() { return 0; }
	public int getMaxStatements() { return 0; }
	public int getMaxTableNameLength() { return 0; }
	public int getMaxTablesInSelect() { return 0; }
	public int getMaxUserNameLength() { return 0; }
	public int getDefaultTransactionIsolation() { return 0; }
	public boolean supportsTransactions() { return false; }
	public boolean supportsTransactionIsolationLevel(int level) { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
	public boolean supportsDataManipulationTransactionsOnly() { return false; }
	public boolean dataDefinitionCausesTransactionCommit() { return false; }
	public boolean dataDefinitionIgnoredInTransactions() { return false; }
	/**
	 * These metadata queries return null rather than an empty ResultSet, so a caller must check
	 * for null before calling next().
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) { return null; }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) { return null; }
	public ResultSet getSchemas() { return null; }
	public ResultSet getCatalogs() { return null; }
	public ResultSet getTableTypes() { return null; }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) { return null; }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) { return null; }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) { return null; }
	public ResultSet getVersionColumns(String catalog, String schema, String table) { return null; }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) { return null; }
	public ResultSet getImportedKeys(String catalog, String schema, String table) { return null; }
	public ResultSet getExportedKeys(String catalog, String schema, String table) { return null; }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) { return null; }
	public ResultSet getTypeInfo() { return null; }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) { return null; }
	public boolean supportsResultSetType(int type) { return false; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) { return false; }
	public boolean ownUpdatesAreVisible(int type) { return false; }
	public boolean ownDeletesAreVisible(int type) { return false; }
	public boolean ownInsertsAreVisible(int type) { return false; }
	public boolean othersUpdatesAreVisible(int type) { return false; }
	public boolean othersDeletesAreVisible(int type) { return false; }
	public boolean othersInsertsAreVisible(int type) { return false; }
	public boolean updatesAreDetected(int type) { return false; }
	public boolean deletesAreDetected(int type) { return false; }
	public boolean insertsAreDetected(int type) { return false; }
	public boolean supportsBatchUpdates() { return false; }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) { return null; }
	public boolean supportsSavepoints() { return false; }
	public boolean supportsNamedParameters() { return false; }
	public boolean supportsMultipleOpenResults() { return false; }
	public boolean supportsGetGeneratedKeys() { return false; }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) { return null; }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) { return null; }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) { return null; }
	public boolean supportsResultSetHoldability(int holdability) { return false; }
	public int getResultSetHoldability() { return 0; }
	public int getDatabaseMajorVersion() { return 0; }
	public int getDatabaseMinorVersion() { return 0; }
	public int getJDBCMajorVersion() { return 0; }
	public int getJDBCMinorVersion() { return 0; }
	public int getSQLStateType() { return 0; }
	public boolean locatorsUpdateCopy() { return false; }
	public boolean supportsStatementPooling() { return false; }
	public RowIdLifetime getRowIdLifetime() { return null; }
	public ResultSet getSchemas(String catalog, String schemaPattern) { return null; }
	public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
	public boolean autoCommitFailureClosesAllResultSets() { return false; }
	public ResultSet getClientInfoProperties() { return null; }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) { return null; }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) { return null; }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) { return null; }
	public boolean generatedKeyAlwaysReturned() { return false; }
	/**
	 * unwrap returns null and isWrapperFor returns false for any interface asked about.
	 */
	public <T> T unwrap(Class<T> iface) { return null; }
	public boolean isWrapperFor(Class<?> iface) { return false; }
}
