/*
 * Registers an encoder for a class, returning a Configurator for further calls.
 */
package app.encoding;

public interface Configurator {

    Configurator registerEncoder(Class cls, ObjectEncoder encoder);
}
