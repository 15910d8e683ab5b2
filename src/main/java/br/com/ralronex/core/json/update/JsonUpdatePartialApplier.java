package br.com.ralronex.core.json.update;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.MetaModelField;
import br.com.ralronex.core.metamodel.MetaModelRelation;
import br.com.ralronex.core.utils.ObjectUtils;
import br.com.ralronex.core.utils.ReflectionUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Aplica atualiza parciais de objetos baseados na especificação do JSON Patch.
 * Essa implementação não é compatível com 100% com a RFC.
 * 
 * Ele pode receber um path somente a partir de um objeto a partir do momento que exista um Model.
 * Ele não permite atualizar um path caso o campo esteja marcado como "changeable = false"
 * 
 *
 */
@Component
public class JsonUpdatePartialApplier {

    private static final String FIELD_PATH_SEPARATOR = ".";
    private static final String PATH_SEPARATOR = "/";
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Field-injected by Spring, while the setter and withObjectMapper allow setting it without a
     * container.
     */
    @Autowired
    private ObjectMapper objectMapper;

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Aplica as operações do JSON PATCH.
     * 
     * @param obj Objeto a ser atualizado pela partial.
     * @param metaModel Model do objeto que será atualizado.
     * @param updates Atualizações a serem aplicadas.
     * 
     * @return Objeto atualizado.
     */
    public <T> T apply(T obj, MetaModel metaModel, List<JsonUpdatePartial> updates) {
        log.debug(String.format("Request Update %s", updates));
        // Applied in list order on the same object, so an earlier update can create objects that a
        // later path walks through; if one throws, the earlier ones stay applied.
        for (JsonUpdatePartial update : updates) {
            String fieldPathNormalize = update.getPath();
            // The leading slash is dropped and the rest becomes dots, so "/modelos/1/nome" turns
            // into "modelos.1.nome".
            fieldPathNormalize = StringUtils.removeStart(fieldPathNormalize, PATH_SEPARATOR);
            fieldPathNormalize = StringUtils.replace(fieldPathNormalize, PATH_SEPARATOR, FIELD_PATH_SEPARATOR);

            applyOperation(obj, metaModel, fieldPathNormalize, update);
        }
        return obj;
    }

    /**
     * Walks the path one segment at a time. At the end objToInvoke owns the target field,
     * metaModel describes that field, and lastObjToInvoke is the object one step back, used to
     * remove a list item or to null a relation.
     */
    private void applyOperation(Object obj, MetaModel root, String fieldPath, JsonUpdatePartial update) {
        Object objToInvoke = obj;
        MetaModelField metaModel = null;
        // obj get and set
        Object lastObjToInvoke = null;
        final Iterator<String> fields = Arrays.asList(StringUtils.split(fieldPath, FIELD_PATH_SEPARATOR)).iterator();
        while (fields.hasNext()) {
            String fieldToSet = fields.next();
            // verifica se necessita criar um novo objeto em campo null, atualmente somente para classes de dominio, exemplo: tipo
            if (metaModel == null) {
                // Primeiro loop
                metaModel = root.findFieldByPath(fieldToSet);
            } else if (!isCollection(objToInvoke)) {

                // Not reached while the current object is a collection: that segment is an element
                // id, and metaModel stays the collection field's model.
                MetaModelField metaModelAhead = metaModel.findFieldByPath(fieldToSet);
                // Drops the whole update with only a debug log when the current field is not
                // changeable, unless the next segment is its primary key: "/tipo/id" passes,
                // "/tipo/descricao" does not.
                if (hasReachNotChangeablePath(metaModel, metaModelAhead)) {
                    log.debug(String.format("Not allowed patch %s", update));
                    // TODO - Emiti alguma mensagem ou retornar codigo para o usuario alguma consistencia para ser possiver acertar o modelo
                    return;
                }

                // A remove of a relation's key, such as "/tipo/id", steps back to the owner so the
                // relation field itself is set to null, even when it was already null.
                if (isSetNullForIdOnRelation(update, metaModelAhead)) {
                    objToInvoke = lastObjToInvoke;
                    break;
                }

                metaModel = attrIfNecessary(metaModel, metaModelAhead);
            }

            lastObjToInvoke = objToInvoke;
            // Verifica se tem meta model
            if (!hasMetaModel(metaModel)) {
                // Stops at a leaf or an unknown segment and ignores any further segments; an
                // unknown segment leaves metaModel null, so nothing is written.
                break;
            }
            // Para uma collection pega o objToInvoke a partir do valor do ID na string. Exemplo: /modelos/1/nome, busca o objeto com ID igual a
            // 1 na lista modelos.
            objToInvoke = updateObjToInvoke(update, objToInvoke, metaModel, lastObjToInvoke, fields, fieldToSet);
        }

        // For example, removing "/modelos/1" takes the element with id 1 out of its collection
        // through the collection's remove, which uses equals.
        if (hasToRemoveFromList(update, lastObjToInvoke)) {
            Collection<Object> list = transformToList(lastObjToInvoke);
            list.remove(objToInvoke);
        } else {
            internalApply(update, objToInvoke, metaModel);
        }
    }

