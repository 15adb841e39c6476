// Stand-in for the maker's library corentx, which can't be had.
package corentx.taglet;

/**
 * The block tag @todo.
 */
public class TodoTaglet extends BlockTaglet {

    public TodoTaglet() {
        super("todo", "To do:");
    }
}
