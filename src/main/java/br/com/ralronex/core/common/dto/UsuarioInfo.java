/*
 * Holds a user's name, default year, month and status, plus the modules and entities tied to that
 * user. Callers fill it by chaining calls after newInstance. Each with-method overwrites one
 * field, and each add-method appends to a list. All of them return the same instance.
 */
package br.com.ralronex.core.common.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class UsuarioInfo {
    private String username;
    /**
     * Both lists start empty and are final. The add methods append without checking for null or
     * duplicates, so adding the same module twice keeps two entries.
     */
    private final List<ModuloInfo> modulos = new ArrayList<>();
    private final List<EntidadeInfo> entidades = new ArrayList<>();
    private Integer exercicioPadrao;
    private Integer mesPadrao;
    private String situacaoPadrao;

    public UsuarioInfo withUsername(String username) {
        this.username = username;
        return this;
    }

    public UsuarioInfo withExercicioPadrao(Integer exercicioPadrao) {
        this.exercicioPadrao = exercicioPadrao;
        return this;
    }

    public UsuarioInfo withMesPadrao(Integer mesPadrao) {
        this.mesPadrao = mesPadrao;
        return this;
    }

    public UsuarioInfo withSituacaoPadrao(String situacaoPadrao) {
        this.situacaoPadrao = situacaoPadrao;
        return this;
    }

    public UsuarioInfo addModulo(ModuloInfo moduloInfo) {
        this.modulos.add(moduloInfo);
        return this;
    }

    public UsuarioInfo addEntidade(EntidadeInfo entidadeInfo) {
        this.entidades.add(entidadeInfo);
        return this;
    }

    public static UsuarioInfo newInstance() {
        return new UsuarioInfo();
    }

}
