package br.com.ralronex.core.utils;

import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Hex;

/**
 * <p>
 * Implementação do algorítmo XOR.
 * Essa versão trabalha com array de bytes intercalados com bytes nulos
 *
 */
public final class Cipher {

    private static final int BYTE_SIZE = 2;

    private static final String ENCODING = "UTF-8";

    private static final String KEY = "CHANGE_ME_XOR_KEY";

    private Cipher() {
    }

    /**
     * Hex of the UTF-8 bytes of the string that xorEncode returns.
     */
    public static String xorEncodeHex(String plainText) {
        return Hex.encodeHexString(xorEncode(plainText).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * <p>
     * Dado um texto, será retornado o texto criptografado com o algoritmo XOR
     * utilizando a chave padrão. O resultado inclui os bytes zero intercalados.
     * </p>
     */
    public static String xorEncode(String plainText) {
        return xorEncode(plainText, KEY);
    }

    /**
     * <p>
     * Dado um texto e uma key, será retornado o texto criptografado com o
     * algoritmo XOR. O resultado inclui os bytes zero intercalados.
     * </p>
     *
     * @return Texto criptografado
     */
    public static String xorEncode(String plainText, String key) {
        return new String(cipher(key, getInterleavedBytes(plainText)),
            StandardCharsets.UTF_8);
    }

    @SneakyThrows
    public static String xorDecodeHex(String plainText) {
        // Input must be an even-length hex string. Decoding errors propagate unchecked through
        // SneakyThrows.
        final byte[] bytes = Hex.decodeHex(plainText.toCharArray());
        final byte[] decipheredBytes = cipher(KEY, bytes);

        // XOR with the same key restores the interleaved bytes, and then the zero filler bytes are
        // dropped.
        return new String(removeZeroBytes(decipheredBytes),
            StandardCharsets.UTF_8);
    }

    @SneakyThrows
    private static byte[] cipher(final String key, final byte... bytes) {
        final byte[] newBytes = new byte[bytes.length];
        final byte[] keyBytes = key.getBytes("UTF-8");

        for (int i = 0; i < bytes.length; i++) {
            // The key repeats cyclically. Applying cipher twice with the same key gives back the
            // original bytes.
            newBytes[i] = (byte) (keyBytes[i % keyBytes.length] ^ bytes[i]);
        }

        return newBytes;
    }

    private static byte[] removeZeroBytes(byte... bytes) {
        // Keeps the bytes at indexes 0, 2, 4…, so 6 bytes give 3.
        final byte result[] = new byte[bytes.length / BYTE_SIZE];
        for (int i = 0, j = 0; i < bytes.length; i += BYTE_SIZE, j++) {
            result[j] = bytes[i];
        }

        return result;
    }

    @SneakyThrows
    private static byte[] getInterleavedBytes(final String plainText) {
        final byte[] bytes = plainText.getBytes(ENCODING);
        final byte[] result = new byte[bytes.length * BYTE_SIZE];

        // Odd indexes stay zero: "ab" becomes a,0,b,0 before the XOR.
        for (int i = 0, j = 0; i < bytes.length; i++, j += BYTE_SIZE) {
            result[j] = bytes[i];
        }

        return result;
    }

    public static String encrypt(String plainText, String chaveSeguranca) {
        if (plainText == null) {
            return null;
        }

        String result = plainText;
        // Each key character is XORed over the whole text in turn, so the result equals one XOR
        // with all key characters combined. Running it twice with the same key restores the text.
        // An empty key returns the text unchanged.
        for (int x = 0; x < chaveSeguranca.length(); x++) {
            StringBuilder buffer = new StringBuilder();

            for (int y = 0; y < result.length(); y++) {
                buffer.append((char) (chaveSeguranca.charAt(x) ^ result.charAt(y)));
            }

            result = buffer.toString();
        }
        return result;
    }
}
