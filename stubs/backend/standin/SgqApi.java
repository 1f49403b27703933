/*
 * Part of the backend stand-in (see Backend): circles (学员专区): choose, read, post, comment, like, manage, apply, edit.
 */
package standin;

class SgqApi {

    static void register(Backend b) {
    }
}
