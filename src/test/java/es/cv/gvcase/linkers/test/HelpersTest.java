/*
 * JUnit tests that start the host once, register Example's transformation, and run each helper
 * against the sample plug-in's models. Each test instance gets its own in-memory log, and every
 * test starts with an emptied output folder, so no test sees another's outputs. The assertions pin
 * the exact log text and expect execute to return true in each case where it wrote to the log.
 */
package es.cv.gvcase.linkers.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.cv.gvcase.linkers.test.evl.EvlStandaloneFile;
import es.cv.gvcase.linkers.test.junit.OutputLog;
import es.cv.gvcase.linkers.test.junit.TransformAndValidate;
import es.cv.gvcase.linkers.test.junit.Validate;
import es.cv.gvcase.mdt.common.util.CopyUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs each helper inside the platform, as a plug-in test does, and checks its branches. */
public class HelpersTest {

	/**
	 * Collects everything the helpers write, so the assertions can compare exact text; the
	 * PrintWriter flushes on each println.
	 */
	private final StringWriter written = new StringWriter();
	private final PrintWriter log = new PrintWriter(written, true);
	private final TransformAndValidate transformAndValidate = Example.transformAndValidate();

	@BeforeClass
	public static void startPlatform() throws Exception {
		EquinoxHost.start();
		Example.registerTransformation();
	}

	@Before
	public void removeOutputs() {
		// listFiles returns null before the folder first exists; the loop guard covers that.
		File[] outputs = new File(Example.outputs()).listFiles();
		for (int i = 0; outputs != null && i < outputs.length; i++) {
			outputs[i].delete();
		}
	}

	private static String output(String name) throws Exception {
		return Files.readString(Path.of(Example.outputs() + name));
	}

	@Test
	public void logStartsWithItsHeaderOrIsNullWhenItCanNotBeOpened() throws Exception {
		PrintWriter file = OutputLog.startLog("target/helpers.log");
		OutputLog.addToLog("a failure", file);
		OutputLog.endLog(file);
		assertEquals("List of FAILURES: \na failure\n", Files.readString(Path.of("target/helpers.log")));
		// startLog returns null when the parent folder does not exist.
		assertNull(OutputLog.startLog("target/no-such-folder/helpers.log"));
	}

	@Test
	public void validatesAModelAgainstAFileBasedMetamodel() throws Exception {
		EvlStandaloneFile evl = new EvlStandaloneFile();
		evl.namePlugin = EquinoxHost.PLUGIN;
		assertTrue(evl.execute(Example.INPUTS + "books.xmi", Example.INPUTS + "books.ecore", null, null, "validations/", "books.evl", log));
		assertEquals("\nIn validation books.evl\n1 constraint(s) have not been satisfied\nA book has no name\n", written.toString());
	}

	@Test
	public void validatesAnExistingModelThatHoldsOrFails() {
		// Validate reads its models from the output folder, so the inputs are copied there under
		// the "ecore" extension it was built with.
		CopyUtils.copyFile(new File(Example.INPUTS + "good.model"), new File(Example.outputs() + "good.ecore"));
		CopyUtils.copyFile(new File(Example.INPUTS + "bad.model"), new File(Example.outputs() + "bad.ecore"));
		Validate validate = Example.validate();
		// false and an empty log mean the model holds every constraint.
		assertFalse(validate.execute("good", log));
		assertEquals("", written.toString());
		assertTrue(validate.execute("bad", log));
		assertEquals("\nIn validation bad.evl\n1 constraint(s) have not been satisfied\nEClass book does not start with a capital\n", written.toString());
	}

	@Test
	public void transformsThenValidatesTheOutput() throws Exception {
		// The copied model keeps the lowercase "book", so validation fails and logs it; nErrors
		// stays 0 because nothing threw.
		assertTrue(transformAndValidate.execute("bad", log));
		assertTrue(output("bad.ecore").contains("name=\"book\""));
		assertTrue(written.toString().endsWith("EClass book does not start with a capital\n"));
		assertEquals(0, transformAndValidate.nErrors);
		// Unlike Example.transformAndValidate, this omits the second INPUTS argument.
		TransformAndValidate withoutConfigurations = new TransformAndValidate(Example.TRANSFORMATION, Example.DIR_MODELS,
				"validations/", null, Example.ECORE, Example.INPUTS, Example.outputs(), "ecore",
				EquinoxHost.PLUGIN);
		assertFalse(withoutConfigurations.execute("good", log));
		assertEquals(0, withoutConfigurations.nErrors);
	}

	@Test
	public void transformsWithAConfigurationModel() throws Exception {
		assertFalse(transformAndValidate.execute("good", "c1", log));
		// With configuration c1 the output is named good_c1.ecore.
		assertTrue(output("good_c1.ecore").contains("name=\"Book\""));
		assertEquals(0, transformAndValidate.nErrors);
	}

	@Test
	public void transformsIntoTheMiddleModelWithOrWithoutConfiguration() throws Exception {
		assertTrue(transformAndValidate.execute("bad", "middle", null, log));
		// "Shelf" is present because the middle model is what gets saved.
		assertTrue(output("bad.ecore").contains("name=\"Shelf\""));
		assertFalse(transformAndValidate.execute("good", "middle", "c1", log));
		assertTrue(output("good_c1.ecore").contains("name=\"Shelf\""));
	}

	@Test
	public void aFailedTransformationIsLoggedAndNotValidated() {
		// Example.transform rejects the "missing" configuration, so its message is logged, nothing
		// is validated and no output is written.
		assertTrue(transformAndValidate.execute("good", "missing", log));
		assertTrue(written.toString().startsWith("\nIn validation good\nCan't transform good succesfully.\nReasons:\nNo configuration "));
		assertEquals(0, transformAndValidate.nErrors);
		assertFalse(new File(Example.outputs() + "good_missing.ecore").exists());
	}

	@Test
	public void aValidationThatThrowsIsCountedAndLogged() {
		assertTrue(transformAndValidate.execute("middle", log)); // the plug-in has no validations/middle.evl
		// A validation that throws is counted in nErrors.
		assertEquals(1, transformAndValidate.nErrors);
		assertTrue(written.toString().startsWith("\nIn validation middle\n"));
	}

	@Test
	public void findsAScriptSourceInsteadOfItsCopyInBin() throws Exception {
		// An anonymous subclass gives this package access to getFile.
		File source = new EvlStandaloneFile() {
			File find() throws Exception {
				return getFile("/bin/script.evl");
			}
		}.find();
		assertTrue(source.getPath().endsWith("/test-classes/src/script.evl"));
	}
}
