/*
 * Fills each new audit revision with request context before it is saved. The remote IP is resolved
 * from headers or the servlet request, the user name defaults to SYSTEM, header values fill the
 * view, application, screens and OS user fields, and the authentication step runs last so it can
 * replace the default user. An X-Authorization token takes priority over the Spring Security
 * context when choosing the user name.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

import br.com.ralronex.core.utils.SecurityUtils;
import br.com.ralronex.core.web.request.ContextHolder;
import br.com.ralronex.multitenant.context.HeaderContextHolder;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.envers.RevisionListener;
import org.keycloak.TokenVerifier;
import org.keycloak.representations.JsonWebToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Slf4j
public class RevisionListenerDefault implements RevisionListener {

    private static final String LOCALUSER = "SYSTEM";

    private static final String LOCALHOST = "LOCALHOST";

    private static final String REFERER = "referer";

    private static final String PREFERRED_USERNAME = "preferred_username";

    @Override
    public void newRevision(Object revisionEntity) {
        // The revision entity class must implement RevisionEnvers, otherwise this cast throws
        // ClassCastException.
        final var revision = (RevisionEnvers) revisionEntity;
        revision.setRemoteIpAddress(getRemoteIpAddress());
        // If not found user active the value should be 'LOCALUSER'
        revision.setUserName(LOCALUSER);
        useContextValues(revision);
        // Runs after the default user is set so that any user found here overwrites SYSTEM; with
        // no token and no authentication the default stays.
        useAuthentication(revision);
    }

    private void useAuthentication(RevisionEnvers revision) {
        // When using X-Authorization with a token,
        // it is possible to obtain the value of 'preferred_username'.
        if (Objects.nonNull(HeaderContextHolder.getXAuthorizationToken())) {
            handleXAuthorizationToken(revision);
        } else {
            handleAuthorization(revision);
        }
    }

    /**
     * Starts with the name from SecurityUtils; when a CLIENT_ID header exists it is replaced by
     * the authentication name joined to the client id, e.g. name u1 and CLIENT_ID c1 give "u1@c1".
     */
    private static void handleAuthorization(RevisionEnvers revision) {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        log.debug("Authentication: {}", authentication);

        // Modify 'userName' to include 'clientId' if it exists
        if (authentication != null) {
            revision.setUserName(SecurityUtils.getUsername());
            if (ContextHolder.getHeaderValueStr("CLIENT_ID") != null) {
                revision.setUserName(
                        String.format("%s@%s", authentication.getName(), ContextHolder.getHeaderValueStr("CLIENT_ID")));
            }
        }
    }

    private static void handleXAuthorizationToken(RevisionEnvers revision) {
        try {
            // Parses the raw header token into a JsonWebToken to read its claims.
            final JsonWebToken jsonWebToken = TokenVerifier.create(HeaderContextHolder.getXAuthorizationToken(),
                    JsonWebToken.class)
                    .getToken();

            // An expired token aborts the revision with an IllegalArgumentException instead of
            // recording a user.
            if (jsonWebToken.isExpired()) {
                throw new IllegalArgumentException("O token expirou. Faça login novamente.");
            }

            final Object preferredUsername = jsonWebToken.getOtherClaims().get(PREFERRED_USERNAME);
            // A missing preferred_username claim also aborts with IllegalArgumentException;
            // otherwise the claim value is stored via toString.
            revision.setUserName(Optional.ofNullable(preferredUsername)
                    .map(Object::toString)
                    .orElseThrow(() -> new IllegalArgumentException("Usuário não encontrado no token"))
            );

        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other parsing failure becomes an IllegalStateException carrying the original
            // cause.
            throw new IllegalStateException("Erro ao obter o token de autorização", ex);
        }
    }

    private void useContextValues(RevisionEnvers revision) {
        log.debug("ContextHolder has values: {}", ContextHolder.hasHeadersValue());
        // Without header values these four fields are left unset on the revision.
        if (ContextHolder.hasHeadersValue()) {
            // Uses the referer header when ACTIVE_VIEW is null, empty or whitespace only.
            revision.setActiveView(
                    StringUtils.defaultIfBlank(
                            ContextHolder.getHeaderValueStr("ACTIVE_VIEW"),
                            ContextHolder.getHeaderValueStr(REFERER)));
            revision.setApplication(ContextHolder.getHeaderValueStr("APPLICATION"));
            revision.setOpenedScreens(ContextHolder.getHeaderValueStr("OPENED_SCREENS"));
            revision.setOsUser(ContextHolder.getHeaderValueStr("OSUSER"));

        }
    }

    /**
     * Coleta o IP através de algumas regras. Se nenhumas estas regras forem verdadeiras, será salvo
     * o valor de <pre>LOCALHOST</pre>.
     */
    private String getRemoteIpAddress() {
        // Takes the first non-blank value in order: REMOTE_IP header, HeaderContextHolder address,
        // servlet remote address, then LOCALHOST. All candidates are computed before the choice,
        // so the servlet lookup runs even when a header matches.
        return StringUtils.firstNonBlank(ContextHolder.getHeaderValueStr("REMOTE_IP"),
                HeaderContextHolder.getRemoteAddress(), getRemoteIpFromRequest(), LOCALHOST
        );
    }

    private String getRemoteIpFromRequest() {
        final RequestAttributes request = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request the holder has no attributes or a different type, so no
        // address can be read.
        if (Objects.nonNull(request) && request instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) request).getRequest().getRemoteAddr();
        }
        // An empty string counts as blank, so the fallback chain moves on to LOCALHOST.
        return "";
    }
}
