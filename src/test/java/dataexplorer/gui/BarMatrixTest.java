package dataexplorer.gui;

import static dataexplorer.ExampleData.find;
import static dataexplorer.ExampleData.onEdt;
import static dataexplorer.ExampleData.tab;
import static org.junit.Assert.assertEquals;

import dataexplorer.ExampleData;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.Solution;
import dataexplorer.gui.common.ComparatorColor;
import dataexplorer.gui.common.ComparatorMode;
import dataexplorer.gui.common.ExistMode;
import dataexplorer.gui.existingbars.EBDrawPanel;
import dataexplorer.gui.existingbars.EBSidePanel;
import dataexplorer.gui.tradeoff.TradeoffDrawPanel;
import dataexplorer.gui.tradeoff.TradeoffSidePanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;

/**
 * The bar matrices of the Examples and Trade-Off tabs, built by MainFrame on the example data and
 * painted into an image.
 */
public class BarMatrixTest {

    private static MainFrame mf;

    @BeforeClass
    public static void load() throws Exception {
        mf = ExampleData.mainFrame();
    }

    @AfterClass
    public static void close() throws Exception {
        onEdt(() -> {
            mf.dispose();
            return null;
        });
    }

    /**
     * Comparator bars only, in the fixed colour (black): the first map's or grid's bar fills its
     * own slot, the first one, in the first optimization cell of the top row.
     */
    @Test
    public void comparatorBarWithoutExistingBarStaysInItsSlot() throws Exception {
        EBSidePanel eb = find(tab(mf, "Examples Matrix"), EBSidePanel.class, null);
        TradeoffSidePanel to = find(tab(mf, "Trade-Off Matrix"), TradeoffSidePanel.class, null);
        onEdt(() -> {
            find(tab(to, "Grids"), JButton.class, "All").doClick();
            Optimize opt = to.getSelectedOptimized().get(0);
            for (Container side : new Container[]{eb, to}) {
                select(tab(side, "Interact"), ExistMode.HIDDEN);
                select(tab(side, "Interact"), ComparatorMode.BAR);
                select(tab(side, "Interact"), ComparatorColor.FIXED);
            }
            // a fixed comparator instead of the row measure's own optimization
            select(tab(to, "Interact"), opt);
            return null;
        });
        // Examples: column 0 is the existing maps alone, so the first comparison cell is column 1.
        // Two maps give slots of width (1 - 0.03) / 2, the first from 0.01 to 0.495.
        assertEquals(Color.black, colourAt(find(tab(mf, "Examples Matrix"), EBDrawPanel.class, null), 100 + 25, -97));
        // Trade-Off: five grids give slots of width (1 - 0.06) / 5, the first from 0.01 to 0.198.
        assertEquals(Color.black, colourAt(find(tab(mf, "Trade-Off Matrix"), TradeoffDrawPanel.class, null), 10, -97));
    }

    /**
     * An existing map whose experiment grid lacks the solution of a selected optimization is
     * drawn, with no comparator bar in that column.
     */
    @Test
    public void existingWithoutSolutionForColumnIsDrawn() throws Exception {
        EBSidePanel side = find(tab(mf, "Examples Matrix"), EBSidePanel.class, null);
        Optimize opt = side.getSelectedOptimized().get(1);
        Grid grid = side.getSelectedExistings().get(0).getExperimentGrid();
        Solution sol = grid.getSolutions().remove(opt);
        try {
            colourAt(find(tab(mf, "Examples Matrix"), EBDrawPanel.class, null), 0, 0);
        } finally {
            grid.getSolutions().put(opt, sol);
        }
    }

    /**
     * Selects the item in the combo box under root that holds it.
     */
    private static void select(Container root, Object item) {
        for (java.awt.Component c : root.getComponents()) {
            if (c instanceof JComboBox) {
                JComboBox<?> box = (JComboBox<?>) c;
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (box.getItemAt(i) == item) {
                        box.setSelectedItem(item);
                    }
                }
            } else if (c instanceof Container) {
                select((Container) c, item);
            }
        }
    }

    /**
     * Paints the panel, fitted to 800 by 600 pixels, and gives the colour at world position x, y.
     */
    private static Color colourAt(GeometryPanel panel, double x, double y) throws Exception {
        return onEdt(() -> {
            panel.setSize(800, 600);
            panel.zoomToFit();
            BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            panel.paint(img.getGraphics());
            Rectangle view = panel.getWorldview();
            int px = (int) ((x - view.getLeft()) / view.width() * img.getWidth());
            int py = (int) ((view.getTop() - y) / view.height() * img.getHeight());
            return new Color(img.getRGB(px, py));
        });
    }
}
