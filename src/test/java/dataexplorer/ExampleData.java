package dataexplorer;

import dataexplorer.data.stats.ExistingSet;
import dataexplorer.data.stats.Setting;
import dataexplorer.gui.MainFrame;
import dataexplorer.io.ReadData;
import dataexplorer.io.ReadExisting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test fixture: loads data/example through the program's own file dialogs
 * (answered from the event thread) and finds components in its windows.
 * Needs a display (run the tests under xvfb-run).
 */
public final class ExampleData {

    public static final File DIR = new File("data/example");
    public static final File SETTINGS = new File(DIR, "_settings.tsv");
    public static final File EXISTING = new File("existing/existing.tsv");

    private ExampleData() {
    }

    /**
     * ReadData.readSetting with its dialog answered by the given files.
     */
    public static Setting readSetting(File... files) throws Exception {
        return answerChooser(ReadData::readSetting, files);
    }

    /**
     * ReadExisting.readExisting with its dialog answered by the given file;
     * with no file the dialog is cancelled.
     */
    public static ExistingSet readExisting(File... files) throws Exception {
        return answerChooser(ReadExisting::readExisting, files);
    }

    /**
     * The example setting read through its dialog and finalized as MainFrame.main does.
     */
    public static Setting setting() throws Exception {
        Setting setting = readSetting(SETTINGS);
        setting.finalizeLoad();
        return setting;
    }

    /**
     * Loads the example data as MainFrame.main does and builds the frame
     * without showing it. Call dispose() on it when done.
     */
    public static MainFrame mainFrame() throws Exception {
        Setting setting = readSetting(SETTINGS);
        ExistingSet read = EXISTING.exists() ? readExisting(EXISTING) : readExisting();
        return onEdt(() -> {
            setting.finalizeLoad();
            ExistingSet existings = read;
            if (existings == null) {
                existings = new ExistingSet();
            } else {
                existings.finalizeLoad(setting);
            }
            return new MainFrame(setting, existings);
        });
    }

    /**
     * Runs the reader on the event thread; a timer there answers the first
     * file chooser that shows with the files, or cancels it if there are none.
     */
    private static <T> T answerChooser(Callable<T> reader, File... files) throws Exception {
        return withChooser(reader, chooser -> {
            if (files.length == 0) {
                chooser.cancelSelection();
            } else {
                // Changing folder first keeps the chooser's own folder change from
                // clearing the selection.
                File[] abs = new File[files.length];
                for (int i = 0; i < files.length; i++) {
                    abs[i] = files[i].getAbsoluteFile();
                }
                chooser.setCurrentDirectory(abs[0].getParentFile());
                chooser.setSelectedFiles(abs);
                chooser.approveSelection();
            }
        });
    }

    /**
     * Runs the reader on the event thread; a timer there hands the first file
     * chooser that shows to answer, which must approve or cancel it.
     */
    public static <T> T withChooser(Callable<T> reader, Consumer<JFileChooser> answer) throws Exception {
        return onEdt(() -> {
            Timer timer = new Timer(50, null);
            timer.addActionListener(e -> {
                for (Window w : Window.getWindows()) {
                    JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                    if (chooser != null) {
                        timer.stop();
                        answer.accept(chooser);
                        return;
                    }
                }
            });
            timer.start();
            try {
                return reader.call();
            } finally {
                timer.stop();
            }
        });
    }

    /**
     * Runs the task on the event thread and returns its result.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception | Error ex) {
                error.set(ex);
            }
        });
        if (error.get() instanceof Error) {
            throw (Error) error.get();
        } else if (error.get() != null) {
            throw (Exception) error.get();
        }
        return result.get();
    }

    /**
     * The component shown on the tab with this title of the first tabbed pane
     * inside root.
     */
    public static Container tab(Container root, String title) {
        JTabbedPane tabs = find(root, JTabbedPane.class, null);
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    /**
     * The first component of the type inside root (depth first), and if text
     * is not null, a button with that text; null if there is none.
     */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T found = find(c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
