/*
 * Reads one picked file of earlier results into an ExistingSet. The file holds three tab-separated
 * tables in order, each with a header line and ended by a blank line: map statistics keyed by map
 * name, grid statistics keyed by the existing entry's name, and result rows that name a map and an
 * existing entry. The first two tables are buffered by name. Each result row then creates an
 * Existing that copies the matching map and grid values and adds its own measurements.
 */
package dataexplorer.io;

import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.ExistingSet;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.data.stats.measures.SummaryStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ReadExisting {

	/**
	 * Allows a single selection. The all-files filter stays available, while the default filter
	 * shows names ending in existing.tsv. The dialog starts in ../existing/ when that exists, else
	 * in existing/.
	 */
	private static JFileChooser chooser;
	static {
		if(new File("../existing/").exists())
			chooser = new JFileChooser("../existing/");
		else
			chooser = new JFileChooser("existing/");
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setMultiSelectionEnabled(false);
		FileFilter ff = new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().endsWith("existing.tsv");
			}
			public String getDescription() {
				return "existing.tsv";
			}
		};
		chooser.addChoosableFileFilter(ff);
		chooser.setFileFilter(ff);
	}
	
	/**
	 * Returns null on cancel or when reading throws an IOException, after printing its message.
	 */
	public static ExistingSet readExisting() {
		int result = chooser.showOpenDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			try {
				return readExisting(f);
			} catch (IOException ex) {
				System.err.println(ex.getMessage());
				return null;
			}
		} else
			return null;
	}

	private static ExistingSet readExisting(File f) throws IOException {
		BufferedReader read = new BufferedReader(new FileReader(f));
		ExistingSet set = new ExistingSet();
		// Map values are held by map name until the result rows say which map each entry belongs
		// to. A later row with the same name replaces an earlier one.
		Map<String, Map<MapField, Double>> mapfields = new HashMap<String, Map<MapField, Double>>();
		Map<String, Map<MapSummaryField, SummaryStat>> mapsumfields = new HashMap<String, Map<MapSummaryField, SummaryStat>>();
		String line;
		
		line = read.readLine();
		String[] headers = line.split("\t");
		MapField[] fields = new MapField[headers.length];
		MapSummaryField[] sumfields = new MapSummaryField[headers.length];
		fields[0] = null;
		// Same header layout as the maps table in ReadData: a colon header opens a seven-column
		// summary block whose six trailing blanks are skipped, so a block at column 1 resumes
		// parsing at column 8.
		for(int i = 1; i < fields.length; i++) {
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
		// A blank or whitespace-only line ends the table. The next readLine then takes the
		// following table's header, so that header must follow a single blank line.
		while(line != null && line.trim().length() > 0) {
			String[] split = line.split("\t");
			if(split.length > 1) {
				String name = split[0];
				Map<MapField, Double> fields_map = new HashMap<MapField, Double>();
				Map<MapSummaryField, SummaryStat> sumfields_map = new HashMap<MapSummaryField, SummaryStat>();
				mapfields.put(name, fields_map);
				mapsumfields.put(name, sumfields_map);
				for(int i = 1; i < headers.length; i++) {
					if(fields[i] != null)
						fields_map.put(fields[i], Double.parseDouble(split[i]));
					else if (sumfields[i] != null) {
						MapSummaryField sf = sumfields[i];
						double mean = Double.parseDouble(split[i]); i++;
						double stddev = Double.parseDouble(split[i]); i++;
						double min = Double.parseDouble(split[i]); i++;
						double pct25 = Double.parseDouble(split[i]); i++;
						double median = Double.parseDouble(split[i]); i++;
						double pct75 = Double.parseDouble(split[i]); i++;
						double max = Double.parseDouble(split[i]);
						sumfields_map.put(sf, new SummaryStat(mean, stddev, min, pct25, median, pct75, max));
					}
				}
			}
			line = read.readLine();
		}
		
		Map<String, Map<GridField, Double>> gridfields = new HashMap<String, Map<GridField, Double>>();
		
		line = read.readLine();
		headers = line.split("\t");
		GridField[] gridFields = new GridField[headers.length];
		gridFields[0] = null;
		// Column 0 holds the existing entry's name, so grid fields start at column 1. Every later
		// cell is stored, even under a header that was not recognised.
		for(int i = 1; i < gridFields.length; i++) {
			gridFields[i] = GridField.getFromInputName(headers[i]);
			if(gridFields[i] == null)
				System.err.println("Couldn't find field \"" +headers[i]+ "\"");
		}
		line = read.readLine();
		while(line != null && line.trim().length() > 0) {
			String[] split = line.split("\t");
			if(split.length > 1) {
				String name = split[0];
				Map<GridField, Double> fields_map = new HashMap<GridField, Double>();
				gridfields.put(name, fields_map);
				for(int i = 1; i < headers.length; i++) {
					fields_map.put(gridFields[i], Double.parseDouble(split[i]));
				}
			}
			line = read.readLine();
		}
		
		line = read.readLine();
		headers = line.split("\t");
		QualityMeasure[] qualityFields = new QualityMeasure[headers.length];
		int base;
		qualityFields[0] = null;
		qualityFields[1] = null;
		// Result rows have only the map and existing names before the measures, with no
		// optimization or trial column.
		base = 2;
		for(int i = base; i < qualityFields.length; i++) {
			String hdr = headers[i]; hdr = hdr.replace(" (value)", "");
			qualityFields[i] = QualityMeasure.getFromInputName(hdr);
			if(qualityFields[i] != null) {
				if(!set.getQualityMeasures().contains(qualityFields[i]))
					set.getQualityMeasures().add(qualityFields[i]);
				
				if(qualityFields[i].hasValue() && qualityFields[i].hasNormalized()) i++;
			} else
				System.err.println("Couldn't find field \"" +headers[i]+ "\"");
		}
		line = read.readLine();
		// This table ends at end of file or on a line whose trimmed length is at most one
		// character.
		while(line != null && line.trim().length() > 1) {
			String[] split = line.split("\t", -1);
			if(split.length > 1) {
				
				String mapname = split[0];
				String existingname = split[1];
				Existing ext = new Existing(f, existingname, mapname);
				set.addExisting(ext);
				
				// The Existing receives copies of the buffered map values chosen by its map name
				// and the grid values chosen by its own name, so one map's statistics can be
				// shared by several entries.
				ext.mapFields().putAll(mapfields.get(mapname));
				ext.mapSummaryFields().putAll(mapsumfields.get(mapname));
				
				ext.gridFields().putAll(gridfields.get(existingname));
				
				// Each measure consumes its own value and/or normalized column
				int i = base;
				// Same column walk as in ReadData: a value cell, then a normalized cell, empty
				// cells as 0, and a lone value or normalized number used for both slots. Unlike
				// ReadData, every row becomes its own Existing, with no selection of a best trial.
				while(i < headers.length) {
					QualityMeasure field = qualityFields[i];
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
					ext.qualityField(field, mm);
				}
				
				
			}
			line = read.readLine();
		}
		
		read.close();
		return set;
	}
	
}
