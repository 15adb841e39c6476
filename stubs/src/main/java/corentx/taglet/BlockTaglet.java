// Stand-in for the maker's library corentx, which can't be had: the shared part of its taglets.
package corentx.taglet;

import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.UnknownBlockTagTree;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Element;

import jdk.javadoc.doclet.Taglet;

/**
 * A block tag shown as a heading followed by the text of each use.
 */
abstract class BlockTaglet implements Taglet {

    private final String name;
    private final String heading;

    BlockTaglet(String name, String heading) {
        this.name = name;
        this.heading = heading;
    }

    @Override
    public Set<Location> getAllowedLocations() {
        return (EnumSet.allOf(Location.class));
    }

    @Override
    public boolean isInlineTag() {
        return (false);
    }

    @Override
    public String getName() {
        return (name);
    }

    @Override
    public String toString(List<? extends DocTree> tags, Element element) {
        String result = "<dt><b>" + heading + "</b></dt>";

        for (DocTree tag : tags) {
            result += "<dd>";
            for (DocTree text : ((UnknownBlockTagTree) tag).getContent()) {
                result += text;
            }
            result += "</dd>";
        }
        return (result);
    }
}
