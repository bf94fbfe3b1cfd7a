/*
 * Builds the main frame once from the example data, shares it across every test and disposes it on
 * the event thread at the end, so a selection changed by one test stays changed for the next. Each
 * test finds a side panel inside a tab, works its buttons or checkboxes, mostly through onEdt, and
 * compares what the panel reports as selected with lists built from the setting. The shift-click
 * test posts real mouse events so the checkbox sees the modifier keys.
 */
package dataexplorer.gui;

import static dataexplorer.ExampleData.find;
import static dataexplorer.ExampleData.onEdt;
import static dataexplorer.ExampleData.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dataexplorer.ExampleData;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.gui.existingbars.EBSidePanel;
import dataexplorer.gui.solutionstats.SolSidePanel;
import dataexplorer.gui.tradeoff.TradeoffSidePanel;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The side panels as MainFrame builds them on the example data, driven through
 * their controls.
 */
public class SidePanelTest {

    private static MainFrame mf;

    @BeforeClass
    public static void load() throws Exception {
        mf = ExampleData.mainFrame();
    }

    @AfterClass
    public static void close() throws Exception {
        // mf is still null when load failed, and is then left alone.
        if (mf != null) {
            onEdt(() -> {
                mf.dispose();
                return null;
            });
        }
    }

    @Test
    public void noneAndAllOnMapsTab() throws Exception {
        SolSidePanel side = mf.getSolution().getSide();
        Container maps = tab(side, "Maps");
        onEdt(() -> {
            // None, then All; the All selection must equal the setting's map list in the same
            // order.
            find(maps, JButton.class, "None").doClick();
            assertEquals(Collections.emptyList(), side.getSelectedMaps());
            find(maps, JButton.class, "All").doClick();
            assertEquals(mf.getSetting().maps(), side.getSelectedMaps());
            return null;
        });
    }

    @Test
    public void sensitivityStartsAtFive() {
        assertEquals(5, find(tab(mf, "Trade-Off Matrix"), TradeoffSidePanel.class, null).getSensitivity());
        assertEquals(5, find(tab(mf, "Examples Matrix"), EBSidePanel.class, null).getSensitivity());
    }

    @Test
    public void qualityValuesStartTicked() throws Exception {
        // Expected entries follow the setting's measure order: visible quality fields with a value
        // for which isSAMeasure, isPostHoc and isDerived are all false, each unnormalized.
        List<String> expected = new ArrayList<>();
        for (QualityMeasure qm : mf.getSetting().getQualityMeasures()) {
            if (!qm.isHidden() && qm.hasValue() && qm.isQualityField() && !qm.isSAMeasure()
                    && !qm.isPostHoc() && !qm.isDerived()) {
                expected.add(qm + " false");
            }
        }
        // Keeps the test from passing trivially when the filter leaves nothing.
        assertFalse(expected.isEmpty());
        List<String> ticked = mf.getSolution().getSide().getSelectedMeasured().stream()
                .map(s -> s.measure + " " + s.normalized).collect(Collectors.toList());
        assertEquals(expected, ticked);
    }

    @Test
    public void shiftClickSetsWholeBlock() throws Exception {
        JTabbedPane tabs = mf.getTabs();
        Container page = (Container) tabs.getComponentAt(tabs.indexOfTab("Trade-Off Matrix"));
        TradeoffSidePanel side = find(page, TradeoffSidePanel.class, null);
        Container grids = tab(side, "Grids");
        List<JCheckBox> boxes = new ArrayList<>();
        onEdt(() -> {
            // Showing the Trade-Off page and its Grids tab and packing the frame lays the
            // checkboxes out with a size, which click needs to aim at their centres.
            tabs.setSelectedComponent(page);
            find(side, JTabbedPane.class, null).setSelectedComponent(grids);
            mf.pack();
            collect(grids, boxes);
            return null;
        });
        List<Grid> all = mf.getSetting().grids();
        // Box i is taken to belong to grid i of the setting's list.
        assertEquals(all.size(), boxes.size());
        // the grids of the first map that has two or more; click the last one
        List<Grid> block = null;
        for (Grid g : all) {
            // Grids sharing g's map by identity, in setting order; the loop stops at the first map
            // with two or more.
            block = all.stream().filter(h -> h.map() == g.map()).collect(Collectors.toCollection(ArrayList::new));
            if (block.size() > 1) {
                break;
            }
        }
        Grid grid = block.get(block.size() - 1);
        int last = all.indexOf(grid);

        // With Shift held, clicking the block's last box leaves exactly that block selected.
        click(boxes.get(last), InputEvent.SHIFT_DOWN_MASK);
        assertEquals(block, side.getSelectedGrids());
        // without Shift only the clicked box changes
        click(boxes.get(last), 0);
        block.remove(grid);
        assertEquals(block, side.getSelectedGrids());
    }

    /**
     * Walks depth-first in component order, so boxes follow the Grids tab's layout.
     */
    private static void collect(Container c, List<JCheckBox> boxes) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JCheckBox) {
                boxes.add((JCheckBox) child);
            } else if (child instanceof Container) {
                collect((Container) child, boxes);
            }
        }
    }

    /**
     * A left click through the event queue, so that the button sees the
     * modifiers as it would from the mouse.
     */
    private static void click(JCheckBox box, int modifiers) throws Exception {
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        long now = System.currentTimeMillis();
        int x = box.getWidth() / 2;
        int y = box.getHeight() / 2;
        assertTrue(x > 0 && y > 0);
        // The press carries BUTTON1_DOWN_MASK since the button is held; the release has only the
        // modifiers.
        queue.postEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, now,
                modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        queue.postEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, now,
                modifiers, x, y, 1, false, MouseEvent.BUTTON1));
        // Returns once the event thread has handled the posted press and release, which precede
        // this empty task in the queue, so the selection is read afterwards.
        SwingUtilities.invokeAndWait(() -> {
        });
    }
}
