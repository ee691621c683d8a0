/*
 * A callback that receives a validation message and the component it concerns.
 */
package com.install4j.dialog;

import javax.swing.JComponent;

@FunctionalInterface
public interface ValidationErrorListener {

   void validationError(String message, JComponent component);
}
