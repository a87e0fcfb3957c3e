/*
 * Part of the stand-in platform (stubs/): the platform's generic REST routing.
 */
package com.valtarex.mtp.platform;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.controller.BasicController;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Routes the requests for model m to the BasicController bean named mController. Where there is none,
 * GET /m lists and POST /m creates in the platform's domain service m; POST /jobs also runs the job.
 */
@RestController
public class PlatformController {

	private static final String JOBS = "jobs";

	@Autowired
	private ApplicationContext context;

	@Autowired
	private DomainServiceFactory services;

	private boolean hasController(String model) {
		return context.containsBean(model + "Controller");
	}

	private BasicController controller(String model) {
		if (!hasController(model)) {
			throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND, "MODEL_NOT_FOUND", new Object[] { model });
		}
		return context.getBean(model + "Controller", BasicController.class);
	}

	@PostMapping("/{model}")
	public ResponseEntity<?> postCollectionResource(@PathVariable String model, @RequestBody JsonNode body)
			throws HttpRequestMethodNotSupportedException {
		if (JOBS.equals(model)) {
			return new ResponseEntity<>(runJob(body), HttpStatus.CREATED);
		}
		if (!hasController(model)) {
			return new ResponseEntity<>(services.get(model).create(body), HttpStatus.CREATED);
		}
		return controller(model).postCollectionResource(model, body);
	}

	/**
	 * As the platform's scheduler does when a job fires: stores the job, hands it with its id to the
	 * OnExecuteCommand bean that setting platform.command.[commandProgrammaticName] names, and stores
	 * the returned result on the job.
	 */
	private JsonNode runJob(JsonNode body) {
		DomainService jobs = services.get(JOBS);
		JsonNode job = jobs.create(body);
		String bean = context.getEnvironment()
				.getRequiredProperty("platform.command." + job.path("commandProgrammaticName").asText());
		ObjectNode result = context.getBean(bean, OnExecuteCommand.class).onExecuteCommand(job);
		return jobs.patchUpdate(job.get(jobs.getIdProperty()).asText(), JsonUtil.createObjectNode().set("result", result));
	}

	@PostMapping("/{model}/{action}")
	public ResponseEntity<?> postCollectionAction(@PathVariable String model, @PathVariable String action,
			@RequestBody JsonNode body) throws HttpRequestMethodNotSupportedException {
		return controller(model).postCollectionAction(model, action, body);
	}

	@GetMapping("/{model}")
	public Object getCollection(@PathVariable String model, Pageable page,
			@RequestParam(required = false) String expand) throws HttpRequestMethodNotSupportedException {
		if (!hasController(model)) {
			return services.get(model).getPage(page, new Filter()).getContent();
		}
		return controller(model).getCollection(model, page, new Filter(), expand);
	}

	@GetMapping("/{model}/{id}")
	public ResponseEntity<?> getItemResource(@PathVariable String model, @PathVariable String id)
			throws HttpRequestMethodNotSupportedException {
		return controller(model).getItemResource(model, id, new Filter());
	}

	@PostMapping("/{model}/{id}/{action}")
	public ResponseEntity<?> postResourceAction(@PathVariable String model, @PathVariable String id,
			@PathVariable String action, @RequestBody JsonNode body) throws HttpRequestMethodNotSupportedException {
		return controller(model).postResourceAction(model, id, action, body);
	}

	@PutMapping("/{model}/{id}")
	public ResponseEntity<?> putItemResource(@PathVariable String model, @PathVariable String id,
			@RequestBody JsonNode body) throws HttpRequestMethodNotSupportedException {
		return controller(model).putItemResource(model, id, body);
	}

	@PatchMapping("/{model}/{id}")
	public ResponseEntity<?> patchItemResource(@PathVariable String model, @PathVariable String id,
			@RequestBody JsonNode body) throws HttpRequestMethodNotSupportedException {
		return controller(model).patchItemResource(model, id, body);
	}

	@DeleteMapping("/{model}/{id}")
	public ResponseEntity<?> deleteItemResource(@PathVariable String model, @PathVariable String id)
			throws HttpRequestMethodNotSupportedException {
		return controller(model).deleteItemResource(model, id);
	}

	@RequestMapping(path = "/{model}/{id}", method = RequestMethod.HEAD)
	public ResponseEntity<?> headItemResource(@PathVariable String model, @PathVariable String id)
			throws HttpRequestMethodNotSupportedException {
		return controller(model).headItemResource(model, id);
	}

	/**
	 * Answers with the exception's HTTP status and a body holding its code and parameters.
	 */
	@ExceptionHandler(MtpRuntimeException.class)
	public ResponseEntity<Map<String, Object>> handleMtpRuntimeException(MtpRuntimeException e) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("code", e.getErrorCode());
		body.put("parameters", e.getParameters());
		return new ResponseEntity<>(body, e.getHttpStatus());
	}
}
