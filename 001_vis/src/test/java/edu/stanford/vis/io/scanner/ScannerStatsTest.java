/*
 * JUnit tests for the scanners, which gather per-line and per-document figures from a text stream,
 * and for the stats managers that type inference relies on. Each input is small enough for its
 * expected figures to be worked by hand.
 */
package edu.stanford.vis.io.scanner;

import static org.junit.Assert.*;

import edu.stanford.vis.io.parser.stats.AbstractStatsManager;
import edu.stanford.vis.io.parser.stats.NumericStatsManager;
import edu.stanford.vis.io.parser.stats.ObjectStatsManager;
import edu.stanford.vis.io.parser.stats.StringStatsManager;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class ScannerStatsTest {

    /**
     * Three lines: "a,b,c" has length 5 and 2 commas, "d,e" has length 3 and 1 comma, and "f" has
     * length 1 and none.
     */
    private static final String CSV = "a,b,c\nd,e\nf\n";

    @Test
    public void dataScannerRunsEveryScanner() throws Exception {
        DataScanner ds = new DataScanner();
        ds.addScanner(new LineLengthScanner());
        ds.addScanner(new LineCharScanner(LineCharScanner.DEFAULT_CHARS));
        ds.addScanner(new DocumentCharScanner());
        // One run gives a single map in which every scanner's figures sit under its own key
        // prefix.
        Map<String, Number> r = ds.run("x.csv", new ByteArrayInputStream(CSV.getBytes()));
        // line lengths 5, 3, 1
        assertEquals(3.0, r.get("len.average").doubleValue(), 1e-9);
        // The mean is 3 and the squared deviations are 4, 0 and 4. Dividing their sum of 8 by 3
        // shows the standard deviation divides by n, not n-1.
        assertEquals(Math.sqrt(8.0 / 3), r.get("len.stdev").doubleValue(), 1e-9);
        assertEquals(1, r.get("len.min"));
        assertEquals(5, r.get("len.max"));
        assertEquals(3, r.get("len.median"));
        // commas per line 2, 1, 0
        assertEquals(1.0, r.get("[,].average").doubleValue(), 1e-9);
        // The mean is 1 and the squared deviations are 1, 0 and 1, giving 2/3.
        assertEquals(Math.sqrt(2.0 / 3), r.get("[,].stdev").doubleValue(), 1e-9);
        assertEquals(0, r.get("[,].min"));
        assertEquals(2, r.get("[,].max"));
        assertEquals(1, r.get("[,].median"));
        // The per-line scanner built with DEFAULT_CHARS reports no figures for 'a'.
        assertNull(r.get("[a].average"));
        // whole document
        assertEquals(3, r.get("[,].count"));
        assertEquals(1, r.get("[f].count"));

        // The same DataScanner is reused, and the second run's result holds nothing from the
        // first: "ab" has no comma, so there is no comma count.
        r = ds.run("y.csv", new ByteArrayInputStream("ab\n".getBytes()));
        assertEquals(2, r.get("len.max"));
        assertNull(r.get("[,].count"));
    }

    @Test
    public void managersByTypeAndConsistency() {
        // int.class and Double.class both get a numeric manager.
        assertTrue(AbstractStatsManager.GetManager(int.class) instanceof NumericStatsManager);
        assertTrue(AbstractStatsManager.GetManager(Double.class) instanceof NumericStatsManager);
        assertTrue(AbstractStatsManager.GetManager(String.class) instanceof StringStatsManager);
        assertTrue(AbstractStatsManager.GetManager(Date.class) instanceof ObjectStatsManager);
        AbstractStatsManager<?> m = AbstractStatsManager.GetManager(String.class);
        m.updateValidEntries("a");
        assertTrue(m.hasConsistentType());
        // A single invalid entry makes the type inconsistent; the total counts valid and invalid
        // entries alike.
        m.updateInvalidEntries("?");
        assertFalse(m.hasConsistentType());
        assertEquals(2, m.getTotalEntries());
        // reset clears the counts and restores consistency.
        m.reset();
        assertTrue(m.hasConsistentType());
        assertEquals(0, m.getNumExpectedType());
    }

    @Test
    public void numericManagerKeepsFigures() {
        NumericStatsManager<Integer> m = new NumericStatsManager<Integer>();
        for ( int v : new int[] {4, 8, 2, 6} )
            m.updateValidEntries(v);
        // For 4, 8, 2 and 6 the mean is 5. The squared deviations 1, 9, 9 and 1 sum to 20, and 20
        // over 4 is 5, so the expected figure is the square root of 5.
        assertEquals(5.0, m.getAverageValue(), 1e-9);
        assertEquals(Math.sqrt(5), m.getStandardDeviation(), 1e-9);
        assertEquals(Integer.valueOf(2), m.getMinimumValue());
        assertEquals(Integer.valueOf(8), m.getMaximumValue());
        m.reset();
        // After a reset the average is 0 and the minimum is null until a new value arrives.
        assertEquals(0, m.getAverageValue(), 0);
        assertNull(m.getMinimumValue());
        m.updateValidEntries(3);
        assertEquals(3.0, m.getAverageValue(), 1e-9);
        assertEquals(Integer.valueOf(3), m.getMaximumValue());
    }

    @Test
    public void shouldParseBacksOff() {
        AbstractStatsManager<?> m = AbstractStatsManager.GetManager(int.class);
        // Each of the first 101 invalid entries is still offered for parsing.
        for ( int i=0; i<101; ++i ) {
            assertTrue(m.shouldParse());
            m.updateInvalidEntries("x");
        }
        int skipped = 0;
        while ( !m.shouldParse() ) skipped++;
        // After those failures, shouldParse returns false 101 times before it returns true again.
        assertEquals(101, skipped);
    }

}
