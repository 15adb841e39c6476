// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.util;

import corentx.io.StreamMonitorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A command with its arguments, the folder it runs in and the listeners for its output.
 */
public class ProcessParameter {

    final String workingDir;
    final StreamMonitorListener[] listeners;
    private final List<String> command = new ArrayList<>();

    public ProcessParameter(String workingDir, StreamMonitorListener[] listeners) {
        this.workingDir = workingDir;
        this.listeners = listeners;
    }

    public void addCommandOrArgument(String commandOrArgument) {
        command.add(commandOrArgument);
    }

    public String[] getCommand() {
        return (command.toArray(new String[] {}));
    }
}
