// Stand-in for the maker's library corentx, which can't be had.
package corentx.taglet;

/**
 * The block tag @postcondition.
 */
public class PostconditionTaglet extends BlockTaglet {

    public PostconditionTaglet() {
        super("postcondition", "Postcondition:");
    }
}
