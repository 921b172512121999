/*
 * Callback that registers encoders on the Configurator it receives.
 */
package app.encoding;

public interface ConfigurationBlock {

    void configure(Configurator configurator);
}
