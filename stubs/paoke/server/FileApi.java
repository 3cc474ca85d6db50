// Part of the replacement server (see PaokeServer): uploaded files, kept in memory and served back.
package paoke.server;

class FileApi {

    static void register(PaokeServer server) {
        Store store = server.store;
        server.route("FileAPI/upload", req -> {
            req.user();
            // The app shows the answer as it stands, so it is the file's whole address.
            return server.address() + store.saveFile(req.file("file"), ".jpg");
        });
    }
}
