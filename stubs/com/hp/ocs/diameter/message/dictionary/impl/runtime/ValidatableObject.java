/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/** A generated object with a schema fragment (validation is not done by this runtime). */
public interface ValidatableObject {

    Class getPrimaryInterface();

    DocumentDeclaration createRawValidator();
}
