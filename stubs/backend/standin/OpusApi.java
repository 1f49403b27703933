/*
 * Part of the backend stand-in (see Backend): works (opus): list, detail, comments, upload.
 */
package standin;

class OpusApi {

    static void register(Backend b) {
    }
}
