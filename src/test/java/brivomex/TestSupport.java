package brivomex;

import java.io.File;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.State;

/**
 * A fresh company for each test, in a folder of its own under the companies directory, loaded as
 * the program loads one. The folders are removed, and sb.properties restored, when the tests end.
 */
public class TestSupport {

    private static int count;

    static {
        // Loading a company remembers it in sb.properties: the user's settings come back at the end.
        String last = Common.settings.getProperty("company");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                if (last == null) {
                    Common.settings.remove("company");
                } else {
                    Common.settings.setProperty("company", last);
                }
                Common.settings.store(new java.io.FileOutputStream(SBConstants.propertiesFilePath), null);
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }));
    }

    public static Company newCompany() throws Exception {
        Company company = Common.createCompany("Test " + ProcessHandle.current().pid() + "-" + (++count));
        File folder = new File(Common.dbHost, company.getName());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder)));
        Common.loadCompany(company, false, true);
        State state = new State();
        state.setCity("Springfield");
        state.setState("Illinois");
        state.setCountry("United States of America");
        State.insert(Common.connection.getConnection(), state);
        CompanyDetails details = new CompanyDetails();
        details.setName(company.getName());
        details.setCity("Springfield");
        details.setState(state);
        details.setCurrency(Currency.findByName(Common.connection.getConnection(), "United States dollar"));
        CompanyDetails.insert(Common.connection.getConnection(), details);
        Common.loadCompany(company, false, false);
        Common.country = state.getCountry();
        return company;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
