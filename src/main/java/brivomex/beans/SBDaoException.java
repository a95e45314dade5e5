package brivomex.beans;

/**
 * A failure of the beans' data access, declared by their static finders next to SQLException.
 */
public class SBDaoException extends Exception {

    public SBDaoException(String message) {
        super(message);
    }

    public SBDaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
