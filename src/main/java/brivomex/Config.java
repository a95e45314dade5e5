/*
 * Reads and writes the name/value rows of the company's config table with plain JDBC statements on
 * a connection borrowed from ORMLite and released after each call. The connection source is fixed
 * when the object is built, so Common.loadCompany builds a new instance after switching
 * Common.connection. Database errors are printed and never thrown.
 */
package brivomex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.j256.ormlite.jdbc.JdbcDatabaseConnection;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

/**
 * The loaded company's settings, the name/value rows of its config table. Built from
 * Common.connection as it is when constructed.
 */
public class Config {

    /**
     * Captured once: if Common.connection changes later, this instance still reads the company it
     * was built for.
     */
    private final ConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Returns the stored value, or "" when the key has none, so callers may compare it with
     * equals.
     */
    public String getValue(String key) {
        try {
            // Every call borrows its own connection and gives it back in the finally below, even
            // when the statement fails.
            DatabaseConnection connection = connectionSource.getReadWriteConnection();
            try {
                PreparedStatement statement = sqlConnection(connection).prepareStatement(
                        "SELECT value FROM config WHERE name = ?");
                statement.setString(1, key);
                ResultSet result = statement.executeQuery();
                // A missing row and a stored null both end up as "" on the next line.
                String value = result.next() ? result.getString(1) : null;
                statement.close();
                return value == null ? "" : value;
            } finally {
                connectionSource.releaseConnection(connection);
            }
        } catch (SQLException ex) {
            // A failed read also returns "", so callers cannot tell an error from an unset key.
            ex.printStackTrace();
            return "";
        }
    }

    public void setValue(String key, String value) {
        try {
            DatabaseConnection connection = connectionSource.getReadWriteConnection();
            try {
                PreparedStatement statement = sqlConnection(connection).prepareStatement(
                        "INSERT OR REPLACE INTO config (name, value) VALUES (?, ?)");
                statement.setString(1, key);
                statement.setString(2, value);
                statement.executeUpdate();
                statement.close();
            } finally {
                connectionSource.releaseConnection(connection);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private static Connection sqlConnection(DatabaseConnection connection) {
        // The cast needs the JDBC-backed connection that ORMLite's JDBC source hands out.
        return ((JdbcDatabaseConnection) connection).getInternalConnection();
    }
}
