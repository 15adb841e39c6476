// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.dates;

import java.time.LocalDate;

/**
 * Today, shown as yyyy-MM-dd.
 */
public class PDate {

    private final LocalDate date = LocalDate.now();

    @Override
    public String toString() {
        return (date.toString());
    }
}
