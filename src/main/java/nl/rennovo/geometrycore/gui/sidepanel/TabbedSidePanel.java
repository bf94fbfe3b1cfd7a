package nl.rennovo.geometrycore.gui.sidepanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A panel of fixed width, meant for the west side of a window, that holds
 * {@link SideTab}s. Subclasses add their tabs with {@link #addTab(String)};
 * tabs appear in the order added, and a tab scrolls vertically when its
 * controls do not fit.
 */
public class TabbedSidePanel extends JPanel {

    /**
     * The width of the panel in pixels.
     */
    private static final int WIDTH = 300;

    private final JTabbedPane tabs;

    public TabbedSidePanel() {
        setLayout(new BorderLayout());
        tabs = new JTabbedPane(JTabbedPane.TOP);
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * Adds a new, empty tab after the existing ones.
     *
     * @param title the title shown on the tab
     * @return the tab, to which controls can be added
     */
    public SideTab addTab(String title) {
        SideTab tab = new SideTab();
        JScrollPane scroll = new JScrollPane(tab.getContent(),
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(null);
        tabs.addTab(title, scroll);
        return tab;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(WIDTH, super.getPreferredSize().height);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(WIDTH, super.getMinimumSize().height);
    }
}
