/*
 * Validates an existing model with its matching .evl script, without running a transformation
 * first.
 */
package es.cv.gvcase.linkers.test.junit;

import es.cv.gvcase.linkers.test.evl.EvlStandaloneMetamodelByUriFile;

import java.io.PrintWriter;

public class Validate {
	
	String dirModels;
	String dirValidations;
	String metamodelFile; 
	String metamodelUri;
	
	String extension;
	
	EvlStandaloneMetamodelByUriFile evl;

	/**
	 * namePlug is the bundle that holds the "validations/" folder; it also names the model's folder.
	 */
	public Validate(String dModels, String dValidations, String mmFile, String mmUri, String ext, String namePlug) {
		
		this.dirModels = dModels;
		this.dirValidations = dValidations;
		this.metamodelFile = mmFile;
		this.metamodelUri = mmUri;
		this.extension = ext;
		this.evl = new EvlStandaloneMetamodelByUriFile();
		this.evl.namePlugin = namePlug;
	}
	
	
	/**
	 * For fileName A and extension xmi it validates A.xmi with A.evl and returns the runner's
	 * result. An exception only prints a stack trace: nothing is logged and the method returns
	 * true.
	 */
	public boolean execute(String fileName, PrintWriter ol){

		boolean errors = true;

		System.out.println("\nValidating: " + fileName);
		try {
			errors = this.evl.execute(fileName + "." + this.extension, this.metamodelFile, this.metamodelUri , this.dirModels, this.dirValidations, fileName + ".evl",  ol);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errors;
	}
}
