package br.com.ralronex.core.json.update;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by JsonUpdatePartialApplier: a non-remove update on this type applies only when
 * the path's last segment equals value(), ignoring case, or the value is a JSON object.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JsonUpdateEnumKey {

    /**
     * Propriedade que é a chave do enumerador, exemplo: Tipo possui id e descrição, não deve ser possível ser fazer update
     * com outra propriedade diferente de id e sim somente com o ID. Isso evita update errados, por exemplo de descrição e tipo deletar
     * e cria outro Tipo. Exemplo ao invez de marcar tipo como novo id marca a descrição como novo tipo, então eu criaria uma tipo
     * que não existe por acredita que o nome dele seria a chave.
     * 
     * @return Nome da propriedade que esta anotação se refere.
     */
    String value();
}
