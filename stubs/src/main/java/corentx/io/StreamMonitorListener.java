// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.io;

/**
 * Receives the lines a StreamMonitor reads.
 */
public interface StreamMonitorListener {

    void lineRead(String line);
}
