/*
 * Implements a JDBC driver for URLs that begin with "jdbc:sct:". It takes the host and an optional
 * port from the URL, plus the user and password properties, and passes them to a Connection from
 * this package. It returns null when the prefix, the URL shape or Connection.connect fails.
 */
package com.lanmeria.jdbc;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override	
	public Connection connect(String url, Properties info) throws SQLException
	{	
		// Returning null rather than throwing tells DriverManager this driver does not own the
		// URL.
		if (!acceptsURL(url))
			return null;
		// Splitting on ':' turns "jdbc:sct:host:6000" into 4 parts with port 6000, and
		// "jdbc:sct:host" into 3 parts with the default 55555. Any other count returns null, and a
		// non-numeric port makes Integer.valueOf throw NumberFormatException.
		String arr[] = url.split(":");
		int port = 55555;
		
		if (arr.length == 4)
		{
			port = Integer.valueOf(arr[3]);
		}
		else if (arr.length == 3)
		{
			port = 55555;
		}
		else
			return null;
		
		String ip = arr[2];
		
		String user = info.getProperty("user");
		String password = info.getProperty("password");
		
		Connection conn = new Connection();
		boolean ret = conn.connect(ip, port, user, password);
		if (!ret)
			return null;	
		
		return conn;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException
	{
		if (!url.startsWith("jdbc:sct:"))
			return false;
		
		return true;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 0;
	}

	@Override
	public int getMinorVersion() {
		// Together with getMajorVersion, this reports driver version 0.3.
		return 3;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

}
