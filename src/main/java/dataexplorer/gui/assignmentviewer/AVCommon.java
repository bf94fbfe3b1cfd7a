/*
 * Holds the state shared by the assignment viewer's draw and side panels: a chosen existing case,
 * or a computed map, grid and optimization from which a grid assignment is derived. Each setter
 * stores its input, then reloads the derived map geometry, grid geometry and assignment through
 * the private load methods and repaints the draw panel. The existinglast flag records which source
 * was set most recently, and all three load methods use it to pick between the existing case and
 * the computed chain. The current state also yields a view name for labels and file names, and the
 * assignment can be exported as tab-separated text.
 */
package dataexplorer.gui.assignmentviewer;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.gui.Common;
import dataexplorer.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nl.rennovo.geometrycore.util.ClipboardUtil;
import nl.rennovo.geometrycore.util.Pair;

/**
 * Collects all information that is used over different panels.
 *
 */
public class AVCommon extends Common<AVDrawPanel, AVSidePanel> {

    // input objects
    private Trial trial = null;
    /**
     * Shown instead of the computed chain while existinglast is true; setMap clears it through
     * clear().
     */
    private Existing existing = null;
    /**
     * True after setExisting, false after setMap, setGrid or setOptimize, so whichever source was
     * set last decides what the load methods read.
     */
    private boolean existinglast = false;
    private RegionMap mapobj = null;
    /**
     * Geometry derived from mapobj or from existing; the grid and assignment fields below are
     * derived the same way.
     */
    private NamedGeometryCollection map = null;
    private Grid gridobj = null;
    private NamedGeometryCollection grid = null;
    private Optimize optimization = null;
    private GridAssignment assignment = null;

    public AVCommon(MainFrame mf, String name) {
        super(mf, name);
    }

    @Override
    protected AVDrawPanel createDraw() {
        return new AVDrawPanel(this);
    }

    @Override
    protected AVSidePanel createSide() {
        return new AVSidePanel(this);
    }

    public NamedGeometryCollection getMap() {
        return map;
    }

    public NamedGeometryCollection getGrid() {
        return grid;
    }

    public GridAssignment getAssignment() {
        return assignment;
    }

    /**
     * Resets every input and derived field but leaves existinglast as it is, so a later load with
     * no inputs yields nulls on either branch.
     */
    public void clear() {
        mapobj = null;
        map = null;
        gridobj = null;
        grid = null;
        optimization = null;
        assignment = null;

        trial = null;
        existing = null;
        
        getDraw().repaint(); // clears panel
    }

    /**
     * The computed map, grid and optimization are kept, but they are ignored until another setter
     * sets existinglast back to false.
     */
    public void setExisting(Existing ex) {
        existing = ex;
        existinglast = true;

        loadMap();
        loadGrid();
        loadAssignment();

        getDraw().repaint();
    }

    /**
     * A new map discards the grid and optimization, since both belong to a particular map; clear()
     * also drops any existing case.
     */
    public void setMap(RegionMap map) {
        clear();

        mapobj = map;
        gridobj = null;
        optimization = null;
        existinglast = false;

        loadMap();
        loadGrid();
        loadAssignment();

        getDraw().repaint();
    }

    /**
     * Leaves the map geometry as it is and rebuilds only the grid and assignment that depend on
     * the grid.
     */
    public void setGrid(Grid grid) {
        gridobj = grid;
        existinglast = false;

        loadGrid();
        loadAssignment();

        getDraw().repaint();
    }

    public void setOptimize(Optimize opt) {
        this.optimization = opt;
        existinglast = false;

        loadAssignment();

        getDraw().repaint();
    }

    /**
     * Picks the geometry source from existinglast; if the chosen source is null the map becomes
     * null rather than falling back to the other source.
     */
    private void loadMap() {
        if (existinglast && existing != null) {
            this.map = existing.getMapGeometry();
        } else if (!existinglast && mapobj != null) {
            map = mapobj.getMapGeometry();
        } else {
            map = null;
        }
    }

    private void loadGrid() {
        if (existinglast && existing != null) {
            this.grid = existing.getGridGeometry();
        } else if (!existinglast && gridobj != null) {
            grid = gridobj.getGridGeometry();
        } else {
            grid = null;
        }
    }

    /**
     * A computed assignment needs both a grid and an optimization; it is taken from the best trial
     * of the grid's solution for that optimization.
     */
    private void loadAssignment() {
        if (existinglast && existing != null) {
            this.assignment = existing.getAssignment();
        } else if (!existinglast && gridobj != null && optimization != null) {
            Solution solution = gridobj.getSolutions().get(optimization);
            Trial t = solution.bestTrial();
            assignment = t.getAssignment();
        } else {
            assignment = null;
        }
    }

    /**
     * The order matters: setMap nulls the grid and optimization, so setGrid and setOptimize must
     * follow it, and zooming comes last so it fits the fully loaded scene.
     */
    public void setFromTrial(Trial hover_trial) {
        this.setMap(hover_trial.map());
        this.setGrid(hover_trial.grid());
        this.setOptimize(hover_trial.solution().getOpt());
        getDraw().zoomToFit();
    }

