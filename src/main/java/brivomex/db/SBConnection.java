package brivomex.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

/**
 * Holds the ORMLite connection source of one company's database.
 */
public class SBConnection {

    public JdbcConnectionSource connection;

    public SBConnection(JdbcConnectionSource connection) {
        this.connection = connection;
    }

    public JdbcConnectionSource getConnection() {
        return connection;
    }
}
