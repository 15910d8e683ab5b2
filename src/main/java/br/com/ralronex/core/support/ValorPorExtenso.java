/*
 * Holds a numeric value together with plural and singular names for the currency unit and for its
 * fractional part. Instances are created only through the two static factories, which fill in the
 * names either for reais or for plain decimals. After that, every field can be read or replaced
 * through its getter and setter.
 */
package br.com.ralronex.core.support;

public final class ValorPorExtenso {

  /**
   * Required: the constructor rejects null, though setValorNumerico accepts any value.
   */
  private Double valorNumerico;

  private String moedaNomePlural;

  private String moedaNomeSingular;

  private String moedaCasaDecimalPlural;

  private String moedaCasaDecimalSingular;

  /**
   * Checks each argument in declaration order and throws NullPointerException naming the first
   * null one. The setters do not repeat these checks, so the non-null rule holds only at
   * construction.
   */
  private ValorPorExtenso(Double valorNumerico,
                          String moedaNomePlural,
                          String moedaNomeSingular,
                          String moedaCasaDecimalPlural,
                          String moedaCasaDecimalSingular) throws NullPointerException {

    if (valorNumerico == null) {
      throw new NullPointerException("Valor Numérico não pode ser nulo");
    }

    this.valorNumerico = valorNumerico;

    if (moedaNomePlural == null) {
      throw new NullPointerException("Moeda Nome Plural não pode ser nulo");
    }

    this.moedaNomePlural = moedaNomePlural;

    if (moedaNomeSingular == null) {
      throw new NullPointerException("Moeda Nome Singular não pode ser nulo");
    }

    this.moedaNomeSingular = moedaNomeSingular;

    if (moedaCasaDecimalPlural == null) {
      throw new NullPointerException("Moeda Casa Decimal Plural não pode ser nulo");
    }

    this.moedaCasaDecimalPlural = moedaCasaDecimalPlural;

    if (moedaCasaDecimalSingular == null) {
      throw new NullPointerException("Moeda Casa Decimal Singular não pode ser nulo");
    }

    this.moedaCasaDecimalSingular = moedaCasaDecimalSingular;
  }

  public Double getValorNumerico() {
    return valorNumerico;
  }

  public void setValorNumerico(Double valorNumerico) {
    this.valorNumerico = valorNumerico;
  }

  public String getMoedaNomePlural() {
    return moedaNomePlural;
  }

  public void setMoedaNomePlural(String moedaNomePlural) {
    this.moedaNomePlural = moedaNomePlural;
  }

  public String getMoedaNomeSingular() {
    return moedaNomeSingular;
  }

  public void setMoedaNomeSingular(String moedaNomeSingular) {
    this.moedaNomeSingular = moedaNomeSingular;
  }

  public String getMoedaCasaDecimalPlural() {
    return moedaCasaDecimalPlural;
  }

  public void setMoedaCasaDecimalPlural(String moedaCasaDecimalPlural) {
    this.moedaCasaDecimalPlural = moedaCasaDecimalPlural;
  }

  public String getMoedaCasaDecimalSingular() {
    return moedaCasaDecimalSingular;
  }

  public void setMoedaCasaDecimalSingular(String moedaCasaDecimalSingular) {
    this.moedaCasaDecimalSingular = moedaCasaDecimalSingular;
  }

  /**
   * Every name starts with a space so it can be appended straight after a number's words. A null
   * value throws NullPointerException from the constructor.
   */
  public static ValorPorExtenso valorPorExtensoReais(Double valorNumerico) throws NullPointerException {

    return new ValorPorExtenso(
      valorNumerico, " Reais", " Real", " Centavos", " Centavo"
    );
  }

  /**
   * Leaves the unit names empty so that only the fractional part gets a label, Decimais or
   * Decimal, each again with a leading space.
   */
  public static ValorPorExtenso valorPorExtensoNumerico(Double valorNumerico) throws NullPointerException {
    return new ValorPorExtenso(
      valorNumerico,"", "", " Decimais", " Decimal");
  }

}
