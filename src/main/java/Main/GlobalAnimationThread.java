/*
 * Keeps one shared background thread that repeatedly queues a repaint of every registered
 * component on the Swing event thread. The first call to add starts the thread, which then runs
 * for the rest of the program.
 */
package Main;

import Util.UtilSystem;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class GlobalAnimationThread {
    private static final List<Component> components = new ArrayList<>();
    private static boolean started = false;

    public static void add(Component component) {
        if(!started)
            startAnimationThread();

        components.add(component);
    }

    private static void startAnimationThread() {
        started = true;

        // Each round asks for repaints through invokeLater so they run on the event dispatch
        // thread, then waits via UtilSystem.sleep(32) before the next round.
        new Thread(() -> {
            while(true) {
                SwingUtilities.invokeLater(() -> {
                    for(Component component : components) {
                        component.repaint();
                    }
                });

                UtilSystem.sleep(32);
            }
        }).start();
    }
}
