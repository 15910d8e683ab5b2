/*
 * Fixed table of module constants, each carrying a code string, a resource name, a
 * backslash-separated executable path and a ModuloPessoaEscopo. getByValue looks up by code:
 * internalGetModuloByValue pads both the requested code and each constant's code on the left with
 * '0' to at least two characters before comparing, so "2" and "02" name the same constant. A code
 * with no match falls back to MODULO_UNDEFINED and never to null. getLongValue gives the code as a
 * number, and getDescricao gives the constant name.
 */
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public enum ModuloEnum implements EnumConverter<ModuloEnum, String> {

    /**
     * The empty code pads to "00", so lookups of "", "0" or "00" resolve here. This constant is
     * also the fallback for any code with no match.
     */
    MODULO_UNDEFINED("", "", "",                       ModuloPessoaEscopo.UNDEFINED),
    /**
     * Codes are stored either padded ("01", "05") or not ("2", "7"); lookups pad both sides, so
     * either form of input finds the constant. Each \\ in a path is a single backslash, and an
     * empty string leaves the resource or path blank.
     */
    MODULO_RH("01", "",                                 "aise\\cliente\\folha\\rhfolha.exe",                                       ModuloPessoaEscopo.PESSOAL),
    MODULO_ORCAMENTO("2", "",                           "orcelo\\orcelo.exe",                                                      ModuloPessoaEscopo.FORNECEDOR),
    MODULO_SISCOP("3", "",                              "siscop\\siscop.exe",                                                      ModuloPessoaEscopo.FORNECEDOR),
    MODULO_PROTOCOLO("4", "protocolo",                  "\\protocolo\\scp.exe",                                                    ModuloPessoaEscopo.PROTOCOLO),
    MODULO_TRIBUTARIO("05", "",                         "aise\\cliente\\tributos\\tributos.exe",                                   ModuloPessoaEscopo.CONTRIBUINTE),
    MODULO_PATRIMONIO("7", "",                          "patrimonio\\patrimonio.exe",                                              ModuloPessoaEscopo.FORNECEDOR),
    MODULO_FROTAS("8", "",                              "controle de frotas\\frotas.exe",                                          ModuloPessoaEscopo.FORNECEDOR),
    MODULO_COMPRAS("10", "",                            "apice\\compras.exe",                                                      ModuloPessoaEscopo.FORNECEDOR),
    MODULO_SIGELO("11", "",                             "sigeloam\\sigeloam.exe",                                                  ModuloPessoaEscopo.FORNECEDOR),
    MODULO_CONTROLE_INTERNO("12", "",                   "controle interno\\controleinterno.exe",                                   ModuloPessoaEscopo.PROTOCOLO),
    MODULO_SOCIAL("13", "social",                       "",                                                                        ModuloPessoaEscopo.UNDEFINED),
    MODULO_SAUDE("14", "saude",                         "",                                                                        ModuloPessoaEscopo.UNDEFINED),
    MODULO_TESOURARIA("15", "",                         "tesouraria\\caixa.exe",                                                     ModuloPessoaEscopo.FORNECEDOR),
    MODULO_ALMOXARIFADO("19", "almoxarifado",           "almoxarifado\\almoxarifado.exe",                                                     ModuloPessoaEscopo.FORNECEDOR),
    MODULO_LRF("20", "",                                "lrf\\lrf.exe",                                                            ModuloPessoaEscopo.FORNECEDOR),
    MODULO_OBRAS("25", "",                              "aise\\cliente\\obras\\obras.exe",                                          ModuloPessoaEscopo.FORNECEDOR),
    MODULO_MAIS_ISS("26", "",                           "",                                                                     ModuloPessoaEscopo.CONTRIBUINTE),
    MODULO_ESOCIAL("30", "",                            "aise\\cliente\\esocial\\esocial.exe",                                           ModuloPessoaEscopo.PESSOAL),
    MODULO_SEGURANCA_TRABALHO("31", "",                 "aise\\cliente\\segurancamedicina\\segurancamedicina.exe",                             ModuloPessoaEscopo.PESSOAL),
    MODULO_RECRUTAMENTO_SELECAO("32", "",               "aise\\cliente\\recrutamentoselecao\\recrutamentoselecao.exe",                         ModuloPessoaEscopo.PESSOAL),
    MODULO_AVALIACAO_FUNCIONAL("33", "",                "aise\\cliente\\avaliacaofuncional\\avaliacaofuncional.exe",                           ModuloPessoaEscopo.PESSOAL),
    MODULO_PORTAL_TRANSPARENCIA("34", "portaltransparencia",    "",                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_EDUCACIONAL("37", "educacional",                     "",                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_PROCESSOJUDICIAL("39", "",                   "aise\\cliente\\processojudicial\\processojudicial.exe",               ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_PORTAL_CONTRIBUINTE("49", "portalcontribuinte", "",                                             ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_PORTAL_TRANSPARENCIA("50", "portaltransparencia", "",                                           ModuloPessoaEscopo.UNDEFINED),
    /**
     * Resource names repeat across constants, e.g. "protocolo" here and on MODULO_PROTOCOLO, so a
     * resource does not identify a single constant.
     */
    MODULO_OXY_PROCESSOS("51", "protocolo", "",                                                                ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_TRIBUTOS("52", "tributos",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_CONTABIL("53", "contabil",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_PORTAL_SERVICOS("54", "portalservicos",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_OUVIDORIA("55", "ouvidoria",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_GEO_PORTAL("56", "",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_ALMOXARIFADO("57", "almoxarifado",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_COMBUSTIVEL("58", "combustivel",           "",                                                       ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_FROTAS("59", "frotas",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    /**
     * Declaration order, which values() and ordinal() follow, is not code order: "66" comes before
     * "60". Lookups do not depend on it because every code is distinct.
     */
    MODULO_OXY_ORCAMENTO("66", "orcamento",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_CUSTOS("60", "custos",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_FOLHA_PAGAMENTO("67", "folha-pagamento",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_OXY_CONTABILIDADE("68", "contabilidade",                "",                                                                   ModuloPessoaEscopo.UNDEFINED),
    MODULO_UNICO("90", "unico",                         "aise\\cliente\\unico\\unico.exe",   ModuloPessoaEscopo.UNDEFINED),
    MODULO_LOGIN("99", "", "loginunico\\login.exe",         ModuloPessoaEscopo.UNDEFINED);

    private final String value;
    private final String resource;
    private final String path;
    private final  ModuloPessoaEscopo moduloPessoaEscopo;


    ModuloEnum(String value, String resource, String path,   ModuloPessoaEscopo moduloPessoaEscopo) {
        this.value = value;
        this.resource = resource;
        this.moduloPessoaEscopo = moduloPessoaEscopo;
        this.path = path;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the constant name, e.g. "MODULO_RH", since no separate description is stored.
     */
    public String getDescricao() {
        return this.name();
    }

    public String getResource() {
        return resource;
    }


    public String getPath(){
        return path;
    }

    /**
     * Example: "1" pads to "01" and matches MODULO_RH. "02" matches MODULO_ORCAMENTO, whose "2"
     * pads to "02". "100" stays three characters, matches nothing and yields MODULO_UNDEFINED.
     */
    public static ModuloEnum getByValue(String value) {
        final ModuloEnum modulo = internalGetModuloByValue(value);

        // internalGetModuloByValue never returns null, so this equals call cannot throw. When the
        // first pass found nothing, the code is looked up again after padding it to two
        // characters, and that result is returned as is.
        if(modulo.equals(MODULO_UNDEFINED)) {
            return internalGetModuloByValue(StringUtils.leftPad(value, 2, '0'));
        }

        return modulo;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose padded code equals
     * the padded input.
     */
    private static ModuloEnum internalGetModuloByValue(String value){
        final List<ModuloEnum> moduloEnums = Arrays.asList(ModuloEnum.values());

        // Commons Lang leftPad only lengthens: a null input stays null, so no constant matches and
        // MODULO_UNDEFINED comes back. Inputs of two or more characters pass through unchanged.
        String modulo = StringUtils.leftPad(value, 2, '0');

        for (ModuloEnum moduloEnum : moduloEnums)
            if (StringUtils.leftPad(moduloEnum.value, 2, '0').equals(modulo)) {
                return moduloEnum;
            }

        return MODULO_UNDEFINED;
    }

    /**
     * NumberUtils.toLong returns 0 when the code cannot be parsed, so MODULO_UNDEFINED's empty
     * code gives 0. Padded codes parse normally, e.g. "05" gives 5.
     */
    public Long getLongValue() {
        return NumberUtils.toLong(getValue(), 0L);
    }

    public ModuloPessoaEscopo getModuloPessoaEscopo() {
        return moduloPessoaEscopo;
    }
}
