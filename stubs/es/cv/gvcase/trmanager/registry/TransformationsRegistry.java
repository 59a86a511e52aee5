/*
 * Stand-in for the transformation manager's registry, which is not served by any registry: it
 * keeps the transformations that callers register and runs them by id.
 */
package es.cv.gvcase.trmanager.registry;

import es.cv.gvcase.trmanager.TransformedResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransformationsRegistry {

	private static final Map<String, TransformationDesc> transformations = new ConcurrentHashMap<String, TransformationDesc>();

	public static void register(TransformationDesc desc) {
		transformations.put(desc.getId(), desc);
	}

	/** Returns null for an unknown id. */
	public static TransformationDesc getTransformation(String id) {
		return transformations.get(id);
	}

	public static boolean executeTransformation(String id, Map<String, TransformedResource> inputs,
			Map<String, TransformedResource> outputs, List<String> messages) {
		return runTransformation(id, inputs, outputs, messages, null, null);
	}

	/** The fifth argument is not used. */
	public static boolean runTransformation(String id, Map<String, TransformedResource> inputs,
			Map<String, TransformedResource> outputs, List<String> messages, Object unused,
			TransformedResource configuration) {
		try {
			return transformations.get(id).transformation.run(inputs, outputs, messages, configuration);
		} catch (Exception e) {
			messages.add(String.valueOf(e.getMessage()));
			return false;
		}
	}
}
