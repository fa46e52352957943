/* Stand-in of the host program (not the host itself): the program part of the plug-in API. */
package com.ur.urcap.api.domain;


import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

/**
 * The program part of the plug-in API.
 */
public interface ProgramAPI {

    FeatureModel getFeatureModel();

    ProgramModel getProgramModel();

    ValueFactoryProvider getValueFactoryProvider();

    VariableModel getVariableModel();

    UndoRedoManager getUndoRedoManager();
}
