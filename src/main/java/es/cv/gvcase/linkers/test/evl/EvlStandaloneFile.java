/*
 * Specializes the runner for EVL: it builds an EvlModule and loads one EMF model with a file-based
 * metamodel. After execution it reports unsatisfied constraints to stderr and to the given log.
 */
package es.cv.gvcase.linkers.test.evl;

import es.cv.gvcase.linkers.test.junit.OutputLog;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.epsilon.eol.IEolModule;
import org.eclipse.epsilon.eol.models.IModel;
import org.eclipse.epsilon.evl.EvlModule;
import org.eclipse.epsilon.evl.execute.UnsatisfiedConstraint;

public class EvlStandaloneFile extends EpsilonStandaloneFile {

	@Override
	public IEolModule createModule() {
		return new EvlModule();
	}

	
	/**
	 * The model is named Model, is read on load and is stored when the repository is disposed.
	 */
	@Override
	public List<IModel> getModels(String modelFile, String metamodelFile, String metamodelUri, String dirModels) throws Exception {
		List<IModel> models = new ArrayList<IModel>();

		// File based metamodel
		models.add(this.createEmfModel("Model",modelFile , metamodelFile , true, true));

		return models;
	}
	

	
	/**
	 * Casts the inherited module, so this only works after execute has run an EvlModule. Returns
	 * true when any constraint failed and false otherwise.
	 */
	@Override
	public boolean postProcess(String fileName, PrintWriter ol) {
		EvlModule module = (EvlModule) this.module;
		Collection<UnsatisfiedConstraint> unsatisfied = module.getContext().getUnsatisfiedConstraints();
		
		
		if (unsatisfied.size() > 0){
			System.err.println(unsatisfied.size() + " constraint(s) have not been satisfied");
			OutputLog.addToLog("\nIn validation " + fileName, ol);
			OutputLog.addToLog(unsatisfied.size() + " constraint(s) have not been satisfied" , ol);

			for (UnsatisfiedConstraint uc : unsatisfied){
				System.err.println(uc.getMessage());
				OutputLog.addToLog(uc.getMessage() , ol);
			}
			return true;
		}
		else {
			System.out.println("All constraints have been satisfied");
			return false;
		}	
		
	}


	/**
	 * Always returns true; execute calls the two-argument variant instead.
	 */
	@Override
	public boolean postProcess() {
		return true;
	}
	


}
