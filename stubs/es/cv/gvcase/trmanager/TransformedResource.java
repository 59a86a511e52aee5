/*
 * Stand-in for the transformation manager's resource, which is not served by any registry:
 * a named file path handed to a transformation.
 */
package es.cv.gvcase.trmanager;

public class TransformedResource {

	private final String name;
	private final String path;

	public TransformedResource(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
