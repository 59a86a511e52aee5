/*
 * Drives transformation-then-validation tests. Each execute looks up a transformation by ID in
 * TransformationsRegistry and runs it on fileName.model from the input path. If that succeeds, it
 * validates the produced model with a matching .evl script through a shared EVL runner.
 * Transformation failures and validation exceptions are both written to the caller's PrintWriter,
 * and exceptions also increment nErrors. The overloads differ in whether a configuration model and
 * a middle model are involved, and each returns true when anything went wrong. Paths are built by
 * plain string concatenation, so the directory fields must carry their own separators.
 */
package es.cv.gvcase.linkers.test.junit;

import es.cv.gvcase.linkers.test.evl.EvlStandaloneMetamodelByUriFile;
import es.cv.gvcase.mdt.common.util.CopyUtils;
import es.cv.gvcase.trmanager.TransformedResource;
import es.cv.gvcase.trmanager.registry.TransformationDesc;
import es.cv.gvcase.trmanager.registry.TransformationsRegistry;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;

public class TransformAndValidate {
	
	/**
	 * ID passed to TransformationsRegistry.getTransformation on every execute.
	 */
	String transformationID;
	String dirModels;
	String dirValidations;
	String metamodelFile; 
	String metamodelUri;
	String transformationInputPath;
	String transformationOutputPath;
	String dirConfigurationModels;
	String nameOfPlugin;
	
	/**
	 * One EVL runner reused across calls; its namePlugin is set from the constructor argument.
	 */
	EvlStandaloneMetamodelByUriFile evl;

	String extension;
	
	/**
	 * Counts exceptions caught during validation; transformation failures are not counted.
	 */
	public int nErrors;

	/**
	 * This constructor does not set dirConfigurationModels, so only the longer constructor supports
	 * configuration models.
	 */
	public TransformAndValidate(String trID, String dModels, String dValidations, String mmFile, String mmUri, String tIP, String tOP, String ext, String namePlug) {
		
		this.transformationID = trID;
		this.dirModels = dModels;
		this.dirValidations = dValidations;
		this.metamodelFile = mmFile;
		this.metamodelUri = mmUri;
		this.transformationInputPath = tIP;
		this.transformationOutputPath = tOP;
		this.evl = new EvlStandaloneMetamodelByUriFile();
		this.extension = ext;
		this.nameOfPlugin = namePlug;
		this.evl.namePlugin = namePlug;
	}
	
	/**
	 * Same as the shorter constructor plus dirConfigurationModels, which the configuration
	 * overloads use as a path prefix.
	 */
	public TransformAndValidate(String trID, String dModels, String dValidations, String mmFile, String mmUri, String tIP, String tOP, String dCM, String ext, String namePlug) {
		
		this.transformationID = trID;
		this.dirModels = dModels;
		this.dirValidations = dValidations;
		this.metamodelFile = mmFile;
		this.metamodelUri = mmUri;
		this.transformationInputPath = tIP;
		this.transformationOutputPath = tOP;
		this.dirConfigurationModels = dCM;
		this.evl = new EvlStandaloneMetamodelByUriFile();
		this.extension = ext;
		this.nameOfPlugin = namePlug;
		this.evl.namePlugin = namePlug;
		this.nErrors = 0;
	}

	
	/**
	 * Example: with tIP /in/, tOP /out/, fileName A and extension xmi, the transformation reads
	 * /in/A.model and writes /out/A.xmi, then A.xmi is validated with A.evl. errors starts true,
	 * so a failed transformation or a validation exception returns true; only a completed
	 * validation can return false.
	 */
	public boolean execute(String fileName, PrintWriter ol){
		
		TransformationDesc tr = TransformationsRegistry.getTransformation(this.transformationID);
		ArrayList<String> messagesList = new ArrayList<String>();
		HashMap<String, TransformedResource> inputParams = new HashMap<String, TransformedResource>();
		HashMap<String, TransformedResource> outputParams = new HashMap<String, TransformedResource>();
		inputParams.put("projectInputParam",  new TransformedResource("projectInputParam", this.transformationInputPath+ fileName +".model"));
		outputParams.put("fileOutputParam",   new TransformedResource("fileOutputParam", this.transformationOutputPath+ fileName +"."+this.extension));

		boolean errors = true;
		System.out.println("\nTransforming: " + fileName);

		// Runs outside the try block, so exceptions from the lookup or from the run reach the
		// caller and do not touch nErrors.
		boolean execOK = TransformationsRegistry.executeTransformation(tr.getId(), inputParams, outputParams , messagesList );

		try {
			// On failure the registry's messages are echoed to stdout and to the log, and
			// validation is skipped.
			if (!execOK ){
				OutputLog.addToLog("\nIn validation " + fileName , ol);
				OutputLog.addToLog("Can't transform " + fileName + " succesfully.", ol);
				System.out.println("Can't transform " + fileName + " succesfully.");
				OutputLog.addToLog("Reasons:", ol );
				System.out.println("Reasons:\n");
				Iterator<String> iter = messagesList.iterator();
				while( iter.hasNext() ){
					String message = iter.next();
					System.out.println(message);
					OutputLog.addToLog(message, ol);
				}
				return errors;
			}

			System.out.println("Validating: " + fileName);
			// The validator reads the model through createEmfModelByURI, that is from dirModels
			// under its own root, not from transformationOutputPath directly.
			errors = this.evl.execute(fileName + "." + this.extension, this.metamodelFile , this.metamodelUri, this.dirModels, this.dirValidations, fileName + ".evl",  ol);

		} catch (Exception e) {
			// errors keeps its initial true here, since the assignment above did not complete.
			e.printStackTrace();
			this.nErrors++;
			OutputLog.addToLog("\nIn validation " + fileName , ol);
			OutputLog.addToLog(e.getMessage(), ol);
		} 
		
		return errors;
	}
	
