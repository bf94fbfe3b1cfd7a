/*
 * Loads named polygon collections from plain-text geometry files and returns null, after printing
 * the error, if reading fails. Each public method builds a relative path from the object it is
 * given. It opens a reader either on a file beside the one the object was loaded from or on an
 * entry of a ZIP archive. It then hands the reader to the shared private parser and closes
 * whatever it opened in its finally block.
 */
package dataexplorer.io;

import dataexplorer.data.geometry.NamedGeometry;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.RegionMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipFile;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Polygon;

public class ReadGeometryFile {

    /**
     * Resolves "maps/<map>.txt" against the parent directory of the file that loaded ext, so map
     * files must sit in a "maps" folder next to that file.
     */
    public static NamedGeometryCollection readMap(Existing ext) {
        NamedGeometryCollection ngc = new NamedGeometryCollection();

        BufferedReader read = null;
        
        try 
        {
            String path = "maps/" + ext.getMap() + 
                    ".txt";

            read = new BufferedReader(new FileReader(ext.getLoadedBy().getParent() + "/" + path));
            read(ngc, read);
        } 
        catch (IOException ex) {
            System.err.println(ex.getMessage());
            ngc = null;
        }
        finally
        {
            if (read != null)
            try {
                read.close();
            } catch (IOException ex) {
                System.err.println(ex.getMessage());                
            }
        }
        
        return ngc;
    }
    
    /**
     * Same as readMap, but the file name comes from ext.getName() and the folder is "grids", so a
     * grid file is keyed by the object's own name.
     */
    public static NamedGeometryCollection readGrid(Existing ext) {
        NamedGeometryCollection ngc = new NamedGeometryCollection();

        BufferedReader read = null;
        
        try 
        {
            String path = "grids/" + ext.getName() + 
                    ".txt";

            read = new BufferedReader(new FileReader(ext.getLoadedBy().getParent() + "/" + path));
            read(ngc, read);
        } 
        catch (IOException ex) {
            System.err.println(ex.getMessage());
            ngc = null;
        }
        finally
        {
            if (read != null)
            try {
                read.close();
            } catch (IOException ex) {
                System.err.println(ex.getMessage());                
            }
        }
        
        return ngc;
    }
    
    public static NamedGeometryCollection read(RegionMap map) {
        NamedGeometryCollection ngc = new NamedGeometryCollection();

        ZipFile zip = null;
        BufferedReader read = null;
        try 
        {
            String path = "maps/" + map.getName() + 
                    ".txt";

            // A loader file ending in ".tsv" means the geometry lives as loose files beside it;
            // any other loader file is opened as a ZIP archive and the same relative path is used
            // as the entry name.
            if (map.getLoadedBy().getName().endsWith(".tsv")) {
                read = new BufferedReader(new FileReader(map.getLoadedBy().getParent() + "/" + path));
            } else {
                zip = new ZipFile(map.getLoadedBy());
                read = new BufferedReader(new InputStreamReader(zip.getInputStream(zip.getEntry(path))));
            }
            
            read(ngc, read);
        } 
        catch (IOException ex) {
            System.err.println(ex.getMessage());
            ngc = null;
        }
        finally
        {
            // The archive and the reader are closed independently, so a failure closing one still
            // lets the other be closed.
            if (zip != null)
                try {
                    zip.close();                
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());                
                }
            if (read != null)
                try {
                    read.close();
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());                
                }
        }
        
        return ngc;
    }
    
    public static NamedGeometryCollection read(Grid grid) {
        NamedGeometryCollection ngc = new NamedGeometryCollection();
        
        ZipFile zip = null;
        BufferedReader read = null;
        try 
        {
            // The grid file name joins the owning map's name and the grid's case value with an
            // underscore, for example map "m" and case "c" give "grids/m_c.txt".
            String path = "grids/" + grid.map().getName() + 
                    "_" + grid.getCaseWhitespace() + ".txt";
            
            if (grid.getLoadedBy().getName().endsWith(".tsv")) {
                read = new BufferedReader(new FileReader(grid.getLoadedBy().getParent() + "/" + path));
            } else {
                zip = new ZipFile(grid.getLoadedBy());
                read = new BufferedReader(new InputStreamReader(zip.getInputStream(zip.getEntry(path))));
            }
            
            read(ngc, read);
        } 
        catch (IOException ex) {
            System.err.println(ex.getMessage());
            ngc = null;
        }
        finally
        {
            if (zip != null) 
            try {
                zip.close();
            } catch (IOException ex) {
                System.err.println(ex.getMessage());                
            }
            if (read != null)
            try {
                read.close();
            } catch (IOException ex) {
                System.err.println(ex.getMessage());                
            }
        }
        return ngc;
    }
    
    /**
     * The caller owns zip and must close it; only the reader opened on the entry is closed here.
     */
    public static NamedGeometryCollection readFromZip(ZipFile zip, String path) {
        NamedGeometryCollection ngc = new NamedGeometryCollection();
        BufferedReader read = null;
        
        try 
        {
            read = new BufferedReader(new InputStreamReader(zip.getInputStream(zip.getEntry(path))));
            read(ngc, read);
        } 
        catch (IOException ex) {
            System.err.println(ex.getMessage());
            ngc = null;
        }
        finally
        {
            if (read != null)
            try {
                read.close();
            } catch (IOException ex) {
                System.err.println(ex.getMessage());                
            }
        }
        
        
        return ngc;
    }
    
    /**
     * Parses a line-based format in which a short line names a geometry and each following long
     * line adds one polygon to that most recently named geometry, so polygon lines depend on the
     * name line above them.
     */
    private static void read(NamedGeometryCollection ngc, BufferedReader read) throws IOException {
         String line = read.readLine();
         NamedGeometry ng = null;
         while (line != null) {
             String[] split = line.split(" ");
             // Fewer than six space-separated tokens means the line is a name, kept verbatim; six
             // or more tokens are read as x y pairs, so a polygon needs at least three vertices.
             if (split.length < 6) {
                 ng = new NamedGeometry(line);
                 ngc.add(ng);
             } else {
                 Polygon p = new Polygon();
                 for (int i = 0; i < split.length; i += 2) {
                     // Each y is mirrored as 500 - y; for example, the tokens "10 20 30 40 50 60"
                     // become the vertices (10,480), (30,460) and (50,440).
                     p.addVertex(new Vector(Double.parseDouble(split[i]), 500 - Double.parseDouble(split[i+1])));
                 }
                 
                 ng.getParts().add(p);
             }
             
             line = read.readLine();
         }
    }
}
