package standin.server;

/**
 * The endpoints of one job area. A module is a class in standin.server.modules with a public no-arg
 * constructor whose simple name Modules lists; the server calls register once at start.
 */
public interface Module {
    void register(Routes routes, State state);
}
