/*
 * Renders a numeric string as an interleaved 2 of 5 barcode and returns it as PNG or BMP bytes.
 * Both public methods call createBufferedImage, which expands the digits into a list of element
 * widths, alternating bar and space and framed by the start and stop patterns. It then paints the
 * bars in black on a transparent 410 by 40 pixel canvas. The PNG path writes that image directly,
 * while the BMP path first flattens it onto an opaque white RGB image.
 */
package br.com.ralronex.core.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

public final class GeraImagemCodigoBarras {

  /**
   * Widths in pixels: a wide element is three times as wide as a narrow one.
   */
  private static final int BARRA_LONGA = 3;
  private static final int BARRA_CURTA = 1;

  /**
   * Elements per digit pattern. Each pattern in DIGITOS has two wide and three narrow entries, so
   * one digit spans 9 pixels.
   */
  private static final int TAMANHO_CODIGO = 5;

  private static final int AVANCO = 1;
  private static final int AVANCO_DUPLO = 2;
  private static final int RESTO_IMPAR = 1;

  private static final int MODULO_PAR = 2;

  /**
   * Stop and start patterns. BEGIN starts with a bar and has four elements, so after it the even
   * indexes of the width list stay bars and the odd ones stay spaces.
   */
  private static final List<Integer> END = Arrays.asList(BARRA_LONGA, BARRA_CURTA, BARRA_CURTA);
  private static final List<Integer> BEGIN = Arrays.asList(BARRA_CURTA, BARRA_CURTA, BARRA_CURTA, BARRA_CURTA);

  private static final Map<Character, List<Integer>> DIGITOS;

  static {
    Map<Character, List<Integer>> digitos = new HashMap<>();
    digitos.put('0', Collections.unmodifiableList(Arrays.asList(BARRA_CURTA, BARRA_CURTA, BARRA_LONGA, BARRA_LONGA, BARRA_CURTA)));
    digitos.put('1', Collections.unmodifiableList(Arrays.asList(BARRA_LONGA, BARRA_CURTA, BARRA_CURTA, BARRA_CURTA, BARRA_LONGA)));
    digitos.put('2', Collections.unmodifiableList(Arrays.asList(BARRA_CURTA, BARRA_LONGA, BARRA_CURTA, BARRA_CURTA, BARRA_LONGA)));
    digitos.put('3', Collections.unmodifiableList(Arrays.asList(BARRA_LONGA, BARRA_LONGA, BARRA_CURTA, BARRA_CURTA, BARRA_CURTA)));
    digitos.put('4', Collections.unmodifiableList(Arrays.asList(BARRA_CURTA, BARRA_CURTA, BARRA_LONGA, BARRA_CURTA, BARRA_LONGA)));
    digitos.put('5', Collections.unmodifiableList(Arrays.asList(BARRA_LONGA, BARRA_CURTA, BARRA_LONGA, BARRA_CURTA, BARRA_CURTA)));
    digitos.put('6', Collections.unmodifiableList(Arrays.asList(BARRA_CURTA, BARRA_LONGA, BARRA_LONGA, BARRA_CURTA, BARRA_CURTA)));
    digitos.put('7', Collections.unmodifiableList(Arrays.asList(BARRA_CURTA, BARRA_CURTA, BARRA_CURTA, BARRA_LONGA, BARRA_LONGA)));
    digitos.put('8', Collections.unmodifiableList(Arrays.asList(BARRA_LONGA, BARRA_CURTA, BARRA_CURTA, BARRA_LONGA, BARRA_CURTA)));
    digitos.put('9', Collections.unmodifiableList(Arrays.asList(BARRA_CURTA, BARRA_LONGA, BARRA_CURTA, BARRA_LONGA, BARRA_CURTA)));
    DIGITOS = Collections.unmodifiableMap(digitos);
  }
  private static final int WIDTH = 410;
  private static final int HEIGHT = 40;

  private GeraImagemCodigoBarras() {
  }

  @SneakyThrows
  public static byte[] getImagemAsPNG(final String codigoBarras) {
    BufferedImage image = createBufferedImage(codigoBarras);
    try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
      ImageIO.write(image, "PNG", bos);
      return bos.toByteArray();
    }
  }

  @SneakyThrows
  public static byte[] getImagemAsBMP(final String codigoBarras) {
    BufferedImage image = createBufferedImage(codigoBarras);
    try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
      // drawImage with Color.WHITE as background fills the transparent pixels with white, giving
      // an opaque RGB image for the BMP writer.
      BufferedImage newBufferdImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
      newBufferdImage.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
      ImageIO.write(newBufferdImage, "bmp", bos);
      return bos.toByteArray();
    }
  }

  private static BufferedImage createBufferedImage(final String codigoBarras) {
    // Null or empty input yields no image. Otherwise the string needs even length and only the
    // digits 0-9: an odd length makes charAt(i + AVANCO) throw, and any other character gets no
    // pattern from DIGITOS.
    if (codigoBarras == null || codigoBarras.isEmpty()) {
      return null;
    }
    // Digits are taken in pairs: the first one gives the bars, the second one the spaces
    List<Integer> barras = new ArrayList<>(BEGIN);
    for (int i = 0; i < codigoBarras.length(); i += AVANCO_DUPLO) {
      List<Integer> digitoBarras = DIGITOS.get(codigoBarras.charAt(i));
      List<Integer> digitoEspacos = DIGITOS.get(codigoBarras.charAt(i + AVANCO));
      for (int j = 0; j < TAMANHO_CODIGO; j++) {
        barras.add(digitoBarras.get(j));
        barras.add(digitoEspacos.get(j));
      }
    }
    barras.addAll(END);

    // Worked width: 44 digits give 4 start units + 22 pairs of 18 + 5 stop units = 405 pixels,
    // which fits in WIDTH.
    BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    graphics.setPaint(Color.black);
    Integer x = 0;
    for (int i = 0; i < barras.size(); i++) {
      Integer t = barras.get(i);
      // Index i is a bar when i is even, since (i + 1) % 2 == 1; spaces only advance x.
      if (((i + 1) % MODULO_PAR) == RESTO_IMPAR) {
        graphics.fillRect(x, 0, t, HEIGHT);
      }
      x = x + t;
    }
    return image;
  }
}
