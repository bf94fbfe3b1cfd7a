/*
 * Hands out colors for string keys from a predefined list, with one list per Scheme constant. A
 * caller gets a ColorScheme from a Scheme and asks it for colors. Each answer removes the chosen
 * entry, so the instance's list shrinks and one instance never returns the same entry twice. Keys
 * are lower-cased before matching. An exact key match wins; otherwise a null-keyed spare or the
 * first remaining entry is used, and a fixed default color is returned once the list is empty.
 */
package dataexplorer.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.rennovo.geometrycore.util.Pair;

/**
 * A color scheme that can give matching colors 
 * for keys.
 * <p>
 * The keys given to this should always be lower-case (or it will ignore case)
 * 
 */
public class ColorScheme {
    
    /**
     * Shared default choice of scheme. It is public and not final, so any code can reassign it at
     * runtime.
     */
    public static Scheme defaultscheme = Scheme.JASONS;
    
    /**
     * Each constant builds a fresh ColorScheme with its own mutable list on every call to
     * getColorScheme. Removals made through one instance therefore never affect another instance
     * or a later call.
     */
    public enum Scheme {
        /**
         * Null keys mark spare colors that match no key. getColor gives an unmatched key the last
         * spare still in the list, so unmatched keys take the spares from the end of the list
         * backwards. Only when no spare is left do they fall back to the first remaining entry.
         */
        CB {
            @Override
            public ColorScheme getColorScheme() {
                // The Arrays.asList result is copied into an ArrayList because getColor removes
                // entries. The fixed-size list from Arrays.asList would reject that with
                // UnsupportedOperationException.
                return new ColorScheme(Color.black, new ArrayList<>(Arrays.asList(
                        new Pair<>("ireland" ,new Color(166,206,227)),
                        new Pair<>("london",new Color(31,120,180)),
                        new Pair<>("us" ,new Color(178,223,138)),
                        new Pair<>("usdc" ,new Color(51,160,44)),
                        new Pair<>("usalberts" ,new Color(251,154,153)),
                        new Pair<>("usdcalberts",new Color(227,26,28)),
                        new Pair<>(null ,new Color(253,191,111)),
                        new Pair<>("nl" ,new Color(255,127,0)),
                        new Pair<>("iris-petal" ,new Color(202,178,214)),
                        new Pair<>("iris-sepal" ,new Color(106,61,154)),
                        new Pair<>("italy" ,new Color(255,255,153)),
                        new Pair<>("world" ,new Color(177,89,40)),
                        new Pair<>("small1" ,new Color(141,211,199)),
                        new Pair<>("small2" ,new Color(255,255,179)),
                        new Pair<>("small3" ,new Color(190,186,218)),
                        new Pair<>("medium1" ,new Color(251,128,114)),
                        new Pair<>("medium2" ,new Color(128,177,211)),
                        new Pair<>("medium3" ,new Color(253,180,98)),
                        new Pair<>("large1" ,new Color(179,222,105)),
                        new Pair<>("large2" ,new Color(252,205,229)),
                        new Pair<>("large3",new Color(217,217,217)),
                        new Pair<>(null ,new Color(188,128,189)),
                        new Pair<>(null ,new Color(204,235,197)),
                        new Pair<>(null ,new Color(255,237,111))
                )));
            }
        },
        /**
         * This list has no null keys, so an unmatched key takes the first entry still in the list,
         * or the default color once the list is empty. Several keys share a color value, but each
         * owns a separate entry, so taking one leaves the others in place.
         */
        WOUTERS {
            @Override
            public ColorScheme getColorScheme() {
                return new ColorScheme(Color.black, new ArrayList<>(Arrays.asList(
                        new Pair<>("nl", Color.decode("#fdbf6f")),
                        new Pair<>("ireland", Color.decode("#bc80bd")),
                        new Pair<>("london", Color.decode("#cab2d6")),
                        new Pair<>("london-nocity", Color.decode("#6a3d9a")),
                        new Pair<>("italy", Color.decode("#ffed6f")),
                        new Pair<>("world", Color.decode("#b15928")),
                        new Pair<>("us", Color.decode("#a6cee3")),
                        new Pair<>("usalberts", Color.decode("#1f78b4")),
                        new Pair<>("usdc", Color.decode("#fb9a99")),
                        new Pair<>("usdcalberts", Color.decode("#e31a1c")),
                        new Pair<>("usdcnoakhi", Color.decode("#fb9a99")),
                        new Pair<>("usdcnoakhialberts", Color.decode("#e31a1c")),
                        new Pair<>("small1", Color.decode("#fde0dd")),
                        new Pair<>("small2", Color.decode("#fa9fb5")),
                        new Pair<>("small3", Color.decode("#c51b8a")),
                        new Pair<>("medium1", Color.decode("#f7fcb9")),
                        new Pair<>("medium2", Color.decode("#addd8e")),
                        new Pair<>("medium3", Color.decode("#31a354")),
                        new Pair<>("large1", Color.decode("#ece7f2")),
                        new Pair<>("large2", Color.decode("#a6bddb")),
                        new Pair<>("large3", Color.decode("#2b8cbe")),
                        new Pair<>("iris-petal", Color.decode("#8dd3c7")),
                        new Pair<>("iris-sepal", Color.decode("#ccebc5")),
                        
                        // different datasets
                        new Pair<>("london aftertheflood", Color.decode("#cab2d6")),
                        new Pair<>("london-nocity ballot", Color.decode("#6a3d9a")),
                        new Pair<>("us bloomberg", Color.decode("#a6cee3")),
                        new Pair<>("usalberts bloomberg", Color.decode("#1f78b4")),
                        new Pair<>("us 538", Color.decode("#b2df8a")),
                        new Pair<>("usalberts 538", Color.decode("#33a02c")),
                        new Pair<>("usdc guardian", Color.decode("#fb9a99")),
                        new Pair<>("usdcalberts guardian", Color.decode("#e31a1c")),
                        new Pair<>("usdc nyt", Color.decode("#fdbf6f")),
                        new Pair<>("usdcalberts nyt", Color.decode("#ff7f00")),
                        new Pair<>("usdc npr", Color.decode("#cab2d6")),
                        new Pair<>("usdcalberts npr", Color.decode("#6a3d9a")),
                        new Pair<>("usdc wp", Color.decode("#ffff99")),
                        new Pair<>("usdcalberts wp", Color.decode("#b15928")),
                        new Pair<>("usdcnoakhi guoetal", Color.decode("#ffff99")),
                        new Pair<>("usdcnoakhialberts guoetal", Color.decode("#b15928"))
                        
                )));
            }
        },
        /**
         * Keys here are already lower case. Keys that hold spaces or parentheses match only when
         * the caller passes exactly the same text, apart from letter case.
         */
        JASONS {
            @Override
            public ColorScheme getColorScheme() {
                return new ColorScheme(Color.black, new ArrayList<>(Arrays.asList(
                        new Pair<>("nl", Color.decode("#80cdc1")),
                        new Pair<>("ireland", Color.decode("#a6dba0")),
                        new Pair<>("london", Color.decode("#1b7837")),
                        new Pair<>("london-nocity", Color.decode("#1a9850")),
                        new Pair<>("italy", Color.decode("#92c5de")),
                        new Pair<>("world", Color.decode("#4d4d4d")),
                        new Pair<>("us", Color.decode("#fdae61")),
                        new Pair<>("usalberts", Color.decode("#fdae61")),
                        new Pair<>("usdc", Color.decode("#b2182b")),
                        new Pair<>("usdcalberts",  Color.decode("#b2182b")),
                        new Pair<>("usdcnoakhi",  Color.decode("#b35806")),
                        new Pair<>("usdcnoakhialberts",  Color.decode("#b35806")),
                        new Pair<>("small1", Color.decode("#92c5de")),
                        new Pair<>("small2", Color.decode("#c2a5cf")),
                        new Pair<>("small3", Color.decode("#f4a582")),
                        new Pair<>("medium1", Color.decode("#4393c3")),
                        new Pair<>("medium2", Color.decode("#9970ab")),
                        new Pair<>("medium3", Color.decode("#d6604d")),
                        new Pair<>("large1", Color.decode("#2166ac")),
                        new Pair<>("large2", Color.decode("#762a83")),
                        new Pair<>("large3", Color.decode("#b2182b")),
                        new Pair<>("iris-petal", Color.decode("#762a83")),
                        new Pair<>("iris-sepal", Color.decode("#9970ab")),
                        
                        // different datasets
                        new Pair<>("london aftertheflood", Color.decode("#1b7837")),
                        new Pair<>("london ballotmap", Color.decode("#1a9850")),


                        new Pair<>("us bloomberg", Color.decode("#f4a582")),
                        new Pair<>("us (a) bloomberg", Color.decode("#f4a582")),

                        new Pair<>("us 538", Color.decode("#fdae61")),
                        new Pair<>("us (a) 538", Color.decode("#fdae61")),

                        new Pair<>("us guardian", Color.decode("#b2182b")),
                        new Pair<>("us (a) guardian", Color.decode("#b2182b")),

                        new Pair<>("us nyt", Color.decode("#d6604d")),
                        new Pair<>("us (a) nyt", Color.decode("#d6604d")),

                        new Pair<>("us npr", Color.decode("#d73027")),
                        new Pair<>("us (a) npr", Color.decode("#d73027")),

                        new Pair<>("us wp", Color.decode("#f46d43")),
                        new Pair<>("us (a) wp", Color.decode("#f46d43")),

                        new Pair<>("us guoetal", Color.decode("#b35806")),
                        new Pair<>("us (a) guoetal", Color.decode("#b35806"))

                        
                )));
            }
        };
        