	/**
	 * Variant with a configuration model. For fileName A and configModel c1 it loads
	 * A_c1.transformationconfiguration from dirConfigurationModels, writes A_c1.<extension> and
	 * validates it with A_c1.evl. Failure logs still name only fileName.
	 */
	public boolean execute(String fileName, String configModel, PrintWriter ol){

		TransformationDesc tr = TransformationsRegistry.getTransformation(this.transformationID);
		ArrayList<String> messagesList = new ArrayList<String>();
		HashMap<String, TransformedResource> inputParams = new HashMap<String, TransformedResource>();
		HashMap<String, TransformedResource> outputParams = new HashMap<String, TransformedResource>();
		TransformedResource configuration = new TransformedResource("CONFIGURATION", this.dirConfigurationModels+ fileName +"_" +configModel +".transformationconfiguration");
		
		inputParams.put("projectInputParam",  new TransformedResource("projectInputParam", this.transformationInputPath+ fileName +".model"));
		outputParams.put("fileOutputParam",   new TransformedResource("fileOutputParam", this.transformationOutputPath+ fileName + "_" + configModel  + "."+this.extension));

		boolean errors = true;
		System.out.println("\nTransforming: " + fileName + "_" + configModel);

		boolean execOK = TransformationsRegistry.runTransformation(tr.getId(), inputParams, outputParams , messagesList, null, configuration );

		try {
			if (!execOK ){
				OutputLog.addToLog("\nIn validation " + fileName , ol);
				OutputLog.addToLog("Can't transform " + fileName + " succesfully.", ol);
				System.out.println("Can't transform " + fileName + " succesfully.");
				OutputLog.addToLog("Reasons:", ol );
				System.out.println("Reasons:\n");
				Iterator<String> iter = messagesList.iterator();
				while( iter.hasNext() ){
					String message = iter.next();
					System.out.println(message);
					OutputLog.addToLog(message, ol);
				}
				return errors;
			}

			System.out.println("Validating: " + fileName + "_" + configModel);
			errors = this.evl.execute(fileName +"_"+configModel+"."+ this.extension, this.metamodelFile , this.metamodelUri, this.dirModels, this.dirValidations, fileName + "_" + configModel + ".evl",  ol);

		} catch (Exception e) {
			e.printStackTrace();
			this.nErrors++;
			OutputLog.addToLog("\nIn validation " + fileName , ol);
			OutputLog.addToLog(e.getMessage(), ol);
		} 

		return errors;
	}
	
