package dataexplorer.gui.solutionstats;

import static dataexplorer.ExampleData.find;
import static dataexplorer.ExampleData.onEdt;
import static dataexplorer.ExampleData.tab;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.Assert.assertEquals;

import dataexplorer.ExampleData;
import dataexplorer.data.stats.ExistingSet;
import dataexplorer.data.stats.Setting;
import dataexplorer.gui.MainFrame;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.rennovo.geometrycore.geometry.Vector;

/**
 * The Metrics Matrix on the example data without lakeside's DIR AP results, so lakeside (map 0)
 * has no profile in the DIR AP column (column 1), while peninsula (map 1) has.
 */
public class SolDrawPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainFrame mf;
    private SolDrawPanel panel;

    @Before
    public void load() throws Exception {
        Path src = ExampleData.DIR.toPath(), dst = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = dst.resolve(src.relativize(f).toString());
                if (!Files.exists(to)) {
                    Files.copy(f, to);
                }
            }
        }
        Path results = dst.resolve("_results.tsv");
        Files.write(results, Files.readAllLines(results).stream()
                .filter(l -> !l.matches("lakeside\t[^\t]*\tDIR AP\t.*")).collect(Collectors.toList()));
        Setting setting = ExampleData.readSetting(dst.resolve("_settings.tsv").toFile());
        mf = onEdt(() -> {
            setting.finalizeLoad();
            MainFrame frame = new MainFrame(setting, new ExistingSet());
            panel = frame.getSolution().getDraw();
            panel.setSize(800, 600);
            panel.zoomToFit();
            paint();
            return frame;
        });
        assertEquals("DIR AP", mf.getSolution().getSide().getSelectedOptimized().get(1).getFunction());
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(mf::dispose);
    }

    private void paint() {
        panel.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics());
    }

    /** The mouse in the cell of this row and column, away from every point. */
    private void move(int row, int column) {
        panel.mouseMove(new Vector(column * 100 + 95, -row * 100 - 5), 0, false, false, false);
    }

    private void key(int code, boolean shift, boolean alt) {
        panel.keyPress(code, false, shift, alt);
    }

    @Test
    public void mouseOverCellWhereAMapHasNoTrials() throws Exception {
        SwingUtilities.invokeAndWait(() -> move(0, 1));
    }

    @Test
    public void drawHoverInRowPastMissingProfileAndAfterItsMapIsDeselected() throws Exception {
        SolSidePanel side = mf.getSolution().getSide();
        SwingUtilities.invokeAndWait(() -> {
            move(0, 0);
            key(VK_DOWN, false, false); // lakeside's first trial
            find(tab(side, "Interact"), JCheckBox.class, "Highlight hover in row").doClick();
            paint();
            key(VK_DOWN, false, false); // peninsula's first trial
            find(tab(side, "Maps"), JCheckBox.class, "peninsula").doClick();
            paint();
        });
    }

    @Test
    public void keysIntoMissingProfiles() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            move(0, 1);
            key(VK_RIGHT, false, false); // map 0 of the cell is empty
            key(VK_DOWN, false, false); // likewise
            key(VK_UP, false, false); // the last map, peninsula
            key(VK_UP, false, false); // lakeside, empty here
            key(VK_UP, false, false);
            key(VK_DOWN, false, true); // on to lakeside in the next row, empty here
            key(VK_LEFT, true, false);
            key(VK_DOWN, false, false); // lakeside in the DIST AP column
            key(VK_RIGHT, true, false); // lakeside in the DIR AP column, empty
            paint();
        });
    }
}
