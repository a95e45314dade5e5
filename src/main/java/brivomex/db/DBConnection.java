package brivomex.db;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.sqlite.Function;

import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.jdbc.JdbcDatabaseConnection;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.support.DatabaseConnection;

import brivomex.SBConstants;

/**
 * Opens a company's SQLite file, dbHost/companyName/brivomex.db. SQLite has no CHARINDEX, which
 * the raw queries call, so every connection gets it: CHARINDEX(needle, haystack) is the 1-based
 * position of needle in haystack, 0 when absent.
 */
public class DBConnection {

    public static JdbcConnectionSource connect(String dbHost, String companyName) throws SQLException {
        File file = new File(new File(dbHost, companyName), SBConstants.databaseFileName);
        return new JdbcConnectionSource("jdbc:sqlite:" + file.getPath()) {
            @Override
            protected DatabaseConnection makeConnection(Logger logger) throws SQLException {
                DatabaseConnection connection = super.makeConnection(logger);
                Connection sqlConnection = ((JdbcDatabaseConnection) connection).getInternalConnection();
                Function.create(sqlConnection, "CHARINDEX", new Function() {
                    @Override
                    protected void xFunc() throws SQLException {
                        String needle = value_text(0);
                        String haystack = value_text(1);
                        result(needle == null || haystack == null ? 0 : haystack.indexOf(needle) + 1);
                    }
                });
                return connection;
            }
        };
    }
}
