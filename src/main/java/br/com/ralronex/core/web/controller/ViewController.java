/*
 * Forwards every request under /app or under the application name (default "app") to the root page
 * internally, keeping the browser URL.
 */
package br.com.ralronex.core.web.controller;

import javax.annotation.security.PermitAll;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class ViewController {

	@RequestMapping({"/app/**", "/${spring.application.name:app}/**"})
	@PermitAll
	public String redirect() {
		return "forward:/";
	}
}
