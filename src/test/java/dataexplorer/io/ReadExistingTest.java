/*
 * Tests reading existing layouts. Each example in the shipped file is matched to an experiment
 * grid with equal rows and columns, and its stored topology counts must agree with its assignment.
 * An empty last cell reads as zero. Cancelling the dialog leaves the Examples Matrix tab out of a
 * new main frame.
 */
package dataexplorer.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dataexplorer.ExampleData;
import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.ExistingSet;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.gui.MainFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ReadExisting.readExisting on the shipped examples, with its dialog answered from the test.
 */
public class ReadExistingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void matchesEachExampleToItsExperimentGrid() throws Exception {
        ExistingSet set = ExampleData.readExisting(ExampleData.EXISTING);
        // finalizeLoad takes the setting to match against, and the experiment grids are read only
        // after it.
        set.finalizeLoad(ExampleData.setting());
        List<String> matched = new ArrayList<>();
        for (Existing ex : set.getExistings()) {
            Grid grid = ex.getExperimentGrid();
            matched.add(ex.getName() + "->" + grid.map() + "_" + grid.getCaseWhitespace());
            assertEquals(ex.gridField(GridField.ROWS), grid.field(GridField.ROWS), 0);
            assertEquals(ex.gridField(GridField.COLUMNS), grid.field(GridField.COLUMNS), 0);
            GridAssignment a = ex.getAssignment();
            assertEquals(ex.qualityField(QualityMeasure.TOPO_BREAKS).getValue(), a.getBridges().size(), 0);
            assertEquals(ex.qualityField(QualityMeasure.TOPO_FALSE).getValue(), a.getRidges().size(), 0);
        }
        assertEquals("[poster->lakeside_ws25, sketch->lakeside_ws33]", matched.toString());
    }

    @Test
    public void emptyLastCellsReadAsZero() throws Exception {
        File copy = tmp.newFile("existing.tsv");
        List<String> lines = Files.readAllLines(ExampleData.EXISTING.toPath());
        // the sketch row loses its Opt value
        int row = lines.size() - 2;
        // Cutting just after the last tab keeps the row's cell count but empties its Opt cell,
        // which must read as 0.
        lines.set(row, lines.get(row).substring(0, lines.get(row).lastIndexOf('\t') + 1));
        Files.write(copy.toPath(), lines);
        Existing sketch = ExampleData.readExisting(copy).getExistings().get(0);
        assertEquals("sketch", sketch.getName());
        assertEquals(0, sketch.qualityField(QualityMeasure.OPT_VALUE).getValue(), 0);
    }

    @Test
    public void cancelLeavesExamplesTabOut() throws Exception {
        MainFrame full = ExampleData.mainFrame();
        assertEquals("[Metrics Matrix, Trade-Off Matrix, Examples Matrix, Map Statistics, Layout Viewer]",
                titles(full));
        // With no file given, the read returns null, as it does on Cancel.
        assertNull(ExampleData.readExisting());
        // as MainFrame.main does on Cancel
        MainFrame none = ExampleData.onEdt(() -> new MainFrame(full.getSetting(), new ExistingSet()));
        // An empty ExistingSet drops only the Examples Matrix tab; the other four keep their
        // order.
        assertEquals("[Metrics Matrix, Trade-Off Matrix, Map Statistics, Layout Viewer]", titles(none));
        full.dispose();
        none.dispose();
    }

    /**
     * Collects the tab titles in index order into a list string for exact comparison.
     */
    private static String titles(MainFrame mf) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < mf.getTabs().getTabCount(); i++) {
            titles.add(mf.getTabs().getTitleAt(i));
        }
        return titles.toString();
    }
}
