// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.util;

import java.util.Collection;
import java.util.Vector;

/**
 * A list kept in ascending natural order: add puts each element at its place.
 */
public class SortedVector<T> extends Vector<T> {

    public SortedVector() {
    }

    public SortedVector(Collection<? extends T> elements) {
        for (T element : elements) {
            add(element);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized boolean add(T element) {
        int i = 0;

        while (i < size() && ((Comparable<? super T>) get(i)).compareTo(element) <= 0) {
            i++;
        }
        add(i, element);
        return (true);
    }
}
