package br.com.ralronex.core.utils;

import java.security.MessageDigest;

import lombok.SneakyThrows;

/**
 * <p>
 * Classe com métodos utilizados para a assinatura de senhas
 * </p>
 *
 */
public final class EloHashUtils {

    private EloHashUtils() {
    }

    public static String montarSenha(String senha) {
        return hashMD5(senha);
    }

    @SneakyThrows
    public static String hashMD5(String str) {
        final MessageDigest md = MessageDigest.getInstance("md5");
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // under another default.
        final byte[] bytes = md.digest(str.getBytes());

        return StringUtils.bytesToHexString(bytes);
    }
}
