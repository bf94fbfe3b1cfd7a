/*
 * Tests that reading a setting from the example folder, from a zip of it, or from two single-map
 * copies picked together gives the expected maps, grids, optimizations and solutions. Odd input
 * must still load: result rows for an unknown map, empty last cells, and assignment files under a
 * fallback name or missing altogether. copyExample builds single-map copies in the temporary
 * folder by filtering the tsv files, zip packs such a copy with its entries at the archive root,
 * and solution looks up a solution by map, grid and function. Tests that read files themselves
 * call finalizeLoad before querying solutions.
 */
package dataexplorer.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dataexplorer.ExampleData;
import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.Setting;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;
import dataexplorer.data.stats.measures.QualityMeasure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ReadData.readSetting on the shipped example, with its dialog answered from the test.
 */
public class ReadDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsExampleFolder() throws Exception {
        Setting setting = ExampleData.setting();
        assertEquals("[lakeside, peninsula]", setting.maps().toString());
        assertEquals(5, setting.grids().size());
        assertEquals(3, setting.getOptimizations().size());
        for (Optimize opt : setting.getOptimizations()) {
            assertFalse(opt.isHidden());
        }
        // of the two trials per solution only the one with the lower Opt value is kept
        assertEquals(2, solution(setting, "lakeside", "ws0", "DIR AP").trials().get(0).getNumber());
        for (RegionMap map : setting.maps()) {
            // Each neighbour pair adds one neighbour to both of its regions, so the mean neighbour
            // count per region is 2 * pairs / regions; e.g. 6 pairs among 4 regions give a mean of
            // 3.
            double pairs = map.getMapGeometry().getNeighbors().size();
            assertEquals(map.summaryField(MapSummaryField.NEIGHBORS).mean, 2 * pairs / map.field(MapField.REGIONS), 1e-3);
        }
        // the measures in the file agree with what the Layout Viewer draws
        for (Solution solution : setting.solutions()) {
            // With the duplicate trial dropped, every solution here must hold exactly one trial.
            assertEquals(solution.toString(), 1, solution.trials().size());
            Trial t = solution.trials().get(0);
            GridAssignment a = t.getAssignment();
            // No assigned cell may be null, and the count of distinct assigned cells must equal
            // the map's region count.
            assertFalse(a.getAssignedCells().contains(null));
            assertEquals(t.map().field(MapField.REGIONS), new HashSet<>(a.getAssignedCells()).size(), 0);
            // Topology breaks must equal the assignment's bridge count and false topology its
            // ridge count, both as exact whole numbers.
            assertEquals(solution.toString(), t.field(QualityMeasure.TOPO_BREAKS).getValue(), a.getBridges().size(), 0);
            assertEquals(solution.toString(), t.field(QualityMeasure.TOPO_FALSE).getValue(), a.getRidges().size(), 0);
        }
    }

    @Test
    public void loadsExampleZip() throws Exception {
        File zip = zip(ExampleData.DIR, tmp.newFile("example.zip"));
        Setting setting = ExampleData.readSetting(zip);
        setting.finalizeLoad();
        assertEquals(5, setting.grids().size());
        // Five grids times three optimizations give the fifteen solutions.
        assertEquals(15, setting.solutions().size());
        Trial t = solution(setting, "peninsula", "ws33", "2~TOPO BREAKS+TOPO FALSE").bestTrial();
        assertEquals(4, t.getAssignment().getMapgridpairs().size());
    }

    @Test
    public void twoPicksMergeIntoOneSetting() throws Exception {
        // One map comes from a plain settings file and the other from a zip, and each map records
        // the absolute file it was loaded from.
        File lakeside = new File(copyExample("lakeside"), "_settings.tsv");
        File peninsula = zip(copyExample("peninsula"), tmp.newFile("peninsula.zip"));
        Setting setting = ExampleData.readSetting(lakeside, peninsula);
        setting.finalizeLoad();
        assertEquals("[lakeside, peninsula]", setting.maps().toString());
        assertEquals(lakeside.getAbsoluteFile(), setting.getMaps().get("lakeside").getLoadedBy());
        assertEquals(peninsula.getAbsoluteFile(), setting.getMaps().get("peninsula").getLoadedBy());
        assertEquals(3, setting.getOptimizations().size());
        assertNotNull(solution(setting, "peninsula", "ws0", "DIR AP").bestTrial().getAssignment());
        assertNotNull(solution(setting, "lakeside", "ws0", "DIR AP").bestTrial().getAssignment());
    }

    @Test
    public void unsupportedExtensionGivesNoSetting() throws Exception {
        // in a new folder, which the dialog has not listed yet, so selecting files outside it holds
        assertNull(ExampleData.readSetting(new File(copyExample("lakeside"), "_settings.tsv"), tmp.newFile("notes.txt")));
    }

    @Test
    public void dialogListsTheSettingsFile() throws Exception {
        // The chooser hook asks whether the dialog accepts the example settings file, records the
        // answer and cancels, so the read gives null and exactly one true is recorded.
        List<Boolean> listed = new ArrayList<>();
        assertNull(ExampleData.withChooser(ReadData::readSetting, chooser -> {
            listed.add(chooser.accept(ExampleData.SETTINGS.getAbsoluteFile()));
            chooser.cancelSelection();
        }));
        assertEquals("[true]", listed.toString());
    }

    @Test
    public void resultRowsWithUnknownMapOrEmptyLastCellsLoad() throws Exception {
        File dir = copyExample("lakeside");
        Path results = dir.toPath().resolve("_results.tsv");
        List<String> lines = Files.readAllLines(results);
        // lakeside ws0 DIST AP trial 2 loses its Opt value, so it reads as 0 and is kept
        lines.set(2, lines.get(2).substring(0, lines.get(2).lastIndexOf('\t') + 1));
        // Appends a copy of the first data row with its map name swapped for one the setting
        // lacks; loading must still succeed.
        lines.add("nowhere" + lines.get(1).substring("lakeside".length()));
        Files.write(results, lines);
        Setting setting = ExampleData.readSetting(new File(dir, "_settings.tsv"));
        setting.finalizeLoad();
        Trial t = solution(setting, "lakeside", "ws0", "DIST AP").bestTrial();
        assertEquals(2, t.getNumber());
        assertEquals(0, t.field(QualityMeasure.OPT_VALUE).getValue(), 0);
    }

    @Test
    public void assignmentUsesFallbackNameOrGivesNullWhenMissing() throws Exception {
        // an assignment of trial 1 may be named without "_1" and with hyphens, here in a folder
        // whose name has a space
        File dir = new File(tmp.getRoot(), "lake side");
        assertTrue(copyExample("lakeside").renameTo(dir));
        // A name such as peninsula_ws0_DIR AP_1.tsv would become peninsula_ws0_DIR-AP.tsv; files
        // of other trials keep their number but also get hyphens.
        for (File f : new File(dir, "assignments").listFiles()) {
            assertTrue(f.renameTo(new File(f.getParent(), f.getName().replace("_1.tsv", ".tsv").replace(" ", "-"))));
        }
        Setting setting = ExampleData.readSetting(new File(dir, "_settings.tsv"));
        setting.finalizeLoad();
        Trial t = solution(setting, "lakeside", "ws25", "DIR AP").bestTrial();
        // Trial 1 is the best trial here, and its assignment must still be found under the renamed
        // file.
        assertEquals(1, t.getNumber());
        assertNotNull(t.getAssignment());

        // a zip that lacks both names
        File pen = copyExample("peninsula");
        // With both trial files of this solution deleted, its best trial's assignment reads as
        // null instead of failing the load.
        assertTrue(new File(pen, "assignments/peninsula_ws0_DIR AP_1.tsv").delete());
        assertTrue(new File(pen, "assignments/peninsula_ws0_DIR AP_2.tsv").delete());
        setting = ExampleData.readSetting(zip(pen, tmp.newFile("peninsula.zip")));
        setting.finalizeLoad();
        assertNull(solution(setting, "peninsula", "ws0", "DIR AP").bestTrial().getAssignment());
    }

    /**
     * Finds the optimization by its function string, then takes that optimization's solution from
     * the named grid of the named map.
     */
    private static Solution solution(Setting setting, String map, String grid, String function) {
        Optimize opt = setting.getOptimizations().getByFunction(function);
        return setting.getMaps().get(map).getGrids().get(grid).getSolutions().get(opt);
    }

    /**
     * A copy of the example with only the rows of one map in its tsv files.
     */
    private File copyExample(String map) throws IOException {
        Path from = ExampleData.DIR.toPath();
        Path to = tmp.newFolder(map).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so createDirectories has made a
            // file's parent before the file is written.
            for (Path p : files.collect(Collectors.toList())) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(q);
                } else {
                    List<String> lines = Files.readAllLines(p);
                    if (p.getFileName().toString().matches("_(maps|grids|results)\\.tsv")) {
                        // Only the maps, grids and results tsv files are filtered; the header at
                        // index 0 is kept, and data rows must start with the map name followed by
                        // a tab, so a map whose name merely begins with it is dropped. Other files
                        // are copied line by line.
                        lines.subList(1, lines.size()).removeIf(l -> !l.startsWith(map + "\t"));
                    }
                    Files.write(q, lines);
                }
            }
        }
        return to.toFile();
    }

    /**
     * Zips the folder's content with the entries at the root of the archive.
     */
    private static File zip(File dir, File zip) throws IOException {
        Path root = dir.toPath();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)); Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Entry names use forward slashes whatever the platform separator, and only
                // regular files get entries, so folders show up only through their files' paths.
                out.putNextEntry(new ZipEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
        return zip;
    }
}