        /**
         * Implemented by every constant; each call returns a new instance.
         */
        public abstract ColorScheme getColorScheme();
    }
    
    
    
    private final Color defaultcolor;
    /**
     * Ordered key and color entries that getColor consumes. Their order decides the fallback for
     * unmatched keys, and the list must be mutable.
     */
    private final List<Pair<String,Color>> colors;
    
    /**
     * Private, so instances come only from the Scheme constants.
     */
    private ColorScheme(Color defaultcolor, List<Pair<String,Color>> colors) {
        this.colors = colors;
        this.defaultcolor = defaultcolor;
    }
    
    
    /**
     * Get a color associated with this key.
     * 
     * @param key
     * @return 
     */
    public Color getColor(String key) {
        // A null key throws NullPointerException here. Any list key with upper-case letters can
        // never match, since only the argument is lower-cased.
        key = key.toLowerCase();
        
        // select a color for the given key.
        int remove = -1;

        // One pass decides which index to hand out. An exact match ends the search at once. A
        // null-keyed entry always overwrites the current candidate, so the last null seen before
        // any match wins. A non-null entry that does not match becomes the candidate only if none
        // was chosen yet, which is the first entry. For example, with entries [a, null, b], the
        // key b yields index 2 and the key z yields index 1.
        for (int i = 0; i < colors.size(); i++) {
            String pref = colors.get(i).getFirst();
            if (pref == null) {
                remove = i;
            } else if (pref.equals(key)) {
                remove = i;
                break;
            } else if (remove < 0) {
                remove = i;
            }
        }

        // remove stays -1 only when the list is empty, since any entry sets a candidate. In that
        // case the default color is returned and nothing is removed.
        if (remove < 0) {
            return defaultcolor;
        } else {
            // Removing the entry uses up this color for this instance. Asking for the same key
            // again no longer finds it and falls back to a spare or the first remaining entry.
            return colors.remove(remove).getSecond();
        }
    }
    
    
    
}
