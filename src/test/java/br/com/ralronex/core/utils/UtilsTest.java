/*
 * Exercises static helpers with plain values and no Spring context: ciphers and padding, dates,
 * periods and intervals, and number formatting. It also covers SQL fragment builders, object
 * copying, map merging, MIME types, JSON and resource reading, downloads written to a mock
 * response, barcode images and the validation exception.
 */
package br.com.ralronex.core.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.PeriodoInvalidoException;
import br.com.ralronex.core.support.EloInterval;
import br.com.ralronex.core.support.Periodo;
import br.com.ralronex.core.support.ValorPorExtenso;
import br.com.ralronex.core.utils.web.MimeTypeUtil;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.core.validation.EloViolation;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import lombok.Getter;
import lombok.Setter;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class UtilsTest {

	@Test
	void cipherAndHashes() {
		// The hex XOR pair round-trips to the input, and encrypt with the same key undoes itself
		// when applied twice.
		assertThat(Cipher.xorDecodeHex(Cipher.xorEncodeHex("segredo"))).isEqualTo("segredo");
		assertThat(Cipher.encrypt(Cipher.encrypt("texto", "chave"), "chave")).isEqualTo("texto");
		assertThat(EloHashUtils.montarSenha("admin")).isEqualTo("21232f297a57a5a743894a0e4a801fc3");
		EloPaddingUtils padding = new EloPaddingUtils();
		padding.addData(new byte[] { 1, 2, 3 });
		byte[] padded = padding.getPaddedData();
		// Three data bytes pad to an 8-byte block whose last byte is 5, equal to 8 minus 3. Reset
		// is needed before feeding that block back, and unpadding it yields the original three
		// bytes.
		assertThat(padded).hasSize(8).endsWith(5);
		padding.reset();
		padding.addData(padded);
		assertThat(padding.getUnpaddedData()).containsExactly(1, 2, 3);
	}

	@Test
	void datesAndNumbers() {
		assertThat(DateUtils.dateBRToISO("31/01/2025")).isEqualTo("2025-01-31");
		assertThat(DateUtils.formatDateBr(LocalDate.of(2025, 1, 31))).isEqualTo("31/01/2025");
		assertThat(DateUtils.formatDateBr((Date) null)).isEmpty();
		assertThat(DateUtils.calendarFromISO("2025-03-10T10:00:00-03:00").get(java.util.Calendar.DAY_OF_MONTH)).isEqualTo(10);
		assertThat(DateUtils.firstDayOfMonth(2, 2024)).isEqualTo(LocalDate.of(2024, 2, 1));
		// 2024 is a leap year, so February ends on the 29th; month 0 gives null and month 13 an
		// empty name.
		assertThat(DateUtils.lastDayOfMonth(2, 2024)).isEqualTo(LocalDate.of(2024, 2, 29));
		assertThat(DateUtils.lastDayOfMonth(0, 2024)).isNull();
		assertThat(DateUtils.getMonthName(3)).isEqualTo("Março");
		assertThat(DateUtils.getMonthName(13)).isEmpty();
		// isBetween includes the start date itself.
		assertThat(DateUtils.isBetween(LocalDate.of(2025, 1, 1), LocalDate.of(2025, 1, 1), LocalDate.of(2025, 2, 1))).isTrue();
		assertThat(DateUtils.isSameMonthAndYear(LocalDate.of(2025, 1, 1), LocalDate.of(2024, 1, 1))).isFalse();
		// A missing start raises PeriodoInvalidoException, while an end before the start raises
		// DateTimeException.
		assertThatThrownBy(() -> Periodo.of(null, LocalDate.now())).isInstanceOf(PeriodoInvalidoException.class);
		assertThatThrownBy(() -> Periodo.of(LocalDate.of(2025, 2, 1), LocalDate.of(2025, 1, 1)))
				.isInstanceOf(DateTimeException.class);
		Periodo janeiro = Periodo.of(LocalDate.of(2025, 1, 1), LocalDate.of(2025, 1, 31));
		// Sharing only 31 January still counts as a conflict; January against February does not.
		assertThat(janeiro.conflicts(Periodo.of(LocalDate.of(2025, 1, 31), LocalDate.of(2025, 2, 28)))).isTrue();
		assertThat(janeiro.conflicts(Periodo.of(LocalDate.of(2025, 2, 1), LocalDate.of(2025, 2, 28)))).isFalse();
		assertThat(EloInterval.dateToStringInterval(new EloInterval<>(LocalDate.of(2025, 1, 1), LocalDate.of(2025, 1, 2))))
				.isEqualTo(new EloInterval<>("01/01/2025", "02/01/2025"));
		// An interval with a null bound reports no values.
		assertThat(new EloInterval<>(1, null).hasValues()).isFalse();
		// 2.345 becomes 2.34, which rules out half-up rounding, and null becomes 0.00. truncate
		// drops digits past the given places, so 2.349 gives 2.34.
		assertThat(NumberUtils.formatBigDecimal(new BigDecimal("2.345"))).isEqualTo(new BigDecimal("2.34"));
		assertThat(NumberUtils.formatBigDecimal(null)).isEqualTo(new BigDecimal("0.00"));
		assertThat(NumberUtils.truncate(2.349, 2)).isEqualTo(2.34);
		assertThat(NumberUtils.isBiggerThanZero(null)).isFalse();
		// Unparsable text converts to zero instead of throwing.
		assertThat(NumberUtils.toLong("x")).isZero();
		assertThatThrownBy(() -> ValorPorExtenso.valorPorExtensoReais(null)).isInstanceOf(NullPointerException.class);
		assertThat(ValorPorExtenso.valorPorExtensoNumerico(1.5).getMoedaCasaDecimalPlural()).isEqualTo(" Decimais");
	}

	/**
	 * Lombok gives getters for both fields but a setter only for nome, so filhos is changed
	 * through its own list.
	 */
	@Getter
	public static class Item {

		@Setter
		private String nome;

		private final List<Item> filhos = new ArrayList<>();
	}

	@Test
	void textHelpers() {
		// Values are inlined as quoted literals with each single quote doubled, and a null value
		// yields an empty string instead of a fragment.
		assertThat(SqlUtils.filterAndWithEqual("d'avila", "nome")).isEqualTo(" AND nome = 'd''avila'");
		assertThat(SqlUtils.filterAndWithIn(List.of("a", "b'"), "tipo")).isEqualTo(" AND tipo IN ('a','b''')");
		assertThat(SqlUtils.filterAndWithLikeUpperCase("ana", "nome")).isEqualTo(" AND UPPER(nome) LIKE '%ANA%'");
		assertThat(SqlUtils.filterAndWithEqual(null, "nome")).isEmpty();
		// filterBetween emits named parameters instead of literals.
		assertThat(SqlUtils.filterBetween("data", "ini", "fim")).isEqualTo(" AND data BETWEEN :ini AND :fim");
		assertThat(ObjectUtils.formatToString("x")).isEqualTo("'x'");
		// formatToString quotes strings, uses a comma as decimal separator, and renders dates
		// quoted as month/day/year.
		assertThat(ObjectUtils.formatToString(1.5d)).isEqualTo("1,5");
		assertThat(ObjectUtils.formatToString(7)).isEqualTo("7");
		assertThat(ObjectUtils.formatToString(new GregorianCalendar(2024, Calendar.DECEMBER, 30).getTime()))
				.isEqualTo("'12/30/2024'");
		Item pai = new Item();
		Item filho = new Item();
		filho.setNome("filho");
		pai.getFilhos().add(filho);
		Item copia = new Item();
		// copyProperties copies the child list item by item, so the copy holds a new Item with the
		// same name, not the original instance.
		ObjectUtils.copyProperties(pai, copia);
		assertThat(copia.getFilhos()).hasSize(1).first().isNotSameAs(filho).extracting(Item::getNome).isEqualTo("filho");
		Map<String, Object> params = new HashMap<>(Map.of("a", " ", "b", "1"));
		// mergeValues takes defaults for keys that are blank or absent and keeps non-blank values.
		MapUtils.mergeValues(params, Map.of("a", "padrao", "c", "3"));
		assertThat(params).containsOnly(Map.entry("a", "padrao"), Map.entry("b", "1"), Map.entry("c", "3"));
		assertThat(OptionsUtils.of("A", "B").contains("B")).isTrue();
		assertThat(MimeTypeUtil.returnMimeTypeByNomeArquivo("nota.pdf")).isEqualTo("application/pdf");
		assertThat(MimeTypeUtil.returnMimeTypeByExtension("exe")).isEqualTo("application/octet-stream");
		// A null JSON string and a missing resource path both raise IllegalArgumentException.
		assertThatThrownBy(() -> ObjectMapperUtils.read(new ObjectMapper(), null, Item.class))
				.isInstanceOf(IllegalArgumentException.class);
		assertThat(ObjectMapperUtils.read(new ObjectMapper(), "{\"nome\":\"a\"}", Item.class).getNome()).isEqualTo("a");
		assertThat(FileUtils.readResourceAsString("static/index.html")).contains("ralronex-core example");
		assertThatThrownBy(() -> FileUtils.readResourceAsString("inexistente.txt")).isInstanceOf(IllegalArgumentException.class);
	}

	@Test
	void downloads() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The content type comes from the file name unless one is passed, and the name goes into
		// Content-Disposition. The stream overload sets the content length from the bytes read.
		ResponseUtils.writePdfToResponse(response, new byte[] { 1, 2 }, "nota.pdf");
		assertThat(response.getContentType()).isEqualTo("application/pdf");
		assertThat(response.getHeader("Content-Disposition")).contains("filename=\"nota.pdf\"");
		assertThat(response.getContentAsByteArray()).containsExactly(1, 2);
		MockHttpServletResponse csv = new MockHttpServletResponse();
		ResponseUtils.writePdfToResponse(csv, new byte[] { 3 }, "lista.csv", "text/csv");
		assertThat(csv.getContentType()).isEqualTo("text/csv");
		MockHttpServletResponse stream = new MockHttpServletResponse();
		ResponseUtils.writePdfToResponse(stream, new ByteArrayInputStream(new byte[] { 4, 5 }), "a.pdf");
		assertThat(stream.getContentLength()).isEqualTo(2);
	}

	@Test
	void barcodeImages() throws Exception {
		for (byte[] bytes : new byte[][] { GeraImagemCodigoBarras.getImagemAsPNG("0011"),
				GeraImagemCodigoBarras.getImagemAsBMP("0011") }) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			// Both formats decode to a 410 by 40 image. Row 20, at mid-height, is black at x 0 and
			// 9, with a non-black pixel between.
			assertThat(image.getWidth()).isEqualTo(410);
			assertThat(image.getHeight()).isEqualTo(40);
			assertThat(new Color(image.getRGB(0, 20), true)).isEqualTo(Color.BLACK);
			assertThat(new Color(image.getRGB(1, 20), true)).isNotEqualTo(Color.BLACK);
			assertThat(new Color(image.getRGB(9, 20), true)).isEqualTo(Color.BLACK);
		}
	}

	@Test
	void checkViolationsThrowsOnlyWithViolations() {
		// An empty list passes silently; a non-empty one throws with the given text as message.
		EloValidationException.checkViolations("ok", List.of());
		List<EloViolation> violations = List.of(new EloViolation("obrigatório", "Nome", "nome", Item.class));
		assertThatThrownBy(() -> EloValidationException.checkViolations("Erro", violations))
				.isInstanceOf(EloValidationException.class).hasMessage("Erro");
	}
}
