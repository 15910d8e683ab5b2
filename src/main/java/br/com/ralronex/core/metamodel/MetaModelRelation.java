package br.com.ralronex.core.metamodel;

/**
 * Kind of database mapping a metamodel field has; NONE means the field is not mapped.
 */
public enum MetaModelRelation {
/**
 * O field não é mapeado
 */
NONE,
/**
 * Embedded no banco de dados em POJO relacionado
 */
EMBEDDED,
/**
 * One To Many do banco de dados na entidade relacionada
 */
ONE_TO_MANY,
/**
 * Many To One do banco de dados na entidade principal
 */
MANY_TO_ONE,
/**
 * One To One do banco de dados na entidade relacionada
 */
ONE_TO_ONE;
}
