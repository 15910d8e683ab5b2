/*
 * Reads the current user name from Spring Security's thread-bound context and treats an anonymous
 * login as no user.
 */
package br.com.ralronex.core.utils;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Nome do usuário autenticado, ou {@code null} sem um.
     */
    public static String getUsername() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Anonymous tokens carry a placeholder principal name, so they are excluded and the method
        // returns null for them.
        if (authentication == null || authentication instanceof AnonymousAuthenticationToken) {
            return null;
        }
        return authentication.getName();
    }
}
