/*
 * Serves GET requests for a report id by asking each registered ReportsHandler, in list order,
 * whether it handles that id, and using the first that does. That handler's loadData result
 * becomes a ReportParamsResult. Non-null parameters keep their value plus the original class name,
 * and a ByteArrayInputStream value is sent as Base64 text. The dataset and each sub-dataset are
 * serialized to separate JSON strings through the shared ObjectMapper. With no handler beans, or
 * none accepting the id, the response is 404.
 */
package br.com.ralronex.core.common.resource.reports;

import br.com.ralronex.core.common.dto.reports.ReportParams;
import br.com.ralronex.core.common.service.reports.ReportsHandler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.SneakyThrows;
import lombok.ToString;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/reports")
@AllArgsConstructor
public class ReportsResource {

	/**
	 * Optional so the controller still starts when no ReportsHandler bean exists; empty here means
	 * every request ends in 404.
	 */
	private final Optional<List<ReportsHandler<?>>> listReportsHandler;

	private final ObjectMapper objectMapper;

	@Getter
	@ToString
	@AllArgsConstructor
	private static final class ReportParamResult {
		private final Object value;
		/**
		 * Canonical class name of the original value, so the client can tell a Base64 string built
		 * from a byte stream from a plain string.
		 */
		private final String clazz;
	}

	@ToString
	public static final class ReportParamsResult {

		@Getter
		private final Map<String, ReportParamResult> params = new HashMap<>();
		@Getter
		private final String jsonData;

		@Getter
		private final Map<String, String> subDataSets;

		// Converts values that cannot be serialized directly (e.g. streams) into strings
		private static final Map<String, Function<Object, String>> TRANSFORMATIONS = new HashMap<>();
		static {
			// Lookup is by exact canonical name, so subclasses of ByteArrayInputStream are passed
			// through untouched.
			TRANSFORMATIONS.put("java.io.ByteArrayInputStream", v -> {
				return Base64.getEncoder().encodeToString(byteArrayToByte((ByteArrayInputStream) v));
			});
		}

		@SneakyThrows
		private static byte[] byteArrayToByte(ByteArrayInputStream value) {
			// available() gives the bytes not yet read, so a 10-byte stream with 3 already read
			// yields 7 bytes, and the stream is left exhausted.
			var array = new byte[value.available()];
			value.read(array);
			return array;
		}

		ReportParamsResult(Map<String, Object> params, String jsonData, Map<String, String> subDataSets) {
			this.jsonData = jsonData;
			this.subDataSets = subDataSets;
			addParams(params);
		}

		private void addParams(Map<String, Object> params) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null values are dropped, so their keys are absent from the response rather than
				// present with a null value.
				if (!Objects.isNull(entry.getValue())) {
					this.params.put(entry.getKey(), new ReportParamResult(transform(entry.getValue()),
							entry.getValue().getClass().getCanonicalName()));
				}
			}
		}

		private Object transform(Object value) {
			var className = value.getClass().getCanonicalName();
			if (TRANSFORMATIONS.containsKey(className)) {
				return TRANSFORMATIONS.get(className).apply(value);
			}
			return value;
		}
	}

	@SneakyThrows
	private String serialize(Object object) {
		return objectMapper.writeValueAsString(object);
	}

	@GetMapping("/{reportId}")
	ResponseEntity<ReportParamsResult> get(@PathVariable("reportId") String reportId,
			@RequestParam Map<String, String> params) {

		Map<String, String> insensitiveMap = new LinkedCaseInsensitiveMap<>();
		insensitiveMap.putAll(params);

		if (listReportsHandler.isPresent()) {
			// beforeHandle runs on each handler tried until one accepts, so context and headers
			// are set even by handlers that decline; handlers after the match are not touched.
			Optional<ReportsHandler<?>> handler = listReportsHandler.get().stream().filter(h -> {
				h.beforeHandle(insensitiveMap);
				return h.handle(reportId);
			}).findFirst();

			if (handler.isPresent()) {
				// loadData gets the original request map, so its keys keep the case they were sent
				// in, unlike the map passed to beforeHandle.
				ReportParams<?> loadData = handler.get().loadData(reportId, params);
				return ResponseEntity.ok(new ReportParamsResult(
						loadData.getParams(), serialize(loadData.getDataset()), loadData.getSubDataSets().entrySet().stream()
								.collect(Collectors.toMap(e -> e.getKey(), e -> serialize(e.getValue())))));
			}
		}
		return ResponseEntity.notFound().build();
	}
}
