package dataexplorer.gui;

import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.Setting;
import dataexplorer.data.stats.measures.QualityMeasure;

import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Contains some small static utils.
 * 
 * 
 */
public class Utils {

    /**
     * Lazily skips null elements. Each call of iterator wraps a fresh iterator of the source.
     */
    public static <T> Iterable<T> skipNulls(Iterable<T> itb) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    final Iterator<T> it = itb.iterator();
                    T next = null;

                    @Override
                    public boolean hasNext() {
                        // Reads ahead until a non-null element or the end.
                        while (next == null && it.hasNext()) {
                            next = it.next();
                        }
                        return next != null;
                    }

                    @Override
                    public T next() {
                        T rslt = next;
                        next = null;
                        while (next == null && it.hasNext()) {
                            next = it.next();
                        }
                        return rslt;
                    }
                };
            }
        };
    }
    
    /**
     * Checks if two lists contain the same elements (can be different types)
     * in the same order.
     * 
     * @param A
     * @param B
     * @return 
     */
    public static boolean sameList(List<?> A, List<?> B) {
        // Elements of A must be non-null, since equals is called on them.
        if(A.size()!=B.size()) {
            return false;
        }

        for(int i = 0; i < A.size(); i++) {
            if(!A.get(i).equals(B.get(i))) return false;
        }

        return true;
    }

    /**
     * Reset order of a list of {@link JCheckBox}es in a checkbox list 
     * (such as qmlist) to the identity order.
     */
    public static void resetPermutationOrder(int[] order_to_checks) {
        // A length of 3 gives [0, 1, 2].
        for (int i = 0; i < order_to_checks.length; i++) {
            order_to_checks[i] = i;
        }
    }

    /**
     * Move the selected components of the checkbox list of a permutation 
     * (a list {@code checks} of JCheckBox elements, and a permutation vector
     * representing an ordering of that list of JChecboxes, where paramter 
     * {@code order_to_checks} stores at position i the index of the element
     * in {@code checks} that should be displayed at position i).
     * 
     * @param order_to_checks 
     * @param selected_element index of the selected element that should be
     * moved and is currently in selection index {@code selected_element}
     * @param selected_placebefore selection position where the selected 
     * element should be placed before.
     * @param checks 
     */
    public static void movePermutationOrder(int[] order_to_checks, int selected_element, int selected_placebefore, JCheckBox[] checks) {
        // Both positions count only checked boxes, in display order.
        if (selected_element < 0) {
            return;
        }
        if (selected_placebefore < 0) {
            selected_placebefore = 0;
        }
        // Placing an element before itself or before its successor leaves the order unchanged.
        if (selected_element == selected_placebefore
                || selected_element == selected_placebefore - 1) {
            return;
        }

        int element = -1, placebefore = -1;
        int sel_index = -1;
        // checks and order_to_checks must have equal length.
        for (int i = 0; i < checks.length; i++) {
            if (checks[order_to_checks[i]].isSelected()) {
                sel_index++;
                if (sel_index == selected_element) {
                    element = i;
                }
                if (sel_index == selected_placebefore) {
                    placebefore = i;
                }
            }
        }
        // sel_index ends at the number of checked boxes minus one, so 0 means exactly one is
        // checked.
        if (sel_index == 0) {
            return; //only one selected element, nothing to move
        }
        if (element < 0) {
            return;
        }

        // A target beyond the last checked box means the end of the full list.
        if (placebefore < 0) {
            //if all selected, at end and invalid place before it
            placebefore = checks.length;
        }

        int check = order_to_checks[element];

        // With order [0,1,2,3] and all boxes checked, moving 0 before 3 gives [1,2,0,3], and
        // moving 3 before 1 gives [0,3,1,2].
        if (element < placebefore) {
            //shift elements to the left
            for (int i = element; i < placebefore - 1; i++) {
                order_to_checks[i] = order_to_checks[i + 1];
            }
            order_to_checks[placebefore - 1] = check;
        } else {
            //shift elements to the right
            for (int i = element; i > placebefore; i--) {
                order_to_checks[i] = order_to_checks[i - 1];
            }
            order_to_checks[placebefore] = check;
        }
    }
    
    
    /**
     * Find measure data in setting matching the given measure
     * or return null.
     * @param measure
     * @param setting
     * @return 
     */
    public static Optimize findOptimizeForMeasure(QualityMeasure measure, Setting setting) {
        // The first matching optimization wins.
        for (Optimize opt : setting.getOptimizations()) {
            if (opt.isSameMeasure(measure)) {
                return opt;
            }
        }
        return null;
    }


}
