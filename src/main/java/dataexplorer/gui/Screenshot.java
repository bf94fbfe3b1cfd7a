/*
 * Renders a pane's geometry panel to a PNG file, an IPE file or the clipboard. make flags the pane
 * as taking a screenshot, asks getWriter for a writer of the chosen type and renders into it.
 * Afterwards it closes the writer and clears the flag, also when writing fails.
 */
package dataexplorer.gui;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.io.BaseWriter;
import nl.rennovo.geometrycore.io.ipe.IPEWriter;
import nl.rennovo.geometrycore.io.raster.RasterWriter;

/**
 * Helper class for taking a screenshots and writing that to file
 * or to the clipboard.
 * 
 */
public class Screenshot {
    
    public enum ScreenshotType {
        RASTER, IPE, IPE_CLIPBOARD
    }
    
    /**
     * Create a screenshot of that common GeometryPanel and save to file.
     * @param common
     * @param type
     * @param name
     * @param appenddate 
     */
    public static void make(Common common, ScreenshotType type, String name, boolean appenddate) {
        BaseWriter writer = null;
        try {
            // The flag is cleared in the finally block, so it stays set only while rendering runs.
            common.setScreenshot(true);
            writer = getWriter(common.getDraw(), type, name.replace(" ", "_"), appenddate);
            // A null writer means an unknown type, and nothing is rendered.
            if(writer!=null) {
                writer.initialize();
                common.getDraw().render(writer);
            }
        } catch (IOException ex) {
            // I/O errors are logged rather than thrown to the caller.
            Logger.getLogger(Screenshot.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    Logger.getLogger(Screenshot.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            common.setScreenshot(false);
        }
    }

    
    private static BaseWriter getWriter(GeometryPanel panel, ScreenshotType type, String name, boolean appenddate) {
        Rectangle view = panel.getWorldview();
        // ratio is the width/height of the visible world area. The raster image is 3000 pixels
        // wide and 3000/ratio tall, so a 200 by 100 view gives 3000 by 1500.
        double ratio = view.width()/view.height();
        
        if (name == null) {
            name = "screenshot";
        }
        if (appenddate) {
            // Appends a timestamp running from year down to second, so screenshots with the same
            // name get distinct files unless they are taken within the same second.
            String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            name += "_" + date;
        }
        switch(type) {
            case RASTER:{
                // The file is relative to the working directory; the absolute path is printed so
                // it can be found.
                File f = new File(name + ".png");
                System.out.println("Writing screenshot to " + f.getAbsolutePath());                
                return RasterWriter.imageWriter(view, 3000, (int)(3000/ratio), f);
            }
            case IPE:{
                File f = new File(name + ".ipe");
                System.out.println("Writing screenshot to " + f.getAbsolutePath());
                IPEWriter writer = IPEWriter.fileWriter(f);
                writer.setView(view);
                return writer;
            }
            case IPE_CLIPBOARD:
                System.out.println("Writing screenshot to clipboard!");
                return IPEWriter.clipboardWriter();
            default:
                System.err.println("Unexcepted screenshot type: " + type);
                return null;
        }
    }
}
