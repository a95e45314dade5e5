/*
 * Runs brivomex.Test.main with System.out captured and checks that it prints -1 and One Billion on
 * separate lines.
 */
package brivomex.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Test.main prints -1 and 1000000000 in words.
 */
public class WordsTest {

    @Test
    public void testMainPrintsMinusOneAndOneBillionInWords() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on and UTF-8 is used for both writing and reading, so the captured text
        // matches exactly.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            brivomex.Test.main(new String[0]);
        } finally {
            // System.out is restored in finally even if main throws, so later tests print
            // normally.
            System.setOut(out);
        }
        // Platform line separators are turned into \n so the comparison holds on every OS.
        assertEquals("-1\nOne Billion\n", printed.toString("UTF-8").replace(System.lineSeparator(), "\n"));
    }
}
