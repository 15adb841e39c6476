// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.dates;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Now, shown as yyyy-MM-dd HH:mm:ss.SSS.
 */
public class PTimestamp {

    private final LocalDateTime timestamp = LocalDateTime.now();

    @Override
    public String toString() {
        return (timestamp.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
    }
}
