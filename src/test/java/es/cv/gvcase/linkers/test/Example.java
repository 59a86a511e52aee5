/*
 * Example: starts the platform, registers a transformation of the sample plug-in's models, then
 * transforms and validates them with the helpers and writes every failure to target/failures.log.
 */
package es.cv.gvcase.linkers.test;

import es.cv.gvcase.linkers.test.junit.OutputLog;
import es.cv.gvcase.linkers.test.junit.TransformAndValidate;
import es.cv.gvcase.linkers.test.junit.Validate;
import es.cv.gvcase.trmanager.TransformedResource;
import es.cv.gvcase.trmanager.registry.TransformationDesc;
import es.cv.gvcase.trmanager.registry.TransformationsRegistry;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Holds the ids, paths and factory methods that both main and HelpersTest use, so a transformation
 * registered here and the helpers built here always agree on the same id, folders and plug-in.
 */
public class Example {

	/**
	 * The id is used both to register the transformation and to build TransformAndValidate, so the
	 * two must match.
	 */
	public static final String TRANSFORMATION = "sample.copy";
	public static final String ECORE = EcorePackage.eNS_URI;
	public static final String DIR_MODELS = "/models/";
	/**
	 * PLUGIN_DIR ends with "/", so file names are appended directly, as in INPUTS + "books.xmi".
	 */
	public static final String INPUTS = EquinoxHost.PLUGIN_DIR + "models/";

	/** Where the helpers look for models, once the host has set user.home. */
	public static String outputs() {
		// After EquinoxHost.start this gives
		// target/home/tempWorkspace/es.cv.gvcase.linkers.test.sample/models/ under the working
		// folder; called before start it points into the JVM's real user.home.
		return System.getProperty("user.home") + "/tempWorkspace/" + EquinoxHost.PLUGIN + DIR_MODELS;
	}

	/**
	 * Registers a transformation that copies the input package to the output, adding its
	 * classifiers into the middle model when one is given; it fails when the configuration is missing.
	 */
	public static void registerTransformation() {
		// The registry keys by id, so registering again replaces the earlier entry.
		TransformationsRegistry.register(new TransformationDesc(TRANSFORMATION, Example::transform));
	}

	/**
	 * Returning false with a message, or throwing, makes runTransformation report failure; it
	 * catches the exception and adds its message.
	 */
	static boolean transform(Map<String, TransformedResource> inputs, Map<String, TransformedResource> outputs,
			List<String> messages, TransformedResource configuration) throws Exception {
		// A null configuration means none was asked for; one whose path is not a file, such as
		// "missing", fails before anything is written.
		if (configuration != null && !new File(configuration.getPath()).isFile()) {
			messages.add("No configuration " + configuration.getPath());
			return false;
		}
		ResourceSet set = new ResourceSetImpl();
		// "*" maps every extension, such as .model and .ecore, to XMI.
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		EPackage result = load(set, inputs.get("projectInputParam"));
		if (inputs.containsKey("middleModel")) {
			EPackage middle = load(set, inputs.get("middleModel"));
			// eClassifiers is a containment list, so addAll moves the input's classifiers out of
			// their package and into the middle one, which is then saved together with its own
			// classifiers.
			middle.getEClassifiers().addAll(result.getEClassifiers());
			result = middle;
		}
		// Saving only this new resource leaves the loaded input files unchanged on disk.
		Resource output = set.createResource(URI.createFileURI(outputs.get("fileOutputParam").getPath()));
		output.getContents().add(result);
		output.save(null);
		return true;
	}

	private static EPackage load(ResourceSet set, TransformedResource model) {
		return (EPackage) set.getResource(URI.createFileURI(model.getPath()), true).getContents().get(0);
	}

	/**
	 * outputs() is read here, so build this only after the host has set user.home.
	 */
	public static TransformAndValidate transformAndValidate() {
		return new TransformAndValidate(TRANSFORMATION, DIR_MODELS, "validations/", null, ECORE, INPUTS, outputs(),
				INPUTS, "ecore", EquinoxHost.PLUGIN);
	}

	public static Validate validate() {
		return new Validate(DIR_MODELS, "validations/", null, ECORE, "ecore", EquinoxHost.PLUGIN);
	}

	public static void main(String[] args) throws Exception {
		// The host must start before registering, because it sets user.home, which outputs()
		// reads.
		EquinoxHost.start();
		registerTransformation();
		PrintWriter log = OutputLog.startLog("target/failures.log");
		TransformAndValidate transformAndValidate = transformAndValidate();
		System.out.println("transform good: " + transformAndValidate.execute("good", log));
		System.out.println("transform good, configuration c1: " + transformAndValidate.execute("good", "c1", log));
		System.out.println("transform bad into middle: " + transformAndValidate.execute("bad", "middle", null, log));
		System.out.println("transform good into middle, configuration c1: "
				+ transformAndValidate.execute("good", "middle", "c1", log));
		Validate validate = validate();
		System.out.println("validate good: " + validate.execute("good", log));
		System.out.println("validate bad: " + validate.execute("bad", log));
		OutputLog.endLog(log);
		System.out.println("failures written to target/failures.log");
		EquinoxHost.stop();
	}
}
