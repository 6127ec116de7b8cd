package standin.server;

/** Answers one request to one path. */
public interface Handler {
    Reply handle(Request request) throws Exception;
}
