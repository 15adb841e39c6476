// Stand-in for the maker's library corentx, which can't be had.
package corentx.taglet;

/**
 * The block tag @changed.
 */
public class ChangedTaglet extends BlockTaglet {

    public ChangedTaglet() {
        super("changed", "Changed:");
    }
}
