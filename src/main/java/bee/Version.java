/*
 * Reports the fixed Bee version through one shared instance; when run on its own, it prints the
 * version and shows it in a dialog.
 */
package bee;

import javax.swing.JOptionPane;

public class Version {

    public static final Version INSTANCE = new Version();

    private Version() {
    }

    public String getVersion() {
        return ("1.4.4");
    }

    @Override
    public String toString() {
        return getVersion();
    }

    public static void main(String[] args) {
        System.out.println("Bee version is " + INSTANCE.getVersion());

        // The dialog is shown from a new thread after the console line has been printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                JOptionPane.showMessageDialog(null, "Version of Bee is: " +INSTANCE.getVersion(), "Bee version", JOptionPane.INFORMATION_MESSAGE);
            }
        }).start();

    }
}
