/*
 * Collects, from anywhere in an RSQL tree, every comparison whose selector equals the given
 * parameter, ignoring AND and OR structure. Logical nodes flatten their children's results in tree
 * order, and each match becomes its operator symbol plus its arguments joined by commas.
 */
package br.com.ralronex.core.rsql.extractor;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RsqlGetterVisitor implements RSQLVisitor<List<AttributeGetterResult>, String> {

    @Override
    public List<AttributeGetterResult> visit(AndNode node, String param) {
        return node.getChildren()
                .stream()
                .flatMap(child -> child.accept(this, param).stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<AttributeGetterResult> visit(OrNode node, String param) {
        return node.getChildren()
                .stream()
                .flatMap(child -> child.accept(this, param).stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<AttributeGetterResult> visit(ComparisonNode node, String param) {
        if (node.getSelector().equals(param)) {
            // For example "status=in=(A,B)" yields symbol "=in=" and arguments "A,B"; a selector
            // appearing twice yields two entries.
            AttributeGetterResult result = new AttributeGetterResult(node.getOperator().getSymbol(), String.join(",", node.getArguments()));
            return Collections.singletonList(result);
        }
        return Collections.emptyList();
    }

}
