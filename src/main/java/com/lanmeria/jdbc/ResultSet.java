/*
 * Presents an in-memory sct4j dataset as a forward-only, read-only JDBC cursor. The row field is
 * the only state that changes: next() advances it, and every typed getter reads the cell at that
 * row through getObject, which turns the 1-based JDBC column index into a 0-based position in the
 * row's value list. The getters that take a label first resolve it through findColumn and then
 * call the index versions, so both forms convert values the same way. Typed getters cast or narrow
 * the stored object rather than parse text, and most of the rest of the interface returns fixed
 * values or does nothing.
 */
package com.lanmeria.jdbc;

import com.lanmeria.sct4j;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Calendar;

public class ResultSet implements java.sql.ResultSet
{
	/**
	 * Source rows, never modified by this class; the same dataset backs every ResultSetMetaData
	 * that getMetaData creates.
	 */
	sct4j.dataset dataset;
	/**
	 * Cursor index into the dataset: -1 means before the first row, so the first next() moves it
	 * to 0.
	 */
	int row = -1;

	/**
	 * Package-private; DatabaseMetaData creates these from datasets it builds itself.
	 */
	ResultSet(sct4j.dataset dataset)
	{
		this.dataset = dataset;
	}

	@Override
	public boolean next() throws SQLException {
		// Increments first, then compares. With 2 rows, successive calls give true (row 0), true
		// (row 1), then false (row 2). The index keeps rising on later calls and nothing resets
		// it, so a result set can be walked only once.
		return ++row < dataset.rows();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Creates a new metadata object on each call, built over the whole dataset, so it is
		// available before next() and also after the last row.
		return new ResultSetMetaData(dataset);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// Turns col_of's 0-based position into the 1-based JDBC index: with headers TABLE_CAT,
		// TABLE_SCHEM, TABLE_NAME, the label TABLE_NAME gives 2 + 1 = 3.
		return dataset.col_of(columnLabel) + 1;
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// Valid only after next() has returned true. columnIndex 1 reads element 0 of the row's
		// value list, and the object is returned as stored, with no conversion.
		return dataset.row_at(row).d.get(columnIndex - 1);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// Relies on the stored object's toString, so an Integer 1 reads as "1"; a null cell throws
		// NullPointerException instead of returning null.
		return getObject(columnIndex).toString();
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		// The cell must be a Number, or a ClassCastException is thrown; byteValue keeps only the
		// low 8 bits, so a stored int 300 reads as 44.
		return ((Number) getObject(columnIndex)).byteValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return ((Number) getObject(columnIndex)).shortValue();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		// intValue truncates floating values toward zero, so a stored 2.5 reads as 2.
		return ((Number) getObject(columnIndex)).intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return ((Number) getObject(columnIndex)).longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		// floatValue of a stored double may round, though 2.5 is exact and reads back as 2.5f.
		return ((Number) getObject(columnIndex)).floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return ((Number) getObject(columnIndex)).doubleValue();
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		// A plain cast: the cell must already be a java.sql.Date or null; a text value is not
		// parsed, and it raises ClassCastException.
		return (Date) getObject(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return (Time) getObject(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		// Timestamp does not extend java.sql.Date, so a cell holding a java.sql.Date fails this
		// cast.
		return (Timestamp) getObject(columnIndex);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		// Each label overload below resolves the label through findColumn, costing one col_of
		// lookup per call, and then calls its index version, so it follows the same cast and
		// narrowing rules.
		return getObject(findColumn(columnLabel));
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	/**
	 * From here on, methods do nothing or return a fixed value. close releases nothing, and
	 * wasNull is always false, so null cells cannot be detected this way.
	 */
	public void close() {}
	public boolean wasNull() { return false; }
	/**
	 * Returns false for every cell whatever it stores, unlike the typed getters above, which read
	 * the current row.
	 */
	public boolean getBoolean(int columnIndex) { return false; }
	public BigDecimal getBigDecimal(int columnIndex, int scale) { return null; }
	public byte[] getBytes(int columnIndex) { return null; }
	public InputStream getAsciiStream(int columnIndex) { return null; }
	public InputStream getUnicodeStream(int columnIndex) { return null; }
	public InputStream getBinaryStream(int columnIndex) { return null; }
	public boolean getBoolean(String columnLabel) { return false; }
	public BigDecimal getBigDecimal(String columnLabel, int scale) { return null; }
	public byte[] getBytes(String columnLabel) { return null; }
	public InputStream getAsciiStream(String columnLabel) { return null; }
	public InputStream getUnicodeStream(String columnLabel) { return null; }
	public InputStream getBinaryStream(String columnLabel) { return null; }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() {}
	public String getCursorName() { return null; }
	public Reader getCharacterStream(int columnIndex) { return null; }
	public Reader getCharacterStream(String columnLabel) { return null; }
	public BigDecimal getBigDecimal(int columnIndex) { return null; }
	public BigDecimal getBigDecimal(String columnLabel) { return null; }
	/**
	 * Position queries and moves ignore row: isAfterLast stays false even after next() has
	 * returned false, getRow reports 0, and first, last, absolute, relative and previous leave the
	 * cursor where it is and return false.
	 */
	public boolean isBeforeFirst() { return false; }
	public boolean isAfterLast() { return false; }
	public boolean isFirst() { return false; }
	public boolean isLast() { return false; }
	public void beforeFirst() {}
	public void afterLast() {}
	public boolean first() { return false; }
	public boolean last() { return false; }
	public int getRow() { return 0; }
	public boolean absolute(int row) { return false; }
	public boolean relative(int rows) { return false; }
	public boolean previous() { return false; }
	public void setFetchDirection(int direction) {}
	public int getFetchDirection() { return 0; }
	public void setFetchSize(int rows) {}
	public int getFetchSize() { return 0; }
	public int getType() { return 0; }
	public int getConcurrency() { return 0; }
	public boolean rowUpdated() { return false; }
	public boolean rowInserted() { return false; }
	public boolean rowDeleted() { return false; }
	/**
	 * The update methods discard their arguments, so the dataset is never changed through this
	 * class.
	 */
	public void updateNull(int columnIndex) {}
	public void updateBoolean(int columnIndex, boolean x) {}
	public void updateByte(int columnIndex, byte x) {}
	public void updateShort(int columnIndex, short x) {}
	public void updateInt(int columnIndex, int x) {}
	public void updateLong(int columnIndex, long x) {}
	public void updateFloat(int columnIndex, float x) {}
	public void updateDouble(int columnIndex, double x) {}
	public void updateBigDecimal(int columnIndex, BigDecimal x) {}
	public void updateString(int columnIndex, String x) {}
	public void updateBytes(int columnIndex, byte x[]) {}
	public void updateDate(int columnIndex, Date x) {}
	public void updateTime(int columnIndex, Time x) {}
	public void updateTimestamp(int columnIndex, Timestamp x) {}
	public void updateAsciiStream(int columnIndex, InputStream x, int length) {}
	public void updateBinaryStream(int columnIndex, InputStream x, int length) {}
	public void updateCharacterStream(int columnIndex, Reader x, int length) {}
	public void updateObject(int columnIndex, Object x, int scaleOrLength) {}
	public void updateObject(int columnIndex, Object x) {}
	public void updateNull(String columnLabel) {}
	public void updateBoolean(String columnLabel, boolean x) {}
	public void updateByte(String columnLabel, byte x) {}
	public void updateShort(String columnLabel, short x) {}
	public void updateInt(String columnLabel, int x) {}
	public void updateLong(String columnLabel, long x) {}
	public void updateFloat(String columnLabel, float x) {}
	public void updateDouble(String columnLabel, double x) {}
	public void updateBigDecimal(String columnLabel, BigDecimal x) {}
	public void updateString(String columnLabel, String x) {}
	public void updateBytes(String columnLabel, byte x[]) {}
	public void updateDate(String columnLabel, Date x) {}
	public void updateTime(String columnLabel, Time x) {}
	public void updateTimestamp(String columnLabel, Timestamp x) {}
	public void updateAsciiStream(String columnLabel, InputStream x, int length) {}
	public void updateBinaryStream(String columnLabel, InputStream x, int length) {}
	public void updateCharacterStream(String columnLabel, Reader reader, int length) {}
	public void updateObject(String columnLabel, Object x, int scaleOrLength) {}
	public void updateObject(String columnLabel, Object x) {}
	public void insertRow() {}
	public void updateRow() {}
	public void deleteRow() {}
	public void refreshRow() {}
	public void cancelRowUpdates() {}
	public void moveToInsertRow() {}
	public void moveToCurrentRow() {}
	public Statement getStatement() { return null; }
	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) { return null; }
	public Ref getRef(int columnIndex) { return null; }
	public Blob getBlob(int columnIndex) { return null; }
	public Clob getClob(int columnIndex) { return null; }
	public Array getArray(int columnIndex) { return null; }
	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) { return null; }
	public Ref getRef(String columnLabel) { return null; }
	public Blob getBlob(String columnLabel) { return null; }
	public Clob getClob(String columnLabel) { return null; }
	public Array getArray(String columnLabel) { return null; }
	/**
	 * The Calendar overloads return null instead of reading the cell as the plain getDate, getTime
	 * and getTimestamp do.
	 */
	public Date getDate(int columnIndex, Calendar cal) { return null; }
	public Date getDate(String columnLabel, Calendar cal) { return null; }
	public Time getTime(int columnIndex, Calendar cal) { return null; }
	public Time getTime(String columnLabel, Calendar cal) { return null; }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) { return null; }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) { return null; }
	public java.net.URL getURL(int columnIndex) { return null; }
	public java.net.URL getURL(String columnLabel) { return null; }
	public void updateRef(int columnIndex, Ref x) {}
	public void updateRef(String columnLabel, Ref x) {}
	public void updateBlob(int columnIndex, Blob x) {}
	public void updateBlob(String columnLabel, Blob x) {}
	public void updateClob(int columnIndex, Clob x) {}
	public void updateClob(String columnLabel, Clob x) {}
	public void updateArray(int columnIndex, Array x) {}
	public void updateArray(String columnLabel, Array x) {}
	public RowId getRowId(int columnIndex) { return null; }
	public RowId getRowId(String columnLabel) { return null; }
	public void updateRowId(int columnIndex, RowId x) {}
	public void updateRowId(String columnLabel, RowId x) {}
	public int getHoldability() { return 0; }
	public boolean isClosed() { return false; }
	public void updateNString(int columnIndex, String nString) {}
	public void updateNString(String columnLabel, String nString) {}
	public void updateNClob(int columnIndex, NClob nClob) {}
	public void updateNClob(String columnLabel, NClob nClob) {}
	public NClob getNClob(int columnIndex) { return null; }
	public NClob getNClob(String columnLabel) { return null; }
	public SQLXML getSQLXML(int columnIndex) { return null; }
	public SQLXML getSQLXML(String columnLabel) { return null; }
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) {}
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) {}
	public String getNString(int columnIndex) { return null; }
	public String getNString(String columnLabel) { return null; }
	public Reader getNCharacterStream(int columnIndex) { return null; }
	public Reader getNCharacterStream(String columnLabel) { return null; }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) {}
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) {}
	public void updateAsciiStream(int columnIndex, InputStream x, long length) {}
	public void updateBinaryStream(int columnIndex, InputStream x, long length) {}
	public void updateCharacterStream(int columnIndex, Reader x, long length) {}
	public void updateAsciiStream(String columnLabel, InputStream x, long length) {}
	public void updateBinaryStream(String columnLabel, InputStream x, long length) {}
	public void updateCharacterStream(String columnLabel, Reader reader, long length) {}
	public void updateBlob(int columnIndex, InputStream inputStream, long length) {}
	public void updateBlob(String columnLabel, InputStream inputStream, long length) {}
	public void updateClob(int columnIndex, Reader reader, long length) {}
	public void updateClob(String columnLabel, Reader reader, long length) {}
	public void updateNClob(int columnIndex, Reader reader, long length) {}
	public void updateNClob(String columnLabel, Reader reader, long length) {}
	public void updateNCharacterStream(int columnIndex, Reader x) {}
	public void updateNCharacterStream(String columnLabel, Reader reader) {}
	public void updateAsciiStream(int columnIndex, InputStream x) {}
	public void updateBinaryStream(int columnIndex, InputStream x) {}
	public void updateCharacterStream(int columnIndex, Reader x) {}
	public void updateAsciiStream(String columnLabel, InputStream x) {}
	public void updateBinaryStream(String columnLabel, InputStream x) {}
	public void updateCharacterStream(String columnLabel, Reader reader) {}
	public void updateBlob(int columnIndex, InputStream inputStream) {}
	public void updateBlob(String columnLabel, InputStream inputStream) {}
	public void updateClob(int columnIndex, Reader reader) {}
	public void updateClob(String columnLabel, Reader reader) {}
	public void updateNClob(int columnIndex, Reader reader) {}
	public void updateNClob(String columnLabel, Reader reader) {}
	/**
	 * getObject with a target class returns null rather than converting the cell.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) { return null; }
	public <T> T getObject(String columnLabel, Class<T> type) { return null; }
	public <T> T unwrap(Class<T> iface) { return null; }
	public boolean isWrapperFor(Class<?> iface) { return false; }
}
