package brivomex.util;

/**
 * The program's modules, as the bits of the number stored with the licence data.
 */
public class Modules {

    public static final int INVOICES = 1;
    public static final int ESTIMATES = 2;
    public static final int PAYMENTS = 4;
    public static final int STOCK = 8;

    /**
     * Every module this program has.
     */
    public int getModules() {
        return INVOICES | ESTIMATES | PAYMENTS | STOCK;
    }
}
