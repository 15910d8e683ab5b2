package br.com.ralronex.core.json.update;

/**
 * Define as operações da PATCH.
 *
 */
public enum JsonUpdateOperation {
    /**
     * The applier calls equals on the op, so a null op throws NullPointerException.
     */
    ADD, // Inclui novo item.
    REPLACE, // Atualiza chave/valor, verbo mais usado no PATCH
    REMOVE;
}
