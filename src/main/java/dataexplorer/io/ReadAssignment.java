/*
 * Loads a grid assignment from a tab-separated file into a GridAssignment built over the given map
 * and grid geometry. Each public read variant finds the file beside the file that loaded it,
 * inside a zip, or at a given zip path. It then opens a BufferedReader and hands it to the private
 * read, which skips one header line and relates each row's first field to its next two. Any
 * IOException is printed to standard error and yields null instead of a partial assignment, and
 * the readers, plus the zip opened for a trial, are closed in finally blocks.
 */
package dataexplorer.io;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Trial;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReadAssignment 
{
    public static GridAssignment read(Existing ext, NamedGeometryCollection map, NamedGeometryCollection grid)
    {
        GridAssignment assignment = new GridAssignment(map, grid);
        BufferedReader read = null;
        try
        {
            String path = "assignments/" + ext.getName() + ".tsv";
            
            // The path is resolved against the folder of the file that loaded ext, so a missing
            // file surfaces as FileNotFoundException and the method returns null.
            File f = new File(ext.getLoadedBy().getParent() + "/" + path);
            read = new BufferedReader(new FileReader(f));
            read(assignment, read);
        }
        catch(IOException ex)
        {
            System.err.println(ex.getMessage());
            assignment = null;
        }
        finally
        {
            if(read != null)
            {
                try {read.close();}
                catch(IOException ex)
                {System.err.println(ex.getMessage());}
            }
        }
        return assignment;
    }
    
    public static GridAssignment read(Trial trial, NamedGeometryCollection map, NamedGeometryCollection grid)
    {
        GridAssignment assignment = new GridAssignment(map, grid);
        BufferedReader read = null;
        ZipFile zip = null;
        try
        {
            // For example, map "m a", grid "g", function "f" and number 1 give the name
            // "assignments/m a_g_f_1.tsv".
            String path = "assignments/" + trial.map().getName() + 
                    "_" + trial.grid().getCaseWhitespace() + 
                    "_" + trial.solution().getOpt().getFunction() + "_" + trial.getNumber() + ".tsv";
            
            // A trial loaded from a .tsv file has its assignments in a folder next to that file.
            // Any other source is opened as a zip archive.
            if (trial.getLoadedBy().getName().endsWith(".tsv"))
            {
                File f = new File(trial.getLoadedBy().getParent() + "/" + path);
                if (!f.isFile())
                {
                    // Fallback name, in the same folder: a trailing "_1.tsv" loses its "_1" and
                    // spaces become hyphens, so "m a_g_f_1.tsv" becomes "m-a_g_f.tsv".
                    f = new File(trial.getLoadedBy().getParent() + "/" + path.replace("_1.tsv", ".tsv").replace(" ", "-"));
                }
                // If neither name exists, FileReader throws FileNotFoundException and the method
                // returns null.
                read = new BufferedReader(new FileReader(f));    
            }
            else
            {
                zip = new ZipFile(trial.getLoadedBy());
                ZipEntry e = zip.getEntry(path);
                // Uses the same fallback name as the folder case. Only trial number 1 is
                // shortened, since a name ending "_2.tsv" contains no "_1.tsv".
                if (e == null)
                {
                    e = zip.getEntry(path.replace("_1.tsv", ".tsv").replace(" ", "-"));
                }
                // ZipFile.getEntry returns null for a missing entry, and this throw routes that
                // case into the IOException handling.
                if (e == null)
                {
                    throw new FileNotFoundException(path);
                }
                read = new BufferedReader(new InputStreamReader(zip.getInputStream(e)));
            }
            
            read(assignment, read);
        }
        catch(IOException ex)
        {
            System.err.println(ex.getMessage());
            assignment = null;
        }
        finally
        {
            if(zip != null)
            {
                try {zip.close();}
                catch(IOException ex)
                {System.err.println(ex.getMessage());}
            }
            if(read != null)
            {
                try {read.close();}
                catch(IOException ex)
                {System.err.println(ex.getMessage());}
            }
        }
        return assignment;
    }
    
    public static GridAssignment readFromZip(ZipFile zip, String path, NamedGeometryCollection map, NamedGeometryCollection grid)
    {
        GridAssignment assignment = new GridAssignment(map, grid);
        BufferedReader read = null;
        try
        {
            // The caller owns zip, so it stays open here and only the entry reader is closed.
            read = new BufferedReader(new InputStreamReader(zip.getInputStream(zip.getEntry(path))));
            read(assignment, read);
        }
        catch(IOException ex)
        {
            System.err.println(ex.getMessage());
            assignment = null;
        }
        finally
        {
            if(read != null)
            {
                try {read.close();}
                catch(IOException ex)
                {System.err.println(ex.getMessage());}
            }
        }
        return assignment;
    }

    private static void read(GridAssignment assignment, BufferedReader read) throws IOException 
    {
        // For an empty file, both readLine calls return null, which gives an empty assignment
        // rather than null.
        read.readLine(); // skip the header line
        for(String line = read.readLine(); line != null; line = read.readLine())
        {
            // Column 0 is related to columns 1 and 2 joined by a space, so "A\tB\tC" relates "A"
            // to "B C". Extra columns are ignored, and a line with fewer than three fields is
            // skipped.
            String[] split = line.split("\t");
            if (split.length < 3)
            {
                continue;
            }
            assignment.relate(split[0], split[1] + " " + split[2]);
        }
    }
}
