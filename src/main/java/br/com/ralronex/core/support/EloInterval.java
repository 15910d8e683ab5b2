/*
 * Generic holder for a start value, an end value and an optional comparator, with Lombok
 * generating accessors, equals, hashCode and toString.
 */
package br.com.ralronex.core.support;

import br.com.ralronex.core.utils.DateUtils;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Comparator;

import lombok.Data;

@Data
public final class EloInterval<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T inicio;

    private T fim;

    private Comparator<T> comparator;

    public EloInterval() { super(); }

    public EloInterval(T inicio, T fim) {
        this.inicio = inicio;
        this.fim = fim;
    }

    public EloInterval(T inicio, T fim, Comparator<T> comparator) {
        this.inicio = inicio;
        this.fim = fim;
        this.comparator = comparator;
    }

    /**
     * Returns TRUE only when both ends are non-null, so an interval with just one end set counts
     * as having no values.
     */
    public Boolean hasValues() {
        if (this.getInicio() == null || this.getFim() == null) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Each end is formatted as dd/MM/yyyy, a null end becomes an empty string, and the comparator
     * is not carried over.
     */
    public static EloInterval<String> dateToStringInterval(EloInterval<LocalDate> dataInterval){
        return new EloInterval<>(DateUtils.formatDateBr(dataInterval.getInicio()), DateUtils.formatDateBr(dataInterval.getFim()));
    }

}
