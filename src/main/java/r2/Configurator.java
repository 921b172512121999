package r2;

public interface Configurator {

    Configurator registerEncoder(Class cls, q2.ObjectEncoder encoder);
}
