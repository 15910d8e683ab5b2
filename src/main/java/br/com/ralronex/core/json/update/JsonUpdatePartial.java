/*
 * Mutable holder for one partial update, made of an operation, a path and an optional string
 * value. It is built through the static factories and queried with isAdd, isReplace and isRemove.
 */
package br.com.ralronex.core.json.update;

import lombok.ToString;

/**
 * Representa um request de atualização de parcial de um recurso via JSON PATCH.
 * 
 */
@ToString
public class JsonUpdatePartial {
    private JsonUpdateOperation op;
    private String path;
    /**
     * Raw text, possibly a JSON object, which the consumer converts to the target field's type.
     */
    private String value;

    public JsonUpdateOperation getOp() {
        return op;
    }

    public void setOp(JsonUpdateOperation op) {
        this.op = op;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static JsonUpdatePartial of(JsonUpdateOperation op, String path, String value) {
        JsonUpdatePartial jsonUpdatePartial = new JsonUpdatePartial();
        jsonUpdatePartial.setOp(op);
        jsonUpdatePartial.setPath(path);
        jsonUpdatePartial.setValue(value);

        return jsonUpdatePartial;
    }

    public static JsonUpdatePartial of(JsonUpdateOperation op, String path) {
        // Leaves the value null, so the applier writes null into the target field.
        return JsonUpdatePartial.of(op, path, null);
    }

    public Boolean isRemove() {
        // Comparing from the constant's side returns false instead of throwing when op is null.
        return JsonUpdateOperation.REMOVE.equals(op);
    }

    public Boolean isReplace() {
        return JsonUpdateOperation.REPLACE.equals(op);
    }

    public Boolean isAdd() {
        return JsonUpdateOperation.ADD.equals(op);
    }

    public static JsonUpdatePartial replace(String path, String value) {
        return JsonUpdatePartial.of(JsonUpdateOperation.REPLACE, path, value);
    }

    public static JsonUpdatePartial add(String path, String value) {
        return JsonUpdatePartial.of(JsonUpdateOperation.ADD, path, value);
    }

    /**
     * Keeps the given value alongside REMOVE, while of(REMOVE, path) builds the same operation
     * with a null value.
     */
    public static JsonUpdatePartial remove(String path, String value) {
        return JsonUpdatePartial.of(JsonUpdateOperation.REMOVE, path, value);
    }
}
