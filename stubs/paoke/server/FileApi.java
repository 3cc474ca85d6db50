// Part of the replacement server (see PaokeServer): uploaded files, kept in memory and served back.
package paoke.server;

class FileApi {

    static void register(PaokeServer server) {
        Store store = server.store;
        server.route("FileAPI/upload", req -> {
            req.user();
            return store.saveFile(req.file("file"), ".jpg");
        });
    }
}
