package r2;

public interface ConfigurationBlock {

    void configure(Configurator configurator);
}
