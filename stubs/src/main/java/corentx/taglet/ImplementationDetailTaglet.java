// Stand-in for the maker's library corentx, which can't be had.
package corentx.taglet;

/**
 * The block tag @implementationDetail.
 */
public class ImplementationDetailTaglet extends BlockTaglet {

    public ImplementationDetailTaglet() {
        super("implementationDetail", "Implementation detail:");
    }
}
