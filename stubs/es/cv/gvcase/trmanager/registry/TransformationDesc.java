/*
 * Stand-in for the transformation manager's descriptor, which is not served by any registry:
 * an id and the code that runs the transformation. In the product the plug-ins under test
 * contribute transformations; here a caller registers one with TransformationsRegistry.register.
 */
package es.cv.gvcase.trmanager.registry;

import es.cv.gvcase.trmanager.TransformedResource;

import java.util.List;
import java.util.Map;

public class TransformationDesc {

	/** Runs the transformation; returns whether it succeeded, its reasons added to messages when not. */
	public interface Transformation {
		boolean run(Map<String, TransformedResource> inputs, Map<String, TransformedResource> outputs,
				List<String> messages, TransformedResource configuration) throws Exception;
	}

	private final String id;
	final Transformation transformation;

	public TransformationDesc(String id, Transformation transformation) {
		this.id = id;
		this.transformation = transformation;
	}

	public String getId() {
		return id;
	}
}
