package brivomex;

import java.io.File;

/**
 * A company is a folder of its own under Common.dbHost, named after it, holding its database and
 * its logos. The test company is named SBConstants.testFirmaMarker and lives in
 * SBConstants.testCompanyDirectory.
 */
public class Company {

    private String name;

    public Company(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The company's logo folder, without a trailing separator.
     */
    public String getLogoPath() {
        File dir = SBConstants.testFirmaMarker.equals(name) ? new File(SBConstants.testCompanyDirectory)
                : new File(Common.dbHost, name);
        return new File(dir, "logos").getPath();
    }
}
