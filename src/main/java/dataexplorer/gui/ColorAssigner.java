package dataexplorer.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * Links colors to {@link ColoredObject}s, and tracks all {@link JComponent}s
 * that need its displayed color updated.
 * <p>
 * Use {@link #relate(dataexplorer.gui.ColoredObject, javax.swing.JComponent) } 
 * to relate an object to a component. Components should responds to events
 * like {@code if(SwingUtilities.isRightMouseButton(evt)) colorAssigner.pickColor(button);}
 * and a user defined left mouseclick.
 */
public class ColorAssigner {
    
    /**
     * Both maps must stay in step: objmap lists every component shown for an object, and
     * componentmap points back from each component to its object.
     */
    private Map<ColoredObject, List<JComponent>> objmap;
    private Map<JComponent, ColoredObject> componentmap;
    
    public ColorAssigner() {
        objmap = new HashMap<>();
        componentmap = new HashMap<>();
    }
    
    /**
     * Associate an object with an element (e.g. a button). The color of this
     * element will be the color of the object, updated if needed.
     * 
     * @param obj
     * @param element 
     */
    public void relate(ColoredObject obj, JComponent element) {
        // An object may have many components. Relating the same component twice lists it twice.
        if (!objmap.containsKey(obj)) objmap.put(obj, new ArrayList<>());
        objmap.get(obj).add(element);
        
        componentmap.put(element, obj);
        
        // Background and foreground both take the object's color.
        element.setBackground(obj.getColor());
        element.setForeground(obj.getColor());
    }
    
    /**
     * Ask user to pick a new color, and set this for the object
     * associated with the element.
     * 
     * @param element 
     */
    public void pickColor(JComponent element) {
        // The element must have been passed to relate first; otherwise no object is found and the
        // call fails.
        pickColor(componentmap.get(element));
    }
    
    /**
     * Ask user to pick a new colour, and set this for the given object.
     * 
     * @param obj the colored object to adjust the color for.
     */
    public void pickColor(ColoredObject obj) {
        Color picked = JColorChooser.showDialog(null, "Pick a color", obj.getColor());
        // A null result means the dialog was cancelled, so the color stays as it was.
        if (picked != null) {
            // set selected object's new color
            obj.setColor(picked);
            // now update colors of all related objects in that same color
            for (JComponent comp : objmap.get(obj)) {
                comp.setBackground(obj.getColor());
                comp.setForeground(obj.getColor());
            }
        }
    }
    
    /**
     * Refresh the color of all components.
     */
    public void refreshAll() {
        // Rereads each object's color, for colors changed without pickColor.
        for (Map.Entry<ColoredObject, List<JComponent>> entry : objmap.entrySet()) {
            for (JComponent comp : entry.getValue()) {
                comp.setBackground(entry.getKey().getColor());
                comp.setForeground(entry.getKey().getColor());
            }
        }
    }
}
