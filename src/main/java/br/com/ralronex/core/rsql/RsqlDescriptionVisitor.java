/*
 * Turns an RSQL filter into a readable Portuguese sentence, using field captions from a metamodel
 * built for the model class. parse builds the metamodel and the syntax tree, then walks the tree
 * with this visitor. AND and OR nodes recurse into their children and join the results inside
 * parentheses. Each comparison becomes a quoted "caption operator value" phrase, with special
 * wording for null checks and asterisk-wrapped values.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class RsqlDescriptionVisitor implements RSQLVisitor<String, MetaModel> {
    public static String parse(Optional<String> rsqlFilter, Class<?> modelClass) {
        if (rsqlFilter.isPresent()) {
            MetaModel metaModel = MetaModelLoader.newMetaModel(modelClass);
            Node node = new RSQLParser().parse(rsqlFilter.get());
            return node.accept(new RsqlDescriptionVisitor(), metaModel);
        }

        // An empty Optional gives an empty string, with no metamodel built and nothing parsed.
        return "";
    }

    @Override
    public String visit(AndNode node, MetaModel param) {
        return buildExpression(param, node.getChildren(), " e ");
    }

    @Override
    public String visit(OrNode node, MetaModel param) {
        return buildExpression(param, node.getChildren(), " ou ");
    }

    private String buildExpression(MetaModel param, List<Node> children, String operator) {
        final String condicoes = children.stream()
                                         .map(n -> n.accept(this, param))
                                         .collect(Collectors.joining(operator));

        // Example: a==1;b==2 gives ("A igual 1" e "B igual 2"), taking A and B as the captions.
        return String.format("(%s)", condicoes);
    }

    @Override
    public String visit(ComparisonNode node, MetaModel param) {
        String caption = param.getCaption(node.getSelector());
        // An operator missing from RsqlSymbolEnum makes this lookup throw
        // IllegalArgumentException.
        String symbol = RsqlSymbolEnum.getTranslateBySymbolOrName(node.getOperator().getSymbol());
        // Multi-value arguments are joined with commas, so =in=(1,2) gives the value 1,2.
        String value = String.join(",", node.getArguments());

        // Only == and != get null wording. Other operators with null fall through to the generic
        // phrase.
        if ("null".equalsIgnoreCase(value) && RsqlSymbolEnum.EQUAL.getSymbol().equalsIgnoreCase(node.getOperator().getSymbol())) {
            return String.format("\"%s é nulo\"", caption);
        }

        if ("null".equalsIgnoreCase(value) && RsqlSymbolEnum.DIFFERENT.getSymbol().equalsIgnoreCase(node.getOperator().getSymbol())) {
            return String.format("\"%s não é nulo\"", caption);
        }

        // A value such as *abc* replaces the operator text with "contém" whatever the operator
        // was. The asterisks stay in the printed value.
        if (value.startsWith("*") && value.endsWith("*")) {
            symbol = "contém";
        }

        return String.format("\"%s %s %s\"", caption, symbol, value);
    }
}
