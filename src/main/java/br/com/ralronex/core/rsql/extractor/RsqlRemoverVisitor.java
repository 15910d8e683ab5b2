/*
 * Rebuilds an RSQL tree without the comparisons whose selector equals the given parameter.
 * Matching comparisons become null, and logical nodes keep only their non-null children. A logical
 * node left with no children is itself null, so the root result is null when every comparison
 * matches.
 */
package br.com.ralronex.core.rsql.extractor;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RsqlRemoverVisitor implements RSQLVisitor<Node, String> {

    public RsqlRemoverVisitor() {
        // do nothing
    }

    @Override
    public Node visit(AndNode node, String param) {
        List<Node> filteredChildren = node.getChildren()
                .stream()
                .map((child) -> child.accept(this, param))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // With one surviving child the logical node stays as a single-child node rather than being
        // replaced by that child.
        return filteredChildren.isEmpty() ? null : node.withChildren(filteredChildren);
    }

    @Override
    public Node visit(OrNode node, String param) {
        List<Node> filteredChildren = node.getChildren()
                .stream()
                .map((child) -> child.accept(this, param))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        return filteredChildren.isEmpty() ? null : node.withChildren(filteredChildren);
    }

    @Override
    public Node visit(ComparisonNode node, String param) {
        // Selector match is exact: "name" does not remove "person.name".
        if (node.getSelector().equals(param)) {
            return null;
        } else {
            return node;
        }
    }

}
