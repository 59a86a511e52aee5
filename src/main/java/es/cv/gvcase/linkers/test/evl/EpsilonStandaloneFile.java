/*
 * Runs an Epsilon module over models loaded into its repository, and lets subclasses supply the
 * module, the models and the result handling. execute calls createModule, parses the script, adds
 * the getModels result, runs the module, then calls postProcess and disposes the repository, in
 * that order. The module field carries state from execute to postProcess. Two helpers load EMF
 * models, one with a file-based metamodel and one with a metamodel found by URI.
 */
package es.cv.gvcase.linkers.test.evl;

import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.epsilon.common.parse.problem.ParseProblem;
import org.eclipse.epsilon.common.util.OperatingSystem;
import org.eclipse.epsilon.common.util.StringProperties;
import org.eclipse.epsilon.emc.emf.EmfModel;
import org.eclipse.epsilon.eol.IEolModule;
import org.eclipse.epsilon.eol.exceptions.models.EolModelLoadingException;
import org.eclipse.epsilon.eol.models.IModel;

public abstract class EpsilonStandaloneFile {

    /**
     * Must name an installed bundle before execute is called: it locates the validations folder
     * and, on Unix, a folder under tempWorkspace.
     */
    public String namePlugin = null;
    
	protected IEolModule module;

	/**
	 * Returns an instance of the module to be used
	 * e.g. new EolModule(), new EglModule(), new EvlModule()
	 */
	public abstract IEolModule createModule();

	/**
	 * Returns the models required for the execution 
	 * of the module
	 * e.g. an EmfModel, a PojoModel
	 */
	public abstract List<IModel> getModels(String modelFile, String metamodelFile, String metamodelUri, String dirModels) throws Exception;
	
	/**
	 * Optional process of results and removal of resources
	 */
	public abstract boolean postProcess();
	
	/**
	 * Optional process of results and removal of resources, for concrete validation
	 */
	public abstract boolean postProcess(String fileName, PrintWriter ol);


	/**
	 * Returns what postProcess returns. The script comes from the bundle's validations folder,
	 * turned into a file-system URL so that parse can take a File. Any parse problem is printed
	 * and ends the JVM with status -1.
	 */
	public boolean execute(String modelFile, String metamodelFile, String metamodelUri, String dirModels, String dirValidations, String validationFile, PrintWriter ol ) throws Exception  {
		module = this.createModule();

       String validationPath = FileLocator.toFileURL(Platform.getBundle(namePlugin).getResource("validations/" + validationFile)).getPath();
		module.parse(new File(validationPath));
		
		if (module.getParseProblems().size() > 0){
			System.err.println("Parse errors occured...");
			for (ParseProblem problem : module.getParseProblems()){
				System.err.println(problem.toString());
			}
			System.exit(-1);
		}

		for (IModel model : this.getModels(modelFile, metamodelFile, metamodelUri, dirModels)){
			module.getContext().getModelRepository().addModel(model);
		}

		module.execute();
		
		// Runs before dispose so it can still read the context that the run filled.
		boolean hasErrors = postProcess(validationFile,ol);
		
		module.getContext().getModelRepository().dispose();
		
		return hasErrors;
	}

	
	
	protected EmfModel createEmfModel(String name, String model , String metamodel , boolean readOnLoad, boolean storeOnDisposal  ) throws EolModelLoadingException, URISyntaxException {
		
		String dirModels = "";
		String dirMetamodels = "";
		
		EmfModel emfModel = new EmfModel();
		StringProperties properties = new StringProperties();
		properties.put("name", name );
		properties.put("metamodelFile", new File(dirMetamodels  + metamodel).getAbsolutePath());
		properties.put("modelFile", new File(dirModels + model).getAbsolutePath());
		properties.put("isMetamodelFileBased", "true");
		properties.put("readOnLoad", "" + readOnLoad);
		properties.put("storeOnDisposal", "" + storeOnDisposal);
		emfModel.load(properties);
		
		return emfModel;
	}
	
	/**
	 * On Windows the model path is the workspace location plus dirModels plus model. On Unix it is
	 * user.home/tempWorkspace/namePlugin plus dirModels plus model, with a file:/ prefix. On any
	 * other system it stays null.
	 */
	protected EmfModel createEmfModelByURI(String name, String model , String metamodel, String dirModels,  boolean readOnLoad, boolean storeOnDisposal  ) throws EolModelLoadingException, URISyntaxException {

		String wsRoot = null;
		String propertyModelFile = null;
		if (OperatingSystem.isWindows()){
			wsRoot = Platform.getLocation().toString();	
			propertyModelFile = new File(wsRoot + dirModels + model).getAbsolutePath();
		}else if (OperatingSystem.isUnix()){  
			wsRoot =  System.getProperty("user.home");
			String wkspace   = wsRoot + "/tempWorkspace/" + this.namePlugin;
			String allPath   = "file:/" + wkspace + dirModels + model;
			propertyModelFile = new File( allPath ).toString();
		}
		
		
		
		EmfModel emfModel = new EmfModel();
		StringProperties properties = new StringProperties();
		properties.put("name", name );
		properties.put("metamodelUri", metamodel);
		properties.put("modelFile", propertyModelFile);  
		properties.put("isMetamodelFileBased", "false");
		properties.put("readOnLoad", "" + readOnLoad);
		properties.put("storeOnDisposal", "" + storeOnDisposal);
		emfModel.load(properties);
		
		return emfModel;
	}

    /**
     * Looks up fileName beside this class and replaces every bin in its URI with src, so
     * file:/p/bin/a.evl becomes file:/p/src/a.evl.
     */
    protected File getFile(String fileName) throws URISyntaxException {
        URI binUri = EpsilonStandaloneFile.class.getResource(fileName).toURI();
        URI uri = null;
        if( binUri.toString().indexOf("bin") > -1 ) {
            uri = new URI( binUri.toString().replaceAll("bin", "src") );
        }
        else {
            uri = binUri;
        }
        System.out.println(uri);
        return new File(uri);
    }
}
