package oracle.retail.xenvironment.ui.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * XenvPluginApp - Marker annotation for classes that provide an implementation of
 *                 AbstractPlugin.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XenvPluginApp
{
}
