// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A thread that hands each line read from a stream to every listener.
 */
public class StreamMonitor extends Thread {

    private final InputStream stream;
    private final StreamMonitorListener[] listeners;

    public StreamMonitor(InputStream stream, StreamMonitorListener[] listeners) {
        this.stream = stream;
        this.listeners = listeners;
    }

    /**
     * Reads until the stream ends. The stream is left open, for callers that still ask it.
     */
    @Override
    public void run() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                for (StreamMonitorListener listener : listeners) {
                    listener.lineRead(line);
                }
            }
        } catch (IOException e) {
            // the stream was closed: nothing more to read
        }
    }
}
