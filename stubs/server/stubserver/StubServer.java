// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The REST server that the app talks to, standing in for the real one: the JDK's HTTP server on
 * 127.0.0.1, an in-memory Store seeded from the JSON files of a data folder, and one Routes class
 * per app area.
 */
public class StubServer
{
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Sessions sessions;

    /** One line per app area. */
    private static List<Routes> areas()
    {
        return List.of(
                new ShellRoutes(),
                new MaintenanceRoutes(),
                new MarkingsRoutes(),
                new NotesRoutes(),
                new AddressRoutes(),
                new SecurityRoutes(),
                new ContactRoutes(),
                new EmploymentRoutes(),
                new OffenderRoutes(),
                new ChargesRoutes(),
                new InterventionsRoutes(),
                new MovementsRoutes());
    }

    private StubServer(HttpServer http, ExecutorService executor, Store store, Sessions sessions)
    {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.sessions = sessions;
    }

    /** Starts on this port (0: a free one) with the data of system property stub.data (default stubs/data). */
    public static StubServer start(int port)
    {
        return start(port, Path.of(System.getProperty("stub.data", "stubs/data")));
    }

    public static StubServer start(int port, Path data)
    {
        Store store = new Store(data);
        Router router = new Router(store);
        for (Routes area : areas()) {
            area.register(router, store);
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(executor);
            http.createContext("/", router);
            http.start();
            return new StubServer(http, executor, store, router.sessions());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public String rootUrl()
    {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store()
    {
        return store;
    }

    /** The open sessions (a test may end one, or move its reauthentication date). */
    public Sessions sessions()
    {
        return sessions;
    }

    public void stop()
    {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs until stopped: port from args[0], else system property stub.port (default 8085). */
    public static void main(String[] args) throws InterruptedException
    {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8085));
        System.out.println("Server stand-in listening on " + server.rootUrl());
        Thread.currentThread().join();
    }
}
