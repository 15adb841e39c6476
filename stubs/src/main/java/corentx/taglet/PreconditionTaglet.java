// Stand-in for the maker's library corentx, which can't be had.
package corentx.taglet;

/**
 * The block tag @precondition.
 */
public class PreconditionTaglet extends BlockTaglet {

    public PreconditionTaglet() {
        super("precondition", "Precondition:");
    }
}
