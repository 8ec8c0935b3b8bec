// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

/** One area of the app: registers the routes that serve that area's client interfaces. */
public interface Routes
{
    void register(Router router, Store store);
}
