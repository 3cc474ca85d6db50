// Part of the replacement server (see PaokeServer).
package paoke.server;

class CompanyApi {

    static void register(PaokeServer server) {
        Store store = server.store;
    }
}