    private Object updateObjToInvoke(JsonUpdatePartial update, Object objToInvoke, MetaModelField metaModel, Object lastObjToInvoke,
            final Iterator<String> fields, String fieldToSet) {
        if (isCollection(objToInvoke)) {
            return getObjectFromList(fieldToSet, metaModel, lastObjToInvoke);

            // Atualiza o objeto que será invocado, as vezes os objetos por serem relação não possuem uma instância nova
            // Assim é criado uma nova instance e copiado todas propriedades do objeto original
            // Caso seja apenas para removelo não devo identificar ele para não dar problema de null define objectNull.removeXXX().
        } else if (hasToUpdateObjToInvoke(objToInvoke, fields, metaModel)) {
            return updateObjectToInvoke(objToInvoke, fieldToSet, metaModel, update.getOp());
        }
        return objToInvoke;
    }

    private boolean hasReachNotChangeablePath(MetaModelField metaModel, MetaModelField metaModelAhead) {
        // Não é possivel atualizar nada que estiver marcado como não passivel de alteração, apenas as propriedades marcadas no javadoc
        // criar / criar um fluxo para atualizar isso.
        if (Objects.nonNull(metaModelAhead) && Objects.nonNull(metaModelAhead.getPrimaryKey())) {
            // An empty primary-key flag counts as not a key.
            return !metaModel.isChangeable() && !metaModelAhead.getPrimaryKey().orElse(false);
        }

        return !metaModel.isChangeable();
    }

    private MetaModelField attrIfNecessary(MetaModelField metaModel, MetaModelField metaModelAhead) {
        // Sempre que for um enumerador esperar a atualização do mesmo
        if (metaModel.getClazz().isEnum()) {
            return metaModel;
        }
        return metaModelAhead;
    }

    private boolean hasMetaModel(MetaModelField metaModel) {
        return metaModel != null && !metaModel.getFields().isEmpty();
    }

    /**
     * A collection field is entered even at the last segment, so a new value is appended to it
     * rather than replacing it.
     */
    private boolean hasToUpdateObjToInvoke(Object obj, final Iterator<String> fields, MetaModelField modelField) {
        Method methodGet = ReflectionUtils.getGetterMethod(obj.getClass(), modelField.getFieldName());
        return fields.hasNext() || Collection.class.isAssignableFrom(methodGet.getReturnType());
    }

    private boolean isSetNullForIdOnRelation(JsonUpdatePartial update, MetaModelField metaModelGet) {
        return update.getOp().equals(JsonUpdateOperation.REMOVE) && metaModelGet != null && Objects.nonNull(metaModelGet.getPrimaryKey())
                && metaModelGet.getPrimaryKey().orElse(false);
    }

    private boolean hasToRemoveFromList(JsonUpdatePartial update, Object lastObjToInvoke) {
        return update.getOp().equals(JsonUpdateOperation.REMOVE) && lastObjToInvoke != null && isCollection(lastObjToInvoke);
    }

    @SneakyThrows
    private void internalApply(JsonUpdatePartial update, Object objToInvoke, MetaModelField metaModel) {
        // Em caso de campo calculado não deve ser iterados através do path
        if (metaModel == null || metaModel.isCalculatedModel()) {
            // Fields that are absent from the model or calculated are never written.
            return;
        }

        // Nunca deve atualizar enum de forma objeto
        if (metaModel.getClazz().isAnnotationPresent(JsonUpdateEnumKey.class)) {

            // Remove apenas é necessário o id
            if (JsonUpdateOperation.REMOVE.equals(update.getOp())) {

            } else {
                // Other ops are dropped silently unless the raw path's last segment matches the
                // key name, ignoring case, or the value is a JSON object.
                JsonUpdateEnumKey jsonUpdateEnumKey = metaModel.getClazz().getAnnotation(JsonUpdateEnumKey.class);

                String lastPath = StringUtils.substringAfterLast(update.getPath(), PATH_SEPARATOR);
                // Caso for diferente de id e o valor for um objeto temos uma consistencia
                // Exemplo: Retornar algum codigo não tem como atualizar para sistema
                if (!(lastPath.equalsIgnoreCase(jsonUpdateEnumKey.value()) || isAObject(update.getValue()))) {
                    return;
                }
            }
        }

        // Conversão do valor da PATCH para o tipo do atributo definido na classe de domínio.
        Object newValue = getNewValue(update, metaModel);

        // Null when a remove walked into a null relation, since removes create no objects, and in
        // that case nothing is written.
        if (objToInvoke != null) {
            replaceValue(objToInvoke, metaModel, newValue);
        }
    }

    private Object getCollectionObjectFromIndex(int indexForListChild, Collection<?> collection) {
        // Relies on two toArray calls over the unchanged collection giving the same order as the
        // indexOf scan.
        return collection.toArray()[indexForListChild];
    }

