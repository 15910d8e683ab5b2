package br.com.ralronex.core.json;

public final class JsonMediaType {

    /**
     * Conteúdo do tipo JSON PATCH ({@value})
     */
    public static final String JSON_PATCH = "application/json-patch+json";

    /**
     * Holds constants only, and this private constructor blocks creating instances.
     */
    private JsonMediaType() {
        // Construtor privado.
    }
}