    public void setFromExisting(Existing existing) {
        this.setExisting(existing);
        getDraw().zoomToFit();
    }

    public String getViewName() {
        return getViewName(false);
    }

    /**
     * With trialnum true, a computed view's name also ends with the best trial's number, which is
     * used when naming saved files.
     */
    public String getViewName(boolean trialnum) {
        String baselabel;
        boolean showingassignment;

        // Existing case: returns "blank" when there is no case or the case name is empty;
        // otherwise the name gets one suffix for each enabled side panel option, in the fixed
        // order displ, rnb, crop, box.
        if (existinglast) {
            if (existing == null) {
                baselabel = null;
                showingassignment = false;
            } else {
                baselabel = existing.getCaseName();
                showingassignment = true;
            }
            if (baselabel == null || baselabel.length() < 1) {
                return "blank";
            }
            if (getSide().isAuxDisplacement()) {
                baselabel += " displ";
            }
            if (getSide().isRidgesAndBridges()) {
                baselabel += " rnb";
            }
            if (getSide().isCropBox()) {
                baselabel += " crop";
            }
            if (getSide().isDisplayBox()) {
                baselabel += " box";
            }

        } else {
            // Computed view: map name, then a space and the grid's whitespace percentage, then a
            // space and the optimization; each part is added only if present, so with no map the
            // name starts with a space.
            baselabel = "";
            if (mapobj != null) {
                baselabel += mapobj.getName();
            }
            if (gridobj != null) {
                baselabel += " " + gridobj.getWhitespacePercentage();
            }
            // A non-null assignment on this branch was built by loadAssignment, so gridobj and
            // optimization were both set when it was loaded.
            if (assignment != null) {
                baselabel += " " + optimization.toString();
                if (trialnum) {
                    Solution solution = gridobj.getSolutions().get(optimization);
                    Trial t = solution.bestTrial();
                    baselabel += " " + t.getNumber();
                }
                showingassignment = true;
            } else {
                showingassignment = false;
            }
        }

        return baselabel;
    }

    /**
     * Builds a tab-separated table with a header and one row per region, then writes it to a file
     * named after the view or shows it in a dialog; nothing happens when no assignment is loaded.
     */
    public void printAssignment(boolean savedirectly) {
        if (assignment != null) {
            String result = "region\tgridX\tgridY";
            List<Pair<String, String>> pairs = assignment.getMapgridpairs();

            // Sorts the list returned by the assignment in place, by region name, ignoring case.
            pairs.sort((p1, p2) -> String.CASE_INSENSITIVE_ORDER.compare(p1.getFirst(), p2.getFirst()));

            for (Pair<String, String> p : pairs) {
                // Spaces in the grid cell text become tabs, so a cell given as "3 4" fills the
                // gridX and gridY columns; one region spelling is also rewritten before output.
                result += "\n" + p.getFirst().replace("Metron", "Merton") + "\t" + p.getSecond().replace(" ", "\t");
            }

            if (savedirectly) {
                // Relative path, so the file lands in the process's working directory; write
                // errors are printed to standard error and not rethrown.
                File f = new File(getViewName(true) + ".tsv");
                try (FileWriter fw = new FileWriter(f)) {
                    try (BufferedWriter write = new BufferedWriter(fw)) {
                        write.append(result);
                    }
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());
                }
            } else {
                JFrame parent = null;
                // Modal with no owner frame, so setVisible below blocks until the dialog is
                // closed.
                JDialog d = new JDialog(parent, "Assignment", true);
                d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                d.setLayout(new BorderLayout());

                d.setPreferredSize(new Dimension(400, 600));
                d.setMinimumSize(new Dimension(300, 500));

                // The text area is editable, and both buttons read its current text, so edits made
                // in the dialog are what gets copied or saved.
                JTextArea text = new JTextArea(result);
                JScrollPane pane = new JScrollPane(text);
                d.add(pane, BorderLayout.CENTER);

                JPanel panel = new JPanel();
                d.add(panel, BorderLayout.SOUTH);

                panel.setLayout(new GridLayout(1, 2));
                JButton button = new JButton("Copy all");
                panel.add(button, BorderLayout.SOUTH);
                button.addActionListener((ActionEvent e) -> {
                    ClipboardUtil.setClipboardContents(text.getText());
                });

                JButton button2 = new JButton("Save file");
                panel.add(button2, BorderLayout.SOUTH);
                button2.addActionListener((ActionEvent e) -> {
                    File file = new File(getViewName(true) + ".tsv");
                    try (FileWriter writer = new FileWriter(file)) {
                        try (BufferedWriter buffered = new BufferedWriter(writer)) {
                            buffered.append(text.getText());
                        }
                    } catch (IOException ioe) {
                        System.err.println(ioe.getMessage());
                    }
                });

                d.setVisible(true);
            }
        }
    }
}
