/*
 * Maps each RSQL comparison symbol to a SQL-style name and to a Portuguese phrase used in filter
 * descriptions. Each lookup scans the constants in declaration order and returns the first match.
 * When nothing matches, it throws IllegalArgumentException with the formatted message.
 */
package br.com.ralronex.core.rsql;

import lombok.Getter;

@Getter
public enum RsqlSymbolEnum {
    EQUAL("==", "=", "igual"),
    DIFFERENT("!=", "!=", "diferente"),
    LESS("=lt=", "<", "menor"),
    LESS_EQUAL("=le=", "<=", "menor ou igual"),
    GREAT("=gt=", ">", "maior"),
    GREAT_EQUAL("=ge=", ">=", "maior ou igual"),
    IN("=in=", "in", "contém"),
    NOT_IN("=out=", "not in", "não contém"),
    TRUNC("=t=", "=t=", "truncar"),
    /**
     * These two constants reuse the RSQL symbol as their name.
     */
    DIFF_TRUNC("=dt=", "=dt=", "diferente e truncar");

    private final String symbol;
    private final String name;
    private final String translate;
    /**
     * The %s receives the symbol or name that was looked up.
     */
    private static String throwMessageSymbolNotFound = "Simbolo \"%s\" não encontrado.";

    RsqlSymbolEnum(String symbol, String name, String translate) {
        this.symbol = symbol;
        this.name = name;
        this.translate = translate;
    }

    public static String getNameBySymbol(final String symbol) {
        for (final RsqlSymbolEnum value : RsqlSymbolEnum.values()) {
            if (value.getSymbol().equals(symbol)) return value.name;
        }

        throw new IllegalArgumentException(String.format(throwMessageSymbolNotFound, symbol));
    }

    public static String getTranslateBySymbolOrName(final String symbolOrName) {
        for (final RsqlSymbolEnum value : RsqlSymbolEnum.values()) {
            // Either form matches, so "=lt=" and "<" both give "menor". For DIFFERENT, "!=" is
            // both the symbol and the name.
            if (value.getSymbol().equals(symbolOrName) || value.getName().equals(symbolOrName)) {
                return value.translate;
            }
        }

        throw new IllegalArgumentException(String.format(throwMessageSymbolNotFound, symbolOrName));
    }

    public static RsqlSymbolEnum getBySymbol(final String symbol) {
        for (final RsqlSymbolEnum value : RsqlSymbolEnum.values()) {
            if (value.getSymbol().equals(symbol)) return value;
        }

        throw new IllegalArgumentException(String.format(throwMessageSymbolNotFound, symbol));
    }

    @Override
    public String toString() {
        // Prints the RSQL symbol, for example "=lt=", while name() still returns the constant
        // name.
        return symbol;
    }
}
