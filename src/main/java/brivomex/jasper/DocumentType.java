package brivomex.jasper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

import brivomex.Common;

/**
 * Page size to report templates. Names are returned without extension ("./template/a4"); the
 * .jrxml beside them is compiled to .jasper on first use, and again when it is newer. A layout
 * picks the title subreport ("a4_title_2"); a layout with no such file fails the fill.
 */
public enum DocumentType {

    A4("a4"), A5("a5"), LETTER("letter"), DOUBLE_A5("double_a5"), DEFAULT("default");

    private final String name;

    DocumentType(String name) {
        this.name = name;
    }

    /**
     * Main report; its "_h" variant, which repeats the title on every page, is compiled too.
     */
    public String getTemplate() {
        String base = Common.templateDirectory + name;
        compile(base + "_h");
        return compile(base);
    }

    public String getTemplate(int layout) {
        return getTemplate();
    }

    public String getTitleTemplate(int layout) {
        return compile(Common.templateDirectory + name + "_title_" + layout);
    }

    public String getBottomTemplate(int layout) {
        return compile(Common.templateDirectory + name + "_bottom");
    }

    /**
     * Compiles base.jrxml to base.jasper when the .jasper is missing or older. A missing .jrxml
     * is left to the fill, which then fails on the missing .jasper. Returns base.
     */
    static synchronized String compile(String base) {
        File source = new File(base + ".jrxml");
        File compiled = new File(base + ".jasper");
        if (source.isFile() && (!compiled.isFile() || compiled.lastModified() < source.lastModified())) {
            File part = null;
            try {
                // Written aside and moved in place, so a fill never reads a half-written file.
                part = File.createTempFile(compiled.getName(), ".part", compiled.getParentFile());
                JasperCompileManager.compileReportToFile(source.getPath(), part.getPath());
                replace(part, compiled);
            } catch (JRException | IOException e) {
                e.printStackTrace();
                if (part != null) {
                    part.delete();
                }
            }
        }
        return base;
    }

    static void replace(File part, File target) throws IOException {
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
