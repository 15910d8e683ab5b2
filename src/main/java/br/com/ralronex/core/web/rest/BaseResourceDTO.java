/*
 * Abstract base for REST resources that expose entities of type E as DTOs of type D over HTTP.
 * Each request goes through the injected CrudService to load, query, save or delete entities, and
 * the DTOConverter turns entities into DTOs and merges incoming DTOs into entities. List and
 * report queries are RSQL strings built by buildFilter, which joins an optional subclass default
 * filter with the client's search. The optional RSQL Mapper, when present, translates sort
 * properties and is passed on to every RSQL query. afterPropertiesSet requires the service and
 * converter to be injected before any request is served.
 */
package br.com.ralronex.core.web.rest;

import br.com.ralronex.core.config.RalronexProperties;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.BadRequestException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.core.utils.ReflectionUtils;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.core.web.rest.dto.DTOConverter;
import br.com.ralronex.reportexport.exporter.ReportViewData;
import br.com.ralronex.reportexport.exporter.ReportViewModel;

import com.github.tennaito.rsql.misc.Mapper;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.RSQLParserException;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class BaseResourceDTO<E extends EloEntity<K>, K extends Serializable, D> implements InitializingBean {

	private static final String NOT_FOUND_MESSAGE = "Registro não encontrado.";

	/**
	 * Resolved once per instance from the runtime subclass's generic declaration, taking type
	 * argument index 2 (D); this only works when a concrete subclass supplies real type arguments.
	 */
	private final Class<D> typeOfDto = ReflectionUtils
			.getClassParameterizedType(this.getClass(), 2);

	private final Class<E> typeOfEntity = ReflectionUtils
			.getClassParameterizedType(this.getClass());

	/**
	 * Built at construction from the DTO class, before any injection happens, so it cannot depend
	 * on injected beans.
	 */
	private final MetaModel metaModel = MetaModelLoader.newMetaModel(typeOfDto);
	
	@Autowired
	private CrudService<E, K> service;

	@Autowired
	private DTOConverter<E, D> converter;
	
	@Autowired
	private RalronexProperties ralronexProperties;
	
	@Autowired
	private Optional<Mapper> rsqlMapper;
	
	/**
	 * Stays null when no validator bean exists for D, which is why initBinder checks for null.
	 */
	@Autowired(required=false)
	private List<CustomValidator<D>> customValidator;
	
	@InitBinder
    protected void initBinder(WebDataBinder binder) {
        if (this.customValidator != null) {
            customValidator.forEach(v -> binder.addValidators(v));
        }
    }
	
	@Override
	public void afterPropertiesSet() {
		Objects.requireNonNull(this.service, "O serviço não pode ser nulo");
		Objects.requireNonNull(this.converter, "O converter não pode ser nulo");
	}

	/**
	 * With a path parameter, returns only the part of the DTO metamodel that byPath resolves;
	 * without one, returns the whole model.
	 */
	@GetMapping(value = "/model")
	public ResponseEntity<MetaModel> model(@RequestParam(value = "path") Optional<String> path) {
		if (path.isPresent()) {
			return ResponseEntity.ok(metaModel.byPath(path.get()));
		}
		return ResponseEntity.ok(metaModel);
	}

	@GetMapping(value = "/template")
	public ResponseEntity<D> template(Authentication authentication) {
		// The service builds the starting entity for the authenticated user; the client receives
		// it as a DTO to fill in.
		E entity = getService().initializeTemplate(authentication);
		return ResponseEntity.ok(converter.to(entity));
	}
	
	/**
	 * Obtém o relatório baseado nos critérios do RSQL.
	 * 
	 * Parâmetros:
	 * <br/>search: expressão RSQL que define o filtro;
	 * <br/>fields: lista de campos que serão mostrados;
	 * <br/>sumFields: campos que entrarão no somatório
	 * 
	 * @param search
	 * @param fields
	 * @param sumFields
	 * @param maximoRegistros
	 * @param request
	 * @return
	 */
	@GetMapping(value = "/report", params = "fields")
	public ReportViewModel searchReport(@RequestParam(value = "search", required = false) Optional<String> search,
			@RequestParam(value = "fields") String fields,
			@RequestParam(value = "sumFields") Optional<String> sumFields,
			@RequestParam(value = "maximoRegistros") Optional<Integer> maximoRegistros,
			HttpServletRequest request) {

		// The requested maximum is capped by the configured limit: with limit 500, a request for
		// 1000 or no request at all gives page size 500 and a request for 50 gives 50. A value
		// below 1 makes PageRequest.of throw.
		Integer limiteRegistros = ralronexProperties.getReport().getMaximoRegistros();
		PageRequest pageRequest = PageRequest.of(0, Math.min(maximoRegistros.orElse(limiteRegistros), limiteRegistros));

		Page<D> resultData = getService().findByRsql(buildFilter(search, request), pageRequest, rsqlMapper)
				.map(converter::to);
		
		// Field and sum-field lists are each bounded by the configured maximum column count, and
		// the raw search text is stored so it can be shown as the filter used.
		return ReportViewData.builder(metaModel)
				.withFields(fields, ralronexProperties.getReport().getMaximoColunas())
				.withSumFields(sumFields.orElse(null), ralronexProperties.getReport().getMaximoColunas())
				.withPage(resultData)
				.withSearchFilter(search.orElse(""))
				.build()
				.toReportModelAndView();
	}

	@GetMapping
	public ResponseEntity<Page<D>> findAll(@RequestParam(value = "search", required = false) Optional<String> search, Pageable pageable,
			HttpServletRequest request) {
		// Sort properties arrive in DTO terms and must be translated before the entity query uses
		// them.
		Pageable newPageable = pageableDtoToEntity(pageable);

		String filtro = buildFilter(search, request);

		Page<E> pageResult = service.findByRsql(filtro, newPageable, rsqlMapper);
		Page<D> dto = pageResult.map(converter::to);
		
		return ResponseEntity.ok(dto);
	}
	
	public Pageable pageableDtoToEntity(Pageable pageable) {
		Pageable newPageable = pageable;
		// Without a mapper, or with no sort orders, the loop does nothing and the original
		// pageable is returned unchanged.
		if(rsqlMapper.isPresent() && Objects.nonNull(pageable.getSort())) {
			Sort newSort = Sort.unsorted();
			for(Sort.Order o : pageable.getSort()) {
				// Each order keeps its direction while its property is replaced by the mapper's
				// translation for the entity class; page number and size are copied from the
				// request.
				newSort = newSort.and(Sort.by(o.getDirection(), rsqlMapper.get().translate(o.getProperty(), typeOfEntity)));
				newPageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), newSort);
			}
		}
		return newPageable;
	}
	
	/**
	 * Faz a junção dos filtros;
	 * @param search
	 * @param request
	 * @return
	 */
	private String buildFilter(Optional<String> search, HttpServletRequest request) {
		Optional<String> defaultSearchFilter = defaultSearchFilter(request);
		StringBuilder builder = new StringBuilder();
		if (defaultSearchFilter.isPresent()) {
			builder.append(defaultSearchFilter.get());
		}
		// With neither filter nor search the result is an empty string; a search with no default
		// filter is passed through without being parsed here.
		if(search.isPresent()) {
			if(defaultSearchFilter.isPresent()) {
				// parênteses impedem que um "or" na busca anule o filtro padrão, e a busca precisa ser uma expressão completa
				try {
					// Parsing with the full operator set rejects a malformed search before it is
					// combined. Example: default "ativo==true" and search "nome==a,nome==b" become
					// "(ativo==true) and (nome==a,nome==b)", so the comma's OR stays inside the
					// search.
					new RSQLParser(RsqlUtils.getAllAndCustomOperators()).parse(search.get());
				} catch (RSQLParserException e) {
					throw new BadRequestException(String.format("Filtro inválido: %s", search.get()));
				}
				builder.insert(0, "(").append(") and (").append(search.get()).append(")");
			} else {
				builder.append(search.get());
			}
		}
		return builder.toString();
	}

	/**
	 * A null result from the service becomes a not-found error rather than an empty body.
	 */
	public ResponseEntity<D> findOne(K id) {
		E entity = getService().findOne(id);
		if (Objects.isNull(entity)) {
			throw RestException.notFound(NOT_FOUND_MESSAGE);
		}
		return ResponseEntity.ok(converter.to(entity));
	}

	public ResponseEntity<D> save(D dto, Authentication authentication, UriComponentsBuilder builder, HttpServletRequest request) {
		// The DTO is merged into a fresh template, so fields the DTO leaves unset keep the
		// template's values.
		E existing = getService().initializeTemplate(authentication);
		E entity = converter.from(dto, existing);
		// A client-supplied id that already exists is rejected as a conflict, so creating can
		// never overwrite a stored record.
		if(entity.getId() != null) {
			E findOne = service.findOne(entity.getId());
			if(findOne != null){
				throw RestException.conflict();
			}
		}
		E saved = service.save(entity, authentication);
		// The Location header appends the new id to the request path. For example, a request to
		// "/api/items" whose saved entity has id 7 yields "/api/items/7".
		URI uriLocation = builder.replacePath(request.getRequestURI() + "/{id}").buildAndExpand(saved.getId()).toUri();
		return ResponseEntity.created(uriLocation).body(converter.to(saved));
	}

	public ResponseEntity<D> update(D dto, K id, Authentication authentication) {
		// Unlike save, the DTO is merged into the stored entity, so fields the DTO leaves unset
		// keep their persisted values.
		E existing = getService().findOne(id);
		if (Objects.isNull(existing)) {
			throw RestException.notFound(NOT_FOUND_MESSAGE);
		}
		E entity = getConverter().from(dto, existing);
		E saved = getService().save(entity, authentication);
		return ResponseEntity.ok(getConverter().to(saved));
	}

	public ResponseEntity<Void> remove(K id) {
		E entity = getService().findOne(id);
		if (entity == null) {
			throw RestException.notFound(NOT_FOUND_MESSAGE);
		}
		// Deletion goes straight to the service's repository rather than through a service method.
		getService().getCrudRepository().delete(entity);
		return ResponseEntity.ok().build();
	}

	/**
	 * Converte as entidade para os objetos de transferência.
	 * 
	 * @param items a serem convertidos
	 * @return os items dto para transferencia
	 */
	protected List<D> collectionToDTO(List<E> items) {
		// Converts one by one with the same converter, keeping the input order.
		return items.stream().map(getConverter()::to).collect(Collectors.toList());
	}

	protected void writePdfToResponse(HttpServletResponse response, byte[] arquivo, String fileName)
			throws IOException {
		ResponseUtils.writePdfToResponse(response, arquivo, fileName);
	}

	/**
	 * Filtro RSQL padrão combinado com a busca; por padrão, nenhum.
	 * @param request 
	 * */
	protected Optional<String> defaultSearchFilter(HttpServletRequest request) {
		return Optional.empty();
	}

	public DTOConverter<E, D> getConverter() {
		return converter;
	}

	public void setConverter(DTOConverter<E, D> converter) {
		this.converter = converter;
	}

	public Class<D> getTypeOfEntity() {
		return typeOfDto;
	}

	public MetaModel getMetaModel() {
		return metaModel;
	}
	
	public void setService(CrudService<E, K> service) {
		this.service = service;
	}

	public CrudService<E, K> getService() {
		return service;
	}

	public Optional<Mapper> getRsqlMapper() {
		return rsqlMapper;
	}
	
}
