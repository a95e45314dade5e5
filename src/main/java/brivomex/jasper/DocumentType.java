package brivomex.jasper;

import java.io.File;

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
    static String compile(String base) {
        File source = new File(base + ".jrxml");
        File compiled = new File(base + ".jasper");
        if (source.isFile() && (!compiled.isFile() || compiled.lastModified() < source.lastModified())) {
            try {
                JasperCompileManager.compileReportToFile(source.getPath(), compiled.getPath());
            } catch (JRException e) {
                e.printStackTrace();
            }
        }
        return base;
    }
}
