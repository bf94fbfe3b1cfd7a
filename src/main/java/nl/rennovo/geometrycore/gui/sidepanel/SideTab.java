package nl.rennovo.geometrycore.gui.sidepanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * One tab of a {@link TabbedSidePanel}. Controls are laid out top to bottom,
 * each on a row of the full width, in the order they are added.
 * {@link #makeSplit(int, int)} and {@link #makeCustomSplit(double, double...)}
 * let the next few controls share one row.
 * <p>
 * Every control gets its initial value before its listener is attached, so
 * building a tab calls no listener. A listener may be null.
 */
public class SideTab {

    /**
     * Pixels of vertical space per unit of {@link #addSpace(int)}.
     */
    private static final int SPACE_UNIT = 5;

    private final RowsPanel content;

    /**
     * The row that the next controls go into while a split is open, else null.
     */
    private JPanel splitRow;
    /**
     * The number of controls the open split still takes.
     */
    private int splitRemaining;

    SideTab() {
        content = new RowsPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    /**
     * The panel holding the rows, to be shown in a scroll pane.
     */
    JComponent getContent() {
        return content;
    }

    /**
     * The next {@code n} controls share one row in equal parts.
     *
     * @param gap horizontal space in pixels between the parts
     * @param n the number of parts
     */
    public void makeSplit(int gap, int n) {
        double[] weights = new double[n];
        Arrays.fill(weights, 1);
        makeCustomSplit(gap, weights);
    }

    /**
     * The next controls, one per weight, share one row; their widths are
     * proportional to the weights.
     *
     * @param gap horizontal space in pixels between the parts
     * @param weights the relative widths of the parts
     */
    public void makeCustomSplit(double gap, double... weights) {
        splitRow = newRow((int) Math.round(gap), weights);
        splitRemaining = weights.length;
    }

    /**
     * Adds one unit of vertical space.
     */
    public void addSpace() {
        addSpace(1);
    }

    /**
     * Adds vertical space. An open split is closed.
     *
     * @param units the amount of space, in units of a few pixels
     */
    public void addSpace(int units) {
        splitRow = null;
        content.add(Box.createRigidArea(new Dimension(0, units * SPACE_UNIT)));
        content.revalidate();
    }

    public JLabel addLabel(String text) {
        JLabel label = new JLabel(text);
        addComponent(label);
        return label;
    }

    public JCheckBox addCheckbox(String text, boolean selected, ActionListener listener) {
        JCheckBox check = new JCheckBox(text, selected);
        if (listener != null) {
            check.addActionListener(listener);
        }
        addComponent(check);
        return check;
    }

    public JButton addButton(String text, ActionListener listener) {
        JButton button = new JButton(text);
        if (listener != null) {
            button.addActionListener(listener);
        }
        addComponent(button);
        return button;
    }

    /**
     * @param selected the initially selected item; null selects nothing
     */
    public <T> JComboBox<T> addComboBox(T[] items, T selected, ActionListener listener) {
        JComboBox<T> combo = new JComboBox<>(items);
        combo.setSelectedItem(selected);
        if (listener != null) {
            combo.addActionListener(listener);
        }
        addComponent(combo);
        return combo;
    }

    public JSlider addIntegerSlider(int value, int min, int max, ChangeListener listener) {
        JSlider slider = new JSlider(SwingConstants.HORIZONTAL, min, max, value);
        if (listener != null) {
            slider.addChangeListener(listener);
        }
        addComponent(slider);
        return slider;
    }

    /**
     * @return a spinner whose values are {@code Integer}s
     */
    public JSpinner addIntegerSpinner(int value, int min, int max, int step, ChangeListener listener) {
        return addSpinner(new SpinnerNumberModel(value, min, max, step), listener);
    }

    /**
     * @return a spinner whose values are {@code Double}s
     */
    public JSpinner addDoubleSpinner(double value, double min, double max, double step, ChangeListener listener) {
        return addSpinner(new SpinnerNumberModel(value, min, max, step), listener);
    }

    private JSpinner addSpinner(SpinnerNumberModel model, ChangeListener listener) {
        JSpinner spinner = new JSpinner(model);
        if (listener != null) {
            spinner.addChangeListener(listener);
        }
        addComponent(spinner);
        return spinner;
    }

    /**
     * Adds a component: into the open split if there is one, else on a row of
     * its own.
     */
    public void addComponent(JComponent component) {
        if (splitRow == null) {
            newRow(0, 1).add(component);
        } else {
            splitRow.add(component);
            splitRemaining--;
            if (splitRemaining <= 0) {
                splitRow = null;
            }
        }
        content.revalidate();
    }

    private JPanel newRow(int gap, double... weights) {
        JPanel row = new JPanel(new WeightedRowLayout(gap, weights));
        row.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        content.add(row);
        return row;
    }

    /**
     * Lays out the components of a row side by side, dividing the width in
     * proportion to fixed weights, so that the parts line up between rows
     * whatever the components' own sizes. Every part gets the full height.
     */
    private static class WeightedRowLayout implements LayoutManager {

        private final int gap;
        private final double[] weights;

        WeightedRowLayout(int gap, double[] weights) {
            this.gap = gap;
            this.weights = weights;
        }

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return size(parent, true);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return size(parent, false);
        }

        private Dimension size(Container parent, boolean preferred) {
            int width = 0;
            int height = 0;
            for (Component c : parent.getComponents()) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width += d.width;
                height = Math.max(height, d.height);
            }
            Insets in = parent.getInsets();
            width += gap * Math.max(0, weights.length - 1) + in.left + in.right;
            return new Dimension(width, height + in.top + in.bottom);
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            int available = parent.getWidth() - in.left - in.right - gap * Math.max(0, weights.length - 1);
            int height = parent.getHeight() - in.top - in.bottom;
            double total = 0;
            for (double w : weights) {
                total += w;
            }
            Component[] comps = parent.getComponents();
            double before = 0;
            for (int i = 0; i < comps.length && i < weights.length; i++) {
                int x = (int) Math.round(available * before / total);
                before += weights[i];
                int end = (int) Math.round(available * before / total);
                comps[i].setBounds(in.left + x + i * gap, in.top, Math.max(0, end - x), height);
            }
        }
    }

    /**
     * The rows panel: it takes the width of the scroll pane's viewport and its
     * own preferred height, so rows stay at the top and long tabs scroll.
     */
    private static class RowsPanel extends JPanel implements Scrollable {

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
