// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.util;

import corentx.io.StreamMonitor;

import java.io.File;
import java.io.IOException;

public class ProcessFactory {

    /**
     * Starts the command in its folder; stdout and stderr are monitored for the listeners.
     */
    public Process createAndStart(ProcessParameter parameter) throws IOException {
        Process process = new ProcessBuilder(parameter.getCommand()).directory(new File(parameter.workingDir)).start();

        new StreamMonitor(process.getErrorStream(), parameter.listeners).start();
        new StreamMonitor(process.getInputStream(), parameter.listeners).start();
        return (process);
    }
}
