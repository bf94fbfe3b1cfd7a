/*
 * Loads experiment output picked in a file dialog into one Setting. Each pick is either a zip
 * archive or a _settings.tsv file with its sibling tables beside it, and both routes read the same
 * four tab-separated tables in a fixed order: settings, then maps (creating RegionMap entries),
 * then grids (found by map name), then results (found by map and grid name, producing Solution and
 * Trial objects). All picked files feed the same Setting, and where a setting value, map or grid
 * already exists the first one read is kept. An IOException in a file makes that reader return
 * null.
 */
package dataexplorer.io;

import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.Setting;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;
import dataexplorer.data.stats.fields.SettingField;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.data.stats.measures.SummaryStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ReadData {
	
	/**
	 * Shared by every call, so the dialog reopens where the user last browsed. It starts in
	 * ../data/ when that exists, else in data/ under the working directory.
	 */
	private static JFileChooser chooser;
	static {
		if(new File("../data/").exists())
			chooser = new JFileChooser("../data/");
		else
			chooser = new JFileChooser("data/");
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(true);
		FileFilter ff = new FileFilter() {
			public boolean accept(File f) {
				// Directories must pass so the user can navigate. Only archives and a file named
				// exactly _settings.tsv can be picked.
				return f.isDirectory() || f.getName().endsWith(".zip") || f.getName().equals("_settings.tsv");
			}
			public String getDescription() {
				return ".zip, _settings.tsv";
			}
		};
		chooser.addChoosableFileFilter(ff);
		chooser.setFileFilter(ff);
	}
	
	public static Setting readSetting() {
		int result = chooser.showOpenDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) {
			File[] fs = chooser.getSelectedFiles();
			Setting setting = null;
			// The Setting is threaded through every file: each reader adds to it and returns it,
			// or returns null on failure. After a failure the next file starts a new Setting from
			// its own path, and what earlier files added is not carried over.
			for (File f : fs) {
				// Any .tsv name takes this route, though the filter only offers _settings.tsv. The
				// reader then expects the other three tables in the same directory.
				if(f.getName().endsWith(".tsv"))
					setting = readUnzippedFile(f, setting);
				else if (f.getName().endsWith(".zip"))
					setting = readZipFile(f, setting);
				else { // Unsupported extension!
					System.err.println("Unexpected file extension: " + f.getName());
					return null;
				}
			}
			return setting;
		} else
			return null;
	}
	
	private static Setting readZipFile(File f, Setting setting) {
		ZipFile zip = null;
		BufferedReader read = null;
		// The first file creates the Setting; later files add to the one passed in.
		if (setting == null)
			setting = new Setting(f);
		try {
			zip = new ZipFile(f);
			// Entries are looked up by exact name. A missing one aborts the whole archive through
			// the catch below, which nulls the result.
			ZipEntry sett = zip.getEntry("_settings.tsv");
			if(sett == null) {
				System.err.println("Couldn't find settings file!");
				throw new IOException();
			}
			read = new BufferedReader(new InputStreamReader(zip.getInputStream(sett)));
			readSettingsFromStream(setting, read);
			read.close();
			// Nulling after each close tells the finally block nothing is left open; only a reader
			// interrupted by an exception is still set there.
			read = null;
			
			// Maps must be read before grids, and grids before results, because each later table
			// finds its parent objects by the names the earlier one created.
			ZipEntry maps = zip.getEntry("_maps.tsv");
			if (maps == null) {
				System.err.println("Couldn't find maps file!");
				throw new IOException();
			}
			read = new BufferedReader(new InputStreamReader(zip.getInputStream(maps)));
			readMapsFromStream(f, setting, read);
			read.close();
			read = null;
			
			ZipEntry grids = zip.getEntry("_grids.tsv");
			if (grids == null) {
				System.err.println("Couldn't find grids file!");
				throw new IOException();
			}
			read = new BufferedReader(new InputStreamReader(zip.getInputStream(grids)));
			readGridsFromStream(f, setting, read);
			read.close();
			read = null;
			
			ZipEntry results = zip.getEntry("_results.tsv");
			if (results == null) {
				System.err.println("Couldn't find results file!");
				throw new IOException();
			}
			read = new BufferedReader(new InputStreamReader(zip.getInputStream(results)));
			readResultsFromStream(f, setting, read);
			read.close();
			read = null;
		} catch (IOException ex) {
			// For the bare IOExceptions thrown above the message is null; the reason was already
			// printed just before the throw.
			System.err.println(ex.getMessage());
			setting = null;
		} finally {
			if(zip != null) {
				try {
					zip.close();
				} catch (IOException ex) {
					System.err.println(ex.getMessage());
				}
			}
			if (read != null)
				try {
					read.close();
				} catch (IOException ex) {
					System.err.println(ex.getMessage());
				}
		}
		return setting;
	}
	
	private static Setting readUnzippedFile(File f, Setting setting) {
		BufferedReader read = null;
		if (setting == null)
			setting = new Setting(f);
		try {
			read = new BufferedReader(new FileReader(f));
			readSettingsFromStream(setting, read);
			read.close();
			read = null;
			
			// The sibling tables are opened by path from the settings file's directory, so all
			// four must sit together.
			read = new BufferedReader(new FileReader(f.getParent() + "/_maps.tsv"));
			readMapsFromStream(f, setting, read);
			read.close();
			read = null;
			
			read = new BufferedReader(new FileReader(f.getParent() + "/_grids.tsv"));
			readGridsFromStream(f, setting, read);
			read.close();
			read = null;
			
			read = new BufferedReader(new FileReader(f.getParent() + "/_results.tsv"));
			readResultsFromStream(f, setting, read);
			read.close();
			read = null;
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
			setting = null;
		} finally {
			if (read != null)
				try {
					read.close();
				} catch (IOException ex) {
					System.err.println(ex.getMessage());
				}
		}
		return setting;
	}
	
	/**
	 * Each line is a name, a tab and a value; lines without a tab are ignored and columns after
	 * the second are dropped. Three known names are skipped without a message. A value stored by
	 * an earlier file is kept and a different one is only reported, so two files that disagree on
	 * a setting still merge with the first file's value.
	 */
	private static void readSettingsFromStream(Setting setting, BufferedReader read) throws IOException {
		String line = read.readLine();
		while(line != null) {
			String[] split = line.split("\t");
			if(split.length > 1) {
				SettingField field = SettingField.getFromInputName(split[0]);
				if(field == null) {
					if (
						!split[0].equals("First new") &&
						!split[0].equals("Timecapped") &&
						!split[0].equals("Next run")
					)
						System.err.println("Couldn't find field \"" + split[0] +"\"");
				} else if (setting.field(field) != null) {
					if(!setting.field(field).equals(split[1]))
						System.err.println("No equality in settings " +field+ ": " +split[1]+ " found but " +setting.field(field)+ " already stored!");
				} else
					setting.field(field, split[1]);
			}
			line = read.readLine();
		}
	}
	
	private static void readMapsFromStream(File f, Setting setting, BufferedReader read) throws IOException {
		String line;
		line = read.readLine();
		// The first line is the header. Column 0 is the map name, so its slot stays null.
		String[] headers = line.split("\t");
		MapField[] fields = new MapField[headers.length];
		MapSummaryField[] sumfields = new MapSummaryField[headers.length];
		
		fields[0] = null;
		for(int i = 1; i < fields.length; i++) {
			// A header with a colon opens a seven-column summary block (mean, standard deviation,
			// min, 25th percentile, median, 75th percentile, max) whose last six header cells are
			// blank. Adding 6 plus the loop's own increment moves i past the block: a block at
			// column 3 leaves columns 4 to 9 unset and parsing resumes at 10.
			if(headers[i].contains(":")) { // Summary stats field!
				String basename = headers[i].substring(0, headers[i].indexOf(":"));
				sumfields[i] = MapSummaryField.getFromInputName(basename);
				if(sumfields[i] == null)
					System.err.println("Couldn't find summary field \"" + basename + "\"");
				i += 6; // Blanks from post-summary stats!
			} else {
				fields[i] = MapField.getFromInputName(headers[i]);
				if(fields[i] == null)
					System.err.println("Couldn't find field \"" +headers[i]+ "\"");
			}
		}
		line = read.readLine();
		while(line != null) {
			String[] split = line.split("\t");
			if(split.length > 1) {
				// Rows for a map name already present, from this file or an earlier one, are
				// skipped entirely.
				if(setting.getMaps().get(split[0]) == null) {
					RegionMap map = new RegionMap(f, setting, split[0]);
					setting.getMaps().put(map.getName(), map);
					// Columns with neither kind of field are passed over one by one, such as
					// unknown headers or the blanks inside a summary block. For a summary block
					// the seven values are read in the order above. i is left on the block's last
					// column, so the loop's increment reaches the next one.
					for(int i = 1; i < headers.length; i++) {
						if(fields[i] != null)
							map.field(fields[i], Double.parseDouble(split[i]));
						else if (sumfields[i] != null) {
							MapSummaryField sf = sumfields[i];
							double mean = Double.parseDouble(split[i]); i++;
							double stddev = Double.parseDouble(split[i]); i++;
							double min = Double.parseDouble(split[i]); i++;
							double pct25 = Double.parseDouble(split[i]); i++;
							double median = Double.parseDouble(split[i]); i++;
							double pct75 = Double.parseDouble(split[i]); i++;
							double max = Double.parseDouble(split[i]);
							map.summaryField(sf, new SummaryStat(mean, stddev, min, pct25, median, pct75, max));
						}
					}
				}
			}
			line = read.readLine();
		}
	}

	private static void readGridsFromStream(File f, Setting setting, BufferedReader read) throws IOException {
		String line;
		line = read.readLine();
		// Column 0 names the parent map and column 1 the grid, so field parsing starts at column
		// 2.
		String[] headers = line.split("\t");
		GridField[] fields = new GridField[headers.length];
		
		fields[0] = null;
		fields[1] = null;
		for(int i = 2; i < fields.length; i++) {
			fields[i] = GridField.getFromInputName(headers[i]);
			if(fields[i] == null)
				System.err.println("Couldn't find field \"" +headers[i]+ "\"");
		}
		line = read.readLine();
		while(line != null) {
			String[] split = line.split("\t");
			if(split.length > 1) {
				RegionMap map = setting.getMaps().get(split[0]);
				// A row is used only when the map has no grid under that name yet. The new grid is
				// then stored under its getCaseWhitespace value.
				if(map.getGrids().get(split[1]) == null) {
					Grid grid = new Grid(f, map, split[1]);
					map.getGrids().put(grid.getCaseWhitespace(), grid);
					for(int i = 2; i < headers.length; i++)
						grid.field(fields[i], Double.parseDouble(split[i]));
				}
			}
			line = read.readLine();
		}
	}
	
	/**
	 * The measure that decides which trial a Solution keeps. If it were null, every trial would be
	 * kept.
	 */
	private static final QualityMeasure best_on = QualityMeasure.OPT_VALUE;
	private static void readResultsFromStream(File f, Setting setting, BufferedReader read) throws IOException {
		String line;
		line = read.readLine();
		String[] headers = line.split("\t");
		QualityMeasure[] fields = new QualityMeasure[headers.length];
		int base;
		fields[0] = null;
		fields[1] = null;
		fields[2] = null;
		// Columns 0 to 2 hold the map, grid and optimization names. An optional fourth column
		// headed trial holds the trial number, and base marks the first measure column.
		if(headers[3].equals("trial")) {
			fields[3] = null;
			base = 4;
		} else
			base = 3;
		for(int i = base; i < fields.length; i++) {
			// A measure with both a value and a normalized column is named by its value header
			// with the suffix removed. The extra i++ skips the normalized header, so fields holds
			// the measure only at its first column. Each recognised measure is registered on the
			// Setting once.
			String hdr = headers[i]; hdr = hdr.replace(" (value)", "");
			fields[i] = QualityMeasure.getFromInputName(hdr);
			if(fields[i] != null) {
				if(!setting.getQualityMeasures().contains(fields[i]))
					setting.getQualityMeasures().add(fields[i]);
				
				if(fields[i].hasValue() && fields[i].hasNormalized()) i++;
			} else
				System.err.println("Couldn't find field \"" +headers[i]+ "\"");
		}
		line = read.readLine();
		while(line != null) {
			// The -1 limit keeps trailing empty cells, so a row ending in blank measures still has
			// a cell for every header.
			String[] split = line.split("\t", -1);
			if(split.length > 1) {
				
				// Rows for unknown maps are reported and skipped. The continue needs its own
				// readLine because it bypasses the one at the bottom.
				if(setting.getMaps().get(split[0]) == null) {
					System.err.println("CNF: [[" +split[0]+ "]] <== [[" +line+ "]]");
					line = read.readLine();
					continue;
				}
				Grid grid = setting.getMaps().get(split[0]).getGrids().get(split[1]);
				String optname = split[2];
				// An optimization name is registered the first time it is seen, so each distinct
				// name gets one Optimize shared by all grids.
				Optimize opt = setting.getOptimizations().getByFunction(optname);
				if(opt == null)
					opt = setting.getOptimizations().addFunction(optname);
				// Without a trial column every row counts as trial 1.
				int trial = base == 4 ? Integer.parseInt(split[3]) : 1;
				
				Solution solution = grid.getSolutions().get(opt);
				if(solution == null) {
					solution = new Solution(grid,opt);
					grid.getSolutions().put(solution.getOpt(), solution);
				}
				Trial t = new Trial(f, solution, trial);
				
				// Each measure consumes its own value and/or normalized column
				int i = base;
				// A measure with a value reads one cell, then, if it has a normalized part, the
				// next cell; an empty cell counts as 0. When only one of the two exists it fills
				// both slots of the Measurement, so a value-only 4.2 gives value 4.2 and
				// normalized 4.2.
				while(i < headers.length) {
					QualityMeasure field = fields[i];
					if(field == null) {
						i++;
						continue;
					}
					double value;
					if(field.hasValue()) {
						value = split[i].length() == 0 ? 0d : Double.parseDouble(split[i]);
						i++;
					} else
						value = Double.NaN;
					double norm;
					if(field.hasNormalized()) {
						norm = split[i].length() == 0 ? 0d : Double.parseDouble(split[i]);
						i++;
					} else
						norm = Double.NaN;
					Measurement mm;
					if(Double.isNaN(norm))
						mm = new Measurement(field, value, value);
					else if(Double.isNaN(value))
						mm = new Measurement(field, norm, norm);
					else
						mm = new Measurement(field, value, norm);
					t.field(field, mm);
				}
				// One trial per solution is kept: the first one, replaced whenever a later trial
				// has a strictly lower OPT_VALUE value. On a tie the earlier trial stays.
				if(best_on == null || solution.trials().isEmpty())
					solution.trials().add(t);
				else {
					if(t.field(best_on).getValue() < solution.trials().get(0).field(best_on).getValue()) {
						solution.trials().clear();
						solution.trials().add(t);
					}
				}
				
				
			}
			line = read.readLine();
		}
	}
	
}
