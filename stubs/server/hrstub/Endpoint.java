// Stand-in for the HR server (not part of the app): one handler of the stand-in server.
package hrstub;

/** Answers one request. A returned String is sent as is, byte[] raw, anything else as Gson JSON (HTTP 200). */
public interface Endpoint {
    Object handle(Req r) throws Exception;
}
