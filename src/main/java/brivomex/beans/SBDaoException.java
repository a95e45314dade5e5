package brivomex.beans;

/**
 * A failure of the beans' data access, declared by their static finders next to SQLException.
 */
public class SBDaoException extends Exception {
}
