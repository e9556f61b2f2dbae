// Stand-in for WizarDroid's ContextVariable (org.codepond:wizardroid is not served): marks a field
// that a wizard shares with its steps by name.
package org.codepond.wizardroid.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContextVariable {
}
