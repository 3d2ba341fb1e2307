/*
 * Command-line check of the driver that registers it and connects with the URL from the first
 * argument or a default host-only URL. It prints table and column metadata for a table named
 * "test", then runs one query and prints four typed columns for each row. Exceptions are printed,
 * and the statement and connection are closed in finally.
 */
package com.lanmeria.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class jdbc_test 
{
	public static void main(String[] args) throws Exception 
	{
		Driver driver = new Driver();
		DriverManager.registerDriver(driver);
		
		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		
		try
		{
		    Class.forName("com.lanmeria.jdbc.Driver"); 
		    // The default URL names only a host, so Driver.connect uses port 55555; the two
		    // strings become the user and password properties.
		    conn = DriverManager.getConnection((args.length > 0) ? args[0] : "jdbc:sct:192.168.5.10", "user", "user");
		    
		    DatabaseMetaData metaData =  conn.getMetaData();
		    // In the JDBC getTables layout, column 3 is TABLE_NAME and column 4 is TABLE_TYPE.
		    ResultSet rs = metaData.getTables("sdb", "", "test", null);
		    while (rs != null && rs.next())
		    {
		    	System.out.print(rs.getString(3) + " ");
		    	System.out.println(rs.getString(4));
		    }
		    
		    // In the getColumns layout, column 4 is COLUMN_NAME and column 6 is TYPE_NAME.
		    rs = metaData.getColumns("sdb", "", "test", "id");
		    while (rs != null && rs.next())
		    {
		    	System.out.print(rs.getString(4) + " ");
		    	System.out.println(rs.getString(6));
		    }

		    stmt = conn.createStatement(); 
            String sql = "select * from test where first 2;"; 
            rs = stmt.executeQuery(sql);
            while (rs != null && rs.next())
            {
            	System.out.print(rs.getInt("id") + " ");
            	System.out.print(rs.getString("name") + " ");
            	System.out.print(rs.getDate("dt") + " ");
            	System.out.println(rs.getFloat("val") + " ");
            }
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();
		}
		finally 
		{ 
			// The statement is closed before its connection. Because these closes sit outside the
			// try, an exception from either one leaves main.
			if (stmt != null)
			{
				stmt.close();
			}
			
			if (conn != null)
			{
				conn.close();
			}
		} 
	}
}