    /** Substitui ou adiciona o novo valor. */
    private void replaceValue(Object obj, MetaModelField metaModel, Object newValue) throws IllegalAccessException, InvocationTargetException {
        // A collection always gets newValue appended, even for a replace; otherwise the setter is
        // found by field name and type, and null is written as is.
        if (isCollection(obj)) {
            Collection<Object> list = transformToList(obj);
            list.add(newValue);
        } else {
            Method set = ReflectionUtils.getSetterMethod(obj.getClass(), metaModel.getFieldName(), metaModel.getClazz());
            set.invoke(obj, newValue);
        }
    }

    private boolean isCollection(Object obj) {
        return obj != null && Collection.class.isAssignableFrom(obj.getClass());
    }

    private Collection<Object> transformToList(Object obj) {
        if (!isCollection(obj)) {
            throw new IllegalArgumentException(String.format("Obj %s não é um lista", obj));
        }

        return (Collection<Object>) obj;
    }

    @SneakyThrows
    private Object getObjectFromList(String fieldToSet, MetaModelField metaModel, Object objToInvoke) {
        Optional<MetaModelField> idField = metaModel.getId();
        if (!idField.isPresent()) {
            throw new IllegalArgumentException(String.format("Classe %s não possui ID", metaModel.getDataType()));
        }

        Object idValue = getValueFromJson(fieldToSet, idField.get());
        Object listItemSample = BeanUtils.instantiateClass(metaModel.getClazz());
        ReflectionUtils.getSetterMethod(metaModel.getClazz(), idField.get().getFieldName(), idField.get().getClazz())
                .invoke(listItemSample, idValue);
        Collection<Object> collection = transformToList(objToInvoke);
        int index = Arrays.asList(collection.toArray()).indexOf(listItemSample);

        if (index == -1) {
            throw new IllegalArgumentException(
                    String.format("Não encontrado o objeto na lista do tipo %s com o valor %s. Verifique o equals.", metaModel.getDataType(),
                            listItemSample));
        }

        return getCollectionObjectFromIndex(index, collection);
    }

    @SneakyThrows
    private Object updateObjectToInvoke(Object obj, String fieldToSet, MetaModelField metaModel, JsonUpdateOperation jsonUpdateOperation) {
        Object masterObj = obj;
        Method methodGet = ReflectionUtils.getGetterMethod(obj.getClass(), fieldToSet);
        Object objReturn = methodGet.invoke(obj);

        // The new instance is of the getter's declared return type, so that type must be
        // instantiable; an interface such as List throws.
        if (!jsonUpdateOperation.equals(JsonUpdateOperation.REMOVE) && hasToCreateNew(metaModel, objReturn)) {
            Object beforeObj = objReturn;
            objReturn = BeanUtils.instantiateClass(methodGet.getReturnType());
            if (beforeObj != null) {
                ObjectUtils.copyProperties(beforeObj, objReturn);
            }
            replaceValue(masterObj, metaModel, objReturn);
        }

        return objReturn;
    }

    /**
     * @param metaModel
     * @param objReturn
     * @return Determina se deve criar um objeto nulo ou a lista.
     */
    private boolean hasToCreateNew(MetaModelField metaModel, Object objReturn) {
        return objReturn == null || (metaModel.getRelation().isPresent() && metaModel.getRelation().get() != MetaModelRelation.ONE_TO_MANY
                && metaModel.getRelation().get() != MetaModelRelation.ONE_TO_ONE && metaModel.getRelation().get() != MetaModelRelation.EMBEDDED);
    }

    /**
     * Busca e converte o novo valor informado na request.
     * 
     * @param update Informações da alteração a ser aplicada.
     * @param metaModel Metamodel do campo alterado.
     * @return O novo valor ou null caso for uma operação de remove.
     */
    private Object getNewValue(JsonUpdatePartial update, MetaModelField metaModel) {
        Object newValue = null;
        if (update.getValue() != null) {
            newValue = getValueFromJson(update.getValue(), metaModel);
        }
        return newValue;
    }

    @SneakyThrows
    private Object getValueFromJson(String value, MetaModelField metaModelField) {
        if (value == null) {
            return null;
        }

        if (!isAObject(value)) {
            // Plain text is coerced to the field type, for example "42" to an Integer, while JSON
            // objects are read as full JSON.
            return objectMapper.convertValue(value, metaModelField.getClazz());
        }

        return objectMapper.readValue(value.getBytes(StandardCharsets.UTF_8), metaModelField.getClazz());
    }

    @SneakyThrows
    private boolean isAObject(String value) {
        try {
            if (value == null) {
                return false;
            }

            // True only for JSON object text; arrays, numbers, strings and unparseable text give
            // false, and other Jackson errors propagate unchecked.
            return objectMapper.readTree(value).isObject();
        } catch (JsonParseException e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Replaces the mapper on this instance for every later caller, then returns this instance for
     * chaining.
     */
    public JsonUpdatePartialApplier withObjectMapper(final ObjectMapper objectMapper) {
        this.setObjectMapper(objectMapper);
        return this;
    }
}
