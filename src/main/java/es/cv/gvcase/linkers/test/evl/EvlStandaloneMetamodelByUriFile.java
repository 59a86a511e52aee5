/*
 * Loads the single model by metamodel URI instead of by file, naming it Mod and locating it
 * through dirModels; metamodelFile is not passed on.
 */
package es.cv.gvcase.linkers.test.evl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.epsilon.eol.models.IModel;

public class EvlStandaloneMetamodelByUriFile extends EvlStandaloneFile {

	@Override
	public List<IModel> getModels(String modelFile, String metamodelFile, String metamodelUri, String dirModels) throws Exception {
		List<IModel> models = new ArrayList<IModel>();
		models.add(this.createEmfModelByURI("Mod" , modelFile, metamodelUri , dirModels, true, true));
		
		return models;
	}


}