	/**
	 * Variant that first seeds a middle model. configModel may be null, in which case no
	 * configuration is loaded, names carry no _configModel suffix and executeTransformation is
	 * used instead of runTransformation. The middle model is passed as an input under
	 * transformationOutputPath.
	 */
	public boolean execute(String fileName, String middleModel, String configModel, PrintWriter ol){
		
		TransformationDesc tr = TransformationsRegistry.getTransformation(this.transformationID);
		ArrayList<String> messagesList = new ArrayList<String>();
		HashMap<String, TransformedResource> inputParams = new HashMap<String, TransformedResource>();
		HashMap<String, TransformedResource> outputParams = new HashMap<String, TransformedResource>();
		TransformedResource configuration = null;
		boolean execOk = false;
		
		if( configModel != null ){
			configuration = new TransformedResource("CONFIGURATION", this.dirConfigurationModels+ fileName +"_" +configModel +".transformationconfiguration");
		}
		
		File dstModelFile = null;
		
		String wsRoot =  System.getProperty("user.home");
		// The location is expected to start with reference:file:. delete takes 15, that prefix's
		// length, as an end index, so reference:file:/ws/plug/ leaves /ws/plug/.
		String pluginPath = Platform.getBundle(this.nameOfPlugin).getLocation();
		
		StringBuilder plugPath = new StringBuilder(pluginPath);
		plugPath.delete(plugPath.indexOf("reference:file:"), "reference:file:".length());
		
		// Copy the middle model from the plugin into the temporary workspace
		File srcModelFile = new File(plugPath.toString() + "models/" +  middleModel + ".model");
		// The destination is the same user.home/tempWorkspace/nameOfPlugin plus dirModels path
		// that the Unix branch of createEmfModelByURI reads, with the same file name that is later
		// validated.
		if( configModel != null ){
			dstModelFile      = new File(wsRoot + "/tempWorkspace/"+ this.nameOfPlugin + this.dirModels + fileName + "_" + configModel + "." + this.extension) ;
		}
		else{
			dstModelFile      = new File(wsRoot + "/tempWorkspace/"+ this.nameOfPlugin + this.dirModels + fileName + "." + this.extension) ;
		}
		// Copied before the transformation runs, so the seeded model is in place when the
		// transformation starts.
		CopyUtils.copyFile(srcModelFile, dstModelFile);	
		
		inputParams.put("projectInputParam",  new TransformedResource("projectInputParam", this.transformationInputPath+ fileName +".model"));
		
		if( configModel != null ){
			// The middleModel input and fileOutputParam name the same file.
			inputParams.put("middleModel", new TransformedResource("middleModel", this.transformationOutputPath+ fileName +"_"+configModel+"."+this.extension));
			outputParams.put("fileOutputParam",   new TransformedResource("fileOutputParam", this.transformationOutputPath+ fileName + "_" + configModel  + "."+this.extension));
		}
		else{
			inputParams.put("middleModel", new TransformedResource("middleModel", this.transformationOutputPath+ fileName  + "."+this.extension));
			outputParams.put("fileOutputParam",   new TransformedResource("fileOutputParam", this.transformationOutputPath+ fileName + "."+this.extension));
		}

		boolean errors = true;
		if( configModel != null ){
		System.out.println("\nTransforming: " + fileName + "_" + configModel);
		}
		else{
		System.out.println("\nTransforming: " + fileName);
		}
		
		// configuration is non-null exactly when configModel is.
		if (configuration != null){
			execOk = TransformationsRegistry.runTransformation(tr.getId(), inputParams, outputParams , messagesList, null, configuration );
		}
		else{
			execOk = TransformationsRegistry.executeTransformation(tr.getId(), inputParams, outputParams , messagesList );	
		}
		
		try {
			if (!execOk ){
				OutputLog.addToLog("\nIn validation " + fileName , ol);
				OutputLog.addToLog("Can't transform " + fileName + " succesfully.", ol);
				System.out.println("Can't transform " + fileName + " succesfully.");
				OutputLog.addToLog("Reasons:", ol );
				System.out.println("Reasons:\n");
				Iterator<String> iter = messagesList.iterator();
				while( iter.hasNext() ){
					String message = iter.next();
					System.out.println(message);
					OutputLog.addToLog(message, ol);
				}
				return errors;
			}

			// Validation uses the same suffixed or unsuffixed name as the copy and the output.
			if( configModel != null ){
				System.out.println("Validating: " + fileName + "_" + configModel);
				errors = this.evl.execute(fileName +"_"+configModel+"."+ this.extension, this.metamodelFile , this.metamodelUri, this.dirModels, this.dirValidations, fileName + "_" + configModel + ".evl",  ol);
			}
			else{
				System.out.println("Validating: " + fileName);
				errors = this.evl.execute(fileName +"."+ this.extension, this.metamodelFile , this.metamodelUri, this.dirModels, this.dirValidations, fileName + ".evl",  ol);
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.nErrors++;
			OutputLog.addToLog("\nIn validation " + fileName , ol);
			OutputLog.addToLog(e.getMessage(), ol);
		} 
		
		return errors;
	}
}
