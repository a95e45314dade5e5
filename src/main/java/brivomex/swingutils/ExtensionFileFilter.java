/*
 * Lets a file chooser show every directory, so the user can browse folders. Files show only when
 * the name ends in a dot followed by one of the extensions, compared in lower case.
 */
package brivomex.swingutils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and the files with one of the given extensions, in any
 * case.
 */
public class ExtensionFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExtensionFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            // The dot is added here, so extensions are given without it. For example, "pdf"
            // matches "Report.PDF".
            if (name.endsWith("." + extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
