// Stand-in for the maker's library corent, which can't be had: only the members bee calls.
package corent.util;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A small window showing the JVM's memory, refreshed every second.
 */
public class MemoryMonitor {

    private static final long MB = 1024 * 1024;

    public static void showMemoryMonitor() {
        JFrame frame = new JFrame("Bee memory monitor");
        JLabel label = new JLabel();
        Timer timer = new Timer(1000, e -> {
            Runtime runtime = Runtime.getRuntime();
            label.setText(" used: " + (runtime.totalMemory() - runtime.freeMemory()) / MB + " MB, total: "
                    + runtime.totalMemory() / MB + " MB, max: " + runtime.maxMemory() / MB + " MB ");
        });

        timer.setInitialDelay(0);
        timer.start();
        frame.add(label);
        frame.setSize(360, 80);
        frame.setVisible(true);
    }
}
