/*
 * Tags passed to plugin timer callbacks; only the plugin timeout tag exists.
 */
package oracle.retail.xenvironment.ui.task;

public enum TaskTypes
{
    PluginTimeoutTask;
}
