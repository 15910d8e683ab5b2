/*
 * Spring MVC advice that turns exceptions thrown by controllers in the listed packages into
 * ErrorMessage responses carrying a status, the request URI and marker headers. Each handler logs
 * the exception, picks a status by exception type and builds the body through createErrorMessage,
 * which also copies violations from an EloValidationException. Binding errors get field violations
 * with localized messages and meta-model captions. The catch-all handler first passes the
 * exception through ExceptionTranslation, so database and conversion failures reach the client
 * with readable text. Feign errors are relayed with the remote status and body when that body can
 * be parsed, and missing files get a small HTML page instead.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.validation.EloViolation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.tennaito.rsql.misc.ArgumentFormatException;
import com.google.common.collect.Lists;

import feign.FeignException;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.HtmlUtils;

@Slf4j
@ControllerAdvice(basePackages = {"br.com.ralronex", "br.com.test.ralronex"})
public class GlobalControllerExceptionHandler {

    // Responses built through createErrorMessage, and relayed Feign errors, carry this header set
    // to "true" plus the application-name header. This lets a client tell an error handled by this
    // advice from one produced elsewhere.
    public static final String HEADER_EXCEPTION_HANDLED = "X-Elo-Exception";
    public static final String HEADER_EXCEPTION_DELPHI = "X-Elo-Delphi-Exception";
    public static final String HEADER_EXCEPTION_APP_NAME = "X-Elo-AppName-Exception";

    private final MessageSource messageSource;
    private final String applicationName;
    private final Optional<ObjectMapper> objectMapper;

    // The application name falls back to "juggernaut" when spring.application.name is unset. The
    // ObjectMapper is optional, so the advice still loads without one; in that case Feign bodies
    // are not parsed.
    @Autowired
    public GlobalControllerExceptionHandler(MessageSource messageSource, @Value("${spring.application.name:juggernaut}") String applicationName,
            Optional<ObjectMapper> objectMapper) {
        this.messageSource = messageSource;
        this.applicationName = applicationName;
        this.objectMapper = objectMapper;
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    ResponseEntity<ErrorMessage> handleMethodArgumentNotValidException(HttpServletRequest request, MethodArgumentNotValidException ex) {
        log.warn("Method argument not valid exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        ResponseEntity<ErrorMessage> response = createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
        // createErrorMessage only fills violations for EloValidationException, so the field errors
        // are attached here afterwards. Wrapping them in a HashSet drops entries that compare
        // equal.
        response.getBody().setViolations(new HashSet<>(extractViolations(ex.getBindingResult())));
        return response;
    }

    @ExceptionHandler(BindException.class)
    ResponseEntity<ErrorMessage> handleBindException(HttpServletRequest request, BindException ex) {
        log.warn("Bind exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        ResponseEntity<ErrorMessage> response = createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
        response.getBody().setViolations(new HashSet<>(extractViolations(ex.getBindingResult())));
        return response;
    }

    @ExceptionHandler(FeignException.class)
    public ResponseEntity<ErrorMessage> handleFeignException(HttpServletRequest request, FeignException ex) {
        log.warn("Feign exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);

        if (this.objectMapper.isPresent()) {
            try {
                // The downstream body is read as an ErrorMessage. On success it is relayed with
                // the remote status unchanged, so the client sees the remote error rather than a
                // wrapper.
                ErrorMessage errorMessage = this.objectMapper.get().readValue(ex.contentUTF8(), new TypeReference<ErrorMessage>() {});
                return ResponseEntity.status(ex.status()).header(HEADER_EXCEPTION_HANDLED, "true").header(HEADER_EXCEPTION_APP_NAME, this.applicationName)
                        .body(errorMessage);
            } catch (Exception e) {
                log.error("Falha ao desserializar mensagem de erro do feign. Status: {}. Mensagem original: [{}]. URI: [{}]", ex.status(), ex.contentUTF8(),
                        request.getRequestURI(), e);
            }
        } else {
            log.warn("Object mapper não encontrado para tratar as exceções do feign");
        }
        // Reached when no mapper exists or the body could not be read, for example an empty or
        // non-JSON body, since the catch above takes any Exception. The Feign exception itself
        // then becomes a 400 response, whatever the remote status was.
        return createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
    }

    @ExceptionHandler(EloValidationException.class)
    ResponseEntity<ErrorMessage> handleCustomValidation(HttpServletRequest request, EloValidationException ex) {
        log.warn("Validation exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        // The violations carried by the exception are copied into the body inside
        // createErrorMessage.
        return createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
    }

    @ExceptionHandler(IllegalArgumentException.class)
    ResponseEntity<ErrorMessage> handleIllegalArgumentException(HttpServletRequest request, IllegalArgumentException ex) {
        log.warn("IllegalArgument exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        return createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
    }

    @ExceptionHandler(BadRequestException.class)
    ResponseEntity<ErrorMessage> handleBadRequestException(HttpServletRequest request, BadRequestException ex) {
        log.warn("BadRequestException exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        return createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
    }

    @ExceptionHandler(AuthenticationException.class)
    ResponseEntity<ErrorMessage> handleAuthenticationException(HttpServletRequest request, AuthenticationException ex) {
        log.warn("Authentication exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        return createErrorMessage(ex, HttpStatus.UNAUTHORIZED, request.getRequestURI());
    }

    @ExceptionHandler(RestException.class)
    ResponseEntity<ErrorMessage> handleExceptionNotFound(RestException ex, HttpServletRequest request) {
        log.warn("Not found exception: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        // RestException supplies its own status and extra headers, which are added to the response
        // after the standard marker headers.
        return createErrorMessage(ex, ex.getStatus(), request.getRequestURI(), ex.getHeaders());
    }

    @ExceptionHandler(AccessDeniedException.class)
    ResponseEntity<ErrorMessage> handleAccessDeniedException(AccessDeniedException ex, HttpServletRequest request) {
        log.warn("Access denied exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        return createErrorMessage(ex, HttpStatus.FORBIDDEN, request.getRequestURI());
    }

    @ExceptionHandler(EloDatabaseException.class)
    ResponseEntity<ErrorMessage> handleEloDatabaseException(EloDatabaseException ex, HttpServletRequest request) {
        log.warn("EloDatabaseException exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        return createErrorMessage(ex, HttpStatus.INTERNAL_SERVER_ERROR, request.getRequestURI());
    }

    // With no type in the annotation, Spring uses the parameter type, so this catches every
    // Exception not matched by a more specific handler above.
    @ExceptionHandler
    ResponseEntity<ErrorMessage> handleException(Exception ex, HttpServletRequest request) {
        log.error(
                String.format("Internal server error message: %s - RequestURI: %s - %s - %s", StringUtils.stripToEmpty(ex.getMessage()),
                        request.getMethod(),
                        request.getRequestURI(), StringUtils.defaultString(request.getQueryString(), "")),
                ex);

        // Translation happens after logging, so the log keeps the raw exception while the client
        // gets the translated message and, for validation failures, the violation list.
        Exception translated = ExceptionTranslation.translateIfNecessary(ex);

        // Bean-validation violations found in the chain, and RSQL argument-format errors, get 400;
        // everything else, including translated database errors, defaults to 500. The
        // ArgumentFormatException test looks at the original exception, not the translated one.
        HttpStatus statusCode = translated instanceof EloValidationException || ex instanceof ArgumentFormatException
                ? HttpStatus.BAD_REQUEST : HttpStatus.INTERNAL_SERVER_ERROR;

        // A @ResponseStatus found by AnnotationUtils on the original exception's class or its
        // hierarchy overrides the computed status. For example, a class annotated with NOT_FOUND
        // yields 404 even when translation produced a validation error.
        ResponseStatus responseStatus = AnnotationUtils.findAnnotation(ex.getClass(), ResponseStatus.class);

        if (Objects.nonNull(responseStatus)) {
            statusCode = responseStatus.code();
        }
        return createErrorMessage(translated, statusCode, request.getRequestURI());
    }

    @ExceptionHandler(FileNotFoundException.class)
    @ResponseBody
    public ResponseEntity<String> fileNotFound(FileNotFoundException ex) {
        log.warn("File not found exception message: {}", StringUtils.stripToEmpty(ex.getMessage()), ex);
        final StringBuilder content = new StringBuilder();
        // This response is HTML rather than an ErrorMessage and carries none of the marker
        // headers. The message is HTML-escaped so characters such as < in a path show as text, and
        // String.valueOf turns a null message into "null".
        content.append("<h1>").append(HtmlUtils.htmlEscape(String.valueOf(ex.getMessage()))).append("</h1>");
        final HttpHeaders responseHeaders = new HttpHeaders();
        responseHeaders.setContentType(MediaType.TEXT_HTML);
        return new ResponseEntity<>(content.toString(), responseHeaders, HttpStatus.NOT_FOUND);
    }

    private List<EloViolation> extractViolations(BindingResult bindingResult) {

        List<EloViolation> result = Lists.newArrayList();

        for (FieldError fieldError : bindingResult.getFieldErrors()) {
            // The caption falls back to the raw field name. The meta-model lookup runs for each
            // error on the binding target's class, and an IllegalArgumentException from it is only
            // logged at debug level.
            Class<?> clazz = bindingResult.getTarget().getClass();
            String caption = fieldError.getField();
            try {
                caption = MetaModelLoader.newMetaModel(clazz).getCaption(fieldError.getField());
            } catch (IllegalArgumentException e) {
                log.debug("Error get caption for class " + clazz.getName(), e);
            }
            result.add(
                    new EloViolation(resolveLocalizedErrorMessage(fieldError), caption, fieldError.getField(), clazz));
        }

        return result;
    }

    private ResponseEntity<ErrorMessage> createErrorMessage(Exception ex, HttpStatus status, String requestURI) {
        return createErrorMessage(ex, status, requestURI, new HttpHeaders());
    }

    // Marker headers are set first and the caller's headers are added after them. Copying the
    // violations here means EloValidationException details reach the body whichever handler built
    // the response.
    private ResponseEntity<ErrorMessage> createErrorMessage(Exception ex, HttpStatus status, String requestURI, HttpHeaders headers) {

        ErrorMessage errorMessage = new ErrorMessage(ex, status, requestURI);

        if (ex instanceof EloValidationException) {
            EloValidationException eloValidationException = (EloValidationException) ex;
            errorMessage.setViolations(eloValidationException.getViolations());
        }

        return ResponseEntity.status(status).header(HEADER_EXCEPTION_HANDLED, "true").header(HEADER_EXCEPTION_APP_NAME, this.applicationName).headers(headers)
                .body(errorMessage);
    }

    // Resolves the field error's codes and default message through the MessageSource, using the
    // locale LocaleContextHolder holds for the current thread.
    private String resolveLocalizedErrorMessage(FieldError fieldError) {
        Locale currentLocale = LocaleContextHolder.getLocale();
        return messageSource.getMessage(fieldError, currentLocale);
    }

}
