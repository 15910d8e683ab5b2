/*
 * Fetches a license record for a module and name from a remote REST service. The base URL and a
 * timeout come from configuration. Any client-side failure becomes an empty Optional instead of an
 * exception.
 */
package br.com.ralronex.core.common.license.rest;

import br.com.ralronex.core.common.dto.RegistroDTO;
import java.time.Duration;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Component
public class LicenseClientRest {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseClientRest.class);

    private final String urlBlueMix;
    private final RestTemplate restTemplate;

    /**
     * One configured millisecond value sets both the connect and the read timeout of the
     * RestTemplate built here.
     */
    public LicenseClientRest(@Value("${ralronex.licenca.url:}") String urlBlueMix,
            @Value("${ralronex.licenca.timeout:0}") int timeOut,
            RestTemplateBuilder restTemplateBuilder) {
        this.urlBlueMix = urlBlueMix;

        this.restTemplate = restTemplateBuilder
                .setConnectTimeout(Duration.ofMillis(timeOut))
                .setReadTimeout(Duration.ofMillis(timeOut))
                .build();
    }


    public Optional<RegistroDTO> getLicense(final String module,
                                        final String name) {
        // Pads the module with leading zeros to at least three characters, so "7" becomes "007"
        // while "1234" is left as is. With a name of " ABC ", the request goes to
        // base/rest/licenses/007/ABC.
        final String normalizedModule = StringUtils.leftPad(module, 3, '0');

        final String url = String
                .format(
                        "%s/rest/licenses/%s/%s",
                        this.urlBlueMix, normalizedModule, name.trim()
                );

        // A RestClientException covers connection failures, timeouts and, with the default error
        // handler, 4xx and 5xx responses. Each of these is logged only as a warning, without its
        // cause, and returned as an empty Optional.
        try {
            return Optional.of(this.restTemplate.getForObject(url, RegistroDTO.class));
        } catch (RestClientException e) {
            LOG.warn("Não foi possível obter as licenças");

            return Optional.empty();
        }
    }
}
